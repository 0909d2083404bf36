package com.selvevio.lib.basic.system

import android.content.Context

/**
 * Holds the application context for code that has no context at hand.
 */
object AppContext {
    lateinit var context: Context
}
