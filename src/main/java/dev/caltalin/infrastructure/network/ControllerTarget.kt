package dev.caltalin.infrastructure.network

import java.util.UUID
import net.minecraft.core.BlockPos

/** A node that owns a network id, at its position. */
data class ControllerTarget(val position: BlockPos, val network: UUID)
