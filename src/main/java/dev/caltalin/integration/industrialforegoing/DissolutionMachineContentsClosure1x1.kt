package dev.caltalin.integration.industrialforegoing

internal object DissolutionMachineContentsClosure1x1 : (Long, Long) -> Long {
    override fun invoke(left: Long, right: Long): Long = Math.addExact(left, right)
}
