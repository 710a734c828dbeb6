/*
 * Timer bound to a SafetyTimerService. Each tick turns the remaining milliseconds into whole
 * seconds and sends them to the service only while the app is in the foreground. A tick at 120
 * seconds raises warningNotification(2). When the timer finishes, it runs streamingFinishBlock in
 * a GlobalScope coroutine.
 */
package com.melrorel.campusshield.services

import android.os.CountDownTimer

import com.melrorel.campusshield.helpers.isAppOnForeground

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class StreamingCountDownTimer(
    private val service: SafetyTimerService,
    millisInFuture: Long,
    countDownInterval: Long)
  : CountDownTimer(millisInFuture, countDownInterval) {

  override fun onFinish() {
    GlobalScope.launch {
        streamingFinishBlock(service)
    }
  }

  override fun onTick(millisUntilFinished: Long) {

    // Integer division truncates, so 120999 ms gives 120.
    val seconds = (millisUntilFinished / 1000).toInt()
    if (isAppOnForeground(service, "com.app.healthguard")) {
        service.broadcastSeconds(seconds)
    }
    // Exact equality means the warning fires on each tick whose truncated value is 120, so how
    // often it fires depends on countDownInterval.
    if (seconds == 120) {
        service.warningNotification(2)
    }
  }
}
