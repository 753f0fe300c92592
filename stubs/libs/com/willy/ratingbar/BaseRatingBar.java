// Stand-in for SimpleRatingBar 1.x's BaseRatingBar: a row of five star ImageViews (the framework's big star
// drawables) showing a whole-star rating. Touching or dragging along the row sets the rating to the stars up to the
// finger (0 left of the first star) and tells the OnRatingChangeListener with fromUser true.
package com.willy.ratingbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class BaseRatingBar extends LinearLayout {

    public interface OnRatingChangeListener {
        void onRatingChange(BaseRatingBar ratingBar, float rating, boolean fromUser);
    }

    private static final int NUM_STARS = 5;

    private float rating;
    private OnRatingChangeListener listener;

    public BaseRatingBar(Context context) {
        this(context, null);
    }

    public BaseRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < NUM_STARS; i++) {
            ImageView star = new ImageView(context);
            addView(star, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        showStars();
    }

    public float getRating() {
        return rating;
    }

    /**
     * A value above five is stored as given here and lights all five stars. The library clamps the
     * rating to its star count.
     */
    public void setRating(float rating) {
        setRating(rating, false);
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    private void setRating(float newRating, boolean fromUser) {
        if (newRating == rating) return;
        rating = newRating;
        showStars();
        if (listener != null) listener.onRatingChange(this, rating, fromUser);
    }

    private void showStars() {
        // A fractional rating lights its partly reached star whole here, so 2.5 lights three
        // stars. The library fills only part of that star.
        for (int i = 0; i < NUM_STARS; i++) {
            ((ImageView) getChildAt(i)).setImageResource(
                    i < rating ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                int stars = 0;
                for (int i = 0; i < NUM_STARS; i++) {
                    if (event.getX() > getChildAt(i).getLeft()) stars = i + 1;
                }
                setRating(stars, true);
                return true;
            default:
                return true;
        }
    }
}
