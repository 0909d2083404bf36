/*
 * Shows every sign as image cells in a three-column grid, grouped under section headers.
 * reloadData flattens all categories into an ordered list of section titles plus a map from title
 * to signs, and the collection controller reads those two structures through the data-source
 * callbacks. The controller has to exist before reloadData runs, because reloadData ends by asking
 * it to redraw. Tapping a cell looks the sign up by section title and row, then slides in the sign
 * detail screen.
 */
package com.miridex.roadsigns.grid

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.selvevio.lib.basic.collectionView.SmartCollectionViewController
import com.selvevio.lib.basic.collectionView.SmartCollectionViewDataSource
import com.selvevio.lib.basic.collectionView.SmartCollectionViewDelegate
import com.selvevio.lib.basic.collectionView.SmartGridCell
import com.selvevio.lib.basic.color.Color
import com.selvevio.lib.basic.context.dpToPx
import com.selvevio.lib.basic.fragment.SmartFragment
import com.selvevio.lib.basic.smarttable.IndexPath
import com.miridex.roadsigns.R
import com.miridex.roadsigns.details.SignDetailBaseFragment
import com.miridex.roadsigns.models.Category
import com.miridex.roadsigns.models.Sign
import com.miridex.roadsigns.shared.Key
import com.miridex.roadsigns.shared.SharedMethods

class SignGridFragment : SmartFragment(), SmartCollectionViewDelegate, SmartCollectionViewDataSource {
    private var controller: SmartCollectionViewController? = null
    private val sections = mutableListOf<String>() //section props
    private val signDict = mutableMapOf<String, List<Sign>>() //items props

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_sign_grid, container, false)

        // The fragment serves as both data source and delegate, so the controller calls back into
        // the overrides below.
        controller = SmartCollectionViewController(
            ctx = activity!!,
            recyclerView = v.findViewById(R.id.table),
            smartCollectionDataSource = this,
            smartCollectionDelegate = this
        )
        controller?.set(
            headerLayoutId = -1,
            footerLayoutId = -1,
            sectionHeaderHeight = 12.dpToPx(),
            sectionHeaderFontSize = resources.getDimension(R.dimen.textViewSmallSize),
            sectionHeaderTextColor = Color.get(R.color.lightestGray),
            sectionHeaderBgColor = android.graphics.Color.parseColor("#fafafa"))

        // This runs after the controller is built; if it ran earlier, controller would still be
        // null and the final reloadData call would be skipped.
        reloadData()
        return v
    }

    override fun onResume() {
        super.onResume()
        listener.setProperties(true, true, false, false)
    }

    //reload data
    private fun reloadData() {
        // Both structures are cleared first so that a reload rebuilds them instead of appending to
        // them.
        sections.clear()
        signDict.clear()

        Category.loadAll().forEach { category ->
            category.sections.forEach { section ->
                section.name.let {
                    // A section with no name gets the road_signs string as its title. If two
                    // sections share a title, the list holds two headers, but the map keeps only
                    // the signs of the later section, so both headers show those signs.
                    sections.add(it ?: getString(R.string.road_signs))

                    section.signs.let { signs ->
                        signDict[it ?: getString(R.string.road_signs)] = signs
                    }
                }
            }
        }

        controller?.reloadData()
    }

    //delegate
    override fun smartCollectionViewDidSelectCellAt(indexPath: IndexPath) {
        // Every title in sections also has a key in signDict, so the !! lookup succeeds. The
        // detail screen always receives category id 0 together with the selected sign's id.
        signDict[sections[indexPath.section]]!!.get(indexPath.row).let {

                //sign detail base fragment
                listener.slidInFragment(instance(SignDetailBaseFragment(), Pair(Key.CATEGORY_ID, 0), Pair(Key.SIGN_ID, it.id)), null)
        }
    }

    //data source
    override fun smartCollectionNumberOfSections() = sections.size

    override fun smartCollectionTitleForHeaderAtSection(section: Int) = sections[section]

    /**
     * The cell count is the size of the list stored under that section's title.
     */
    override fun smartCollectionNumberOfCellsInSection(section: Int) = signDict[sections[section]]!!.size

    override fun smartCollectionBindCellAtIndexPath(indexPath: IndexPath, cell: SmartGridCell) {
        signDict[sections[indexPath.section]]!!.get(indexPath.row).let {
            // A sign whose image is null makes !! throw while the cell is being bound.
            cell.contentView.findViewById<ImageView>(R.id.img_view).setImageDrawable(SharedMethods.getDrawable(activity!!, it.image!!))
        }
    }

    override fun smartCollectionGetLayoutIDForCellAtIndexPath(indexPath: IndexPath) = R.layout.cell_grid
    /**
     * With a total span of 3 and 3 cells per row, each cell takes one column.
     */
    override fun smartCollectionTotalSpanOfARow() = 3
    override fun smartCollectionNumberOfCellsInARowAtSection(section: Int) = 3
}
