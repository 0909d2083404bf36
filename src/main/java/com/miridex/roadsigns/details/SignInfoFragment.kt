/*
 * Shows the details of one sign as a table of DetailRow entries, acting as both delegate and data
 * source of a SmartTableViewController. onCreateView loads the sign by id, labels the screen with
 * its section name and, only when the sign exists, builds the controller and fills the rows
 * through reloadData. onResume shows an error that navigates back when the sign could not be
 * loaded. Each row's type picks a cell layout, and binding fills whichever image, text and pole
 * views that layout contains.
 */
package com.miridex.roadsigns.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.selvevio.lib.basic.alert.Alert
import com.selvevio.lib.basic.fragment.SmartFragment
import com.selvevio.lib.basic.smarttable.IndexPath
import com.selvevio.lib.basic.smarttable.SmartTableCell
import com.selvevio.lib.basic.smarttable.SmartTableViewController
import com.selvevio.lib.basic.smarttable.SmartTableViewDataSource
import com.selvevio.lib.basic.smarttable.SmartTableViewDelegate
import com.miridex.roadsigns.R
import com.miridex.roadsigns.models.Sign
import com.miridex.roadsigns.shared.Key
import com.miridex.roadsigns.shared.SharedMethods

class SignInfoFragment : Fragment(), SmartTableViewDelegate, SmartTableViewDataSource {
    var controller: SmartTableViewController? = null

    private var sign: Sign? = null
    private var signId: Int = -1

    /**
     * Rebuilt by reloadData; every section reports its full size, so the table is read as a single
     * section indexed by row.
     */
    private val list: MutableList<DetailRow> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            signId = it.getInt(Key.SIGN_ID, 0)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_sign_info, container, false)

        // A null result is not handled here; onResume reports it once the fragment is visible.
        sign = Sign.load(signId)
        view.findViewById<TextView>(R.id.lblCategory).text =
            sign?.section()?.name

        // The controller is created only for a found sign, because reloadData dereferences sign
        // with !!.
        if (sign != null) {
            controller =
                SmartTableViewController(
                    activity!!,
                    view.findViewById(R.id.table),
                    this,
                    this
                )
            reloadData()
        }

        return view
    }

    override fun onResume() {
        super.onResume()

        if (sign == null) {
            Alert.showError(
                activity!!,
                getString(R.string.unable_locate_sign)
            ) { SmartFragment.listener.goBack(null) }
        }
    }

    fun reloadData() {

        list.clear()

        // Regular signs get title, image, info, then each rule followed by its options. Supportive
        // signs get title, info and an image row that also carries the parent sign's image.
        sign!!.also {
            if (!it.isSupportive) {
                list.add(DetailRow.createTitle(it.name))
                list.add(DetailRow.createImage(it.image, it.hidePole))

                list.add(DetailRow.createInfo(it.info))

                if (it.rules.size > 0) {
                    for (rule in it.rules) {
                        list.add(DetailRow.createRule(rule.name, rule.info))
                        for (op in rule.options) {
                            // Every option must carry a cell, since it is asserted non-null; its
                            // value picks types 5 to 8.
                            list.add(DetailRow.createRuleOp(op.info, op.image, op.cell!!))
                        }
                    }
                }
            } else {
                list.add(DetailRow.createTitle(it.name))
                list.add(DetailRow.createInfo(it.info))
                list.add(DetailRow.createImgPar(it.image, it.parentSign))
            }
        }

        // Tells the table to re-query the row count and rebind cells from the new list.
        controller?.reloadData()
    }

    override fun smartTableNumberOfRowsInSection(section: Int): Int {
        return list.size
    }

    override fun smartTableLayoutTypeForRowAtIndexPath(indexPath: IndexPath): Int {
        // Type 0 and any unmapped value fall back to cell_detail0.
        return when (list[indexPath.row].type) {
            1 -> R.layout.cell_detail1
            2 -> R.layout.cell_detail2
            3 -> R.layout.cell_detail3
            4 -> R.layout.cell_detail4
            5 -> R.layout.cell_detail5
            6 -> R.layout.cell_detail6
            7 -> R.layout.cell_detail7
            8 -> R.layout.cell_detail8
            else -> R.layout.cell_detail0
        }
    }

    override fun smartTableBindCellAtIndexPath(indexPath: IndexPath, row: SmartTableCell) {
        val item = list[indexPath.row]

        // Views are looked up optionally, so a layout without img, img_parent, title, subtitle or
        // pole simply skips that field.
        item.image?.let {
            val img: ImageView? = row.contentView.findViewById(R.id.img)
            img?.setImageDrawable(SharedMethods.getDrawable(activity!!, it))
        }
        item.parentImage?.let {
            val img: ImageView? = row.contentView.findViewById(R.id.img_parent)
            img?.setImageDrawable(SharedMethods.getDrawable(activity!!, it))
        }
        // title and info are assigned even when null, which leaves the text view empty.
        row.contentView.findViewById<TextView>(R.id.title)?.text = item.title
        row.contentView.findViewById<TextView>(R.id.subtitle)?.text = item.info
        // The pole view is shown only for rows with pole set: image rows of signs that do not hide
        // it, and every image-with-parent row.
        row.contentView.findViewById<View>(R.id.pole)?.visibility =
            if (item.pole) View.VISIBLE else View.GONE
    }

    /**
     * Selecting a row does nothing.
     */
    override fun smartTableDidSelectRowAt(indexPath: IndexPath) {}
}
