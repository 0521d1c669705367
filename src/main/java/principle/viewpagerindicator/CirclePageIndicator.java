/*
 * Draws one dot per page in a horizontally centred row, filling the dot at currentItem and
 * outlining the rest. Sizes come from a radius of 4 dp, and each dot takes a slot three radii
 * wide. setCount asks for a new layout because the measured width depends on the count, while
 * setCurrentItem only redraws.
 */
package principle.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, centred in the view; the dot of the current page is filled and the
 * others are outlined.
 */
public class CirclePageIndicator extends View {

    private final float radius;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int currentItem;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // 4 dp in pixels: at density 2 the radius is 8 px and the outline is 2 px wide.
        radius = 4 * density;
        fillPaint.setColor(Color.DKGRAY);
        strokePaint.setColor(Color.DKGRAY);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density);
    }

    public void setCount(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    public void setCurrentItem(int item) {
        currentItem = item;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Five pages at radius 8 want 5 × 24 = 120 px plus padding; resolveSize lets the parent's
        // spec cap or override this.
        int width = (int) (count * 3 * radius) + getPaddingLeft() + getPaddingRight();
        int height = (int) (3 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float spacing = 3 * radius;
        // Centre of the first dot: at width 200, five dots and spacing 24, (200 − 120) / 2 + 12 =
        // 52, giving centres at 52, 76, 100, 124 and 148.
        float left = (getWidth() - count * spacing) / 2 + spacing / 2;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            // A currentItem outside 0 to count − 1 leaves every dot outlined.
            canvas.drawCircle(left + i * spacing, y, radius, i == currentItem ? fillPaint : strokePaint);
        }
    }
}
