package dev.caltalin.api.platform

import net.minecraft.world.entity.Mob

/** Lets a platform extension forbid capturing creatures that it owns. */
fun interface NexusCreatureCaptureRule {
    /** Returns why [mob] must not be captured, or null when this rule allows it. */
    fun restriction(mob: Mob): CreatureCaptureRestriction?
}
