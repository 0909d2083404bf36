/*
 * Runs a timed exam over the paper held in WorkingPaper. It loads the paper by the id from its
 * arguments, hands it to a question pager and starts a countdown the first time its view is built.
 * The question list, the check button and the finish step all share WorkingPaper.tempAnswers,
 * keyed by pager position. The list view and the pager swap visibility, and selecting a row jumps
 * the pager to it. Finishing, by button or when time runs out, builds an AnswerSheet from that
 * map, saves it, clears WorkingPaper and slides in the results.
 */
package com.miridex.roadsigns.exam

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.selvevio.lib.basic.alert.Alert
import com.selvevio.lib.basic.color.Color
import com.selvevio.lib.basic.context.colorStateListTouch
import com.selvevio.lib.basic.date.add
import com.selvevio.lib.basic.date.localDateTimeCode
import com.selvevio.lib.basic.fragment.SmartFragment
import com.selvevio.lib.basic.shared.leadingZeros
import com.selvevio.lib.basic.smarttable.IndexPath
import com.selvevio.lib.basic.smarttable.SmartTableCell
import com.selvevio.lib.basic.smarttable.SmartTableViewController
import com.selvevio.lib.basic.smarttable.SmartTableViewDataSource
import com.selvevio.lib.basic.smarttable.SmartTableViewDelegate
import com.selvevio.lib.basic.timer.SmartTimer
import com.miridex.roadsigns.R
import com.miridex.roadsigns.models.Answer
import com.miridex.roadsigns.models.AnswerSheet
import com.miridex.roadsigns.models.Paper
import com.miridex.roadsigns.models.save
import com.miridex.roadsigns.shared.Key
import com.miridex.roadsigns.shared.SharedMethods

import java.util.Date

/**
 * Acts as both data source and delegate for its own question list, so the list rows and the pager
 * are driven by the same WorkingPaper state.
 */
class ExamFragment : SmartFragment(), SmartTableViewDataSource, SmartTableViewDelegate {

    /**
     * Replaced by a fresh SmartTimer on every onCreateView and stopped in onDestroyView, so only
     * one timer ticks at a time.
     */
    private var timer: SmartTimer? = null
    /**
     * Kept across view re-creation, so a rebuilt view counts down to the same deadline rather than
     * restarting the clock.
     */
    private var startTime: Date? = null
    private var listButton: ImageView? = null
    private var listController: SmartTableViewController? = null

    /**
     * Stays 0 when no arguments or no PAPER_ID entry are given.
     */
    private var paperId: Int = 0
    private lateinit var mPager: ViewPager
    private lateinit var listTable: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            paperId = it.getInt(Key.PAPER_ID, 0)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        baseView = inflater.inflate(R.layout.fragment_exam, container, false)

        // When loading fails, WorkingPaper.paper keeps its earlier value; if that is also null,
        // the setup below is skipped and onResume reports the missing paper.
        Paper.load(paperId)?.let {
            WorkingPaper.paper = it
        }

