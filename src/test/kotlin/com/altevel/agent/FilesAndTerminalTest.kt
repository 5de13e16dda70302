/*
 * Writes files straight into the app's workspace directory, then opens them through Settings. The
 * File Manager test edits and saves a file, then checks that the drawn window contains a pixel in
 * a keyword syntax colour. syntaxHighlight is checked on its own against one line of code. The
 * Terminal test requires two commands to print their output and a third to be refused.
 */
package com.altevel.agent

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.altevel.agent.di.AppModule
import com.altevel.editor.ui.SyntaxColors
import com.altevel.editor.ui.syntaxHighlight
import com.altevel.testing.FakeKeyStoreRule
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The workspace as the File Manager, the code editor and the Terminal show it. */
@RunWith(RobolectricTestRunner::class)
class FilesAndTerminalTest {
    @get:Rule(order = 0) val keyStore = FakeKeyStoreRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, so the directory is looked up for the current activity on each read.
     */
    private val workspace: File get() = AppModule.workspaceDir(rule.activity)

    private fun openFromSettings(row: String) {
        rule.onNodeWithContentDescription("Settings").performClick()
        rule.onNodeWithText(row).performScrollTo().performClick()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun fileManagerOpensEditsAndSavesAWorkspaceFile() {
        // Written before Settings opens, so the File Manager lists it.
        val file = File(workspace, "Main.kt").apply { writeText("val a = 1") }
        openFromSettings("File Manager")
        rule.onNodeWithText("Main.kt").performClick()
        // The editor is the text field holding the file's contents.
        val editor = rule.onNode(hasSetTextAction() and hasText("val a = 1"))
        editor.performTextReplacement("val a = 2")
        rule.onNodeWithContentDescription("Save").performClick()
        rule.onNodeWithText("Saved").assertExists()
        // Save writes through to the same file on disk.
        assertEquals("val a = 2", file.readText())
        // The keyword shows in its syntax colour on screen
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
        // Copies every pixel, width times height, row by row, with the row stride equal to the
        // width.
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        // Either scheme's keyword colour passes, so the check holds whichever theme the activity
        // picked.
        val keyword = listOf(SyntaxColors.Dark.keyword.toArgb(), SyntaxColors.Light.keyword.toArgb())
        assertTrue(pixels.any { it in keyword })
    }

    @Test
    fun syntaxHighlightColoursKeywordStringAndComment() {
        val code = "val s = \"hi\" // note"
        // Maps each span back to the text it covers and its colour, in the order the spans are
        // listed.
        val spans = syntaxHighlight(code, "kotlin", isDark = true).spanStyles
            .map { code.substring(it.start, it.end) to it.item.color }
        val dark = SyntaxColors.Dark
        // Exactly these three spans in this order; any extra span, such as one for the name s,
        // fails the test.
        assertEquals(
            listOf<Pair<String, Color>>("val" to dark.keyword, "\"hi\"" to dark.string, "// note" to dark.comment),
            spans
        )
    }

    @Test
    fun terminalRunsAllowedCommandsAndRefusesOthers() {
        // Gives ls a known name to list.
        File(workspace, "notes.txt").writeText("x")
        openFromSettings("Terminal")
        run("echo hi")
        awaitOutputLine("hi")
        run("ls")
        awaitOutputLine("notes.txt")
        run("whoami")
        // The refusal message names the command it refused.
        rule.waitForText("Command not allowed: whoami")
    }

    private fun run(command: String) {
        // performTextInput adds to the text already in the field rather than replacing it.
        rule.onNodeWithTag("terminalInput").performTextInput(command)
        rule.onNodeWithContentDescription("Run").performClick()
    }

    /** Waits for a text node with a line equal to [line], so the echoed "$ command" is not enough. */
    private fun awaitOutputLine(line: String) {
        // A node matches when any of its texts, split into lines, has a line exactly equal to
        // line. For hi, a line reading "$ echo hi" fails to match, but an output line hi matches.
        val matcher = SemanticsMatcher("has output line '$line'") { node ->
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { line in it.text.lines() }
        }
        // Polls for up to 10 seconds for at least one matching node.
        rule.waitUntil(10_000) { rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
    }
}
