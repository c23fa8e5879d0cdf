/*
 * A ViewPager that advances through billboard slides on a timer, keeps a row of indicator dots in
 * step with the current page and sizes itself to the screen width. Call setEnabled first, then
 * setAdapter, then startTheShow, because most methods do nothing while isEnabled is false.
 * startTheShow needs the view's context to be an AppCompatActivity, since that activity supplies
 * the display metrics and the UI thread. The timer fires on its own thread and hands each step to
 * next() on the UI thread. A touch drag cancels the timer, and lifting the finger starts a fresh
 * one.
 */
package com.elmenix.kryten.global.ui.billboard;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.elmenix.kryten.R;
import com.elmenix.kryten.global.util.Images;
import com.elmenix.kryten.global.util.Kryten;

import java.util.Timer;
import java.util.TimerTask;

public class Billboard extends ViewPagerCustomDuration implements View.OnTouchListener {

    private static final String TAG = Billboard.class.getSimpleName();

    private AppCompatActivity activity;

    private DisplayMetrics displayMetrics;

    private BillboardSlideAdapter adapter;

    private BillboardPageIndicator billboardPageIndicator;

    /**
     * The first tick comes 8000 ms after scheduling, and each later tick comes 8000 ms after that.
     */
    private static final long DELAY = 8000;
    private static final long INTERVAL = 8000;
    private TimerTask timerTask;
    private Timer timer;

    /**
     * Defaults to false, so until setEnabled runs, startTheShow, the indicator methods and the
     * timer methods all return without acting.
     */
    private boolean isEnabled;

    public Billboard(Context context) {
        super(context);
        init();
    }

