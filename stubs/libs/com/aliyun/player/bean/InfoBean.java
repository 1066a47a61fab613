// Stand-in for the Aliyun player SDK (com.aliyun.player), not served here: what onInfo receives.
package com.aliyun.player.bean;

public class InfoBean {
    private InfoCode code;

    public InfoCode getCode() {
        return code;
    }
}
