/*
 * Lets a held item move mobs between the world and a storage network, reached through a paired
 * portable-terminal key. The mode and selected creature are kept in the stack's custom data.
 * Capture mode, the default, takes a mob the player uses the item on. Release mode places the
 * stored creature matching the selection beside a clicked block face. Clicking a network
 * controller or server block passes the click to the portable terminal's pairing logic instead.
 * Both paths check reach, the key and a network permission before handing the work to the level's
 * creature-animation attachment.
 */
package dev.caltalin.infrastructure.creature

import dev.caltalin.domain.network.NetworkPermission
import dev.caltalin.infrastructure.block.NetworkControllerBlock
import dev.caltalin.infrastructure.block.ServerBlock
import dev.caltalin.infrastructure.network.NetworkAuthorization
import dev.caltalin.infrastructure.persistence.CoreStorageData
import dev.caltalin.infrastructure.registry.NexusAttachments
import dev.caltalin.infrastructure.registry.NexusItems
import dev.caltalin.infrastructure.wireless.PortableTerminalItem
import dev.caltalin.infrastructure.wireless.PortableTerminalKey

import net.minecraft.core.component.DataComponents
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResult
import net.minecraft.world.InteractionResultHolder
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.component.CustomData
import net.minecraft.world.item.context.UseOnContext
import net.minecraft.world.level.Level
import net.minecraft.world.phys.Vec3
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent

class CreatureTabletItem(properties: Properties) : Item(properties) {
    /**
     * Looked up from the registry and cast on each access, so pairing reuses the portable
     * terminal's block-click behaviour.
     */
    private val pairing: PortableTerminalItem get() = NexusItems.portableTerminal.get() as PortableTerminalItem

    /**
     * Sends the early use hook into useOn, so controller and server clicks are handled before the
     * clicked block reacts.
     */
    override fun onItemUseFirst(stack: ItemStack, context: UseOnContext): InteractionResult = useOn(context)

    override fun useOn(context: UseOnContext): InteractionResult {
        val state = context.level.getBlockState(context.clickedPos)
        // Checked before the client/server split, so both sides delegate pairing clicks to the
        // terminal.
        if (state.block is NetworkControllerBlock || state.block is ServerBlock) return pairing.useOn(context)
        // On the client nothing more happens and success is reported; the server does the release.
        val player = context.player as? ServerPlayer ?: return InteractionResult.sidedSuccess(context.level.isClientSide)
        if (!player.mayInteract(context.level, context.clickedPos) || !player.canInteractWithBlock(context.clickedPos, 1.0)) {
            return InteractionResult.FAIL
        }
        // Block clicks only release creatures, so in capture mode the click passes on to other
        // handling.
        if (captureMode(context.itemInHand)) return InteractionResult.PASS
        // A missing key, a missing server or no network binding all give the same "offline"
        // message.
        val key = key(player, context.hand) ?: return refused(player, "offline")
        val server = key.server(player) ?: return refused(player, "offline")
        val binding = CreatureNetworkAccess.at(server.level as ServerLevel, server.blockPos)
            ?: return refused(player, "offline")
        // Releasing takes a creature out of the network, so it needs WITHDRAW rather than DEPOSIT.
        if (!NetworkAuthorization.permits(player, checkNotNull(server.level), server.blockPos, NetworkPermission.WITHDRAW)) {
            NetworkAuthorization.deny(player)
            return InteractionResult.FAIL
        }
        // Picks the first stored creature owned by the binding's owners that matches the tablet's
        // selection; no match reports "select_first".
        val creature = CoreStorageData.get(player.server).creatures.first(CreatureNetworkAccess.owners(binding), selection(context.itemInHand))
            ?: return refused(player, "select_first")
        // Spawn point is the bottom centre of the block next to the clicked face, e.g. the top
        // face of (4,64,7) gives (4.5,65,7.5).
        val position = Vec3.atBottomCenterOf(context.clickedPos.relative(context.clickedFace))
        val animations = player.serverLevel().getData(NexusAttachments.creatureAnimations)
        // A false result from release means the placement was blocked, reported as
        // "blocked_release".
        return if (animations.release(position, binding, creature.id)) {
            InteractionResult.SUCCESS
        } else {
            refused(player, "blocked_release")
        }
    }

