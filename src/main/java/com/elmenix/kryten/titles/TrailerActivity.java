/*
 * Plays a trailer in an embedded YouTube player and reports the start and end of viewing to the
 * account service. onCreate reads the videoId, movieId and trailerUrl extras and, when a video id
 * is present, initializes the player fragment with this activity as listener.
 * onInitializationSuccess keeps the player, attaches TrailerPlayerStateChangeListener and loads
 * the video. Once it loads, the listener reports startWatching and starts playback. onPause
 * reports endWatching with the player's current position.
 */
package com.elmenix.kryten.titles;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.elmenix.kryten.R;
import com.elmenix.kryten.global.util.Kryten;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.netflix.portal.client.AccountManager;
import com.netflix.portal.client.PortalCallback;
import com.netflix.portal.client.PortalClientError;

import java.util.HashMap;
import java.util.Map;

public class TrailerActivity extends AppCompatActivity implements YouTubePlayer.OnInitializedListener {
	
	private static final String TAG = "TrailerActivity";

    /**
     * Set from the intent extras in onCreate and reused in both reports. Each is null if its extra
     * is missing.
     */
    private String videoId;
    private String titleId;
    private String trailerUrl;

    /**
     * Null until onInitializationSuccess runs; read by onPause and by the state listener.
     */
    private YouTubePlayer youTubePlayer;

    private AccountManager accountManager = AccountManager.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_trailer);
		
		try {
		    Intent intent = getIntent();
	        videoId = intent.getStringExtra("videoId");
            // The movieId extra is kept as titleId and sent under that key in both reports.
            titleId = intent.getStringExtra("movieId");
            trailerUrl = intent.getStringExtra("trailerUrl");

            // Without a videoId the player is never initialized, so no video loads and no
            // startWatching report is sent.
            if ( videoId != null ) {
                YouTubePlayerFragment playerFragment =
                        (YouTubePlayerFragment)getFragmentManager().findFragmentById(R.id.youtubeplayer_fragment);

                // The fragment is found by id in activity_trailer, so setContentView must have run
                // first.
                playerFragment.initialize(Kryten.GOOGLE_API_KEY, this);
            }
        } catch (Exception e) {
            // Any failure while reading extras or initializing is only logged, leaving the screen
            // without playback.
            Log.e(TAG, e.toString());
        }
	}

    @Override
    protected void onPause() {
        try {
            Map<String, String> trailerData = new HashMap<>();
            trailerData.put("titleId", titleId);
            trailerData.put("ytVideoId", videoId);
            trailerData.put("action", "endWatching");
            // The player's position in milliseconds when the activity pauses, sent as a decimal
            // string.
            trailerData.put("endedAtSeekTime", String.valueOf(youTubePlayer.getCurrentTimeMillis()));
            trailerData.put("trailerUrl", trailerUrl);

            // The outcome is only logged, and the report is not retried.
            accountManager.report(trailerData, new PortalCallback<Void>() {
                @Override
                public void success(Void aVoid) {
                    Log.d(TAG, "Successfully logged trailer play data");
                }

                @Override
                public void error(PortalClientError portalClientError) {
                    Log.d(TAG, "Failed to log trailer play data");
                }
            });
        } catch (Exception e) {
            // Reporting is best-effort; failures are ignored
        }

        super.onPause();
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // Stored before loading, since onLoaded and onPause reach the player through this field.
        youTubePlayer = player;

        player.setPlayerStateChangeListener(new TrailerPlayerStateChangeListener());
        player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
        player.setShowFullscreenButton(true);

        // Loading the video leads to the listener's onLoaded, which sends the start report and
        // begins playback.
        player.loadVideo(this.videoId);
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        // Recoverable errors show the library's error dialog with request code 1, and cancelling
        // it closes the activity. Other errors only show a toast and leave the activity open.
        if (errorReason.isUserRecoverableError()) {
            final AppCompatActivity activity = this;
            errorReason.getErrorDialog(this,
                            1,
                            new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface arg0) {
                                    activity.finish();
                                }
                            })
                    .show();
        } else {
            Toast.makeText(this, "Error loading trailer", Toast.LENGTH_LONG).show();
        }
    }
	
	/**
	 * Only onLoaded acts; every other player state callback does nothing.
	 */
	private final class TrailerPlayerStateChangeListener implements YouTubePlayer.PlayerStateChangeListener {
		@Override
		public void onLoading() {
		}

		@Override
		public void onLoaded(String arg0) {
		    // Carries the same fields as the end report except the seek time.
		    Map<String, String> trailerData = new HashMap<>();
		    trailerData.put("titleId", TrailerActivity.this.titleId);
            trailerData.put("ytVideoId", TrailerActivity.this.videoId);
            trailerData.put("action", "startWatching");
            trailerData.put("trailerUrl", TrailerActivity.this.trailerUrl);

			// Both outcomes of the start report are ignored, and playback begins without waiting
			// for it.
			accountManager.report(trailerData, new PortalCallback<Void>() {
                @Override
                public void success(Void aVoid) {

                }

                @Override
                public void error(PortalClientError portalClientError) {

                }
            });

            youTubePlayer.play();
		}

		@Override
		public void onAdStarted() {
		}

		@Override
		public void onVideoStarted() {
		}

		@Override
		public void onVideoEnded() {
		}

		//called when there is an error playing the video of some sort
		@Override
		public void onError(YouTubePlayer.ErrorReason arg0) {
		}
	}
}
