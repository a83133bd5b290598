/*
 * Adapts a block Rotation into a Direction-to-Direction function usable wherever a plain mapping
 * lambda is expected.
 */
package dev.caltalin.infrastructure.block

import net.minecraft.core.Direction
import net.minecraft.world.level.block.Rotation

internal class TransferPortRotation(private val rotation: Rotation) : (Direction) -> Direction {
    override fun invoke(direction: Direction): Direction = rotation.rotate(direction)
}
