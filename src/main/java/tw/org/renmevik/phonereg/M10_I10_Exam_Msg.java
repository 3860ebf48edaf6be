/*
 * A message screen with a link line and a back button. The link text is an HTML anchor whose text
 * and target are both the m10i10_msg01_Link string. Tapping it does not rely on the anchor: the
 * click listener opens CImageViewer with that URL, flagged as a URL and titled with the health
 * menu string.
 */
package tw.org.renmevik.phonereg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;

import tw.org.renmevik.phonereg.util.view.SingleLineTextView2;

public class M10_I10_Exam_Msg extends Activity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m10_i10_exam_msg);

        bindView();
    }

    void bindView(){
        SingleLineTextView2 link = (SingleLineTextView2) this.findViewById(R.id.link);
        // The same string is both the href and the visible text. Html.fromHtml only renders it as
        // link styling, and navigation happens in onClick.
        link.setText(Html.fromHtml("<a href=\""+  getString(R.string.m10i10_msg01_Link) +"\">"+  getString(R.string.m10i10_msg01_Link) +"</a>"));
        link.setOnClickListener(this);
        Button btn_back = (Button) findViewById(R.id.btn_activity_back);
        btn_back.setOnClickListener(this);
    }

    private void goHospital() {
        Intent iImageViewer = new Intent(this, CImageViewer.class);
        Bundle bunParams = new Bundle();
        // CImageViewer reads these keys: "isURL" set to "Y", plus "URL" and "title".
        bunParams.putString("isURL","Y");
        bunParams.putString("URL",getString(R.string.m10i10_msg01_Link));
        bunParams.putString("title",getString(R.string.nine_menu_health));
        iImageViewer.putExtras(bunParams);
        this.startActivity(iImageViewer);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.link:
                goHospital();
                break;
            case R.id.btn_activity_back:
                finish();
                break;
        }
    }
}
