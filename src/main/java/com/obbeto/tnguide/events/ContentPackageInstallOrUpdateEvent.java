/*
 * Abstract base for content package install and update events. It keeps the update info and a
 * boxed city id, which can be null, both set once in the constructor and exposed only through
 * getters.
 */
package com.obbeto.tnguide.events;

import com.obbeto.tnguide.entities.AppUpdateInfo;

public abstract class ContentPackageInstallOrUpdateEvent  extends GuideEvent{
    Long cityId;
    AppUpdateInfo appUpdateInfo;

    public ContentPackageInstallOrUpdateEvent(AppUpdateInfo appUpdateInfo, Long cityId) {
        this.cityId = cityId;
        this.appUpdateInfo = appUpdateInfo;
    }

    public AppUpdateInfo getAppUpdateInfo() {
        return appUpdateInfo;
    }

    public Long getCityId() {
        return cityId;
    }
}
