/*
 * Sums two Long values, throwing ArithmeticException rather than silently wrapping past
 * Long.MAX_VALUE.
 */
package dev.caltalin.integration.industrialforegoing

internal object DissolutionExtractMerge : (Long, Long) -> Long {
    override fun invoke(left: Long, right: Long): Long = Math.addExact(left, right)
}
