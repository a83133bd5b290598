/*
 * Plays creature capture and release animations on the client. Server payloads are stored per
 * entity id until their end tick. register clears them on logout or level change, expires them
 * each tick, freezes ticking of animated entities and turns attack presses with a tablet into an
 * open request. render wraps an entity renderer call to shrink the entity and pull it toward a
 * destination, then redraws it as a white glow through WhiteVertices.
 */
package dev.caltalin.presentation.creature

import com.llamalad7.mixinextras.injector.wrapoperation.Operation
import com.mojang.blaze3d.vertex.DefaultVertexFormat
import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.blaze3d.vertex.VertexConsumer
import dev.caltalin.infrastructure.creature.CreatureAnimationPayload
import dev.caltalin.infrastructure.creature.CreatureTabletItem
import dev.caltalin.infrastructure.creature.CreatureTabletOpenPayload
import net.minecraft.client.Minecraft
import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.RenderType
import net.minecraft.client.renderer.entity.EntityRenderer
import net.minecraft.resources.ResourceLocation
import net.minecraft.util.FastColor
import net.minecraft.world.entity.Entity
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent
import net.neoforged.neoforge.client.event.ClientTickEvent
import net.neoforged.neoforge.client.event.InputEvent
import net.neoforged.neoforge.common.NeoForge
import net.neoforged.neoforge.event.tick.EntityTickEvent
import net.neoforged.neoforge.network.PacketDistributor

object CreatureVisuals {
	/**
	 * Ordered map keyed by entity id. Receiving caps new entries at 256.
	 */
	private val active = linkedMapOf<Int, CreatureAnimationPayload>()
	/**
	 * Set while the wrapped renderer runs, so any nested render reaching this method draws
	 * unmodified.
	 */
	private var drawing = false
	/**
	 * The last level seen, compared each tick to detect a level change.
	 */
	private var world: ClientLevel? = null
	private val white = ResourceLocation.fromNamespaceAndPath("nexus_storage", "textures/entity/creature_white.png")

	fun receive(payload: CreatureAnimationPayload) {
		// An end of 0 cancels the animation. Once 256 entries exist, only payloads for entities
		// already present are accepted.
		if (payload.end == 0L) active.remove(payload.entity)
		else if (active.size < 256 || active.containsKey(payload.entity)) active[payload.entity] = payload
	}


	fun register() {
		NeoForge.EVENT_BUS.addListener(CreatureVisuals::input)
		NeoForge.EVENT_BUS.addListener { _: ClientPlayerNetworkEvent.LoggingOut -> active.clear() }
		NeoForge.EVENT_BUS.addListener { _: ClientTickEvent.Post ->
			val current = Minecraft.getInstance().level
			// Entity ids belong to one level, so all entries are dropped when the level changes.
			if (current != world) {
				active.clear()
				world = current
			}
			if (current != null) {
				val time = current.gameTime
				// Entries are kept through their end tick and removed on the first tick after it.
				active.entries.removeIf { it.value.end < time }
			}
		}
		// Entities in the middle of an animation are frozen on the client
		NeoForge.EVENT_BUS.addListener { event: EntityTickEvent.Pre ->
			if (event.entity.level().isClientSide && active.containsKey(event.entity.id)) {
				event.isCanceled = true
			}
		}
	}

	private fun input(event: InputEvent.InteractionKeyMappingTriggered) {
		val player = Minecraft.getInstance().player ?: return
		// Only attack presses with a tablet in the main hand are taken over. Other interactions
		// pass through.
		if (!event.isAttack || player.mainHandItem.item !is CreatureTabletItem) return
		event.isCanceled = true
		event.setSwingHand(false)
		// The selected hotbar slot is sent only when no screen is open.
		if (Minecraft.getInstance().screen == null) {
			PacketDistributor.sendToServer(CreatureTabletOpenPayload(player.inventory.selected))
		}
	}

