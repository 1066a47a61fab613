// Stand-in for the Aria downloader (com.arialyy.aria), not served here: one file of a
// download group.
package com.arialyy.aria.core.download;

public class DownloadEntity {
    private final String fileName;

    public DownloadEntity(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }
}
