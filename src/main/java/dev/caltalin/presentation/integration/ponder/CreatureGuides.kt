/*
 * Scripts two guided scenes as fixed timelines on a GuideScene: capture and release of a chicken
 * through a block at (6,1,5), and pairing a tablet and aiming it at a pig. Both start from
 * InfrastructureGuides.network. Calls run in order, and block, say and item each wait before
 * returning, so their order is the playback order.
 */
package dev.caltalin.presentation.integration.ponder

import net.createmod.ponder.api.PonderPalette
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.animal.Chicken
import net.minecraft.world.entity.animal.Pig
import net.minecraft.world.phys.Vec3

internal object CreatureGuides {
    fun capture(g: GuideScene) {
        InfrastructureGuides.network(g)
        g.cable(5, 1, 4)
        g.cable(5, 1, 5)
        val capture = g.block("creature_capture", 6, 1, 5, Direction.EAST)
        val spawn = BlockPos(7, 1, 5)
        // The chicken has no AI and no gravity, so it stays on the spawn block where the input
        // line starts. checkNotNull throws if EntityType.create returns null.
        val visitor = g.scene.world().createEntity { world ->
            checkNotNull<Chicken>(EntityType.CHICKEN.create(world)).apply {
                moveTo(Vec3.atBottomCenterOf(spawn))
                isNoAi = true
                isNoGravity = true
            }
        }
        g.say("creature_area", capture)
        g.scene.overlay().showBigLine(PonderPalette.INPUT, Vec3.atCenterOf(spawn), Vec3.atCenterOf(capture), 40)
        g.scene.idle(40)
        // The chicken is removed after the 40-tick line, so it looks as if it were captured.
        g.scene.world().modifyEntity(visitor) { it.discard() }
        g.say("creature_archive", InfrastructureGuides.server)
        g.say("creature_groups", InfrastructureGuides.terminal)
        g.remove(capture)

        // The release block takes the same cell as the removed capture block, so the later say
        // calls that still use capture point at it.
        g.block("creature_release", 6, 1, 5, Direction.EAST)
        g.say("creature_release", capture)
        g.scene.world().createEntity { world ->
            checkNotNull<Chicken>(EntityType.CHICKEN.create(world)).apply {
                moveTo(Vec3.atBottomCenterOf(spawn))
                isNoAi = true
                isNoGravity = true
            }
        }
        g.say("creature_limits", capture)
    }

    fun tablet(g: GuideScene) {
        InfrastructureGuides.network(g)
        g.item("creature_tablet", InfrastructureGuides.controller)
        g.say("creature_pair", InfrastructureGuides.controller)
        val target = BlockPos(7, 1, 5)
        g.scene.world().createEntity { world ->
            checkNotNull<Pig>(EntityType.PIG.create(world)).apply {
                moveTo(Vec3.atBottomCenterOf(target))
                isNoAi = true
                isNoGravity = true
            }
        }
        g.item("creature_tablet", target)
        g.say("creature_tablet_modes", target)
        g.say("creature_tablet_range", InfrastructureGuides.server)
    }
}
