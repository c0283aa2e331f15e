/*
 * Holds a bounded list of items with an offset marking the first unread element, and reads return
 * items from that offset onward. addAll takes readLock and then writeLock, clear and the removal
 * methods take both in that same order, and read takes only writeLock. When an add would exceed
 * capacity, the oldest items are trimmed first.
 */
package device.util

import app.printer.detect.removeRange
import android.util.Range

class SlidingBuffer<T : Any?>(capacity: Int = 65535) {
    val readLock: Any = Any()
    val writeLock: Any = Any()
    private val items = mutableListOf<T>()


    var offset = 0


    var capacity: Int = capacity
        private set;


    fun read(limit: Int): Collection<T> {
        synchronized(writeLock) {
            val available = items.size - offset
            // The count is capped by what lies past the offset: with 10 items, offset 4 and limit
            // 8, six items are read.
            val count = if (available >= limit) limit else available

            return if (count == 0) listOf<T>() else items.slice(offset.until(offset + count))
        }
    }

    fun clear() {
        synchronized(readLock) {
            synchronized(writeLock) {
                items.clear()
                offset = 0
            }
        }
    }

    fun removeRange(range: Range<Int>) {
        synchronized(readLock) {
            synchronized(writeLock) {
                items.removeRange(offset + range.lower, offset + range.upper)
            }
        }
    }

    fun add(value: T) = addAll(values = listOf(value))

    fun addAll(values: Collection<T>) {
        synchronized(readLock) {
            // Drop the oldest elements so the buffer stays within its capacity.
            if (capacity < (this@SlidingBuffer.items.size + values.size)) {
                // With capacity 5, 4 stored items and 3 new ones, the range 0 until 2 is trimmed
                // before the add.
                trimRange(Range(
                        0,
                        (this@SlidingBuffer.items.size + values.size) - capacity))
            }

            synchronized(writeLock) {
                this@SlidingBuffer.items.addAll(values)
            }
        }
    }

    fun readAll(): Collection<T> {
        return read(limit = items.size)
    }

    fun trimRange(range: Range<Int>) {
        synchronized(readLock) {
            synchronized(writeLock) {
                items.removeRange(range.lower, range.upper)

                // Keep the offset pointing at the same unread element after the removal.
                if (range.lower <= offset && range.upper > offset) {
                    offset = range.lower;
                } else if (range.upper - 1 < offset) {
                    offset = offset.minus((range.upper - range.lower))
                }
            }
        }
    }

    fun available(): Int {
        return items.size - offset
    }

    /**
     * Range bounds are relative to the offset, since readAll starts there; takeRange relies on
     * removeRange applying the same offset.
     */
    fun copyRange(range: Range<Int>): Collection<T> {
        return readAll().toList().subList(range.lower, range.upper);
    }

    fun takeRange(range: Range<Int>): Collection<T> {
        val result = copyRange(range = range)
        removeRange(range = range)

        return result
    }
}
