/*
 * Draws a circular risk gauge: a 300-degree background arc, a coloured arc whose sweep follows the
 * risk value, and the risk as a whole number centred inside. The constructor reads stroke width,
 * risk and category from styled attributes, sizes the text paint, then builds the arc paints.
 * onSizeChanged turns the view size into arc and text bounds, and onDraw combines those with the
 * text bounds cached by setRisk. The setters change state and redraw only when asked.
 */
package com.zennorex.active.shield.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zennorex.active.shield.R;

public class RiskGaugeView extends View {
    private static final String TAG = "RiskGaugeView";
    private Paint riskValueTextPaint;
    private Paint debugPaintObject;
    private Paint mOuterCirclePaint;
    private Paint riskCirclePaint;
    /**
     * Bounds of the current risk text, measured in setRisk and reused by onDraw to centre it; they
     * change only when setRisk runs.
     */
    private Rect mTextRectangle;
    /**
     * Stroke width in pixels, read from attribute index 0 with a 50 px default; it must be set
     * before init, which copies it into both arc paints.
     */
    private int circleStokeWidth = 0;
    private float mRisk = 0;
    private int mCategory = 0;
    private RectF mOuterCircleBounds;
    private RectF mInnerCircleBounds;

    public RiskGaugeView(Context context) {
        this(context, null);
    }

    public RiskGaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RiskGaugeChart, 0, 0);
        try {
            mTextRectangle = new Rect();
            riskValueTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            riskValueTextPaint.setStyle(Paint.Style.STROKE);
            riskValueTextPaint.setColor(Color.WHITE);
            // Multiplying by density makes the text 36 dp on any screen.
            riskValueTextPaint.setTextSize(36 * getResources().getDisplayMetrics().density);
            circleStokeWidth = a.getDimensionPixelSize(0, 50);
            mRisk = a.getFloat(2, 0);
            // setRisk measures text with riskValueTextPaint, so that paint must exist before this
            // call; passing false skips a redraw during construction.
            setRisk(mRisk, false);
            init();
            mCategory = a.getInteger(3, 0);
            // setRiskCategory colours riskCirclePaint only when it is non-null, so this call has
            // to follow init, which creates it; called earlier the colour would be lost.
            setRiskCategory(mCategory, false);
        } finally {
            // The finally block returns the TypedArray to the system even if a read throws.
            a.recycle();
        }
    }

    private void init() {
        debugPaintObject = new Paint(Paint.ANTI_ALIAS_FLAG);
        debugPaintObject.setStyle(Paint.Style.STROKE);
        mOuterCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mOuterCirclePaint.setStyle(Paint.Style.STROKE);
        mOuterCirclePaint.setStrokeWidth(circleStokeWidth);
        mOuterCirclePaint.setColor(getResources().getColor(R.color.light_white));
        mOuterCirclePaint.setStrokeCap(Paint.Cap.ROUND);
        riskCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        riskCirclePaint.setStyle(Paint.Style.STROKE);
        riskCirclePaint.setStrokeWidth(circleStokeWidth);
        riskCirclePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setRisk(float risk, boolean invalidate) {
        mRisk = risk;
        // Bounds are measured on the truncated integer text that onDraw shows, so 42.7 is measured
        // and drawn as "42".
        riskValueTextPaint.getTextBounds(String.valueOf((int) mRisk), 0, String.valueOf((int) mRisk).length(), mTextRectangle);
        // A redraw is requested whenever the caller asks for one, including for a risk of 0.
        if (invalidate) {
            invalidate();
        }
    }

    /**
     * Maps category 0 to green, 1 to yellow, 2 and 3 to white; any other value keeps the previous
     * colour.
     */
    private void setRiskCategory(int category, boolean invalidate) {
        if (riskCirclePaint != null) {
            if (category == 0) {
                riskCirclePaint.setColor(Color.GREEN);
            } else if (category == 1) {
                riskCirclePaint.setColor(Color.YELLOW);
            } else if (category == 2) {
                riskCirclePaint.setColor(Color.WHITE);
            } else if (category == 3) {
                riskCirclePaint.setColor(Color.WHITE);
            }
            if (invalidate) {
                invalidate();
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The gauge is a square of the smaller side, inset by one stroke width on every side so
        // the thick rounded stroke stays inside the view; w=400, h=300, stroke 50 gives outer
        // bounds (50,50)-(250,250).
        if (w < h) {
            mOuterCircleBounds = new RectF(circleStokeWidth, circleStokeWidth, w - circleStokeWidth, w - circleStokeWidth);
        } else {
            mOuterCircleBounds = new RectF(circleStokeWidth, circleStokeWidth, h - circleStokeWidth, h - circleStokeWidth);
        }
        mInnerCircleBounds = new RectF(mOuterCircleBounds);
        // Continuing that example, the copy moves to (75,75) keeping its size of 200, then right
        // and bottom become 200 + 50/4 = 212 with integer division, putting the text centre at
        // (143.5,143.5).
        mInnerCircleBounds.offsetTo(mOuterCircleBounds.left + circleStokeWidth / 2, mOuterCircleBounds.top + circleStokeWidth / 2);
        mInnerCircleBounds.right = mInnerCircleBounds.width() + circleStokeWidth / 4;
        mInnerCircleBounds.bottom = mInnerCircleBounds.height() + circleStokeWidth / 4;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // background arc spans 300 degrees; the risk arc sweeps 3 degrees per risk point
        canvas.drawArc(mOuterCircleBounds, 120, 300, false, mOuterCirclePaint);
        canvas.drawArc(mOuterCircleBounds, 120, (int) (mRisk * 3), false, riskCirclePaint);
        // drawText takes the baseline as y, so adding half the measured height to the centre and
        // subtracting half the width centres the digits.
        canvas.drawText(String.valueOf((int) mRisk), mInnerCircleBounds.centerX() - mTextRectangle.width() / 2, mInnerCircleBounds.centerY() + mTextRectangle.height() / 2, riskValueTextPaint);
    }
}
