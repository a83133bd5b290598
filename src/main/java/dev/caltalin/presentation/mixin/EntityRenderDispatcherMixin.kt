/*
 * Wraps the call inside EntityRenderDispatcher.render that draws an entity through its
 * EntityRenderer. It hands the call's arguments and the wrapped operation to
 * CreatureVisuals.render, so the entity is drawn normally only where that code invokes original.
 */
package dev.caltalin.presentation.mixin

import com.llamalad7.mixinextras.injector.wrapoperation.Operation
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation
import com.mojang.blaze3d.vertex.PoseStack
import dev.caltalin.presentation.creature.CreatureVisuals
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.entity.EntityRenderDispatcher
import net.minecraft.client.renderer.entity.EntityRenderer
import net.minecraft.world.entity.Entity
import org.spongepowered.asm.mixin.Mixin
import org.spongepowered.asm.mixin.injection.At

/** Hands each entity's draw to [CreatureVisuals.render], which shrinks and glows a mob in a capture or release. */
@Mixin(value = [EntityRenderDispatcher::class])
abstract class EntityRenderDispatcherMixin {
    @WrapOperation(
        method = ["render"],
        at = [At(
            value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/entity/EntityRenderer;render(Lnet/minecraft/world/entity/Entity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V"
        )]
    )
    /**
     * The parameters follow the target's signature: receiver first, then entity, yaw, partial
     * tick, pose stack, buffers and light, with the Operation last; reordering them breaks the
     * injection.
     */
    private fun nexusCreatureMotion(
        renderer: EntityRenderer<Entity>,
        entity: Entity,
        yaw: Float,
        partialTick: Float,
        pose: PoseStack,
        buffers: MultiBufferSource,
        light: Int,
        original: Operation<Void>,
    ) = CreatureVisuals.render(renderer, entity, yaw, partialTick, pose, buffers, light, original)
}
