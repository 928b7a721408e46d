/*
 * Builds the Room database the first time instance is read, registering the migration steps; later
 * reads of instance return that same database.
 */
package com.rendazo.dish.match.db

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase

class DatabaseProvider(private val context: Context) {

    val instance by lazy {
        // Takes the application context, so the database does not keep a reference to the context
        // passed in.
        Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "app_dish_match.db").addCallback(object : RoomDatabase.Callback() {
            override fun onCreate(db: SupportSQLiteDatabase) {
            }
        })
            .addMigrations(MIGRATION_1_2, MIGRATION_3_4, MIGRATION_4_5, MIGRATION_5_6, MIGRATION_6_7)
            .build()
    }

}
