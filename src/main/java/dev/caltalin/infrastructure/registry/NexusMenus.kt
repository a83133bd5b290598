/*
 * Declares the menu types. Each client factory rebuilds its menu from the extra data sent when the
 * server opened it, by reading fields in a fixed sequence. A change to what a server-side open
 * writes must be mirrored here field for field, or every later field is read from the wrong bytes.
 * Strings are read with a maximum length of 48 or 128 characters, and a longer string makes the
 * read fail. The terminal and creature menus carry an optional PortableTerminalKey behind a
 * boolean flag.
 */
package dev.caltalin.infrastructure.registry

import dev.caltalin.domain.resource.TransferPortKind
import dev.caltalin.infrastructure.creature.CreatureMenu
import dev.caltalin.infrastructure.menu.MonitorEditorMenu
import dev.caltalin.infrastructure.menu.NetworkControllerMenu
import dev.caltalin.infrastructure.menu.NexusTerminalMenu
import dev.caltalin.infrastructure.menu.TransferPortMenu
import dev.caltalin.infrastructure.monitoring.MonitorLayoutCodec
import dev.caltalin.infrastructure.signage.InformationPanelMenu
import dev.caltalin.infrastructure.signage.PanelDocumentCodec
import dev.caltalin.infrastructure.solar.SolarGeneratorMenu
import dev.caltalin.infrastructure.wireless.PortableTerminalKey
import net.minecraft.core.registries.Registries
import net.minecraft.world.inventory.MenuType
import net.neoforged.bus.api.IEventBus
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension
import net.neoforged.neoforge.registries.DeferredHolder
import net.neoforged.neoforge.registries.DeferredRegister

/** Menu types; each client factory reads the buffer in the order the server's `open` wrote it. */
object NexusMenus {
    private val menus = DeferredRegister.create(Registries.MENU, "nexus_storage")

    /**
     * Reads a position, two UUIDs, a string of at most 48 characters, a varint, then a second
     * 48-character string.
     */
    val controller: DeferredHolder<MenuType<*>, MenuType<NetworkControllerMenu>> = menus.register("controller") { ->
        IMenuTypeExtension.create { id, inventory, buffer ->
            NetworkControllerMenu(
                id,
                inventory,
                buffer.readBlockPos(),
                buffer.readUUID(),
                buffer.readUUID(),
                buffer.readUtf(48),
                buffer.readVarInt(),
                buffer.readUtf(48),
            )
        }
    }

    /**
     * Written as position, session and a remote flag (with the remote machine's position). Only the
     * portable terminal appends a second flag and its key, so that part is read when bytes remain.
     */
    val terminal: DeferredHolder<MenuType<*>, MenuType<NexusTerminalMenu>> = menus.register("terminal") { ->
        IMenuTypeExtension.create { id, inventory, buffer ->
            val position = buffer.readBlockPos()
            val session = buffer.readUUID()
            // The flag says whether a remote position follows; when it is false the menu gets
            // null.
            val remote = if (buffer.readBoolean()) buffer.readBlockPos() else null
            // Both checks short-circuit, so with no bytes left the second flag is never read and
            // the key stays null.
            val portable = if (buffer.isReadable && buffer.readBoolean()) PortableTerminalKey.read(buffer) else null
            NexusTerminalMenu(id, inventory, position, session, remote, portable)
        }
    }
    /**
     * readEnum reads the constant's ordinal as a varint, so client and server must share the same
     * TransferPortKind order.
     */
    val transferPort: DeferredHolder<MenuType<*>, MenuType<TransferPortMenu>> = menus.register("transfer_port") { ->
        IMenuTypeExtension.create { id, inventory, buffer ->
            TransferPortMenu(id, inventory, buffer.readBlockPos(), buffer.readUUID(), buffer.readEnum(TransferPortKind::class.java))
        }
    }
    /**
     * Two block positions come before the session UUID and a long; the layout codec reads last and
     * must consume exactly what its writer produced.
     */
    val monitorEditor: DeferredHolder<MenuType<*>, MenuType<MonitorEditorMenu>> = menus.register("monitor_editor") { ->
        IMenuTypeExtension.create { id, inventory, buffer ->
            MonitorEditorMenu(
                id,
                inventory,
                buffer.readBlockPos(),
                buffer.readBlockPos(),
                buffer.readUUID(),
                buffer.readLong(),
                MonitorLayoutCodec.read(buffer),
            )
        }
    }
    /**
     * The document codec reads in the middle, so any mismatch in it shifts the 128-character
     * string, the two varints and the string list after it.
     */
    val informationPanel: DeferredHolder<MenuType<*>, MenuType<InformationPanelMenu>> = menus.register("information_panel") { ->
        IMenuTypeExtension.create { id, inventory, buffer ->
            InformationPanelMenu(
                id,
                inventory,
                buffer.readBlockPos(),
                buffer.readUUID(),
                buffer.readLong(),
                PanelDocumentCodec.read(buffer),
                buffer.readUtf(128),
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readList { it.readUtf(128) },
            )
        }
    }
    /**
     * Unlike the terminal, the portable flag here is always read, so the server must always write
     * it.
     */
    val creatures: DeferredHolder<MenuType<*>, MenuType<CreatureMenu>> = menus.register("creatures") { ->
        IMenuTypeExtension.create { id, inventory, buffer ->
            CreatureMenu(
                id,
                inventory,
                buffer.readBlockPos(),
                buffer.readUUID(),
                if (buffer.readBoolean()) PortableTerminalKey.read(buffer) else null,
            )
        }
    }
    /**
     * Carries only the block position.
     */
    val solarGenerator: DeferredHolder<MenuType<*>, MenuType<SolarGeneratorMenu>> = menus.register("solar_generator") { ->
        IMenuTypeExtension.create { id, inventory, buffer -> SolarGeneratorMenu(id, inventory, buffer.readBlockPos()) }
    }

    fun register(bus: IEventBus) {
        menus.register(bus)
    }
}
