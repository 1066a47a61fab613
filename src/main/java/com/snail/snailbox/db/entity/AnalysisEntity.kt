package com.snail.snailbox.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 海报播放统计
 */
@Entity(tableName = "logs")
data class AnalysisEntity(
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0,
    var poster_id: Int = 0,
    var brand_id: Int = 0,
    var times: Int = 1,
    var kind: Int = 0,
    var duration: Long = 0
)
