/*
 * Builds one QuestionFragment for each question of the paper, keyed by position.
 */
package com.miridex.roadsigns.exam

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.miridex.roadsigns.models.Paper

class QuestionSlidePagerAdapter (val paper: Paper,fm: FragmentManager, behavior: Int) : FragmentStatePagerAdapter(fm, behavior) {

     /**
      * Returning POSITION_NONE makes the pager rebuild every page whenever the data changes.
      */
     override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

    override fun getItem(position: Int): Fragment {
        return QuestionFragment(position)
    }

    override fun getCount(): Int {
        return paper.questions.size
    }
}
