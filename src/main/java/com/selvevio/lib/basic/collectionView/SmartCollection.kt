package com.selvevio.lib.basic.collectionView

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.selvevio.lib.basic.smarttable.IndexPath

class SmartGridCell(val contentView: View) : RecyclerView.ViewHolder(contentView)

interface SmartCollectionViewDataSource {
    fun smartCollectionNumberOfSections(): Int

    fun smartCollectionTitleForHeaderAtSection(section: Int): String?

    fun smartCollectionNumberOfCellsInSection(section: Int): Int

    fun smartCollectionBindCellAtIndexPath(indexPath: IndexPath, cell: SmartGridCell)

    fun smartCollectionGetLayoutIDForCellAtIndexPath(indexPath: IndexPath): Int

    /**
     * The spans of a row; a cell of a section takes this divided by its cells in a row.
     */
    fun smartCollectionTotalSpanOfARow(): Int

    fun smartCollectionNumberOfCellsInARowAtSection(section: Int): Int
}

interface SmartCollectionViewDelegate {
    fun smartCollectionViewDidSelectCellAt(indexPath: IndexPath)
}
