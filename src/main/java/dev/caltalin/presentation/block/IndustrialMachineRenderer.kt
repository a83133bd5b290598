/*
 * Draws industrial machine block entities, choosing a wired or wireless mesh for each machine and
 * an animation frame from a cycle timeline kept for each entity. Meshes for every machine id are
 * loaded when the renderer is built. Each render samples the production timeline, replaces it with
 * a preview while the machine is inactive, and turns elapsed time into a frame index plus a blend
 * fraction. With a shader and an immediate BufferSource, drawing goes through the GPU cache;
 * otherwise faces are written vertex by vertex into a solid entity buffer, blended toward the next
 * frame. close() frees the GPU cache and drops all timelines.
 */
package dev.caltalin.presentation.block

import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.blaze3d.vertex.VertexConsumer
import com.mojang.math.Axis
import dev.caltalin.infrastructure.block.IndustrialMachineBlock
import dev.caltalin.infrastructure.block.IndustrialMachineBlockEntity
import dev.caltalin.infrastructure.block.NexusNodeBlock
import dev.caltalin.integration.nexus.NexusIndustry
import dev.caltalin.presentation.terminal.TerminalPreferences
import java.util.WeakHashMap
import kotlin.math.sqrt
import net.minecraft.client.Minecraft
import net.minecraft.client.renderer.LightTexture
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.RenderType
import net.minecraft.client.renderer.ShaderInstance
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider
import net.minecraft.world.level.block.state.properties.BlockStateProperties
import net.minecraft.world.phys.AABB

