/*
 * Server-side menu for a solar generator that holds no item slots and only mirrors the generator's
 * state to the client through fourteen synced data slots. On the server, broadcastChanges reads
 * the block entity and the level's solar exposure, splits each value into 16-bit pieces and stores
 * them before the base class sends changed slots. On the client, the getters rebuild the values
 * from those pieces. The companion open routine writes the block position into the opening packet
 * and titles the screen by tier.
 */
package dev.caltalin.infrastructure.solar

import dev.caltalin.domain.energy.SolarStatus
import dev.caltalin.domain.energy.SolarTier
import dev.caltalin.infrastructure.registry.NexusAttachments
import dev.caltalin.infrastructure.registry.NexusMenus

import net.minecraft.core.BlockPos
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionResult
import net.minecraft.world.SimpleMenuProvider
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.entity.player.Player
import net.minecraft.world.inventory.AbstractContainerMenu
import net.minecraft.world.inventory.ClickType
import net.minecraft.world.inventory.SimpleContainerData
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.Level

class SolarGeneratorMenu(id: Int, inventory: Inventory, val position: BlockPos) :
    AbstractContainerMenu(NexusMenus.solarGenerator.get(), id) {

    private val level = inventory.player.level()
    /**
     * Null when no solar generator block entity is at the position; stillValid is then false on
     * the server and broadcastChanges writes nothing.
     */
    private val entity = level.getBlockEntity(position) as? SolarGeneratorBlockEntity

    // Synced values split into 16-bit halves: 0-3 stored energy, 4-5 generation, 6 status,
    // 7 deployment, 8 tier, 9 efficiency, 10-11 sunlight production, 12-13 astral production.
    private val data = SimpleContainerData(14)

    init {
        addDataSlots(data)
    }

    /**
     * Rebuilds stored energy from four pieces, lowest first, masking each to 0..65535 so a
     * sign-extended slot value cannot leak into higher bits; pieces 1, 2, 0, 0 give 1 + 2·65536 =
     * 131073.
     */
    val stored: Long get() = (0..3).fold(0L) { value, index ->
        value or (((data.get(index) and 0xFFFF).toLong() shl (index * 16)))
    }
    val generation: Int get() =
        (data.get(4) and 0xFFFF) or ((data.get(5) and 0xFFFF) shl 16)

    /**
     * An ordinal outside the enum falls back to RECOVERY, while an unset slot reads 0 and so maps
     * to the first entry.
     */
    val status: SolarStatus get() =
        SolarStatus.entries.getOrNull(data.get(6)) ?: SolarStatus.RECOVERY

    /**
     * Sent in thousandths, so 750 reads as 0.75.
     */
    val deployment: Double get() = data.get(7) / 1000.0

    val tier: SolarTier get() = SolarTier.entries.getOrNull(data.get(8)) ?: SolarTier.COMPACT

    /**
     * The server writes efficiency times 1000, so a sky efficiency of 0.85 arrives as 850 and
     * reads here as 85.0.
     */
    val efficiency: Double get() = data.get(9) / 10.0

    val solarProduction: Int get() =
        (data.get(10) and 0xFFFF) or ((data.get(11) and 0xFFFF) shl 16)

    val astralProduction: Int get() =
        (data.get(12) and 0xFFFF) or ((data.get(13) and 0xFFFF) shl 16)

    override fun broadcastChanges() {
        if (!level.isClientSide && entity != null) {
            val stored = entity.energy.record()?.energy?.stored ?: 0L
            // ushr shifts zeros into the high bits, so each 16-bit piece round-trips even for a
            // negative value.
            repeat(4) { data.set(it, ((stored ushr (it * 16)) and 0xFFFF).toInt()) }
            data.set(4, entity.generation and 0xFFFF)
            data.set(5, entity.generation ushr 16)
            data.set(6, entity.status.ordinal)
            data.set(7, (entity.deployment.amount(level.gameTime.toDouble()) * 1000).toInt())
            data.set(8, entity.tier.ordinal)
            // Null when the level is not a ServerLevel, and efficiency and both production figures
            // then fall back to zero.
            val sky = (level as? ServerLevel)?.let { it.getData(NexusAttachments.solarExposure).environment(it) }
            // Efficiency is reported only while the status is GENERATING, ASTRAL or FULL; every
            // other status sends 0.
            data.set(9, if (entity.status in setOf(
                    SolarStatus.GENERATING,
                    SolarStatus.ASTRAL,
                    SolarStatus.FULL,
                )
            ) ((sky?.efficiency(entity.tier) ?: 0.0) * 1000).toInt() else 0)
            val production = sky?.breakdown(entity.tier, entity.generation)
            data.set(10, (production?.sunlight ?: 0) and 0xFFFF)
            data.set(11, (production?.sunlight ?: 0) ushr 16)
            data.set(12, (production?.astral ?: 0) and 0xFFFF)
            data.set(13, (production?.astral ?: 0) ushr 16)
        }
        // Runs after the writes so the updated slots go out in this same call.
        super.broadcastChanges()
    }

    /**
     * The client always passes. The server closes the menu when the player is dead, in another
     * level, the generator is removed or replaced, its chunk is unloaded, or the squared distance
     * to the structure exceeds 64, which is 8 blocks.
     */
    override fun stillValid(player: Player): Boolean =
        level.isClientSide || (
            player.isAlive && player.level() == level && entity != null &&
                !entity.isRemoved && level.hasChunkAt(position) &&
                level.getBlockEntity(position) == entity &&
                distanceToStructure(player, entity.tier) <= 64.0
            )

    private fun distanceToStructure(player: Player, tier: SolarTier): Double {
        // Clamps the player onto the structure's box. Width 5 gives half 2, so x spans position.x
        // - 2 to position.x + 3, covering all five blocks. The result is squared.
        val half = (tier.width - 1).div(2.0)
        val x = player.x.coerceIn(position.x - half, position.x + half + 1)
        val y = player.y.coerceIn(position.y.toDouble(), position.y.toDouble() + tier.height)
        val z = player.z.coerceIn(position.z - half, position.z + half + 1)
        return player.distanceToSqr(x, y, z)
    }

    /**
     * With no slots, shift-clicks move nothing and plain clicks are ignored.
     */
    override fun quickMoveStack(player: Player, index: Int): ItemStack = ItemStack.EMPTY

    override fun clicked(slot: Int, button: Int, type: ClickType, player: Player) = Unit

    companion object {
        /**
         * Only a server player with a generator present opens the menu, yet sidedSuccess is
         * returned either way.
         */
        fun open(level: Level, position: BlockPos, player: Player): InteractionResult {
            val entity = level.getBlockEntity(position) as? SolarGeneratorBlockEntity
            if (player is ServerPlayer && entity != null) {
                player.openMenu(
                    SimpleMenuProvider(
                        { containerId, inventory, _ -> SolarGeneratorMenu(containerId, inventory, position) },
                        Component.translatable("block.nexus_storage.${entity.tier.id}"),
                    ),
                ) { buffer -> buffer.writeBlockPos(position) }
            }
            return InteractionResult.sidedSuccess(level.isClientSide)
        }
    }
}
