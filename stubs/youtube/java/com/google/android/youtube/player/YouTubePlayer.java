package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API's player (the API can't be had here): the types and
 * members TrailerActivity uses.
 */
public interface YouTubePlayer {
    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    enum PlayerStyle {
        DEFAULT, MINIMAL, CHROMELESS
    }

    /**
     * Holds only four reasons here, while the YouTube Android Player API's ErrorReason defines
     * more, such as PLAYER_VIEW_TOO_SMALL and UNAUTHORIZED_OVERLAY.
     */
    enum ErrorReason {
        EMBEDDING_DISABLED, NETWORK_ERROR, NOT_PLAYABLE, UNKNOWN
    }

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void setPlayerStyle(PlayerStyle style);

    void setShowFullscreenButton(boolean show);

    void loadVideo(String videoId);

    void play();

    int getCurrentTimeMillis();
}
