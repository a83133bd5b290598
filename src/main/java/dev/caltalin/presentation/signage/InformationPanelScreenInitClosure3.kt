package dev.caltalin.presentation.signage

import kotlin.jvm.functions.Function3
import kotlin.jvm.internal.FunctionReferenceImpl

internal class InformationPanelScreenInitClosure3(receiver: Any?) : FunctionReferenceImpl(
    3,
    receiver,
    InformationPanelScreen::class.java,
    "itemContext",
    "itemContext(III)V",
    0,
), Function3<Int, Int, Int, Unit> {
    override fun invoke(p1: Int, p2: Int, p3: Int) {
        (receiver as InformationPanelScreen).itemContext(p1, p2, p3)
    }
}
