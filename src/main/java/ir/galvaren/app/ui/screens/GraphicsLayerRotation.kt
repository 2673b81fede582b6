/*
 * Applies the animated flip angle from state as the layer's Y rotation on each layer update.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope

internal class GraphicsLayerRotation(
    private val densityVal: Float,
    private val flipRotation: State<Float>,
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        graphicsLayer.rotationY = flipRotation.value
        // Camera distance scales with density. For example, density 2.0 gives 24.
        graphicsLayer.cameraDistance = 12f * densityVal
    }
}
