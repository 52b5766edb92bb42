/*
 * A round drawable filled with one colour, with a white bold letter centred on it. Builder.build
 * is the only way to create one. The letter is upper-cased once in the constructor, and the text
 * size is worked out again on each draw from the current bounds.
 */
package com.telnonor.carmaintenance;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

/**
 * A round tile filled with a colour, with a letter drawn in its middle (the icon of a category in
 * the summary rows).
 */
public class LetterTile extends ShapeDrawable {

    /**
     * The intrinsic width and height in pixels, used when the drawable is given no bounds of its
     * own.
     */
    private static final int SIZE = 48;

    private final String letter;
    private final Paint textPaint = new Paint();

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public LetterTile build(String letter, int colour) {
            return new LetterTile(letter, colour);
        }
    }

    private LetterTile(String letter, int colour) {
        super(new OvalShape());
        // The given string is drawn whole after upper-casing, so "fuel" would draw "FUEL"; a null
        // letter throws here.
        this.letter = letter.toUpperCase();
        getPaint().setColor(colour);
        setIntrinsicWidth(SIZE);
        setIntrinsicHeight(SIZE);
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect r = getBounds();
        // The text is half the shorter side: bounds of 48 by 40 give a text size of 20.
        textPaint.setTextSize(Math.min(r.width(), r.height()) / 2f);
        // Ascent is negative and descent positive, so this centres the glyphs vertically. With
        // ascent -22 and descent 6, the baseline sits 8 px below centerY.
        canvas.drawText(letter, r.centerX(), r.centerY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
