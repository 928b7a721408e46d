/*
 * Declares the Room database over the seasoning, cooking-record and cooking-goods tables, along
 * with the steps that bring an older file up to its schema. Each step is a MigrationImpl holding a
 * lambda, and DatabaseProvider hands them all to Room. Two steps rebuild a table inside their own
 * transaction: they create a copy, fill it, drop the old table and rename the copy. The other
 * steps create tables or add columns in place.
 */
package com.rendazo.dish.match.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import com.rendazo.dish.match.db.dao.AppDao
import com.rendazo.dish.match.entity.CookFoodEntity
import com.rendazo.dish.match.entity.CookFoodGoodsEntity
import com.rendazo.dish.match.entity.SeasoningEntity

/**
 * Room opens the file at version 7 and chains the registered migrations by start and end version
 * to reach it. No schema file is exported.
 */
@Database(
    entities = [SeasoningEntity::class, CookFoodEntity::class, CookFoodGoodsEntity::class],
    version = 7,
    exportSchema = false
)
/**
 * Room generates the concrete subclass and, after migrating, compares the tables with these
 * entities, failing the open on any mismatch.
 */
abstract class AppDatabase : RoomDatabase() {
    abstract fun appDao(): AppDao
}

/**
 * Rebuilds dm_seasoning so that the old create_time column comes out as createTime, while the
 * other columns keep their names and types.
 */
val MIGRATION_1_2 = MigrationImpl(1, 2) { writableDatabase: SupportSQLiteDatabase ->
    @Suppress("TooGenericExceptionCaught")
    try {
        writableDatabase.beginTransaction()
        writableDatabase.execSQL(
            """
            CREATE TABLE `dm_seasoning_new` (
            `id` INTEGER NOT NULL, 
            `name` TEXT, 
            `weight` INTEGER, 
            `sort` INTEGER NOT NULL,
            `isDel` INTEGER NOT NULL,
            `createTime` INTEGER NOT NULL,
             PRIMARY KEY(`id`)
             )
        """
        )
        // Copies by position, so the SELECT list must follow the new table's column order:
        // create_time lands in createTime, the sixth column.
        writableDatabase.execSQL(
            """
            INSERT INTO dm_seasoning_new 
            SELECT id, name, weight, sort, isDel, create_time
            FROM dm_seasoning
        """
        )
        // The old table is dropped only after every row has been copied, and the rename gives the
        // copy the table name the entity expects.
        writableDatabase.execSQL("DROP TABLE dm_seasoning")
        writableDatabase.execSQL("ALTER TABLE dm_seasoning_new RENAME TO dm_seasoning")
        writableDatabase.setTransactionSuccessful()
    } catch (e: Throwable) {
        e.printStackTrace()
        // Thrown on, so Room fails the open instead of taking the version as reached.
        throw e
    } finally {
        // Commits only if setTransactionSuccessful was reached; after an exception everything
        // rolls back and the old table stays untouched.
        writableDatabase.endTransaction()
    }
}

/**
 * Creates the two cooking tables; IF NOT EXISTS leaves an existing table of the same name as it
 * is, whatever its columns.
 */
val MIGRATION_3_4 = MigrationImpl(3, 4) { writableDatabase: SupportSQLiteDatabase ->
    // 创建菜品材料实体类的表格
    writableDatabase.execSQL(
        """
            CREATE TABLE IF NOT EXISTS `dm_cook_food` (
                `foodId` INTEGER PRIMARY KEY NOT NULL,
                `foodName` TEXT,
                `canteenId` INTEGER,
                `cookedFoodWeight` INTEGER NOT NULL,
                `isDel` INTEGER NOT NULL,
                `createTime` TEXT NOT NULL
            )
        """
    )

    // 创建菜品材料商品实体类的表格
    writableDatabase.execSQL(
        """
            CREATE TABLE IF NOT EXISTS `dm_cook_food_goods` (
                `goodsId` INTEGER PRIMARY KEY NOT NULL,
                `goodsName` TEXT,
                `foodId` INTEGER NOT NULL,
                `relateionType` INTEGER NOT NULL,
                `allEdible` INTEGER NOT NULL,
                `useWeight` INTEGER NOT NULL,
                `isDel` INTEGER NOT NULL,
                `createTime` TEXT NOT NULL
            )
        """
    )
}

