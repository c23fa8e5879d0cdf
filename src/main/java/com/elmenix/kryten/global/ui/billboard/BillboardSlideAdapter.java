/*
 * A ViewPager adapter that repeats its movie list LOOPS times. The pager can then keep paging
 * forward while each page maps back to a movie by position modulo the list size. Slides are
 * inflated on demand, added to the container, and removed again in destroyItem. setMovies replaces
 * the list and notifies the pager.
 */
package com.elmenix.kryten.global.ui.billboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.elmenix.kryten.R;
import com.netflix.portal.model.movie.Movie;

import java.util.ArrayList;
import java.util.List;

/**
 * The billboard's slides: it loops over its movies, so the pager can keep moving forward.
 */
public class BillboardSlideAdapter extends PagerAdapter {
    private static final int LOOPS = 1000;

    private final Context context;
    private List<Movie> movies = new ArrayList<>();

    public BillboardSlideAdapter(Context context) {
        this.context = context;
    }

    public void setMovies(List<Movie> movies) {
        this.movies = movies;
        notifyDataSetChanged();
    }

    /** The number of distinct movies; getCount is this many times the loops. */
    public int getDataSourceSize() {
        return movies.size();
    }

    @Override
    public int getCount() {
        // With 5 movies this gives 5000 pages. An empty list gives 0 pages.
        return movies.size() * LOOPS;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BillboardSlide slide = (BillboardSlide) LayoutInflater.from(context).inflate(R.layout.billboard_slide, container, false);
        // The position wraps onto the list. For example, with 5 movies, page 12 shows
        // movies.get(2). The slide also receives that wrapped index rather than the page position.
        int index = position % movies.size();
        slide.configure(movies.get(index), index);
        container.addView(slide);
        return slide;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
