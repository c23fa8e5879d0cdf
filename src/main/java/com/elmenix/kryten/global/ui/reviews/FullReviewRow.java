/*
 * Turns the preview review row into a full review row. The review text is shown without the
 * preview's four-line limit. The helpful and total vote counts are filled in. For reviews not
 * written by the customer, two buttons let the user vote a review helpful or not helpful. init
 * runs the base setup first, then fills the counts, then sets up the voting area: it reads the
 * stored vote, attaches click handlers and colours the buttons. A click flips the shared vote
 * field, recolours the buttons at once and sends the vote through ReviewManager. On success the
 * returned review replaces the stored one and a chain of fades shows feedback.
 * isAnimatingVoteFeedback blocks further clicks from the moment a vote is sent until the error
 * callback or the last animation step clears it.
 */
package com.elmenix.kryten.global.ui.reviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elmenix.kryten.R;
import com.elmenix.kryten.global.ui.OnOneClickListener;
import com.elmenix.kryten.global.util.Reviews;
import com.netflix.portal.client.PortalCallback;
import com.netflix.portal.client.PortalClientError;
import com.netflix.portal.client.ReviewManager;
import com.netflix.portal.model.movie.Movie;
import com.netflix.portal.model.reviews.ReviewItem;

public class FullReviewRow extends PreviewReviewRow {
    private static final String TAG = "FullReviewRow";

    /**
     * Local copy of the user's vote. showVotingArea seeds it from the review, and the click
     * handlers change it before the server answers. setButtonColors reads only this field, so it
     * can differ from the review's own vote while a request is pending or after one fails.
     */
    private ReviewItem.Vote vote;
    private LinearLayout votingButtons;
    private LinearLayout votingThanks;
    /**
     * True from castVote until the request fails or the feedback chain finishes. Both click
     * handlers ignore clicks while it is set.
     */
    private boolean isAnimatingVoteFeedback = false;

    public FullReviewRow(Context context) {
        super(context);
    }

    public FullReviewRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullReviewRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init(ReviewItem review, Movie movie, boolean isClickable) {
        // The base init stores review and movie, and the two steps below read those fields, so it
        // must run first. With a null review the base stores nothing and both steps return early.
        super.init(review, movie, isClickable);

        displayHelpfulText();
        showVotingArea();
    }

    @Override
    protected void setReviewText() {
        // Unlike the base version this sets no max-lines or end ellipsis, so the text is not cut
        // to four lines here.
        TextView reviewText = this.findViewById(R.id.review_text);
        if (reviewText != null) {
            reviewText.setLineSpacing(0f, 1.1f);
            displayReviewText(reviewText, Reviews.cleanReviewText(review.getText()));
        }
    }

    private void displayHelpfulText() {
        if (review == null) {
            return;
        }

        TextView helpfulVotes = findViewById(R.id.review_helpful_vote_count_text);
        TextView totalVotes = findViewById(R.id.review_total_vote_count_text);
        if (helpfulVotes == null || totalVotes == null) {
            return;
        }

        int helpfulCount = review.getHelpfulCount();
        // The total is helpful plus not helpful. For example, 7 helpful and 3 not-helpful votes
        // show "7" and "10".
        int totalCount = helpfulCount + review.getNotHelpfulCount();

        helpfulVotes.setText(String.valueOf(helpfulCount));
        totalVotes.setText(String.valueOf(totalCount));
    }

    private void showVotingArea() {
        // The customer's own review gets no click handlers and no button colours.
        if (review == null || review.getIsCustomerReview()) {
            return;
        }

        vote = review.getHelpfulVote();

        RelativeLayout votingArea = findViewById(R.id.review_vote_layout);
        votingButtons = findViewById(R.id.vote_buttons);
        // votingButtons is assigned even when the vote layout is missing, but handlers and colours
        // are applied only when it exists.
        if (votingArea != null) {
            setButtonClickHandlers();
            setButtonColors();
        }
    }

    private void setButtonColors() {
        if (votingButtons == null) {
            return;
        }

        View helpfulButton = votingButtons.findViewById(R.id.helpful_vote_button);
        View notHelpfulButton = votingButtons.findViewById(R.id.not_helpful_vote_button);

        // A null vote, meaning the review supplied none, leaves the layout's own backgrounds
        // untouched.
        if (vote == null || helpfulButton == null || notHelpfulButton == null) {
            return;
        }

        Drawable voted = ContextCompat.getDrawable(getContext(), R.drawable.vote_button_voted);
        Drawable notVoted = ContextCompat.getDrawable(getContext(), R.drawable.vote_button_not_voted);

        // HELPFUL and NOT_HELPFUL each give the voted background to their own button and the
        // not-voted background to the other. NOT_VOTE resets both.
        switch(vote) {
            case HELPFUL:
                helpfulButton.setBackground(voted);
                notHelpfulButton.setBackground(notVoted);
                break;
            case NOT_HELPFUL:
                notHelpfulButton.setBackground(voted);
                helpfulButton.setBackground(notVoted);
                break;
            case NOT_VOTE:
                notHelpfulButton.setBackground(notVoted);
                helpfulButton.setBackground(notVoted);
                break;
        }
    }

