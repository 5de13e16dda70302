/*
 * Declares the schema for each of the five tools that DefaultToolExecutor dispatches by name. Each
 * schema gives the tool name, a description and its parameters, keyed by the argument names the
 * executor reads. ALL_TOOLS collects all five in one list.
 */
package com.altevel.ai.tools

/**
 * Predefined tool definitions.
 */
val READ_FILE_TOOL = ToolDefinition(
    name = "read_file",
    description = "Read the contents of a file at a given path",
    parameters = mapOf(
        "path" to ToolParameter("string", "Absolute or relative file path", required = true)
    )
)

val WRITE_FILE_TOOL = ToolDefinition(
    name = "write_file",
    description = "Write content to a file at a given path",
    parameters = mapOf(
        "path" to ToolParameter("string", "File path", required = true),
        "content" to ToolParameter("string", "File content", required = true)
    )
)

/**
 * When a call leaves out directory, the executor searches from ".", which is baseDir.
 */
val SEARCH_FILES_TOOL = ToolDefinition(
    name = "search_files",
    description = "Search for files matching a pattern in a directory",
    parameters = mapOf(
        "directory" to ToolParameter("string", "Directory to search in", required = true),
        "pattern" to ToolParameter("string", "Search pattern or regex", required = true)
    )
)

val EXECUTE_COMMAND_TOOL = ToolDefinition(
    name = "execute_command",
    description = "Execute a shell command and return the output",
    parameters = mapOf(
        "command" to ToolParameter("string", "Command to execute", required = true)
    )
)

val OPEN_URL_TOOL = ToolDefinition(
    name = "open_url",
    description = "Open a URL and return the page content or status",
    parameters = mapOf(
        "url" to ToolParameter("string", "URL to open", required = true)
    )
)

/**
 * A tool added here also needs its name handled in DefaultToolExecutor.execute, which otherwise
 * returns "Unknown tool".
 */
val ALL_TOOLS = listOf(READ_FILE_TOOL, WRITE_FILE_TOOL, SEARCH_FILES_TOOL, EXECUTE_COMMAND_TOOL, OPEN_URL_TOOL)
