/*
 * Shows the result of one exam attempt as a table: a summary card with the paper name, date, score
 * and percentage, then six rows for each listed question (the question, its four options marked by
 * what was chosen and what is correct, and a gap). onCreate reads the try code and new-answer flag
 * from the arguments; onCreateView loads the answer sheet and its paper, wires the nav buttons and
 * the two-segment toggle, and builds the table controller. onResume and each segment tap call
 * reloadData, which rebuilds questionList and then asks the controller to reload. The table
 * callbacks map section n (n ≥ 1) to questionList[n - 1], so the list must be rebuilt before the
 * controller redraws.
 */
package com.miridex.roadsigns.exam

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.selvevio.lib.basic.activity.setMargin
import com.selvevio.lib.basic.alert.Alert
import com.selvevio.lib.basic.color.Color
import com.selvevio.lib.basic.context.dpToPx
import com.selvevio.lib.basic.context.segmentGroup
import com.selvevio.lib.basic.date.displayDateTime
import com.selvevio.lib.basic.fragment.SmartFragment
import com.selvevio.lib.basic.smarttable.IndexPath
import com.selvevio.lib.basic.smarttable.SmartTableCell
import com.selvevio.lib.basic.smarttable.SmartTableViewController
import com.selvevio.lib.basic.smarttable.SmartTableViewDataSource
import com.selvevio.lib.basic.smarttable.SmartTableViewDelegate
import com.selvevio.lib.basic.thread.MainThread
import com.miridex.roadsigns.R
import com.miridex.roadsigns.models.AnswerSheet
import com.miridex.roadsigns.models.Paper
import com.miridex.roadsigns.models.Question
import com.miridex.roadsigns.shared.Key
import com.miridex.roadsigns.shared.SharedMethods

/**
 * Serves as both delegate and data source for its own table controller, which calls back here for
 * section counts, layouts, binding and decoration.
 */