    private void setButtonClickHandlers() {
        if (review == null || votingButtons == null) {
            return;
        }

        View helpfulButton = votingButtons.findViewById(R.id.helpful_vote_button);
        View notHelpfulButton = votingButtons.findViewById(R.id.not_helpful_vote_button);
        if (helpfulButton == null || notHelpfulButton == null) {
            return;
        }

        helpfulButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                // Clicking the choice that is already selected clears it to NOT_VOTE, and any
                // other state selects HELPFUL. For example, HELPFUL then a click gives NOT_VOTE,
                // and castVote sends null.
                if (!isAnimatingVoteFeedback) {
                    if (vote == ReviewItem.Vote.HELPFUL) {
                        vote = ReviewItem.Vote.NOT_VOTE;
                    }
                    else {
                        vote = ReviewItem.Vote.HELPFUL;
                    }

                    // Colours change before the request is sent, and the error path does not
                    // revert vote, so the buttons keep the new choice even if the request fails.
                    setButtonColors();
                    castVote(vote);
                }
            }
        });

        notHelpfulButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                if (!isAnimatingVoteFeedback) {
                    // Mirror of the helpful handler. A click on an already selected NOT_HELPFUL
                    // clears it, and any other state selects NOT_HELPFUL.
                    if (vote == ReviewItem.Vote.NOT_HELPFUL) {
                        vote = ReviewItem.Vote.NOT_VOTE;
                    }
                    else {
                        vote = ReviewItem.Vote.NOT_HELPFUL;
                    }

                    setButtonColors();
                    castVote(vote);
                }
            }
        });
    }

    /**
     * Maps the vote to a three-state Boolean: HELPFUL gives true, NOT_HELPFUL gives false and
     * NOT_VOTE gives null. That value is sent to addReviewVote and later picks the feedback view.
     * The parameter shadows the field but receives the field's value at both call sites.
     */
    private void castVote(ReviewItem.Vote vote) {
        if (review != null) {
            Boolean helpful = null;
            if (vote.equals(ReviewItem.Vote.HELPFUL)) {
                helpful = true;
            }
            else if (vote.equals(ReviewItem.Vote.NOT_HELPFUL)) {
                helpful = false;
            }

            final Boolean finalHelpful = helpful;
            // Set before the request so taps made while it is pending are ignored.
            isAnimatingVoteFeedback = true;
            ReviewManager.getInstance().addReviewVote(review.getReviewId(), helpful, new PortalCallback<ReviewItem>() {
                @Override
                public void success(ReviewItem reviewItem) {
                    FullReviewRow.this.review = reviewItem;
                    showFeedbackForVote(finalHelpful);
                }

                @Override
                public void error(PortalClientError portalClientError) {
                    // Only the error path clears the flag right away. No feedback animation runs
                    // in that case.
                    isAnimatingVoteFeedback = false;
                    handleVoteFailure(portalClientError);
                }
            });
        }
    }

    private void handleVoteFailure(PortalClientError portalClientError) {
        Log.e(TAG, "handleVoteFailure: " + portalClientError.getMessage());
    }

    private void showFeedbackForVote(Boolean helpful) {
        // Clears the flag before bailing out so the buttons do not stay locked when there is
        // nothing to animate.
        if (review == null || votingButtons == null) {
            isAnimatingVoteFeedback = false;
            return;
        }

        // A true or false vote shows vote_thanks, and a withdrawn vote (null) shows vote_unvote.
        // The choice is kept in a field that the nested end actions read.
        if (helpful != null) {
            votingThanks = findViewById(R.id.vote_thanks);
        }
        else {
            votingThanks = findViewById(R.id.vote_unvote);
        }

        Log.d(TAG, "showFeedbackForVote: start");
        isAnimatingVoteFeedback = true;
        // Four steps, each started from the previous step's end action. The buttons fade out over
        // 200 ms. The feedback view fades in over 200 ms. After a 2000 ms delay the feedback view
        // fades out over 100 ms. Finally, after a 100 ms delay, the buttons jump back to full
        // alpha with a duration of 0. That is about 2600 ms before the flag clears.
        votingButtons.animate().alpha(0f).setStartDelay(0).setDuration(200).setInterpolator(new AccelerateDecelerateInterpolator()).withEndAction(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "showFeedbackForVote: hiding buttons");
                votingThanks.animate().alpha(1f).setStartDelay(0).setDuration(200).setInterpolator(new DecelerateInterpolator()).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "showFeedbackForVote: showing thanks");
                        votingThanks.animate().setStartDelay(2000).alpha(0f).setDuration(100).setInterpolator(new AccelerateDecelerateInterpolator()).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "showFeedbackForVote: hiding thanks");
                                votingButtons.animate().alpha(1f).setStartDelay(100).setDuration(0).withEndAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The flag is cleared here after the feedback. An end
                                        // action does not run if its animation is cancelled, so
                                        // every step must run to completion for voting to resume.
                                        isAnimatingVoteFeedback = false;
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }
}
