/*
 * Event that hands received update info and a city id unchanged to the shared install-or-update
 * base.
 */
package com.obbeto.tnguide.events;

import com.obbeto.tnguide.entities.AppUpdateInfo;

public class AppUpdateInfoReceivedEvent extends ContentPackageInstallOrUpdateEvent {

    public AppUpdateInfoReceivedEvent(AppUpdateInfo appUpdateInfo, Long cityId ) {
        super(appUpdateInfo, cityId );
    }

}
