/*
 * Robolectric tests of the helper library: the date extensions and DateHelper formats, SmartTimer,
 * and BounceAnimator. The date tests pin DateHelper.shared.localZone to Asia/Colombo for their run
 * and restore it afterwards, because the shared helper is global state. The timer test waits with
 * idle so that ticks and the end callback get a chance to run.
 */
package com.miridex.roadsigns

import com.selvevio.lib.basic.animations.BounceAnimator
import com.selvevio.lib.basic.date.DateHelper
import com.selvevio.lib.basic.date.add
import com.selvevio.lib.basic.date.dayOfWeek
import com.selvevio.lib.basic.date.displayDate
import com.selvevio.lib.basic.date.displayDateComponents
import com.selvevio.lib.basic.date.displayDateTime
import com.selvevio.lib.basic.date.displayTime
import com.selvevio.lib.basic.date.endOfMonth
import com.selvevio.lib.basic.date.localDateCode
import com.selvevio.lib.basic.date.localDateTimeCode
import com.selvevio.lib.basic.date.set
import com.selvevio.lib.basic.date.split
import com.selvevio.lib.basic.date.splitLocalZone
import com.selvevio.lib.basic.date.splitTime
import com.selvevio.lib.basic.date.startOfMonth
import com.selvevio.lib.basic.timer.SmartTimer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class HelperLibraryTest {
    /**
     * Parses a wall-clock time in Asia/Colombo, so expected instants don't depend on the machine's
     * zone.
     */
    private fun at(text: String) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply {
        timeZone = java.util.TimeZone.getTimeZone("Asia/Colombo")
    }.parse(text)!!

    /**
     * The previous zone is restored in finally, even when an assertion fails.
     */
    private fun <T> inColombo(block: () -> T): T {
        val zone = DateHelper.shared.localZone
        DateHelper.shared.localZone = "Asia/Colombo"
        try {
            return block()
        } finally {
            DateHelper.shared.localZone = zone
        }
    }

    @Test
    fun dateArithmeticRollsOverInTheLocalZone() = inColombo {
        // The expected value is one day, 29 minutes and 30 seconds later, which crosses into the
        // next year.
        assertEquals(at("2027-01-01 00:29:30"), at("2026-12-31 00:00:00").add(1, 29, 30))
        // Both values are truncated to whole seconds so milliseconds are ignored. 2024 is a leap
        // year, so the month ends on the 29th.
        assertEquals(at("2024-02-01 00:00:00"), at("2024-02-17 13:45:10").startOfMonth().let { Date(it.time / 1000 * 1000) })
        assertEquals(at("2024-02-29 23:59:59"), at("2024-02-17 13:45:10").endOfMonth().let { Date(it.time / 1000 * 1000) })
        // set(25) from 17 December yields 01:00 on the 18th, with minutes and seconds cleared.
        assertEquals(at("2026-12-18 01:00:00"), at("2026-12-17 13:45:10").set(25))
        // dayOfWeek counts Sunday as 0. 17 December 2026 is a Thursday, giving 4, and the 20th is
        // a Sunday.
        assertEquals(4, at("2026-12-17 13:45:10").dayOfWeek())
        assertEquals(0, at("2026-12-20 00:00:00").dayOfWeek())
        assertEquals(Triple(2026, 12, 31), at("2026-12-31 23:30:00").splitLocalZone())
        assertEquals(Triple(2026, 12, 31), at("2026-12-31 23:30:00").split("Asia/Colombo"))
        // 23:30 in Colombo, at UTC+5:30, is 18:00 UTC on the same day.
        assertEquals(Triple(18, 0, 0), at("2026-12-31 23:30:00").splitTime("UTC"))
    }

    @Test
    fun dateFormatsFollowTheLocale() = inColombo {
        val date = at("2026-12-07 15:04:05")
        assertEquals("20261207", date.localDateCode())
        assertEquals("20261207150405", date.localDateTimeCode())
        assertEquals("7 Dec 2026", date.displayDate())
        // 15:04 shows as 03:04 PM because the hh and a pattern letters give a 12-hour clock.
        assertEquals("7 Dec 2026, 03:04 PM", date.displayDateTime())
        assertEquals("03:04 PM", date.displayTime())
        assertEquals(Triple("07", "Dec", "2026"), date.displayDateComponents())
        // This compares against a formatter built directly for the locale, and the locale is reset
        // in finally.
        DateHelper.shared.locale = Locale("si", "LK")
        try {
            assertEquals(SimpleDateFormat("d MMM yyyy", Locale("si", "LK")).format(date), date.displayDate())
        } finally {
            DateHelper.shared.locale = Locale.US
        }
    }

    @Test
    fun smartTimerTicksEndsMovesItsEndAndStops() {
        val ticks = mutableListOf<Long>()
        var ended = 0
        // The end is 3 s ahead with a 1000 ms interval, and each tick's value is recorded.
        val timer = SmartTimer(Date(Date().time + 3000), 1000, { ticks.add(it) }) { ended++ }
        idle(1500)
        assertTrue(ticks.size >= 2)
        // The end moves to 6 s past this moment, about 7.5 s in. After 3 s more, at about 4.5 s,
        // the old end has passed but no end has fired. After a further 4 s, at about 8.5 s, it
        // fires once.
        timer.update(Date(Date().time + 6000), 1000)
        idle(3000)
        assertEquals(0, ended)
        idle(4000)
        assertEquals(1, ended)

        var stopped = false
        // A timer stopped at once never calls its end callback, even after its end passes. A null
        // tick callback and a 0 interval are accepted.
        SmartTimer(Date(Date().time + 2000), 0, null) { stopped = true }.stop()
        idle(3000)
        assertFalse(stopped)
    }

    @Test
    fun bounceStartsAtZeroOvershootsAndSettlesAtOne() {
        val bounce = BounceAnimator(0.2, 20.0)
        assertEquals(0f, bounce.getInterpolation(0f), 0f)
        // Sampled at 0.01 to 1.0, the curve must rise above 1.2 somewhere.
        assertTrue((1..100).map { bounce.getInterpolation(it / 100f) }.max() > 1.2f)
        assertEquals(1f, BounceAnimator(0.05, 20.0).getInterpolation(1f), 0.001f)
    }
}
