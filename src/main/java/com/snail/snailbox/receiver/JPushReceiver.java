/*
 * Receives JPush callbacks, logs alias results and routes each custom message by the integer type
 * parsed from its JSON extra. Types 6 and 1 first make a server request through CommonModel, run
 * on an IO thread with the reply handled on the main thread, and forward the message only after a
 * successful reply. Every other type is forwarded at once. Forwarding hands the raw extra string
 * both to an EventBus MessageEvent and to a broadcast Intent with action "message", so listeners
 * of either kind get the same payload.
 */
package com.snail.snailbox.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.google.gson.Gson;
import com.snail.snailbox.SnailAppliction;
import com.snail.snailbox.api.model.CommonModel;
import com.snail.snailbox.base.BaseEntity;
import com.snail.snailbox.base.BaseSubscriber;
import com.snail.snailbox.bean.LoginBean;
import com.snail.snailbox.bean.MessageBean;
import com.snail.snailbox.event.MessageEvent;
import com.snail.snailbox.util.Constant;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class JPushReceiver extends JPushMessageReceiver {

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
        // Logs at error level under the "alias" tag; nothing else is done with the result.
        Timber.tag("alias").e(jPushMessage.getAlias());
    }

    @Override
    public void onMessage(Context context, CustomMessage message) {
        super.onMessage(context, message);
        Timber.d(message.toString());
        dealWithMessage(context, message);

    }

    /**
     * Null messages and null or empty extras are dropped silently. A malformed extra makes Gson
     * throw, and the catch below prints and swallows the error, so nothing is forwarded.
     */
    private void dealWithMessage(Context context, CustomMessage message) {
        if (message == null) {
            return;
        }
        String extra = message.extra;
        if (TextUtils.isEmpty(extra)) {
            return;
        }
        try {
            MessageBean messageBean = new Gson().fromJson(extra, MessageBean.class);
            // Gson can yield null here, for example for a JSON null literal, so the message is
            // dropped rather than dereferenced.
            if (messageBean == null) {
                return;
            }
            if (messageBean.getType() == 6) {
                //重新绑定
                rebind(context, extra);
            } else if (messageBean.getType() == 1) {
                //重新获取绑定
                getMessage(context, extra);
            } else {
                distributionMessage(context, extra);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the receiver's thread for plain messages and on the main thread when called from the
     * subscribers below.
     */
    private void distributionMessage(Context context, String extra) {
        EventBus.getDefault().post(new MessageEvent(extra));
        Intent intent = new Intent();
        intent.putExtra("data", extra);
        intent.setAction("message");
        context.sendBroadcast(intent);
    }

    /**
     * Requests message type 1 from the server. The fetched MessageBean is only checked; what gets
     * forwarded is the original extra, not the fetched data.
     */
    private void getMessage(Context context, String extra) {
        CommonModel.Companion.getInstance()
                .getMessage(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseEntity<MessageBean>>() {
                    @Override
                    protected void onNextWithCatchError(BaseEntity<MessageBean> messageBeanBaseEntity) {
                        super.onNextWithCatchError(messageBeanBaseEntity);
                        // Forwarding needs a successful response, non-null data and a returned
                        // type of 1; any other outcome ends here and the message is dropped.
                        if (messageBeanBaseEntity.isSuccess() && messageBeanBaseEntity.getData() != null) {
                            if (messageBeanBaseEntity.getData().getType() == 1) {
                                Constant.INSTANCE.setIS_BIND(true);
                                distributionMessage(context, extra);
                            }
                        }
                    }
                });

    }


    /**
     * On a successful rebind with login data, marks the device bound, passes the LoginBean to the
     * application's loginSuccess, then forwards the original extra. Failed or empty responses
     * forward nothing.
     */
    private void rebind(Context context, String extra) {
        CommonModel.Companion.getInstance()
                .rebind()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseEntity<LoginBean>>() {
                    @Override
                    protected void onNextWithCatchError(BaseEntity<LoginBean> loginBeanBaseEntity) {
                        super.onNextWithCatchError(loginBeanBaseEntity);
                        if (loginBeanBaseEntity.isSuccess() && loginBeanBaseEntity.getData() != null) {
                            Constant.INSTANCE.setIS_BIND(true);
                            SnailAppliction.instance.loginSuccess(loginBeanBaseEntity.getData());
                            distributionMessage(context, extra);
                        }
                    }
                });

    }

}
