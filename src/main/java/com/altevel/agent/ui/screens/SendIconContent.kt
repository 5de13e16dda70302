/*
 * Draws a 16 dp send icon tinted from two shared MutableState holders; because it reads their
 * values during composition, changes to the text or image list recolour it.
 */
package com.altevel.agent.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Send icon, greyed out while there is neither text nor an image to send
private class SendIconContent(
    private val inputText: MutableState<String>,
    private val selectedImages: MutableState<List<String>>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Gray only when the text is blank and no image is selected, and whitespace counts as
        // blank; for example "  " with one image gives Black.
        Icon(
            Icons.AutoMirrored.Filled.Send,
            contentDescription = "Send",
            modifier = Modifier.size(16.dp),
            tint = if (inputText.value.isBlank() && selectedImages.value.isEmpty()) Color.Gray else Color.Black
        )
    }
}
