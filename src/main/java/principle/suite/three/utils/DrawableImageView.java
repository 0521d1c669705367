/*
 * The view keeps a Canvas over the displayed bitmap and turns each touch move into a line segment
 * drawn on it, so the marks change the bitmap's pixels rather than sitting in an overlay.
 * setNewImage must run before any drawing; until it is given a mutable bitmap, touches go to
 * ImageView unchanged.
 */
package principle.suite.three.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a taken photo and lets the user mark it up with the finger: the red strokes are drawn
 * straight into the bitmap given to setNewImage, which the capture screen then saves.
 */
public class DrawableImageView extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Canvas canvas;
    private float lastX, lastY;

    public DrawableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Six dp in pixels: at density 2.0 the stroke is 12 px wide.
        paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    /**
     * Draws source into alteredBitmap (unless they are the same bitmap) and shows it. Only a
     * mutable alteredBitmap can be drawn on.
     */
    public void setNewImage(Bitmap alteredBitmap, Bitmap source) {
        // An immutable bitmap gets no canvas, which also turns drawing off in onTouchEvent.
        canvas = alteredBitmap.isMutable() ? new Canvas(alteredBitmap) : null;
        if (canvas != null && alteredBitmap != source) {
            canvas.drawBitmap(source, 0, 0, null);
        }
        setImageBitmap(alteredBitmap);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (canvas == null) {
            return super.onTouchEvent(event);
        }
        // Touch points are taken from view to bitmap coordinates through the image's matrix.
        float[] point = {event.getX(), event.getY()};
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        inverse.mapPoints(point);
        // A down event only records where the stroke starts; each later move or up event draws
        // from the last point to this one.
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            canvas.drawLine(lastX, lastY, point[0], point[1], paint);
            invalidate();
        }
        lastX = point[0];
        lastY = point[1];
        // Returning true claims the gesture, so the later move events arrive.
        return true;
    }
}
