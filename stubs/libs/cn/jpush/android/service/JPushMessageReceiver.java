// Stand-in for JPush (cn.jpush.android), not served here: turns a JPushInterface
// ACTION_MESSAGE_RECEIVED broadcast into a CustomMessage and calls onMessage.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

public class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            return;
        }
        CustomMessage message = new CustomMessage();
        message.message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
        message.extra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
        onMessage(context, message);
    }

    public void onMessage(Context context, CustomMessage message) {
    }

    /**
     * This stub never calls it, while JPush calls it with the result of an alias set or delete.
     */
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }
}
