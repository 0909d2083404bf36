/*
 * Robolectric tests that drive the information and settings tabs by tapping table rows. Each
 * information row must open its bundled HTML asset in the web view under its own title with the
 * tab bar hidden, and back must return to InformationFragment. Each settings row must start the
 * matching external intent, read through the activity shadow, and the language row must open
 * LanguageFragment.
 */
package com.miridex.roadsigns

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.miridex.roadsigns.info.InformationFragment
import com.miridex.roadsigns.language.LanguageFragment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InfoSettingsTest {
    @Test
    fun eachInformationTopicOpensItsPageUnderItsTitle() {
        val main = startMain().apply { tapView(R.id.btnTabInfo) }
        val topics = listOf(
            R.string.driving_info to (R.string.title_driving_info to "driveinfo"),
            R.string.driving_expressway to (R.string.title_expressway to "expressway"),
            R.string.obtain_licence to (R.string.title_dive_license to "licence"),
            R.string.obtain_rev_licence to (R.string.title_rev_license to "revLicence"),
            R.string.check_validity_rev to (R.string.title_rev_license to "revLicenceCheck"),
            R.string.trafic_fines to (R.string.title_fines to "trafficfines"))
        // The table's non-empty rows must be exactly the topic labels, in order.
        assertEquals(topics.map { main.getString(it.first) }, main.screen.view!!.table().rows().filter { it.isNotEmpty() })
        for ((row, page) in topics) {
            main.screen.view!!.table().tap(main.getString(row))
            assertEquals(main.getString(page.first), main.findViewById<TextView>(R.id.navTitle).text)
            assertEquals("file:///android_asset/info/${page.second}.html",
                shadowOf(main.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
            // Opening the asset throws if the page file is missing, so each loaded URL must match
            // a real page.
            main.assets.open("info/${page.second}.html").close()
            assertEquals(View.GONE, main.findViewById<View>(R.id.tabbar).visibility)
            // The nav bar's left button must bring back the information screen before the next
            // topic is tapped.
            main.tapView(R.id.navBarLeftButton)
            assertEquals(InformationFragment::class.java, main.screen.javaClass)
        }
    }

    @Test
    fun settingsShowTheVersionAndStartEachAction() {
        val main = startMain().apply { tapView(R.id.btnTabSettings) }
        val table = main.screen.view!!.table()
        // Row 1 holds the app name and version text.
        assertEquals("Road Signs | Version 3.0.02", table.rows()[1])
        // Taps a row and returns the intent it started, consuming that intent from the shadow's
        // queue.
        fun started(row: Int): Intent {
            main.screen.view!!.table().tap(main.getString(row))
            return shadowOf(main).nextStartedActivity
        }

        // Email and share go through a chooser, so the real intent sits in the chooser's
        // EXTRA_INTENT.
        val email = started(R.string.feedback).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, email.action)
        assertEquals("mailto:", email.dataString)
        assertArrayEquals(arrayOf("feedback@mail.example"), email.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertEquals("https://www.facebook.com/YOUR_FACEBOOK_PAGE_ID", started(R.string.like_fb).dataString)
        val share = started(R.string.tell_friend).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        // The shared text is the store web link for this package.
        assertEquals("https://play.google.com/store/apps/details?id=com.miridex.roadsigns", share.getStringExtra(Intent.EXTRA_TEXT))
        // Rating opens the market: URI directly, without a chooser.
        assertEquals("market://details?id=com.miridex.roadsigns", started(R.string.review).dataString)

        main.screen.view!!.table().tap(main.getString(R.string.change_language))
        assertEquals(LanguageFragment::class.java, main.screen.javaClass)
    }
}
