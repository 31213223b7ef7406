/*
 * Marker event with no fields; receivers react to its type alone.
 */
package com.obbeto.tnguide.events;

public class InstallCancellationEvent extends GuideEvent{

}
