// Stand-in for the Aliyun player SDK (com.aliyun.player), not served here: cache settings
// (the stand-in player caches nothing).
package com.aliyun.player.nativeclass;

public class CacheConfig {
    public boolean mEnable;
    public String mDir;
    public long mMaxDurationS;
    public int mMaxSizeMB;
}
