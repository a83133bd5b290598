/*
 * Scroll arithmetic that clamps offsets to 0..maximum and converts between offsets and scrollbar
 * thumb positions over a travel length.
 */
package dev.caltalin.presentation.widget

import kotlin.math.roundToInt

/**
 * Maps a one-dimensional item range to clamped offsets and scrollbar metrics.
 */
internal data class ScrollRange(val total: Int, val visible: Int) {
    init{require(total>=0&&visible>0)}
    val maximum get()=(total-visible).coerceAtLeast(0)
    fun clamp(offset:Int)=offset.coerceIn(0,maximum)
    /**
     * The thumb is proportional: height 100, visible 10 and total 40 give 25, never below the
     * minimum unless that exceeds the height.
     */
    fun thumbSize(height:Int,minimum:Int)=if(total<=visible)height else(height.toDouble()*visible/total).roundToInt().coerceIn(minOf(minimum,height),height)
    fun thumbStart(offset:Int,travel:Int)=if(maximum==0)0 else(clamp(offset).toDouble()/maximum*travel).roundToInt()
    fun offsetAt(position:Double,travel:Int)=if(travel<=0)0 else(position/travel*maximum).roundToInt().coerceIn(0,maximum)
}
