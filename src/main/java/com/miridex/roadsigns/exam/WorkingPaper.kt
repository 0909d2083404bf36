/*
 * Shares one Paper and a map of Answer values keyed by Int across the whole process; clear()
 * resets both.
 */
package com.miridex.roadsigns.exam

import com.miridex.roadsigns.models.Answer
import com.miridex.roadsigns.models.Paper

class WorkingPaper{
    companion object {
        var paper:Paper? = null
        var tempAnswers = HashMap<Int, Answer>()

        fun clear() {
            paper = null
            tempAnswers.clear()
        }
    }
}
