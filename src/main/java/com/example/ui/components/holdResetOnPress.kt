/*
 * Keeps a shared hold flag true for the length of one press.
 */
package com.example.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

suspend fun androidx.compose.foundation.gestures.PressGestureScope.holdResetOnPress(
    isHoldingReset: MutableState<Boolean>,
    offset: Offset
) {
    isHoldingReset.value = true
    // Suspends until release or cancellation; the result is ignored, so both clear the flag.
    tryAwaitRelease()
    isHoldingReset.value = false
}
