package com.altevel.editor.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle

/**
 * The token colours for one background brightness.
 */
data class SyntaxColors(
    val keyword: Color,
    val string: Color,
    val comment: Color,
    val number: Color
) {
    companion object {
        /** For a dark background. */
        val Dark = SyntaxColors(
            keyword = Color(0xFF569CD6),
            string = Color(0xFFCE9178),
            comment = Color(0xFF6A9955),
            number = Color(0xFFB5CEA8)
        )

        /** For a light background. */
        val Light = SyntaxColors(
            keyword = Color(0xFF0000FF),
            string = Color(0xFFA31515),
            comment = Color(0xFF008000),
            number = Color(0xFF098658)
        )
    }
}

private val kotlinKeywords = listOf(
    "package", "import", "class", "interface", "object", "fun", "val", "var", "if", "else", "when",
    "for", "while", "do", "return", "break", "continue", "try", "catch", "finally", "throw", "is",
    "in", "as", "typealias", "this", "super", "null", "true", "false", "override", "open", "private",
    "protected", "public", "internal", "abstract", "final", "data", "sealed", "enum", "companion",
    "inline", "suspend", "lateinit", "const", "vararg", "by", "init", "constructor", "where", "out",
    "reified", "annotation", "operator", "infix", "tailrec", "external", "noinline", "crossinline",
    "value"
)

private val javaKeywords = listOf(
    "abstract", "assert", "boolean", "break", "byte", "case", "catch", "char", "class", "const",
    "continue", "default", "do", "double", "else", "enum", "extends", "final", "finally", "float",
    "for", "goto", "if", "implements", "import", "instanceof", "int", "interface", "long", "native",
    "new", "package", "private", "protected", "public", "return", "short", "static", "strictfp",
    "super", "switch", "synchronized", "this", "throw", "throws", "transient", "try", "void",
    "volatile", "while", "true", "false", "null", "var", "record", "yield"
)

private val pythonKeywords = listOf(
    "False", "None", "True", "and", "as", "assert", "async", "await", "break", "class", "continue",
    "def", "del", "elif", "else", "except", "finally", "for", "from", "global", "if", "import", "in",
    "is", "lambda", "nonlocal", "not", "or", "pass", "raise", "return", "try", "while", "with",
    "yield"
)

private val javascriptKeywords = listOf(
    "break", "case", "catch", "class", "const", "continue", "debugger", "default", "delete", "do",
    "else", "export", "extends", "finally", "for", "function", "if", "import", "in", "instanceof",
    "let", "new", "return", "super", "switch", "this", "throw", "try", "typeof", "var", "void",
    "while", "with", "yield", "async", "await", "of", "static", "null", "undefined", "true", "false",
    "interface", "type", "enum", "implements", "readonly"
)

private fun keywordRule(words: List<String>) =
    SyntaxRule(Regex("\\b(?:" + words.joinToString("|") + ")\\b")) { it.keyword }

// Integers, decimals, exponents and hex, with an optional type suffix such as 1L or 2.5f.
private val numberRule = SyntaxRule(
    Regex("\\b(?:0[xX][0-9a-fA-F]+|\\d+(?:\\.\\d+)?(?:[eE][+-]?\\d+)?)[fFdDlL]?\\b")
) { it.number }

// Single-line strings in either quote, with backslash escapes; an unclosed quote is not a string.
private val stringRules = listOf(
    SyntaxRule(Regex("\"(?:\\\\.|[^\"\\\\\\n])*\"")) { it.string },
    SyntaxRule(Regex("'(?:\\\\.|[^'\\\\\\n])*'")) { it.string }
)

private val cCommentRules = listOf(
    SyntaxRule(Regex("//.*")) { it.comment },
    SyntaxRule(Regex("/\\*[\\s\\S]*?\\*/")) { it.comment }
)

private val hashCommentRules = listOf(
    SyntaxRule(Regex("#.*")) { it.comment }
)

// Order matters: rules later in a list paint over earlier ones where they overlap, so a keyword
// inside a string or comment takes the string or comment colour.
private val kotlinRules = listOf(keywordRule(kotlinKeywords), numberRule) + stringRules + cCommentRules
private val javaRules = listOf(keywordRule(javaKeywords), numberRule) + stringRules + cCommentRules
private val pythonRules = listOf(keywordRule(pythonKeywords), numberRule) + stringRules + hashCommentRules
private val javascriptRules = listOf(keywordRule(javascriptKeywords), numberRule) + stringRules + cCommentRules
private val jsonRules = listOf(numberRule) + stringRules
private val plainRules = listOf(numberRule) + stringRules + cCommentRules

private fun rulesFor(language: String): List<SyntaxRule> = when (language.lowercase()) {
    "kotlin" -> kotlinRules
    "java" -> javaRules
    "python" -> pythonRules
    "javascript" -> javascriptRules
    "json" -> jsonRules
    else -> plainRules
}

/**
 * Colours keywords, numbers, strings and comments of [text]. Every rule's matches are added as
 * spans over the full text in rule order; where spans overlap the later one wins when drawn.
 */
fun syntaxHighlight(text: String, language: String, isDark: Boolean): AnnotatedString {
    val colors = if (isDark) SyntaxColors.Dark else SyntaxColors.Light
    val builder = AnnotatedString.Builder(text)
    for (rule in rulesFor(language)) {
        val style = SpanStyle(color = rule.color(colors))
        for (match in rule.regex.findAll(text)) {
            builder.addStyle(style, match.range.first, match.range.last + 1)
        }
    }
    return builder.toAnnotatedString()
}
