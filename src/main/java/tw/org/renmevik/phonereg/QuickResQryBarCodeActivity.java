/*
 * Shows the ID number passed in the intent as either a Code 128 barcode or a QR code, with a
 * button that switches between them. Both bitmaps are drawn in one-shot pre-draw listeners,
 * because the ImageView's measured size is known only after layout. The QR listener ends by
 * clicking the switch button itself, and that click picks the first image. The parity of
 * countBtnChange decides which image shows: odd means QR, even means Code 128.
 */
package tw.org.renmevik.phonereg;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

public class QuickResQryBarCodeActivity extends AppCompatActivity {
    String idNo, BarcodeType;// Barcode類型(1==>一維條碼，2==>二維條碼)
    /**
     * The click handler increments this before testing it, so its parity after the increment
     * selects the image.
     */
    int countBtnChange = 0;
    Button btnBack, btnChange;
    TextView txvIdNo;
    ImageView imgView;
    Bitmap code128BitMap, qrCodeBitMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_quick_res_qry_bar_code);
        // getExtras() is used without a null check; the ID defaults to an empty string.
        idNo = getIntent().getExtras().getString("idNo", "");
        BarcodeType = getIntent().getExtras().getString("BarcodeType", "2");
        CCommonAPI.DLog("BarcodeType", BarcodeType);

        btnBack = (Button) findViewById(R.id.btnBack);
        btnChange = (Button) findViewById(R.id.btnChange);
        imgView = (ImageView) findViewById(R.id.imgView);
        txvIdNo = (TextView)findViewById(R.id.txvIdNo);
        txvIdNo.setText(idNo);

        generateCode128BitMap();
        generateQrCodeBitMap();

        btnBack.setOnClickListener(v -> {
            QuickResQryBarCodeActivity.this.onBackPressed();
        });

        btnChange.setOnClickListener(v -> {
            countBtnChange++;
            if(countBtnChange % 2 == 0){
                btnChange.setText("轉換二維條碼");
                // The 1D barcode gets 50 px of padding above and below, while the QR code fills
                // the view.
                imgView.setPadding(0,50,0,50);
                imgView.setImageBitmap(code128BitMap);
            }else {
                btnChange.setText("轉換一維條碼");
                imgView.setPadding(0,0,0,0);
                imgView.setImageBitmap(qrCodeBitMap);
            }
        });

        // With type "1" the count starts at 1, so the automatic first click makes it 2 and shows
        // Code 128. The default "2" goes from 0 to 1 and shows the QR code.
        if(BarcodeType.equals("1")){
            countBtnChange ++;
        }
    }

    private void generateCode128BitMap() {
        ViewTreeObserver vto = imgView.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener on its first call makes the bitmap build once, at the
                // first draw after layout, when the measured size is set.
                imgView.getViewTreeObserver().removeOnPreDrawListener(this);
                int imgHeight = imgView.getMeasuredHeight();
                int imgWidth = imgView.getMeasuredWidth();

                BitMatrix bitMatrix = null;
                try {
                    Code128Writer writer = new Code128Writer();
                    // The barcode is encoded at the view's pixel size, so each pixel maps to one
                    // matrix cell; if encoding fails, bitMatrix stays null and the bitmap is all
                    // white.
                    bitMatrix = writer.encode(idNo, BarcodeFormat.CODE_128, imgWidth, imgHeight);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                code128BitMap = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.RGB_565);

                for (int x = 0; x < imgWidth; x++) {
                    for (int y = 0; y < imgHeight; y++) {
                        code128BitMap.setPixel(x, y, bitMatrix != null && bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                    }
                }

                // Returning true lets the pending draw go ahead.
                return true;
            }
        });
    }

    private void generateQrCodeBitMap() {
        ViewTreeObserver vto = imgView.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                imgView.getViewTreeObserver().removeOnPreDrawListener(this);
                int imgHeight = imgView.getMeasuredHeight();
                int imgWidth = imgView.getMeasuredWidth();

                BitMatrix bitMatrix = null;
                try {
                    QRCodeWriter writer = new QRCodeWriter();
                    bitMatrix = writer.encode(idNo, BarcodeFormat.QR_CODE, imgWidth, imgHeight);
                } catch (WriterException | IllegalArgumentException e) {
                    e.printStackTrace();
                }

                qrCodeBitMap = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.RGB_565);

                for (int x = 0; x < imgWidth; x++) {
                    for (int y = 0; y < imgHeight; y++) {
                        qrCodeBitMap.setPixel(x, y, bitMatrix != null && bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                    }
                }

                // Registered after the Code 128 listener, this click runs the handler above once
                // to set the button text, padding and starting image.
                btnChange.performClick();

                return true;
            }
        });
    }
}
