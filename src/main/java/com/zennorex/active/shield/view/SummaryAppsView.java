/*
 * Lays out app icons in wrapping rows of 100x100 slots with 20 px gaps and draws each icon bitmap
 * at its slot. setApps stores the list and triggers a new measure and redraw. onMeasure picks a
 * width, counts rows to get the needed height and keeps the width in mWidth, which onDraw then
 * uses to decide where rows wrap. Both passes walk the list in order from the top-left corner.
 */
package com.zennorex.active.shield.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zennorex.active.shield.engine.model.App;

import java.util.List;

public class SummaryAppsView extends View {

    /**
     * Held by reference as passed to setApps, so later changes to that list show up at the next
     * measure or draw.
     */
    List<App> mApps;
    Paint mAppPain;

    /**
     * Slot size for each icon; bitmaps are drawn at their own size, not scaled to it.
     */
    public static int APP_WIDTH = 100;
    public static int APP_HEIGHT = 100;
    private static int HORIZONTAL_SPACE = 20;
    private static int VERTICAL_SPACE = 20;

    int mWidth;
    int mHeight = 0;

    public SummaryAppsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public void init() {
        mAppPain = new Paint(Paint.FILTER_BITMAP_FLAG);
    }

    public void setApps(List<App> apps) {
        mApps = apps;

        // The height depends on how many apps there are, so a new layout pass is needed, not only
        // a redraw.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // Without an exact width the view asks for 500 px, or less if the parent allows fewer.
        if (widthMode == MeasureSpec.EXACTLY) {
            mWidth = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            mWidth = Math.min(500, widthSize);
        } else {
            mWidth = 500;
        }

        // icons are laid out in rows, wrapping to a new row when the next one would not fit
        if (mApps != null) {
            int width = 0;
            int height = 0;

            if (mApps.size() != 0) {
                height = APP_HEIGHT + VERTICAL_SPACE;
            }

            for (int i = 0; i < mApps.size(); i++) {
                width = width + APP_WIDTH + HORIZONTAL_SPACE;
                // A row wraps when the running width reaches mWidth minus one slot; at mWidth 500
                // the threshold is 380, so widths 120, 240, 360, 480 wrap after the fourth app and
                // four apps give a height of 240.
                if (width >= (mWidth - APP_WIDTH - HORIZONTAL_SPACE)) {
                    width = 0;
                    height = height + APP_HEIGHT + VERTICAL_SPACE;
                }
            }
            this.mHeight = height;
        } else {
            this.mHeight = 0;

        }


        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int desiredheight = mHeight;
        // The row count sets the desired height; an exact parent size replaces it and an at-most
        // size caps it.
        if (heightMode == MeasureSpec.EXACTLY) {
            mHeight = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            mHeight = Math.min(desiredheight, heightSize);
        } else {
            mHeight = desiredheight;
        }

        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mApps != null) {
            int width = 0;
            int height = 0;
            for (int i = 0; i < mApps.size(); i++) {
                // Apps without an icon are skipped and take no slot.
                if (mApps.get(i).icon != null) {
                    canvas.drawBitmap(mApps.get(i).icon, width, height, mAppPain);
                    width = width + APP_WIDTH + HORIZONTAL_SPACE;
                    // Here the threshold is mWidth minus one icon width; at 500 that is 400, so
                    // icons land at x 0, 120, 240, 360 and the next row starts 120 px lower.
                    if (width >= (mWidth - APP_WIDTH)) {
                        width = 0;
                        height = height + APP_HEIGHT + VERTICAL_SPACE;
                    }
                }
            }
        }
    }
}
