/*
 * Runs a tool call by its name against files under baseDir, a child process or an HTTP URL, and
 * wraps the text it produces in a ToolResult. execute picks the handler on the IO dispatcher. Each
 * file handler passes its path through resolveFile, which throws for a path outside baseDir, and
 * execute turns any thrown exception into an error result. Missing arguments and unknown tool
 * names come back as ordinary text with isError false. Output sizes are capped: files at 500,000
 * bytes, search results at 50 paths, and command and HTTP output at 10,000 characters.
 */
package com.altevel.ai.tools

import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit
import java.util.regex.PatternSyntaxException
import kotlin.concurrent.thread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Default tool executor that runs the built-in tools relative to a base directory.
 */
class DefaultToolExecutor(
    private val baseDir: File
) : ToolExecutor {

    /**
     * Runs on Dispatchers.IO because every handler blocks on disk, process or network I/O.
     */
    override suspend fun execute(call: ToolCall): ToolResult = withContext(Dispatchers.IO) {
        try {
            val result = when (call.name) {
                "read_file" -> readFile(call.arguments)
                "write_file" -> writeFile(call.arguments)
                "search_files" -> searchFiles(call.arguments)
                "execute_command" -> executeCommand(call.arguments)
                "open_url" -> openUrl(call.arguments)
                else -> "Unknown tool: ${call.name}"
            }
            ToolResult(call.id, call.name, result, false)
        } catch (e: Exception) {
            // Exceptions from the handlers, such as the SecurityException from resolveFile or an
            // I/O failure, are reported with isError true; a null message gives "Error: null".
            ToolResult(call.id, call.name, "Error: ${e.message}", true)
        }
    }

    private fun readFile(args: Map<String, String>): String {
        val path = args["path"] ?: return "Missing 'path' argument"
        val file = resolveFile(path)
        if (!file.exists()) return "File not found: $path"
        if (!file.isFile) return "Not a file: $path"
        // length() counts bytes, so the limit is 500,000 bytes, not characters.
        if (file.length() > 500_000) return "File too large (>500KB)"
        return file.readText()
    }

    private fun writeFile(args: Map<String, String>): String {
        val path = args["path"] ?: return "Missing 'path' argument"
        val content = args["content"] ?: return "Missing 'content' argument"
        val file = resolveFile(path)
        // Creates any missing parent directories; an existing file is overwritten.
        file.parentFile?.mkdirs()
        file.writeText(content)
        return "File written successfully: $path (${content.length} chars)"
    }

    private fun searchFiles(args: Map<String, String>): String {
        val directory = args["directory"] ?: "."
        val pattern = args["pattern"] ?: return "Missing 'pattern' argument"
        val dir = resolveFile(directory)
        if (!dir.exists() || !dir.isDirectory) return "Directory not found: $directory"

        val results = mutableListOf<String>()
        // A pattern that is not a valid regex, such as the glob "*.kt", is read as a glob
        val regex = try { Regex(pattern) } catch (e: PatternSyntaxException) {
            // For "*.kt" the pieces "" and ".kt" are escaped and joined with ".*", giving a regex
            // that fully matches any name ending in ".kt", such as "Main.kt".
            Regex(pattern.split("*").joinToString(".*") { Regex.escape(it) })
        }
        val root = baseDir.canonicalFile // dir is canonical, so the results are relative to this
        dir.walkTopDown().forEach { f ->
            if (f.name.contains(pattern, ignoreCase = true) || f.name.matches(regex)) {
                results.add(f.relativeTo(root).path)
            }
        }
        // Only the first 50 paths are returned, one per line.
        return if (results.isEmpty()) "No files found matching '$pattern'"
        else results.take(50).joinToString("\n")
    }

    private fun executeCommand(args: Map<String, String>): String {
        val command = args["command"] ?: return "Missing 'command' argument"
        
        // Only commands whose name is in this list may run, named exactly as listed
        val allowedCommands = listOf("ls", "cat", "pwd", "echo", "find", "grep", "head", "tail", "wc", "mkdir", "touch", "rm", "cp", "mv", "git", "python", "python3", "node", "npm", "gradle", "./gradlew")
        // The command runs through ProcessBuilder with no shell, so pipes, redirects and globs
        // reach the program as plain arguments.
        val tokens = splitCommand(command)
        val cmdName = tokens.firstOrNull().orEmpty()
        // A blank command gives an empty name, which is refused.
        if (cmdName !in allowedCommands) {
            return "Command not allowed: $cmdName. Allowed: ${allowedCommands.joinToString(", ")}"
        }

        val process = ProcessBuilder(tokens)
            .directory(baseDir)
            .redirectErrorStream(true)
            .start()
        process.outputStream.close() // No input is given, so a command that reads it sees its end
        // A command still running after five minutes is stopped; what it printed until then is returned
        thread(isDaemon = true) { if (!process.waitFor(5, TimeUnit.MINUTES)) process.destroyForcibly() }
        // Reads the merged stdout and stderr until the stream closes; the 10,000-character cut
        // happens only after the whole output is read.
        val output = process.inputStream.bufferedReader().readText()
        process.waitFor()
        return output.take(10_000) // Limit output size
    }

    /**
     * Splits on whitespace outside quotes and drops the quote marks, with no escape handling: grep
     * "a b" x.txt gives grep, a b and x.txt. An empty pair of quotes still yields an empty token,
     * and an unclosed quote takes the rest of the line.
     */
    private fun splitCommand(command: String): List<String> {
        val tokens = mutableListOf<String>()
        val current = StringBuilder()
        var quote: Char? = null
        var inToken = false
        for (c in command) {
            when {
                quote != null -> if (c == quote) quote = null else current.append(c)
                c == '\'' || c == '"' -> { quote = c; inToken = true }
                c.isWhitespace() -> if (inToken) {
                    tokens.add(current.toString())
                    current.setLength(0)
                    inToken = false
                }
                else -> { current.append(c); inToken = true }
            }
        }
        if (inToken) tokens.add(current.toString())
        return tokens
    }

    private fun openUrl(args: Map<String, String>): String {
        val url = args["url"] ?: return "Missing 'url' argument"
        // A URL whose connection is not an HttpURLConnection fails this cast, and execute reports
        // the exception.
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.connectTimeout = 15_000
        connection.readTimeout = 15_000
        return try {
            val status = connection.responseCode
            // responseCode sends the request; error statuses read errorStream, which may be null
            // and then gives an empty body.
            val body = (if (status < 400) connection.inputStream else connection.errorStream)
                ?.bufferedReader()?.use { it.readText() }.orEmpty()
            "HTTP $status\n${body.take(10_000)}" // Same limit as command output
        } finally {
            connection.disconnect()
        }
    }

    /** Resolves [path] against the workspace; a path that leads outside it is refused. */
    private fun resolveFile(path: String): File {
        val f = File(path)
        // canonicalFile removes ".." and follows symbolic links, so "../x" resolves outside
        // baseDir and the check below refuses it.
        val resolved = (if (f.isAbsolute) f else File(baseDir, path)).canonicalFile
        // Kotlin's File.startsWith compares whole path components, so a sibling directory whose
        // name merely begins with baseDir's name does not count as inside.
        if (!resolved.startsWith(baseDir.canonicalFile)) throw SecurityException("Path outside the workspace: $path")
        return resolved
    }
}
