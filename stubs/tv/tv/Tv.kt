// Stand-in for the TV box and its remote control, on Robolectric: starts the app from its launcher entry, runs the
// activities and services that the app starts (and finishes or stops them), answers the permission prompt by granting
// what the manifest asks for, delivers pushes to the app's push receiver, sends the remote's keys (with the focus
// moves that Android's input pipeline makes) and describes the screen. TvRemote drives it from standard input.
package tv

import android.app.Activity
import android.app.Dialog
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.test.platform.app.InstrumentationRegistry
import cn.jpush.android.api.JPushInterface
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.MemoryChunkType
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

class Tv {
    val app = RuntimeEnvironment.getApplication()
    private val stack = mutableListOf<ActivityController<out Activity>>()
    private val services = mutableMapOf<String, ServiceController<out Service>>()
    private var answered: Any? = null
    private var lastKey = 0L
    private var lastToast: CharSequence? = null

    val activity: Activity? get() = stack.lastOrNull()?.get()

    val runningServices: Map<String, Service> get() = services.mapValues { it.value.get() }

    init {
        // This host cannot load Fresco's native memory library (a device would): its image pipeline gets heap buffers.
        Fresco.initialize(app, ImagePipelineConfig.newBuilder(app).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build(), null, false)
        // A TV has no touch screen: its windows are never in touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
    }

    fun start(): Tv {
        launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        return until { false }
    }

    /** Lets [ms] of the app's time pass, in steps, with a little real time for its background work. */
    fun pump(ms: Long, realPerStep: Long = 5): Tv {
        var left = ms
        do {
            val step = minOf(left, 500L)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            settle()
            if (realPerStep > 0) Thread.sleep(realPerStep)
            left -= step
        } while (left > 0)
        return this
    }