class ResultsFragment : SmartFragment(), SmartTableViewDelegate,
    SmartTableViewDataSource {

    /**
     * Created in onCreateView; reloadData uses a safe call, so a reload before the view exists
     * only refills questionList.
     */
    private var controller: SmartTableViewController? = null

    /**
     * Loaded from the sheet's paperId and left null when no sheet matches the try code; onResume
     * checks it before any binding.
     */
    private var paper: Paper? = null
    var sheet: AnswerSheet? = null
    private var segments = emptyList<Button>()
    /**
     * False lists every question of the paper; true lists only answers whose isCorrect is false.
     * The segment buttons set it.
     */
    private var incorrectMode = false
    /**
     * True only when the NEW_ANSWER argument is exactly 1; a missing key defaults to 0 and gives
     * false.
     */
    private var newAnswer = false
    /**
     * Stays empty when no argument is given, and the sheet is then looked up with the empty code.
     */
    private var tryCode = ""
    /**
     * Rows for the question sections, rebuilt in place by reloadData.
     */
    private val questionList = mutableListOf<Question>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            tryCode = arguments?.getString(Key.TRY_CODE, "") ?: ""
            newAnswer = arguments?.getInt(Key.NEW_ANSWER, 0) == 1
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_results, container, false)

        view.findViewById<ImageView>(R.id.navBarLeftButton).setOnClickListener {
            // With newAnswer, back goes to the "PAPER_ROOT" target; otherwise null is passed.
            listener.goBack(if (newAnswer) "PAPER_ROOT" else null)
        }
        // Redo first goes back to "PAPER_ROOT", then after a 1000 ms delay slides in a fresh
        // ExamFragment for the same paper id.
        view.findViewById<Button>(R.id.navBarRedo).setOnClickListener {
            listener.goBack("PAPER_ROOT")
            MainThread.perform(1000L) {
                listener.slidInFragment(
                    instance(
                        ExamFragment(),
                        Key.PAPER_ID to sheet!!.paperId
                    ), null
                )
            }
        }

        // Loaded each time the view is created, so a recreated view reads the sheet again.
        sheet = AnswerSheet.loadForTryId(tryCode)
        sheet?.let {
            paper = Paper.load(it.paperId)
        }

        // List order matters: index 0 is segmentOne and index 1 is segmentTwo, matching the index
        // passed to segmentGroup.
        segments = listOf(
            view.findViewById(R.id.segmentOne),
            view.findViewById(R.id.segmentTwo)
        )

        // Starts with segment 0 selected, matching the all-questions mode.
        activity?.let {
            it.segmentGroup(
                segments, 0,
                R.color.darkGray, R.color.white, R.color.white, R.color.darkerGray,
                R.color.white
            )
        }

        view.findViewById<Button>(R.id.segmentOne).setOnClickListener {
            incorrectMode = false
            activity?.let {
                it.segmentGroup(
                    segments, 0,
                    R.color.darkGray, R.color.white, R.color.white, R.color.darkerGray,
                    R.color.white
                )
            }
            reloadData()
        }
        view.findViewById<Button>(R.id.segmentTwo).setOnClickListener {
            incorrectMode = true
            activity?.let {
                it.segmentGroup(
                    segments, 1,
                    R.color.darkGray, R.color.white, R.color.white, R.color.darkerGray,
                    R.color.white
                )
            }
            reloadData()
        }

        // table
        controller = SmartTableViewController(
            activity!!, view.findViewById(R.id.table),
            this, this
        ).apply {
            set(
                true, Color.get(R.color.tableBackground),
                Color.get(R.color.tableBackground)
            )
        }

        return view
    }


    override fun onResume() {
        super.onResume()
        listener.setProperties(
            hideTabBar = true,
            enableUp = true
        )

        // Binding dereferences both with !!, so the table is filled only when both loaded.
        if (paper != null && sheet != null) {
            reloadData()

        } else {
            // With nothing to show, dismissing the error returns to "PAPER_ROOT".
            Alert.showError(activity!!, getString(R.string.no_paper)) {
                listener.goBack("PAPER_ROOT")
            }
        }
    }


    private fun reloadData() {
        // Cleared first so that toggling modes does not append duplicates.
        questionList.clear()
        if (!incorrectMode) {
            for (question in paper!!.questions) {
                // Stores the answer on the paper's own Question object, which is where binding
                // reads it. A question with no entry in the sheet's answers throws here.
                question.answerObj = sheet!!.answers[question.qid]!!
                questionList.add(question)
            }
        } else {
            // Incorrect mode walks the sheet's answers, so rows follow answer order and fetch each
            // question by its qid.
            sheet?.answers?.forEach { answerObj ->
                if (!answerObj.isCorrect) {
                    val question = paper!!.questions[answerObj.qid]!!
                    question.answerObj = answerObj
                    questionList.add(question)
                }
            }
        }
        controller?.reloadData()
    }


    /* smart table init */

    override fun smartTableNumberOfSections(): Int {
        // One extra section for the summary; with an empty questionList only the summary shows.
        return questionList.size + 1
    }

    override fun smartTableHeightForHeaderInSection(section: Int): Int? {
        // Only the summary section gets a 12 dp header; null leaves the other sections without
        // one.
        return if (section == 0) 12.dpToPx() else null
    }

    /**
     * Question sections follow the six-row count below: row 0 is the question, rows 1–4 are the
     * options, and row 5 is a gap.
     */
    override fun smartTableLayoutTypeForRowAtIndexPath(indexPath: IndexPath): Int {
        return if (indexPath.section == 0)
            R.layout.cell_result
        else {
            when (indexPath.row) {
                0 -> R.layout.cell_result_question
                5 -> R.layout.cell_empty_gap
                else -> R.layout.cell_question_option
            }
        }
    }

    override fun smartTableNumberOfRowsInSection(section: Int): Int {
        return if (section == 0) 1 else 6
    }


    override fun smartTableBindCellAtIndexPath(indexPath: IndexPath, cell: SmartTableCell) {
        if (indexPath.section == 0) {

            // For example, score 2 of 3 questions gives "2/3", and 2/3 × 100 = 66.67 formats with
            // no decimals as "67%".
            val score = "${sheet!!.score}/${paper!!.questions.size}"
            val percentage = "%.0f%s".format(
                ((sheet!!.score.toFloat() / paper!!.questions.size.toFloat()) * 100), "%"
            )

            val title = cell.contentView.findViewById<TextView>(R.id.title)
            title.text = paper!!.name

            val date = cell.contentView.findViewById<TextView>(R.id.date)
            date.text = sheet!!.date.displayDateTime()

            val perLbl = cell.contentView.findViewById<TextView>(R.id.percentage)
            perLbl.text = percentage

            val scLbl = cell.contentView.findViewById<TextView>(R.id.score)
            scLbl.text = score

        } else {

            // Section 1 is the first question, since section 0 is the summary.
            val question = questionList[indexPath.section - 1]

            if (indexPath.row == 0) {
                // qid is zero-based, so qid 4 on a 20-question paper shows as "5 / 20".
                val no = "${getString(R.string.ques_no)} ${question.answerObj!!.qid + 1} / ${paper!!.questions.size}"
                cell.contentView.findViewById<TextView>(R.id.lblNo).text = no
                cell.contentView.findViewById<TextView>(R.id.lblQuestion).text = question.question
                // A negative answer means no option was chosen; lblAnswered is shown only in that
                // case.
                if (question.answerObj!!.answer >= 0)
                    cell.contentView.findViewById<TextView>(R.id.lblAnswered).visibility = View.GONE
                else
                    cell.contentView.findViewById<TextView>(R.id.lblAnswered).visibility =
                        View.VISIBLE
                // The image view is hidden for questions without an image; otherwise the named
                // drawable is loaded through SharedMethods.
                if (question.image == null) cell.contentView.findViewById<ImageView>(R.id.imgImage).visibility =
                    View.GONE else {
                    cell.contentView.findViewById<ImageView>(R.id.imgImage).visibility =
                        View.VISIBLE
                    cell.contentView.findViewById<ImageView>(R.id.imgImage)
                        .setImageDrawable(SharedMethods.getDrawable(activity!!, question.image!!))
                }

            } else if (indexPath.row < 5) {

                // Rows 1–4 map to option0–option3.
                val optionLbl = cell.contentView.findViewById<TextView>(R.id.option)
                when (indexPath.row) {
                    1 -> optionLbl.text = question.option0
                    2 -> optionLbl.text = question.option1
                    3 -> optionLbl.text = question.option2
                    4 -> optionLbl.text = question.option3
                }

                // row no
                val attempt = question.answerObj!!.answer + 1
                // Both indices are shifted to row numbers, so answer 0 matches row 1. An
                // unanswered question (answer -1) gives attempt 0, which matches no option row, so
                // only the correct option is marked green.
                val correct = question.answer + 1

                val img = cell.contentView.findViewById<ImageView>(R.id.check)

                // Four cases. If the pick was option 2 (row 3) and the correct answer is option 0
                // (row 1), row 3 gets the red incorrect mark and row 1 the green unchecked mark.
                // The other rows stay black.
                if (indexPath.row == attempt) {
                    if (indexPath.row == correct) {
                        // the attempted answer was correct
                        img.setImageDrawable(
                            resources.getDrawable(
                                R.drawable.radio_check_correct,
                                null
                            )
                        )
                        optionLbl.setTextColor(Color.get(R.color.green))
                    } else {
                        // the attempted answer was incorrect
                        img.setImageDrawable(
                            resources.getDrawable(
                                R.drawable.radio_check_incorrect,
                                null
                            )
                        )
                        optionLbl.setTextColor(Color.get(R.color.darkRed))
                    }
                } else {

                    if (indexPath.row == correct) {
                        // display the correct option
                        img.setImageDrawable(
                            resources.getDrawable(
                                R.drawable.radio_check_none_green,
                                null
                            )
                        )
                        optionLbl.setTextColor(Color.get(R.color.green))
                    } else {
                        // neither attempted nor correct
                        img.setImageDrawable(resources.getDrawable(R.drawable.radio_check_none, null))
                        optionLbl.setTextColor(Color.get(R.color.black))
                    }
                }

            }

        }
    }


    override fun smartTableDecorateCellAtIndexPath(indexPath: IndexPath, cell: SmartTableCell) {
        // The background follows the row's place in its section. The summary section has one row
        // and gets the single style. In question sections, row 0 is top, rows 1–4 are center and
        // row 5, the gap, is bottom.
        val rows = smartTableNumberOfRowsInSection(indexPath.section)
        when {
            indexPath.row == 0 -> {
                if (rows == 1) {
                    // single
                    cell.contentView.background =
                        resources.getDrawable(R.drawable.section_single, null)
                    cell.contentView.setMargin(8.dpToPx(), 0, 8.dpToPx(), 0)
                    // Safe call, since not every cell layout contains a line view; the divider is
                    // hidden on single and bottom cells.
                    cell.contentView.findViewById<View>(R.id.line)?.let {
                        it.visibility = View.GONE
                    }
                } else {
                    // top
                    cell.contentView.background =
                        resources.getDrawable(R.drawable.section_top, null)
                    cell.contentView.setMargin(8.dpToPx(), 0, 8.dpToPx(), 0)
                    cell.contentView.findViewById<View>(R.id.line)?.let {
                        it.visibility = View.VISIBLE
                    }
                }
            }
            indexPath.row < rows - 1 -> {
                // center
                cell.contentView.background =
                    resources.getDrawable(R.drawable.section_center, null)
                cell.contentView.setMargin(8.dpToPx(), 0, 8.dpToPx(), 0)
                cell.contentView.findViewById<View>(R.id.line)?.let {
                    it.visibility = View.VISIBLE
                }
            }
            else -> {
                // bottom
                cell.contentView.background =
                    resources.getDrawable(R.drawable.section_bottom, null)
                cell.contentView.setMargin(8.dpToPx(), 0, 8.dpToPx(), 0)
                cell.contentView.findViewById<View>(R.id.line)?.let {
                    it.visibility = View.GONE
                }
            }
        }
    }


    /**
     * Taps are ignored; every row is display-only.
     */
    override fun smartTableDidSelectRowAt(indexPath: IndexPath) {

    }

}
