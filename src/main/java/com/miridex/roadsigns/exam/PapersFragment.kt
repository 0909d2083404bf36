/*
 * Lists exam papers in a two-section table: section 0 holds papers of type 0 and section 1 holds
 * all others, each with its most recent answer sheet attached. On every resume the lists are
 * rebuilt from Paper.loadAll and the table controller is told to reload. The data-source methods
 * then read the same two lists by section and row to count rows, pick a layout, bind text and
 * colours, and choose a rounded background. Tapping a row shows a fullscreen ad, then opens either
 * a new exam or the latest result for that paper.
 */
package com.miridex.roadsigns.exam

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.selvevio.lib.admob.Admob
import com.selvevio.lib.basic.activity.setMargin
import com.selvevio.lib.basic.color.Color
import com.selvevio.lib.basic.context.dpToPx
import com.selvevio.lib.basic.date.displayDateTime
import com.selvevio.lib.basic.fragment.SmartFragment
import com.selvevio.lib.basic.smarttable.IndexPath
import com.selvevio.lib.basic.smarttable.SmartTableCell
import com.selvevio.lib.basic.smarttable.SmartTableViewController
import com.selvevio.lib.basic.smarttable.SmartTableViewDataSource
import com.selvevio.lib.basic.smarttable.SmartTableViewDelegate
import com.miridex.roadsigns.R
import com.miridex.roadsigns.models.AnswerSheet
import com.miridex.roadsigns.models.Paper
import com.miridex.roadsigns.shared.Key

class PapersFragment : SmartFragment(), SmartTableViewDelegate, SmartTableViewDataSource {

    /**
     * Section 0 reads testPapers and section 1 reads normalPapers in every data-source method, so
     * the lists should only change through reloadData, which refreshes the table afterwards.
     */
    private val testPapers = ArrayList<Paper>()
    private val normalPapers = ArrayList<Paper>()

