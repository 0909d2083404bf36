/*
 * Shows the categories from Category.loadAll() as a table, acting as both data source and delegate
 * for a SmartTableViewController built in onCreateView. onResume reloads the table through that
 * controller. Each row picks its layout by whether the category has a subtitle. Tapping a row
 * slides in a SignListFragment that carries the category's id.
 */
package com.miridex.roadsigns.category

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.selvevio.lib.basic.fragment.SmartFragment
import com.selvevio.lib.basic.smarttable.IndexPath
import com.selvevio.lib.basic.smarttable.SmartTableCell
import com.selvevio.lib.basic.smarttable.SmartTableViewController
import com.selvevio.lib.basic.smarttable.SmartTableViewDataSource
import com.selvevio.lib.basic.smarttable.SmartTableViewDelegate
import com.miridex.roadsigns.R
import com.miridex.roadsigns.list.SignListFragment
import com.miridex.roadsigns.models.Category
import com.miridex.roadsigns.shared.Key
import com.miridex.roadsigns.shared.SharedMethods

class CategoryFragment : SmartFragment(), SmartTableViewDataSource, SmartTableViewDelegate {
    private var controller: SmartTableViewController? = null
    /**
     * Loaded once when the fragment is constructed; table row indexes map directly into this list,
     * so its order is the display order.
     */
    private val list = Category.loadAll()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_category, container, false)
        // The fragment passes itself as both data source and delegate, so the smartTable callbacks
        // below are driven by this controller.
        controller = SmartTableViewController(activity!!, view.findViewById(R.id.table), this, this)
        return view
    }

    override fun onResume() {
        super.onResume()
        listener.setProperties(rootView = true)
        // If onCreateView has not yet set the controller, the ?. call skips the reload.
        controller?.reloadData()
    }

    override fun smartTableNumberOfRowsInSection(section: Int): Int {
        // The section argument is ignored; the row count is always the whole category list.
        return list.size
    }

    override fun smartTableLayoutTypeForRowAtIndexPath(indexPath: IndexPath): Int {
        val textSub = list[indexPath.row].subTitle
        // A null or empty subtitle picks cell_category; a category whose subtitle is "Warnings",
        // for example, picks cell_category_sub.
        return if (textSub.isNullOrEmpty()) R.layout.cell_category else R.layout.cell_category_sub
    }

    override fun smartTableBindCellAtIndexPath(indexPath: IndexPath, row: SmartTableCell) {
        val category = list[indexPath.row]
        // The !! on image throws if a category has no image name.
        row.contentView.findViewById<ImageView>(R.id.image).setImageDrawable(SharedMethods.getDrawable(activity!!, category.image!!))
        row.contentView.findViewById<TextView>(R.id.title).text = category.name
        // The ?. call skips the subtitle when the inflated layout has no subtitle view, as may
        // happen with the plain cell layout.
        row.contentView.findViewById<TextView>(R.id.subtitle)?.text = category.subTitle
        // Hides the separator line on the first row only.
        row.contentView.findViewById<View>(R.id.line).visibility = if (indexPath.row == 0) View.GONE else View.VISIBLE
    }

    override fun smartTableDidSelectRowAt(indexPath: IndexPath) {
        val category = list[indexPath.row]
        // The category id is passed as the fragment argument keyed by Key.CATEGORY_ID.
        listener.slidInFragment(SmartFragment.instance(SignListFragment(), Key.CATEGORY_ID to category.id), null)
    }
}
