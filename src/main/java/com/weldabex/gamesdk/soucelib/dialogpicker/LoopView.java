/*
 * Draws a vertical picker wheel and keeps its scroll as one pixel offset, totalScrollY, measured
 * from the item at position. Drags change that offset directly through the gesture detector,
 * clamped to the ends of the list unless isLoop is set. A fling starts a Timer that runs
 * LoopTimerTask every 10 ms, and its ticks reach the view through the main-thread handler. Lifting
 * the finger, or the end of a fling, leads to snap, which rounds the offset to a whole item and
 * posts the selection report. getSelectItem turns the offset back into an index, and onDraw paints
 * the rows around it, the centred one darker.
 */
package com.weldabex.gamesdk.soucelib.dialogpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * 滚轮：竖向拖动或快速滑动选择一项，停下时对齐到最近一项并通知loopListener
 */
public class LoopView extends View {

    /** Items shown at once; the middle one is the selection. */
    private static final int VISIBLE_COUNT = 5;
    /** handler messages: 1000 redraws (sent by LoopTimerTask each tick), 2000 ends a fling. */
    static final int MSG_INVALIDATE = 1000;
    static final int MSG_SNAP = 2000;

    /**
     * Set by the owner; snap posts a LoopRunnable only when this is non-null.
     */
    LoopListener loopListener;
    /**
     * setItems replaces this with a copy, so later changes to the caller's list do not show on the
     * wheel.
     */
    ArrayList<String> itemList = new ArrayList<>();
    /** Index of the item at the centre when totalScrollY is 0. */
    int position;
    /** Pixels scrolled from position; one item is lineSpacingMultiplier * textHeight pixels. */
    volatile int totalScrollY;
    /**
     * When true, indexes wrap modulo the list size and the scroll has no limits.
     */
    boolean isLoop;
    /** Item height as a multiple of the text height. */
    float lineSpacingMultiplier = 2.0F;
    float textHeight;

    /**
     * Bound to the main looper, so messages sent from the timer's thread redraw and snap on the UI
     * thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_INVALIDATE) {
                invalidate();
            } else if (msg.what == MSG_SNAP) {
                snap();
            }
        }
    };

    private final Paint paintOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintLine = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    /**
     * Non-null only while a fling is running; cancelTimer clears it.
     */
    private Timer timer;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        paintOuter.setTextSize(textSize);
        paintOuter.setColor(0xFFAFAFAF);
        paintOuter.setTextAlign(Paint.Align.CENTER);
        paintCenter.setTextSize(textSize);
        paintCenter.setColor(0xFF313131);
        paintCenter.setTextAlign(Paint.Align.CENTER);
        paintLine.setColor(0xFFD5D5D5);
        // Whole pixels, so item boundaries fall on whole scroll positions.
        textHeight = (float) Math.ceil(textSize);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch during a fling stops the wheel where it is.
                cancelTimer();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is positive when the finger moves up, so dragging up raises the offset
                // and brings later items to the centre.
                totalScrollY = clamp(totalScrollY + Math.round(distanceY));
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                cancelTimer();
                timer = new Timer();
                // Starts the task at once and repeats it every 10 ms on the timer's own thread,
                // with the fling's vertical velocity.
                timer.schedule(new LoopTimerTask(LoopView.this, velocityY, timer), 0L, 10L);
                return true;
            }
        });
    }

    /**
     * Replaces the items and centres the one at position.
     */
    public void setItems(List<String> items, int position) {
        cancelTimer();
        // Resetting the offset to 0 centres the item at position and drops any scroll left over
        // from the old items.
        itemList = new ArrayList<>(items);
        this.position = position;
        totalScrollY = 0;
        invalidate();
    }

    /**
     * Index of the item nearest the centre.
     */
    static int getSelectItem(LoopView loopView) {
        int size = loopView.itemList.size();
        // Rounds the offset to whole items. With textHeight 48, an item is 96 pixels, so position
        // 3 and an offset of 150 round 1.56 to 2 and select item 5.
        int index = loopView.position + Math.round(loopView.totalScrollY / (loopView.lineSpacingMultiplier * loopView.textHeight));
        if (loopView.isLoop) {
            // The double modulo keeps negative indexes in range: -1 in a list of 12 gives 11.
            return ((index % size) + size) % size;
        }
        // An index outside the list pins to the first or last item.
        return Math.max(0, Math.min(size - 1, index));
    }

    private int clamp(int scrollY) {
        if (isLoop) {
            return scrollY;
        }
        // These limits let item 0 or the last item reach the centre, and no further. For example,
        // position 2 with 96-pixel items allows -192 up to 96 * (size - 3).
        int min = (int) ((lineSpacingMultiplier * textHeight) * -position);
        int max = (int) ((lineSpacingMultiplier * textHeight) * (itemList.size() - 1 - position));
        return Math.max(min, Math.min(max, scrollY));
    }

    /**
     * Aligns to the nearest item, then reports the selection.
     */
    private void snap() {
        float itemHeight = lineSpacingMultiplier * textHeight;
        // For example, an offset of 130 with 96-pixel items rounds to 1 item, or 96 pixels; the
        // clamp then keeps the result inside the list.
        totalScrollY = clamp((int) (Math.round(totalScrollY / itemHeight) * itemHeight));
        invalidate();
        if (loopListener != null) {
            // Posting makes the report run after this snap has finished, not inside it.
            post(new LoopRunnable(this));
        }
    }

    private void cancelTimer() {
        if (timer != null) {
            // Timer.cancel stops future runs, but a run already in progress may still finish.
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height holds exactly VISIBLE_COUNT items, so 96-pixel items give 480 pixels; the
        // width follows the parent's spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), (int) (lineSpacingMultiplier * textHeight * VISIBLE_COUNT));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = itemList.size();
        if (size == 0) {
            return;
        }
        float itemHeight = lineSpacingMultiplier * textHeight;
        // Uses floor rather than truncation: an offset of -30 gives -1 item and a positive
        // remainder of 66 with 96-pixel items.
        int offsetItems = (int) Math.floor(totalScrollY / itemHeight);
        float offset = totalScrollY - offsetItems * itemHeight;
        float centerY = getHeight() / 2f;
        // Draws one extra row on each side, 7 in all, so rows partly scrolled in at the edges
        // still appear.
        int half = VISIBLE_COUNT / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = position + offsetItems + i;
            if (isLoop) {
                index = ((index % size) + size) % size;
            } else if (index < 0 || index >= size) {
                continue;
            }
            float itemCenter = centerY + i * itemHeight - offset;
            // Only the row within half an item of the centre gets the dark paint.
            Paint paint = Math.abs(itemCenter - centerY) < itemHeight / 2 ? paintCenter : paintOuter;
            // Shifting the baseline by half of ascent plus descent centres the text vertically on
            // itemCenter.
            float baseline = itemCenter - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(itemList.get(index), getWidth() / 2f, baseline, paint);
        }
        // Two lines mark the selection band, which is one item high around the centre.
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paintLine);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paintLine);
    }

    /**
     * A release that is not a fling aligns at once; a fling aligns when LoopTimerTask stops.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // When a fling ends the gesture, the detector reports it handled and the snap is left to
        // the timer. A plain lift is not handled, so it snaps here.
        if (!handled && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            snap();
        }
        // Every event is consumed, so the view keeps receiving the rest of a gesture that began on
        // it.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops any running fling timer once the view leaves the window.
        cancelTimer();
        super.onDetachedFromWindow();
    }
}
