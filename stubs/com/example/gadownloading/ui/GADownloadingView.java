// Stand-in for the GADownloadingView library (com.example.gadownloading.ui), which no registry
// serves: written from its one caller (TabAppsFragment), which inflates it from XML, starts it
// with performAnimation(), feeds it progress 0..100 from a worker thread and shows its list only
// in GAAnimatorListener.gaAnimationEnd(). It draws a plain progress bar with the percentage, and
// once progress reaches 100 after performAnimation() it calls gaAnimationEnd() on the UI thread.
package com.example.gadownloading.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class GADownloadingView extends View {

    public interface GAAnimatorListener {
        void gaAnimationEnd();
    }

    private final Paint trackPaint = new Paint();
    private final Paint barPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GAAnimatorListener listener;
    private boolean running = false;
    private int progress = 0;

    public GADownloadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.LTGRAY);
        barPaint.setColor(Color.rgb(0x15, 0x65, 0xC0));
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics()));
    }

    public void setListener(GAAnimatorListener listener) {
        this.listener = listener;
    }

    public void performAnimation() {
        running = true;
    }

    public void releaseAnimation() {
        running = false;
    }

    public void updateProgress(final int value) {
        post(new Runnable() {
            public void run() {
                progress = value;
                invalidate();
                if (running && progress >= 100) {
                    running = false;
                    if (listener != null) {
                        listener.gaAnimationEnd();
                    }
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float barHeight = 8 * getResources().getDisplayMetrics().density;
        float top = (getHeight() - barHeight) / 2f;
        canvas.drawRect(0, top, getWidth(), top + barHeight, trackPaint);
        canvas.drawRect(0, top, getWidth() * progress / 100f, top + barHeight, barPaint);
        canvas.drawText(progress + "%", getWidth() / 2f, top - barHeight, textPaint);
    }
}
