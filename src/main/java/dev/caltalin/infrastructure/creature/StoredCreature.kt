/*
 * Wraps one stored entity's NBT payload with its owner. id and type are read eagerly and
 * validated, while group, traits, search name and the persisted form are built lazily on first
 * use.
 */
package dev.caltalin.infrastructure.creature

import dev.caltalin.domain.creature.CreatureCriterion
import java.util.Locale
import java.util.UUID
import net.minecraft.nbt.CompoundTag

class StoredCreature(val owner: UUID, private val payload: CompoundTag) {
  val id: UUID = payload.getUUID("UUID")
  val type: String = payload.getString("id")

  init {
    // A blank type or missing UUID rejects the payload with IllegalArgumentException.
    require(payload.hasUUID("UUID") && type.isNotBlank())
  }

  val group: String by lazy { CreaturePresentationKey.exact(payload) }
  val presentationTraits: Map<CreatureCriterion, String> by lazy { CreaturePresentationKey.traits(payload) }
  private val searchName by lazy {
    payload.getString("CustomName").lowercase(Locale.ROOT)
  }
  private val persisted by lazy {
    CompoundTag().apply {
      putUUID("id", this@StoredCreature.id)
      putUUID("owner", owner)
      put("entity", payload)
    }
  }

  /**
   * The query is used as given: searchName is lowercased but the query is not, so only lowercase
   * queries can match names.
   */
  fun matches(query: String): Boolean =
    type.contains(query) || searchName.contains(query)

  fun copyPayload(): CompoundTag = payload.copy()
  /**
   * Returns the same cached tag on each call, and it holds the payload itself rather than a copy,
   * unlike copyPayload.
   */
  fun snapshot(): CompoundTag = persisted
}
