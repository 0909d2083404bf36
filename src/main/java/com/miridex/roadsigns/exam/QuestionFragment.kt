/*
 * Shows one exam question as a two-section table: section 0 holds the question text and an
 * optional sign image, and section 1 holds the four options. The question is read from
 * WorkingPaper.paper at the index kept in the arguments, so a paper must be loaded before the view
 * is created. Picking an option writes an Answer into WorkingPaper.tempAnswers at that index and
 * reloads the table. The reload rebinds every option row from that shared state, which sets each
 * row's check icon and text colour from the chosen option, the correct option and whether the
 * result is shown.
 */
package com.miridex.roadsigns.exam

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.selvevio.lib.basic.color.Color
import com.selvevio.lib.basic.smarttable.IndexPath
import com.selvevio.lib.basic.smarttable.SmartTableCell
import com.selvevio.lib.basic.smarttable.SmartTableViewController
import com.selvevio.lib.basic.smarttable.SmartTableViewDataSource
import com.selvevio.lib.basic.smarttable.SmartTableViewDelegate
import com.miridex.roadsigns.R
import com.miridex.roadsigns.models.Answer
import com.miridex.roadsigns.models.Question
import com.miridex.roadsigns.shared.SharedMethods

class QuestionFragment() : Fragment(), SmartTableViewDelegate, SmartTableViewDataSource {

    /**
     * The index is kept in the arguments, so the system can recreate the page with the no-argument
     * constructor.
     */
    constructor(index: Int) : this() {
        arguments = bundleOf("INDEX" to index)
    }

    /**
     * Throws if no arguments were ever set, which happens when the no-argument constructor is
     * called directly rather than by the system on recreation.
     */
    val index: Int get() = arguments!!.getInt("INDEX")

    /**
     * This is read once, on first use. It throws if no paper is loaded or the slot at index is
     * null.
     */
    val question: Question by lazy { WorkingPaper.paper!!.questions[index]!! }

    /**
     * Created in onCreateView and null before then, so every use goes through a safe call.
     */
    private var controller: SmartTableViewController? = null

    /**
     * Defers to the default header height from SmartTableViewDataSource.
     */
    override fun smartTableHeightForHeaderInSection(section: Int): Int? {
        return super<SmartTableViewDataSource>.smartTableHeightForHeaderInSection(section)
    }

    override fun smartTableTitleForHeaderInSection(section: Int): String? {
        return super<SmartTableViewDataSource>.smartTableTitleForHeaderInSection(section)
    }

    override fun smartTableDecorateCellAtIndexPath(indexPath: IndexPath, row: SmartTableCell) {
        super<SmartTableViewDataSource>.smartTableDecorateCellAtIndexPath(indexPath, row)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_question, container, false)
        // qid is zero-based, so with qid 4 in a paper of 20 questions the title reads the ques_no
        // string followed by "5 / 20".
        view.findViewById<TextView>(R.id.title).text = "${resources.getString(R.string.ques_no)} ${question.qid + 1} / " +
                "${WorkingPaper.paper!!.questions.size}"

