// Stand-in for the Aliyun player SDK (com.aliyun.player), not served here: the player type
// returned by AliPlayerFactory.
package com.aliyun.player;

public interface AliPlayer extends IPlayer {
}
