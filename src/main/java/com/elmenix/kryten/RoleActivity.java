/*
 * Shows the movies for one role, whose numeric id and display name arrive as intent extras.
 * onCreate reads both extras, and only when both are present and the id is nonzero does it set the
 * title and fetch. In any other case the grid is left without data, and an error is logged when an
 * extra or the extras bundle is missing. fetchData and onRetry request the same list with the
 * grid's sort type. A communication error gets one automatic retry, while any other error, or a
 * failed retry, hides the spinner and shows a dialog that can call onRetry again.
 */
package com.elmenix.kryten;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.elmenix.kryten.global.activities.GridActivity;
import com.elmenix.kryten.global.activities.LoadingSpinnerActivity;
import com.elmenix.kryten.global.dialogs.RetryCallback;
import com.elmenix.kryten.global.dialogs.Utils;
import com.netflix.portal.client.MovieManager;
import com.netflix.portal.client.PortalCallback;
import com.netflix.portal.client.PortalClientError;
import com.netflix.portal.model.movie.MovieList;

public class RoleActivity extends GridActivity implements RetryCallback, LoadingSpinnerActivity {

    /**
     * Intent extra keys; a caller must supply both, since a missing one skips loading entirely.
     */
    public static final String INTENT_ROLE_ID = "roleId";
    public static final String INTENT_ROLE_NAME = "roleName";
    protected static final String TAG = "RoleActivity";
    /**
     * Stays 0 until a valid extra is parsed, and a value of 0 means no fetch happens.
     */
    protected int roleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            Object intentRoleId = intent.getExtras().get(INTENT_ROLE_ID);
            Object intentRoleName = intent.getExtras().get(INTENT_ROLE_NAME);

            if (intentRoleId == null || intentRoleName == null) {
                Log.e(TAG, "Got empty roleId, what went wrong?");
            } else {
                // The extra is read as an Object and parsed from its string form, so an Integer 42
                // and a String "42" both give roleId 42.
                roleId = Integer.valueOf(intentRoleId.toString());
                // A zero id, for example an extra of "0", leaves the screen without a title and
                // without data.
                if (roleId != 0L) {
                    setActionBarToShowTitleText(String.valueOf(intentRoleName));
                    fetchData();
                }
            }
        } else {
            Log.e(TAG, "Unable to get extras from intent, null! null!!! lol");
        }
    }

    @Override
    protected void fetchData() {
        MovieManager.getInstance().getRoles(roleId, mSortType, new PortalCallback<MovieList>() {
            @Override
            public void success(MovieList movieList) {
                Log.d(TAG, "Got movieList for role: " + roleId);
                setMovies(movieList);
            }

            @Override
            public void error(PortalClientError error) {
                Log.d(TAG, "Error fetching movies for role: " + roleId);
                // Only communication errors retry automatically, and only once, through onRetry.
                if (error instanceof PortalClientError.CommError) {
                    onRetry();
                } else {
                    // Hide spinner & show error dialog
                    hideLoadingSpinner();
                    Utils.showAlertDialog(getSupportFragmentManager(), error, RoleActivity.this);
                }
            }
        });
    }

    @Override
    public void onRetry() {
        // This error path never retries, so a second communication failure ends at the dialog.
        MovieManager.getInstance().getRoles(roleId, mSortType, new PortalCallback<MovieList>() {
            @Override
            public void success(MovieList movieList) {
                Log.d(TAG, "OnRetry: Got movieList for role: " + roleId);
                setMovies(movieList);
            }

            @Override
            public void error(PortalClientError error) {
                Log.d(TAG, "OnRetry: Error fetching movies for role: " + roleId);
                // Hide spinner & show error dialog
                hideLoadingSpinner();

                Utils.showAlertDialog(getSupportFragmentManager(), error, RoleActivity.this);
            }
        });
    }

    @Override
    public boolean hasFinishedLoading() {
        return isContentLoaded;
    }

    @Override
    public View getSpinnerModalRootView() {
        return findViewById(R.id.grid_layout);
    }
}
