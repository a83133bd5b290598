/*
 * Draws solar generator block entities by one of three routes chosen on each call. Geometry is
 * streamed through the buffer source when there is no shader, the streamed backend is forced, or
 * the source is not a batching `BufferSource`. A level-less entity gets an immediate GPU draw of a
 * resident vertex buffer. Otherwise the entity is either appended to its tier's instance batch or
 * drawn directly. Each tier's model is built lazily and owns its mesh, uploaded buffer and batch.
 * `beginFrame` must run before entity rendering and `finishFrame` after it, so batches are opened
 * and then flushed or dropped.
 */
package dev.caltalin.presentation.solar

import com.mojang.blaze3d.systems.RenderSystem
import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.blaze3d.vertex.VertexBuffer
import com.mojang.blaze3d.vertex.VertexConsumer
import com.mojang.math.Axis

import dev.caltalin.domain.energy.SolarStatus
import dev.caltalin.domain.energy.SolarTier
import dev.caltalin.infrastructure.solar.SolarGeneratorBlockEntity
import dev.caltalin.presentation.block.IndustrialFace

import java.util.EnumMap

import net.minecraft.client.Minecraft
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.RenderType
import net.minecraft.client.renderer.ShaderInstance
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer
import net.minecraft.world.level.block.state.properties.BlockStateProperties
import net.minecraft.world.phys.AABB

import org.joml.Matrix4f

/**
 * Renders solar generators through a resident GPU buffer, an instanced batch
 * or streamed vertices.
 */
