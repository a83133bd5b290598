/*
 * Orders CoreRecord values by ascending id, using Kotlin's compareValues.
 */
package dev.caltalin.infrastructure.persistence

class CoreRecordIdOrder : Comparator<CoreRecord> {
    override fun compare(a: CoreRecord, b: CoreRecord): Int = compareValues(a.id, b.id)
}
