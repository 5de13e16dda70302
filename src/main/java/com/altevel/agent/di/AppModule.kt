package com.altevel.agent.di

import android.content.Context
import com.altevel.ai.tools.DefaultToolExecutor
import com.altevel.ai.tools.ToolExecutor
import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File

@Module
object AppModule {
    /**
     * The agent's workspace: the tools, the file manager and the terminal all work in it.
     */
    fun workspaceDir(context: Context): File = File(context.filesDir, "workspace").apply { mkdirs() }

    @Provides
    fun provideToolExecutor(@ApplicationContext context: Context): ToolExecutor =
        DefaultToolExecutor(workspaceDir(context))
}