    /** Runs the app's due work in real time until [done] holds or [timeoutMs] of real time pass. */
    fun until(timeoutMs: Long = 1500, done: () -> Boolean): Tv {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            settle()
            if (done()) break
            Thread.sleep(10)
        }
        return this
    }

    private fun launch(intent: Intent) {
        val previous = stack.lastOrNull()
        previous?.pause()
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        stack.add(Robolectric.buildActivity(type, intent).setup())
        previous?.stop()
    }

    private fun settle() {
        val shadowApp = shadowOf(app)
        while (true) {
            val intent = shadowApp.nextStartedActivity ?: break
            if (intent.component != null) launch(intent) // the permission prompt is answered below
        }
        while (true) {
            val intent = shadowApp.nextStartedService ?: break
            val name = intent.component!!.className
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(name) as Class<Service>
            services.getOrPut(name) { Robolectric.buildService(type, intent).create() }.startCommand(0, 1)
        }
        while (true) {
            val intent = shadowApp.nextStoppedService ?: break
            services.remove(intent.component!!.className)?.destroy()
        }
        for (controller in stack.toList()) {
            if (controller.get().isFinishing) {
                val top = controller === stack.last()
                if (top) controller.pause().stop()
                controller.destroy()
                stack.remove(controller)
                if (top) stack.lastOrNull()?.restart()?.resume()
            }
        }
        val top = activity ?: return
        val request = shadowOf(top).lastRequestedPermission
        if (request != null && request !== answered) {
            answered = request
            val asked = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions.orEmpty()
            val granted = request.requestedPermissions.filter { it in asked }
            shadowOf(app).grantPermissions(*granted.toTypedArray())
            top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                request.requestedPermissions.map { if (it in granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }.toIntArray())
        }
    }

    /** Turns the box off: every activity and service ends. */
    fun close() {
        stack.asReversed().forEach { it.pause().stop().destroy() }
        stack.clear()
        services.values.forEach { it.destroy() }
        services.clear()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** The window that takes the keys: a showing dialog's, else the activity's. */
    private fun focusRoot(activity: Activity) = dialog()?.window?.decorView ?: activity.window.decorView

    /** The remote: UP, DOWN, LEFT, RIGHT, ENTER, MENU, BACK. */
    fun key(name: String): Tv {
        val code = KeyEvent.keyCodeFromString("KEYCODE_" + if (name == "ENTER") "DPAD_CENTER" else if (name in DIRECTIONS) "DPAD_$name" else name)
        Thread.sleep(maxOf(0L, lastKey + 130 - System.currentTimeMillis()))
        lastKey = System.currentTimeMillis()
        val activity = activity ?: return this
        val dialog = dialog()
        val root = focusRoot(activity)
        val send = { e: KeyEvent -> dialog?.dispatchKeyEvent(e) ?: activity.dispatchKeyEvent(e) }
        val handled = send(KeyEvent(KeyEvent.ACTION_DOWN, code))
        send(KeyEvent(KeyEvent.ACTION_UP, code))
        val direction = DIRECTIONS[name]
        if (!handled && direction != null) {
            val focused = root.findFocus()
            if (focused == null) root.requestFocus(direction) else focused.focusSearch(direction)?.requestFocus(direction)
        }
        return until(300) { false }
    }

    /** Hands a custom message to the app's push receiver, as the push service does. */
    fun push(json: String): Tv {
        app.sendBroadcast(Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.packageName)
            .putExtra(JPushInterface.EXTRA_EXTRA, json))
        return until(500) { false }
    }

    /** A picture of the screen. A TV draws all the time: Fresco's pictures fade in from their first frame drawn. */
    fun shot(file: String): Tv {
        val view = activity!!.window.decorView
        val bitmap = Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        pump(GenericDraweeHierarchyBuilder.DEFAULT_FADE_DURATION.toLong())
        bitmap.eraseColor(0)
        view.draw(Canvas(bitmap))
        FileOutputStream(File(file)).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return this
    }

    /** The resumed activity, the fragments shown, the visible texts and the focused view. */
    fun screen(): String {
        val activity = activity ?: return "activity: none"
        val out = StringBuilder("activity: ${activity.javaClass.simpleName}\n")
        if (activity is FragmentActivity) out.append("fragments: ${shown(activity.supportFragmentManager.fragments).joinToString()}\n")
        out.append("texts: ${texts.joinToString(" | ")}\n")
        val toast = ShadowToast.getTextOfLatestToast()
        if (toast != null && toast != lastToast) out.append("toast: $toast\n")
        lastToast = toast
        val focused = focusRoot(activity).findFocus()
        out.append("focused: ${describe(focused)}")
        return out.toString()
    }

    /** The visible texts of the resumed activity's windows: its own, its dialogs' and its popups'. */
    val texts: List<String>
        get() {
            val activity = activity ?: return emptyList()
            val windows = ReflectionHelpers.callStaticMethod<Any>(Class.forName("android.view.WindowManagerGlobal"), "getInstance")
            return ReflectionHelpers.callInstanceMethod<Array<String>>(windows, "getViewRootNames")
                .map { ReflectionHelpers.callInstanceMethod<View>(windows, "getRootView", ReflectionHelpers.ClassParameter.from(String::class.java, it)) }
                .filter { (it.layoutParams as WindowManager.LayoutParams).token === activity.window.attributes.token || it.context === activity }
                .flatMap { texts(it) }
        }

    private fun shown(fragments: List<Fragment>): List<String> = fragments.filter { it.isAdded && !it.isHidden && it.view?.isShown == true }
        .flatMap { listOf(it.javaClass.simpleName) + shown(it.childFragmentManager.fragments) }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun describe(view: View?): String {
        view ?: return "none"
        val id = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault("") else ""
        val text = texts(view).joinToString(" ").take(60)
        return "${view.javaClass.simpleName} $id $text".trim()
    }

    companion object {
        val DIRECTIONS = mapOf("UP" to View.FOCUS_UP, "DOWN" to View.FOCUS_DOWN, "LEFT" to View.FOCUS_LEFT, "RIGHT" to View.FOCUS_RIGHT)
    }
}
