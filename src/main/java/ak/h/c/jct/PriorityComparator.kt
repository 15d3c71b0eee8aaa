/*
 * Orders module entries by ascending priority, comparing them with compareValues.
 */
package ak.h.c.jct

import app.im.module.ModuleEntry

/**
 * Priority comparator.
 */
class PriorityComparator : Comparator<ModuleEntry> {
    override fun compare(o1: ModuleEntry, o2: ModuleEntry): Int {
        return compareValues(o1.priority, o2.priority)
    }
}
