/*
 * Realm-stored category keyed by id, with display text, an image string and its SignSection list;
 * the companion reads from the shared Rlm database.
 */
package com.miridex.roadsigns.models

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Category : RealmObject() {
    @PrimaryKey
    var id: Int = 0
    var name: String? = null
    var shortName: String? = null
    var subTitle: String? = null
    var image: String? = null
    var info: String? = null
    var sections: RealmList<SignSection> = RealmList()

    companion object {
        // Sorted by ascending id.
        fun loadAll(): List<Category> {
            val db = Rlm.db()
            return db.where(Category::class.java).sort("id").findAll()
        }

        // Returns null when no category has this id.
        fun load(id: Int): Category? {
            val db = Rlm.db()
            return db.where(Category::class.java).equalTo("id", id).findFirst()
        }
    }
}
