/*
 * Finds a drawable at run time from its file name, looking it up in this app's own package.
 */
package com.miridex.roadsigns.shared

import android.content.Context
import android.graphics.drawable.Drawable

class SharedMethods{
    companion object{
        fun getDrawable(context: Context, name: String): Drawable {
            // Resource names carry no file extension
            val resourceName: String = name.replace(".png", "")
            // If no drawable has this name, the id is 0, and getDrawable then throws
            // Resources.NotFoundException.
            val id: Int = context.resources.getIdentifier(resourceName, "drawable", context.packageName)
            return context.resources.getDrawable(id,null)
        }
    }
}
