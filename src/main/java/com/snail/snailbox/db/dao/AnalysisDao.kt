/*
 * Room DAO over the logs table that reads every row, deletes all rows, or inserts one entity,
 * replacing any row whose key clashes.
 */
package com.snail.snailbox.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.snail.snailbox.db.entity.AnalysisEntity

@Dao
interface AnalysisDao {

    @Query("select * from logs")
    fun queryAllLogs(): List<AnalysisEntity>

    @Query("delete from logs")
    fun clearTable()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: AnalysisEntity)
}
