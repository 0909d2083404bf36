/*
 * Builds the settings screen as a grouped table with four sections: the app version row, language,
 * feedback, and three social rows. The fragment serves as both data source and delegate, so the
 * table controller calls back into the smartTable methods for counts, layouts, binding, decoration
 * and taps. onResume reads the installed version name and then reloads the table, so the version
 * row shows the current value. The section and row indexes used in selection, layout choice and
 * binding must agree with the counts in smartTableNumberOfRowsInSection.
 */
package com.miridex.roadsigns.settings

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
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
import com.selvevio.lib.basic.social.SocialAction
import com.miridex.roadsigns.R
import com.miridex.roadsigns.language.LanguageFragment

class SettingsFragment : SmartFragment(), SmartTableViewDataSource, SmartTableViewDelegate {

  /**
   * Created in onCreateView; while it is null, the safe calls elsewhere do nothing.
   */
  private var controller: SmartTableViewController? = null

  /**
   * Shown in section 0; stays "1.0" unless onResume finds the package's versionName.
   */
  private var version: String = "1.0"

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

    val view = inflater.inflate(R.layout.fragment_settings, container, false)

    // The same fragment goes in as both data source and delegate, so every table callback lands in
    // this class.
    controller = SmartTableViewController(activity!!, view.findViewById(R.id.table), this, this)
    controller?.set(true, Color.get(R.color.tableBackground), Color.get(R.color.tableBackground), dpToPx(12))

    return view
  }

  override fun onResume() {
    super.onResume()

    listener.setProperties(true, true, false, false, false)

    // The version lookup runs before reloadData so the version row binds the fresh value; if the
    // package isn't found, the previous string is kept.
    val manager = activity!!.packageManager
    try {
      val info = manager.getPackageInfo(context!!.packageName, 0)
      version = info.versionName
    } catch (e: PackageManager.NameNotFoundException) {
      e.printStackTrace()
    }

    controller?.reloadData()
  }

  override fun smartTableDidSelectRowAt(indexPath: IndexPath) {

    // Section 0, the version row, has no tap action.
    when (indexPath.section) {

      1 -> listener.slidInFragment(LanguageFragment(), null)

      2 -> {

        val email = arrayOf<String>("feedback@mail.example")

        SocialAction.emailSelector(activity!!, getString(R.string.choose_client), "Manthathu: User feedback",
            "\n\n\nSent from my Android app", email)
      }

      // Rows 0 to 2 match the three rows bound in section 3; any other row index does nothing.
      3 -> when (indexPath.row) {

        0 -> SocialAction.openFacebook(activity!!, "YOUR_FACEBOOK_PAGE_ID")
        1 -> SocialAction.shareWithFriends(activity!!, getString(R.string.tell_friend), "https://play.google.com/store/apps/details?id=com.miridex.roadsigns")
        2 -> SocialAction.rateThisApp(activity!!)
      }
    }
  }

  override fun smartTableLayoutTypeForRowAtIndexPath(indexPath: IndexPath): Int {

    // Only the version section uses its own layout; the other sections share the default cell,
    // whose lblName and imgIcon views the binding code looks up.
    if (indexPath.section == 0) {

      return R.layout.cell_settings_app

    } else {

      return R.layout.cell_default
    }
  }

  override fun smartTableBindCellAtIndexPath(indexPath: IndexPath, row: SmartTableCell) {

    when (indexPath.section) {

      // Fills the version placeholder in the string resource with the version field.
      0 -> row.contentView.findViewById<TextView>(R.id.lblVersion).text = getString(R.string.version, version)

      1 -> {

        row.contentView.findViewById<TextView>(R.id.lblName).text = getString(R.string.change_language)
        row.contentView.findViewById<ImageView>(R.id.imgIcon).setImageDrawable(resources.getDrawable(R.drawable.menu_lang, null))
      }

      2 -> {

        row.contentView.findViewById<TextView>(R.id.lblName).text = getString(R.string.feedback)
        row.contentView.findViewById<ImageView>(R.id.imgIcon).setImageDrawable(resources.getDrawable(R.drawable.menu_contact, null))
      }

      3 -> when (indexPath.row) {

        0 -> {

          row.contentView.findViewById<TextView>(R.id.lblName).text = getString(R.string.like_fb)
          row.contentView.findViewById<ImageView>(R.id.imgIcon).setImageDrawable(resources.getDrawable(R.drawable.menu_like, null))
        }

        1 -> {

          row.contentView.findViewById<TextView>(R.id.lblName).text = getString(R.string.tell_friend)
          row.contentView.findViewById<ImageView>(R.id.imgIcon).setImageDrawable(resources.getDrawable(R.drawable.menu_tell, null))
        }

        else -> {

          // Any row other than 0 and 1 falls here, which is row 2 given the three rows of section
          // 3.
          row.contentView.findViewById<TextView>(R.id.lblName).text = getString(R.string.review)
          row.contentView.findViewById<ImageView>(R.id.imgIcon).setImageDrawable(resources.getDrawable(R.drawable.menu_review, null))
        }
      }
    }
  }

  /**
   * Picks a rounded background by the row's position so each section draws as one grouped block;
   * for section 3 with three rows, row 0 gets section_top, row 1 section_center and row 2
   * section_bottom, while one-row sections get section_single.
   */
  override fun smartTableDecorateCellAtIndexPath(indexPath: IndexPath, row: SmartTableCell) {

    val sectionRows = smartTableNumberOfRowsInSection(indexPath.section)

    if (indexPath.row == 0) {

      if (sectionRows == 1) {

        row.contentView.background = resources.getDrawable(R.drawable.section_single, null)
        setMargin(row.contentView, dpToPx(8), 0, dpToPx(8), 0)
        // A lone row has nothing below it, so its divider is hidden.
        row.contentView.findViewById<View>(R.id.line)?.visibility = View.GONE

      } else {

        row.contentView.background = resources.getDrawable(R.drawable.section_top, null)
        setMargin(row.contentView, dpToPx(8), 0, dpToPx(8), 0)
        row.contentView.findViewById<View>(R.id.line)?.visibility = View.VISIBLE
      }

    } else {

      // Rows before the last keep the divider; the last row hides it.
      if (indexPath.row < sectionRows - 1) {

        row.contentView.background = resources.getDrawable(R.drawable.section_center, null)
        setMargin(row.contentView, dpToPx(8), 0, dpToPx(8), 0)
        row.contentView.findViewById<View>(R.id.line)?.visibility = View.VISIBLE

      } else {

        row.contentView.background = resources.getDrawable(R.drawable.section_bottom, null)
        setMargin(row.contentView, dpToPx(8), 0, dpToPx(8), 0)
        row.contentView.findViewById<View>(R.id.line)?.visibility = View.GONE
      }
    }
  }

  /**
   * Must stay in step with the when-branches in binding and selection; any section outside 0 to 3
   * yields zero rows.
   */
  override fun smartTableNumberOfRowsInSection(section: Int): Int {

    return when (section) {

      0 -> 1
      1 -> 1
      2 -> 1
      3 -> 3
      else -> 0
    }
  }

  override fun smartTableNumberOfSections(): Int {
    // Four sections: version, language, feedback and social.
    return 4
  }
}