/**
 * SQLite needs a non-null default to add a NOT NULL column, so every existing goods row gets sort
 * 0.
 */
val MIGRATION_4_5 = MigrationImpl(4, 5) { writableDatabase: SupportSQLiteDatabase ->
    //为表格添加新的列 sort
    val alterSql = "ALTER TABLE dm_cook_food_goods ADD sort INTEGER DEFAULT (0) NOT NULL"
    writableDatabase.execSQL(alterSql)
}

/**
 * Gives dm_cook_food_goods a new integer key, id, so goodsId is no longer the key and the same
 * goods can appear under more than one food.
 */
val MIGRATION_5_6 = MigrationImpl(5, 6) { writableDatabase: SupportSQLiteDatabase ->
    @Suppress("TooGenericExceptionCaught")
    try {
        writableDatabase.beginTransaction()
        writableDatabase.execSQL(
            """
                CREATE TABLE IF NOT EXISTS `dm_cook_food_goods_new` (
                    `id` INTEGER PRIMARY KEY NOT NULL,
                    `goodsId` INTEGER NOT NULL,
                    `goodsName` TEXT,
                    `foodId` INTEGER NOT NULL,
                    `relateionType` INTEGER NOT NULL,
                    `allEdible` INTEGER NOT NULL,
                    `useWeight` INTEGER NOT NULL,
                    `sort` INTEGER NOT NULL DEFAULT 0,
                    `isDel` INTEGER NOT NULL,
                    `createTime` TEXT NOT NULL
                )
            """
        )
        // NULL in the INTEGER PRIMARY KEY column makes SQLite assign the next rowid, so three rows
        // copied into the empty table get ids 1, 2 and 3.
        writableDatabase.execSQL(
            """
                INSERT INTO dm_cook_food_goods_new 
                SELECT NULL, goodsId, goodsName, foodId, relateionType, allEdible, useWeight, sort, isDel, createTime
                FROM dm_cook_food_goods
            """
        )
        writableDatabase.execSQL("DROP TABLE dm_cook_food_goods")
        writableDatabase.execSQL("ALTER TABLE dm_cook_food_goods_new RENAME TO dm_cook_food_goods")
        writableDatabase.setTransactionSuccessful()
    } catch (e: Throwable) {
        e.printStackTrace()
        throw e
    } finally {
        // Runs on both paths; without setTransactionSuccessful, the copy, drop and rename are
        // rolled back together.
        writableDatabase.endTransaction()
    }
}

/**
 * Adds the columns that DeviceConfigActivity and SubmitFoodActivity save: the goods of each
 * seasoning cell, the meal of a cooking record and the names of its goods. Existing rows get null.
 */
val MIGRATION_6_7 = MigrationImpl(6, 7) { writableDatabase: SupportSQLiteDatabase ->
    listOf(
        "dm_seasoning" to "goodsId TEXT", "dm_seasoning" to "goodsName TEXT",
        "dm_seasoning" to "goodsOrRelationCode TEXT", "dm_seasoning" to "relateionType INTEGER",
        "dm_seasoning" to "materialType INTEGER", "dm_seasoning" to "allEdible INTEGER",
        "dm_seasoning" to "useWeight REAL", "dm_seasoning" to "popularName TEXT",
        "dm_seasoning" to "canteenId TEXT", "dm_seasoning" to "relateionType_dictText TEXT",
        "dm_seasoning" to "foodId TEXT", "dm_cook_food" to "dinnerType TEXT",
        "dm_cook_food_goods" to "popularName TEXT", "dm_cook_food_goods" to "canteenId TEXT",
        "dm_cook_food_goods" to "relateionType_dictText TEXT",
    ).forEach { (table, column) ->
        writableDatabase.execSQL("ALTER TABLE $table ADD $column")
    }
}
