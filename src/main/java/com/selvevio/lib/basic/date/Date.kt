package com.selvevio.lib.basic.date

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * sets the timezone of this format to [zone] and returns it
 */
fun SimpleDateFormat.setZone(zone: String): SimpleDateFormat {
    // An unknown zone id silently falls back to GMT.
    timeZone = TimeZone.getTimeZone(zone)
    return this
}

fun Date.localDateCode() =
    DateHelper.shared.localDateCodeFormat.format(this)!!

fun Date.localDateTimeCode() =
    DateHelper.shared.localDateTimeCodeFormat.format(this)!!

fun Date.displayDate() =
    DateHelper.shared.localDisplayDateFormat.format(this)!!

fun Date.displayDateTime() =
    DateHelper.shared.localDisplayDateTimeFormat.format(this)!!

fun Date.displayTime() =
    DateHelper.shared.localDisplayTimeFormat.format(this)!!

fun Date.displayDateComponents(): Triple<String, String, String> {
    val comps = DateHelper.shared.localDisplayDateCompFormat.format(this).split(" ")
    // Needs at least three space-separated parts in the formatted text, or this throws.
    return Triple(comps[0], comps[1], comps[2])
}

/**
 * @return a new [Date] by adding at this [Date] the specified number of days, minutes and seconds
 */
fun Date.add(days: Int, mins: Int = 0, sec: Int = 0): Date = Calendar.getInstance(Locale.US).run {
    // Arithmetic runs in localZone, so day boundaries and DST shifts are that zone's.
    timeZone = TimeZone.getTimeZone(DateHelper.shared.localZone)
    time = this@add
    // Rolls over month and year: Dec 31 plus 1 day gives Jan 1.
    add(Calendar.DAY_OF_YEAR, days)
    add(Calendar.MINUTE, mins)
    add(Calendar.SECOND, sec)
    time
}

fun Date.startOfMonth() = Calendar.getInstance(Locale.US).run {
    timeZone = TimeZone.getTimeZone(DateHelper.shared.localZone)
    time = this@startOfMonth
    this[Calendar.DAY_OF_MONTH] = 1
    this[Calendar.HOUR_OF_DAY] = 0
    this[Calendar.MINUTE] = 0
    this[Calendar.SECOND] = 0
    this[Calendar.MILLISECOND] = 0
    time
}

fun Date.endOfMonth() = Calendar.getInstance(Locale.US).run {
    timeZone = TimeZone.getTimeZone(DateHelper.shared.localZone)
    time = this@endOfMonth
    // 28 to 31 depending on month and leap year, e.g. 29 for February 2024.
    this[Calendar.DAY_OF_MONTH] = getActualMaximum(Calendar.DAY_OF_MONTH)
    this[Calendar.HOUR_OF_DAY] = 23
    this[Calendar.MINUTE] = 59
    this[Calendar.SECOND] = 59
    this[Calendar.MILLISECOND] = 999
    time
}

fun Date.set(hours: Int, mins: Int = 0, sec: Int = 0) = Calendar.getInstance(Locale.US).run {
    timeZone = TimeZone.getTimeZone(DateHelper.shared.localZone)
    time = this@set
    // The Calendar is lenient, so out-of-range values carry over: hours 25 gives 01:00 the next
    // day.
    this[Calendar.HOUR_OF_DAY] = hours
    this[Calendar.MINUTE] = mins
    this[Calendar.SECOND] = sec
    this[Calendar.MILLISECOND] = 0
    time
}

/**
 * extract the [Date]'s YEAR, MONTH and DAY in [DateHelper]'s [localZone] timezone
 */
fun Date.splitLocalZone() = split(DateHelper.shared.localZone)

/**
 * extract the [Date]'s YEAR, MONTH and DAY in the specified [zone] timezone
 */
fun Date.split(zone: String): Triple<Int, Int, Int> {
    // A fresh formatter per call, so none is shared across threads.
    val comps = SimpleDateFormat("yyyy-MM-dd", Locale.US).setZone(zone).format(this).split("-")
    return if (comps.size == 3) {
        Triple(Integer.parseInt(comps[0]), Integer.parseInt(comps[1]), Integer.parseInt(comps[2]))
    } else Triple(2020, 1, 1)
}

/**
 * extract the [Date]'s HOUR, MINUTE and SECOND in the specified [zone] timezone
 */
fun Date.splitTime(zone: String): Triple<Int, Int, Int> {
    val comps = SimpleDateFormat("HH-mm-ss", Locale.US).setZone(zone).format(this).split("-")
    return if (comps.size == 3) {
        Triple(Integer.parseInt(comps[0]), Integer.parseInt(comps[1]), Integer.parseInt(comps[2]))
    } else Triple(0, 0, 0)
}

/**
 * @return the day-of-week of this date, starting from 0 for Sunday, 1 for Monday, ..., 6 for Saturday
 */
fun Date.dayOfWeek() = Calendar.getInstance(Locale.US).run {
    // Calendar gives 1 for Sunday through 7 for Saturday, hence the minus one.
    timeZone = TimeZone.getTimeZone(DateHelper.shared.localZone)
    time = this@dayOfWeek
    get(Calendar.DAY_OF_WEEK) - 1
}
