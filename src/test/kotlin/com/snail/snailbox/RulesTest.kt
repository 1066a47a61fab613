/*
 * Checks Constant.formatPosterLevelRes, which picks a poster's level icon from its level and type.
 */
package com.snail.snailbox

import com.snail.snailbox.util.Constant
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RulesTest {

    @Test
    fun posterLevelIconDependsOnLevelAndOnVideoPosters() {
        // With type 3, level 400 gives S_gif and 300 gives A_gif. With other types, 400 gives S
        // and 300 gives A. Level 280 has no icon except the plain gif for type 3, and level 0
        // stays transparent even for type 3.
        assertEquals(R.drawable.icon_poster_level_s, Constant.formatPosterLevelRes(400, 2))
        assertEquals(R.drawable.icon_poster_level_s_gif, Constant.formatPosterLevelRes(400, 3))
        assertEquals(R.drawable.icon_poster_level_a, Constant.formatPosterLevelRes(300, 1))
        assertEquals(R.drawable.icon_poster_level_a_gif, Constant.formatPosterLevelRes(300, 3))
        assertEquals(R.color.transparent, Constant.formatPosterLevelRes(280, 2))
        assertEquals(R.drawable.icon_poster_level_gif, Constant.formatPosterLevelRes(280, 3))
        assertEquals(R.color.transparent, Constant.formatPosterLevelRes(0, 3))
    }
}
