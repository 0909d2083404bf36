/*
 * Flattens the data source's sections into a list of IndexPaths that backs a vertical RecyclerView
 * adapter: a header item for each section, then its rows, then a spacer footer when footerHeight
 * is positive. reloadData rebuilds that list, so it must be called before rows show and after
 * set() or any data change. The headers and the footer are TextViews built in code, while rows are
 * inflated from the layout ids the data source returns.
 */
package com.selvevio.lib.basic.smarttable

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selvevio.lib.basic.context.dpToPx

/**
 * A table on a RecyclerView: sections of rows, whose layouts and contents come from the data
 * source, each section under a header, and taps on rows reported to the delegate.
 */
class SmartTableViewController(
    private val activity: Activity,
    private val recyclerView: RecyclerView,
    private val dataSource: SmartTableViewDataSource,
    private val delegate: SmartTableViewDelegate
) {
    /**
     * These markers are negative, so they never match a row index or a layout resource id used as
     * a view type.
     */
    private companion object {
        const val HEADER = -1
        const val FOOTER = -2
    }

    private var showDividers = false
    private var dividerColor = Color.TRANSPARENT
    private var dividerHeight = 0
    /**
     * The footer height is in pixels and is truncated with toInt when bound, so 12.7 gives 12.
     */
    private var footerHeight = 0f

    // Each item is a row, the header of a section (row HEADER) or the footer (section FOOTER).
    private val items = ArrayList<IndexPath>()

    /**
     * The adapter is installed with no items, so nothing shows until reloadData fills the list.
     */
    init {
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = Adapter()
    }

    /**
     * With [showDividers], a section without a title is set off by a header [dividerHeight] pixels
     * high in [dividerColor]; [footerHeight] pixels of space end the table.
     */
    fun set(showDividers: Boolean = false, dividerColor: Int = Color.TRANSPARENT,
            backgroundColor: Int = Color.TRANSPARENT, dividerHeight: Int = dpToPx(8), footerHeight: Float = 0f) {
        this.showDividers = showDividers
        this.dividerColor = dividerColor
        this.dividerHeight = dividerHeight
        this.footerHeight = footerHeight
        // The background applies at once. The divider settings are read at bind time and
        // footerHeight when reloadData runs, so call reloadData after set().
        recyclerView.setBackgroundColor(backgroundColor)
    }

    fun reloadData() {
        items.clear()
        for (section in 0 until dataSource.smartTableNumberOfSections()) {
            // Every section gets a header item even without a title. bindHeader gives it zero
            // height when nothing should show.
            items.add(IndexPath(section, HEADER))
            for (row in 0 until dataSource.smartTableNumberOfRowsInSection(section)) {
                items.add(IndexPath(section, row))
            }
        }
        // The footer item exists only for a positive footerHeight.
        if (footerHeight > 0) items.add(IndexPath(FOOTER, 0))
        recyclerView.adapter?.notifyDataSetChanged()
    }

    fun smoothScrollToIndexPath(indexPath: IndexPath) {
        // The item is found by data class equality, and an IndexPath not in the table is ignored.
        // IndexPath(section, HEADER) scrolls to that section's header.
        val position = items.indexOf(indexPath)
        if (position >= 0) recyclerView.smoothScrollToPosition(position)
    }

    private inner class Adapter : RecyclerView.Adapter<SmartTableCell>() {
        override fun getItemCount() = items.size

        /**
         * A row's layout id is its view type, while the footer and section headers use their
         * negative markers.
         */
        override fun getItemViewType(position: Int) = items[position].let {
            when {
                it.section == FOOTER -> FOOTER
                it.row == HEADER -> HEADER
                else -> dataSource.smartTableLayoutTypeForRowAtIndexPath(it)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = SmartTableCell(
            if (viewType < 0) TextView(activity).apply {
                // These params are created here because bindHeader and the footer branch write
                // layoutParams.height, which needs non-null params.
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0)
                setPadding(dpToPx(16), dpToPx(8), dpToPx(16), dpToPx(4))
            }
            else LayoutInflater.from(activity).inflate(viewType, parent, false))

        override fun onBindViewHolder(cell: SmartTableCell, position: Int) {
            val indexPath = items[position]
            when {
                // The footer gets only a height, and its text stays empty.
                indexPath.section == FOOTER -> cell.contentView.layoutParams.height = footerHeight.toInt()
                indexPath.row == HEADER -> bindHeader(cell.contentView as TextView, indexPath.section)
                else -> {
                    // The listener is set on every bind, so it captures this position's IndexPath
                    // rather than one from an earlier use of the view.
                    cell.contentView.setOnClickListener { delegate.smartTableDidSelectRowAt(indexPath) }
                    // The foreground is assigned on every bind, so a reused view never keeps
                    // another row's highlight setting. The overlay is drawn only in the pressed
                    // state.
                    cell.contentView.foreground = if (!dataSource.smartTableHighlightCellAtIndexPath(indexPath)) null
                    else StateListDrawable().apply { addState(intArrayOf(android.R.attr.state_pressed), ColorDrawable(0x22000000)) }
                    dataSource.smartTableBindCellAtIndexPath(indexPath, cell)
                    // Decoration runs after binding, so it can restyle whatever the bind step set.
                    dataSource.smartTableDecorateCellAtIndexPath(indexPath, cell)
                }
            }
        }

        private fun bindHeader(header: TextView, section: Int) {
            val title = dataSource.smartTableTitleForHeaderInSection(section)
            header.text = title
            // The colour is reassigned on every bind, so a titled section also takes dividerColor
            // when dividers are on.
            header.setBackgroundColor(if (showDividers) dividerColor else Color.TRANSPARENT)
            // The data source's height wins. Otherwise a title wraps its text, an untitled section
            // gets dividerHeight when dividers are on, and else 0 hides it. For example, no title
            // with dividers on and the default gives dpToPx(8) pixels.
            header.layoutParams.height = dataSource.smartTableHeightForHeaderInSection(section) ?: when {
                title != null -> ViewGroup.LayoutParams.WRAP_CONTENT
                showDividers -> dividerHeight
                else -> 0
            }
        }
    }
}
