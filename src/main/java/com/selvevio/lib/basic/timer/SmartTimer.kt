/*
 * Wraps an Android CountDownTimer that counts down to a given end time, calling tick at each
 * interval and end when time runs out. The timer starts as soon as the object is constructed.
 * update cancels the running timer and builds and starts a replacement inside the completion
 * handed to MainThread.perform. A tick interval of zero or less becomes the whole remaining
 * duration, giving a single interval.
 */
package com.selvevio.lib.basic.timer

import android.os.CountDownTimer

import com.selvevio.lib.basic.thread.MainThread

import java.util.Date

class SmartTimer(endTime: Date, tickInterval:Long, val tick: ((millisUntilFinished: Long) -> Unit)?, val end: () -> Unit) {
    private var timer: CountDownTimer

    init {
        val millisSecondsDiff = endTime.time - Date().time
        var tickMilliSeconds = tickInterval
        if (tickMilliSeconds <= 0) {
            tickMilliSeconds = millisSecondsDiff
        }
        timer = object : CountDownTimer(millisSecondsDiff, tickMilliSeconds) {
            override fun onTick(millisUntilFinished: Long) {
                tick?.invoke(millisUntilFinished)
            }

            override fun onFinish() {
                end()
            }
        }
        timer.start()
    }

    fun update(endTime: Date, tickInterval:Long) {
        // The replacement is built inside the completion, so the old timer is already cancelled
        // before the new one is created and started.
        stop() {
            val millisSecondsDiff = endTime.time - Date().time
            var tickMilliSeconds = tickInterval
            if (tickMilliSeconds <= 0) {
                tickMilliSeconds = millisSecondsDiff
            }
            timer = object : CountDownTimer(millisSecondsDiff, tickMilliSeconds) {
                override fun onTick(millisUntilFinished: Long) {
                    tick?.invoke(millisUntilFinished)
                }

                override fun onFinish() {
                    end()
                }
            }
            timer.start()
        }
    }

    fun stop() {
        timer.cancel()
    }

    fun stop(completion:()->Unit) {
        timer.cancel()
        // The cancel happens at once; only the completion is handed to MainThread.perform.
        MainThread.perform { completion() }
    }
}