        baseView!!.apply {
            mPager = findViewById(R.id.pager)
            listTable = findViewById(R.id.table)

            //  show appropriate buttons based on mode
            WorkingPaper.paper?.let {

                //  setup the pager
                mPager.adapter = QuestionSlidePagerAdapter(it, childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)

                // start timer when loading the first time but not for pause/ resume
                if (startTime == null)
                    startTime = Date()
                // The deadline is startTime plus the paper's time, so calling this again after a
                // view rebuild keeps the same end point.
                startTimer()

                // Papers of type 0 get no check button; any other type lets the user reveal the
                // correct answer per question.
                if (it.type == 0)
                    findViewById<ImageView>(R.id.navBarCheck).visibility = View.GONE
                else {
                    findViewById<ImageView>(R.id.navBarCheck).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.navBarCheck).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            checkAnswer()
                        }
                    })
                }
                // Created only when a paper exists, which is why setListMode reaches it through
                // safe calls.
                listController = SmartTableViewController(activity!!, listTable, this@ExamFragment, this@ExamFragment)
            }


            // Closing asks for confirmation first; only choice index 0, the first button given
            // ("yes"), leaves the exam.
            findViewById<ImageView>(R.id.navBarLeftButton).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    Alert.show(activity!!, getString(R.string.wanna_close_test), null,
                            getString(R.string.yes), getString(R.string.no),
                            { index: Int -> if (index == 0) listener.goBack(null) })
                }
            })

            findViewById<Button>(R.id.navBarFinish).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    Alert.show(activity!!, getString(R.string.wanna_finish_paper), null,
                            getString(R.string.yes), getString(R.string.no),
                            { index: Int -> if (index == 0) saveAndOpenResults() })
                }
            })

            //  navigation
            listButton = findViewById(R.id.navBarList)
            // Toggles between the pager and the question list.
            findViewById<ImageView>(R.id.navBarList).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    setListMode(!listMode)
                }
            })

            // Both arrows are reset to the touchable tint first, then Next is grayed out only when
            // it cannot move; with 20 questions and currentItem 19, 19 < 19 fails and Next turns
            // gray instead of paging.
            findViewById<ImageView>(R.id.btnNext).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    baseView?.apply {
                        findViewById<ImageView>(R.id.btnPrev)?.imageTintList = colorStateListTouch(Color.get(R.color.darkRed), Color.get(R.color.gray))
                        findViewById<ImageView>(R.id.btnNext)?.imageTintList = colorStateListTouch(Color.get(R.color.darkRed), Color.get(R.color.gray))
                    }
                    if (mPager.currentItem < WorkingPaper.paper!!.questions.size - 1)
                        mPager.setCurrentItem(mPager.currentItem + 1, true)
                    else baseView?.apply {
                        findViewById<ImageView>(R.id.btnNext)?.imageTintList = colorStateListTouch(Color.get(R.color.gray), Color.get(R.color.gray))
                    }

                }
            })

            // Mirrors Next: at item 0 nothing moves and Prev is grayed out, otherwise the pager
            // steps back one page.
            findViewById<ImageView>(R.id.btnPrev).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    baseView?.apply {
                        findViewById<ImageView>(R.id.btnPrev)?.imageTintList = colorStateListTouch(Color.get(R.color.darkRed), Color.get(R.color.gray))
                        findViewById<ImageView>(R.id.btnNext)?.imageTintList = colorStateListTouch(Color.get(R.color.darkRed), Color.get(R.color.gray))
                    }
                    if (mPager.currentItem > 0)
                        mPager.setCurrentItem(mPager.currentItem - 1, true)
                    else baseView?.apply {
                        findViewById<ImageView>(R.id.btnPrev)?.imageTintList = colorStateListTouch(Color.get(R.color.gray), Color.get(R.color.gray))
                    }
                }
            })
        }
        return baseView
    }

    override fun onResume() {
        super.onResume()
        // upWarning is set along with enableUp, so leaving via the up control goes through a
        // warning while the exam runs.
        listener.setProperties(enableUp = true, upWarning = true, hideTabBar = true)

        // Checked on every resume, so a paper that failed to load sends the user back after the
        // error is dismissed.
        if (WorkingPaper.paper == null) {
            Alert.showError(activity!!, getString(R.string.no_paper), {
                listener.goBack(null)
            })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stopping the timer keeps onFinish from saving and navigating once the exam's view is
        // gone, as when its results are shown.
        timer?.stop()
    }

    /**
     * Read by the list button's toggle and set by setListMode.
     */
    private var listMode: Boolean = false

    /**
     * Each tick splits the remaining milliseconds into whole minutes and seconds; 125000 ms gives
     * mins 2 and secs 5, with secs passed through leadingZeros to width 2. At the end the list is
     * shown and the answers are saved once the times-up alert is dismissed.
     */
    private fun startTimer() {
        timer = SmartTimer(endTime = startTime!!.add(0, WorkingPaper.paper!!.time), tickInterval = 1000,
                tick = { millis ->
                    val mins = (millis / 1000) / 60
                    val secs = ((millis / 1000) % 60).toInt()
                    var timeString = getString(R.string.time) + " " + mins + " : " + leadingZeros(secs, 2)
                    baseView?.findViewById<TextView>(R.id.timer)?.text = timeString
                },
                end = {
                    baseView?.findViewById<TextView>(R.id.timer)?.text = getString(R.string.finished)
                    setListMode(true)
                    Alert.showText(activity!!, getString(R.string.times_up),
                            { saveAndOpenResults() })
                })
    }

    /**
     * Creates a blank Answer for the current question when none exists, so that the showCorrectAns
     * flag has an entry to live on. It then redraws the pages so the current one can reflect the
     * flag.
     */
    private fun checkAnswer() {
        val answers = WorkingPaper.tempAnswers

        // make default answer
        if (answers[mPager.currentItem] == null) {
            val answer = Answer()
            answer.qid = mPager.currentItem
            answers.put(mPager.currentItem, answer)
        }

        answers[mPager.currentItem]!!.showCorrectAns = true
        mPager.adapter?.notifyDataSetChanged()
    }

    /**
     * Besides swapping which view is visible, this reloads the list so its marks match tempAnswers
     * and scrolls to the row of the current pager page in section 0.
     */
    fun setListMode(list: Boolean) {
        listMode = list
        mPager.visibility = if (listMode) View.GONE else View.VISIBLE
        listTable.visibility = if (listMode) View.VISIBLE else View.GONE
        listButton?.setImageDrawable(resources.getDrawable(if (listMode) R.drawable.list_sel_nav else R.drawable.list_nav, null))
        listController?.reloadData()
        listController?.smoothScrollToIndexPath(IndexPath(0, mPager.currentItem))
    }

    /**
     * The tryCode comes from the current time and is what the results fragment receives to find
     * this sheet.
     */
    fun saveAndOpenResults() {
        val sheet = AnswerSheet()
        sheet.tryCode = Date().localDateTimeCode()
        sheet.paperId = WorkingPaper.paper!!.id
        sheet.date = Date()
        sheet.totalQs = WorkingPaper.paper!!.questions.size
        var score = 0

        // A question counts as answered only when its entry exists and answer >= 0; otherwise a
        // fresh Answer(qid) is stored. With 3 questions where entry 0 is correct, entry 1 is
        // missing and entry 2 holds answer -1, the sheet gets 3 answers and score 1.
        WorkingPaper.paper!!.questions.forEachIndexed { i, element ->
            val given = WorkingPaper.tempAnswers.get(i)
            if (given != null && given.answer >= 0) {
                sheet.answers.add(given)
                if (given.isCorrect) score += 1
            } else {
                val answer = Answer(element.qid)
                sheet.answers.add(answer)
            }

        }

        sheet.score = score
        sheet.save()
        // Cleared after saving and before navigating, so the results screen is opened from the
        // saved sheet and not from the working state.
        WorkingPaper.clear()
        listener.slidInFragment(instance(ResultsFragment(), Key.TRY_CODE to sheet.tryCode, Key.NEW_ANSWER to 1), null)
    }


    /**
     * The pager is moved before the mode switch, so setListMode scrolls the list using the newly
     * selected item.
     */
    override fun smartTableDidSelectRowAt(indexPath: IndexPath) {
        mPager.setCurrentItem(indexPath.row)
        setListMode(false)
    }

    /**
     * The list has one section with one row per question, and the row index equals the pager
     * position.
     */
    override fun smartTableNumberOfRowsInSection(section: Int): Int {
        return WorkingPaper.paper!!.questions.size
    }

    /**
     * Questions without an image use the text-only cell layout, and all others use the image
     * layout.
     */
    override fun smartTableLayoutTypeForRowAtIndexPath(indexPath: IndexPath): Int {
        val question = WorkingPaper.paper!!.questions.get(indexPath.row)!!
        return if (question.image == null) R.layout.cell_qlist_text else R.layout.cell_qlist_image
    }

    /**
     * The number shown is qid + 1, so a qid of 0 displays as "1)".
     */
    override fun smartTableBindCellAtIndexPath(indexPath: IndexPath, row: SmartTableCell) {
        val question = WorkingPaper.paper!!.questions.get(indexPath.row)!!
        if (question.image != null) {
            row.contentView.findViewById<ImageView>(R.id.imgSign).setImageDrawable(SharedMethods.getDrawable(activity!!, question.image!!))
        }
        val text = "${question.qid + 1})"
        row.contentView.findViewById<TextView>(R.id.index).text = text
        row.contentView.findViewById<TextView>(R.id.question).text = question.question

        // No entry shows the empty mark. On papers whose type is not 0, an answer not yet checked
        // shows a neutral mark. In every other case, including all type 0 papers, the mark shows
        // whether isCorrect holds.
        val answer = WorkingPaper.tempAnswers.get(indexPath.row)
        if (answer != null) {
            if (WorkingPaper.paper!!.type != 0 && !answer.showCorrectAns)
                row.contentView.findViewById<ImageView>(R.id.checkMark).setImageDrawable(resources.getDrawable(R.drawable.radio_check_mark, null))
            else if (answer.isCorrect)
                row.contentView.findViewById<ImageView>(R.id.checkMark).setImageDrawable(resources.getDrawable(R.drawable.radio_check_correct, null))
            else
                row.contentView.findViewById<ImageView>(R.id.checkMark).setImageDrawable(resources.getDrawable(R.drawable.radio_check_incorrect, null))
        } else
            row.contentView.findViewById<ImageView>(R.id.checkMark).setImageDrawable(resources.getDrawable(R.drawable.radio_check_none, null))
    }

}
