package com.selvevio.lib.basic.thread

import android.os.Handler
import android.os.Looper

/**
 * Runs blocks on the main looper, at once or after a delay.
 */
object MainThread {
    fun perform(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }

    fun perform(delayMillis: Long, block: () -> Unit) {
        Handler(Looper.getMainLooper()).postDelayed(block, delayMillis)
    }
}
