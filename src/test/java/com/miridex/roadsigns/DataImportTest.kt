/*
 * Robolectric tests of the app's imported data. Each test calls startMain before reading the
 * models. The tests check id lookups and parent links through Category and Sign, sign sizing
 * against the screen width, pole and supportive flags, paper contents, and when the import runs
 * again. The last test shows that a plain relaunch doesn't reimport, while a stored DB_VERSION
 * lowered to 0 does.
 */
package com.miridex.roadsigns

import com.miridex.roadsigns.main.MainActivity
import com.miridex.roadsigns.models.Category
import com.miridex.roadsigns.models.Paper
import com.miridex.roadsigns.models.Rlm
import com.miridex.roadsigns.models.Settings
import com.miridex.roadsigns.models.Sign
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DataImportTest {
    @Test
    fun signsAreNumberedPerCategoryAcrossItsSections() {
        startMain()
        // Lookups by id return null for unknown ids, hence the non-null assertions throughout.
        assertEquals("Regulatory signs", Category.load(2)!!.name)
        assertEquals("Pedestrian crossing ahead", Sign.load(1004)!!.name)
        assertEquals("Hazards", Sign.load(1004)!!.section()!!.name)
        // A sign reaches its category through its section.
        assertEquals("Warning signs", Sign.load(1004)!!.section()!!.category()!!.name)
        // This counts the signs across every category and section.
        assertEquals(15, Sign.loadAll().size)
    }

    @Test
    fun aSignWiderThanTheScreenShrinksKeepingItsShape() {
        startMain()
        // The expected width is the screen width less 64 pixels, and the height scales by
        // 400/1600. A 480-pixel screen, for example, gives 416 wide and 400*416/1600 = 104 high.
        val width = RuntimeEnvironment.getApplication().resources.displayMetrics.widthPixels - 64
        val sign = Sign.load(3001)!!
        assertEquals(width, sign.width)
        assertEquals(400 * width / 1600, sign.height)
        // This sign is not scaled and keeps a width of 220.
        assertEquals(220, Sign.load(3002)!!.width)
    }

    @Test
    fun poleSupportiveSignsAndIncompleteOptionsFollowTheData() {
        startMain()
        assertFalse(Sign.load(2001)!!.hidePole)
        assertTrue(Sign.load(2003)!!.hidePole)
        assertTrue(Sign.load(3004)!!.isSupportive)
        assertEquals("sign_parking", Sign.load(3004)!!.parentSign)
        assertFalse(Sign.load(3003)!!.isSupportive)
        val options = Sign.load(2005)!!.rules.single().options
        // The options come back one per cell, in this order.
        assertEquals(listOf("LeftCell", "RightCell", "TopCell", "BottomCell"), options.map { it.cell })
    }

    @Test
    fun papersKeepTheirIdsTypesAndZeroBasedAnswers() {
        startMain()
        // The pairs are (id, type).
        assertEquals(listOf(1 to 0, 2 to 1, 3 to 1, 4 to 1, 5 to 1), Paper.loadAll().map { it.id to it.type })
        // Answers are zero-based, and qids number the questions from 0 in order.
        assertEquals(listOf(1, 0, 2, 1), Paper.load(2)!!.questions.map { it.answer })
        assertEquals(listOf(0, 1, 2, 3), Paper.load(2)!!.questions.map { it.qid })
    }

    @Test
    fun dataIsImportedAgainOnlyWhenDbVersionRises() {
        startMain()
        // After the papers are deleted, a relaunch leaves them gone, because the import doesn't
        // rerun while DB_VERSION is unchanged.
        Rlm.db().executeTransaction { it.delete(Paper::class.java) }
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(0, Paper.loadAll().size)

        // Lowering the stored version to 0 makes the next launch import again, which restores all
        // five papers and stores version 1.
        Settings.setInt(0, "com.miridex.roadsigns.DB_VERSION")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(5, Paper.loadAll().size)
        assertEquals(1, Settings.getInt("com.miridex.roadsigns.DB_VERSION", 0))
    }
}
