package com.snail.snailbox

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.snail.snailbox.ui.activity.HomeActivity
import com.snail.snailbox.util.Constant
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers
import shopbox.ShopBoxServer
import timber.log.Timber
import tv.Tv

/** Tests that start the app on the TV stand-in against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
abstract class TvTest {
    val server: ShopBoxServer get() = Shop.server
    val tv: Tv

    init {
        // Touching the server starts it and sets the API property before Tv starts the app.
        Shop.server
        // Each test starts unbound, whatever an earlier test in this process left.
        Constant.IS_BIND = false
        tv = Tv()
    }

    @After
    fun off() = tv.close()

    /** Splash, then Home, where the My tab registers the box with the server. */
    fun home(): Tv = tv.start().pump(5000).until(3000) { tv.activity is HomeActivity && Constant.UUID != 0 && count(R.id.rv_home_recommend_poster) > 0 }

    /** The shop's phone app binds the box after scanning its QR code; the push service tells the box. */
    fun bind(): Int {
        val id = Constant.UUID!!
        server.bind(id)
        tv.push("""{"type":1}""")
        tv.until { Constant.IS_BIND }
        return id
    }

    /** The shop turns its rolling notice off and the push service tells the box (5), which hides the notice; answers the
     *  errors that the app logged meanwhile. */
    fun pushRollOff(): List<Throwable> {
        // Reads the server's private "seed" by reflection; single throws unless exactly one
        // broadcast setting has type 4.
        val roll = ReflectionHelpers.getField<JsonObject>(server, "seed").getAsJsonArray("broadcast_settings")
            .map { it.asJsonObject }.single { it["type"].asInt == 4 }
        val errors = mutableListOf<Throwable>()
        val log = object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
                t?.let { errors.add(it) }
            }
        }
        // The change is made in the server's live seed, so finally puts it back for later tests.
        roll.addProperty("is_play", 0)
        // Planted only around the push, so only errors logged while it is handled are returned.
        Timber.plant(log)
        try {
            tv.push("""{"type":5}""").until { !view<View>(R.id.cl_play_notice).isShown }
        } finally {
            Timber.uproot(log)
            roll.addProperty("is_play", 1)
        }
        return errors
    }

    inline fun <reified T : Activity> reach(): T {
        tv.until(3000) { tv.activity is T }
        return tv.activity as T
    }

    fun <T : View> view(id: Int): T = tv.activity!!.findViewById(id)

    fun count(recycler: Int) = view<RecyclerView>(recycler).adapter!!.itemCount

    /** Clicks [child] of the item at adapter [position] of [recycler]. */
    fun click(recycler: Int, position: Int, child: Int) {
        val list = view<RecyclerView>(recycler)
        list.scrollToPosition(position)
        // Scrolling lays items out later, so the holder can be null until then.
        tv.until { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(child).performClick()
        // Lets 300 ms pass for the click to take effect.
        tv.until(300) { false }
    }
}
