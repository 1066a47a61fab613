// Stand-in for the Aria downloader (com.arialyy.aria), not served here: base class of the
// generated "$$DownloadGroupListenerProxy" listeners; callbacks arrive on the main thread.
package com.arialyy.aria.core.scheduler;

public class NormalTaskListener<TASK> {

    public void onTaskRunning(TASK task) {
    }

    public void onTaskComplete(TASK task) {
    }

    public void onTaskFail(TASK task, Exception e) {
    }

    public void setListener(Object obj) {
    }
}
