/*
 * Asks an HTTP server whether a phone number can sign in, reading the JSON success flag on a
 * coroutine on the IO dispatcher.
 */
package com.melrorel.campusshield.api

import java.net.URL

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

import org.json.JSONObject

class SignInResult(val success: Boolean)

class MelroRelApiService(private val baseUrl: String) {
    fun signInRequestAsync(phoneNumber: String): Deferred<SignInResult> = GlobalScope.async(Dispatchers.IO) {
        val body = URL("$baseUrl/signin/$phoneNumber").readText()
        SignInResult(JSONObject(body).getBoolean("success"))
    }

    object Factory {
        /**
         * Reads the melrorel.api system property on each call, falling back to localhost:8080, so
         * tests can set it first.
         */
        fun getMelroRelApi() = MelroRelApiService(System.getProperty("melrorel.api", "http://localhost:8080"))
    }
}
