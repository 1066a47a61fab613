// Stand-in for the Aria downloader (com.arialyy.aria), not served here: the task handed to
// group listeners.
package com.arialyy.aria.core.task;

import com.arialyy.aria.core.download.DownloadGroupEntity;

public class DownloadGroupTask {
    private final DownloadGroupEntity entity;

    public DownloadGroupTask(DownloadGroupEntity entity) {
        this.entity = entity;
    }

    public DownloadGroupEntity getEntity() {
        return entity;
    }
}
