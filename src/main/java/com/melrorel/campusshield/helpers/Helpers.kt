/*
 * Reads the SIM's country code, falling back to the locale, and checks whether a named process
 * runs in the foreground.
 */
package com.melrorel.campusshield.helpers

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
import android.content.Context
import android.telephony.TelephonyManager
import java.util.Locale

/**
 * A null SIM code and an empty one both fall back to the default locale's country.
 */
fun getCountryIso(context: Context): String =
    (context.getSystemService(TelephonyManager::class.java).simCountryIso ?: "")
        .ifEmpty { Locale.getDefault().country }

/**
 * A null process list gives false.
 */
fun isAppOnForeground(context: Context, packageName: String): Boolean =
    context.getSystemService(ActivityManager::class.java).runningAppProcesses
        ?.any { it.processName == packageName && it.importance == IMPORTANCE_FOREGROUND } ?: false
