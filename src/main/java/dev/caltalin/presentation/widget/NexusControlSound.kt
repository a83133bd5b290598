package dev.caltalin.presentation.widget

import dev.caltalin.presentation.terminal.TerminalPreferences
import net.minecraft.client.resources.sounds.SimpleSoundInstance
import net.minecraft.client.sounds.SoundManager
import net.minecraft.sounds.SoundEvents

/** Shared click sound for interactive widgets, played only when control sounds are enabled. */
object NexusControlSound {
	fun play(manager: SoundManager) {
		if (TerminalPreferences.controlSounds.get()) manager.play(
			SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), 1f, .25f)
		)
	}
}
