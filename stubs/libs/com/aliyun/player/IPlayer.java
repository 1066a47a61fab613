// Stand-in for the Aliyun player SDK (com.aliyun.player), not served here: the player interface
// and its listeners.
package com.aliyun.player;

import android.view.SurfaceHolder;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.source.UrlSource;

public interface IPlayer {

    interface OnPreparedListener {
        void onPrepared();
    }

    interface OnErrorListener {
        void onError(ErrorInfo info);
    }

    interface OnCompletionListener {
        void onCompletion();
    }

    interface OnInfoListener {
        void onInfo(InfoBean bean);
    }

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setDataSource(UrlSource source);

    void setCacheConfig(CacheConfig config);

    void prepare();

    void start();

    void seekTo(long position);

    void setDisplay(SurfaceHolder holder);

    void redraw();

    void release();
}
