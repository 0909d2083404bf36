/*
 * Builds a new SimpleDateFormat on every property access from the current locale and localZone.
 * Changing either one on the shared helper therefore affects every format fetched afterwards, but
 * not formats already taken.
 */
package com.selvevio.lib.basic.date

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * The locale and time zone of the app's dates, and its formats, which follow [locale].
 */
class DateHelper {
    companion object {
        val shared = DateHelper()
    }

    var locale: Locale = Locale.US
    var localZone: String = TimeZone.getDefault().id

    val localDateCodeFormat get() = format("yyyyMMdd")
    val localDateTimeCodeFormat get() = format("yyyyMMddHHmmss")
    val localDisplayDateFormat get() = format("d MMM yyyy")
    val localDisplayDateTimeFormat get() = format("d MMM yyyy, hh:mm a")
    val localDisplayTimeFormat get() = format("hh:mm a")
    val localDisplayDateCompFormat get() = format("dd MMM yyyy")

    /**
     * Because each call creates a fresh formatter, no SimpleDateFormat instance is shared between
     * callers.
     */
    private fun format(pattern: String) = SimpleDateFormat(pattern, locale).setZone(localZone)
}
