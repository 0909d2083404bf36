/*
 * Holds one encrypted Realm named signs.realm that all model queries share, plus helpers that
 * upsert objects and clear reference data; db() opens it on first use, which needs
 * AppContext.context to be set.
 */
package com.miridex.roadsigns.models

import com.selvevio.lib.basic.system.AppContext
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmObject
import io.realm.ImportFlag

class Rlm {
    companion object {
        private var shared: Realm? = null

        fun initialize() {
            Realm.init(AppContext.context)

            val builder = RealmConfiguration.Builder().name("signs.realm")
            val key = "PLACEHOLDER_REALM_ENCRYPTION_KEY_0000000000000000000000000000000".toByteArray()

            // Any schema change deletes the whole file, stored AnswerSheets included, instead of
            // migrating it.
            val config = builder.encryptionKey(key).deleteRealmIfMigrationNeeded()
                .schemaVersion(10).build()

            shared = Realm.getInstance(config)
        }

        fun db(): Realm {
            if (shared == null) initialize()
            if (shared == null) throw NullPointerException()
            return shared!!
        }

        fun saveAll(list: List<RealmObject>) {
            db().executeTransaction {
                db().copyToRealmOrUpdate(list, ImportFlag.CHECK_SAME_VALUES_BEFORE_SET)
            }
        }

        /**
         * Clears the reference classes in one transaction; AnswerSheet and Answer are left in
         * place, so attempt history survives a reload.
         */
        fun deleteBaseData() {
            db().executeTransaction {
                db().delete(Category::class.java)
                db().delete(SignSection::class.java)
                db().delete(Sign::class.java)
                db().delete(Rule::class.java)
                db().delete(RuleOption::class.java)
                db().delete(Paper::class.java)
                db().delete(Question::class.java)
                db().delete(Settings::class.java)
            }
        }
    }
}

/**
 * Upserts a single object in its own transaction, using the same flag as saveAll.
 */
fun RealmObject.save() {
    Rlm.db().executeTransaction {
        Rlm.db().copyToRealmOrUpdate(this, ImportFlag.CHECK_SAME_VALUES_BEFORE_SET)
    }
}
