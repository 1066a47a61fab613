// Stand-in for the Aria downloader (com.arialyy.aria), not served here: a download group's
// alias and its sub downloads.
package com.arialyy.aria.core.download;

import java.util.List;

public class DownloadGroupEntity {
    private final String alias;
    private final List<DownloadEntity> subEntities;

    public DownloadGroupEntity(String alias, List<DownloadEntity> subEntities) {
        this.alias = alias;
        this.subEntities = subEntities;
    }

    public String getAlias() {
        return alias;
    }

    public List<DownloadEntity> getSubEntities() {
        return subEntities;
    }
}