internal class SolarGeneratorRenderer(
    private val program: () -> ShaderInstance?,
    private val instancedProgram: () -> ShaderInstance?,
) : BlockEntityRenderer<SolarGeneratorBlockEntity>, AutoCloseable {
    /**
     * Holds a tier's mesh, its vertex buffer (null until `vertexBuffer` uploads it) and the batch
     * that gathers that tier's instances.
     */
    private class Model(val mesh: SolarMesh) {
        var gpu: VertexBuffer? = null
        val instances = SolarInstanceBatch(mesh)
    }

    /**
     * Holds at most one model per tier; `close` empties it, so the next render reloads meshes from
     * the resource manager.
     */
    private val models = EnumMap<SolarTier, Model>(SolarTier::class.java)
    /**
     * Set by `beginFrame` and cleared by `finishFrame` and `close`; models created in between
     * start their batch with this value.
     */
    private var collecting = false
    /**
     * Increases only when `vertexBuffer` actually uploads a mesh, not when it returns a cached
     * buffer.
     */
    private var uploads = 0L

    /**
     * Counts direct `drawGpu` calls only; instanced draws are counted by each batch and added in
     * `statistics`.
     */
    private var draws = 0L

    /**
     * A model created mid-frame calls `begin` with the current flag, so a tier seen for the first
     * time still joins the frame's collection.
     */
    private fun model(tier: SolarTier): Model = models.getOrPut(tier) {
        val mesh = SolarMesh(Minecraft.getInstance().resourceManager, tier)
        Model(mesh).also { it.instances.begin(collecting) }
    }

    override fun render(
        entity: SolarGeneratorBlockEntity,
        partialTick: Float,
        poses: PoseStack,
        buffers: MultiBufferSource,
        light: Int,
        overlay: Int,
    ) {
        val level = entity.level
        // Game ticks plus the partial tick, so gameTime 100 with partialTick 0.25 gives 100.25;
        // with no level, only the partial tick remains.
        val currentTime = (level?.gameTime ?: 0L).toDouble() + partialTick
        // Without a level, deployment is fixed at 1 instead of being read from the entity.
        val deployment = if (level == null) 1f else entity.deployment.amount(currentTime).toFloat()
        val model = model(entity.tier)
        // Without a level, tilt is fixed at 0.25 rather than taken from the entity's tracking.
        val tilt = if (level == null) 0.25 else entity.trackingTilt(partialTick)
        // Turn the model to the block's horizontal facing.
        val horizontal =
            180f -
                entity.blockState
                    .getValue(BlockStateProperties.HORIZONTAL_FACING)
                    .toYRot()
        // Example: a south-facing block has yRot 0, so horizontal is 180 and azimuth is -π
        // radians.
        val azimuth = Math.toRadians(-horizontal.toDouble()).toFloat()
        // Any status not listed here falls through to the `ACTIVE` colour.
        val indicator = when (entity.status) {
            SolarStatus.OBSTRUCTED,
            SolarStatus.RECOVERY -> BLOCKED
            SolarStatus.UNAVAILABLE -> UNKNOWN
            SolarStatus.NIGHT,
            SolarStatus.NO_SUN -> DARK
            SolarStatus.ASTRAL -> ASTRAL
            else -> ACTIVE
        }
        // The translate, rotate, translate sequence turns the model about the block's centre
        // column instead of its corner.
        poses.pushPose()
        poses.translate(0.5, 0.0, 0.5)
        poses.mulPose(Axis.YP.rotationDegrees(horizontal))
        poses.translate(-0.5, 0.0, -0.5)
        // The mesh is authored in model pixels.
        poses.scale(1f / 16f, 1f / 16f, 1f / 16f)
        // Without a shader or a batching buffer source the mesh is streamed.
        val forceStreamed =
            System.getProperty("nexus.renderBackend") == "streamed"
        // A null shader here routes the call into the streamed branch below.
        val shader = if (forceStreamed) null else program()
        if (shader == null || buffers !is MultiBufferSource.BufferSource) {
            // With no level the faces come already posed from `itemPose` and no per-vertex motion
            // is applied; with a level, `SolarPose` moves each vertex.
            val pose = if (level == null) {
                null
            } else {
                SolarPose(deployment, tilt.toFloat(), azimuth, entity.tier)
            }
            val faces = if (level == null) {
                model.mesh.itemPose(azimuth)
            } else {
                model.mesh.faces
            }
            drawStreamed(
                model.mesh,
                faces,
                buffers,
                poses.last(),
                pose,
                indicator,
                light,
                overlay,
            )
        } else if (level == null) {
            // Submits anything queued in the buffer source before the immediate draw changes GPU
            // state.
            buffers.endBatch()
            drawGpu(
                model,
                shader,
                poses.last(),
                deployment,
                tilt.toFloat(),
                azimuth,
                indicator,
                light,
                overlay,
            )
        } else if (model.instances.collecting) {
            // The index count is six per quad face (two triangles), so 100 faces flush with 600
            // indices.
            if (
                model.instances.full(deployment, tilt.toFloat(), azimuth)
            ) {
                // A full batch is flushed before it accepts more instances.
                val instanced = requireNotNull(instancedProgram())
                model.mesh.configure(instanced)
                model.instances.flush(
                    instanced,
                    vertexBuffer(model),
                    model.mesh.texture,
                    model.mesh.faces.size * 6,
                )
                // Reopens the batch after the flush so the `append` below is accepted.
                model.instances.resume()
            }
            model.instances.append(
                poses.last(),
                deployment,
                tilt.toFloat(),
                azimuth,
                indicator,
                light,
                overlay,
            )
        } else {
            // Used when there is a level but this frame is not collecting instances.
            drawGpu(
                model,
                shader,
                poses.last(),
                deployment,
                tilt.toFloat(),
                azimuth,
                indicator,
                light,
                overlay,
            )
        }
        // Pairs with the `pushPose` above, so the caller's pose stack is left unchanged.
        poses.popPose()
    }

    /** Starts the CPU-side instance collection for one world frame. */
    fun beginFrame() {
        // Instancing needs the instanced program and neither system property turning it off; the
        // render method reads the same streamed-backend property on each call.
        collecting =
            instancedProgram() != null &&
            System.getProperty("nexus.solarInstancing") != "false" &&
            System.getProperty("nexus.renderBackend") != "streamed"
        models.values.forEach { it.instances.begin(collecting) }
    }

    /** Flushes every pending instance batch and discards the rest. */
    fun finishFrame() {
        // Cleared before flushing, so models created after this point start with collection off.
        collecting = false
        val program = instancedProgram()
        models.values.forEach { model ->
            if (program == null || !model.instances.pending) {
                // Without a shader or pending work the collected instances are dropped.
                model.instances.discard()
            } else {
                model.mesh.configure(program)
                model.instances.flush(
                    program,
                    vertexBuffer(model),
                    model.mesh.texture,
                    model.mesh.faces.size * 6,
                )
            }
        }
    }

    /**
     * Uploads each tier's mesh at most once and reuses the cached buffer until `close` releases
     * it.
     */
    private fun vertexBuffer(model: Model): VertexBuffer {
        model.gpu?.let { return it }
        val buffer = model.mesh.upload()
        model.gpu = buffer
        uploads++
        return buffer
    }

    private fun drawGpu(
        model: Model,
        shader: ShaderInstance,
        pose: PoseStack.Pose,
        deployment: Float,
        tilt: Float,
        azimuth: Float,
        indicator: FloatArray,
        light: Int,
        overlay: Int,
    ) {
        val buffer = vertexBuffer(model)
        val mesh = model.mesh
        // Counted before state setup, so a draw that throws is still counted.
        draws++
        // Set up the render state before configuring and binding the shader.
        val state = RenderType.entitySolid(mesh.texture)
        // The `finally` block undoes the binding and the render state even if a uniform or draw
        // call throws.
        state.setupRenderState()
        try {
            mesh.configure(shader)
            shader.safeGetUniform("NexusWorldMatrix").set(pose.pose())
            shader.safeGetUniform("NexusNormalMatrix").set(pose.normal())
            // Packed light holds block light in the low 16 bits and sky light in the high 16, so
            // 0xf000f0 becomes (240, 240).
            shader.safeGetUniform("NexusLight").set(light and 0xffff, light ushr 16)
            shader.safeGetUniform("NexusOverlay").set(overlay and 0xffff, overlay ushr 16)
            shader.safeGetUniform("SolarMotion").set(deployment, tilt, azimuth)
            shader.safeGetUniform("SolarIndicator").set(
                indicator[0],
                indicator[1],
                indicator[2],
            )
            // Reuses the shared scratch matrix, combining the current model-view matrix with the
            // entity pose.
            matrix.set(RenderSystem.getModelViewMatrix()).mul(pose.pose())
            buffer.bind()
            buffer.drawWithShader(
                matrix,
                RenderSystem.getProjectionMatrix(),
                shader,
            )
        } finally {
            VertexBuffer.unbind()
            state.clearRenderState()
        }
    }

    private fun drawStreamed(
        mesh: SolarMesh,
        faces: List<SolarFace>,
        buffers: MultiBufferSource,
        pose: PoseStack.Pose,
        motion: SolarPose?,
        indicator: FloatArray,
        light: Int,
        overlay: Int,
    ) {
        // The status panel's colour and emission come from vertex colour and light.
        val vertices: VertexConsumer =
            buffers.getBuffer(RenderType.entitySolid(mesh.texture))
        for (part in faces) {
            // With no motion the stored points are used as they are.
            val vertexSet = if (motion == null) {
                part.geometry.points
            } else {
                Array(part.geometry.points.size) { vertex ->
                    motion.transform(
                        part.geometry.points[vertex],
                        part.part,
                    )
                }
            }
            val normal = if (motion == null) {
                part.geometry.normal
            } else {
                // After motion the normal is recomputed from the moved points, because the stored
                // normal no longer matches them.
                IndustrialFace.normal(vertexSet)
            }
            // Each face is written as four vertices, so every face's points and UVs must hold at
            // least four entries.
            for (vertexIndex in 0 until 4) {
                vertices
                    .addVertex(
                        pose,
                        vertexSet[vertexIndex][0],
                        vertexSet[vertexIndex][1],
                        vertexSet[vertexIndex][2],
                    ).setColor(
                        // Part 6 is the status panel: tinted and full-bright.
                        if (part.part == 6) (indicator[0] * 255).toInt() else 255,
                        if (part.part == 6) (indicator[1] * 255).toInt() else 255,
                        if (part.part == 6) (indicator[2] * 255).toInt() else 255,
                        255,
                    ).setUv(
                        part.geometry.uv[vertexIndex][0],
                        part.geometry.uv[vertexIndex][1],
                    ).setOverlay(overlay)
                    .setLight(if (part.part == 6) 0xf000f0 else light)
                    .setNormal(pose, normal[0], normal[1], normal[2])
            }
        }
    }

    override fun getRenderBoundingBox(state: SolarGeneratorBlockEntity): AABB {
        // Example: width 3 gives spread 1, so the box reaches one block past the origin on each
        // side; width 1 gives 0.
        val spread = (state.tier.width - 1) / 2.0
        val position = state.blockPos
        return AABB(
            position.x - spread,
            position.y.toDouble(),
            position.z - spread,
            position.x + spread + 1,
            position.y + state.tier.height.toDouble(),
            position.z + spread + 1,
        ).inflate(0.1)
    }

    override fun shouldRenderOffScreen(state: SolarGeneratorBlockEntity): Boolean =
        // Larger tiers extend beyond the origin block; chunk culling must not
        // follow the single block that owns the state.
        state.tier != SolarTier.COMPACT

    /**
     * Entities farther away than 96 blocks are not rendered.
     */
    override fun getViewDistance(): Int = 96

    /**
     * Releases each uploaded buffer and batch, then empties the cache; a later render rebuilds the
     * models.
     */
    override fun close() {
        models.values.forEach { model ->
            model.gpu?.close()
            model.instances.close()
        }
        models.clear()
        collecting = false
    }

    /**
     * Resident bytes for a direct buffer are faces × 4 vertices × vertex size, so 100 faces at 32
     * bytes give 12800.
     */
    fun statistics(): Map<String, Long> {
        val quads = models.values.sumOf { it.mesh.faces.size.toLong() }
        val residentBuffers =
            models.values.sumOf {
                (if (it.gpu == null) 0L else 1L) + it.instances.getResidentBuffers()
            }
        val residentBytes =
            models.values.sumOf {
                (if (it.gpu == null) 0L else it.mesh.faces.size * 4L * SolarVertexFormat.format.vertexSize) +
                    it.instances.getResidentBytes()
            }
        // Combines direct draws with every batch's instanced draws; `instancedDraws` reports the
        // batch part on its own.
        val totalDraws = draws + models.values.sumOf { it.instances.draws }
        return mapOf(
            "quads" to quads,
            "residentBuffers" to residentBuffers,
            "residentBytes" to residentBytes,
            "uploads" to uploads,
            "draws" to totalDraws,
            "instancedDraws" to models.values.sumOf { it.instances.draws },
            "visibleInstances" to models.values.sumOf {
                // Sums the instance count each batch reports in `lastInstances`.
                it.instances.lastInstances.toLong()
            },
            "cachedItemFaces" to
                models.values.sumOf { it.mesh.cachedItemFaces },
        )
    }

    /**
     * RGB triples in the 0 to 1 range; the streamed path scales them to 0 to 255 (0.78 becomes
     * 198), and `drawGpu` passes them as `SolarIndicator`.
     */
    companion object {
        private val BLOCKED = floatArrayOf(1f, 0.22f, 0.13f)
        private val UNKNOWN = floatArrayOf(1f, 0.67f, 0.16f)
        private val DARK = floatArrayOf(0.12f, 0.23f, 0.30f)
        private val ASTRAL = floatArrayOf(0.55f, 0.40f, 1.00f)
        private val ACTIVE = floatArrayOf(0.10f, 0.78f, 0.95f)
    }

    /**
     * Overwritten on every `drawGpu` call, so it carries no state from one draw to the next.
     */
    private val matrix = Matrix4f()
}
