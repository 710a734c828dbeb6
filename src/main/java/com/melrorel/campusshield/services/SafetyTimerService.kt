/*
 * Starts a countdown timer of the requested length when the service is started. It also offers
 * helpers that broadcast remaining seconds, post a warning notification and stop the service.
 */
package com.melrorel.campusshield.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent

import com.melrorel.campusshield.R

class SafetyTimerService : Service() {
    override fun onBind(intent: Intent?) = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A missing intent or a missing millis extra gives 0.
        StreamingCountDownTimer(this, intent?.getLongExtra("millis", 0) ?: 0, 1000).start()
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY
    }

    fun broadcastSeconds(seconds: Int) =
        sendBroadcast(Intent("com.melrorel.campusshield.SECONDS").putExtra("seconds", seconds))

    fun warningNotification(minutes: Int) {
        val manager = getSystemService(NotificationManager::class.java)
        // Re-creating an existing channel is allowed, so this may run on every warning.
        manager.createNotificationChannel(NotificationChannel("timer", "Safety timer", NotificationManager.IMPORTANCE_HIGH))
        // The fixed id 1 makes each warning replace the previous one.
        manager.notify(1, Notification.Builder(this, "timer").setSmallIcon(android.R.drawable.ic_dialog_alert)
                .setContentText(getString(R.string.warning, minutes)).build())
    }
}

fun streamingFinishBlock(service: SafetyTimerService) = service.stopSelf()
