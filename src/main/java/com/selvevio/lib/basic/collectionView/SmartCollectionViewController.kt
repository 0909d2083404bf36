/*
 * Flattens the data source's sections into one list of IndexPaths, which backs both the adapter
 * and the span lookup of a grid RecyclerView. reloadData builds that list, so it must run before
 * anything shows and again after set(), because the header and footer items are added only when
 * the list is built. Negative section or row values mark the grid header, the footer and section
 * headers, and they double as view types. Cells use their layout resource ids as view types, and
 * onCreateViewHolder inflates them directly.
 */
package com.selvevio.lib.basic.collectionView

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selvevio.lib.basic.context.dpToPx
import com.selvevio.lib.basic.smarttable.IndexPath

/**
 * A grid on a RecyclerView: sections of cells, each section under a header that spans the row,
 * and taps on cells reported to the delegate. Layout ids of -1 leave out the grid's own header and
 * footer.
 */
class SmartCollectionViewController(
    private val ctx: Context,
    private val recyclerView: RecyclerView,
    private val smartCollectionDataSource: SmartCollectionViewDataSource,
    private val smartCollectionDelegate: SmartCollectionViewDelegate
) {
    /**
     * These markers are negative, so as view types they can't clash with the positive layout
     * resource ids returned for cells.
     */
    private companion object {
        const val HEADER = -1
        const val SECTION_HEADER = -2
        const val FOOTER = -3
    }

    /**
     * A value of -1 means no grid header or footer. They are written by set() and read by
     * reloadData and onCreateViewHolder.
     */
    private var headerLayoutId = -1
    private var footerLayoutId = -1
    private var sectionHeaderHeight = 0
    private var sectionHeaderFontSize = 0f
    private var sectionHeaderTextColor = Color.BLACK
    private var sectionHeaderBgColor = Color.TRANSPARENT

    // Each item is a cell, a section's header (row SECTION_HEADER), or the grid's header or footer
    // (section HEADER or FOOTER).
    private val items = ArrayList<IndexPath>()

    init {
        // The span count is read once, here. A data source that later returns another total leaves
        // the grid's span unchanged.
        val span = smartCollectionDataSource.smartCollectionTotalSpanOfARow()
        recyclerView.layoutManager = GridLayoutManager(ctx, span).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // The grid header, the footer and section headers take the whole row. A cell takes
                // span divided by cells per row: span 6 with 3 per row gives 2 each, while 6 with
                // 4 per row gives 1 each, so six cells share a row. A section returning 0 cells
                // per row throws ArithmeticException.
                override fun getSpanSize(position: Int) = items[position].let {
                    if (it.section < 0 || it.row < 0) span
                    else span / smartCollectionDataSource.smartCollectionNumberOfCellsInARowAtSection(it.section)
                }
            }
        }
        recyclerView.adapter = Adapter()
    }

    /**
     * [sectionHeaderFontSize] is in pixels.
     */
    fun set(headerLayoutId: Int, footerLayoutId: Int, sectionHeaderHeight: Int, sectionHeaderFontSize: Float,
            sectionHeaderTextColor: Int, sectionHeaderBgColor: Int) {
        this.headerLayoutId = headerLayoutId
        this.footerLayoutId = footerLayoutId
        this.sectionHeaderHeight = sectionHeaderHeight
        this.sectionHeaderFontSize = sectionHeaderFontSize
        this.sectionHeaderTextColor = sectionHeaderTextColor
        this.sectionHeaderBgColor = sectionHeaderBgColor
    }

    fun reloadData() {
        items.clear()
        // The grid header comes first, as section HEADER, and only when a layout id was set.
        if (headerLayoutId != -1) items.add(IndexPath(HEADER, 0))
        for (section in 0 until smartCollectionDataSource.smartCollectionNumberOfSections()) {
            // Every section gets a header item before its cells, even when its title is null or it
            // has no cells.
            items.add(IndexPath(section, SECTION_HEADER))
            for (row in 0 until smartCollectionDataSource.smartCollectionNumberOfCellsInSection(section)) {
                items.add(IndexPath(section, row))
            }
        }
        if (footerLayoutId != -1) items.add(IndexPath(FOOTER, 0))
        // Every item is rebound, because no finer-grained change notices are sent.
        recyclerView.adapter?.notifyDataSetChanged()
    }

    private inner class Adapter : RecyclerView.Adapter<SmartGridCell>() {
        override fun getItemCount() = items.size

        /**
         * The grid header and footer use their negative section (-1 or -3) as the type, and
         * section headers use SECTION_HEADER. Cells use the data source's layout id.
         */
        override fun getItemViewType(position: Int) = items[position].let {
            when {
                it.section < 0 -> it.section
                it.row == SECTION_HEADER -> SECTION_HEADER
                else -> smartCollectionDataSource.smartCollectionGetLayoutIDForCellAtIndexPath(it)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = SmartGridCell(
            when (viewType) {
                // The section header is built in code from the values of set(). A holder created
                // earlier keeps the values it was built with.
                SECTION_HEADER -> TextView(ctx).apply {
                    // The minimum height is in pixels. Content taller than this still grows the
                    // view.
                    minHeight = sectionHeaderHeight
                    setPadding(dpToPx(8), dpToPx(4), dpToPx(8), dpToPx(4))
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, sectionHeaderFontSize)
                    setTextColor(sectionHeaderTextColor)
                    setBackgroundColor(sectionHeaderBgColor)
                }
                // This branch is reached only when headerLayoutId isn't -1, because reloadData
                // adds the header item only then.
                HEADER -> LayoutInflater.from(ctx).inflate(headerLayoutId, parent, false)
                FOOTER -> LayoutInflater.from(ctx).inflate(footerLayoutId, parent, false)
                else -> LayoutInflater.from(ctx).inflate(viewType, parent, false)
            })

        override fun onBindViewHolder(cell: SmartGridCell, position: Int) {
            val indexPath = items[position]
            when {
                // The grid header and footer get no binding, so they show their layouts as
                // inflated.
                indexPath.section < 0 -> {}
                indexPath.row == SECTION_HEADER ->
                    (cell.contentView as TextView).text = smartCollectionDataSource.smartCollectionTitleForHeaderAtSection(indexPath.section)
                else -> {
                    // The listener is set on every bind, so it captures this position's IndexPath
                    // even when the holder is reused.
                    cell.contentView.setOnClickListener { smartCollectionDelegate.smartCollectionViewDidSelectCellAt(indexPath) }
                    // Binding runs after the listener is set, so a listener that the data source
                    // sets on contentView replaces the tap report.
                    smartCollectionDataSource.smartCollectionBindCellAtIndexPath(indexPath, cell)
                }
            }
        }
    }
}
