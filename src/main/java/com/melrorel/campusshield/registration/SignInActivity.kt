/*
 * Collects a phone number, turns it into a "+"-prefixed digit string, and asks the backend whether
 * that number is registered before opening PinActivity. The "isAccountVerification" extra changes
 * the screen's labels and is passed on to PinActivity with the number. A sign-in click starts a
 * coroutine on the IO dispatcher that calls register. register validates the number, stores it in
 * phoneNumber and then calls the API, so phoneNumber is already set when the next intent reads it.
 */
package com.melrorel.campusshield.registration

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.snackbar.Snackbar
import com.lamudi.phonefield.PhoneEditText
import com.melrorel.campusshield.R
import com.melrorel.campusshield.api.ApiResultHandler
import com.melrorel.campusshield.api.MelroRelApiService
import com.melrorel.campusshield.helpers.getCountryIso

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SignInActivity : AppCompatActivity() {
    private val apiService = MelroRelApiService.Factory.getMelroRelApi()
    /**
     * Defaults to false and is set only from the launching intent's extras in onCreate.
     */
    private var isAccountVerification = false
    /**
     * Stays empty until register accepts a number; it then holds the normalized number that is
     * forwarded to PinActivity.
     */
    private var phoneNumber = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in)

        intent.extras?.let {

            isAccountVerification = it.getBoolean("isAccountVerification", false)
        }


        if (isAccountVerification) {

            findViewById<Button>(R.id.registerButton).text = getString(R.string.verify_account)

            findViewById<TextView>(R.id.textNewToApp).text =
                    getString(R.string.updating_question, "HealthGuard")

            findViewById<TextView>(R.id.textAlreadyRegistered).text =
                    getString(R.string.already_verified_alt)

        } else {

            findViewById<TextView>(R.id.textNewToApp).text = getString(R.string.new_question,
                    "HealthGuard")
        }

        // This button closes the screen and returns to the previous activity with a fade; it does
        // not register anything.
        findViewById<Button>(R.id.registerButton).setOnClickListener { _ ->
            finish()
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        }

        findViewById<Button>(R.id.registerButton).setTextColor(Color.parseColor("#1eb298"))
        findViewById<PhoneEditText>(R.id.phone).setTextColor(Color.parseColor("#1eb298"))
        // A number typed without a country code is read relative to the country that getCountryIso
        // returns.
        findViewById<PhoneEditText>(R.id.phone).setDefaultCountry(getCountryIso(applicationContext))
        findViewById<PhoneEditText>(R.id.phone).setHint(R.string.hint_phone)

        findViewById<Button>(R.id.buttonSignIn).setBackgroundColor(Color.parseColor("#1eb298"))
        findViewById<Button>(R.id.buttonSignIn).setTextColor(Color.WHITE)

        findViewById<Button>(R.id.buttonSignIn).setOnClickListener {
              CoroutineScope(Dispatchers.IO).launch {
                 // register runs on the IO thread, so its snackbars reach the UI through
                 // runOnUiThread.
                 if(register(it!!)){
                     // Waits one second after a successful check before navigating.
                     delay(1000)
                     val intent = Intent(it.context, PinActivity::class.java)
                     intent.putExtra("isAccountVerification", isAccountVerification)
                     intent.putExtra("phoneNumber", phoneNumber)
                     it.context.startActivity(intent)
                     (it.context as Activity).overridePendingTransition(R.anim.fade_in, R.anim.fade_out) }
            }
        }

    }

    /**
     * Returns true only when the number passes the local checks and the API reports success; it
     * sets phoneNumber as a side effect.
     */
    suspend fun register(view: View): Boolean {

        val numberText = findViewById<PhoneEditText>(R.id.phone).phoneNumber.toString().trim()
        // Matches a leading "+", which marks a number that already carries its country code.
        val regex = "^(?:\\+)".toRegex()
        // Strips every non-digit, so "(555) 123-4567" becomes "5551234567".
        val number = "[^0-9]".toRegex().replace(numberText, "")

        // A number is accepted if the phone library validates it or it has 10 to 15 digits. For
        // example, "+44 20 1234 5678" has 12 digits and becomes "+442012345678".
        if( findViewById<PhoneEditText>(R.id.phone).isValid || (number.length >= 10 && number.length <= 15) ) {
            // A 10-digit number typed without a leading "+" gets the +1 country code
            phoneNumber = if (!numberText.contains(regex) && number.length == 10)
                "+1$number"
            else
                "+$number"

        }else{
            showSnackBar(view, getString(R.string.registration_error_invalid_phone))
            return false
        }

        // safeApiCall wraps the request under an error label, and a null result counts as failure
        // below.
        val result = ApiResultHandler().safeApiCall({
            apiService.signInRequestAsync(phoneNumber).await()
        }, "Error Checking Registration Details")
        // A null result and success=false both produce the same account-not-found message.
        if (result == null || !result.success) {
            showSnackBar(view, getString(R.string.registration_error_account_not_found))
        }
        return (result?.success ?: false)
    }

    /**
     * Posts to the UI thread, so register can call it from its IO coroutine.
     */
    private fun showSnackBar(view: View, message: String) = runOnUiThread {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG)
                .setAction("Action", null)
                .apply {
                    this.view.setBackgroundColor(Color.parseColor("#FF0000"))
                    show()
                }
    }


}
