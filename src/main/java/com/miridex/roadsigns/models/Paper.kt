/*
 * Realm-stored paper keyed by id, with a time value and an ordered Question list; latestAnswer is
 * @Ignore, so Realm never stores it.
 */
package com.miridex.roadsigns.models

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey

open class Paper : RealmObject() {
    @PrimaryKey
    var id: Int = 0
    var type: Int = 0
    var name: String = ""
    var time: Int = 60
    var questions: RealmList<Question> = RealmList()

    @Ignore
    var latestAnswer: AnswerSheet? = null

    companion object {
        /**
         * Sorted by ascending id.
         */
        fun loadAll(): List<Paper> {
            val db = Rlm.db()
            return db.where(Paper::class.java).sort("id").findAll()
        }

        /**
         * Returns null when no paper has this id.
         */
        fun load(id: Int): Paper? {
            val db = Rlm.db()
            return db.where(Paper::class.java).equalTo("id", id).findFirst()
        }
    }
}
