/*
 * Base fragment class whose companion holds state shared by all instances and a factory that
 * attaches argument pairs to a given fragment.
 */
package com.selvevio.lib.basic.fragment

import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

/**
 * Base class of the app Fragments.
 *
 */
open class SmartFragment : Fragment() {

    companion object {
        /**
         * This must be assigned before its first read, or the read throws.
         */
        lateinit var listener: SmartFragmentListener
        var baseView: View? = null

        fun instance(fragment: SmartFragment, vararg params: Pair<String, Any?>): Fragment {
            fragment.arguments = bundleOf(*params)
            return fragment
        }
    }
}
