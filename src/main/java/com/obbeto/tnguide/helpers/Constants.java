/*
 * Groups the app-wide enums that tell app flavours, fragment screen positions and HTTP verbs
 * apart.
 */
package com.obbeto.tnguide.helpers;

public abstract class Constants {

    /**
     * Flavor of the app; GuideApplication matches the app_type string resource against the names.
     */
    public enum AppType {
        COOL_CITIES_APP, COOL_ESCAPES_DESTINATION_APP, HOTELS_APP, RESTAURANTS_APP, SHOPS_APP, MESSEGUIDE_APP
    }

    /**
     * Place of a fragment on screen (tablet layouts show up to three side by side).
     */
    public enum FRAGMENT_POSITION {
        LEFT, MIDDLE, RIGHT
    }

    /**
     * The verbs a request can be sent with.
     */
    public enum HTTP_METHOD {
        GET, POST, DELETE
    }
}
