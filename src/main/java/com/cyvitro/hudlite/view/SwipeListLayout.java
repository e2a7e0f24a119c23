/*
 * Makes a list row swipeable. ViewDragHelper drags the second child sideways between 0 and minus
 * the first child's width, and onLayout pins the first child to the right edge behind it.
 * frontLeft records the front view's offset, so later layout passes keep the front where it was
 * dragged. Each time a drag or slide settles, or setStatus jumps without animating, notifyRun
 * compares frontLeft with half the rear width and reports a changed Status. onViewReleased
 * announces the opening or closing slide before it starts.
 */
package com.cyvitro.hudlite.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A list row whose front view (second child) slides left to show the rear action (first child)
 * at its right edge. Status changes reach the listener after the slide, never inside setStatus.
 */
public class SwipeListLayout extends FrameLayout {

    public enum Status {
        Open, Close
    }

    public interface OnSwipeStatusListener {
        void onStatusChanged(Status status);

        void onStartCloseAnimation();

        void onStartOpenAnimation();
    }

    private ViewDragHelper dragHelper;
    private OnSwipeStatusListener listener;
    private Status status = Status.Close;
    private int frontLeft = 0;

    public SwipeListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, callback);
    }

    public void setOnSwipeStatusListener(OnSwipeStatusListener listener) {
        this.listener = listener;
    }

    /**
     * Moves the front view to the given state, sliding when animate is true.
     */
    public void setStatus(Status status, boolean animate) {
        View front = getFront();
        if (front == null) {
            return;
        }
        // Open means the front is moved left by the full rear width. With a rear 80 px wide, the
        // target is -80.
        int target = status == Status.Open ? -getRearWidth() : 0;
        // smoothSlideViewTo returns false when the front is already at the target, so that case
        // also takes the jump branch and still posts the notification.
        if (animate && dragHelper.smoothSlideViewTo(front, target, front.getTop())) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            front.offsetLeftAndRight(target - front.getLeft());
            frontLeft = target;
            // The notification is posted rather than run, so the listener is called only after
            // setStatus has returned.
            post(notifyRun);
        }
    }

    private Runnable notifyRun = new Runnable() {
        @Override
        public void run() {
            int rear = getRearWidth();
            // The row counts as open once the front has moved at least halfway. With a rear of 80,
            // frontLeft -40 is Open and -39 is Close. A rear of zero width is always Close.
            Status now = rear > 0 && frontLeft <= -rear / 2 ? Status.Open : Status.Close;
            if (now != status) {
                status = now;
                if (listener != null) {
                    listener.onStatusChanged(now);
                }
            }
        }
    };

    private View getFront() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int getRearWidth() {
        View rear = getChildCount() > 1 ? getChildAt(0) : null;
        // A rear marked GONE counts as width 0, which clamps the front to 0, so the row cannot
        // open.
        return rear == null || rear.getVisibility() == GONE ? 0 : rear.getMeasuredWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View front = getFront();
        if (front == null) {
            return;
        }
        View rear = getChildAt(0);
        int width = right - left;
        rear.layout(width - rear.getMeasuredWidth(), rear.getTop(), width, rear.getBottom());
        // frontLeft is clamped again on every layout because the rear width may have changed since
        // the last drag.
        frontLeft = Math.max(-getRearWidth(), Math.min(0, frontLeft));
        front.layout(frontLeft, front.getTop(), frontLeft + front.getMeasuredWidth(), front.getBottom());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this layout, so the drag helper
        // sees every move.
        return true;
    }

    @Override
    public void computeScroll() {
        // Moves the settle animation on by one frame per call and asks for another frame until
        // ViewDragHelper reports it is finished.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private ViewDragHelper.Callback callback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == getFront();
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            // Once a drag starts, the parent is told not to intercept, so it cannot take the
            // gesture over as a scroll.
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getRearWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return Math.max(-getRearWidth(), Math.min(0, left));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return child.getTop();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            frontLeft = left;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int rear = getRearWidth();
            // Any leftward fling opens the row and any rightward fling closes it. With no speed,
            // the position decides: with a rear of 80, a left edge at -50 opens.
            boolean open = xvel < 0 || (xvel == 0 && releasedChild.getLeft() < -rear / 2);
            if (listener != null) {
                if (open) {
                    listener.onStartOpenAnimation();
                } else {
                    listener.onStartCloseAnimation();
                }
            }
            dragHelper.settleCapturedViewAt(open ? -rear : 0, releasedChild.getTop());
            ViewCompat.postInvalidateOnAnimation(SwipeListLayout.this);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_IDLE) {
                // The drag has already ended here, so the check runs at once instead of being
                // posted.
                notifyRun.run();
            }
        }
    };
}
