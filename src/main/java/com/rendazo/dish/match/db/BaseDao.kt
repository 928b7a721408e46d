/*
 * Generic insert, update and delete for entity DAOs. REPLACE removes a row whose key clashes
 * before inserting, and update and delete match rows by primary key.
 */
package com.rendazo.dish.match.db

import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Update

/**
 *
 * 增删改查基础方法封装
 */
interface BaseDao<T : BaseEntity> {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(item: T): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(items: List<T>): Array<Long>

    @Update
    suspend fun update(item: T)

    @Delete
    suspend fun delete(item: T)
}
