// Stand-in for the Aliyun player SDK (com.aliyun.player), not served here: player info codes.
package com.aliyun.player.bean;

public enum InfoCode {
    CacheSuccess,
    CacheError
}
