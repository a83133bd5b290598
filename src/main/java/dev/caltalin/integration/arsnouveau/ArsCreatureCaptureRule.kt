/*
 * Maps an Ars Nouveau mob to a capture restriction, or to null when no rule applies. The branches
 * are tried from top to bottom and the first match wins. So a summon is reported as temporary
 * before any owner check, and an owned or homed creature is reported as owned before any check for
 * taming in progress.
 */
package dev.caltalin.integration.arsnouveau

import com.hollingsworth.arsnouveau.api.entity.ISummon
import com.hollingsworth.arsnouveau.common.entity.EntityBookwyrm
import com.hollingsworth.arsnouveau.common.entity.EntityDrygmy
import com.hollingsworth.arsnouveau.common.entity.Starbuncle
import com.hollingsworth.arsnouveau.common.entity.Whirlisprig
import com.hollingsworth.arsnouveau.common.entity.WildenChimera
import com.hollingsworth.arsnouveau.common.entity.familiar.FamiliarEntity

import dev.caltalin.api.platform.CreatureCaptureRestriction
import dev.caltalin.api.platform.NexusCreatureCaptureRule

import net.minecraft.world.entity.Mob

/**
  Estää tilapäisten olentojen, omistajaan tai kotiin sidottujen olentojen ja kesken olevan kesytystilan kaappauksen.
 */
class ArsCreatureCaptureRule : NexusCreatureCaptureRule {
  override fun restriction(mob: Mob): CreatureCaptureRestriction? = when {
    ISummon::class.java.isInstance(mob) -> CreatureCaptureRestriction.TEMPORARY_ENTITY
    // These three types are blocked whatever their state.
    mob is WildenChimera || mob is EntityBookwyrm || mob is FamiliarEntity -> CreatureCaptureRestriction.EXTERNAL_OWNER
    // A Drygmy counts as owned once it is tamed or has a home position, and a Whirlisprig below
    // does the same with a flower position.
    mob is EntityDrygmy && (mob.isTamed || mob.homePos != null) -> CreatureCaptureRestriction.EXTERNAL_OWNER
    mob is Whirlisprig && (mob.isTamed || mob.flowerPos != null) -> CreatureCaptureRestriction.EXTERNAL_OWNER
    mob is Starbuncle && mob.isTamed -> CreatureCaptureRestriction.EXTERNAL_OWNER
    // Only an untamed Starbuncle reaches this branch, because tamed ones matched above; a positive
    // taming time means taming is under way.
    mob is Starbuncle && mob.tamingTime > 0 -> CreatureCaptureRestriction.UNSUPPORTED_STATE
    mob is EntityDrygmy && (
      mob.tamingTime > 0 || mob.entityData.get(EntityDrygmy.BEING_TAMED)
      ) -> CreatureCaptureRestriction.UNSUPPORTED_STATE

    // Any mob that matches no branch, including every other type, gets null.
    mob is Whirlisprig && (mob.tamingTime > 0 || mob.droppingShards) -> CreatureCaptureRestriction.UNSUPPORTED_STATE
    else -> null
  }
}
