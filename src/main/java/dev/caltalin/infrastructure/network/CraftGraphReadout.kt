/*
 * Carries a size-limited crafting dependency graph to the client, with one node per planned step
 * plus the overall inputs, time, energy, optional memory figures and optional request. The
 * constructor checks structural rules, so any instance that exists is consistent. CODEC writes
 * fields in a fixed order and reads them back in the same order. Before writing or allocating, it
 * applies the much smaller wire limits. The decoded values go through the constructor again, so a
 * malformed payload fails with IllegalArgumentException.
 */
package dev.caltalin.infrastructure.network

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.chat.ComponentSerialization
import net.minecraft.network.codec.StreamCodec
import net.minecraft.world.item.ItemStack

/**
 * Bounded dependency tree of a crafting plan, sent to the client.
 * Node, input and per-node sizes are validated on construction, and the
 * codec enforces tighter limits on what goes over the wire.
 */
data class CraftGraphReadout(
    val nodes: List<CraftGraphNode>,
    val inputs: List<CraftGraphResource>,
    val ticks: Long,
    val energy: Long,
    val memoryRequired: Long? = null,
    val memoryAvailable: Long? = null,
    val request: CraftGraphResource? = null
) {
    init {
        // Counts are capped and totals must not be negative; require throws
        // IllegalArgumentException on the first failing rule.
        require(nodes.size <= MAX_NODES && inputs.size <= MAX_INPUTS && ticks >= 0 && energy >= 0)
        // Memory figures come as a pair: both null, or both present and non-negative. The codec
        // relies on this when it writes them under one flag.
        require(
            (memoryRequired == null && memoryAvailable == null) ||
                (memoryRequired != null && memoryAvailable != null && memoryRequired >= 0 && memoryAvailable >= 0)
        )
        require(nodes.all { it.inputs.size <= MAX_NODE_IO && it.outputs.size <= MAX_NODE_IO &&
            it.recipe.length <= MAX_RECIPE && it.ticks >= 0 && it.energy >= 0 })
        // Bounds the total resource entries across all nodes, separately from the per-node cap.
        require(nodes.sumOf { it.inputs.size + it.outputs.size } <= MAX_ENDPOINTS)
        // Node ids must be unique; for example, ids [0, 3, 3] give 2 distinct values against 3
        // nodes and fail.
        require(nodes.map { it.id }.distinct().size == nodes.size)
        // Each dependency must lie in 0 until 1024 and must not point at its own node. It is not
        // checked against the ids actually present.
        require(nodes.all { node ->
            node.id >= 0 && node.operations > 0 && node.dependencies.size <= MAX_DEPENDENCIES &&
                node.dependencies.all { it in 0 until MAX_NODES && it != node.id }
        })
    }

    companion object {
        private const val MAX_NODES = 1024
        private const val MAX_DEPENDENCIES = 1024
        private const val MAX_NODE_IO = 64
        /**
         * 1024 nodes × 64 × 2 (inputs and outputs) = 131072 endpoints.
         */
        private const val MAX_ENDPOINTS = MAX_NODES * MAX_NODE_IO * 2
        private const val MAX_INPUTS = 4096
        private const val MAX_RECIPE = 256
        /**
         * The SAFE_* limits apply only on the wire and are far below the constructor limits.
         */
        private const val SAFE_NODES = 32
        private const val SAFE_INPUTS = 32
        private const val SAFE_ENDPOINTS = 256
        val CODEC: StreamCodec<RegistryFriendlyByteBuf, CraftGraphReadout> = StreamCodec.of(
            { buffer, value ->
                // A payload beyond the wire limits is rejected as a whole rather than truncated.
                require(value.nodes.size <= SAFE_NODES && value.inputs.size <= SAFE_INPUTS &&
                    value.nodes.sumOf { it.inputs.size + it.outputs.size } <= SAFE_ENDPOINTS)
                // Node field order here must match the constructor argument order used in the
                // decoder.
                buffer.writeVarInt(value.nodes.size); value.nodes.forEach { node ->
                    buffer.writeVarInt(node.id); CraftGraphResource.CODEC.encode(buffer, node.output)
                    buffer.writeLong(node.operations); buffer.writeVarInt(node.dependencies.size)
                    node.dependencies.forEach { buffer.writeVarInt(it) }
                    buffer.writeVarInt(node.inputs.size); node.inputs.forEach { CraftGraphResource.CODEC.encode(buffer, it) }
                    buffer.writeVarInt(node.outputs.size); node.outputs.forEach { CraftGraphResource.CODEC.encode(buffer, it) }
                    ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, node.machine)
                    ComponentSerialization.STREAM_CODEC.encode(buffer, node.process); buffer.writeUtf(node.recipe, MAX_RECIPE)
                    buffer.writeLong(node.ticks); buffer.writeLong(node.energy); buffer.writeBoolean(node.localEnergy)
                }
                buffer.writeVarInt(value.inputs.size); value.inputs.forEach { CraftGraphResource.CODEC.encode(buffer, it) }
                buffer.writeLong(value.ticks); buffer.writeLong(value.energy)
                // The flag is followed by both longs. checkNotNull cannot fail because the
                // constructor requires the pair to be present together.
                buffer.writeBoolean(value.memoryRequired != null); value.memoryRequired?.let { buffer.writeLong(it); buffer.writeLong(checkNotNull(value.memoryAvailable)) }
                buffer.writeBoolean(value.request != null); value.request?.let { CraftGraphResource.CODEC.encode(buffer, it) }
            },
            { buffer ->
                val nodeCount = buffer.readVarInt(); require(nodeCount in 0..SAFE_NODES)
                val nodes = ArrayList<CraftGraphNode>(nodeCount)
                repeat(nodeCount) {
                    val id = buffer.readVarInt(); val output = CraftGraphResource.CODEC.decode(buffer)
                    val operations = buffer.readLong(); val dependencyCount = buffer.readVarInt()
                    // Dependencies are bounded by MAX_DEPENDENCIES, not by a SAFE_* value.
                    require(dependencyCount in 0..MAX_DEPENDENCIES)
                    val dependencies = ArrayList<Int>(dependencyCount); repeat(dependencyCount) { dependencies.add(buffer.readVarInt()) }
                    val inputCount = buffer.readVarInt(); require(inputCount in 0..MAX_NODE_IO)
                    val inputs = ArrayList<CraftGraphResource>(inputCount); repeat(inputCount) { inputs.add(CraftGraphResource.CODEC.decode(buffer)) }
                    val outputCount = buffer.readVarInt(); require(outputCount in 0..MAX_NODE_IO)
                    val outputs = ArrayList<CraftGraphResource>(outputCount); repeat(outputCount) { outputs.add(CraftGraphResource.CODEC.decode(buffer)) }
                    // Arguments are read inline in written order: machine, process, recipe (max
                    // 256 chars), ticks, energy, localEnergy.
                    nodes.add(CraftGraphNode(id, output, operations, dependencies, inputs, outputs,
                        ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer), ComponentSerialization.STREAM_CODEC.decode(buffer), buffer.readUtf(MAX_RECIPE),
                        buffer.readLong(), buffer.readLong(), buffer.readBoolean()))
                }
                val inputCount = buffer.readVarInt(); require(inputCount in 0..SAFE_INPUTS)
                val inputs = ArrayList<CraftGraphResource>(inputCount); repeat(inputCount) { inputs.add(CraftGraphResource.CODEC.decode(buffer)) }
                val ticks = buffer.readLong(); val energy = buffer.readLong()
                // A true flag yields a (required, available) pair; false yields null for both.
                val memory = if (buffer.readBoolean()) buffer.readLong() to buffer.readLong() else null
                val request = if (buffer.readBoolean()) CraftGraphResource.CODEC.decode(buffer) else null
                // Construction re-runs every init rule. At most 32 nodes × 128 entries = 4096
                // endpoints, which fits the constructor limit, so duplicate ids or bad
                // dependencies are what can still fail here.
                CraftGraphReadout(nodes, inputs, ticks, energy, memory?.first, memory?.second, request)
            }
        )
    }
}