    override fun interactLivingEntity(stack: ItemStack, player: net.minecraft.world.entity.player.Player, target: LivingEntity, hand: InteractionHand): InteractionResult {
        if (player.level().isClientSide) return InteractionResult.SUCCESS
        // Entity clicks only capture, so release mode fails here.
        if (player !is ServerPlayer || !captureMode(stack) || !player.canInteractWithEntity(target, 1.0)) return InteractionResult.FAIL
        val rejection = CreatureEligibility.problem(target)
        if (rejection != null) return refused(player, rejection)
        val key = key(player, hand) ?: return refused(player, "offline")
        val animations = player.serverLevel().getData(NexusAttachments.creatureAnimations)
        // A mob already being animated is not captured again; success is returned so no error
        // message appears.
        if (animations.busy(target.uuid)) return InteractionResult.SUCCESS
        // The destination comes from a lambda that re-reads the key, checks DEPOSIT permission and
        // returns the network binding, or null to abort; the animation starts one block above the
        // player.
        val captured = animations.capture(target as Mob, player.position().add(0.0, 1.0, 0.0)) {
            val server = key.server(player) ?: return@capture null
            if (!key.valid(player) || !NetworkAuthorization.permits(player, checkNotNull(server.level), server.blockPos, NetworkPermission.DEPOSIT)) {
                return@capture null
            }
            CreatureNetworkAccess.at(server.level as ServerLevel, server.blockPos)
        }
        return if (captured) InteractionResult.SUCCESS else refused(player, "unavailable")
    }

    override fun use(level: Level, player: net.minecraft.world.entity.player.Player, hand: InteractionHand): InteractionResultHolder<ItemStack> {
        // The true flag shows the hint on the action bar instead of in chat.
        if (player is ServerPlayer) player.displayClientMessage(Component.translatable("gui.nexus_storage.creature.tablet_hint"), true)
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide)
    }

    companion object {
        /**
         * No data or no flag counts as capture; only an explicit release=true switches to release
         * mode.
         */
        fun captureMode(stack: ItemStack): Boolean =
            stack.get(DataComponents.CUSTOM_DATA)?.copyTag()?.getCompound(DATA)?.getBoolean("release") != true

        /**
         * Missing data gives an empty selection.
         */
        fun selection(stack: ItemStack): String =
            stack.get(DataComponents.CUSTOM_DATA)?.copyTag()?.getCompound(DATA)?.getString("selection").orEmpty()

        /**
         * Writes a new nested compound holding both values, replacing whatever mode and selection
         * were stored before.
         */
        fun configure(stack: ItemStack, capture: Boolean, selection: String) {
            CustomData.update(DataComponents.CUSTOM_DATA, stack) {
                it.put(
                    DATA,
                    CompoundTag().apply {
                        putBoolean("release", !capture)
                        putString("selection", selection)
                    },
                )
            }
        }

        /**
         * The off hand maps to the offhand slot constant and the main hand to the selected hotbar
         * slot; a key that fails valid yields null.
         */
        fun key(player: ServerPlayer, hand: InteractionHand = InteractionHand.MAIN_HAND): PortableTerminalKey? =
            PortableTerminalKey.read(player.getItemInHand(hand), if (hand == InteractionHand.OFF_HAND) Inventory.SLOT_OFFHAND else player.inventory.selected)
                ?.takeIf { it.valid(player) }

        /**
         * A left-click with the tablet in the main hand is cancelled instead of attacking; on the
         * server it opens the tablet menu.
         */
        fun attacking(event: AttackEntityEvent) {
            if (event.entity.mainHandItem.item !is CreatureTabletItem) return
            event.isCanceled = true
            (event.entity as? ServerPlayer)?.let(CreatureMenu::openTablet)
        }

        /**
         * Shows the keyed translation on the action bar and returns FAIL, so every refusal also
         * stops the interaction.
         */
        private fun refused(player: ServerPlayer, key: String): InteractionResult {
            player.displayClientMessage(Component.translatable("gui.nexus_storage.creature.$key"), true)
            return InteractionResult.FAIL
        }

        private const val DATA = "nexus_creature_tablet"
    }
}
