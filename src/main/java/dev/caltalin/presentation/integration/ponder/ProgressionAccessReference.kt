/*
 * Wraps ProgressionGuides.access as a one-argument function object: the GuideScene given to invoke
 * is passed on to the bound receiver's access method.
 */
package dev.caltalin.presentation.integration.ponder

import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress(
    "FunctionName",
    "ktlint:standard:function-naming",
    "ktlint:standard:class-naming",
    "ktlint:standard:backing-property-naming",
    "ktlint:standard:property-naming",
)
private class ProgressionAccessReference(
    receiver: Any?,
) : FunctionReferenceImpl(
    1,
    receiver,
    ProgressionGuides::class.java,
    "access",
    "access(Ldev/caltalin/presentation/integration/ponder/GuideScene;)V",
    0,
),
    Function1<GuideScene, Any?> {
    /**
     * Casting a receiver that is not ProgressionGuides fails here with a ClassCastException.
     */
    override fun invoke(p1: GuideScene) {
        (receiver as ProgressionGuides).access(p1)
    }
}
