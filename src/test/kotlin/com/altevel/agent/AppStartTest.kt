/*
 * Launches MainActivity with no stored data and checks the empty chat screen: no conversation
 * selected, the first preloaded model name shown, and the prompt to start a new chat. It then
 * draws the window's decor view into a bitmap and writes it as a PNG file. Drawing real pixels
 * needs Robolectric's native graphics mode, which is set on the class.
 */
package com.altevel.agent

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.altevel.core.util.Constants
import com.altevel.testing.FakeKeyStoreRule
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start: MainActivity opens the chat screen. The README's start command runs this test; it
 * leaves target/screenshots/chat.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @get:Rule(order = 0) val keyStore = FakeKeyStoreRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startsOnTheChatScreen() {
        rule.onNodeWithText("No conversation selected").assertExists()
        rule.onNodeWithText(Constants.PRELOADED_MODELS.first()).assertExists()
        rule.onNodeWithText("Start new chat").assertExists()

        val view = rule.activity.window.decorView
        // The bitmap has the decor view's size, so the view must already be laid out when the test
        // body runs.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative to the test's working directory. mkdirs creates the missing
        // folders, and parentFile is not null because the path has a folder part.
        val file = File("target/screenshots/chat.png").apply { parentFile!!.mkdirs() }
        // PNG is lossless, so the quality value 100 has no effect on the output.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