	fun render(
		renderer: EntityRenderer<Entity>,
		entity: Entity,
		yaw: Float,
		partialTick: Float,
		pose: PoseStack,
		buffers: MultiBufferSource,
		light: Int,
		original: Operation<Void>,
	) {
		// Entities that are not the level's own object for that id render normally, such as a copy
		// not added to the level.
		val motion = active[entity.id]?.takeIf { !drawing && entity.level().getEntity(entity.id) == entity }
		if (motion == null) {
			original.call(renderer, entity, yaw, partialTick, pose, buffers, light)
			return
		}
		val now = entity.level().gameTime + partialTick
		// Progress runs over the last 40 ticks before end. With end 1000 and now 980, this gives 1
		// - 20 / 40 = 0.5.
		val progress = (1.0 - (motion.end - now) / 40.0).coerceIn(0.0, 1.0)
		// Capture runs absorbed from 0 to 1, and release runs it back from 1 to 0.
		val absorbed = if (motion.capture) progress else 1.0 - progress
		// At absorbed 0.5 the scale is 0.75. The floor keeps the scale from reaching zero.
		val scale = (1.0 - absorbed * absorbed).coerceAtLeast(0.005)
		// At absorbed 0.5 the glow is 0.75. It is fully opaque from absorbed 2/3 onward.
		val glow = (absorbed * 1.5).coerceIn(0.0, 1.0).toFloat()
		drawing = true
		pose.pushPose()
		try {
			// The entity moves absorbed squared of the way to the destination, so a quarter of the
			// way at 0.5.
			val delta = motion.destination.subtract(entity.position()).scale(absorbed * absorbed)
			pose.translate(delta.x, delta.y, delta.z)
			pose.scale(scale.toFloat(), scale.toFloat(), scale.toFloat())
			original.call(renderer, entity, yaw, partialTick, pose, buffers, light)
			// The second pass is skipped while the glow is negligible.
			if (glow > 0.01F) {
				// Second pass at full brightness, entity geometry redirected to a white emissive texture
				val source = MultiBufferSource { type ->
					if (type.format() == DefaultVertexFormat.NEW_ENTITY) {
						WhiteVertices(buffers.getBuffer(RenderType.entityTranslucentEmissive(white)), glow)
					} else {
						buffers.getBuffer(type)
					}
				}
				// This packs full block light and full sky light into the light coordinate.
				original.call(renderer, entity, yaw, partialTick, pose, source, 240 shl 16 or 240)
			}
		} finally {
			// Runs even if rendering throws, keeping the pose stack balanced and the guard
			// cleared.
			pose.popPose()
			drawing = false
		}
	}

	/**
	 * Forwards vertices with white colour, one fixed UV and full-bright light, scaling alpha by
	 * opacity.
	 */
	private class WhiteVertices(private val output: VertexConsumer, private val opacity: Float) : VertexConsumer {
		override fun addVertex(x: Float, y: Float, z: Float): VertexConsumer {
			output.addVertex(x, y, z)
			return this
		}

		override fun setColor(red: Int, green: Int, blue: Int, alpha: Int): VertexConsumer {
			// For example, alpha 200 at opacity 0.75 becomes 150.
			output.setColor(255, 255, 255, (alpha * opacity).toInt())
			return this
		}

		override fun setColor(color: Int): VertexConsumer =
			setColor(255, 255, 255, FastColor.ARGB32.alpha(color))

		override fun setUv(u: Float, v: Float): VertexConsumer {
			// Every vertex samples the same texel, so the whole model takes the texture's flat
			// colour.
			output.setUv(0.5F, 0.5F)
			return this
		}

		override fun setUv1(u: Int, v: Int): VertexConsumer {
			// Overlay coordinates pass through unchanged.
			output.setUv1(u, v)
			return this
		}

		override fun setUv2(u: Int, v: Int): VertexConsumer {
			// Full-bright lightmap, whatever light the renderer supplies.
			output.setUv2(240, 240)
			return this
		}

		override fun setNormal(x: Float, y: Float, z: Float): VertexConsumer {
			output.setNormal(x, y, z)
			return this
		}
	}
}
