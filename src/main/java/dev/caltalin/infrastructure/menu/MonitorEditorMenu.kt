/*
 * Server side of the editor for a wall of monitor panels. The companion's open checks access,
 * refreshes the clicked panel's wall and resolves the root panel. It takes a snapshot of the
 * root's visible layout and revision, creates a random session and opens the menu. The menu then
 * keeps one synced data slot that reports the outcome of configure. stillValid rechecks the wall
 * on every call: the same block entity instances, the same root and the same size as the snapshot.
 */
package dev.caltalin.infrastructure.menu

import dev.caltalin.domain.monitoring.MonitorLayout
import dev.caltalin.domain.network.NetworkPermission
import dev.caltalin.infrastructure.block.MonitorPanelBlockEntity
import dev.caltalin.infrastructure.monitoring.MonitorLayoutCodec
import dev.caltalin.infrastructure.network.MonitorLayoutPayload
import dev.caltalin.infrastructure.network.NetworkAuthorization
import dev.caltalin.infrastructure.registry.NexusMenus

import java.util.UUID

import net.minecraft.core.BlockPos
import net.minecraft.network.chat.Component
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

/**
 * Surface serveur de l'éditeur d'un panneau maître.
 */
class MonitorEditorMenu(
    id: Int,
    inventory: Inventory,
    val position: BlockPos,
    val root: BlockPos,
    val session: UUID,
    val revision: Long,
    val initial: MonitorLayout,
) : AbstractContainerMenu(NexusMenus.monitorEditor.get(), id) {
    /**
     * The panel and target are captured once here, so stillValid can compare them by identity and
     * detect a replaced or removed block entity.
     */
    private val level: Level = inventory.player.level()
    private val panel = level.getBlockEntity(position)
    private val target = level.getBlockEntity(root)
    /**
     * Holds one int that stays 0 until configure writes a result.
     */
    private val result = SimpleContainerData(1)

    init {
        // Registering the slot is what lets broadcastChanges push the result to the client.
        addDataSlots(result)
    }

    val status: Int
        get() = result.get(0)

    override fun stillValid(player: Player): Boolean {
        // Only the server checks the wall and access, so the client copy always stays open.
        if (level.isClientSide) return true
        (panel as? MonitorPanelBlockEntity)?.refreshWall()
        // The last check allows 8 blocks from the panel's centre: a player 8.0 blocks away along x
        // gives 64.0 and passes, while 8.1 gives 65.61 and fails.
        return NetworkAuthorization.permits(player, level, root) &&
            player.isAlive &&
            player.level() === level &&
            panel is MonitorPanelBlockEntity &&
            target is MonitorPanelBlockEntity &&
            level.hasChunkAt(position) &&
            level.hasChunkAt(root) &&
            level.getBlockEntity(position) === panel &&
            level.getBlockEntity(root) === target &&
            panel.wall.root == root &&
            panel.wall.width == initial.width &&
            panel.wall.height == initial.height &&
            player.distanceToSqr(position.x + 0.5, position.y + 0.5, position.z + 0.5) <= 64.0
    }

    fun configure(player: Player, payload: MonitorLayoutPayload) {
        // Writes require CONFIGURE, while stillValid only checks the default permission.
        if (!NetworkAuthorization.permits(player, level, root, NetworkPermission.CONFIGURE)) return
        // A payload from an earlier opening, or from another menu, carries a different id or
        // session and is ignored.
        if (payload.menu != containerId || payload.session != session) return
        if (!stillValid(player) || !player.mayBuild() || !player.mayInteract(level, position)) return
        // 1 : disposition acceptee, 2 : refusee
        result.set(0, if ((target as MonitorPanelBlockEntity).configure(payload.revision, payload.layout)) 1 else 2)
        // Sends the changed slot now instead of waiting for the next regular sync.
        broadcastChanges()
    }

    /**
     * The menu has no item slots, so shift-click moves nothing.
     */
    override fun quickMoveStack(player: Player, index: Int): ItemStack = ItemStack.EMPTY

    /**
     * Every click is ignored because no slots exist.
     */
    override fun clicked(slot: Int, button: Int, type: ClickType, player: Player) = Unit

    companion object {
        fun open(level: Level, position: BlockPos, player: Player): InteractionResult {
            if (player is ServerPlayer) {
                if (!NetworkAuthorization.permits(player, level, position)) return InteractionResult.FAIL
                // Fails if no monitor panel is found at the clicked position.
                val panel = level.getBlockEntity(position) as? MonitorPanelBlockEntity ?: return InteractionResult.FAIL
                panel.refreshWall()
                // The editor targets the wall's root, which may differ from the clicked panel.
                val target = level.getBlockEntity(panel.wall.root) as? MonitorPanelBlockEntity ?: return InteractionResult.FAIL
                val layout = target.visibleLayout()
                // A new UUID is created each time the menu opens, so configure rejects payloads
                // meant for an earlier screen.
                val session = UUID.randomUUID()
                player.openMenu(
                    SimpleMenuProvider(
                        { menuId, inventory, _ ->
                            MonitorEditorMenu(
                                menuId,
                                inventory,
                                position,
                                target.blockPos,
                                session,
                                target.layoutRevision,
                                layout,
                            )
                        },
                        Component.translatable("gui.nexus_storage.monitor_editor.title"),
                    ),
                ) { output ->
                    output.writeBlockPos(position)
                    // The buffer holds position, root, session, revision and layout in this order,
                    // mirroring the constructor's arguments.
                    output.writeBlockPos(target.blockPos)
                    output.writeUUID(session)
                    output.writeLong(target.layoutRevision)
                    MonitorLayoutCodec.write(output, layout)
                }
            }
            // On the client this only reports success; all the work above runs on the server.
            return InteractionResult.sidedSuccess(level.isClientSide)
        }
    }
}
