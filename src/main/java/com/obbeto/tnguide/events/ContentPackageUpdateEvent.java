/*
 * Update variant of the content package event; it forwards update info and city id unchanged to
 * its base.
 */
package com.obbeto.tnguide.events;

import com.obbeto.tnguide.entities.AppUpdateInfo;

public class ContentPackageUpdateEvent extends ContentPackageInstallOrUpdateEvent {

    public ContentPackageUpdateEvent(AppUpdateInfo appUpdateInfo, Long cityId) {
        super(appUpdateInfo, cityId);
    }
}
