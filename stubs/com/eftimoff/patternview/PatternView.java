// Stand-in for com.eftimoff:android-patternview's PatternView, which the registry does not serve:
// a 3x3 grid of dots that the user draws a path over by touch, with only the members PatternLock calls.
package com.eftimoff.patternview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

public class PatternView extends View {

    public interface OnPatternStartListener {
        void onPatternStart();
    }

    public interface OnPatternDetectedListener {
        void onPatternDetected();
    }

    private final StringBuilder pattern = new StringBuilder();
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean tactileFeedbackEnabled = true;
    private OnPatternStartListener onPatternStartListener;
    private OnPatternDetectedListener onPatternDetectedListener;

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pathPaint.setStrokeWidth(8);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(4);
        setPathColor(Color.GRAY);
        setDotColor(Color.GRAY);
        setCircleColor(Color.GRAY);
    }

    public void setOnPatternStartListener(OnPatternStartListener listener) {
        onPatternStartListener = listener;
    }

    public void setOnPatternDetectedListener(OnPatternDetectedListener listener) {
        onPatternDetectedListener = listener;
    }

    /** One character, '1' to '9', for each dot crossed, in the order crossed. */
    public String getPatternString() {
        return pattern.toString();
    }

    public void clearPattern() {
        pattern.setLength(0);
        invalidate();
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedbackEnabled = enabled;
    }

    public void setPathColor(int color) {
        pathPaint.setColor(color);
    }

    public void setDotColor(int color) {
        dotPaint.setColor(color);
    }

    public void setCircleColor(int color) {
        circlePaint.setColor(color);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                if (onPatternStartListener != null) onPatternStartListener.onPatternStart();
                addDotAt(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                addDotAt(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                addDotAt(event.getX(), event.getY());
                if (onPatternDetectedListener != null) onPatternDetectedListener.onPatternDetected();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void addDotAt(float x, float y) {
        float cellWidth = getWidth() / 3f, cellHeight = getHeight() / 3f;
        int column = (int) (x / cellWidth), row = (int) (y / cellHeight);
        if (column < 0 || column > 2 || row < 0 || row > 2) return;
        // Only the inner part of a cell counts, so a path can pass between two dots.
        float dx = x - (column + 0.5f) * cellWidth, dy = y - (row + 0.5f) * cellHeight;
        float radius = Math.min(cellWidth, cellHeight) / 3;
        char dot = (char) ('1' + row * 3 + column);
        if (dx * dx + dy * dy > radius * radius || pattern.indexOf(String.valueOf(dot)) >= 0) return;
        pattern.append(dot);
        if (tactileFeedbackEnabled) performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 3f, cellHeight = getHeight() / 3f;
        float radius = Math.min(cellWidth, cellHeight) / 3;
        for (int i = 0; i < 9; i++) {
            float cx = (i % 3 + 0.5f) * cellWidth, cy = (i / 3 + 0.5f) * cellHeight;
            canvas.drawCircle(cx, cy, radius, circlePaint);
            canvas.drawCircle(cx, cy, radius / 4, dotPaint);
        }
        for (int i = 1; i < pattern.length(); i++) {
            int from = pattern.charAt(i - 1) - '1', to = pattern.charAt(i) - '1';
            canvas.drawLine((from % 3 + 0.5f) * cellWidth, (from / 3 + 0.5f) * cellHeight,
                    (to % 3 + 0.5f) * cellWidth, (to / 3 + 0.5f) * cellHeight, pathPaint);
        }
    }
}
