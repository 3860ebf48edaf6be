/*
 * Draws an arithmetic captcha bitmap: a gradient background, then two random digits and an
 * operator placed one character at a time, with the expected result stored in answer. The
 * constructor sets the size and options before calling image, which reads them.
 */
package tw.org.renmevik.phonereg.util.model.captcha;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import java.util.ArrayList;
import java.util.Random;

public class MathCaptcha extends Captcha{

    protected  MathOptions options;

    public MathCaptcha(int width, int height, MathOptions options) {

        this.height = height;
        this.setWidth(width);
        this.options = options;
        usedColors = new ArrayList<>();
        this.image = image();
    }

    @Override
    protected Bitmap image() {
        LinearGradient linearGradient = new LinearGradient(0.0f,0.0f,this.getWidth()/2,
                this.height/2, this.color(),
                this.color(),
                Shader.TileMode.MIRROR);
        Paint paint1 = new Paint();
        paint1.setDither(true);
        paint1.setShader(linearGradient);

        Bitmap bitmap = Bitmap.createBitmap(this.getWidth(), this.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawRect(0, 0, this.getWidth(), this.height, paint1);

        linearGradient = new LinearGradient(0.0f,0.0f,this.getWidth()/2,
                this.height/2, this.color(),
                this.color(),
                Shader.TileMode.CLAMP);
        Paint paint2 = new Paint();
        paint2.setDither(true);
        paint2.setShader(linearGradient);
        // Integer division happens first, so a 300 by 100 bitmap gets text size 60, and a bitmap
        // narrower than its height gets size 0.
        paint2.setTextSize((this.getWidth()/this.height)*20);

        Random random = new Random(System.currentTimeMillis());
        // Each digit is 1 to 9, so every operand prints as exactly one character.
        Integer num1 = random.nextInt(9)+1;
        Integer num2 = random.nextInt(9)+1;
        Integer oper = 0;
        // Multiplication is possible only with PLUS_MINUS_MULTIPLY; otherwise oper is 0 or 1.
        if (this.options==MathOptions.PLUS_MINUS_MULTIPLY) {
            oper = random.nextInt(3);
        } else {
            oper = random.nextInt(2);
        }
        // Swapping puts the larger digit first so subtraction never goes negative: 3 and 7 with
        // oper 1 become 7 - 3, giving answer "4".
        if (num1<num2){
            int tmp = (int)num1;
            num1 = num2;
            num2 = tmp;
        }
        switch (oper) {
            case 0:
                this.answer = ""+(num1+num2);
                break;
            case 1:
                this.answer = ""+(num1-num2);
                break;
            case 2:
                this.answer = ""+(num1*num2);
                break;
            default:
                break;
        }

        // The characters follow drawing order: first digit, operator symbol, second digit.
        char[] str = {String.valueOf(num1).toCharArray()[0], MathCaptcha.oper(oper), String.valueOf(num2).toCharArray()[0]};

        for (int i = 0; i < 3; i++){
            // x accumulates, moving each character 30 to 94 pixels right of the last one, while y
            // is picked afresh between 50 and 99.
            this.x += (java.lang.Math.abs(random.nextInt()) % 65) + 30;
            this.y = (java.lang.Math.abs(random.nextInt()) % 50)+ 50;
            Canvas canvas_text = new Canvas(bitmap);
            // The operator at index 1 is drawn without skew, and skew is reset after each
            // character.
            if (i!=1){
                paint2.setTextSkewX(random.nextFloat()-random.nextFloat());
            }
            canvas_text.drawText(str, i, 1, this.x, this.y, paint2);
            paint2.setTextSkewX(0.0f);
        }
        return bitmap;
    }

    /**
     * Maps 0, 1 and 2 to plus, minus and times; any other value falls back to plus.
     */
    public static char oper(Integer oper) {
        char opl;
        switch (oper) {
            case 0:
                opl = '+';
                break;
            case 1:
                opl = '-';
                break;
            case 2:
                opl = '*';
                break;
            default:
                opl = '+';
                break;

        }
        return opl;
    }


    public enum MathOptions{
        PLUS_MINUS,
        PLUS_MINUS_MULTIPLY
    }
}
