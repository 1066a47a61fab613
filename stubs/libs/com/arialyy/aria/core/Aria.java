// Stand-in for the Aria downloader (com.arialyy.aria), not served here: entry point returning
// a download receiver bound to the calling object.
package com.arialyy.aria.core;

import com.arialyy.aria.core.download.DownloadReceiver;

public class Aria {
    public static DownloadReceiver download(Object obj) {
        return new DownloadReceiver(obj);
    }
}
