/*
 * Draws a circular gauge from two drawables, each clipped to a circle sector before being painted.
 * onDraw paints the background over the whole sector from startAngle to endAngle. It then paints
 * the progress drawable over the part from startAngle to an angle proportional to progress/max.
 * onMeasure makes the drawing area a square of the given width, so the sector is centered in it.
 * Setters change angles, max, drawables or progress and request a redraw. Only the AttributeSet
 * constructor sets the default drawables, the angles 155 to 385 and max 100.
 */
package com.bratevel.wifitool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import common.util.compat.DeviceCompat;

public class ArcProgressBar extends View {
	
    private int measuredHeight;
    private int measuredWidth;
    private Drawable progressArcDrawable;
    private Drawable backgroundArcDrawable;
    private int startAngle;
    private int endAngle;

    private int max;
    private int progress;
    private void drawBackgroundArc(Canvas canvas)
    {
        // Half the width is the radius. Height is set equal to width in onMeasure, so the full
        // circle fits the square.
        int radius = measuredWidth / 2;

        // The canvas is not saved or restored, so this clip stays and the progress clip intersects
        // with it. With progress between 0 and max, the progress sector lies inside this one, so
        // the intersection equals the progress sector.
        clipArc(canvas, measuredWidth / 2, measuredHeight / 2, radius, startAngle, endAngle);

        backgroundArcDrawable.setBounds(0, 0, measuredWidth, measuredHeight);
        backgroundArcDrawable.draw(canvas);
    }

    // Clips the canvas to the circle sector between the two angles (in degrees).
    private void clipArc(Canvas canvas, float centerX, float centerY, float radius, float startAngle, float endAngle)
    {
        Path path = new Path();
        path.moveTo(centerX, centerY);
        // Degrees are converted to radians. 0 points right, and angles grow clockwise because
        // screen y grows downward; 155 lands left and slightly below center.
        path.lineTo((float)(centerX + radius * Math.cos(startAngle * Math.PI / 180D)), (float)(centerY + radius * Math.sin(startAngle * Math.PI / 180D)));
        path.lineTo((float)(centerX + radius * Math.cos(endAngle * Math.PI / 180D)), (float)(centerY + radius * Math.sin(endAngle * Math.PI / 180D)));
        path.close();
        // The arc rectangle is the circle's bounding box. The sweep is end minus start, so the
        // default 385 - 155 gives a 230-degree gauge.
        path.addArc(new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius), startAngle, endAngle - startAngle);
        try
        {
            canvas.clipPath(path);
        }
        catch (NullPointerException nullPointerException) { }
    }


    private void drawProgressArc(Canvas canvas)
    {

        int useableDegrees = endAngle - startAngle;
        // The multiplication happens before the integer division to keep precision. Example: 155 +
        // 230 * 50 / 100 = 270, which is the top of the circle at half progress.
        int progressAngle = startAngle + useableDegrees * progress / max;

        int radius = measuredWidth / 2;
        clipArc(canvas, measuredWidth / 2, measuredHeight / 2, radius, startAngle, progressAngle);

        progressArcDrawable.setBounds(0, 0, measuredWidth, measuredHeight);
        progressArcDrawable.draw(canvas);
    }

    public int getMax()
    {
        return max;
    }

    public void setMax(int max)
    {
        // A negative max becomes 0, and progress is lowered so it never exceeds the new max.
        if (max < 0)
        {
            max = 0;
        }
        if (max != this.max)
        {
            this.max = max;

            if (this.progress > max)
            {
                this.progress = max;
            }

            // postInvalidate can be called from any thread, unlike invalidate.
            postInvalidate();
        }

    }

    @Override
    public void setBackgroundDrawable(Drawable val)
    {
        // This overrides View's background setter, so the drawable becomes the gauge's background
        // arc instead of the view background.
        backgroundArcDrawable = val;
        postInvalidate();
    }
    public void setProgressDrawable(Drawable val)
    {
        progressArcDrawable = val;
        postInvalidate();
    }
    public void setProgress(int progress)
    {
        // Negative progress is ignored rather than clamped; values above max are clamped to max,
        // so 150 with max 100 becomes 100.
        if (progress < 0)
        {
            return;
        }
        if (progress > this.max)
        {
            progress = this.max;
        }
        if (progress != this.progress)
        {
            this.progress = progress;
            // invalidate, not postInvalidate, so this setter is meant to run on the UI thread.
            invalidate();
        }
    }

    public ArcProgressBar(Context context)
    {
        super(context);
    }

    public ArcProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        backgroundArcDrawable = getResources().getDrawable(R.drawable.bg_arc_progress_black);
        progressArcDrawable = getResources().getDrawable(R.drawable.bg_arc_progress_blue);
        startAngle = 155;
        endAngle = 385;
        max = 100;
        progress = 0;
    }
    @SuppressLint("NewApi")
	@Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (DeviceCompat.shouldUseSoftwareLayer() && canvas.isHardwareAccelerated())
        {
            // Path clipping on flagged devices is moved off the hardware canvas.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        drawBackgroundArc(canvas);
        drawProgressArc(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int modeW = MeasureSpec.getMode(widthMeasureSpec);
        int sizeW = MeasureSpec.getSize(widthMeasureSpec);

        // In UNSPECIFIED mode the previous size fields are kept; before any sized pass they stay
        // 0. super.onMeasure has already set the dimensions the layout uses, and only the drawing
        // fields follow the width.
        if (modeW == MeasureSpec.UNSPECIFIED)
        {
            return;
        }

        this.measuredWidth = sizeW;
        this.measuredHeight = sizeW;
    }
    

    public void setStartAngle(int startAngle)
    {
        // An unchanged angle skips the redraw.
        if (startAngle == this.startAngle)
        {
            return;
        }
        this.startAngle = startAngle;
        postInvalidate();
    }

    public void setEndAngle(int endAngle)
    {
        if (endAngle == this.endAngle)
        {
            return;
        }
        this.endAngle = endAngle;
        postInvalidate();
    }
}
