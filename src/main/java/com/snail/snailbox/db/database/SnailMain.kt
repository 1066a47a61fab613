/*
 * Room database at schema version 1 whose only entity is AnalysisEntity; Room generates the
 * analysisDao implementation, and schema export is off.
 */
package com.snail.snailbox.db.database

import androidx.room.Database
import androidx.room.RoomDatabase

import com.snail.snailbox.db.dao.AnalysisDao
import com.snail.snailbox.db.entity.AnalysisEntity

@Database(entities = [AnalysisEntity::class], version = 1, exportSchema = false)
abstract class SnailMain : RoomDatabase() {

    abstract fun analysisDao(): AnalysisDao
}
