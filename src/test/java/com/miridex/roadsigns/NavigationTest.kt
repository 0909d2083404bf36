/*
 * Exercises MainActivity's tab bar and back handling. Each tab button swaps the fragment in the
 * content view and tints its own icon. Back from any tab returns to the first tab, back pops
 * pushed screens, and leaving an exam asks first through a dialog. It also checks that ad requests
 * are made on each resume while nothing is added to the ad bar.
 */
package com.miridex.roadsigns

import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.miridex.roadsigns.category.CategoryFragment
import com.miridex.roadsigns.exam.ExamFragment
import com.miridex.roadsigns.exam.PapersFragment
import com.miridex.roadsigns.grid.SignGridFragment
import com.miridex.roadsigns.info.InformationFragment
import com.miridex.roadsigns.list.SignListFragment
import com.miridex.roadsigns.main.MainActivity
import com.miridex.roadsigns.settings.SettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.io.PrintStream

@RunWith(RobolectricTestRunner::class)
class NavigationTest {
    /**
     * Tab button ids in bar order; an index into this list also indexes the screens list and the
     * tints in the first test.
     */
    private val tabs = listOf(R.id.btnTabSign, R.id.btnTabPaper, R.id.btnTabInfo, R.id.btnTabGrid, R.id.btnTabSettings)

    /**
     * Tint colour of each tab icon, in tabs order; each icon must have a tint list, or the !!
     * throws.
     */
    private fun MainActivity.tints() = tabs.map { findViewById<ImageView>(it).imageTintList!!.defaultColor }

    @Test
    fun theTabBarSwitchesScreensAndBackReturnsToTheFirstTab() {
        val main = startMain()
        val selected = main.getColor(R.color.buttonColor)
        val gray = main.getColor(R.color.gray)
        val screens = listOf(CategoryFragment::class.java, PapersFragment::class.java, InformationFragment::class.java,
            SignGridFragment::class.java, SettingsFragment::class.java)
        // Visits tabs 1 to 4 and then 0, so the selected tab changes on every step and the return
        // to the first tab is checked too.
        for (tab in listOf(1, 2, 3, 4, 0)) {
            main.tapView(tabs[tab])
            assertEquals(screens[tab], main.screen.javaClass)
            assertEquals(tabs.indices.map { if (it == tab) selected else gray }, main.tints())
            assertEquals(View.VISIBLE, main.findViewById<View>(R.id.tabbar).visibility)
        }
        main.tapView(R.id.btnTabGrid)
        main.back()
        assertEquals(CategoryFragment::class.java, main.screen.javaClass)
        assertEquals(listOf(selected, gray, gray, gray, gray), main.tints())
        // A second back on the first tab keeps the category screen rather than leaving the app,
        // unlike back on the first-run chooser.
        main.back()
        assertEquals(CategoryFragment::class.java, main.screen.javaClass)
    }

    @Test
    fun backOnTheFirstLanguageChooserLeavesTheApp() {
        val main = startMain(null)
        main.back()
        assertTrue(main.isFinishing)
    }

    @Test
    fun backPopsAPushedScreenAndAsksBeforeLeavingAPaper() {
        val main = startMain()
        main.screen.view!!.table().tap("Warning")
        assertEquals(SignListFragment::class.java, main.screen.javaClass)
        main.back()
        assertEquals(CategoryFragment::class.java, main.screen.javaClass)

        main.tapView(R.id.btnTabPaper)
        main.screen.view!!.table().tap("Paper 2")
        assertEquals(View.GONE, main.findViewById<View>(R.id.tabbar).visibility)
        // Back on an exam does not pop it; it asks first, and the negative button keeps the exam
        // open and the tab bar hidden.
        main.onBackPressed()
        assertEquals(main.getString(R.string.wanna_leave_page), answerDialog(BUTTON_NEGATIVE))
        assertEquals(ExamFragment::class.java, main.screen.javaClass)
        main.onBackPressed()
        answerDialog(BUTTON_POSITIVE)
        assertEquals(PapersFragment::class.java, main.screen.javaClass)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.tabbar).visibility)
    }

    @Test
    fun adsAreAskedForOnEachResumeAndBeforeAPaperAndShowNone() {
        val out = ByteArrayOutputStream()
        val console = System.out
        // Console output is captured with autoflush so the lines printed per ad request can be
        // counted; the finally block restores System.out even if an assertion fails.
        System.setOut(PrintStream(out, true))
        try {
            val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
            controller.pause().resume()
            idle(1000)
            // One request comes from the resume inside setup and one from the pause and resume
            // pair, hence exactly two such lines.
            assertEquals(2, out.toString().lines().count { it == "No ad: ad stand-in" })
            assertEquals(0, controller.get().findViewById<LinearLayout>(R.id.adBar).childCount)
        } finally {
            System.setOut(console)
        }
        // The ad asked for before a paper shows none, and the paper must still open on the exam
        // screen.
        val main = startMain()
        main.tapView(R.id.btnTabPaper)
        main.screen.view!!.table().tap("Paper 4")
        assertEquals(ExamFragment::class.java, main.screen.javaClass)
    }
}
