// Stand-in for com.TextSticker, the sticker view library that no registry serves: the text sticker
// of the collage and effects text tools. Written from their calls.
package com.TextSticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Text laid out with a StaticLayout, one line per paragraph, over an optional background drawable
 * stretched to the sticker's box. The box fits the text plus a margin; every change of text or
 * style fits it again, keeping the sticker's centre where it is on the view.
 */
public class TextSticker extends Sticker {
    private static final float DEFAULT_TEXT_SIZE_SP = 32;
    private static final float MARGIN_DP = 8;
    private static final int SHADOW_COLOR = Color.argb(170, 0, 0, 0);

    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final float margin;
    private String text = "";
    private Drawable drawable;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    private int textColor = Color.BLACK;
    private int alpha = 255;
    private int shadowRadius;
    private StaticLayout layout;
    private int width;
    private int height;

    public TextSticker(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MARGIN_DP, metrics);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                DEFAULT_TEXT_SIZE_SP, metrics));
        applyColors();
        resizeText();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        resizeText();
    }

    /** The background, stretched to the sticker's box. */
    public void setDrawable(Drawable drawable) {
        this.drawable = drawable == null ? null : drawable.mutate();
        applyColors();
    }

    public void setTextColor(int color) {
        textColor = color;
        applyColors();
    }

    /** Opacity of the text, its shadow and the background, 0 to 255. */
    public void setAlpha(int alpha) {
        this.alpha = Math.max(0, Math.min(255, alpha));
        applyColors();
    }

    public void setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
        resizeText();
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        resizeText();
    }

    /** Text size in pixels. */
    public void setTextsize(int size) {
        paint.setTextSize(Math.max(1, size));
        resizeText();
    }

    /** Shadow blur radius in pixels, offset down-right by half of it; 0 removes the shadow. */
    public void setShadow(int radius) {
        shadowRadius = Math.max(0, radius);
        applyColors();
        resizeText();
    }

    public void setBold(boolean bold) {
        paint.setFakeBoldText(bold);
        resizeText();
    }

    public void setUnderline(boolean underline) {
        paint.setUnderlineText(underline);
    }

    /** Italic as a slant of the glyphs (skew -0.25). */
    public void setItalic(boolean italic) {
        setStyle(italic ? -0.25f : 0f);
    }

    /** Horizontal skew of the glyphs; negative values lean them to the right. */
    public void setStyle(float skew) {
        paint.setTextSkewX(skew);
        resizeText();
    }

    /** Lays the text out again and fits the sticker's box to it, keeping its centre in place. */
    public void resizeText() {
        int layoutWidth = Math.max(1, (int) Math.ceil(Layout.getDesiredWidth(text, paint)));
        layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, layoutWidth)
                .setAlignment(alignment)
                .build();
        int oldWidth = width;
        int oldHeight = height;
        float pad = margin + shadowRadius;
        width = (int) Math.ceil(layoutWidth + slantWidth() + 2 * pad);
        height = (int) Math.ceil(layout.getHeight() + 2 * pad);
        if (placed) {
            keepCenter(oldWidth, oldHeight);
        }
    }

    @Override
    int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    void draw(Canvas canvas) {
        if (drawable != null) {
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }
        float pad = margin + shadowRadius;
        canvas.save();
        // A negative skew leans the tops right, a positive one leans them left into the margin.
        canvas.translate(pad + (paint.getTextSkewX() > 0 ? slantWidth() : 0), pad);
        layout.draw(canvas);
        canvas.restore();
    }

    /** How far slanted glyphs reach beyond their upright width. */
    private float slantWidth() {
        return Math.abs(paint.getTextSkewX()) * paint.getTextSize();
    }

    private void applyColors() {
        paint.setColor(textColor);
        paint.setAlpha(Color.alpha(textColor) * alpha / 255);
        if (shadowRadius > 0) {
            int shadow = Color.argb(Color.alpha(SHADOW_COLOR) * alpha / 255, 0, 0, 0);
            paint.setShadowLayer(shadowRadius, shadowRadius / 2f, shadowRadius / 2f, shadow);
        } else {
            paint.clearShadowLayer();
        }
        if (drawable != null) {
            drawable.setAlpha(alpha);
        }
    }
}
