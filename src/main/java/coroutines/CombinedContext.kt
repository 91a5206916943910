/*
 * Holds coroutine context elements as an immutable chain in which each node pairs its newest
 * element with the older context on its left. Lookups walk from the newest element toward the
 * oldest, while fold visits the oldest first, so operations see elements in the order they were
 * added. Removing a key rebuilds only the nodes in front of the removed element and shares the
 * untouched remainder.
 */
package coroutines

import java.io.Serializable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.CoroutineContext.Element
import kotlin.coroutines.CoroutineContext.Key
import kotlin.coroutines.EmptyCoroutineContext

class CombinedContext(
    @JvmField val element: Element,
    @JvmField val left: CoroutineContext
) : CoroutineContext, Serializable {

    // get first match for key, starting at the newest element and walking left
    override operator fun <E : Element> get(key: Key<E>): E? {
        // The walk is a loop rather than recursion, so long chains use no extra stack depth; the
        // last left is not a CombinedContext and answers the final lookup itself.
        var cur = this
        while (true) {
            cur.element[key]?.let { return it }
            val next = cur.left
            if (next is CombinedContext) {
                cur = next
            } else {
                return next[key]
            }
        }
    }

    // fold this combined context
    override fun <R> fold(initial: R, operation: (R, Element) -> R): R =
        operation(left.fold(initial, operation), element)

    override fun plus(context: CoroutineContext): CoroutineContext = super.plus(context)

    override fun minusKey(key: Key<*>): CoroutineContext {
        element[key]?.let { return left }
        val newLeft = left.minusKey(key)
        return when {
            // Returning this when nothing below changed keeps the same instance, so a removal that
            // found nothing can be detected by identity.
            newLeft === left -> this
            newLeft === EmptyCoroutineContext -> element
            else -> CombinedContext(element, newLeft)
        }
    }

    /**
     * The size check makes a larger context unequal even when it holds every element of this one;
     * the order of the chain does not matter.
     */
    override fun equals(other: Any?): Boolean = this === other ||
            other is CombinedContext && other.getContextSize() == getContextSize() &&
            containsAll(other)

    /**
     * The sum works out to the elements' hash codes added together, so it does not depend on chain
     * order, matching equals.
     */
    override fun hashCode(): Int = left.hashCode() + element.hashCode()

    // every element of this context is found under its key in the given context
    private fun containsAll(context: CombinedContext): Boolean {
        var cur = this
        while (true) {
            if (!context.contains(cur.element)) return false
            val next = cur.left
            if (next is CombinedContext) cur = next else return context.contains(next as Element)
        }
    }

    private fun contains(element: Element): Boolean = get(element.key) == element

    private fun getContextSize(): Int {
        // Counting starts at 2 for this node's element and its left; for C over (B over A), the
        // loop steps once to A, counts 3 and returns.
        var count = 2
        var cur = left
        while (true) {
            cur = if (cur is CombinedContext) cur.left else return count
            count++
        }
    }

    override fun toString(): String =
        "[" + fold("") { acc, element ->
            val s = element.toString()
            if (acc.isEmpty()) s else "$acc, $s"
        } + "]"
}
