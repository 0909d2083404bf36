/*
 * Shows every saved exam attempt as a table with sections: one section per paper from
 * Paper.loadAll and one row per AnswerSheet of that paper. Each time the fragment resumes,
 * reloadData rebuilds sections and answerDict and then asks the controller to redraw. The table
 * callbacks then look up their data in those two structures by section and row index. Rows are
 * coloured by a 60% pass mark and drawn with rounded group backgrounds based on their position,
 * and tapping a row slides in a ResultsFragment for that attempt's tryCode.
 */
package com.miridex.roadsigns.exam

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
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

class AllResultsFragment : SmartFragment(), SmartTableViewDataSource, SmartTableViewDelegate {

    /**
     * This is null until onCreateView builds it, so a reloadData that runs before then does not
     * redraw anything.
     */
    private var controller: SmartTableViewController? = null

    /**
     * This is read once when the fragment is constructed, and reloadData walks this same result
     * each time while fetching only the answer sheets again.
     */
    private val papers = Paper.loadAll()
    private val sections: ArrayList<Paper> = arrayListOf()
    /**
     * Maps a paper id to its attempts. After reloadData, every paper in sections has an entry
     * here, and the !! lookups below rely on that.
     */
    private var answerDict: HashMap<Int, List<AnswerSheet>> = hashMapOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val result = inflater.inflate(R.layout.fragment_all_results, container, false)

        // navigation buttons
        result.findViewById<ImageView>(R.id.navBarLeftButton).setOnClickListener { listener.goBack(null) }

        // table view
        controller = SmartTableViewController(activity!!, result.findViewById(R.id.table), this, this)
        controller?.set(true, Color.get(R.color.tableBackground), Color.get(R.color.tableBackground))

        return result
    }

    override fun onResume() {
        super.onResume()
        listener.setProperties(upWarning = false, enableUp = true)

        reloadData()
    }

    private fun reloadData() {
        // Clearing first stops repeated resumes from adding duplicate sections.
        sections.clear()
        answerDict.clear()

        for (paper in papers) {
            val results = AnswerSheet.loadForPaper(paper.id)
            sections.add(paper)

            answerDict[paper.id] = results
        }
        // The redraw comes after both structures are rebuilt, because the data-source callbacks
        // index straight into them.
        controller?.reloadData()
    }

    override fun smartTableDidSelectRowAt(indexPath: IndexPath) {
        // The section index picks the paper, and the row index picks an attempt in the order that
        // loadForPaper returned them.
        val results = answerDict[sections[indexPath.section].id]!!
        val answerSheet: AnswerSheet = results[indexPath.row]

        listener.slidInFragment(
            instance(
                ResultsFragment(),
                Key.TRY_CODE to answerSheet.tryCode
            ),
            null
        )
    }

    override fun smartTableNumberOfSections(): Int {
        return sections.size
    }

    override fun smartTableTitleForHeaderInSection(section: Int): String? {
        val paper = sections[section]
        return paper.name
    }

    override fun smartTableNumberOfRowsInSection(section: Int): Int {
        // A paper with no attempts still gets a section, but it has zero rows.
        val results = answerDict[sections[section].id]!!
        return results.size
    }

    override fun smartTableBindCellAtIndexPath(indexPath: IndexPath, row: SmartTableCell) {
        val results = answerDict[sections[indexPath.section].id]!!
        val answerSheet: AnswerSheet = results[indexPath.row]

        // set up dot colour depending on pass/fail
        val score = answerSheet.score
        // A score passes when at least 60% of questions are correct: 18/30 = 0.6 passes and 17/30
        // ≈ 0.567 fails. toFloat avoids integer division, which would give 0 for any score below
        // totalQs. If totalQs is 0, a score of 0 gives NaN, which compares false and shows red.
        if ((score.toFloat() / answerSheet.totalQs) >= 0.6) {
            row.contentView.findViewById<ImageView>(R.id.dotView).setColorFilter(
                Color.get(R.color.green),
                PorterDuff.Mode.SRC_ATOP
            )
            row.contentView.findViewById<TextView>(R.id.score).setTextColor(ContextCompat.getColor(context!!,
                R.color.green))
        } else {
            row.contentView.findViewById<ImageView>(R.id.dotView).setColorFilter(
                Color.get(R.color.darkRed),
                PorterDuff.Mode.SRC_ATOP
            )
            row.contentView.findViewById<TextView>(R.id.score).setTextColor(ContextCompat.getColor(context!!,
                R.color.darkRed))
        }

        row.contentView.findViewById<TextView>(R.id.title).text = answerSheet.date.displayDateTime()
        row.contentView.findViewById<TextView>(R.id.score).text = "${answerSheet.score}/${answerSheet.totalQs}"

        // line
        row.contentView.findViewById<View>(R.id.line)?.setVisibility(if (indexPath.row == 0) View.GONE else View.VISIBLE)
    }

    override fun smartTableDecorateCellAtIndexPath(indexPath: IndexPath, row: SmartTableCell) {
        // The background depends on where the row sits in its section, so the rows look like one
        // rounded group. A lone row gets section_single, and with 3 rows, row 0 gets section_top,
        // row 1 section_center and row 2 section_bottom.
        val totalItemsInSection = smartTableNumberOfRowsInSection(indexPath.section)

        if (indexPath.row == 0) {
            if (totalItemsInSection == 1) {
                row.contentView.background = resources.getDrawable(R.drawable.section_single, null)
                row.contentView.setMargin(dpToPx(8), 0, dpToPx(8), 0)
                row.contentView.findViewById<View>(R.id.line)?.setVisibility(View.GONE)
            } else {
                row.contentView.background = resources.getDrawable(R.drawable.section_top, null)
                row.contentView.setMargin(dpToPx(8), 0, dpToPx(8), 0)
                row.contentView.findViewById<View>(R.id.line)?.setVisibility(View.VISIBLE)
            }
        } else if (indexPath.row < totalItemsInSection - 1) {
            row.contentView.background = resources.getDrawable(R.drawable.section_center, null)
            row.contentView.setMargin(dpToPx(8), 0, dpToPx(8), 0)
            row.contentView.findViewById<View>(R.id.line)?.setVisibility(View.VISIBLE)
        } else {
            row.contentView.background = resources.getDrawable(R.drawable.section_bottom, null)
            row.contentView.setMargin(dpToPx(8), 0, dpToPx(8), 0)
            // The last row of a section hides its line, and a lone row does too.
            row.contentView.findViewById<View>(R.id.line)?.setVisibility(View.GONE)
        }
    }

    override fun smartTableLayoutTypeForRowAtIndexPath(indexPath: IndexPath): Int {
        // Every row in every section uses this one cell layout, so bind and decorate can always
        // expect the same views.
        return R.layout.cell_paper_try
    }
}
