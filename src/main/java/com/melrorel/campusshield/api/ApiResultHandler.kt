/*
 * Runs a suspending call and turns any thrown Exception into a logged error and a null result.
 */
package com.melrorel.campusshield.api

import android.util.Log

class ApiResultHandler {
    suspend fun <T> safeApiCall(call: suspend () -> T, errorMessage: String): T? =
        try { call() } catch (e: Exception) { Log.e("ApiResultHandler", errorMessage, e); null }
}
