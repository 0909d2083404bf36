package com.selvevio.lib.basic.smarttable

import android.view.View
import androidx.recyclerview.widget.RecyclerView

data class IndexPath(val section: Int, val row: Int)

class SmartTableCell(val contentView: View) : RecyclerView.ViewHolder(contentView)

interface SmartTableViewDataSource {
    fun smartTableNumberOfSections() = 1

    fun smartTableNumberOfRowsInSection(section: Int): Int

    /**
     * The layout resource of the row.
     */
    fun smartTableLayoutTypeForRowAtIndexPath(indexPath: IndexPath): Int

    fun smartTableBindCellAtIndexPath(indexPath: IndexPath, row: SmartTableCell)

    /**
     * Called after binding, to style the row.
     */
    fun smartTableDecorateCellAtIndexPath(indexPath: IndexPath, row: SmartTableCell) {}

    /**
     * The header's height in pixels; null leaves it to the title and the table's settings.
     */
    fun smartTableHeightForHeaderInSection(section: Int): Int? = null

    fun smartTableTitleForHeaderInSection(section: Int): String? = null

    /**
     * Whether the row darkens while touched.
     */
    fun smartTableHighlightCellAtIndexPath(indexPath: IndexPath) = true
}

interface SmartTableViewDelegate {
    fun smartTableDidSelectRowAt(indexPath: IndexPath)
}
