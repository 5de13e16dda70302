/*
 * Dagger module that builds one Room database file and hands out its four DAOs and three
 * repositories. The database and the repositories are singletons. The DAO providers have no scope,
 * so each injection asks the one database for its DAO again. The repositories are built only from
 * DAOs, so every piece of data reaches them through this single database.
 */
package com.altevel.storage.di

import android.content.Context
import androidx.room.Room
import com.altevel.storage.AppDatabase
import com.altevel.storage.dao.ConversationDao
import com.altevel.storage.dao.MessageDao
import com.altevel.storage.dao.ModelDao
import com.altevel.storage.dao.SettingsDao
import com.altevel.storage.repository.ConversationRepository
import com.altevel.storage.repository.ModelRepository
import com.altevel.storage.repository.SettingsRepository
import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Singleton

@Module
object StorageModule {
    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): AppDatabase =
        Room.databaseBuilder(context, AppDatabase::class.java, "sigmacode.db").build()

    @Provides
    fun provideConversationDao(db: AppDatabase): ConversationDao = db.conversationDao()

    @Provides
    fun provideMessageDao(db: AppDatabase): MessageDao = db.messageDao()

    @Provides
    fun provideModelDao(db: AppDatabase): ModelDao = db.modelDao()

    @Provides
    fun provideSettingsDao(db: AppDatabase): SettingsDao = db.settingsDao()

    /**
     * This repository gets both the conversation DAO and the message DAO, so it works across both
     * tables.
     */
    @Provides
    @Singleton
    fun provideConversationRepository(conversationDao: ConversationDao, messageDao: MessageDao) =
        ConversationRepository(conversationDao, messageDao)

    @Provides
    @Singleton
    fun provideModelRepository(modelDao: ModelDao) = ModelRepository(modelDao)

    @Provides
    @Singleton
    fun provideSettingsRepository(settingsDao: SettingsDao) = SettingsRepository(settingsDao)
}
