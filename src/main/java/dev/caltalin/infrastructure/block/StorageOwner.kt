package dev.caltalin.infrastructure.block

import dev.caltalin.infrastructure.persistence.CoreRecord

/** A block that exposes Nexus storage core records. */
interface StorageOwner : ResourceOwner {
    /** The primary storage core record, if any. */
    fun storageRecord(): CoreRecord?
    
    /** All storage core records this owner exposes. */
    fun storageRecords(): List<CoreRecord> = listOfNotNull(storageRecord())
}
