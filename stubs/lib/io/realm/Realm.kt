// Stand-in for Realm Java's io.realm.Realm: an in-memory object store, one per Realm file path
// (filesDir/default.realm, set by Realm.init), kept for the life of the process. Objects are copied
// in by insertOrUpdate (upsert by the @PrimaryKey field, found by reflection), queried through
// where(Class), and changed only inside executeTransaction; a failing transaction is rolled back.
// After a commit every RealmResults re-runs its query and its change listeners fire if it changed:
// at once on the committing thread, posted to the main looper for main-thread Realms otherwise.
// getDefaultInstance returns one reference-counted instance per thread; close() releases it, and
// its results become invalid once the count reaches zero.
package io.realm

import android.content.Context
import android.os.Handler
import android.os.Looper
import io.realm.annotations.PrimaryKey
import java.io.Closeable
import java.io.File
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.util.Collections
import java.util.IdentityHashMap
import java.util.concurrent.locks.ReentrantLock

class Realm private constructor(private val store: Store) : Closeable {

    fun interface Transaction {
        fun execute(realm: Realm)
    }

    private val thread: Thread = Thread.currentThread()
    private var refCount = 1
    private val results = mutableListOf<RealmResults<*>>()

    /** Undo steps of the running transaction, null outside a transaction. */
    private var undo: MutableList<() -> Unit>? = null
    private val changedObjects: MutableSet<Any> = Collections.newSetFromMap(IdentityHashMap())
    private val changedClasses = mutableSetOf<Class<*>>()

    var isClosed = false
        private set

    fun executeTransaction(transaction: Transaction) {
        checkOpen()
        store.writeLock.lock()
        undo = mutableListOf()
        changedObjects.clear()
        changedClasses.clear()
        try {
            transaction.execute(this)
        } catch (e: Throwable) {
            synchronized(store) { undo!!.asReversed().forEach { it() } }
            undo = null
            store.writeLock.unlock()
            throw e
        }
        undo = null
        val objects: Set<Any> = Collections.newSetFromMap<Any>(IdentityHashMap()).apply { addAll(changedObjects) }
        val classes = changedClasses.toSet()
        store.writeLock.unlock()
        if (classes.isNotEmpty()) store.notifyCommit(objects, classes)
    }

    /**
     * Copies each object into the Realm: an object whose @PrimaryKey value is already stored
     * overwrites the stored one's fields; any other (or one of a class without a primary key) is
     * added as a new row.
     */
    fun insertOrUpdate(objects: Collection<RealmModel>) {
        val undo = checkInTransaction()
        synchronized(store) {
            for (obj in objects) {
                val clazz = obj.javaClass
                val table = store.table(clazz)
                val pk = primaryKey(clazz)
                val existing = pk?.let { field -> field.get(obj).let { key -> table.firstOrNull { field.get(it) == key } } }
                if (existing != null) {
                    val old = copyOf(existing)
                    copyFields(obj, existing)
                    undo += { copyFields(old, existing) }
                    changedObjects += existing
                } else {
                    val row = copyOf(obj)
                    table += row
                    undo += { table.removeAll { it === row } }
                    changedObjects += row
                }
                changedClasses += clazz
            }
        }
    }

    fun deleteAll() {
        val undo = checkInTransaction()
        synchronized(store) {
            for ((clazz, table) in store.tables) {
                if (table.isEmpty()) continue
                val rows = ArrayList(table)
                table.clear()
                undo += { table.addAll(rows) }
                changedObjects.addAll(rows)
                changedClasses += clazz
            }
        }
    }

    fun <E : RealmModel> where(clazz: Class<E>): RealmQuery<E> {
        checkOpen()
        return RealmQuery(this, clazz)
    }

    override fun close() {
        if (isClosed) return
        synchronized(store) {
            if (--refCount > 0) return
            isClosed = true
            store.instances.remove(thread)
        }
        results.forEach { it.release() }
        results.clear()
    }

    internal fun <E> register(result: RealmResults<E>): RealmResults<E> {
        results += result
        return result
    }

    /** Snapshot of the stored rows of clazz that match predicate. */
    internal fun rows(clazz: Class<*>, predicate: (Any) -> Boolean): List<Any> {
        checkOpen()
        return synchronized(store) { store.table(clazz).filter(predicate) }
    }

    private fun refresh(objects: Set<Any>, classes: Set<Class<*>>) {
        if (isClosed) return
        results.toList().filter { it.refresh(objects, classes) }.forEach { it.notifyListeners() }
    }

    private fun checkOpen() {
        check(!isClosed) { "This Realm instance has already been closed, making it unusable." }
    }

    private fun checkInTransaction(): MutableList<() -> Unit> {
        checkOpen()
        return undo ?: throw IllegalStateException("Cannot modify managed objects outside of a write transaction.")
    }

    internal class Store {
        val tables = LinkedHashMap<Class<*>, MutableList<Any>>()
        val instances = mutableMapOf<Thread, Realm>()
        val writeLock = ReentrantLock()

        fun table(clazz: Class<*>): MutableList<Any> = tables.getOrPut(clazz) { mutableListOf() }

        fun notifyCommit(objects: Set<Any>, classes: Set<Class<*>>) {
            val current = Thread.currentThread()
            val mainThread = Looper.getMainLooper().thread
            for (realm in synchronized(this) { instances.values.toList() }) {
                when (realm.thread) {
                    current -> realm.refresh(objects, classes)
                    mainThread -> Handler(Looper.getMainLooper()).post { realm.refresh(objects, classes) }
                }
            }
        }
    }

    companion object {
        private val stores = mutableMapOf<String, Store>()
        private var defaultStore: Store? = null

        @JvmStatic
        fun init(context: Context) {
            val path = File(context.filesDir, "default.realm").absolutePath
            synchronized(stores) { defaultStore = stores.getOrPut(path) { Store() } }
        }

        @JvmStatic
        fun getDefaultInstance(): Realm {
            val store = synchronized(stores) { defaultStore }
                ?: throw IllegalStateException("Call `Realm.init(Context)` before calling this method.")
            synchronized(store) {
                val cached = store.instances[Thread.currentThread()]
                if (cached != null) {
                    cached.refCount++
                    return cached
                }
                return Realm(store).also { store.instances[Thread.currentThread()] = it }
            }
        }

        private val fieldCache = mutableMapOf<Class<*>, List<Field>>()

        /** The persisted fields of clazz: every non-static, non-transient field up its class chain. */
        internal fun fields(clazz: Class<*>): List<Field> = synchronized(fieldCache) {
            fieldCache.getOrPut(clazz) {
                generateSequence(clazz) { it.superclass }
                    .takeWhile { it != Any::class.java }
                    .flatMap { it.declaredFields.asSequence() }
                    .filter { !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) && !it.isSynthetic }
                    .onEach { it.isAccessible = true }
                    .toList()
            }
        }

        internal fun field(clazz: Class<*>, name: String): Field =
            fields(clazz).firstOrNull { it.name == name }
                ?: throw IllegalArgumentException("Invalid query: field '$name' not found in class '${clazz.simpleName}'.")

        private fun primaryKey(clazz: Class<*>): Field? =
            fields(clazz).firstOrNull { it.isAnnotationPresent(PrimaryKey::class.java) }

        private fun copyFields(from: Any, to: Any) {
            fields(from.javaClass).forEach { it.set(to, it.get(from)) }
        }

        private fun copyOf(obj: Any): Any {
            val constructor = obj.javaClass.getDeclaredConstructor().apply { isAccessible = true }
            return constructor.newInstance().also { copyFields(obj, it) }
        }
    }
}
