// Stand-in for the TV's remote control: starts the stand-in API server (unless snailbox.api.url names one) and the
// app on the Tv stand-in, keeps it running in real time, and reads commands from standard input, one a line:
// UP DOWN LEFT RIGHT ENTER MENU BACK, wait N (seconds of the app's time), push {json}, shot FILE.png, quit.
// After each command it prints the screen. Not a test: README shows how to start it.
package tv

import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode
import shopbox.ShopBoxServer
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.system.exitProcess

@RunWith(RobolectricTestRunner::class)
// the stand-in server below starts on the JDK's TLS, which fails once Robolectric puts Conscrypt first
@ConscryptMode(ConscryptMode.Mode.OFF)
class TvRemote {
    @Test
    fun run() {
        val lines = LinkedBlockingQueue<String>()
        Thread { generateSequence(::readLine).forEach { lines.put(it) }; lines.put("quit") }.apply { isDaemon = true }.start()
        val tv = Tv().start()
        println(tv.screen())
        var last = System.currentTimeMillis()
        while (true) {
            val line = lines.poll(50, TimeUnit.MILLISECONDS)?.trim()
            val now = System.currentTimeMillis()
            tv.pump(now - last, 0)
            last = now
            if (line.isNullOrEmpty()) continue
            val command = line.substringBefore(' ')
            val arg = line.substringAfter(' ', "")
            try {
                when (command) {
                    "quit" -> return
                    "wait" -> tv.pump(arg.toLong() * 1000).until(500) { false }
                    "push" -> tv.push(arg)
                    "shot" -> tv.shot(arg)
                    else -> tv.key(command.uppercase())
                }
            } catch (e: Exception) {
                println("error: $e")
            }
            last = System.currentTimeMillis()
            println(tv.screen())
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            if (System.getProperty("snailbox.api.url") == null) {
                val server = ShopBoxServer(args.firstOrNull()?.toInt() ?: 8099)
                server.start()
                System.setProperty("snailbox.api.url", server.baseUrl())
            }
            println("api: " + System.getProperty("snailbox.api.url"))
            JUnitCore.runClasses(TvRemote::class.java).failures.forEach { println(it.trace) }
            exitProcess(0)
        }
    }
}
