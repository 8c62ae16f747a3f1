/*
 * Holds app-wide mutable state in public static fields that any code can read or overwrite, with
 * no synchronization or lifecycle of its own.
 */
package com.blogspot.fentevo.gps.location.saver;

import android.content.res.Resources;
import android.location.Location;

import java.util.GregorianCalendar;

public class LocationState {
    public static Location lastKnownLocation;
    public static GregorianCalendar lastFixTime;
    public static float maxSpeed;
    public static boolean isPremium;
    public static boolean emailAttachmentsPending;
    public static Location startLocation = null;
    public static Location firstLocation = null;
    public static float minDistance = 100f;
    public static Resources resources;
}
