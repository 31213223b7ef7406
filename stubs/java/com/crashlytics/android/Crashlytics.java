// Stand-in for the Crashlytics crash-reporting kit: a Fabric kit that reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Empty here, unlike the real kit, which has static calls such as logException.
 */
public class Crashlytics extends Kit {
}
