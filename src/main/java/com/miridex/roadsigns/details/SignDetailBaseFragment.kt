/*
 * Shows one sign at a time in a pager over a flat list of sign ids, with navbar buttons that step
 * backward and forward. onCreate reads the category and sign ids from the arguments. onCreateView
 * builds the id list through reloadData, which also returns the position of the requested sign,
 * and the pager opens there. A category id above zero limits the list to that category; otherwise
 * every category is walked. The step buttons move the pager one page and grey out a button pressed
 * at its end.
 */
package com.miridex.roadsigns.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
import androidx.viewpager.widget.ViewPager
import com.selvevio.lib.basic.color.Color
import com.selvevio.lib.basic.context.colorStateListTouch
import com.selvevio.lib.basic.fragment.SmartFragment
import com.miridex.roadsigns.R
import com.miridex.roadsigns.models.Category
import com.miridex.roadsigns.shared.Key

class SignDetailBaseFragment : SmartFragment() {
    /**
     * Stays -1 without arguments; arguments lacking the key give 0, and reloadData treats both as
     * all categories.
     */
    private var categoryId: Int = -1

    private var signId: Int = -1

    private lateinit var mPager: ViewPager

    /**
     * Sign ids in section order, handed to the pager adapter and used by forward for its bound
     * check.
     */
    var list: MutableList<Int> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            categoryId = it.getInt(Key.CATEGORY_ID, 0)
            signId = it.getInt(Key.SIGN_ID, 0)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_sign_detail_base, container, false)
        // Kept so backward and forward can find the navbar buttons again to retint them.
        baseView = view

        //NAVBAR
        view.findViewById<ImageView>(R.id.navBarLeftButton).setOnClickListener {
            listener.goBack(null)
        }
        view.findViewById<ImageView>(R.id.navBarBackwardButton).setOnClickListener {
            backward()
        }
        view.findViewById<ImageView>(R.id.navBarForwardButton).setOnClickListener {
            forward()
        }

        val index = reloadData()

        //VIEWPAGER
        mPager = view.findViewById(R.id.pager)
        // With no signs, no adapter is set and the pager stays empty.
        if (list.size > 0) {
            mPager.adapter = SignSlidePagerAdapter(list, childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
            mPager.currentItem = index
        }


        return view
    }

    override fun onResume() {
        super.onResume()

        listener.setProperties(
            enableUp = true,
            hideTabBar = true
        )
    }

    fun reloadData(): Int {

        list.clear()

        var index = 0

        if (categoryId > 0) {
            // A category that fails to load leaves the list empty and the index at 0.
            val cat = Category.load(categoryId)

            if (cat != null) {
                for (section in cat.sections) {
                    for (sign in section.signs) {
                        // If the sign occurs more than once, the last position wins; if it is
                        // absent, index stays 0 and the pager opens on the first sign.
                        if (signId == sign.id)
                            index = list.size
                        list.add(sign.id)
                    }
                }
            }
        } else {
            for (cat in Category.loadAll()) {
                for (section in cat.sections) {
                    for (sign in section.signs) {
                        if (signId == sign.id)
                            index = list.size
                        list.add(sign.id)
                    }
                }
            }
        }

        return index
    }

    private fun backward() {
        // Both buttons are reset to red-on-touch first, so a button greyed at one end becomes
        // active again once the user moves the other way.
        baseView?.findViewById<ImageView>(R.id.navBarForwardButton)?.imageTintList =
            colorStateListTouch(Color.get(R.color.darkRed), Color.get(R.color.gray))

        baseView?.findViewById<ImageView>(R.id.navBarBackwardButton)?.imageTintList =
            colorStateListTouch(Color.get(R.color.darkRed), Color.get(R.color.gray))

        if (mPager.currentItem > 0)
            mPager.setCurrentItem(mPager.currentItem - 1, true)
        else{
            // Greying happens only on a press made while already on the first page, not on
            // arriving there: from page 1, one press moves to 0 and a second press greys the
            // button.
            baseView?.findViewById<ImageView>(R.id.navBarBackwardButton)?.imageTintList =
                colorStateListTouch(Color.get(R.color.gray), Color.get(R.color.gray))
        }
    }

    private fun forward() {
        baseView?.findViewById<ImageView>(R.id.navBarBackwardButton)?.imageTintList =
            colorStateListTouch(Color.get(R.color.darkRed), Color.get(R.color.gray))

        baseView?.findViewById<ImageView>(R.id.navBarForwardButton)?.imageTintList =
            colorStateListTouch(Color.get(R.color.darkRed), Color.get(R.color.gray))

        // The last index is list.size - 1, so with 5 signs forward stops at page 4.
        if (mPager.currentItem < list.size - 1)
            mPager.setCurrentItem(mPager.currentItem + 1, true)
        else {
            baseView?.findViewById<ImageView>(R.id.navBarForwardButton)?.imageTintList =
                colorStateListTouch(Color.get(R.color.gray), Color.get(R.color.gray))
        }

    }
}
