package ir.galvaren.app.ui.screens

import androidx.compose.ui.graphics.GraphicsLayerScope

/**
 * Turns the back face 180° around its Y axis so that it is not mirrored
 * once the page has been flipped.
 */
internal object BackFacingRotation : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        // A constant that reads no state, so a single shared object is enough.
        graphicsLayer.rotationY = -180f
    }
}
