// Stand-in for the Aliyun player SDK (com.aliyun.player), not served here. The player renders
// nothing: prepare() posts onPrepared on the main looper (onError if the data source uri is
// empty), start() posts onCompletion PLAY_LENGTH_MS = 10 s later, seekTo/redraw/setDisplay do
// nothing, and release() cancels pending callbacks and ignores later calls.
package com.aliyun.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.source.UrlSource;

public class AliPlayerFactory {
    private static final long PLAY_LENGTH_MS = 10000L;

    public static AliPlayer createAliPlayer(Context context) {
        return new StandInPlayer();
    }

    private static final class StandInPlayer implements AliPlayer {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private OnPreparedListener preparedListener;
        private OnErrorListener errorListener;
        private OnCompletionListener completionListener;
        private UrlSource source;
        private boolean released;

        private final Runnable completion = new Runnable() {
            @Override
            public void run() {
                if (completionListener != null) {
                    completionListener.onCompletion();
                }
            }
        };

        @Override
        public void setOnPreparedListener(OnPreparedListener listener) {
            preparedListener = listener;
        }

        @Override
        public void setOnErrorListener(OnErrorListener listener) {
            errorListener = listener;
        }

        @Override
        public void setOnCompletionListener(OnCompletionListener listener) {
            completionListener = listener;
        }

        /**
         * The listener is dropped, so no info events ever arrive; the Aliyun player reports events
         * such as the current position through it.
         */
        @Override
        public void setOnInfoListener(OnInfoListener listener) {
        }

        @Override
        public void setDataSource(UrlSource source) {
            this.source = source;
        }

        /**
         * Ignored, so nothing is cached, unlike the Aliyun player, which uses this config to cache
         * played media.
         */
        @Override
        public void setCacheConfig(CacheConfig config) {
        }

        @Override
        public void prepare() {
            if (released) {
                return;
            }
            handler.removeCallbacks(completion);
            final boolean hasUri = source != null && source.getUri() != null && !source.getUri().isEmpty();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (hasUri) {
                        if (preparedListener != null) {
                            preparedListener.onPrepared();
                        }
                    } else if (errorListener != null) {
                        errorListener.onError(new ErrorInfo());
                    }
                }
            });
        }

        @Override
        public void start() {
            if (released) {
                return;
            }
            handler.removeCallbacks(completion);
            handler.postDelayed(completion, PLAY_LENGTH_MS);
        }

        /**
         * Ignored here, unlike the Aliyun player, which moves playback to the given position.
         */
        @Override
        public void seekTo(long position) {
        }

        @Override
        public void setDisplay(SurfaceHolder holder) {
        }

        @Override
        public void redraw() {
        }

        @Override
        public void release() {
            released = true;
            handler.removeCallbacksAndMessages(null);
        }
    }
}
