/*
 * Forwards Aria download-group callbacks for failure, running and completion to the matching
 * task-group methods of the PlayFragment given to setListener, unwrapping the nullable task first.
 */
package com.snail.snailbox.ui.fragment

import com.arialyy.aria.core.scheduler.NormalTaskListener
import com.arialyy.aria.core.task.DownloadGroupTask

class `PlayFragment$$DownloadGroupListenerProxy` : NormalTaskListener<DownloadGroupTask>() {
    private var obj: PlayFragment? = null

    override fun onTaskFail(task: DownloadGroupTask?, e: Exception?) {
        obj!!.taskGroupFail(task!!)
    }

    override fun onTaskRunning(task: DownloadGroupTask?) {
        obj!!.taskGroupRunning(task!!)
    }

    override fun onTaskComplete(task: DownloadGroupTask?) {
        obj!!.taskGroupComplete(task!!)
    }

    /**
     * This must run before any callback arrives, or obj!! throws.
     */
    override fun setListener(obj: Any?) {
        this.obj = obj as PlayFragment
    }

}
