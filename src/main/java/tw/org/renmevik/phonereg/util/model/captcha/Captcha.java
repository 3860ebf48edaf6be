package tw.org.renmevik.phonereg.util.model.captcha;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.List;
import java.util.Random;

/**
 * Base of the picture captchas: the subclass draws image() and sets answer, which the screen
 * compares with what the user typed.
 */
public abstract class Captcha {

    private static final int[] COLORS = {
            Color.rgb(0xE5, 0x39, 0x35), Color.rgb(0x1E, 0x88, 0xE5), Color.rgb(0x43, 0xA0, 0x47),
            Color.rgb(0xFB, 0x8C, 0x00), Color.rgb(0x8E, 0x24, 0xAA), Color.rgb(0x00, 0x89, 0x7B),
            Color.rgb(0xFD, 0xD8, 0x35), Color.rgb(0x6D, 0x4C, 0x41), Color.rgb(0x54, 0x6E, 0x7A),
            Color.rgb(0xD8, 0x1B, 0x60)
    };

    public Bitmap image;
    public String answer = "";

    private int width;
    protected int height;
    protected int x = 0;
    protected int y = 0;
    /**
     * Indexes into the colour list already handed out for this picture, so no colour repeats.
     */
    protected List<Integer> usedColors;

    protected abstract Bitmap image();

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Compares typed text with the answer the way the screens do: trimmed and upper-cased.
     */
    public boolean checkAnswer(String ans) {
        return ans != null && ans.trim().toUpperCase().equals(answer);
    }

    /**
     * A random colour not yet used in this picture. Once all colours are used, any colour may
     * repeat.
     */
    protected int color() {
        Random random = new Random();
        if (usedColors.size() >= COLORS.length) {
            return COLORS[random.nextInt(COLORS.length)];
        }
        int index;
        do {
            index = random.nextInt(COLORS.length);
        } while (usedColors.contains(index));
        usedColors.add(index);
        return COLORS[index];
    }
}
