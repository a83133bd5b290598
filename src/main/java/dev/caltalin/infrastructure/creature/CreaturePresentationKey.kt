/*
 * Turns creature payloads into string keys for grouping stored creatures, and reads a grouping
 * back from a key. exact hashes a whole payload except movement fields. traits hashes the slice of
 * a payload that belongs to each criterion. of joins the trait hashes for the criteria a grouping
 * separates. All hashing goes through canonical, so equal tags give equal keys.
 */
package dev.caltalin.infrastructure.creature

import dev.caltalin.domain.creature.CreatureCriterion
import dev.caltalin.domain.creature.CreatureGrouping
import dev.caltalin.domain.creature.CreatureGroupingMode
import java.security.MessageDigest
import java.util.Base64
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.StringTag
import net.minecraft.nbt.Tag

internal object CreaturePresentationKey {
  private val legacy = Regex("[0-9a-f]{64}")
  private val similar = Regex("g1\\.([0-9a-f]{1,2})\\.([A-Za-z0-9_-]{43})")
  private val individual = Regex("i1\\.[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}")

  /**
   * Returns null when the key fits none of the three shapes. In the similar shape, one or two hex
   * digits carry the criteria, so values run from 0 to 255. The 43 characters are a 32-byte
   * SHA-256 digest in URL-safe Base64 without padding.
   */
  fun policy(key: String): CreatureGrouping? =
    when {
      legacy.matches(key) -> CreatureGrouping.EXACT
      individual.matches(key) -> CreatureGrouping.INDIVIDUAL
      else -> similar.matchEntire(key)?.groupValues?.get(1)?.toIntOrNull(16)?.let(CreatureGrouping::decode)
    }

  fun of(
    creature: StoredCreature,
    grouping: CreatureGrouping,
  ): String =
    when (grouping.mode) {
      CreatureGroupingMode.EXACT -> creature.group
      CreatureGroupingMode.INDIVIDUAL -> "i1.${creature.id}"
      // Only the separated criteria go into the hashed tag, so creatures of one type that differ
      // only in other criteria share a key. getValue throws if presentationTraits lacks a
      // separated criterion.
      CreatureGroupingMode.SIMILAR ->
        "g1.${grouping.criteria.toString(16)}.${
          encodedDigest(
            CompoundTag().apply {
              putString("id", creature.type)
              CreatureCriterion.entries.filter(grouping::separates).forEach { putString(it.name, creature.presentationTraits.getValue(it)) }
            },
          )
        }"
    }

  fun exact(payload: CompoundTag): String {
    // The copy keeps the caller's payload unchanged. Its 32-byte digest becomes 64 hex digits,
    // which is the legacy shape that policy reads as EXACT.
    val comparison = payload.copy()
    movement.forEach(comparison::remove)
    return digest(comparison).joinToString("") { "%02x".format(it) }
  }

  /**
   * EXTRA takes every key that no category, transient set or "id" covers. Age is reduced to
   * whether it is negative, and empty compounds are skipped, so those differences do not change a
   * trait hash.
   */
  fun traits(payload: CompoundTag): Map<CreatureCriterion, String> =
    CreatureCriterion.entries.associateWith { criterion ->
      val value =
        CompoundTag().apply {
          (if (criterion == CreatureCriterion.EXTRA) payload.allKeys.filterNot(classified::contains) else categories.getValue(criterion)).forEach { key ->
            payload.get(key)?.let { tag ->
              if (key == "Age") putBoolean("Age", payload.getInt(key) < 0)
              else if (tag !is CompoundTag || !tag.isEmpty) put(key, tag)
            }
          }
        }
      encodedDigest(value)
    }

  private val movement = setOf("UUID", "Pos", "Motion", "Rotation", "FallDistance", "OnGround", "PortalCooldown")
  /**
   * This set is used only through classified, which keeps these fields out of the EXTRA trait.
   */
  private val transientKeys = movement + setOf("EggLayTime", "HurtTime", "HurtByTimestamp", "DeathTime", "Fire", "Air", "TicksFrozen", "Brain", "ForcedAge", "InLove", "LoveCause", "LeftHanded", "neoforge:spawn_type", "FallFlying", "SleepingX", "SleepingY", "SleepingZ")
  private val categories = mapOf(
    CreatureCriterion.APPEARANCE to setOf("Age", "IsBaby", "Baby", "Variant", "variant", "Color", "Sheared", "Size", "RabbitType", "CatType", "CollarColor", "Sitting", "Crouching", "Glowing", "HasVisualFire"),
    CreatureCriterion.EQUIPMENT to setOf("ArmorItems", "ArmorDropChances", "HandItems", "HandDropChances", "body_armor_item", "body_armor_drop_chance", "Items", "Inventory", "Saddle", "SaddleItem", "DecorItem", "ChestedHorse"),
    CreatureCriterion.IDENTITY to setOf("CustomName", "CustomNameVisible", "Owner", "OwnerUUID", "Tame", "Trusted"),
    CreatureCriterion.HEALTH to setOf("Health", "AbsorptionAmount"),
    CreatureCriterion.EFFECTS to setOf("active_effects"),
    CreatureCriterion.ATTRIBUTES to setOf("attributes"),
  )
  private val classified = categories.values.flatten().toSet() + transientKeys + "id"

  private fun encodedDigest(tag: net.minecraft.nbt.Tag): String =
    Base64.getUrlEncoder().withoutPadding().encodeToString(digest(tag))

  private fun digest(tag: net.minecraft.nbt.Tag): ByteArray =
    MessageDigest.getInstance("SHA-256").digest(canonical(tag).toByteArray())

  /**
   * Compound keys are sorted so the hash does not depend on insertion order, while list order
   * still counts.
   */
  private fun canonical(tag: net.minecraft.nbt.Tag): String =
    when (tag) {
      is CompoundTag -> tag.allKeys.sorted().joinToString(prefix = "{", postfix = "}") { "${StringTag.quoteAndEscape(it)}:${canonical(checkNotNull(tag[it]))}" }
      is ListTag -> tag.joinToString(prefix = "[", postfix = "]") { canonical(it) }
      else -> tag.toString()
    }
}
