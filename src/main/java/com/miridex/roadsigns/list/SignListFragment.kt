/*
 * Shows the signs of one category as a table: a header row with the category name and info, then
 * one table section per category section listing its signs. onCreate takes the category id from
 * the arguments, onCreateView loads the category, and onResume either reloads the
 * SmartTableViewController or, if loading failed, shows an error and goes back. All the
 * data-source methods share one index rule: table section 0 is the header, and table section n
 * maps to category.sections[n - 1]. Tapping a sign slides in SignDetailBaseFragment with the
 * category and sign ids.
 */
package com.miridex.roadsigns.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.selvevio.lib.basic.alert.Alert
import com.selvevio.lib.basic.fragment.SmartFragment
import com.selvevio.lib.basic.smarttable.IndexPath
import com.selvevio.lib.basic.smarttable.SmartTableCell
import com.selvevio.lib.basic.smarttable.SmartTableViewController
import com.selvevio.lib.basic.smarttable.SmartTableViewDataSource
import com.selvevio.lib.basic.smarttable.SmartTableViewDelegate
import com.miridex.roadsigns.R
import com.miridex.roadsigns.details.SignDetailBaseFragment
import com.miridex.roadsigns.models.Category
import com.miridex.roadsigns.shared.Key
import com.miridex.roadsigns.shared.SharedMethods

class SignListFragment : SmartFragment(), SmartTableViewDelegate, SmartTableViewDataSource {

    private var controller: SmartTableViewController? = null

    private var category: Category? = null
    /**
     * Stays 0 when there are no arguments or they lack CATEGORY_ID.
     */
    private var catId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { catId = it.getInt(Key.CATEGORY_ID, 0) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_sign_list, container, false)

        category = Category.load(catId)

        // Falls back from short name to full name to the generic road-signs string; the last is
        // used when the category could not be loaded.
        v.findViewById<TextView>(R.id.navTitle).text = category?.shortName ?: category?.name ?: getString(R.string.road_signs)
        v.findViewById<ImageView>(R.id.navBarLeftButton).setOnClickListener { listener.goBack(null) }

        controller = SmartTableViewController(activity !!, v.findViewById(R.id.table), this, this)
        // The footer height reuses the small text size dimension, which getDimension returns in
        // pixels.
        controller!!.set(footerHeight = resources.getDimension(R.dimen.textViewSmallSize))

        return v
    }

    override fun onResume() {
        super.onResume()
        listener.setProperties(false, true, false, false, false)

        // The data-source methods dereference category with !!, so the table is reloaded only when
        // the category was found.
        if (category == null) {
            Alert.showError(activity !!, getString(R.string.unable_locate_category)) { listener.goBack(null) }
        } else {
            reloadData()
        }
    }

    private fun reloadData() {
        controller?.reloadData()
    }

    override fun smartTableDecorateCellAtIndexPath(indexPath: IndexPath, row: SmartTableCell) {
        super<SmartTableViewDataSource>.smartTableDecorateCellAtIndexPath(indexPath, row)
    }

    override fun smartTableDidSelectRowAt(indexPath: IndexPath) {
        // Tapping the header row does nothing. For example, section 2, row 4 opens
        // category.sections[1].signs[4].
        if (indexPath.section > 0) {
            val category = category!!
            val items = category.sections[indexPath.section - 1]!!.signs
            val sign = items[indexPath.row]
            listener.slidInFragment(instance(SignDetailBaseFragment(), Key.CATEGORY_ID to category.id, Key.SIGN_ID to sign!!.id), null)
        }
    }

    override fun smartTableHeightForHeaderInSection(section: Int): Int? {
        return super<SmartTableViewDataSource>.smartTableHeightForHeaderInSection(section)
    }

    override fun smartTableHighlightCellAtIndexPath(indexPath: IndexPath): Boolean {
        return super<SmartTableViewDataSource>.smartTableHighlightCellAtIndexPath(indexPath)
    }

    override fun smartTableNumberOfSections(): Int {
        // Adds one section for the header, so a category with 3 sections gives 4 table sections.
        return category!!.sections!!.size + 1
    }

    override fun smartTableTitleForHeaderInSection(section: Int): String? {
        // The header section has no title.
        return if (section > 0) {
            val category = category!!
            category.sections[section - 1]?.name
        } else null
    }

    override fun smartTableNumberOfRowsInSection(section: Int): Int {
        // The header section always has exactly one row, and a section whose signs are null shows
        // no rows.
        if (section == 0) return 1
        val category = category!!
        val items = category.sections[section - 1]?.signs
        return items?.size ?: 0
    }

    override fun smartTableLayoutTypeForRowAtIndexPath(indexPath: IndexPath): Int {
        return if (indexPath.section == 0) R.layout.cell_sign_header else R.layout.cell_category
    }

    override fun smartTableBindCellAtIndexPath(indexPath: IndexPath, row: SmartTableCell) {
        val section = indexPath.section
        if (section == 0) {
            val category = this.category
            row.contentView.findViewById<TextView>(R.id.lblCategory).text = category?.name ?: getString(R.string.road_signs)
            // The details label is collapsed when the category has no info; otherwise it is made
            // visible and filled.
            if (category?.info == null) {
                row.contentView.findViewById<TextView>(R.id.lblDetails).visibility = View.GONE
            } else {
                val details = row.contentView.findViewById<TextView>(R.id.lblDetails)
                details.visibility = View.VISIBLE
                details.text = category.info
            }
        } else {
            // Same index shift as in selection: table section n reads category section n - 1.
            val category = category!!
            val items = category.sections[section - 1]!!.signs
            val sign = items[indexPath.row]

            row.contentView.findViewById<ImageView>(R.id.thumbnail).setImageDrawable(SharedMethods.getDrawable(activity !!, sign!!.image !!))
            row.contentView.findViewById<TextView>(R.id.title).text = sign.name

            // The divider line is hidden above the first sign of each section and shown above
            // every later one.
            row.contentView.findViewById<View>(R.id.line).visibility = if (indexPath.row != 0) View.VISIBLE else View.GONE
        }
    }

}
