/*
 * Shows a fixed, grouped menu of driving-information topics in a table, and opens a detail screen
 * for the topic the user taps. The fragment acts as both data source and delegate for a
 * SmartTableViewController, answering its questions about sections, rows, layout, binding and
 * decoration from the nested `rows` list. Each cell's position maps to a CellType, and that one
 * value decides the cell's icon and caption, and the title and filename passed on selection. The
 * controller is built in onCreateView and reloaded in every onResume, so view creation must come
 * before any reload.
 */
package com.miridex.roadsigns.info

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.selvevio.lib.basic.activity.setMargin
import com.selvevio.lib.basic.color.Color
import com.selvevio.lib.basic.context.dpToPx
import com.selvevio.lib.basic.fragment.SmartFragment
import com.selvevio.lib.basic.smarttable.IndexPath
import com.selvevio.lib.basic.smarttable.SmartTableCell
import com.selvevio.lib.basic.smarttable.SmartTableViewController
import com.selvevio.lib.basic.smarttable.SmartTableViewDataSource
import com.selvevio.lib.basic.smarttable.SmartTableViewDelegate
import com.miridex.roadsigns.R

class InformationFragment : SmartFragment(), SmartTableViewDataSource, SmartTableViewDelegate {

    /**
     * Each constant picks one cell's icon, caption, detail title and detail filename in the `when`
     * blocks below, and every one of those blocks lists all six.
     */
    enum class CellType {
        DriveInfo,
        Expressway,
        Licence,
        RevLicence,
        RevLicenceCheck,
        TrafficFine
    }

    /**
     * The outer list gives the sections and the inner lists give their rows, so IndexPath(section,
     * row) indexes this list directly. Sizes are 2, 1, 2 and 1, which makes four sections.
     */
    private val rows =
        listOf(
                listOf(
                        CellType.DriveInfo,
                        CellType.Expressway
                ),
                listOf(
                        CellType.Licence
                ),
                listOf(
                        CellType.RevLicence,
                        CellType.RevLicenceCheck
                ),
                listOf(
                        CellType.TrafficFine
                )
        )

