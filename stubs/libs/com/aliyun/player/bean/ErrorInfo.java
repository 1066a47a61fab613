// Stand-in for the Aliyun player SDK (com.aliyun.player), not served here: what onError receives.
package com.aliyun.player.bean;

public class ErrorInfo {
}