class IndustrialMachineRenderer(
    context: BlockEntityRendererProvider.Context,
    private val program: () -> ShaderInstance?,
) : BlockEntityRenderer<IndustrialMachineBlockEntity>, AutoCloseable {
    /**
     * Keyed by machine id; render looks meshes up with getValue, so an entity whose definition id
     * is missing here throws NoSuchElementException.
     */
    private val meshes = NexusIndustry.machines.associate { it.id to IndustrialMesh.load(Minecraft.getInstance().resourceManager, it.id) }
    private val wirelessMeshes = meshes.mapValues { (_, mesh) -> mesh.wirelessVariant() }
    private val gpu = IndustrialGpuCache()
    /**
     * Weak keys let a timeline go away once nothing else holds its block entity.
     */
    private val cycles = WeakHashMap<IndustrialMachineBlockEntity, MechanicalCycle>()

    override fun close() {
        gpu.close()
        cycles.clear()
    }

    override fun render(entity: IndustrialMachineBlockEntity, partialTick: Float, poses: PoseStack, buffers: MultiBufferSource, light: Int, overlay: Int) {
        val wireless = entity.blockState.getValue(NexusNodeBlock.WIRELESS)
        val meshSet = if (wireless) wirelessMeshes else meshes
        val mesh = meshSet.getValue(entity.definition.id)
        val timeline = cycles.getOrPut(entity) { MechanicalCycle(mesh.period) }
        // partialTick adds progress within the tick so motion is smooth between ticks; with no
        // level, time counts from 0.
        val now = (entity.level?.gameTime ?: 0L).toDouble() + partialTick
        val production = timeline.sample(
            entity.active,
            entity.animationStarted,
            entity.animationStopped,
            now,
            TerminalPreferences.animations.get(),
        )
        // An inactive machine may still play a preview of its cycle
        val preview = if (!entity.active) timeline.preview(entity.previewStarted, now, TerminalPreferences.animations.get()) else null
        val cycle = preview ?: production
        // Emissive faces glow while the machine runs or while a preview plays.
        val illuminated = entity.active || preview != null
        val time = cycle.time
        // A stopped machine keeps its animated geometry for as long as the sampled cycle reports
        // moving.
        val activeGeometry = entity.active || cycle.moving
        // Example: period 40, 8 frames, time 27 gives 27/40*8 = 5.4, so frame 5 blended 0.4 toward
        // frame 6; the modulo wraps a time at or past the period back into range.
        val animation = time / mesh.period * mesh.frames.size
        val index = animation.toInt() % mesh.frames.size
        val amount = animation - animation.toInt()
        poses.pushPose()
        poses.translate(.5, 0.0, .5)
        // Rotates about the block centre: move to the centre, turn by 180 minus the facing yaw,
        // then move back.
        poses.mulPose(Axis.YP.rotationDegrees(180f - entity.blockState.getValue(BlockStateProperties.HORIZONTAL_FACING).toYRot()))
        poses.translate(-.5, 0.0, -.5)
        // Mesh coordinates are in sixteenths of a block.
        poses.scale(1 / 16f, 1 / 16f, 1 / 16f)
        // Setting the system property nexus.renderBackend to "streamed" forces the
        // vertex-by-vertex path even when a shader exists.
        val shader = if (System.getProperty("nexus.renderBackend") == "streamed") null else program()
        if (shader != null && entity.hasLevel() && buffers is MultiBufferSource.BufferSource) {
            // The suffix keeps wired and wireless geometry under separate cache keys.
            val id = entity.definition.id + if (wireless) "_wireless" else ""
            gpu.draw(id, mesh, index, amount, illuminated, activeGeometry, poses.last(), light, overlay, shader)
            poses.popPose()
            return
        }
        val consumer = buffers.getBuffer(RenderType.entitySolid(mesh.texture))
        // Without moving geometry, only the idle faces are drawn, and their emissive parts stay
        // unlit.
        if (!activeGeometry) {
            for (face in mesh.idle) draw(face, null, 0f, consumer, poses.last(), light, overlay, false)
            poses.popPose()
            return
        }
        for (face in mesh.fixed) draw(face, null, 0f, consumer, poses.last(), light, overlay, illuminated)
        // After the last frame this wraps to frame 0, so the loop closes; faces are paired with
        // the next frame's faces by their position in the list.
        val next = mesh.frames[(index + 1) % mesh.frames.size]
        mesh.frames[index].forEachIndexed { part, face -> draw(face, next[part], amount, consumer, poses.last(), light, overlay, illuminated) }
        poses.popPose()
    }

    fun statistics(): Map<String, Long> = gpu.statistics()
    fun animationState(entity: IndustrialMachineBlockEntity): MechanicalCycle.Pose? = cycles[entity]?.pose

    private fun draw(face: IndustrialFace, next: IndustrialFace?, amount: Float, consumer: VertexConsumer, pose: PoseStack.Pose, light: Int, overlay: Int, active: Boolean) {
        if (!face.visible) return
        val points = face.points
        var x = face.normal[0]
        var y = face.normal[1]
        var z = face.normal[2]
        // The normal is the cross product of the interpolated edges 0→1 and 0→2, e.g. points
        // (0,0,0), (1,0,0), (0,1,0) give (0,0,1); collinear points give length 0 and make check
        // throw.
        if (next != null && !face.flat) {
            val sx = (coordinate(points, next, amount, 1, 0) - coordinate(points, next, amount, 0, 0))
            val sy = (coordinate(points, next, amount, 1, 1) - coordinate(points, next, amount, 0, 1))
            val sz = (coordinate(points, next, amount, 1, 2) - coordinate(points, next, amount, 0, 2))
            val tx = (coordinate(points, next, amount, 2, 0) - coordinate(points, next, amount, 0, 0))
            val ty = (coordinate(points, next, amount, 2, 1) - coordinate(points, next, amount, 0, 1))
            val tz = (coordinate(points, next, amount, 2, 2) - coordinate(points, next, amount, 0, 2))
            x = sy * tz - sz * ty
            y = sz * tx - sx * tz
            z = sx * ty - sy * tx
            val length = sqrt(x * x + y * y + z * z)
            check(length > 0f && length.isFinite()) { "Degenerate interpolated industrial face" }
            x /= length
            y /= length
            z /= length
        }
        val color = face.color
        // Emissive faces take full brightness only while the machine is lit, otherwise the block's
        // light.
        val emissive = face.emissive && active
        fun vertex(point: Int) {
            consumer.addVertex(pose, coordinate(points, next, amount, point, 0), coordinate(points, next, amount, point, 1), coordinate(points, next, amount, point, 2))
                .setColor(color shr 16 and 255, color shr 8 and 255, color and 255, 255).setUv(uv(face, next, amount, point, 0), uv(face, next, amount, point, 1))
                .setOverlay(overlay).setLight(if (emissive) LightTexture.FULL_BRIGHT else light).setNormal(pose, x, y, z)
        }
        // Four-point faces become one quad, in their stored vertex order.
        if (points.size == 4) for (point in 0..3) vertex(point)
        // Other polygons are fanned into quads whose last vertex is repeated
        else for (point in 1 until points.lastIndex) {
            // A triangle gives one quad (0,1,2,2); a pentagon gives three quads.
            vertex(0)
            vertex(point)
            vertex(point + 1)
            vertex(point + 1)
        }
    }

    /**
     * Linear blend p + (q - p) * amount, e.g. p = 2, q = 6, amount 0.25 gives 3; with no next face
     * the difference is zero and p is kept.
     */
    private fun coordinate(points: Array<FloatArray>, next: IndustrialFace?, amount: Float, index: Int, axis: Int) =
        points[index][axis] + ((next?.points?.get(index)?.get(axis) ?: points[index][axis]) - points[index][axis]) * amount

    /**
     * Texture coordinates are blended the same way as positions.
     */
    private fun uv(face: IndustrialFace, next: IndustrialFace?, amount: Float, index: Int, axis: Int) =
        face.uv[index][axis] + ((next?.uv?.get(index)?.get(axis) ?: face.uv[index][axis]) - face.uv[index][axis]) * amount

    override fun getRenderBoundingBox(entity: IndustrialMachineBlockEntity): AABB {
        val block = entity.blockState.block as IndustrialMachineBlock
        val cells = block.cells(entity.blockPos, entity.blockState)
        // The box spans every cell the block occupies, plus 0.1 on each side, so it covers all
        // cells of the machine and not just the origin block.
        return AABB(cells.minOf { it.x.toDouble() }, cells.minOf { it.y.toDouble() }, cells.minOf { it.z.toDouble() },
            cells.maxOf { it.x + 1.0 }, cells.maxOf { it.y + 1.0 }, cells.maxOf { it.z + 1.0 }).inflate(.1)
    }
}
