/*
 * Registers each custom packet with NeoForge, pairing its type and codec with a direction:
 * playToServer for packets from client to server and playToClient for packets from server to
 * client. Most handlers send the payload to the player's open container menu, using an as? cast to
 * the menu type they expect. If a different menu is open, or none, the cast yields null and the
 * payload is dropped without error. A few client-bound payloads go straight to client-side
 * singletons whatever menu is open. The tablet request opens a menu instead of needing one.
 * register takes the RegisterPayloadHandlersEvent and does its work only through that event's
 * registrar.
 */
package dev.caltalin.infrastructure.network

import dev.caltalin.infrastructure.creature.CreatureActionPayload
import dev.caltalin.infrastructure.creature.CreatureAnimationPayload
import dev.caltalin.infrastructure.creature.CreatureBrowsePayload
import dev.caltalin.infrastructure.creature.CreatureMenu
import dev.caltalin.infrastructure.creature.CreatureStatePayload
import dev.caltalin.infrastructure.creature.CreatureTabletOpenPayload
import dev.caltalin.infrastructure.menu.MonitorEditorMenu
import dev.caltalin.infrastructure.menu.NetworkControllerMenu
import dev.caltalin.infrastructure.menu.NexusTerminalMenu
import dev.caltalin.infrastructure.menu.TransferPortMenu
import dev.caltalin.infrastructure.signage.InformationPanelMenu
import dev.caltalin.infrastructure.signage.PanelEditPayload
import dev.caltalin.infrastructure.signage.PanelLibraryQuery
import dev.caltalin.infrastructure.signage.PanelLibraryState
import dev.caltalin.presentation.client.NetworkNotifications
import dev.caltalin.presentation.creature.CreatureVisuals

import net.minecraft.server.level.ServerPlayer
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent

object NexusPayloadHandlers {
    fun register(event: RegisterPayloadHandlersEvent) {
        // Every registration below goes through this one registrar, so all of them share the same
        // version string.
        val registrar = event.registrar("43")
        // A panel query that arrives after the panel menu has closed is ignored, because the cast
        // fails.
        registrar.playToServer(PanelLibraryQuery.TYPE, PanelLibraryQuery.CODEC) { payload, context ->
            (context.player().containerMenu as? InformationPanelMenu)?.browse(context.player(), payload)
        }
        // On the client, context.player() is the local player, so the state updates the client's
        // copy of the open panel menu.
        registrar.playToClient(PanelLibraryState.TYPE, PanelLibraryState.CODEC) { payload, context ->
            (context.player().containerMenu as? InformationPanelMenu)?.apply(payload)
        }
        registrar.playToServer(PanelEditPayload.TYPE, PanelEditPayload.CODEC) { payload, context ->
            (context.player().containerMenu as? InformationPanelMenu)?.configure(context.player(), payload)
        }
        registrar.playToServer(CreatureBrowsePayload.TYPE, CreatureBrowsePayload.CODEC) { payload, context ->
            (context.player().containerMenu as? NexusTerminalMenu)?.browseCreatures(context.player(), payload)
        }
        registrar.playToServer(CreatureActionPayload.TYPE, CreatureActionPayload.CODEC) { payload, context ->
            (context.player().containerMenu as? CreatureMenu)?.handle(payload)
        }
        registrar.playToClient(CreatureStatePayload.TYPE, CreatureStatePayload.CODEC) { payload, context ->
            (context.player().containerMenu as? CreatureMenu)?.apply(payload)
        }
        // Only a ServerPlayer can open the tablet. The payload's slot must equal the currently
        // selected hotbar slot, so a request naming any other slot does nothing.
        registrar.playToServer(CreatureTabletOpenPayload.TYPE, CreatureTabletOpenPayload.CODEC) { payload, context ->
            val player = context.player() as? ServerPlayer ?: return@playToServer
            if (payload.slot == player.inventory.selected) CreatureMenu.openTablet(player)
        }
        // Animations are not tied to a menu; each one goes to CreatureVisuals even when no
        // creature screen is open.
        registrar.playToClient(CreatureAnimationPayload.TYPE, CreatureAnimationPayload.CODEC) { payload, _ ->
            CreatureVisuals.receive(payload)
        }
        registrar.playToClient(TransferFilterStatePayload.TYPE, TransferFilterStatePayload.CODEC) { payload, context ->
            (context.player().containerMenu as? TransferPortMenu)?.applyFilters(payload)
        }
        registrar.playToServer(TransferFilterPayload.TYPE, TransferFilterPayload.CODEC) { payload, context ->
            (context.player().containerMenu as? TransferPortMenu)?.configure(context.player(), payload)
        }
        registrar.playToServer(MonitorLayoutPayload.TYPE, MonitorLayoutPayload.CODEC) { payload, context ->
            (context.player().containerMenu as? MonitorEditorMenu)?.configure(context.player(), payload)
        }
        // The same access action is offered to both menu types in turn, so whichever of them is
        // open handles it.
        registrar.playToServer(NetworkAccessAction.TYPE, NetworkAccessAction.CODEC) { payload, context ->
            (context.player().containerMenu as? NetworkControllerMenu)?.access(payload)
            (context.player().containerMenu as? NexusTerminalMenu)?.access(payload)
        }
        // This is the client-side counterpart; the controller takes it through apply, while the
        // terminal takes it through applyAccess.
        registrar.playToClient(NetworkAccessState.TYPE, NetworkAccessState.CODEC) { payload, context ->
            (context.player().containerMenu as? NetworkControllerMenu)?.apply(payload)
            (context.player().containerMenu as? NexusTerminalMenu)?.applyAccess(payload)
        }
        registrar.playToServer(ControllerNamePayload.TYPE, ControllerNamePayload.CODEC) { payload, context ->
            (context.player().containerMenu as? NetworkControllerMenu)?.rename(context.player(), payload)
        }
        // Notices are shown whatever menu is open, or when none is.
        registrar.playToClient(NetworkNoticePayload.TYPE, NetworkNoticePayload.CODEC) { payload, _ ->
            NetworkNotifications.show(payload)
        }
        // The sending player is passed along with the action, so the terminal menu can act for
        // that player on the server.
        registrar.playToServer(TerminalActionPayload.TYPE, TerminalActionPayload.CODEC) { payload, context ->
            (context.player().containerMenu as? NexusTerminalMenu)?.handle(context.player(), payload)
        }
        // This and the three client-bound terminal payloads after it are all dropped when no
        // terminal menu is open at the moment they arrive.
        registrar.playToClient(TerminalUpdatePayload.TYPE, TerminalUpdatePayload.CODEC) { payload, context ->
            (context.player().containerMenu as? NexusTerminalMenu)?.applyUpdate(payload)
        }
        registrar.playToClient(CraftPreviewPayload.TYPE, CraftPreviewPayload.CODEC) { payload, context ->
            (context.player().containerMenu as? NexusTerminalMenu)?.applyPreview(payload)
        }
        registrar.playToClient(TerminalDevicePayload.TYPE, TerminalDevicePayload.CODEC) { payload, context ->
            (context.player().containerMenu as? NexusTerminalMenu)?.applyDevice(payload)
        }
        registrar.playToClient(TerminalTelemetryPayload.TYPE, TerminalTelemetryPayload.CODEC) { payload, context ->
            (context.player().containerMenu as? NexusTerminalMenu)?.applyTelemetry(payload)
        }
    }
}
