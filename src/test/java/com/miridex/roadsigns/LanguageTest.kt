/*
 * Checks the language chooser from start to finish. Tapping a language button shows the progress
 * bar and restarts MainActivity. The new activity then shows the sign categories in that language,
 * with the choice persisted and DateHelper's locale switched. Each test starts from startMain,
 * which persists a language beforehand, or none for the first-run chooser.
 */
package com.miridex.roadsigns

import android.view.View
import com.miridex.roadsigns.category.CategoryFragment
import com.miridex.roadsigns.language.LanguageFragment
import com.miridex.roadsigns.main.MainActivity
import com.miridex.roadsigns.settings.SettingsFragment
import com.selvevio.lib.basic.date.DateHelper
import com.selvevio.lib.basic.local.LocaleManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LanguageTest {
    /**
     * Taps a language button on the current screen and follows the restart. The progress bar must
     * be visible at once. After a second of looper time, the activity's next started intent is
     * built into a fresh MainActivity, which is returned once its own startup has idled. Callers
     * must use the returned activity from then on, not the one passed in.
     */
    private fun choose(main: MainActivity, button: Int): MainActivity {
        main.screen.view!!.findViewById<View>(button).performClick()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.progressBar).visibility)
        idle(1000)
        val restart = shadowOf(main).nextStartedActivity
        return Robolectric.buildActivity(MainActivity::class.java, restart).setup().get().also { idle(1000) }
    }

    private fun openChooser(main: MainActivity) {
        main.tapView(R.id.btnTabSettings)
        main.screen.view!!.table().tap(main.getString(R.string.change_language))
    }

    @Test
    fun choosingALanguageRestartsOnItsSignCategories() {
        val sinhala = choose(startMain(null), R.id.btnSi)
        assertEquals("si", LocaleManager.getPersistedData(sinhala))
        assertEquals(Locale("si", "LK"), DateHelper.shared.locale)
        assertEquals(CategoryFragment::class.java, sinhala.screen.javaClass)
        // Row 0 of the categories table has no visible text, so the first category name is at
        // index 1.
        assertEquals("", sinhala.screen.view!!.table().rows()[0])
        assertEquals("අනතුරු ඇඟවීමේ සංඥා", sinhala.screen.view!!.table().rows()[1])
        assertEquals("භාෂාව වෙනස් කරන්න", sinhala.getString(R.string.change_language))

        openChooser(sinhala)
        // Only the check mark of the language in use is visible on the chooser.
        assertEquals(View.GONE, sinhala.findViewById<View>(R.id.checkEn).visibility)
        assertEquals(View.VISIBLE, sinhala.findViewById<View>(R.id.checkSi).visibility)
        val english = choose(sinhala, R.id.btnEn)
        assertEquals("Warning signs", english.screen.view!!.table().rows()[1])
        assertEquals(Locale.US, DateHelper.shared.locale)
    }

    @Test
    fun leavingTheChooserOrPickingTheCurrentLanguageOnlyGoesBackAndKeepsTheData() {
        val main = startMain("en")
        openChooser(main)
        main.back()
        assertEquals(SettingsFragment::class.java, main.screen.javaClass)
        openChooser(main)
        assertEquals(LanguageFragment::class.java, main.screen.javaClass)
        main.tapView(R.id.btnEn)
        // Picking the language already in use starts no activity; the app just goes back to
        // Settings with the persisted choice unchanged.
        assertNull(shadowOf(main).nextStartedActivity)
        assertEquals(SettingsFragment::class.java, main.screen.javaClass)
        assertEquals("en", LocaleManager.getPersistedData(main))
        main.tapView(R.id.btnTabSign)
        assertEquals("Warning signs", main.screen.view!!.table().rows()[1])
        main.tapView(R.id.btnTabPaper)
        assertTrue(main.screen.view!!.table().rows().any { it.contains("Paper 2") })
    }
}
