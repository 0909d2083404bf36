/*
 * Drives the papers tab and the exam screen. It covers the papers list with each paper's last
 * saved score, and taking a paper with picks and checks across a ViewPager of question pages. It
 * also covers finishing or closing through confirm dialogs, the list mode, the timer, and keeping
 * a running paper across activity recreation. Attempts are seeded with the sheet helper and read
 * back through AnswerSheet.loadLastForPaper, and screens and marks are read from the laid-out
 * RecyclerView rows.
 */
package com.miridex.roadsigns

import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.miridex.roadsigns.exam.AllResultsFragment
import com.miridex.roadsigns.exam.ExamFragment
import com.miridex.roadsigns.exam.PapersFragment
import com.miridex.roadsigns.exam.ResultsFragment
import com.miridex.roadsigns.main.MainActivity
import com.miridex.roadsigns.models.AnswerSheet
import com.miridex.roadsigns.shared.Key
import com.selvevio.lib.basic.local.LocaleManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PapersTest {
    /**
     * MainActivity in English with the papers tab already selected.
     */
    private fun openPapers() = startMain().apply { tapView(R.id.btnTabPaper) }

    /**
     * The exam's question pager inside the current screen; it is only there while an exam screen
     * is shown.
     */
    private val MainActivity.pager get() = screen.view!!.findViewById<ViewPager>(R.id.pager)

    /** The check mark drawn on each option row of the question on screen. */
    private fun MainActivity.marks() = question().marks()

    @Test
    fun papersShowTheirLastScoreAndOpenTheExamOrTheResults() {
        val main = startMain()
        // Two attempts at paper id 2, which the list names Paper 1. The one at time 2000 is the
        // later, so its 2/4 is the score shown and its try code is the one opened below.
        sheet(2, 3, 5, 1_000)
        sheet(2, 2, 4, 2_000, listOf(1, 1, 0, 0))
        main.tapView(R.id.btnTabPaper)
        val table = main.screen.view!!.table()
        assertEquals("", table.rows()[0])
        assertEquals("Training paper", table.rows()[1])
        assertTrue(table.rows()[3].startsWith("Paper 1 | "))
        // Paper 1's row ends with the later attempt's 2/4, drawn in dark red; papers with no saved
        // attempt show only their name.
        assertTrue(table.rows()[3].endsWith(" | 2/4"))
        assertEquals(main.getColor(R.color.darkRed), table.getChildAt(3).findViewById<TextView>(R.id.score).currentTextColor)
        assertEquals(listOf("Paper 2", "Paper 3", "Paper 4"), table.rows().drop(4))

        table.tap("Paper 2")
        assertEquals(ExamFragment::class.java, main.screen.javaClass)
        main.onBackPressed()
        // Back on an exam raises a confirm dialog; idling first lets it show before the positive
        // button is pressed.
        idle()
        answerDialog(BUTTON_POSITIVE)
        main.screen.view!!.table().tap("Paper 1")
        // With an attempt saved, tapping Paper 1 opens a screen whose arguments carry that latest
        // attempt's try code.
        assertEquals("try2-2000", main.screen.arguments!!.getString(Key.TRY_CODE))
        main.back()
        main.tapView(R.id.btnAll)
        assertEquals(AllResultsFragment::class.java, main.screen.javaClass)
    }

    @Test
    fun takingAPaperRecordsPicksAndSavesItsScoreOnFinishing() {
        val main = openPapers()
        main.screen.view!!.table().tap("Paper 1")
        // Right after the paper opens, the timer reads 19 minutes and fifty-some seconds.
        assertTrue(main.findViewById<TextView>(R.id.timer).text.matches(Regex("Time 19 : 5\\d")))
        main.question().tap("50 km/h")
        // marks() gives one drawable per option row, in order; index 1 is the tapped 50 km/h
        // option.
        assertEquals(R.drawable.radio_check_mark, main.marks()[1])
        // Check reveals the answer: the picked option turns correct and the other three stay
        // empty.
        main.tapView(R.id.navBarCheck)
        assertEquals(listOf(R.drawable.radio_check_none, R.drawable.radio_check_correct,
            R.drawable.radio_check_none, R.drawable.radio_check_none), main.marks())
        main.tapView(R.id.btnNext)
        main.question().tap("Something you must not do")
        assertEquals(R.drawable.radio_check_mark, main.marks()[1])

        main.tapView(R.id.navBarFinish)
        // Finish asks first; the negative button keeps the exam on screen.
        assertEquals(main.getString(R.string.wanna_finish_paper), answerDialog(BUTTON_NEGATIVE))
        assertEquals(ExamFragment::class.java, main.screen.javaClass)
        main.tapView(R.id.navBarFinish)
        answerDialog(BUTTON_POSITIVE)
        val sheet = AnswerSheet.loadLastForPaper(2)!!
        // One right pick out of four questions gives score 1. The second pick is wrong, and the
        // last two questions were never picked, so they are stored as -1.
        assertEquals(listOf(1, 0, 4), listOf(sheet.score, sheet.paperId - 2, sheet.totalQs))
        assertEquals(listOf(1, 1, -1, -1), sheet.answers.map { it.answer })
        assertEquals(ResultsFragment::class.java, main.screen.javaClass)
        assertEquals(sheet.tryCode, main.screen.arguments!!.getString(Key.TRY_CODE))
        // Finishing replaces the exam rather than stacking on top of it, so the results screen is
        // the only fragment left.
        assertEquals(listOf(ResultsFragment::class.java), main.supportFragmentManager.fragments.map { it.javaClass })
        // Twenty minutes of looper time pass with no timer from the closed exam changing the
        // screen.
        idle(20 * 60 * 1000L)
        assertEquals(sheet.tryCode, main.screen.arguments!!.getString(Key.TRY_CODE))
    }

    @Test
    fun aRunningPaperSurvivesTheActivityBeingRecreated() {
        LocaleManager.setLocale(RuntimeEnvironment.getApplication(), "en")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle(1000)
        controller.get().tapView(R.id.btnTabPaper)
        controller.get().screen.view!!.table().tap("Paper 1")
        controller.get().tapView(R.id.btnNext)
        controller.recreate()
        idle(1000)
        val main = controller.get()
        // The recreated activity shows its first screen over the restored stack; under it is the exam.
        main.supportFragmentManager.popBackStackImmediate()
        idle(1000)
        // The resumed child of the exam's fragment manager is the question page that the pager is
        // showing.
        val page = main.screen.childFragmentManager.fragments.first { it.isResumed }
        assertEquals("Question 2 / 4", page.view!!.findViewById<TextView>(R.id.title).text)
    }

    @Test
    fun aTrainingPaperShowsRightAndWrongAtOnce() {
        val main = openPapers()
        main.screen.view!!.table().tap("Training paper")
        // A training paper has no Check button; each pick is marked at once.
        assertEquals(View.GONE, main.findViewById<View>(R.id.navBarCheck).visibility)
        main.question().tap("Stop")
        // Picking Stop, option index 2, marks it incorrect and gives the right answer, index 0,
        // the green empty mark.
        assertEquals(listOf(R.drawable.radio_check_none_green, R.drawable.radio_check_none,
            R.drawable.radio_check_incorrect, R.drawable.radio_check_none), main.marks())
    }

    @Test
    fun listModeShowsEveryQuestionAndJumpsToOne() {
        val main = openPapers()
        main.screen.view!!.table().tap("Training paper")
        main.question().tap("No entry")
        main.tapView(R.id.navBarList)
        // The question list is the screen's direct RecyclerView child, and it is shown in place of
        // the hidden pager.
        val list = (main.screen.view as ViewGroup).children.first { it is RecyclerView } as RecyclerView
        assertEquals(View.GONE, main.pager.visibility)
        assertEquals("1) | What does this sign mean?", list.rows()[1])
        assertEquals(R.drawable.radio_check_correct, list.getChildAt(1).findViewById<ImageView>(R.id.checkMark).resId())
        assertEquals(R.drawable.radio_check_none, list.getChildAt(2).findViewById<ImageView>(R.id.checkMark).resId())
        // Tapping the fourth question returns to the pager on page index 3. Next there stays on 3
        // and is tinted gray, while Prev still steps back.
        list.tap("4)")
        assertEquals(View.VISIBLE, main.pager.visibility)
        assertEquals(3, main.pager.currentItem)
        main.tapView(R.id.btnNext)
        assertEquals(3, main.pager.currentItem)
        assertEquals(main.getColor(R.color.gray), main.findViewById<ImageView>(R.id.btnNext).imageTintList!!.defaultColor)
        main.tapView(R.id.btnPrev)
        assertEquals(2, main.pager.currentItem)
    }

    @Test
    fun closingAsksFirst() {
        val main = openPapers()
        main.screen.view!!.table().tap("Paper 3")
        main.tapView(R.id.navBarLeftButton)
        assertEquals(main.getString(R.string.wanna_close_test), answerDialog(BUTTON_NEGATIVE))
        assertEquals(ExamFragment::class.java, main.screen.javaClass)
        main.tapView(R.id.navBarLeftButton)
        answerDialog(BUTTON_POSITIVE)
        assertEquals(PapersFragment::class.java, main.screen.javaClass)
        // Closing saves nothing for paper id 4, which the list names Paper 3.
        assertEquals(null, AnswerSheet.loadLastForPaper(4))
    }

    @Test
    fun whenTimeIsUpAnAlertLeadsToTheSave() {
        val main = openPapers()
        main.screen.view!!.table().tap("Training paper")
        main.question().tap("No entry")
        // After ten minutes the training paper's timer runs out. OK on the times-up alert saves
        // the attempt, which scores 1 for the one correct pick.
        idle(10 * 60 * 1000L)
        assertEquals(main.getString(R.string.finished), main.findViewById<TextView>(R.id.timer).text)
        assertEquals(main.getString(R.string.times_up), answerDialog(BUTTON_POSITIVE))
        assertEquals(ResultsFragment::class.java, main.screen.javaClass)
        assertEquals(1, AnswerSheet.loadLastForPaper(1)!!.score)
    }
}
