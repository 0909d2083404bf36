/*
 * Realm-stored record of one attempt at a paper, keyed by tryCode, with score, question count,
 * timestamp and Answer list; companion queries read the shared Rlm database.
 */
package com.miridex.roadsigns.models

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.Sort
import io.realm.annotations.PrimaryKey
import java.util.Date

open class AnswerSheet : RealmObject() {
    @PrimaryKey
    var tryCode: String = ""
    var paperId: Int = 0
    var score: Int = 0
    var totalQs: Int = 0
    var date: Date = Date()

    var answers: RealmList<Answer> = RealmList()

    companion object {
        // Returns every attempt for paperId, newest date first, or an empty result when none
        // exist.
        fun loadForPaper(paperId: Int): List<AnswerSheet> {
            val db = Rlm.db()
            return db.where(AnswerSheet::class.java).equalTo("paperId", paperId).sort("date",
                Sort.DESCENDING).findAll()
        }

        // Same query as loadForPaper, but returns only the newest attempt, or null.
        fun loadLastForPaper(paperId: Int): AnswerSheet? {
            val db = Rlm.db()
            return db.where(AnswerSheet::class.java).equalTo("paperId", paperId).sort("date",
                Sort.DESCENDING).findFirst()
        }

        fun loadForTryId(tryCode: String): AnswerSheet? {
            val db = Rlm.db()
            return db.where(AnswerSheet::class.java).equalTo("tryCode", tryCode).findFirst()
        }
    }
}