    /**
     * Stays null until onCreateView runs, so the safe call in onResume skips the reload if no view
     * was created.
     */
    private var controller: SmartTableViewController? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_information, container, false)

        // `activity!!` throws if the fragment is not attached when the view is built. The fragment
        // is passed twice, once as data source and once as delegate.
        controller = SmartTableViewController(activity!!, view.findViewById(R.id.table), this, this).apply {
            set(true, Color.get(R.color.tableBackground), Color.get(R.color.tableBackground))
        }
        return view
    }

    override fun onResume() {

        super.onResume()

        listener.setProperties(
                rootView = true,
                enableUp = true,
                upWarning = false
        )

        // Reloading on each resume rebinds every cell, so the table is redrawn whenever the screen
        // comes back into view.
        controller?.reloadData()
    }

    override fun smartTableNumberOfSections() = rows.size

    override fun smartTableNumberOfRowsInSection(section: Int) = rows[section].size

    override fun smartTableBindCellAtIndexPath(indexPath: IndexPath, row: SmartTableCell) {

        val type = rows[indexPath.section][indexPath.row]

        when (type) {
            CellType.DriveInfo -> {
                // Passing a null theme loads the drawable without theme attributes. The same call
                // pattern repeats in every branch.
                row.contentView.findViewById<ImageView>(R.id.image).setImageDrawable(resources.getDrawable(R.drawable.driving, null))
                row.contentView.findViewById<TextView>(R.id.title).text = getString(R.string.driving_info)
            }
            CellType.Expressway -> {
                row.contentView.findViewById<ImageView>(R.id.image).setImageDrawable(resources.getDrawable(R.drawable.expressway, null))
                row.contentView.findViewById<TextView>(R.id.title).text = getString(R.string.driving_expressway)
            }
            CellType.Licence -> {
                row.contentView.findViewById<ImageView>(R.id.image).setImageDrawable(resources.getDrawable(R.drawable.driving_licence, null))
                row.contentView.findViewById<TextView>(R.id.title).text = getString(R.string.obtain_licence)
            }
            CellType.RevLicence -> {
                row.contentView.findViewById<ImageView>(R.id.image).setImageDrawable(resources.getDrawable(R.drawable.rev_licence, null))
                row.contentView.findViewById<TextView>(R.id.title).text = getString(R.string.obtain_rev_licence)
            }
            CellType.RevLicenceCheck -> {
                row.contentView.findViewById<ImageView>(R.id.image).setImageDrawable(resources.getDrawable(R.drawable.online_check, null))
                row.contentView.findViewById<TextView>(R.id.title).text = getString(R.string.check_validity_rev)
            }
            CellType.TrafficFine -> {
                row.contentView.findViewById<ImageView>(R.id.image).setImageDrawable(resources.getDrawable(R.drawable.trafic_fine, null))
                row.contentView.findViewById<TextView>(R.id.title).text = getString(R.string.trafic_fines)
            }
        }

        // This hides the divider only on a section's first row. The decorate method also sets this
        // view's visibility under different rules, so whichever of the two the table calls last
        // decides what shows.
        row.contentView.findViewById<View>(R.id.line).visibility = if (indexPath.row == 0) GONE else VISIBLE
    }

    override fun smartTableDecorateCellAtIndexPath(indexPath: IndexPath, row: SmartTableCell) {

        // Picks a background from the row's position in its section: single, top, center or
        // bottom. Every branch gives the same 8 dp side margins.
        val numberOfRows = smartTableNumberOfRowsInSection(indexPath.section)

        if (indexPath.row == 0) {
            if (numberOfRows == 1) {

                row.contentView.background = resources.getDrawable(R.drawable.section_single, null)
                row.contentView.setMargin(8.dpToPx(), 0, 8.dpToPx(), 0)
                row.contentView.findViewById<View>(R.id.line)?.visibility = GONE

            } else {

                row.contentView.background = resources.getDrawable(R.drawable.section_top, null)
                row.contentView.setMargin(8.dpToPx(), 0, 8.dpToPx(), 0)
                row.contentView.findViewById<View>(R.id.line)?.visibility = VISIBLE
            }
        } else if (indexPath.row < numberOfRows - 1) {

            row.contentView.background = resources.getDrawable(R.drawable.section_center, null)
            row.contentView.setMargin(8.dpToPx(), 0, 8.dpToPx(), 0)
            row.contentView.findViewById<View>(R.id.line)?.visibility = VISIBLE

        } else {

            row.contentView.background = resources.getDrawable(R.drawable.section_bottom, null)
            row.contentView.setMargin(8.dpToPx(), 0, 8.dpToPx(), 0)
            row.contentView.findViewById<View>(R.id.line)?.visibility = GONE
        }
    }

    override fun smartTableDidSelectRowAt(indexPath: IndexPath) {

        val type = rows[indexPath.section][indexPath.row]

        // The empty default never survives, because every branch of the exhaustive `when`
        // overwrites it.
        var title = ""
        val filename = when (type) {
            CellType.DriveInfo -> {
                title = getString(R.string.title_driving_info)
                "driveinfo"
            }
            CellType.Expressway -> {
                title = getString(R.string.title_expressway)
                "expressway"
            }
            CellType.Licence -> {
                title = getString(R.string.title_dive_license)
                "licence"
            }
            CellType.RevLicence -> {
                title = getString(R.string.title_rev_license)
                "revLicence"
            }
            CellType.RevLicenceCheck -> {
                // RevLicenceCheck reuses the RevLicence title string, so both detail screens show
                // the same heading.
                title = getString(R.string.title_rev_license)
                "revLicenceCheck"
            }
            CellType.TrafficFine -> {
                title = getString(R.string.title_fines)
                "trafficfines"
            }
        }

        // The new fragment receives its arguments under the keys "title" and "filename". The
        // filename is the string chosen by the `when` above.
        listener.slidInFragment(instance(InfoHtmlFragment(), "title" to title, "filename" to filename), null)
    }

    /**
     * Every row, whatever its section, uses the one cell_category layout, which holds the image,
     * title and line views that the bind and decorate methods look up.
     */
    override fun smartTableLayoutTypeForRowAtIndexPath(indexPath: IndexPath) = R.layout.cell_category
}
