/*
 * Shows a color picker in a dialog: a hue strip at the top, a shade square below it, and two
 * buttons, one confirming the current shade and one falling back to a default color.
 * ColorPickerView draws everything on a fixed pixel layout and keeps the hue, the cursor and the
 * selected color. A tap on the strip rebuilds the shade pixels for the new hue, and a tap in the
 * square picks one of those pixels. Either button reports through an inner listener that the
 * dialog wraps in onCreate; the wrapper swaps in the caller's tag and then dismisses the dialog.
 */
package com.telnonor.carmaintenance;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerDialog extends Dialog {

    private OnColorPickedListener listener;
    /**
     * Handed back unchanged to the caller's listener in place of the view's empty text, so the
     * caller can tell which picker reported.
     */
    private String tag;
    private int initialColor;
    private int defaultColor;

    public ColorPickerDialog(Context context, OnColorPickedListener listener, String tag, int initialColor, int defaultColor) {
        super(context);
        this.listener = listener;
        this.tag = tag;
        this.initialColor = initialColor;
        this.defaultColor = defaultColor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Wraps the caller's listener: the view always reports an empty text, so the tag replaces
        // it here, and the dialog closes after each pick.
        OnColorPickedListener tagListener = new OnColorPickedListener() {
            @Override
            public void onColorPicked(String text, int color) {
                ColorPickerDialog.this.listener.onColorPicked(tag, color);
                ColorPickerDialog.this.dismiss();
            }
        };

        setContentView(new ColorPickerView(getContext(), tagListener, initialColor, defaultColor));

        setTitle(R.string.settings_bg_color_dialog);
    }

    /**
     * Custom view laid out in raw pixels, each part offset 10 px from the left edge: the hue strip
     * at y 0 to 40, the shade square at y 50 to 306, and the two buttons at y 316 to 356.
     */
    private static class ColorPickerView extends View {
        private Paint paint;
        private OnColorPickedListener listener;
        private float hue = 0;
        private int cursorX = 0;
        private int cursorY = 0;
        /**
         * Six ramps of 43 steps each (h = 0, 6, …, 252) fill exactly 258 entries, which is WIDTH +
         * 2.
         */
        private final int[] huePalette = new int[WIDTH + 1 + 1];
        /**
         * Row-major 256 × 256 shades for the current hue; pixel (x, y) is stored at y * WIDTH + x.
         */
        private int[] shadePixels = new int[WIDTH * HEIGHT];
        private int selectedColor;
        private int defaultColor;

        private final static int WIDTH = 256;
        private final static int HEIGHT = 256;

        ColorPickerView(Context c, OnColorPickedListener listener, int initialColor, int defaultColor) {
            super(c);

            this.listener = listener;
            this.defaultColor = defaultColor;

            float hsv[] = new float[3];
            // Only the hue of the initial color is kept; its saturation and value do not place the
            // cursor, which starts at (0, 0).
            Color.colorToHSV(initialColor, hsv);
            hue = hsv[0];

            buildShadePixels();
            selectedColor = initialColor;

            // Each loop sweeps one channel from 0 to 252, so the strip runs red, magenta, blue,
            // cyan, green, yellow and back almost to red.
            int i = 0;
            for (float h = 0; h < 256; h += 6)
                huePalette[i++] = Color.rgb(255, 0, (int) h);
            for (float h = 0; h < 256; h += 6)
                huePalette[i++] = Color.rgb(255 - (int) h, 0, 255);
            for (float h = 0; h < 256; h += 6)
                huePalette[i++] = Color.rgb(0, (int) h, 255);
            for (float h = 0; h < 256; h += 6)
                huePalette[i++] = Color.rgb(0, 255, 255 - (int) h);
            for (float h = 0; h < 256; h += 6)
                huePalette[i++] = Color.rgb((int) h, 255, 0);
            for (float h = 0; h < 256; h += 6)
                huePalette[i++] = Color.rgb(255, 255 - (int) h, 0);

            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(12);
        }

        /**
         * Recomputes the palette entry at the strip column for the current hue by walking the same
         * six ramps as the constructor until the counter reaches pos. Hue 0 maps to pos 255 and
         * hue 360 to pos 0. For example, hue 180 gives 180 * 255 / 360 = 127.5, truncated to 127,
         * so pos is 128; that lands in the third ramp at step 42 (h = 252) and yields rgb(0, 252,
         * 255). A pos outside 0 to 257 falls through to red.
         */
        private int hueColor() {
            int result = Color.RED;
            int pos = 255 - (int) (hue * 255.0f / 360.0f);
            int i = 0;

            for (float h = 0; h < 256; h += 6) {
                if (i == pos) {
                    result = Color.rgb(255, 0, (int) h);
                    return result;
                }
                i++;
            }

            for (float h = 0; h < 256; h += 6) {
                if (i == pos) {
                    result = Color.rgb(255 - (int) h, 0, 255);
                    return result;
                }
                i++;
            }

            for (float h = 0; h < 256; h += 6) {
                if (i == pos) {
                    result = Color.rgb(0, (int) h, 255);
                    return result;
                }
                i++;
            }

            for (float h = 0; h < 256; h += 6) {
                if (i == pos) {
                    result = Color.rgb(0, 255, 255 - (int) h);
                    return result;
                }
                i++;
            }

            for (float h = 0; h < 256; h += 6) {
                if (i == pos) {
                    result = Color.rgb((int) h, 255, 0);
                    return result;
                }
                i++;
            }

            for (float h = 0; h < 256; h += 6) {
                if (i == pos) {
                    result = Color.rgb(255, 255 - (int) h, 0);
                    return result;
                }
                i++;
            }

            return result;
        }

        /**
         * Fills shadePixels from the current hue. Row 0 fades from white at x = 0 to the hue color
         * at x = 255, and every lower row scales its column's top color by (255 - y) / 255,
         * reaching black at y = 255. With a red hue, pixel (128, 128) has the top color (255, 127,
         * 127) and ends as (127, 63, 63) after integer division.
         */
        private void buildShadePixels() {
            int c = hueColor();
            int[] topColors = new int[WIDTH];
            int i = 0;

            for (int y = 0; y < HEIGHT; y++)
                for (int x = 0; x < WIDTH; x++) {
                    if (y == 0) {
                        shadePixels[i] = Color.rgb(255 - (255 - Color.red(c)) * x / 255,
                                255 - (255 - Color.green(c)) * x / 255,
                                255 - (255 - Color.blue(c)) * x / 255);
                        topColors[x] = shadePixels[i];
                    }
                    else {
                        shadePixels[i] = Color.rgb((255 - y) * Color.red(topColors[x]) / 255,
                                (255 - y) * Color.green(topColors[x]) / 255,
                                (255 - y) * Color.blue(topColors[x]) / 255);
                    }

                    i++;
                }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (int x = 0; x < WIDTH; x++) {
                // The strip column that matches the current hue is drawn black and three pixels
                // wide, using the same mapping as hueColor.
                int pos = 255 - (int) (hue * 255.0f / 360.0f);
                if (pos != x) {
                    paint.setColor(huePalette[x]);
                    paint.setStrokeWidth(1);
                }
                else {
                    paint.setColor(Color.BLACK);
                    paint.setStrokeWidth(3);
                }
                canvas.drawLine(x + 10, 0, x + 10, 40, paint);
            }

            // Only the top row of shadePixels is read here: each column is a vertical gradient
            // from that color to black over 256 pixels, which mirrors the row scaling in
            // buildShadePixels.
            for (int x = 0; x < WIDTH; x++) {
                int colors[] = {shadePixels[x], Color.BLACK};
                LinearGradient shader = new LinearGradient(0, 50, 0, 306, colors, null, Shader.TileMode.REPEAT);
                paint.setShader(shader);
                canvas.drawLine(x + 10, 50, x + 10, 306, paint);
            }
            // Clears the shader so the circle and the buttons below are drawn in plain colors.
            paint.setShader(null);

            // Both coordinates start at 0, so no circle shows until the square has been tapped.
            if (cursorX != 0 && cursorY != 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.BLACK);
                canvas.drawCircle(cursorX, cursorY, 10, paint);
            }

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(selectedColor);
            canvas.drawRect(10, 316, 138, 356, paint);
            // The label is white when the RGB sum is under 384, meaning an average channel below
            // 128, and black otherwise; x = 74 is the button's center because the paint centers
            // its text.
            if (Color.red(selectedColor) + Color.green(selectedColor) + Color.blue(selectedColor) < 128 * 3)
                paint.setColor(Color.WHITE);
            else
                paint.setColor(Color.BLACK);
            canvas.drawText(getResources().getString(R.string.settings_bg_color_confirm), 74, 340, paint);

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(defaultColor);
            canvas.drawRect(138, 316, 266, 356, paint);
            if (Color.red(defaultColor) + Color.green(defaultColor) + Color.blue(defaultColor) < 128 * 3)
                paint.setColor(Color.WHITE);
            else
                paint.setColor(Color.BLACK);
            canvas.drawText(getResources().getString(R.string.settings_default_color_confirm), 202, 340, paint);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // 276 × 366 px: the 256-px strip and square plus a 10-px margin on each side across,
            // and 50 px above the square plus 60 px below it for the buttons.
            setMeasuredDimension(WIDTH + 20, HEIGHT + 50 + 60);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {

            // Only the initial touch is handled; moves and releases are still consumed, because
            // the method returns true.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                float x = event.getX();
                float y = event.getY();

                if (x > 10 && x < WIDTH + 10 && y > 0 && y < 40) {
                    // Inverts the mapping in hueColor so that the tapped column becomes the marked
                    // one, up to rounding; a tap near the left edge gives about 360 and a tap near
                    // the right edge gives about 0.
                    hue = (255 - (x - 10)) * 360.0f / 255;
                    buildShadePixels();

                    // Re-reads the shade under the existing cursor so the selection follows the
                    // new hue. Before any tap in the square the cursor is (0, 0), which gives i =
                    // -10 - 50 * 256 = -12810, and the range check skips it.
                    int i = cursorX - 10 + (cursorY - 50) * WIDTH;
                    if (i > 0 && i < shadePixels.length)
                        selectedColor = shadePixels[cursorX - 10 + (cursorY - 50) * WIDTH];

                    invalidate();
                }

                // The square spans y 50 to 306, so (cursorY - 50) is the row and (cursorX - 10)
                // the column.
                if (x > 10 && x < WIDTH + 10 && y > 10 + 40 && y < HEIGHT + 10 + 40) {
                    cursorX = (int) x;
                    cursorY = (int) y;

                    int i = cursorX - 10 + (cursorY - 50) * WIDTH;
                    if (i > 0 && i < shadePixels.length) {
                        selectedColor = shadePixels[cursorX - 10 + (cursorY - 50) * WIDTH];
                        invalidate();
                    }
                }

                // Button taps report through the dialog's wrapper, which supplies the tag and
                // dismisses the dialog.
                if (x > 10 && x < 138 && y > 316 && y < 356)
                    listener.onColorPicked("", selectedColor);

                if (x > 138 && x < 266 && y > 316 && y < 356)
                    listener.onColorPicked("", defaultColor);
            }

            return true;
        }
    }

    /**
     * Callback for a chosen color; the view passes an empty text and the dialog replaces it with
     * its tag.
     */
    public interface OnColorPickedListener
    {
        void onColorPicked(String text, int color);
    }
}
