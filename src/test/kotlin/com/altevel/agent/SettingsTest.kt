/*
 * Drives Settings and the screens under it from the chat's top bar, with one local server per test
 * instance. The first test checks that the AMOLED switch, the theme and the font size survive a
 * new view model and return to defaults after Clear Settings Data. Others check that the chosen
 * provider and model reach the request and that the memory and personality prompts show in the
 * reply. The last two check that About closes with Back and that a theme choice sets the editor's
 * background pixel. Native graphics mode lets pixel() read drawn colours.
 */
package com.altevel.agent

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isOff
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.altevel.agent.di.AppModule
import com.altevel.testing.FakeKeyStoreRule
import com.altevel.testing.StandInLlmServer
import com.google.gson.JsonParser
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The Settings screen and the screens it opens, driven from the chat's top bar. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsTest {
    @get:Rule(order = 0) val keyStore = FakeKeyStoreRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private val server = StandInLlmServer().start()

    @After fun stopServer() = server.close()

    private fun openSettings() = rule.onNodeWithContentDescription("Settings").performClick()
    private fun back() = rule.onNodeWithContentDescription("Back").performClick()
    /**
     * Scrolls to the row first, so rows further down the list can still be tapped.
     */
    private fun open(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()
    /**
     * Requires the node to be selectable, so other text with the same label is not matched.
     */
    private fun option(label: String) = hasText(label) and isSelectable()
    /**
     * Matches nodes whose semantics role is Button.
     */
    private val isButton = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)
    /**
     * Waits up to 10 seconds for at least one node to match, and fails the test on timeout.
     */
    private fun await(matcher: SemanticsMatcher) =
        rule.waitUntil(10_000) { rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun settingsAreStoredForANewViewModelAndClearedToDefaults() {
        openSettings()
        // Flips the AMOLED Mode switch from off to on, the state the later checks expect.
        rule.onNodeWithTag("AMOLED Mode").performScrollTo().performClick()
        rule.onNode(option("Light")).performScrollTo().performClick()
        // SetProgress moves the slider straight to 20, with no drag.
        rule.onNodeWithTag("Font Size").performScrollTo()
            .performSemanticsAction(SemanticsActions.SetProgress) { it(20f) }
        await(hasText("Font Size: 20"))

        // Leaving drops this entry's view model; opening again builds a new one from storage.
        back()
        openSettings()
        await(hasTestTag("AMOLED Mode") and isOn())
        await(option("Light") and isSelected())
        await(hasText("Font Size: 20"))

        // Clearing must restore the defaults: AMOLED off, the System theme and font size 16.
        open("Clear Settings Data")
        await(hasTestTag("AMOLED Mode") and isOff())
        await(option("System") and isSelected())
        await(hasText("Font Size: 16"))
    }

    @Test
    fun chosenProviderGetsTheChat() {
        // The provider's base URL points at the server before the provider is chosen.
        secureStorage().storeBaseUrl("ollama", server.baseUrl)
        openSettings()
        rule.onNode(option("Ollama")).performScrollTo().performClick()
        back()
        rule.sendChat("hello")
        rule.waitForText("received: hello")
        // This provider sends to /api/chat rather than /chat/completions.
        assertEquals("/api/chat", server.takeRequest().path)
    }

    @Test
    fun pickedModelIsShownAndSent() {
        val model = "qwen/qwen3-coder:free"
        secureStorage().storeBaseUrl("openrouter", server.baseUrl)
        openSettings()
        open("Model Selection")
        // Tapping the model's row selects it.
        open(model)
        back()
        rule.onNodeWithText(model).assertExists()
        rule.sendChat("hello")
        rule.waitForText("received: hello")
        // Parses the JSON body the server received and reads its model field.
        val body = JsonParser.parseString(server.takeRequest().body.readUtf8()).asJsonObject
        assertEquals(model, body["model"].asString)

        // A custom id, entered below the list on this small screen, is stored trimmed.
        openSettings()
        open("Model Selection")
        // The one clickable with the Button role other than Back. The test expects it to open the
        // custom id field, and onNode fails if several nodes match.
        rule.onNode(hasClickAction() and isButton and !hasContentDescription("Back")).performClick()
        // onLast picks the last text field, the custom id field below the list.
        rule.onAllNodes(hasSetTextAction()).onLast().performTextInput("  acme/small-screen-1b ")
        rule.onNodeWithText("Select").performClick()
        back()
        rule.onNodeWithText("acme/small-screen-1b").assertExists()
        rule.sendChat("again")
        rule.waitForText("received: again")
        val custom = JsonParser.parseString(server.takeRequest().body.readUtf8()).asJsonObject
        assertEquals("acme/small-screen-1b", custom["model"].asString)
    }

    @Test
    fun memoryPromptAndPersonalityReachTheModel() {
        secureStorage().storeBaseUrl("openrouter", server.baseUrl)
        openSettings()
        open("Memory")
        // The Memory screen's single text field holds the system prompt.
        rule.onNode(hasSetTextAction()).performTextReplacement("Answer in haiku")
        open("Save Prompt")
        back()
        back()
        rule.sendChat("hello")
        // The reply reports the system prompt the server received, in brackets after the echo.
        rule.waitForText("received: hello [system: Answer in haiku]")

        openSettings()
        open("Personalities")
        open("Code Reviewer")
        back()
        back()
        rule.sendChat("again")
        // Choosing Code Reviewer changes the system text the server reports.
        rule.waitForText("received: again [system: You are a strict senior code reviewer.")
    }

    @Test
    fun aboutOpensFromSettingsAndBackReturns() {
        openSettings()
        open("About SigmaCode")
        rule.onNodeWithText("Autonomous AI Coding Agent for Android").assertIsDisplayed()
        back()
        // About's line is gone after Back, and the Settings list shows again.
        rule.onNodeWithText("Autonomous AI Coding Agent for Android").assertDoesNotExist()
        rule.onNodeWithText("Clear Settings Data").assertExists()
    }

    @Test
    fun themeChoiceSetsTheColourScheme() {
        // A workspace file gives the File Manager something to open.
        File(AppModule.workspaceDir(rule.activity), "a.txt").writeText("x")
        openSettings()
        // Toggles Dynamic Color before any theme is chosen; both expected pixels are read in that
        // state.
        rule.onNodeWithTag("Dynamic Color").performScrollTo().performClick()
        rule.onNode(option("Light")).performScrollTo().performClick()
        // Expected values are lower-case hex strings, in the form pixel() returns.
        assertEditorBackground("ffffffff")
        rule.onNode(option("Dark")).performScrollTo().performClick()
        assertEditorBackground("ff0d1117")
    }

    /**
     * The code editor paints MaterialTheme.colorScheme.background: read it from the drawn window
     * below the text, once the activity's theme has followed the stored setting.
     */
    private fun assertEditorBackground(expected: String) {
        open("File Manager")
        open("a.txt")
        // Holds the last colour read, so the assertion can report it.
        var seen = ""
        // runCatching swallows the wait's timeout, so a mismatch fails on the assertEquals below,
        // which shows the colour seen.
        runCatching { rule.waitUntil(5_000) { pixel().also { seen = it } == expected } }
        assertEquals(expected, seen)
        // The first Back leaves the editor for the File Manager, and the second returns to
        // Settings.
        back()
        back()
    }

    private fun pixel(): String {
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // Samples the point at three quarters of the width and height, read as the area below the
        // text. toHexString gives lower-case hex, matching the expected strings.
        return Integer.toHexString(bitmap.getPixel(view.width * 3 / 4, view.height * 3 / 4))
    }
}
