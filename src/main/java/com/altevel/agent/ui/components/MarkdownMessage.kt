/*
 * Renders a chat message's lightweight markdown as one styled Compose Text. parseMarkdown walks
 * the content line by line and gives each line a single block style chosen by its prefix: header,
 * bullet or quote. Lines with no such prefix are scanned for inline code, bold and italic spans.
 * Everything goes into one AnnotatedString, which MarkdownMessage shows with a fixed
 * terminal-colored body style. Fence lines are dropped, but each line between fences is still
 * parsed on its own like any other line.
 */
package com.altevel.agent.ui.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp
import com.altevel.core.theme.terminalBlue
import com.altevel.core.theme.terminalGreen
import com.altevel.core.theme.terminalSurface
import com.altevel.core.theme.terminalText
import com.altevel.core.theme.terminalYellow

/**
 * Markdown message renderer for chat messages.
 * Supports: bold, italic, inline code, headers, bullet lists, blockquotes.
 */
@Composable
fun MarkdownMessage(
    content: String,
    modifier: Modifier = Modifier,
) {
    // Spans below set only the attributes they change, so this base style supplies color, size and
    // line height for plain runs, bullet text and unmatched markers left as literal text.
    val annotatedText = parseMarkdown(content)
    Text(
        text = annotatedText,
        modifier = modifier,
        style = MaterialTheme.typography.bodyMedium.copy(
            color = terminalText,
            fontSize = 15.sp,
            lineHeight = 22.sp,
        )
    )
}

@Composable
private fun parseMarkdown(text: String): AnnotatedString {
    return buildAnnotatedString {
        val lines = text.lines()
        // Each line is handled independently, so no formatting carries across line breaks. Branch
        // order is safe for headers because "## x" does not start with "# ", since its second
        // character is '#'.
        lines.forEachIndexed { index, line ->
            when {
                // Code fence
                line.startsWith("```") -> {
                    // Fence lines themselves are not rendered
                }
                // Header 1
                line.startsWith("# ") -> {
                    // Example: "# Title" yields "Title" at 22sp bold green, and the prefix is
                    // removed. Header, bullet and quote lines never reach the inline scanner, so
                    // markers inside them stay literal.
                    withStyle(SpanStyle(
                        color = terminalGreen,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold,
                    )) { append(line.removePrefix("# ")) }
                }
                // Header 2
                line.startsWith("## ") -> {
                    withStyle(SpanStyle(
                        color = terminalGreen,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                    )) { append(line.removePrefix("## ")) }
                }
                // Header 3
                line.startsWith("### ") -> {
                    withStyle(SpanStyle(
                        color = terminalGreen,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                    )) { append(line.removePrefix("### ")) }
                }
                // Bullet list
                line.startsWith("- ") || line.startsWith("* ") -> {
                    withStyle(SpanStyle(color = terminalBlue)) {
                        append("• ")
                    }
                    // Both prefixes are stripped in turn, so "- * x" leaves just "x" after the
                    // blue bullet.
                    append(line.removePrefix("- ").removePrefix("* "))
                }
                // Blockquote
                line.startsWith("> ") -> {
                    // Example: "> note" becomes "│ note" in dimmed italic text.
                    withStyle(SpanStyle(
                        color = terminalText.copy(alpha = 0.7f),
                        fontStyle = FontStyle.Italic,
                    )) { append("│ ${line.removePrefix("> ")}") }
                }
                else -> {
                    // Inline formatting: bold, italic, code
                    var remaining = line
                    // Each pass either consumes text through a closing marker, which is at least
                    // one character past the opener, or appends the rest and breaks, so the loop
                    // always terminates.
                    while (remaining.isNotEmpty()) {
                        val codeIdx = remaining.indexOf("`")
                        val boldIdx = remaining.indexOf("**")
                        // A '*' that begins a "**" is not counted as italic. This means "**b**" is
                        // read as bold, while a lone '*' before any "**" still opens italic.
                        val italicIdx = remaining.indexOf("*").let { i ->
                            if (i >= 0 && i == boldIdx) -1 else i
                        }

                        // The earliest marker wins. Ties cannot happen, because code and bold
                        // start on different characters and italic is cleared when it shares
                        // bold's index.
                        val matches = listOf(
                            codeIdx.takeIf { it >= 0 }?.let { it to "code" },
                            boldIdx.takeIf { it >= 0 }?.let { it to "bold" },
                            italicIdx.takeIf { it >= 0 }?.let { it to "italic" }
                        ).filterNotNull().sortedBy { it.first }

                        if (matches.isEmpty()) {
                            append(remaining)
                            break
                        }

                        // Example: in "use `x` now", codeIdx is 4, so "use " is appended plain,
                        // then "x" in monospace, and remaining becomes " now".
                        val (idx, type) = matches.first()
                        append(remaining.substring(0, idx))

                        when (type) {
                            "code" -> {
                                // The search starts after the opener. If no closing backtick
                                // exists, the rest of the line is appended verbatim, and any later
                                // markers on it stay unformatted.
                                val endIdx = remaining.indexOf("`", idx + 1)
                                if (endIdx >= 0) {
                                    withStyle(SpanStyle(
                                        color = terminalYellow,
                                        fontFamily = FontFamily.Monospace,
                                        background = terminalSurface,
                                    )) { append(remaining.substring(idx + 1, endIdx)) }
                                    remaining = remaining.substring(endIdx + 1)
                                } else {
                                    append(remaining.substring(idx))
                                    break
                                }
                            }
                            "bold" -> {
                                // Example: "****" finds endIdx 2, appends an empty bold span, and
                                // leaves remaining empty.
                                val endIdx = remaining.indexOf("**", idx + 2)
                                if (endIdx >= 0) {
                                    withStyle(SpanStyle(
                                        color = terminalText,
                                        fontWeight = FontWeight.Bold,
                                    )) { append(remaining.substring(idx + 2, endIdx)) }
                                    remaining = remaining.substring(endIdx + 2)
                                } else {
                                    append(remaining.substring(idx))
                                    break
                                }
                            }
                            "italic" -> {
                                // The closing marker is the next single '*', so "*x* y" gives
                                // italic "x" followed by plain " y".
                                val endIdx = remaining.indexOf("*", idx + 1)
                                if (endIdx >= 0) {
                                    withStyle(SpanStyle(
                                        color = terminalText,
                                        fontStyle = FontStyle.Italic,
                                    )) { append(remaining.substring(idx + 1, endIdx)) }
                                    remaining = remaining.substring(endIdx + 1)
                                } else {
                                    append(remaining.substring(idx))
                                    break
                                }
                            }
                        }
                    }
                }
            }
            // A newline is placed between lines but not after the last one. Dropped fence lines
            // still leave an empty line, so the output keeps the input's line count.
            if (index < lines.size - 1) append("\n")
        }
    }
}
