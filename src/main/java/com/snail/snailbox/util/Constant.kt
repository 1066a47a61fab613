/*
 * Holds process-wide mutable session values, storage folder names and the external storage root.
 * It also maps a poster level and type to a badge resource.
 */
package com.snail.snailbox.util

import android.os.Environment

import com.snail.snailbox.R

object Constant {

    var TOKEN: String? = null
    var UUID: Int? = null
    var IS_BIND: Boolean = false
    var CITY: String = ""
    var PROVINCE: String = ""
    const val FONT_PATH = "/sanilfont"
    const val MATERIAL_PATH = "/sanilbox"
    const val VIDEO_PATH = "/sanilvideo"

    val SD_PATH: String = Environment.getExternalStorageDirectory().path

    const val JPUSH_TAG = 505

    var CLIENT_VERSION: String? = null

    /**
     * Level 400 with type 3 gives the animated S icon, any other type the static one; 280 gets an
     * icon only for type 3. Every other case is transparent.
     */
    fun formatPosterLevelRes(level: Int, type: Int): Int {
        return when (level) {
            400 -> if (type == 3) R.drawable.icon_poster_level_s_gif else R.drawable.icon_poster_level_s
            300 -> if (type == 3) R.drawable.icon_poster_level_a_gif else R.drawable.icon_poster_level_a
            280 -> if (type == 3) R.drawable.icon_poster_level_gif else R.color.transparent
            else -> R.color.transparent
        }
    }

}
