/*
 * A WebView that clips its own drawing to a rectangle with rounded corners. The constructor
 * switches to a software layer and fixes a 15dp radius. onSizeChanged records the size, and each
 * onDraw builds the rounded path over the visible area and clips the canvas to it before the page
 * is drawn.
 */
package com.dorvenor.plugin.simo.widgets.web;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dorvenor.plugin.simo.wan91.lib.utils.DisplayUtil;
import com.tencent.smtt.sdk.WebView;

public class RoundWebview extends WebView {

    private Path mPath = new Path();
    private int mWidth;
    private int mHeight;
    private float[] mRadiusArray;

    public RoundWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 关闭硬件加速
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // A radius of 15dp converted to pixels. The array holds eight values, an x and y radius
        // for each of the four corners, so all corners match.
        float dp = DisplayUtil.dp2px(context, 15);
        mRadiusArray = new float[]{dp, dp, dp, dp, dp, dp, dp, dp};
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Width and height are kept for onDraw. They stay 0 until the first layout, so the clip is
        // empty before then.
        mWidth = w;
        mHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int scrollY = getScrollY();
        int scrollX = getScrollX();
        //重置
        mPath.reset();
        // The frame is shifted by the scroll offsets, so it stays on the visible area rather than
        // on the page origin.
        mPath.addRoundRect(new RectF(scrollX, scrollY, mWidth + scrollX, mHeight + scrollY),
                mRadiusArray,
                Path.Direction.CW);
        // Clipping must come before super.onDraw so that the page content is masked by the rounded
        // path.
        canvas.clipPath(mPath);

        super.onDraw(canvas);
    }

}