        // The fragment is passed as both delegate and data source, so reloadData drives the
        // section, row, layout and bind callbacks below.
        controller = SmartTableViewController(activity!!, view.findViewById<RecyclerView>(R.id.table), this, this)
        controller?.reloadData()
        return view
    }

    override fun smartTableNumberOfSections() = 2

    /**
     * Section 0 has only the question row, and every other section has four rows, one for each of
     * option0 to option3.
     */
    override fun smartTableNumberOfRowsInSection(section: Int): Int {
        return when(section) {
            0 -> 1
            else -> 4
        }
    }

    /**
     * Taps are handled only in section 1. An existing Answer is reused, so a flag such as
     * showCorrectAns survives a new choice. For example, tapping row 2 when question.answer is 2
     * stores answer 2 with isCorrect true. The whole table is reloaded so that the previously
     * chosen row loses its mark.
     */
    override fun smartTableDidSelectRowAt(indexPath: IndexPath) {
        when(indexPath.section) {
            1 -> {
                val answer = WorkingPaper.tempAnswers[index] ?: Answer()
                answer.qid = question.qid
                answer.answer = indexPath.row
                answer.isCorrect = indexPath.row == question.answer
                WorkingPaper.tempAnswers[index] = answer
                controller?.reloadData()
            }
        }
    }

    override fun smartTableHighlightCellAtIndexPath(indexPath: IndexPath) = false

    /**
     * Section 0 uses the question layout and any other section uses the option layout.
     */
    override fun smartTableLayoutTypeForRowAtIndexPath(indexPath: IndexPath): Int {
        return when(indexPath.section) {
            0 -> R.layout.cell_question_text
            else -> R.layout.cell_question_option
        }
    }

    override fun smartTableBindCellAtIndexPath(indexPath: IndexPath, row: SmartTableCell) {
        when(indexPath.section) {
            0 -> {
                row.contentView.findViewById<TextView>(R.id.question).text = question.question
                // The image starts hidden, so it stays gone when the question has no image or when
                // SharedMethods returns no drawable.
                row.contentView.findViewById<ImageView>(R.id.imgSign).visibility = View.GONE
                question.image?.let {
                    val bitmapDrawable = SharedMethods.getDrawable(activity!!, it)
                    if (bitmapDrawable != null) {
                        row.contentView.findViewById<ImageView>(R.id.imgSign).visibility = View.VISIBLE
                        row.contentView.findViewById<ImageView>(R.id.imgSign).setImageDrawable(bitmapDrawable)
                    }
                }
            }
            else -> {
                // The row number is the option number, and the same number is what a tap stores as
                // the answer.
                when(indexPath.row) {
                    0 -> { row.contentView.findViewById<TextView>(R.id.option).text = question.option0 }
                    1 -> { row.contentView.findViewById<TextView>(R.id.option).text = question.option1 }
                    2 -> { row.contentView.findViewById<TextView>(R.id.option).text = question.option2 }
                    3 -> { row.contentView.findViewById<TextView>(R.id.option).text = question.option3 }
                }
                // A value of -1 means nothing is chosen yet, and it can never match a row from 0
                // to 3.
                val selectedAnswerIndex = WorkingPaper.tempAnswers.get(index)?.answer ?: -1
                val correctAnswerIndex = question.answer

                // Reveal the result when asked for, or as soon as an option is picked in a paper of type 0
                val showAnswerScreen = WorkingPaper.tempAnswers.get(index)?.showCorrectAns ?: false ||
                        (selectedAnswerIndex >= 0 && WorkingPaper.paper!!.type == 0)

                // The elvis operator binds tighter than ||, so a missing answer gives false on the
                // left. For example, with option 1 chosen and option 3 correct in a paper of type
                // 0, row 1 gets the incorrect icon in dark red, row 3 the green outline, and rows
                // 0 and 2 stay plain black.
                when {
                    showAnswerScreen -> {
                        when {
                            // The chosen row is tested before the correct one, so when they are
                            // the same row the correct icon in green wins. Every branch sets both
                            // the icon and the colour, so a reused cell keeps nothing from an
                            // earlier bind.
                            indexPath.row == selectedAnswerIndex -> {
                                when {
                                    indexPath.row == correctAnswerIndex -> {
                                        row.contentView.findViewById<ImageView>(R.id.check).setImageDrawable(resources.getDrawable(R.drawable.radio_check_correct, null))
                                        row.contentView.findViewById<TextView>(R.id.option).setTextColor(Color.get(R.color.green))
                                    }
                                    else -> {
                                        row.contentView.findViewById<ImageView>(R.id.check).setImageDrawable(resources.getDrawable(R.drawable.radio_check_incorrect, null))
                                        row.contentView.findViewById<TextView>(R.id.option).setTextColor(Color.get(R.color.darkRed))
                                    }
                                }
                            }
                            // This branch marks the correct option when it was not chosen,
                            // including when the result is shown with no option chosen.
                            indexPath.row == correctAnswerIndex -> {
                                row.contentView.findViewById<ImageView>(R.id.check).setImageDrawable(resources.getDrawable(R.drawable.radio_check_none_green, null))
                                row.contentView.findViewById<TextView>(R.id.option).setTextColor(Color.get(R.color.green))
                            }
                            else -> {
                                row.contentView.findViewById<ImageView>(R.id.check).setImageDrawable(resources.getDrawable(R.drawable.radio_check_none, null))
                                row.contentView.findViewById<TextView>(R.id.option).setTextColor(Color.get(R.color.black))
                            }
                        }
                    }
                    else -> {
                        // While the result is hidden, only the chosen row gets a mark, and every
                        // row stays black.
                        when {
                            indexPath.row == selectedAnswerIndex -> {
                                row.contentView.findViewById<ImageView>(R.id.check).setImageDrawable(resources.getDrawable(R.drawable.radio_check_mark, null))
                                row.contentView.findViewById<TextView>(R.id.option).setTextColor(Color.get(R.color.black))
                            }
                            else -> {
                                row.contentView.findViewById<ImageView>(R.id.check).setImageDrawable(resources.getDrawable(R.drawable.radio_check_none, null))
                                row.contentView.findViewById<TextView>(R.id.option).setTextColor(Color.get(R.color.black))
                            }
                        }
                    }
                }
            }
        }
    }
}
