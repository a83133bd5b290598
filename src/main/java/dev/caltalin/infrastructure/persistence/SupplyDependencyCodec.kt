/*
 * Converts supply dependencies to and from NBT, one compound per link holding the operation's four
 * fields, the child UUID, the requested resource and amount, and the satisfied flag. write()
 * returns a bare list, while read() expects that list under the "supplies" key of the tag it
 * receives. read() adds the decoded links to the given SupplyDependencies without clearing it.
 */
package dev.caltalin.infrastructure.persistence

import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.domain.job.SupplyDependencies
import dev.caltalin.domain.job.SupplyDependency
import dev.caltalin.domain.job.SupplyOperation

import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.Tag

class SupplyDependencyCodec(private val resources: ResourceNbtCodec) {
    fun write(dependencies: SupplyDependencies): ListTag = ListTag().also { list ->
        for (link in dependencies.entries()) {
            list += CompoundTag().apply {
                putUUID("parent", link.operation.parent)
                putInt("step", link.operation.step)
                putLong("ordinal", link.operation.ordinal)
                putUUID("machine", link.operation.machine)
                putUUID("child", link.child)
                put("resource", resources.writeKey(link.request.key))
                putLong("amount", link.request.amount)
                putBoolean("satisfied", link.satisfied)
            }
        }
    }

    fun read(tag: CompoundTag, dependencies: SupplyDependencies) {
        // More than 64 links rejects the whole tag before anything is added.
        val links = ResourceNbtCodec.compoundList(tag, "supplies"); require(links.size <= 64)
        for (value in links) {
            val link = value as CompoundTag
            // Only the UUIDs and numeric fields are checked here, and "satisfied" reads as false
            // when absent; a failure leaves earlier links of this tag already added.
            require(listOf("parent", "machine", "child").all(link::hasUUID) &&
                link.contains("step", Tag.TAG_INT.toInt()) &&
                link.contains("ordinal", Tag.TAG_LONG.toInt()) &&
                link.contains("amount", Tag.TAG_LONG.toInt())
            )
            dependencies.add(
                SupplyDependency(
                    operation = SupplyOperation(
                        link.getUUID("parent"),
                        link.getInt("step"),
                        link.getLong("ordinal"),
                        link.getUUID("machine")
                    ),
                    child = link.getUUID("child"),
                    request = ResourceStack(
                        resources.readKey(link.getCompound("resource")), link.getLong("amount")
                    ),
                    satisfied = link.getBoolean("satisfied")
                )
            )
        }
        // Runs only after every link is added so ancestors sees the complete set; its result is
        // discarded.
        dependencies.entries().forEach { dependencies.ancestors(it.child) }
    }
}
