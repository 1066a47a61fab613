/*
 * Keeps one process-wide Room database that init builds on a background thread; snailMainDB()
 * hands it out and throws until that build has finished, so callers must wait for init to complete
 * first.
 */
package com.snail.snailbox.db

import android.content.Context

import androidx.room.Room

import com.snail.snailbox.db.database.SnailMain

import kotlin.concurrent.thread

class DataBaseHelper {

    companion object {
        val instance: DataBaseHelper by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { DataBaseHelper() }
    }

    private var snailMainDB: SnailMain? = null
    private var isInit = false

    fun init(context: Context) {
        synchronized(this) {
            // The database is built on a background thread
            thread {
                // A thread started after a build has finished returns here, which stops later init
                // calls from building the database again.
                if (isInit) {
                    return@thread
                }
                snailMainDB = Room.databaseBuilder(context, SnailMain::class.java, "snail_main.db").build()
                isInit = true
            }
        }
    }

    fun snailMainDB(): SnailMain {
        return snailMainDB ?: throw NullPointerException("SnailMainDB 没有初始化")
    }

}
