/*
 * Dialog that shows its string argument as a Code 39 barcode image rendered with ZXing.
 * newInstance stores the text in the fragment's arguments. onCreateDialog reads it back, encodes
 * it into an 800 by 200 bit matrix and turns that into a bitmap for the image view. Keeping the
 * text in arguments lets a recreated fragment draw the same barcode, and the single button only
 * closes the dialog.
 */
package tw.org.renmevik.phonereg.common;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

public class CDialogBarCode extends DialogFragment {
    private ImageView imgBarcode;
    private OnDataPassListener listener;

    public static CDialogBarCode newInstance(String strDeptCode) {

        CDialogBarCode frag = new CDialogBarCode();
        Bundle args = new Bundle();
        args.putString("barcode", strDeptCode);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();

        View layout = inflater.inflate(R.layout.dialog_common_barcode,
                null);

        imgBarcode = (ImageView) layout.findViewById(R.id.img_barcode);

        // Without arguments the dialog still opens, with an empty image view.
        if (getArguments()!=null){
            String strBarcode=getArguments().getString("barcode");//Barcode

            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            try {
                BitMatrix bitMatrix = multiFormatWriter.encode(strBarcode, BarcodeFormat.CODE_39, 800, 200);
                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);

                imgBarcode.setImageBitmap(bitmap);//Set barcode image view
            } catch (WriterException e) {
                e.printStackTrace();
                CCommonAPI.DLog("Error",e.toString());
            }
        }

        builder.setView(layout);

        // The empty handler is enough, because an AlertDialog button closes the dialog after its
        // listener runs.
        builder.setNegativeButton(getString(R.string.sure),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {

                    }
                });

        return builder.create();
    }

    /** Interface **/
    public interface OnDataPassListener{
        void onDataPass(String data);
    }

    public void setOnDataPassListener(OnDataPassListener listener){
        this.listener = listener;
    }
}
