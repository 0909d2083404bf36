/*
 * Stand-in for Realm's runtime (io.realm), whose native engine loads only on Android devices: an
 * in-memory store per realm file, with the calls this app makes. The annotations are the real
 * io.realm:realm-annotations.
 */
package io.realm

import android.content.Context
import io.realm.annotations.Ignore
import io.realm.annotations.LinkingObjects
import io.realm.annotations.PrimaryKey
import java.io.File
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType

/**
 * Keeps each realm file's objects in process memory, keyed by its configuration path, and answers
 * queries by reading fields through reflection, so nothing outlives the process.
 */
abstract class RealmObject

class RealmList<E> : ArrayList<E>()

/**
 * A live view: every read runs its query again.
 */
class RealmResults<E> internal constructor(private val rows: () -> List<E>) : AbstractList<E>() {
    override val size get() = rows().size

    override fun get(index: Int) = rows()[index]
}

enum class Sort { ASCENDING, DESCENDING }

enum class ImportFlag { CHECK_SAME_VALUES_BEFORE_SET }

class RealmConfiguration private constructor(internal val path: String) {
    class Builder {
        private var name = "default.realm"

        fun name(name: String) = apply { this.name = name }

        /**
         * The key is ignored and nothing is encrypted, whereas Realm encrypts the file with it.
         */
        fun encryptionKey(key: ByteArray) = this

        fun deleteRealmIfMigrationNeeded() = this

        fun schemaVersion(version: Long) = this

        fun build() = RealmConfiguration(File(Realm.filesDir, name).path)
    }
}

class RealmQuery<E : RealmObject> internal constructor(private val rows: () -> List<E>) {
    fun equalTo(fieldName: String, value: Any?) = RealmQuery { rows().filter { valueOf(it, fieldName) == value } }

    fun sort(fieldName: String, sortOrder: Sort = Sort.ASCENDING) = RealmQuery {
        val ascending = rows().sortedBy { valueOf(it, fieldName) as Comparable<Any>? }
        if (sortOrder == Sort.ASCENDING) ascending else ascending.reversed()
    }

    fun findAll() = RealmResults(rows)

    fun findFirst() = rows().firstOrNull()
}

internal fun valueOf(obj: Any, fieldName: String): Any? =
    obj.javaClass.getDeclaredField(fieldName).apply { isAccessible = true }.get(obj)

class Realm private constructor(private val tables: MutableMap<Class<*>, MutableList<RealmObject>>) {
    companion object {
        internal var filesDir: File? = null
        private val stores = HashMap<String, MutableMap<Class<*>, MutableList<RealmObject>>>()

        fun init(context: Context) {
            filesDir = context.filesDir
        }

        fun getInstance(configuration: RealmConfiguration) = Realm(stores.getOrPut(configuration.path) { HashMap() })
    }

    fun <E : RealmObject> where(clazz: Class<E>) = RealmQuery { table(clazz) }

    /**
     * Runs [transaction]; if it throws, the tables are put back as they were.
     */
    fun executeTransaction(transaction: (Realm) -> Unit) {
        val before = tables.mapValues { ArrayList(it.value) }
        try {
            transaction(this)
        } catch (e: Throwable) {
            tables.clear()
            tables.putAll(before)
            throw e
        }
    }

    /**
     * Stores [obj] and the objects it holds, each in its own class's table; a row with the same
     * primary key is replaced.
     */
    fun <E : RealmObject> copyToRealmOrUpdate(obj: E, vararg flags: ImportFlag): E {
        val fields = generateSequence<Class<*>>(obj.javaClass) { it.superclass }.flatMap { it.declaredFields.asSequence() }
            .filter { !Modifier.isStatic(it.modifiers) && !it.isAnnotationPresent(Ignore::class.java) }
            .onEach { it.isAccessible = true }.toList()
        val key = fields.firstOrNull { it.isAnnotationPresent(PrimaryKey::class.java) }
        val table = tables.getOrPut(obj.javaClass) { ArrayList() }
        // With no @PrimaryKey field, a row matches only itself, whereas Realm throws for such a
        // class here. The object stored and returned is the caller's own, not a managed copy.
        val index = table.indexOfFirst { if (key == null) it === obj else key.get(it) == key.get(obj) }
        if (index < 0) table.add(obj) else table[index] = obj
        for (field in fields) {
            val value = field.get(obj)
            when {
                field.isAnnotationPresent(LinkingObjects::class.java) -> field.set(obj, backLinks(obj, field))
                value is RealmObject -> copyToRealmOrUpdate(value)
                value is RealmList<*> -> value.forEach { copyToRealmOrUpdate(it as RealmObject) }
            }
        }
        return obj
    }

    fun <E : RealmObject> copyToRealmOrUpdate(objects: Iterable<E>, vararg flags: ImportFlag) =
        objects.map { copyToRealmOrUpdate(it) }

    fun delete(clazz: Class<out RealmObject>) {
        tables.remove(clazz)
    }

    @Suppress("UNCHECKED_CAST")
    private fun <E> table(clazz: Class<E>) = tables[clazz].orEmpty() as List<E>

    /**
     * The objects whose list named by the field's @LinkingObjects holds [obj].
     */
    private fun backLinks(obj: RealmObject, field: Field): RealmResults<Any> {
        val source = (field.genericType as ParameterizedType).actualTypeArguments[0] as Class<*>
        val listName = field.getAnnotation(LinkingObjects::class.java).value
        return RealmResults { table(source).filter { row -> (valueOf(row!!, listName) as List<*>).any { it === obj } } }
    }
}
