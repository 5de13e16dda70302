/*
 * Renders a code-editing field whose visible text is a syntax-coloured copy laid under a
 * BasicTextField with transparent glyphs, with an optional column of line numbers beside it. Edits
 * update a local text state first and are then passed on through onCodeChange. Both layout
 * branches share that state, the computed line list and the highlighted AnnotatedString. Whether
 * the theme is dark is worked out from the background's brightness by the private helpers at the
 * end, and that flag picks the cursor colour and is passed to syntaxHighlight.
 */
package com.altevel.editor.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * readOnly goes to whichever text field is shown. lineNumbers chooses between the two layouts
 * below, which differ only in the gutter, the sizing and the padding.
 */
@Composable
fun CodeEditor(
    code: String,
    onCodeChange: (String) -> Unit,
    language: String = "kotlin",
    modifier: Modifier = Modifier,
    readOnly: Boolean = false,
    lineNumbers: Boolean = true,
) {
    // Keyed on code, so a new code value from the caller throws away local edits and starts again
    // from that value. Between such changes, typing lives only in this state, and the caller sees
    // it through onCodeChange.
    var text by remember(code) { mutableStateOf(code) }
    // Decided by the background's brightness rather than a system setting: a background whose
    // weighted brightness is above 0.5 counts as light.
    val isDark = !MaterialTheme.colorScheme.isLight()
    // Gives one gutter number per line. An empty text still yields one line, and a trailing
    // newline adds an empty last line, so "a\n" shows 1 and 2.
    val lines = text.lines()

    val cursorColor = if (isDark) Color.White else Color.Black

    // Highlighting runs again only when language, text or isDark change, so recompositions for any
    // other reason reuse the last result.
    val annotatedText = remember(language, text, isDark) {
        syntaxHighlight(text, language, isDark)
    }

    Column(
        modifier = modifier.background(MaterialTheme.colorScheme.background)
    ) {
        if (lineNumbers) {
            Row(modifier = Modifier.fillMaxSize()) {
                // The gutter numbers use the same 14sp monospace style as the editor, so each
                // number has the same font size as the code rows.
                Column(
                    modifier = Modifier
                        .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f))
                        .padding(horizontal = 8.dp, vertical = 4.dp)
                ) {
                    // Only the index is used; the content of each line is ignored.
                    lines.forEachIndexed { index, _ ->
                        Text(
                            text = "${index + 1}",
                            style = TextStyle(
                                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.4f),
                                fontSize = 14.sp,
                                fontFamily = FontFamily.Monospace
                            )
                        )
                    }
                }
                // Weight 1f gives the field all the width the gutter leaves. horizontalScroll lets
                // long lines run past that width instead of being squeezed.
                BasicTextField(
                    value = text,
                    onValueChange = { newValue: String ->
                        text = newValue
                        onCodeChange(newValue)
                    },
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = 8.dp, vertical = 4.dp)
                        .horizontalScroll(rememberScrollState()),
                    readOnly = readOnly,
                    // Transparent glyphs: the highlighted copy below shows through them
                    textStyle = TextStyle(
                        color = Color.Transparent,
                        fontSize = 14.sp,
                        fontFamily = FontFamily.Monospace
                    ),
                    cursorBrush = SolidColor(cursorColor),
                    decorationBox = { innerTextField ->
                        Box {
                            // matchParentSize sizes the coloured copy to the Box that the inner
                            // field measures, so the copy never changes the Box's size.
                            Text(
                                text = annotatedText,
                                style = TextStyle(
                                    color = MaterialTheme.colorScheme.onBackground,
                                    fontSize = 14.sp,
                                    fontFamily = FontFamily.Monospace
                                ),
                                modifier = Modifier.matchParentSize()
                            )
                            // Drawn after the highlighted Text, so the real field with cursor and
                            // selection sits on top; both use the same 14sp monospace style so
                            // the field's transparent glyphs overlap the coloured ones exactly.
                            innerTextField()
                        }
                    }
                )
            }
        } else {
            // The same overlaid field as in the gutter branch, but it fills the whole Column and
            // uses an even 8dp padding.
            BasicTextField(
                value = text,
                onValueChange = { newValue: String ->
                    text = newValue
                    onCodeChange(newValue)
                },
                modifier = Modifier
                    .fillMaxSize()
                    .padding(8.dp)
                    .horizontalScroll(rememberScrollState()),
                readOnly = readOnly,
                // Transparent glyphs: the highlighted copy below shows through them
                textStyle = TextStyle(
                    color = Color.Transparent,
                    fontSize = 14.sp,
                    fontFamily = FontFamily.Monospace
                ),
                cursorBrush = SolidColor(cursorColor),
                decorationBox = { innerTextField ->
                    Box {
                        Text(
                            text = annotatedText,
                            style = TextStyle(
                                color = MaterialTheme.colorScheme.onBackground,
                                fontSize = 14.sp,
                                fontFamily = FontFamily.Monospace
                            ),
                            modifier = Modifier.matchParentSize()
                        )
                        innerTextField()
                    }
                }
            )
        }
    }
}

// Extension to check if the color scheme is light
private fun ColorScheme.isLight(): Boolean = background.luminance() > 0.5f
/**
 * Weights red, green and blue by 0.299, 0.587 and 0.114, which add up to 1, so the result stays
 * between 0 and 1. A grey of 0.6 on every channel gives 0.6 and counts as light, while 0.4 counts
 * as dark.
 */
private fun Color.luminance(): Float = red * 0.299f + green * 0.587f + blue * 0.114f
