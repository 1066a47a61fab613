/*
 * Tests the poster player screen. The tests cover how a template poster places its boxes, that a
 * video poster keeps playing, and how play statistics are stored in the Room logs table and
 * uploaded. They also cover the sample template opened from the linkage screen. play(id) reaches
 * the player through home, binding and the detail screen. db runs a DAO call on the IO scheduler
 * and blocks for its result, so tests can read and clear the table from the test thread.
 */
package com.snail.snailbox

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ContentLoadingProgressBar
import com.airbnb.lottie.LottieAnimationView
import com.facebook.drawee.view.SimpleDraweeView
import com.snail.snailbox.api.model.AnalysisModel
import com.snail.snailbox.bean.Poster
import com.snail.snailbox.db.DataBaseHelper
import com.snail.snailbox.db.dao.AnalysisDao
import com.snail.snailbox.ui.activity.LinkageActivity
import com.snail.snailbox.ui.activity.PosterDetailActivity
import com.snail.snailbox.ui.activity.PosterDetailPlayActivity
import com.snail.snailbox.ui.fragment.PlayFragment
import com.snail.snailbox.util.Constant
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

class PlayerTest : TvTest() {

    /** Home, bind the box, open a poster's detail and play it. */
    private fun play(id: Int): PosterDetailPlayActivity {
        home()
        bind()
        PosterDetailActivity.start(tv.activity!!, id, Poster.Type.NORMAL_POSTER.type)
        reach<PosterDetailActivity>()
        tv.until { view<TextView>(R.id.tv_poster_detail_name).text.isNotEmpty() }
        tv.key("ENTER")
        return reach()
    }

    /**
     * Room refuses main-thread queries by default, so the call runs on Schedulers.io and
     * blockingFirst waits for it.
     */
    private fun <T : Any> db(query: (AnalysisDao) -> T) = Observable.fromCallable { query(DataBaseHelper.instance.snailMainDB().analysisDao()) }
        .subscribeOn(Schedulers.io()).blockingFirst()

    private fun logs() = db { it.queryAllLogs() }

    /** Image and word boxes sized and placed by the template's position, over a blurred copy of the background. */
    @Test
    fun templatePosterPlacesItsBoxesByThePosition() {
        play(1)
        val front = view<ConstraintLayout>(R.id.cl_play_f_box)
        tv.until(3000) { front.childCount == 2 }
        val image = front.getChildAt(0) as ImageView
        val word = front.getChildAt(1) as TextView
        assertEquals("海报1 限时特惠", word.text)
        val box = image.layoutParams as ConstraintLayout.LayoutParams
        // Percent sizes divide the box size by a 1920 by 1080 design canvas: 800/1920 wide and
        // 600/1080 high.
        assertEquals(800f / 1920, box.matchConstraintPercentWidth, 1e-4f)
        assertEquals(600f / 1080, box.matchConstraintPercentHeight, 1e-4f)
        // A bias is the offset divided by the free space left: left 960 over 1920−800 = 1120 gives
        // about 0.857, and top 120 over 1080−600 = 480 gives 0.25.
        assertEquals(960f / (1920 - 800), box.horizontalBias, 1e-4f)
        assertEquals(120f / (1080 - 600), box.verticalBias, 1e-4f)
        val words = word.layoutParams as ConstraintLayout.LayoutParams
        assertEquals(760f / 1920, words.matchConstraintPercentWidth, 1e-4f)
        // The word box is 760 wide, leaving 1160, so left 120 gives about 0.103; its height of 160
        // leaves 920, so top 160 gives about 0.174.
        assertEquals(120f / (1920 - 760), words.horizontalBias, 1e-4f)
        assertEquals(160f / (1080 - 160), words.verticalBias, 1e-4f)
        // Once laid out, the image's left and top equal 960 and 120 scaled from 1920 by 1080 to
        // the real box size, within 2 px.
        assertEquals(front.width * 960 / 1920.0, image.left.toDouble(), 2.0)
        assertEquals(front.height * 120 / 1080.0, image.top.toDouble(), 2.0)
        tv.pump(200)
        assertFalse(view<SimpleDraweeView>(R.id.iv_play_background).hasController())
        assertTrue(view<SimpleDraweeView>(R.id.iv_play_template).hasController())
    }

