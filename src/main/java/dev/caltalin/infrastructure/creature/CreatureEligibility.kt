/*
 * Decides whether an entity may be captured and turns an eligible mob into a bounded NBT snapshot.
 * problem returns a short reason code, or null when capture is allowed. snapshot repeats that
 * check, saves the mob and strips one boundary key from its NeoForge data. It then enforces a 1
 * MiB budget on both the estimated tag size and the actually written bytes, and only accepts
 * strings that NBT can encode. snapshot throws rather than returning a reason, so callers wanting
 * a message should ask problem first.
 */
package dev.caltalin.infrastructure.creature

import dev.caltalin.api.platform.CreatureCaptureRestriction
import dev.caltalin.infrastructure.external.PlatformStorageAdapters
import net.minecraft.core.registries.Registries
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.NbtIo
import net.minecraft.nbt.StringTag
import net.minecraft.nbt.Tag
import net.minecraft.resources.ResourceLocation
import net.minecraft.tags.TagKey
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.boss.enderdragon.EnderDragon
import net.minecraft.world.entity.boss.wither.WitherBoss
import net.minecraft.world.entity.raid.Raider
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream

internal object CreatureEligibility {
    private val excluded = TagKey.create(
        Registries.ENTITY_TYPE,
        ResourceLocation.fromNamespaceAndPath("nexus_storage", "creature_capture_excluded"),
    )

    /**
     * The first matching branch wins, so a leashed EnderDragon reports linked_entity rather than
     * world_bound.
     */
    fun problem(entity: Entity): String? = when {
        entity !is Mob -> "mob_required"
        !entity.isAlive || entity.isRemoved -> "not_alive"
        entity.isPassenger || entity.isVehicle || entity.isLeashed -> "linked_entity"
        entity.type.`is`(excluded) || entity is EnderDragon || entity is WitherBoss ||
            entity.isMultipartEntity || entity is Raider && entity.hasActiveRaid() -> "world_bound"
        !entity.type.canSerialize() -> "not_serializable"
        else -> when (PlatformStorageAdapters.creatureRestriction(entity)) {
            CreatureCaptureRestriction.EXTERNAL_OWNER -> "external_owner"
            CreatureCaptureRestriction.TEMPORARY_ENTITY -> "temporary_entity"
            CreatureCaptureRestriction.UNSUPPORTED_STATE -> "unsupported_state"
            // A null restriction from the platform adapter means nothing blocks capture.
            null -> null
        }
    }

    fun snapshot(mob: Mob): CompoundTag {
        // check throws IllegalStateException here and at save, while the budget checks below use
        // require and throw IllegalArgumentException.
        check(problem(mob) == null)
        val tag = CompoundTag()
        check(mob.save(tag))
        tag.getCompound("NeoForgeData").remove("nexus_creature_boundary")
        require(tag.sizeInBytes() <= 1_048_576 && tag.validStrings()) {
            "Creature state cannot be persisted losslessly within its payload budget"
        }
        // The tag's size estimate can differ from the real encoding, so the written NBT is
        // measured as well.
        val bytes = ByteArrayOutputStream()
        NbtIo.write(tag, DataOutputStream(bytes))
        require(bytes.size() <= 1_048_576) {
            "Creature state exceeds the supported payload limit"
        }
        // The saved UUID must match the live mob, so the snapshot identifies this exact entity.
        require(tag.hasUUID("UUID") && tag.getUUID("UUID") == mob.uuid)
        return tag
    }

    /**
     * Walks every compound key, list element and string value, and fails if any single string is
     * too long.
     */
    private fun Tag.validStrings(): Boolean = when (this) {
        is CompoundTag -> allKeys.all { key -> key.validString() && checkNotNull(get(key)).validStrings() }
        is ListTag -> all { it.validStrings() }
        is StringTag -> asString.validString()
        else -> true
    }

    // Counts the modified UTF-8 length and rejects strings longer than NBT can write.
    private fun String.validString(): Boolean {
        var bytes = 0
        for (character in this) {
            bytes += when {
                // Code 0 falls through to the 2-byte branch because modified UTF-8 writes NUL as
                // two bytes, and each surrogate half counts 3. For example, 21845 CJK characters
                // give 65535 bytes and pass, while 21846 give 65538 and fail.
                character.code in 1..0x7F -> 1
                character.code < 0x0800 -> 2
                else -> 3
            }
            if (bytes > 0xFFFF) return false
        }
        return true
    }
}
