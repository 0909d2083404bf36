/*
 * Checks the results of a finished paper and the history of all attempts. The results table has a
 * row per question with option marks, and a segment filters it to the questions not answered
 * right. Redo reopens the paper, a try code saved twice keeps one attempt, and the all-results
 * list groups attempts under their paper, newest first, coloured by pass or fail.
 */
package com.miridex.roadsigns

import android.content.DialogInterface.BUTTON_POSITIVE
import android.view.View
import android.widget.TextView
import com.miridex.roadsigns.exam.AllResultsFragment
import com.miridex.roadsigns.exam.ExamFragment
import com.miridex.roadsigns.exam.PapersFragment
import com.miridex.roadsigns.exam.ResultsFragment
import com.miridex.roadsigns.main.MainActivity
import com.miridex.roadsigns.models.AnswerSheet
import com.miridex.roadsigns.shared.Key
import com.selvevio.lib.basic.date.displayDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ResultsTest {
    /** Paper 1 finished with the first question right, the second wrong, the third only checked. */
    private fun finishPaper1(): MainActivity {
        val main = startMain()
        main.tapView(R.id.btnTabPaper)
        main.screen.view!!.table().tap("Paper 1")
        main.question().tap("50 km/h")
        main.tapView(R.id.btnNext)
        main.question().tap("Something you must not do")
        main.tapView(R.id.btnNext)
        // Check on question 3 with nothing picked leaves it unanswered, as the results later flag.
        main.tapView(R.id.navBarCheck)
        main.tapView(R.id.navBarFinish)
        answerDialog(BUTTON_POSITIVE)
        return main
    }

    @Test
    fun resultsMarkEachOptionAndFlagUnansweredQuestions() {
        val main = finishPaper1()
        val table = main.screen.view!!.table()
        val rows = table.rows()
        val date = AnswerSheet.loadLastForPaper(2)!!.date.displayDateTime()
        // A score of 1 out of 4 questions is shown as 25%.
        assertEquals("Paper 1 | $date | 25% | 1/4", rows[1])
        assertEquals("Question 1 / 4 | What is the highest speed allowed here?", rows[3])
        // Option marks come four per question; the first four belong to question 1, where the pick
        // was right.
        assertEquals(listOf(R.drawable.radio_check_none, R.drawable.radio_check_correct, R.drawable.radio_check_none,
            R.drawable.radio_check_none), table.marks().subList(0, 4))
        // For question 2, the wrong pick is marked incorrect and the right option, index 0, gets
        // the green empty mark.
        assertEquals(listOf(R.drawable.radio_check_none_green, R.drawable.radio_check_incorrect, R.drawable.radio_check_none,
            R.drawable.radio_check_none), table.marks().subList(4, 8))
        assertEquals("Question 3 / 4 | What does this sign warn about? | Not answered", rows[17])
        assertEquals(1, AnswerSheet.loadLastForPaper(2)!!.score)

        // segmentTwo keeps only questions not answered right, here 2, 3 and 4; segmentOne brings
        // all four back.
        main.tapView(R.id.segmentTwo)
        assertEquals(listOf("Question 2 / 4", "Question 3 / 4", "Question 4 / 4"),
            table.rows().filter { it.startsWith("Question") }.map { it.substringBefore(" |") })
        main.tapView(R.id.segmentOne)
        assertEquals(4, table.rows().count { it.startsWith("Question") })

        main.tapView(R.id.navBarLeftButton)
        assertEquals(PapersFragment::class.java, main.screen.javaClass)
    }

    @Test
    fun redoStartsTheSamePaperAgain() {
        val main = finishPaper1()
        main.tapView(R.id.navBarRedo)
        idle(1000)
        assertEquals(ExamFragment::class.java, main.screen.javaClass)
        assertEquals(2, main.screen.arguments!!.getInt(Key.PAPER_ID))
        assertEquals(View.GONE, main.findViewById<View>(R.id.tabbar).visibility)
        main.onBackPressed()
        idle()
        answerDialog(BUTTON_POSITIVE)
        assertEquals(PapersFragment::class.java, main.screen.javaClass)
    }

    @Test
    fun anAttemptWithTheSameTryCodeReplacesTheEarlierOne() {
        startMain()
        // Both sheets share one try code, so the second save replaces the first instead of adding
        // an attempt.
        sheet(2, 1, 4, 1_000, code = "20261217101500")
        sheet(2, 3, 4, 1_000, code = "20261217101500")
        assertEquals(listOf(3), AnswerSheet.loadForPaper(2).map { it.score })
    }

    @Test
    fun historyListsEveryAttemptNewestFirstByPassOrFail() {
        val main = startMain()
        sheet(1, 4, 4, 500)
        sheet(2, 3, 5, 1_000)
        sheet(2, 2, 4, 2_000)
        main.tapView(R.id.btnTabPaper)
        main.tapView(R.id.btnAll)
        assertEquals(AllResultsFragment::class.java, main.screen.javaClass)
        val table = main.screen.view!!.table()
        val rows = table.rows()
        // Papers appear in list order, each followed by its attempts newest first; papers with no
        // attempts show just their name.
        assertEquals(listOf("Training paper", Date(500).displayDateTime() + " | 4/4", "Paper 1",
            Date(2_000).displayDateTime() + " | 2/4", Date(1_000).displayDateTime() + " | 3/5",
            "Paper 2", "Paper 3", "Paper 4"), rows)
        // The 2/4 attempt is drawn dark red and the 3/5 attempt green.
        assertEquals(main.getColor(R.color.darkRed), table.getChildAt(3).findViewById<TextView>(R.id.score).currentTextColor)
        assertEquals(main.getColor(R.color.green), table.getChildAt(4).findViewById<TextView>(R.id.score).currentTextColor)

        // Tapping the 3/5 row opens that attempt's results by its try code, and leaving them
        // returns to the history.
        table.getChildAt(4).performClick()
        idle(1000)
        assertEquals("try2-1000", (main.screen as ResultsFragment).sheet!!.tryCode)
        main.tapView(R.id.navBarLeftButton)
        assertTrue(main.screen is AllResultsFragment)
    }
}
