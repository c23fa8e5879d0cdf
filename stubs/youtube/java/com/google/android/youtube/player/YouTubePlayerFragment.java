package com.google.android.youtube.player;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the YouTube Android Player API's player fragment (the API can't be had here).
 * Initialising always succeeds with a player that loads the video it is given, then reports
 * loading, loaded, start and end to its listener on the main thread, as playback would.
 */
public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {
    private static final int LENGTH_MILLIS = 30000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, new Player(), false);
    }

    private final class Player implements YouTubePlayer {
        private PlayerStateChangeListener listener;
        private long startedAt = -1;

        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            this.listener = listener;
        }

        public void setPlayerStyle(PlayerStyle style) {
        }

        public void setShowFullscreenButton(boolean show) {
        }

        public void loadVideo(String id) {
            if (listener != null) {
                listener.onLoading();
                handler.post(() -> listener.onLoaded(id));
            }
        }

        public void play() {
            startedAt = SystemClock.uptimeMillis();
            if (listener != null) {
                listener.onVideoStarted();
                handler.postDelayed(() -> listener.onVideoEnded(), LENGTH_MILLIS);
            }
        }

        public int getCurrentTimeMillis() {
            return startedAt < 0 ? 0 : (int) Math.min(LENGTH_MILLIS, SystemClock.uptimeMillis() - startedAt);
        }
    }
}
