/*
 * Install variant of the content package event; it forwards update info and city id unchanged to
 * its base.
 */
package com.obbeto.tnguide.events;

import com.obbeto.tnguide.entities.AppUpdateInfo;

public class ContentPackageInstallEvent extends ContentPackageInstallOrUpdateEvent {

    public ContentPackageInstallEvent(AppUpdateInfo appUpdateInfo, Long cityId) {
        super(appUpdateInfo, cityId);
    }

}