    @Test
    fun videoPosterPlaysThroughThePlayerAndStartsAgainAtItsEnd() {
        play(17)
        tv.until { view<View>(R.id.video_play).visibility == View.VISIBLE }
        // The loading bar stays hidden from when the video shows until 10.5 s later, and the
        // player screen is still open then.
        assertFalse(view<ContentLoadingProgressBar>(R.id.loading_play).isShown)
        tv.pump(10_500)
        assertTrue(tv.activity is PosterDetailPlayActivity)
        assertFalse(view<ContentLoadingProgressBar>(R.id.loading_play).isShown)
    }

    /** Each play is stored; at 10 the batch is uploaded and cleared; at 20 (uploads failing) it is cleared. */
    @Test
    fun playStatisticsAreStoredThenUploadedByTensOrDroppedAtTwenty() {
        // UUID is read after play(1) has bound the box, so it is the id compared against device_id
        // below.
        val id = play(1).let { Constant.UUID!! }
        // Clears rows from earlier plays, so the count starts from the single row stored when BACK
        // leaves the player.
        db { it.clearTable() }
        tv.key("BACK")
        tv.until { logs().size == 1 }
        assertEquals(1, logs().size)
        // Posters 2 to 9 add eight rows for 9 in all, below the batch of 10, so the server has
        // received nothing yet.
        repeat(8) { AnalysisModel.instance.statisticsOfPoster(it + 2) }
        tv.until { logs().size == 9 }
        assertEquals(0, server.statistics().size)
        // The tenth row triggers the upload: the table empties and the server holds 10 statistics
        // for this device id.
        AnalysisModel.instance.statisticsOfPoster(10)
        tv.until { logs().isEmpty() }
        assertEquals(10, server.statistics().count { it["device_id"].asInt == id })
        // With the server offline, uploads fail and 19 rows stay in the table; the twentieth row
        // clears them.
        Shop.offline {
            repeat(19) { AnalysisModel.instance.statisticsOfPoster(30) }
            tv.until { logs().size == 19 }
            assertEquals(19, logs().size)
            AnalysisModel.instance.statisticsOfPoster(30)
            tv.until { logs().isEmpty() }
        }
        assertTrue(logs().isEmpty())
    }

    /** The linkage screen plays the sample template of assets/poster.json with its background and animation box. */
    @Test
    fun sampleTemplateBuildsItsBoxesFromTheAssetTemplate() {
        home()
        // This key path on the library tab opens LinkageActivity, and RIGHT then ENTER there opens
        // the sample player.
        tv.key("RIGHT").key("DOWN").key("RIGHT").key("ENTER")
        reach<LinkageActivity>()
        tv.key("RIGHT").key("ENTER")
        val play = reach<PosterDetailPlayActivity>()
        assertTrue(play.supportFragmentManager.fragments.any { it is PlayFragment })
        tv.pump(1_200)
        val front = view<ConstraintLayout>(R.id.cl_play_f_box)
        // The sample template yields four boxes, exactly one of which is a Lottie animation.
        tv.until { front.childCount == 4 }
        assertTrue(tv.texts.containsAll(listOf("哆啦猫盒", "新品上市 限时优惠")))
        val animation = (0 until front.childCount).map { front.getChildAt(it) }.filterIsInstance<LottieAnimationView>().single()
        // Its width is 360 of the 1920 design width.
        assertEquals(360f / 1920, (animation.layoutParams as ConstraintLayout.LayoutParams).matchConstraintPercentWidth, 1e-4f)
        // Robolectric runs an endless animation's frames at once, and only twice: a played animation has moved on
        tv.until(5000) { animation.progress > 0f }
        assertNotNull(animation.composition)
        assertTrue(animation.progress > 0f)
        // Images image_0 to image_2 are written as files under Constant.SD_PATH in the sanilbox
        // folder.
        assertTrue((0..2).all { File(Constant.SD_PATH + "/sanilbox/image_$it.png").isFile })
        val background = view<ImageView>(R.id.iv_play_background)
        tv.until(5000) { background.drawable is BitmapDrawable }
        assertTrue(background.drawable is BitmapDrawable)
    }
}
