/*
 * Draws the image view as usual but clips it to a circle centred in the view, sized by the view's
 * shorter side.
 */
package com.cyvitro.hudlite.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The user's avatar, drawn inside a circle.
 */
public class UserImage extends ImageView {
    private Path circle = new Path();

    public UserImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        circle.reset();
        // The path is rebuilt on every draw, so size changes apply. A 100x60 view gets a circle of
        // radius 30 centred at (50, 30).
        circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(circle);
        super.onDraw(canvas);
        canvas.restore();
    }
}
