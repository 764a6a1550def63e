// Stand-in for Mukesh Solanki's OtpView (not served by a registry here): an EditText taking at most
// itemCount characters (app:itemCount, 4 by default), drawn as one cell per character with a line
// under it (app:viewType="line"), a box round it ("rectangle", the default) or neither ("none"), in
// the line colour. The attributes are declared in src/main/res/values/attrs_otpview.xml and read by
// name, as the library's own R class is not generated here.
package com.mukesh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.InputFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class OtpView extends AppCompatEditText {
    private static final int VIEW_TYPE_RECTANGLE = 0, VIEW_TYPE_LINE = 1;
    private final int itemCount;
    private final int viewType;
    private final float density;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int count = 4, type = VIEW_TYPE_RECTANGLE;
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("itemCount".equals(attrs.getAttributeName(i)))
                count = attrs.getAttributeIntValue(i, count);
            else if ("viewType".equals(attrs.getAttributeName(i)))
                type = attrs.getAttributeIntValue(i, type);
        }
        itemCount = count;
        viewType = type;
        density = getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        linePaint.setColor(getCurrentTextColor());
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(itemCount)});
        setCursorVisible(false);
        setBackground(null);
    }

    public void setLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float item = 40 * density, spacing = 8 * density;
        setMeasuredDimension(resolveSize(Math.round(itemCount * item + (itemCount - 1) * spacing), widthMeasureSpec),
                resolveSize(Math.round(item + 2 * linePaint.getStrokeWidth()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float spacing = 8 * density, half = linePaint.getStrokeWidth() / 2;
        float item = (getWidth() - (itemCount - 1) * spacing) / itemCount;
        float bottom = getHeight() - half;
        Paint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        CharSequence text = getText() == null ? "" : getText();
        for (int i = 0; i < itemCount; i++) {
            float left = i * (item + spacing);
            if (viewType == VIEW_TYPE_LINE)
                canvas.drawLine(left, bottom, left + item, bottom, linePaint);
            else if (viewType == VIEW_TYPE_RECTANGLE)
                canvas.drawRect(left + half, half, left + item - half, bottom, linePaint);
            if (i < text.length())
                canvas.drawText(text, i, i + 1, left + item / 2,
                        getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }
}
