// Stand-in for JPush (cn.jpush.android), not served here: the result of an alias operation.
package cn.jpush.android.api;

public class JPushMessage {
    private String alias;

    public String getAlias() {
        return alias;
    }
}