    public Billboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {

        /*
         * Register for scroll events to keep the page indicator in sync
         * with where the user has taken the billboard.
         */
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // The pager enters settling once a swipe is released or setCurrentItem(..., true)
                // starts its animation, and by then getCurrentItem already reports the destination
                // page, so the dots move before the scroll finishes.
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    Log.d(TAG,"Billboard slide is settling");
                    updatePageIndicator();
                }
            }
        });
    }

    /**
     * A typed copy of the adapter is kept because the indicator needs getDataSourceSize. The dots
     * are drawn here only if the billboard is already enabled, and startTheShow draws them again.
     */
    public void setAdapter(BillboardSlideAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter;

        initPageIndicator();
    }

    public void startTheShow() {
        if (isEnabled) {
            int speedFactor = 4;
            setScrollDurationFactor(speedFactor);
            // Registering this view as its own touch listener lets onTouch pause the timer during
            // a swipe and restart it afterwards.
            setOnTouchListener(this);
            Context context = getContext();
            // Without the activity, setBillboardSize cannot read the display and next cannot post
            // to the UI thread, so nothing else is started.
            if (context instanceof AppCompatActivity) {
                this.activity = (AppCompatActivity) context;
                initPageIndicator();
                setBillboardSize();
                scheduleTimer();
            }
            else {
                Log.e(TAG, "Cannot start the show, parent activity context must be of AppCompatActivity");
            }
        }
    }

    private void setBillboardSize() {
        if (activity != null && isEnabled) {
            double aspectRatio;
            if (Kryten.isLargeDevice(getContext())) {
                if (Kryten.getBillboardArtType() == Images.KEYART_BILLBOARD_ART_TYPE) {
                    aspectRatio = Images.BILLBOARD_KEYART_LARGE_DEVICE_HEIGHT_ASPECT_RATIO;
                }
                else {
                    aspectRatio = Images.BILLBOARD_ART_LARGE_DEVICE_HEIGHT_ASPECT_RATIO;
                }
            }
            else {
                if (Kryten.getBillboardArtType() == Images.KEYART_BILLBOARD_ART_TYPE) {
                    aspectRatio = Images.BILLBOARD_KEYART_HEIGHT_ASPECT_RATIO;
                }
                else {
                    aspectRatio = Images.BILLBOARD_ART_HEIGHT_ASPECT_RATIO;
                }
            }
            displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            ViewGroup.LayoutParams params = getLayoutParams();
            params.width = displayMetrics.widthPixels;
            // Height follows width times the chosen ratio; for example, a 1080-pixel-wide screen
            // with a ratio of 0.5 gives a height of 540.
            params.height = (int) Math.round(displayMetrics.widthPixels * aspectRatio);
            Log.d(TAG,
                  "Set billboard width/height=" + params.width + "/" + params.height
                  + " with aspect ratio=" + aspectRatio);
            setAlpha(1.0f);
        }
    }

    private void fadeIn() {
        if (isEnabled) {
            animate().alpha(1.0f).setDuration(200);
        }
    }

    private void next() {
        if (activity != null && isEnabled) {
            // TimerTask.run executes on the Timer's background thread, and pager changes must
            // happen on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BillboardSlideAdapter adapter = (BillboardSlideAdapter) getAdapter();
                    if (adapter != null) {
                        int currentItem = getCurrentItem();
                        int nextItem = currentItem + 1;
                        // The show does not wrap around. With 5 pages, at item 4 nextItem is 5,
                        // which fails this check, so the timer is cancelled and the billboard
                        // stays on the last page.
                        if (nextItem < adapter.getCount()) {
                            Log.d(TAG,"Animating to next billboard slide; position="
                                + currentItem + "; next position=" + nextItem);
                            setCurrentItem(nextItem, true);
                        }
                        else {
                            Log.d(TAG,"End of animation of billboard");
                            cancelTimer();
                        }
                    }
                }
            });
        }
    }

    private void initPageIndicator() {
        if (adapter != null && isEnabled) {
            // The indicator is looked up in the parent view, so the billboard must sit in a layout
            // that also contains billboard_page_indicator.
            billboardPageIndicator = ((View) getParent()).findViewById(R.id.billboard_page_indicator);
            billboardPageIndicator.drawDots(adapter.getDataSourceSize());
            updatePageIndicator();
        }
    }

    private void updatePageIndicator() {
        if (adapter != null && billboardPageIndicator != null && isEnabled) {
            // The modulo maps a pager position onto a dot when the adapter count exceeds the data
            // size; with 4 items, position 6 lights dot 2. A data size of zero would throw
            // ArithmeticException here.
            int currentItemIndex = getCurrentItem() % adapter.getDataSourceSize();
            Log.d(TAG,"Current slide item index (computed) is: " + currentItemIndex);
            billboardPageIndicator.setDotCurrent(currentItemIndex);
        }
    }

    private void cancelTimer() {
        if (timer != null && isEnabled) {
            Log.d(TAG,"Cancelling running timer and tasks");

            // A cancelled Timer cannot accept new tasks, so the fields are cleared and
            // scheduleTimer builds a new Timer each time.
            timerTask = null;
            timer.purge();
            timer.cancel();
            timer = null;
        }
    }

    private void scheduleTimer() {
        if (isEnabled) {
            // Cancelling first keeps at most one timer running, so repeated resume calls or
            // touch-up events do not stack extra ticks.
            cancelTimer();
            Log.d(TAG,"Scheduling new timer");

            timerTask = new TimerTask() {
                @Override
                public void run() {
                    Log.d(TAG,"Next slide");
                    next();
                }
            };

            timer = new Timer();
            timer.schedule(timerTask, DELAY, INTERVAL);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (isEnabled) {

            /*
             * Detect touch movement.
             */
            if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                Log.d(TAG, "Billboard touch down event, stopping timer");
                cancelTimer();
            }

            /*
             * Detect end of touch.
             */
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                Log.d(TAG, "Billboard touch up event, rescheduling timer");
                scheduleTimer();
            }

        }

        // Returning false leaves the event unconsumed, so the ViewPager still handles the drag and
        // paging by swipe keeps working.
        return false;
    }

    public void pause() {
        cancelTimer();
    }

    public void resume() {
        scheduleTimer();
    }

    public void setEnabled() {
        this.isEnabled = true;
        setClickable(true);
    }

    public void setDisabled() {
        this.isEnabled = false;
        setClickable(false);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

}
