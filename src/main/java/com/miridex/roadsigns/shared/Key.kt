/*
 * Defines string constants used as keys, each equal to its own name, shared across the app.
 */
package com.miridex.roadsigns.shared

class Key {
    companion object {
        const val CATEGORY_ID = "CATEGORY_ID"
        const val PAPER_ID = "PAPER_ID"
        const val QUESTION_ID = "QUESTION_ID"
        const val NEW_ANSWER = "NEW_ANSWER"
        const val TRY_CODE = "TRY_CODE"
        const val SIGN_ID = "SIGN_ID"
    }
}
