/*
 * Touch events grow one Path that onDraw paints over a grey background, and isDrawn records
 * whether any stroke has been made. setLock stops input for good. saveSignature renders the view,
 * background included, into a bitmap and writes it as a PNG.
 */
package principle.suite.three.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import principle.suite.three.utils.AppUtil;

/**
 * Signature pad of the signature check: the finger draws black strokes over the background, and
 * saveSignature writes what is shown as a PNG into the task session's folder.
 */
public class CanvasView extends View {

    /**
     * All strokes go into this single path, so clearCanvas is the only way to remove them.
     */
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean isDrawn;
    private boolean isLock;

    public CanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Four density-independent pixels, e.g. 12 px on a screen with density 3.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        // The background is drawn into the saved PNG too, so the file is grey, not transparent.
        setBackgroundColor(Color.parseColor("#cccccd"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch go on to other views while the pad is locked.
        if (isLock) {
            return false;
        }
        // The pad keeps the touch to itself, so a surrounding scroll view doesn't take the stroke.
        getParent().requestDisallowInterceptTouchEvent(true);
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new touch starts a new stroke at the finger without joining it to the last
                // one.
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // A tap with no movement still adds a line to its own point on UP, so it counts as
                // drawn.
                path.lineTo(x, y);
                isDrawn = true;
                break;
            default:
                // Other actions, such as cancel, are not handled and are not reported as consumed.
                return false;
        }
        // Asks for onDraw to run again, so the new segment appears.
        invalidate();
        return true;
    }

    public boolean isDrawn() {
        return isDrawn;
    }

    /**
     * Changes only the flag; the path and the picture stay as they are.
     */
    public void setIsDrawn(boolean isDrawn) {
        this.isDrawn = isDrawn;
    }

    public void clearCanvas() {
        path.reset();
        isDrawn = false;
        invalidate();
    }

    /**
     * Stops drawing; a locked pad only shows the saved signature.
     */
    public void setLock() {
        // There is no unlock method, so a locked pad stays locked.
        isLock = true;
    }

    /**
     * Writes the pad as Current/uid/(currentPosition + checkCount + checkId)/uid.png, where the
     * signature check reads it back, and returns that path (null when it can't be written).
     */
    public String saveSignature(String uid, int checkCount, String currentPosition, String checkId) {
        // The folder name joins its parts with no separator: uid "ab", position "3", count 2 and
        // id "7" give ab/327.
        File folder = new File(AppUtil.getDirectoryInsideTaskSession("Current"),
                uid + "/" + currentPosition + checkCount + checkId);
        folder.mkdirs();
        File file = new File(folder, uid + ".png");
        // Width and height are kept at one pixel or more, because createBitmap rejects zero, as
        // before the first layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        // draw paints the background and then onDraw's path into the bitmap.
        draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return file.getPath();
    }
}
