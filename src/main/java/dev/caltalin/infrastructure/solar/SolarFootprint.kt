package dev.caltalin.infrastructure.solar

import dev.caltalin.api.platform.LoadedBlockAccess
import dev.caltalin.domain.energy.SolarTier
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.BlockGetter
import net.minecraft.world.level.Level
import kotlin.math.abs
import kotlin.sequences.Sequence
import kotlin.sequences.sequence

/** Multiblock footprint of a solar generator, as block offsets from its origin. */
object SolarFootprint {
    fun offsets(tier: SolarTier): Sequence<BlockPos> = sequence {
        val radius = tier.width / 2
        for (y in 0 until tier.height) {
            val maximum = if (y == 0) tier.baseWidth / 2 else radius
            for (z in -maximum..maximum) for (x in -maximum..maximum) yield(BlockPos(x, y, z))
        }
    }
    fun contains(tier: SolarTier, offset: BlockPos) =
        offset.y in 0 until tier.height && abs(offset.x) <= (if (offset.y == 0) tier.baseWidth / 2 else tier.width / 2) && abs(offset.z) <= (if (offset.y == 0) tier.baseWidth / 2 else tier.width / 2)
    /** Packs an offset from a 15 x 15 horizontal grid with 15 layers into a single index. */
    fun encode(offset: BlockPos): Int {
        require(offset.x in -7..7 && offset.z in -7..7 && offset.y in 0 until 15)
        return offset.x + 7 + 15 * (offset.z + 7) + 225 * offset.y
    }
    fun decode(value: Int) = BlockPos(value % 15 - 7, value / 225, value / 15 % 15 - 7)
    fun entity(level: BlockGetter, position: BlockPos): SolarGeneratorBlockEntity? {
        if (level is ServerLevel) return LoadedBlockAccess.entity(level, position) as? SolarGeneratorBlockEntity
        if (level is Level && !level.hasChunkAt(position)) return null
        return level.getBlockEntity(position) as? SolarGeneratorBlockEntity
    }

    /** Socket position: [position] moved toward [face] by half the base width. */
    fun socket(position: BlockPos, tier: SolarTier, face: Direction) = position.relative(face, tier.baseWidth / 2)
}
