package dev.caltalin.presentation.signage

internal class InformationPanelScreenInitClosure3(private val receiver: Any?) : (Int, Int, Int) -> Unit {
    override fun invoke(p1: Int, p2: Int, p3: Int) {
        (receiver as InformationPanelScreen).itemContext(p1, p2, p3)
    }
}
