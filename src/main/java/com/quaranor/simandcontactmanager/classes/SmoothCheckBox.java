/*
 * A custom view holding one boolean. setChecked is the only place the state changes; it triggers a
 * redraw and the listener. The click listener installed in the constructor routes clicks through
 * toggle, so a different OnClickListener set later replaces the toggling. onMeasure asks for a
 * 24dp square plus padding. onDraw draws the box inside the padding, inset by half the stroke, and
 * adds a three-point tick when checked.
 */
package com.quaranor.simandcontactmanager.classes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A check box drawn as a square: outlined when unchecked, filled with a tick when checked. A
 * click toggles it; during a click made by touch the view is still pressed.
 */
public class SmoothCheckBox extends View {

    private static final int DEFAULT_SIZE_DP = 24;
    private static final int BOX_COLOR = Color.parseColor("#1E88E5");

    private boolean checked;
    /**
     * Only one listener is held; null means nobody is told.
     */
    private OnCheckedChangeListener listener;
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every draw instead of allocating a new path in onDraw.
     */
    private final Path tickPath = new Path();

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked);
    }

    public SmoothCheckBox(Context context) {
        this(context, null);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Converts dp to pixels: a 2dp stroke is 6px at density 3.
        float density = getResources().getDisplayMetrics().density;
        boxPaint.setColor(BOX_COLOR);
        boxPaint.setStrokeWidth(2 * density);
        tickPaint.setColor(Color.WHITE);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeWidth(2 * density);
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
        tickPaint.setStrokeJoin(Paint.Join.ROUND);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toggle();
            }
        });
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Changes the state and tells the listener, when the state really changes.
     */
    public void setChecked(boolean checked) {
        // Setting the current state again causes no redraw and no callback, so calling
        // setChecked(true) twice notifies only once.
        if (this.checked == checked)
            return;
        this.checked = checked;
        invalidate();
        // The field is set before the callback, so isChecked inside the listener already returns
        // the new state.
        if (listener != null)
            listener.onCheckedChanged(this, checked);
    }

    public void toggle() {
        setChecked(!checked);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Rounds 24dp to whole pixels: at density 1.33, 31.92 + 0.5 becomes 32. resolveSize then
        // gives way to an exact or tighter limit from the parent.
        int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density + 0.5f);
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on the rectangle's edge, so insetting by half its width keeps it
        // inside the view: a 6px stroke gives a 3px inset.
        float inset = boxPaint.getStrokeWidth() / 2;
        float left = getPaddingLeft() + inset;
        float top = getPaddingTop() + inset;
        float right = getWidth() - getPaddingRight() - inset;
        float bottom = getHeight() - getPaddingBottom() - inset;
        // When padding leaves no room, nothing is drawn.
        if (right <= left || bottom <= top)
            return;

        // The box paint is shared between the two states, so its style is set on every draw.
        boxPaint.setStyle(checked ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
        canvas.drawRect(left, top, right, bottom, boxPaint);

        if (checked) {
            float width = right - left;
            float height = bottom - top;
            tickPath.reset();
            // The tick points are fractions of the box: for a 100px box at (0,0), the tick runs
            // (22,52) to (42,72) to (78,30).
            tickPath.moveTo(left + width * 0.22f, top + height * 0.52f);
            tickPath.lineTo(left + width * 0.42f, top + height * 0.72f);
            tickPath.lineTo(left + width * 0.78f, top + height * 0.30f);
            canvas.drawPath(tickPath, tickPaint);
        }
    }
}
