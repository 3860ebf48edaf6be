/*
 * Draws a captcha bitmap of length random characters and keeps the same characters as answer. The
 * constructor must set height, width, length, options and a new usedColors list before it calls
 * image(), because image() reads all of them and color() appends to usedColors. The picture is a
 * lightened two-colour gradient with dark, skewed characters, each in its own equal-width cell.
 */
package tw.org.renmevik.phonereg.util.model.captcha;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import java.util.ArrayList;
import java.util.Random;

/**
 * A picture of random characters. The answer is the characters in upper case, as the screens
 * compare it with the typed text upper-cased.
 */
public class TextCaptcha extends Captcha {

    private static final String NUMBERS = "0123456789";
    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    protected TextOptions options;
    private int length;

    public TextCaptcha(int width, int height, int length, TextOptions options, Context context) {
        this.height = height;
        this.setWidth(width);
        this.length = length;
        this.options = options;
        usedColors = new ArrayList<>();
        this.image = image();
    }

    @Override
    protected Bitmap image() {
        Random random = new Random(System.currentTimeMillis());
        // Any option other than NUMBERS_ONLY, null included, draws from all 36 digits and letters.
        String chars = options == TextOptions.NUMBERS_ONLY ? NUMBERS : NUMBERS + LETTERS;
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(chars.charAt(random.nextInt(chars.length())));
        }
        this.answer = text.toString();

        // Light background gradient, dark text, so the characters stay readable.
        LinearGradient background = new LinearGradient(0.0f, 0.0f, this.getWidth() / 2, this.height / 2,
                lighter(this.color()), lighter(this.color()), Shader.TileMode.MIRROR);
        // The gradient ends at the bitmap's centre, and MIRROR repeats it reflected over the rest
        // of the bitmap.
        Paint paintBackground = new Paint();
        paintBackground.setDither(true);
        paintBackground.setShader(background);

        Bitmap bitmap = Bitmap.createBitmap(this.getWidth(), this.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawRect(0, 0, this.getWidth(), this.height, paintBackground);

        Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintText.setColor(Color.rgb(0x21, 0x21, 0x21));
        paintText.setFakeBoldText(true);
        // Each character gets an equal share of the width; the size fits both width and height.
        float cell = (float) this.getWidth() / length;
        // For width 200, length 5 and height 60, cell is 40 and the size is min(40, 42) = 40.
        paintText.setTextSize(Math.min(cell, this.height * 0.7f));

        for (int i = 0; i < length; i++) {
            this.x = (int) (cell * i + cell * 0.15f);
            // The baseline sits at three quarters of the height and is raised by up to height/6 -
            // 1 pixels; Math.max keeps the nextInt bound positive when the height is under 6. For
            // height 60 the baseline falls between 36 and 45.
            this.y = (int) (this.height * 0.75f) - random.nextInt(Math.max(1, this.height / 6));
            paintText.setTextSkewX(random.nextFloat() - random.nextFloat());
            // The start/end overload draws only character i of answer.
            canvas.drawText(this.answer, i, i + 1, this.x, this.y, paintText);
        }
        paintText.setTextSkewX(0.0f);
        return bitmap;
    }

    /**
     * Moves each channel two thirds of the way to white, so a channel of 30 becomes (30 + 510) / 3
     * = 180.
     */
    private static int lighter(int color) {
        return Color.rgb((Color.red(color) + 255 * 2) / 3, (Color.green(color) + 255 * 2) / 3,
                (Color.blue(color) + 255 * 2) / 3);
    }

    public enum TextOptions {
        NUMBERS_ONLY,
        NUMBERS_AND_LETTERS
    }
}
