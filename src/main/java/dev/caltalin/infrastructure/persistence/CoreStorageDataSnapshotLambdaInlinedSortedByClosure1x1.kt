package dev.caltalin.infrastructure.persistence

class CoreStorageDataSnapshotLambdaInlinedSortedByClosure1x1 : Comparator<CoreRecord> {
    override fun compare(a: CoreRecord, b: CoreRecord): Int = compareValues(a.id, b.id)
}
