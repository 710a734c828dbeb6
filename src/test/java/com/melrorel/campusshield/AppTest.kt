/*
 * Robolectric tests drive the sign-in screen and the safety timer service against a local HTTP
 * server that accepts a single number. The companion starts that server and sets the melrorel.api
 * property before any test builds an activity, because the API factory reads that property.
 * waitFor idles the main looper between polls, so results of background network calls and timers
 * can arrive.
 */
package com.melrorel.campusshield

import android.app.NotificationManager
import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.Button
import com.lamudi.phonefield.PhoneEditText
import com.melrorel.campusshield.registration.SignInActivity
import com.melrorel.campusshield.services.SafetyTimerService
import java.time.Duration.ofSeconds
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.*
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppTest {
    companion object {
        /**
         * Port 0 lets the system pick a free port, which is read back from the server's address.
         */
        val server = stub.startApiServer(0, listOf("+15551234567")).also {
            System.setProperty("melrorel.api", "http://localhost:${it.address.port}")
        }
    }

    fun waitFor(check: () -> Boolean) {
        // Makes up to 99 tries 50 ms apart, about five seconds in all, before failing.
        repeat(99) { if (check()) return; shadowOf(getMainLooper()).idle(); Thread.sleep(50) }
        fail()
    }

    fun signIn(number: String, verify: Boolean = false): SignInActivity {
        val a = buildActivity(SignInActivity::class.java, Intent().putExtra("isAccountVerification", verify)).setup().get()
        a.findViewById<PhoneEditText>(R.id.phone).setText(number)
        a.findViewById<Button>(R.id.buttonSignIn).performClick()
        return a
    }

    fun pin(a: SignInActivity): Intent {
        waitFor { shadowOf(a).peekNextStartedActivity() != null }
        // Consumes the started intent and checks that it targets PinActivity.
        return shadowOf(a).nextStartedActivity.also { assertTrue(it.component!!.className.endsWith("PinActivity")) }
    }

    fun shows(a: SignInActivity, id: Int) = waitFor {
        ArrayList<View>().apply { a.window.decorView.findViewsWithText(this, a.getString(id), 1) }.size > 0
    }

    @Test fun signIn() {
        // The typed national number must reach PinActivity as +15551234567, the number in the
        // server's list.
        assertEquals("+15551234567", pin(signIn("(555) 123-4567")).getStringExtra("phoneNumber"))
        shows(signIn("555 000 0000"), R.string.registration_error_account_not_found)
        shows(signIn("555"), R.string.registration_error_invalid_phone)
    }

    @Test fun accountVerification() {
        val a = signIn("+1 555 123 4567", true)
        assertEquals(a.getString(R.string.verify_account), a.findViewById<Button>(R.id.registerButton).text)
        assertTrue(pin(a).getBooleanExtra("isAccountVerification", false))
    }

    @Test fun registerCloses() {
        val a = signIn("")
        a.findViewById<Button>(R.id.registerButton).performClick()
        assertTrue(a.isFinishing)
    }

    @Test fun safetyTimer() {
        // 121 500 ms is chosen so that the first broadcast should carry 121 seconds and the
        // warning should read 2 minutes.
        val s = buildService(SafetyTimerService::class.java, Intent().putExtra("millis", 121_500L)).create().startCommand(0, 1).get()
        shadowOf(getMainLooper()).idleFor(ofSeconds(2))
        val note = shadowOf(s.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("2 minutes left", note.extras.getString("android.text"))
        assertEquals(121, shadowOf(s.application).broadcastIntents[0].getIntExtra("seconds", 0))
        // Idling past the remaining time lets the timer run out and the service stop itself.
        shadowOf(getMainLooper()).idleFor(ofSeconds(120))
        waitFor { shadowOf(s).isStoppedBySelf }
    }
}
