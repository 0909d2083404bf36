/*
 * Covers the sign screens: the categories list, and a category's signs grouped under section
 * titles. It also covers the detail pager over a category's signs, with a table of cells per sign,
 * the all-signs grid, and the alerts for ids that match nothing. Detail pages are found among the
 * pager's child fragments by each page's sign id argument.
 */
package com.miridex.roadsigns

import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.miridex.roadsigns.category.CategoryFragment
import com.miridex.roadsigns.details.SignDetailBaseFragment
import com.miridex.roadsigns.details.SignInfoFragment
import com.miridex.roadsigns.list.SignListFragment
import com.miridex.roadsigns.main.MainActivity
import com.miridex.roadsigns.shared.Key
import com.selvevio.lib.basic.fragment.SmartFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignsTest {
    /**
     * The table of the detail page for signId. That page must already be among the pager's child
     * fragments, or first throws.
     */
    private fun MainActivity.page(signId: Int): RecyclerView =
        screen.childFragmentManager.fragments.first { it is SignInfoFragment && it.arguments!!.getInt(Key.SIGN_ID) == signId }.view!!.table()

    /**
     * The view type of each row, read from its view holder; types not above zero are dropped, and
     * the rest are compared with layout ids.
     */
    private fun RecyclerView.layouts() = rows().indices.map { findViewHolderForAdapterPosition(it)!!.itemViewType }.filter { it > 0 }

    @Test
    fun categoriesShowImageNameAndSubtitle() {
        val table = startMain().screen.view!!.table()
        // The blank first row has no visible text; of the three categories only the regulatory one
        // shows a subtitle.
        assertEquals(listOf("", "Warning signs", "Regulatory signs | Prohibitory and mandatory", "Informatory signs"), table.rows())
        assertNotNull(table.getChildAt(1).findViewById<ImageView>(R.id.image).drawable)
    }

    @Test
    fun aCategoryListsItsSignsBySectionUnderItsHeader() {
        val main = startMain()
        main.screen.view!!.table().tap("Regulatory")
        assertEquals("Regulatory", main.screen.view!!.findViewById<android.widget.TextView>(R.id.navTitle).text)
        // The header row holds the category name and description, section titles come before their
        // signs, and the list ends with another blank row.
        assertEquals(listOf("", "Regulatory signs | Round signs giving orders that drivers must obey.",
            "Prohibitory", "No entry", "Speed limit 50 km/h", "No parking",
            "Mandatory", "Turn left ahead", "Roundabout", ""), main.screen.view!!.table().rows())
    }

    @Test
    fun anUnknownCategoryShowsAnErrorAndGoesBack() {
        val main = startMain()
        // Category id 99 matches no category, so the list raises an alert, and dismissing it goes
        // back to the categories.
        main.slidInFragment(SmartFragment.instance(SignListFragment(), Key.CATEGORY_ID to 99), null)
        idle(1000)
        assertEquals(main.getString(R.string.unable_locate_category), answerDialog(DialogInterface.BUTTON_POSITIVE))
        assertEquals(CategoryFragment::class.java, main.screen.javaClass)
    }

    @Test
    fun detailsOpenAtTheTappedSignAndShowItsRulesInEachCellKind() {
        val main = startMain()
        main.screen.view!!.table().tap("Regulatory")
        main.screen.view!!.table().tap("Roundabout")
        val pager = main.screen.view!!.findViewById<ViewPager>(R.id.pager)
        // Roundabout is the fifth sign of the category, so the pager opens on index 4.
        assertEquals(4, pager.currentItem)
        val table = main.page(2005)
        assertEquals(listOf(R.layout.cell_detail0, R.layout.cell_detail2, R.layout.cell_detail1, R.layout.cell_detail4,
            R.layout.cell_detail5, R.layout.cell_detail6, R.layout.cell_detail7, R.layout.cell_detail8), table.layouts())
        assertEquals("Using a roundabout | Follow these steps at every roundabout.", table.rows()[4])
        // Row 2's pole view shows for sign 2005 but is hidden for sign 2004 below, so that cell's
        // content follows the sign.
        assertEquals(View.VISIBLE, table.getChildAt(2).findViewById<View>(R.id.pole).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.tabbar).visibility)

        // On the last page forward stays put and is tinted gray; after one step back it turns dark
        // red again.
        main.tapView(R.id.navBarForwardButton)
        assertEquals(4, pager.currentItem)
        assertEquals(main.getColor(R.color.gray), main.findViewById<ImageView>(R.id.navBarForwardButton).imageTintList!!.defaultColor)
        main.tapView(R.id.navBarBackwardButton)
        assertEquals(3, pager.currentItem)
        assertEquals(main.getColor(R.color.darkRed), main.findViewById<ImageView>(R.id.navBarForwardButton).imageTintList!!.defaultColor)
        assertEquals(View.GONE, main.page(2004).getChildAt(2).findViewById<View>(R.id.pole).visibility)
        main.back()
        // Back pops the details, leaving the sign list as the only fragment.
        assertEquals(listOf(SignListFragment::class.java), main.supportFragmentManager.fragments.map { it.javaClass })
    }

    @Test
    fun detailsOfACategoryWithNoSignsGreyBothButtons() {
        val main = startMain()
        // With no signs in category 99, neither button can move the pager, and both stay gray
        // after a tap.
        main.slidInFragment(SmartFragment.instance(SignDetailBaseFragment(), Key.CATEGORY_ID to 99), null)
        idle(1000)
        for (button in listOf(R.id.navBarForwardButton, R.id.navBarBackwardButton)) {
            main.tapView(button)
            assertEquals(main.getColor(R.color.gray), main.findViewById<ImageView>(button).imageTintList!!.defaultColor)
        }
    }

    @Test
    fun aSupportiveSignShowsItsParentsImage() {
        val main = startMain()
        main.screen.view!!.table().tap("Informatory")
        main.screen.view!!.table().tap("Time limit plate")
        val table = main.page(3004)
        assertEquals(listOf(R.layout.cell_detail0, R.layout.cell_detail1, R.layout.cell_detail3), table.layouts())
        // The parent sign's image is drawn in row 3 of this supportive sign's table.
        assertNotNull(table.getChildAt(3).findViewById<ImageView>(R.id.img_parent).drawable)
    }

    @Test
    fun anUnknownSignShowsAnError() {
        val main = startMain()
        // Sign id 99 matches no sign; dismissing its alert leaves the categories screen.
        main.slidInFragment(SignInfoFragment().apply { arguments = bundleOf(Key.SIGN_ID to 99) }, null)
        idle(1000)
        assertEquals(main.getString(R.string.unable_locate_sign), answerDialog(DialogInterface.BUTTON_POSITIVE))
        assertEquals(CategoryFragment::class.java, main.screen.javaClass)
    }

    @Test
    fun theGridShowsEverySignThreeToARowAndOpensThemAll() {
        val main = startMain()
        main.tapView(R.id.btnTabGrid)
        val table = main.screen.view!!.table()
        val rows = table.rows()
        // A section title row comes before each section's sign cells, which carry no visible text.
        assertEquals(listOf("Road layout", "", "", "", "Hazards", "", ""), rows.take(7))
        assertEquals(15 + 6, rows.size)
        // The first section's three cells share one top, so they sit on one line, and the next
        // section's title lies below them.
        assertEquals(listOf(table.getChildAt(1).top, table.getChildAt(1).top), listOf(table.getChildAt(2).top, table.getChildAt(3).top))
        assertEquals(true, table.getChildAt(4).top > table.getChildAt(3).top)
        // Title rows have no image view.
        assertNull(table.getChildAt(0).findViewById<ImageView>(R.id.img_view))

        // Child 6 is the second cell of the second section, after the first section's three, so it
        // is the fifth sign; the pager over all 15 signs opens on index 4.
        table.getChildAt(6).performClick()
        idle(1000)
        val pager = (main.screen as SignDetailBaseFragment).view!!.findViewById<ViewPager>(R.id.pager)
        assertEquals(15, pager.adapter!!.count)
        assertEquals(4, pager.currentItem)
    }
}
