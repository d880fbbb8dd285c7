/*
 * Tracks one gesture at a time in the down fields and velocityTracker. Touch-down picks the row, a
 * mostly horizontal move past the slop starts a swipe, and lift-up decides between dismissing and
 * snapping back. Dismissal chains slideOut and collapse before onDismiss.
 */
package com.zalnorio.tabs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Swipe to dismiss for ListView rows: a row dragged sideways past half the list's width (or flung
 * sideways) slides out, collapses, and is then handed to onDismiss. Rows that canDismiss refuses
 * are not dragged. The list's scroll listener from makeScrollListener turns swiping off while the
 * list scrolls.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    /**
     * The callbacks of a swipe.
     */
    public interface DismissCallbacks {

        /**
         * Asked at each touch-down for the row under the finger; false leaves that gesture
         * untouched.
         */
        boolean canDismiss(int position);

        /**
         * Called after the collapse animation; here the array always holds exactly one position.
         */
        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private final ListView listView;

    private final DismissCallbacks callbacks;

    /**
     * Distance in pixels a finger must travel before a drag can count as a swipe.
     */
    private final int touchSlop;

    /**
     * Sixteen times the system minimum, so only a fast fling dismisses a row dragged less than
     * half the width.
     */
    private final int minFlingVelocity;

    private final long animationTime;

    /**
     * While true, touch-down selects no row and moves are ignored.
     */
    private boolean paused;

    private boolean swiping;

    /**
     * Raw screen coordinates of the touch-down; every move is measured against them.
     */
    private float downX;

    private float downY;

    private int downPosition;

    /**
     * The row being dragged; null outside a gesture, which makes moves do nothing.
     */
    private View downView;

    /**
     * Non-null only between a selected touch-down and its lift or cancel.
     */
    private VelocityTracker velocityTracker;

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        this.listView = listView;
        this.callbacks = callbacks;
        ViewConfiguration configuration = ViewConfiguration.get(listView.getContext());
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 16;
        animationTime = listView.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    /**
     * Makes the scroll listener that pauses swiping while the list is being scrolled.
     *
     * @return the scroll listener
     */
    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A fling or an idle list clears paused, so only a finger-driven scroll blocks
                // swipes.
                paused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!paused) {
                    int position = listView.pointToPosition((int) event.getX(), (int) event.getY());
                    if (position != ListView.INVALID_POSITION && callbacks.canDismiss(position)) {
                        downPosition = position;
                        // Child views exist only for visible rows, so the index is offset: with
                        // row 10 first visible, position 12 is child 2.
                        downView = listView.getChildAt(position - listView.getFirstVisiblePosition());
                        downX = event.getRawX();
                        downY = event.getRawY();
                        velocityTracker = VelocityTracker.obtain();
                        velocityTracker.addMovement(event);
                    }
                }
                // Returning false lets the list still handle the press for scrolling and clicks.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (velocityTracker == null || downView == null || paused) {
                    return false;
                }
                velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - downX;
                // A swipe starts only when horizontal travel passes the slop and vertical travel
                // stays under half of it: 40 px across with 15 down starts one, while 40 across
                // with 25 down does not.
                if (!swiping && Math.abs(deltaX) > touchSlop && Math.abs(event.getRawY() - downY) < Math.abs(deltaX) / 2) {
                    swiping = true;
                    // Stops parent views from taking over the gesture once the swipe has started.
                    listView.requestDisallowInterceptTouchEvent(true);
                    // The list stops its own handling of this gesture (no scroll, no press).
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    listView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                if (swiping) {
                    downView.setTranslationX(deltaX);
                    // Fades linearly to invisible at half the list's width: on a 1000 px list, a
                    // 250 px drag gives alpha 0.5.
                    downView.setAlpha(Math.max(0f, 1f - 2f * Math.abs(deltaX) / listView.getWidth()));
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker == null) {
                    return false;
                }
                // Saved before the reset so that a swipe's lift is consumed rather than taken as a
                // click.
                boolean wasSwiping = swiping;
                float distanceX = event.getRawX() - downX;
                velocityTracker.addMovement(event);
                // Velocity is measured in pixels per second.
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                // Only a lift dismisses, never a cancel. The drag must pass half the width (540 px
                // on a 1080 px list), or be flung at least minFlingVelocity fast in the drag's own
                // direction, which the positive product checks.
                boolean dismiss = swiping && event.getActionMasked() == MotionEvent.ACTION_UP
                        && (Math.abs(distanceX) > listView.getWidth() / 2
                        || (Math.abs(velocityX) >= minFlingVelocity && velocityX * distanceX > 0));
                if (dismiss) {
                    slideOut(downView, downPosition, distanceX > 0);
                } else if (swiping) {
                    // Clearing the listener stops an earlier slide-out listener from firing when
                    // the row snaps back.
                    downView.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
                }
                // The tracker goes back to its pool and must not be used again, hence the null.
                velocityTracker.recycle();
                velocityTracker = null;
                downView = null;
                swiping = false;
                return wasSwiping;
            default:
                return false;
        }
    }

    /**
     * Slides the row out to the side, then collapses it.
     */
    private void slideOut(final View row, final int position, boolean toRight) {
        // Moves the row a full list width to the chosen side while fading it out.
        row.animate().translationX(toRight ? listView.getWidth() : -listView.getWidth()).alpha(0).setDuration(animationTime)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The animator keeps its listener for later animations of this reused row,
                        // so the listener is cleared before collapsing.
                        row.animate().setListener(null);
                        collapse(row, position);
                    }
                });
    }

    /**
     * Shrinks the row to nothing, hands its position to onDismiss, and restores the row for reuse.
     */
    private void collapse(final View row, final int position) {
        final ViewGroup.LayoutParams layoutParams = row.getLayoutParams();
        // The height setting may be a layout constant rather than pixels; saving it lets it be put
        // back unchanged.
        final int originalHeight = layoutParams.height;
        // Animates from the measured height down to 1 pixel.
        ValueAnimator animator = ValueAnimator.ofInt(row.getHeight(), 1).setDuration(animationTime);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutParams.height = (Integer) animation.getAnimatedValue();
                // Reapplying the params makes the list lay the row out again at each new height.
                row.setLayoutParams(layoutParams);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onDismiss runs first; then the offset, opacity and height are restored, because
                // the list reuses this view for other rows.
                callbacks.onDismiss(listView, new int[]{position});
                row.setTranslationX(0);
                row.setAlpha(1);
                layoutParams.height = originalHeight;
                row.setLayoutParams(layoutParams);
            }
        });
        animator.start();
    }
}
