/*
 * Presents a configurable Mekanism machine's item auto-eject, factory sorting and redstone mode as
 * generic settings, and applies changes to them. settings builds a fresh list from the machine's
 * live state on each call. configure validates against that list before writing and marks the
 * entity changed. Every setting is editable only while the block's security mode is public.
 */
package dev.caltalin.integration.mekanism

import dev.caltalin.api.platform.NexusMachineConfiguration
import dev.caltalin.api.platform.NexusMachineSetting
import dev.caltalin.api.platform.NexusMachineSettingValue
import mekanism.api.security.IBlockSecurityUtils
import mekanism.api.security.SecurityMode
import mekanism.common.lib.transmitter.TransmissionType
import mekanism.common.tile.factory.TileEntityFactory
import mekanism.common.tile.interfaces.IRedstoneControl
import mekanism.common.tile.prefab.TileEntityConfigurableMachine
import net.minecraft.network.chat.Component

internal class MekanismConfiguration(
    private val entity: TileEntityConfigurableMachine,
) : NexusMachineConfiguration {
    private fun publicAccess(): Boolean {
        // With no level, the machine counts as not public, so every setting becomes read-only.
        val level = entity.level ?: return false
        return IBlockSecurityUtils.INSTANCE.getSecurityMode(level, entity.blockPos, entity) == SecurityMode.PUBLIC
    }

    override fun settings(): List<NexusMachineSetting> = buildList {
        // auto_eject appears only if the machine has an item transmission config, and auto_sort
        // only for factories.
        entity.config.getConfig(TransmissionType.ITEM)?.let {
            add(toggle("auto_eject", it.isEjecting))
        }
        (entity as? TileEntityFactory<*>)?.let { add(toggle("auto_sort", it.isSorting)) }
        add(
            NexusMachineSetting(
                id = "redstone",
                label = text("redstone"),
                values = IRedstoneControl.RedstoneControl.entries.filter(entity::supportsMode).map {
                    NexusMachineSettingValue(it.name.lowercase(), it.textComponent)
                },
                selected = entity.controlType.name.lowercase(),
                editable = publicAccess(),
            )
        )
    }

    override fun configure(id: String, value: String): Boolean {
        // Checking against a freshly built list means unknown or absent settings, non-public
        // machines and unoffered values all return false before anything is changed.
        val setting = settings().firstOrNull { it.id == id } ?: return false
        if (!setting.editable || setting.values.none { it.id == value }) return false
        // For redstone, the earlier validation ensures single finds exactly one enum entry whose
        // lowercase name matches.
        when (id) {
            "redstone" -> entity.controlType = IRedstoneControl.RedstoneControl.entries.single { it.name.lowercase() == value }
            "auto_eject" -> {
                val transfer = entity.config.getConfig(TransmissionType.ITEM) ?: return false
                transfer.isEjecting = value == "on"
            }
            "auto_sort" -> {
                val factory = entity as? TileEntityFactory<*> ?: return false
                // toggleSorting flips the state, so it is called only when the current state
                // differs; for example, sorting on with value "on" makes no call.
                if (factory.isSorting != (value == "on")) factory.toggleSorting()
            }
            else -> return false
        }
        // setChanged runs only after a write succeeds; every failed branch returns before it.
        entity.setChanged()
        return true
    }

    private fun toggle(id: String, enabled: Boolean) = NexusMachineSetting(
        id = id,
        label = text(id),
        values = listOf(
            NexusMachineSettingValue("off", Component.translatable("options.off")),
            NexusMachineSettingValue("on", Component.translatable("options.on")),
        ),
        selected = if (enabled) "on" else "off",
        editable = publicAccess(),
    )
    /**
     * Labels use translation keys formed from the setting id.
     */
    private fun text(key: String) = Component.translatable("gui.nexus_storage.machine.configuration.$key")
}
