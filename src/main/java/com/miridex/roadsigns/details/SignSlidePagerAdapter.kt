/*
 * Gives a view pager one SignInfoFragment per sign id in list, in list order, and each fragment
 * gets its id through its arguments bundle under Key.SIGN_ID.
 */
package com.miridex.roadsigns.details

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.miridex.roadsigns.shared.Key

class SignSlidePagerAdapter(val list: List<Int>, fm: FragmentManager, behavior: Int) :
    FragmentStatePagerAdapter(fm, behavior) {

    override fun getItem(position: Int): Fragment {
        // The pager only asks for positions from 0 to getCount() - 1, so this index always falls
        // inside list.
        val signId = list[position]

        // Create new fragment
        val newFragment = SignInfoFragment()
        val args = Bundle()
        args.putInt(Key.SIGN_ID, signId)
        newFragment.arguments = args
        return newFragment
    }

    override fun getCount(): Int {
        return list.size
    }

}
