/*
 * Forwards Aria download-group failure, running and completion callbacks to the PlayerFragment
 * given to setListener, asserting each task is non-null.
 */
package com.snail.snailbox.ui.fragment

import com.arialyy.aria.core.scheduler.NormalTaskListener
import com.arialyy.aria.core.task.DownloadGroupTask

// Aria looks this proxy up by the "$$DownloadGroupListenerProxy" class name suffix
class `PlayerFragment$$DownloadGroupListenerProxy`:NormalTaskListener<DownloadGroupTask>(){

    /**
     * Assigned only in setListener, so that call must come before any callback, or reading obj
     * throws.
     */
    private lateinit var obj: PlayerFragment

    override fun onTaskFail(task: DownloadGroupTask?, e: java.lang.Exception?) {
        obj.taskGroupFail(task!!)
    }

    override fun onTaskRunning(task: DownloadGroupTask?) {
        obj.taskGroupRunning(task!!)
    }

    override fun onTaskComplete(task:DownloadGroupTask?) {
        obj.taskGroupComplete(task!!)
    }

    override fun setListener(listener: Any?) {
        this.obj =listener as PlayerFragment
    }


}
