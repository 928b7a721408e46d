/*
 * Turns a lambda into a Room Migration for one version step; migrate runs the block on the
 * database Room passes in.
 */
package com.rendazo.dish.match.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class MigrationImpl(startVersion: Int, endVersion: Int, private val block: (SupportSQLiteDatabase) -> Unit) : Migration(startVersion, endVersion) {
    override fun migrate(database: SupportSQLiteDatabase) {
        block(database)
    }
}
