// Stand-in for the AnimCheckBox library (com.github.lguipeng.library.animcheckbox), which no
// registry serves: written from its callers (DisplayNewDBPath, RowDisplayForInsert,
// RowDisplayForUpdate, TableCreate), which inflate it from XML and call setChecked(true) to show
// that an action succeeded. It draws a circle, filled with a check mark in it when checked.
package com.github.lguipeng.library.animcheckbox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class AnimCheckBox extends View {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint checkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked = false;

    public AnimCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setColor(Color.rgb(0x2E, 0x7D, 0x32));
        circlePaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        checkPaint.setColor(Color.WHITE);
        checkPaint.setStyle(Paint.Style.STROKE);
        checkPaint.setStrokeCap(Paint.Cap.ROUND);
        checkPaint.setStrokeWidth(circlePaint.getStrokeWidth());
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = circlePaint.getStrokeWidth();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(cx, cy) - stroke;
        if (r <= 0) {
            return;
        }
        circlePaint.setStyle(checked ? Paint.Style.FILL : Paint.Style.STROKE);
        canvas.drawCircle(cx, cy, r, circlePaint);
        if (checked) {
            Path mark = new Path();
            mark.moveTo(cx - r * 0.5f, cy);
            mark.lineTo(cx - r * 0.1f, cy + r * 0.4f);
            mark.lineTo(cx + r * 0.5f, cy - r * 0.35f);
            canvas.drawPath(mark, checkPaint);
        }
    }
}
