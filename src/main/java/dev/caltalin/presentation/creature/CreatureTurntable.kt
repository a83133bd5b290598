/*
 * Renders a living entity into a GUI rectangle, tilted toward the viewer and rotated to a given
 * yaw, through its own immediate buffer source. draw temporarily overwrites the entity's rotation
 * fields and saves the camera orientation, renders with the inventory entity renderer clipped by a
 * scissor, then restores everything in a finally block. angle supplies a yaw that advances with
 * wall-clock time. close frees the vertex buffer, so draw must not be called after it.
 */
package dev.caltalin.presentation.creature

import com.mojang.blaze3d.vertex.ByteBufferBuilder
import dev.caltalin.presentation.terminal.TerminalPreferences
import net.minecraft.Util
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.screens.inventory.InventoryScreen
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.world.entity.LivingEntity
import org.joml.Quaternionf
import org.joml.Vector3f
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

class CreatureTurntable : AutoCloseable {
	/**
	 * The buffer starts at 262144 bytes.
	 */
	private val vertices = ByteBufferBuilder(1 shl 18)
	private val buffers = MultiBufferSource.immediate(vertices)

	override fun close() {
		vertices.close()
	}

	fun draw(
		graphics: GuiGraphics,
		mob: LivingEntity,
		x: Int,
		y: Int,
		width: Int,
		height: Int,
		angle: Float,
		compact: Boolean = false,
	) {
		// The diagonal of the square footprint is the widest horizontal extent the model reaches
		// while it spins.
		val diagonal = mob.bbWidth * sqrt(2F)
		// Projected height under the tilt. For a 0.6 wide, 1.8 tall mob, diagonal is about 0.849
		// and this gives about 1.8 * 0.924 + 0.849 * 0.383 ≈ 1.99.
		val measuredHeight = mob.bbHeight * cos(tilt) + diagonal * sin(tilt)
		val pad = if (compact) 2 else 8
		// The lower bounds keep tiny or flat mobs from getting huge scales. With the mob above in
		// a 32 px compact cell, this is min(30 / 0.849, 30 / 1.99) * 0.9 ≈ 13.6.
		val scale =
			min((width - pad) / diagonal.coerceAtLeast(0.8F), (height - pad) / measuredHeight.coerceAtLeast(1F)) *
					(if (compact) 0.9F else 0.72F)
		val dispatcher = Minecraft.getInstance().entityRenderDispatcher
		// Copied rather than referenced, so the finally block can put the camera back after the
		// render changes it.
		val oldCamera = Quaternionf(dispatcher.cameraOrientation())
		val oldBody = mob.yBodyRot
		val oldBodyTail = mob.yBodyRotO
		val oldYaw = mob.yRot
		val oldYawTail = mob.yRotO
		val oldPitch = mob.xRot
		val oldPitchTail = mob.xRotO
		val oldHead = mob.yHeadRot
		val oldHeadTail = mob.yHeadRotO
		// Pending GUI geometry is flushed first so it is drawn before the entity and is not
		// clipped by the scissor set below.
		graphics.flush()
		// Both corners go through the current pose so the scissor matches a translated or scaled
		// GUI. Min and max handle a transform that flips an axis.
		val transform = graphics.pose().last().pose()
		val position = Vector3f(x.toFloat(), y.toFloat(), 0F)
		transform.transformPosition(position)
		val corner = Vector3f((x + width).toFloat(), (y + height).toFloat(), 0F)
		transform.transformPosition(corner)
		graphics.enableScissor(
			floor(min(position.x, corner.x)).toInt(),
			floor(min(position.y, corner.y)).toInt(),
			ceil(max(position.x, corner.x)).toInt(),
			ceil(max(position.y, corner.y)).toInt(),
		)
		try {
			// A separate GuiGraphics on this class's own buffers keeps entity vertices out of the
			// caller's batches, while it inherits the caller's transform.
			val preview = GuiGraphics(Minecraft.getInstance(), buffers)
			preview.pose().mulPose(graphics.pose().last().pose())
			// Current and previous ("O") values are set equal so partial-tick interpolation cannot
			// blend toward the entity's real rotation.
			mob.yBodyRot = angle
			mob.yBodyRotO = angle
			mob.yRot = angle
			mob.yRotO = angle
			mob.xRot = 0F
			mob.xRotO = 0F
			mob.yHeadRot = angle
			mob.yHeadRotO = angle
			// The same tilt is used for the pivot offset and for the measured height, so the model
			// stays centred in the rectangle.
			val view = Quaternionf().rotationX(-tilt)
			// Dividing by the mob's own scale cancels it, so scaled mobs still fit the computed
			// size. The Z rotation by pi turns the model upright in GUI space.
			InventoryScreen.renderEntityInInventory(
				preview,
				x + width / 2F,
				y + height / 2F,
				scale / mob.scale,
				Vector3f(0F, mob.bbHeight * cos(tilt) / 2F, 0F),
				Quaternionf().rotationZ(Math.PI.toFloat()).mul(view),
				view,
				mob,
			)
		} finally {
			// Restored even on failure, because the entity may be a live one whose rotation must
			// not stay altered.
			mob.yBodyRot = oldBody
			mob.yBodyRotO = oldBodyTail
			mob.yRot = oldYaw
			mob.yRotO = oldYawTail
			mob.xRot = oldPitch
			mob.xRotO = oldPitchTail
			mob.yHeadRot = oldHead
			mob.yHeadRotO = oldHeadTail
			dispatcher.overrideCameraOrientation(oldCamera)
			graphics.disableScissor()
		}
	}

	companion object {
		private const val periodMillis = 16_000L
		private const val tilt = 0.3926991F

		/**
		 * The base yaw is 215 degrees plus one full turn every 16 s. For example, 4000 ms into a
		 * period gives 215 + 90 = 305. With animations off, the yaw stays at 215.
		 */
		fun angle(): Float =
			215F + if (TerminalPreferences.animations.get()) Util.getMillis() % periodMillis * 360F / periodMillis else 0F
	}
}
