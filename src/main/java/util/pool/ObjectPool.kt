package util.pool

import androidx.constraintlayout.core.ArrayRow as PooledItem

/** Simple bounded pool of objects.
 * No internal synchronization.  */
class ObjectPool
/** Construct a new pool with a given capacity  */
(maxSize: Int) {
    /** Contained items  */
    val items: Array<Any?>

    /** Current number of items in the pool  */
    var size: Int = 0

    /** @return Instance from the pool, or null if the pool is empty  */
    fun pop(): Any? {
        // Items come off the top of the stack, so the pool is last-in, first-out.
        if (size > 0) {
            val item = items[size - 1] as Any
            // Clears the slot so the pool keeps no reference to an item it has handed out.
            items[size - 1] = null
            size--
            return item
        }
        return null
    }

    /** Return an item to be reused when needed again.  */
    fun push(item: PooledItem?) {
        // When the pool is full the item is dropped silently; unlike release, there is no
        // duplicate check.
        if (size < items.size) {
            items[size] = item
            size++
        }
    }

    /** Releases an object to the pool.
     * Throws if the same instance is already in the pool.
     *
     * @param instance
     * Instance to release
     * @return `true` if instance was stored in the pool,
     * false if not.
     */
    fun release(instance: Any): Boolean {
        var found = false
        var i = 0
        val s = size
        while (i < s) {
            // Compares by identity, so an equal but distinct object is not treated as a duplicate.
            if (items[i] === instance) {
                found = true
                break
            }
            i++
        }

        if (found) {
            throw IllegalStateException("Already in the pool!")
        }

        if (size < items.size) {
            items[size] = instance
            size++
            return true
        }

        return false
    }

    init {
        // Zero or negative capacity is rejected.
        if (maxSize <= 0) {
            throw IllegalArgumentException("The max pool size must be > 0")
        }
        items = arrayOfNulls<Any>(maxSize)
    }

    /** Create a new pool with default maximal size of 256  */
    constructor() : this(256) {}
}