    /**
     * Null until onCreateView runs; reloadData uses a safe call, so it updates the lists without
     * touching the table before then.
     */
    private var controller: SmartTableViewController? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_papers, container, false)
        root.findViewById<Button>(R.id.btnAll).setOnClickListener {
            listener.slidInFragment(AllResultsFragment(), null)
        }

        root.apply {
            // The fragment passes itself as both delegate and data source, so the callbacks below
            // answer for this table.
            controller = SmartTableViewController(
                activity!!,
                findViewById<RecyclerView>(R.id.table),
                this@PapersFragment,
                this@PapersFragment
            )
            controller?.set(
                showDividers = true,
                dividerColor = Color.get(R.color.tableBackground),
                backgroundColor = Color.get(R.color.tableBackground)
            )
        }

        return root
    }

    override fun onResume() {
        super.onResume()
        listener.setProperties(
            rootView = true,
            enableUp = true,
            hideTabBar = false
        )
        // Reloading on each resume picks up answer sheets saved while another fragment was shown,
        // so marks and colours stay current.
        reloadData()
    }

    fun reloadData() {
        // Both lists are cleared first so repeated resumes do not duplicate rows.
        testPapers.clear()
        normalPapers.clear()
        Paper.loadAll().forEach {
            if (it.type == 0) {
                // latestAnswer stays null for a paper never answered, and that null decides the
                // cell layout and dot colour later.
                it.latestAnswer = AnswerSheet.loadLastForPaper(it.id)
                testPapers.add(it)
            } else {
                it.latestAnswer = AnswerSheet.loadLastForPaper(it.id)
                normalPapers.add(it)
            }
        }
        controller?.reloadData()
    }

    override fun smartTableDidSelectRowAt(indexPath: IndexPath) {
        // Navigation runs inside the ad callback, so the next screen opens only once that callback
        // fires; its first argument is ignored and the message is printed.
        Admob.shared.showFullscreenAd { _, message ->
            println(message)
            WorkingPaper.clear()
            val paper = if (indexPath.section == 0) testPapers[indexPath.row] else normalPapers[indexPath.row]
            // The sheet is fetched again instead of using paper.latestAnswer. With no sheet the
            // exam starts; otherwise the results screen opens for the sheet's tryCode.
            val sheet = AnswerSheet.loadLastForPaper(paper.id)
            if (sheet == null) {
                listener.slidInFragment(
                    instance(ExamFragment(), Key.PAPER_ID to paper.id),
                    null
                )
            } else {
                listener.slidInFragment(
                    instance(ResultsFragment(), Key.TRY_CODE to sheet.tryCode),
                    null
                )
            }

        }
    }

    override fun smartTableNumberOfRowsInSection(section: Int): Int {
        return if (section == 0) testPapers.size else normalPapers.size
    }

    override fun smartTableNumberOfSections(): Int {
        // Both sections always exist, even when a list is empty; that section then has zero rows.
        return 2
    }

    override fun smartTableLayoutTypeForRowAtIndexPath(indexPath: IndexPath): Int {
        // cell_paper is used for unanswered papers, and cell_paper_marks, which has the score and
        // date views, for answered ones.
        val paper = if (indexPath.section == 0) testPapers[indexPath.row] else normalPapers[indexPath.row]

        return if (paper.latestAnswer == null) {
            R.layout.cell_paper
        } else {
            R.layout.cell_paper_marks
        }
    }

    override fun smartTableBindCellAtIndexPath(indexPath: IndexPath, row: SmartTableCell) {

        val paper = if (indexPath.section == 0) testPapers[indexPath.row] else normalPapers[indexPath.row]
        val name = row.contentView.findViewById<TextView>(R.id.name)

        // The separator line is hidden on the first row of each section so no line sits above the
        // section's top edge.
        row.contentView.findViewById<View>(R.id.line).visibility = if (indexPath.row == 0) View.GONE else View.VISIBLE
        name.text = paper.name

        if (paper.latestAnswer == null) {
            row.contentView.findViewById<ImageView>(R.id.dotView).setColorFilter(
                Color.get(R.color.lightGray),
                PorterDuff.Mode.SRC_ATOP
            )
        } else {

            // 60% or more of the questions right is shown as a pass
            if (paper.latestAnswer!!.score.toFloat() / paper.latestAnswer!!.totalQs >= 0.6) {
                // The score is turned into a Float before dividing, so a score below totalQs does
                // not fall to 0 by integer division. For example, 12/20 gives 0.6 and shows green,
                // while 11/20 gives 0.55 and shows dark red.
                row.contentView
                    .findViewById<ImageView>(R.id.dotView)
                    .setColorFilter(Color.get(R.color.green), PorterDuff.Mode.SRC_ATOP)
                row.contentView.findViewById<TextView>(R.id.score).setTextColor(
                    ContextCompat.getColor(context!!, R.color.green)
                )
            } else {
                row.contentView
                    .findViewById<ImageView>(R.id.dotView)
                    .setColorFilter(Color.get(R.color.darkRed), PorterDuff.Mode.SRC_ATOP)
                row.contentView.findViewById<TextView>(R.id.score).setTextColor(
                    ContextCompat.getColor(context!!, R.color.darkRed)
                )
            }

            // The date view is looked up with a safe call, so a layout without it is skipped.
            row.contentView.findViewById<TextView>(R.id.date)
                ?.let {
                    it.text = paper.latestAnswer!!.date.displayDateTime()
                }
            // Shown as score over total, for example "12/20".
            val result = "${paper.latestAnswer!!.score}/${paper.latestAnswer!!.totalQs}"
            row.contentView.findViewById<TextView>(R.id.score).text = result
        }
        row.contentView.findViewById<View>(R.id.line)?.visibility =
            if (indexPath.row == 0) View.GONE else View.VISIBLE

    }

    override fun smartTableDecorateCellAtIndexPath(
        indexPath: IndexPath,
        row: SmartTableCell
    ) {
        // The row count of the section decides whether this cell gets the single, top, center or
        // bottom rounded background.
        val rows = this.smartTableNumberOfRowsInSection(indexPath.section)

        // With 4 rows, row 0 gets top, rows 1 and 2 get center (range 1..2) and row 3 gets bottom.
        // With 2 rows the range 1..0 is empty, so row 1 falls to bottom.
        when (indexPath.row) {
            0 -> {
                if (rows == 1) {
                    // A section of one row gets the fully rounded shape and no separator line.
                    row.contentView.background = resources.getDrawable(R.drawable.section_single, null)
                    row.contentView.setMargin(dpToPx(8), 0, dpToPx(8), 0)

                    row.contentView.findViewById<View>(R.id.line)?.visibility = View.GONE
                } else {
                    row.contentView.background = resources.getDrawable(R.drawable.section_top, null)
                    row.contentView.setMargin(dpToPx(8), 0, dpToPx(8), 0)
                    row.contentView.findViewById<View>(R.id.line)?.visibility = View.VISIBLE
                }

            }
            in (1.rangeTo(rows - 2)) -> {
                row.contentView.background = resources.getDrawable(R.drawable.section_center, null)
                row.contentView.setMargin(dpToPx(8), 0, dpToPx(8), 0)
                row.contentView.findViewById<View>(R.id.line)?.visibility = View.VISIBLE
            }
            else -> {
                // The last row of a section of two or more gets the bottom shape with its line
                // hidden.
                row.contentView.background = resources.getDrawable(R.drawable.section_bottom, null)
                row.contentView.setMargin(dpToPx(8), 0, dpToPx(8), 0)
                row.contentView.findViewById<View>(R.id.line)?.visibility = View.GONE
            }
        }
    }

}
