/*
 * A nine-button main menu whose icons are sized only after layout. Five parallel name arrays
 * describe each button by index. onCreate resolves those names to view and drawable ids and caches
 * the buttons and drawables in maps keyed by button id name. A runnable posted to the header image
 * then measures the space left below it, gives each button a downsampled top icon, and attaches
 * the click listener. onClick swaps one button's icon for its pressed image.
 */
package tw.org.renmevik.phonereg;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.ArrayList;
import java.util.HashMap;

import tw.org.renmevik.phonereg.dataclass.Icon;

public class Main_Menu extends Activity implements View.OnClickListener {
    private Context mContext;
    private BaseAdapter mAdapter = null;
    private ArrayList<Icon> mData = null;
    private GridView grid_photo;

    private TableLayout tbl;
    private int tableLayoutHeight;
    private ImageView h_iv;

    /**
     * All five arrays must have the same length and order, because index a in each describes the
     * same button. The loops use icon.length.
     */
    private String[] btnID = {"btn_menu_know_h","btn_menu_reg","btn_menu_secretary","btn_menu_info_h","btn_menu_setting","btn_menu_traffic","btn_menu_health","btn_menu_pay","btn_menu_helper"};
    private String[] icon = {"selector_know_hospital","selector_reg","selector_secretary","selector_info_h","selector_setting","selector_traffic","selector_health","selector_pay","selector_helper"};
    private String[] icon_name = {"nine_menu_know_h","nine_menu_reg","nine_menu_secretary","nine_menu_info_h","nine_menu_setting","nine_menu_traffic","nine_menu_health","nine_menu_pay","nine_menu_helper"};
    private String[] icon_normal = {"icom01","icom02","icom03","icom04","icom05","icom06","icom07","icom08","icom09"};
    private String[] icon_normal_press = {"icom01_do","icom02_do","icom03_do","icom04_do","icom05_do","icom06_do","icom07_do","icom08_do","icom09_do"};

    HashMap<String,Button> btnList = new HashMap<>();
    HashMap<String,Drawable> iconPressList = new HashMap<>();
    HashMap<String,Drawable> iconList = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_menu);

        for (int a=0;a<icon.length;a++){
            String mBtnID = btnID[a];
            String mIconName = icon[a];
            String mIcon_normal_press = icon_normal_press[a];

            // getIdentifier looks resources up by name at runtime and returns 0 when a name is not
            // found.
            int resID = getResources().getIdentifier(mBtnID, "id", getPackageName());//取得元件識別碼
            int resID_icon = getResources().getIdentifier(mIconName, "drawable", getPackageName());
            int resID_icon_normal_press = getResources().getIdentifier(mIcon_normal_press, "drawable", getPackageName());

            // These locals shadow the fields icon and icon_normal_press inside the loop body only.
            Drawable icon = getApplication().getResources().getDrawable(resID_icon);
            Drawable icon_normal_press = getApplication().getResources().getDrawable(resID_icon_normal_press);
            Button btn = (Button) findViewById(resID);

            // All three maps use the button id name as key, so btnList.get(btnID[a]) finds the
            // button for index a.
            btnList.put(mBtnID, btn);
            iconPressList.put(mBtnID,icon_normal_press);
            iconList.put(mBtnID,icon);
        }

        Button btn_know_h = (Button) findViewById(R.id.btn_menu_know_h);
        Button btn_reg = (Button) findViewById(R.id.btn_menu_reg);
        Button btn_secretary = (Button) findViewById(R.id.btn_menu_secretary);
        Button btn_info = (Button) findViewById(R.id.btn_menu_info_h);
        Button btn_setting = (Button) findViewById(R.id.btn_menu_setting);
        Button btn_traffic = (Button) findViewById(R.id.btn_menu_traffic);
        Button btn_health = (Button) findViewById(R.id.btn_menu_health);
        Button btn_pay = (Button) findViewById(R.id.btn_menu_pay);
        Button btn_helper = (Button) findViewById(R.id.btn_menu_helper);

        Drawable ic_btn_reg = getApplication().getResources().getDrawable(R.drawable.selector_reg);
        Drawable ic_btn_secretary = getApplication().getResources().getDrawable(R.drawable.selector_secretary);
        Drawable ic_btn_info = getApplication().getResources().getDrawable(R.drawable.selector_info_h);
        Drawable ic_btn_setting = getApplication().getResources().getDrawable(R.drawable.selector_setting);
        Drawable ic_btn_traffic = getApplication().getResources().getDrawable(R.drawable.selector_traffic);
        Drawable ic_btn_health = getApplication().getResources().getDrawable(R.drawable.selector_health);
        Drawable ic_btn_pay = getApplication().getResources().getDrawable(R.drawable.selector_pay);
        Drawable ic_btn_helper = getApplication().getResources().getDrawable(R.drawable.selector_helper);

        tbl = (TableLayout) findViewById(R.id.tb_main_menu);

        h_iv = ((ImageView) findViewById(R.id.img_menu_hospital));
        // 等版面配置完成後才能取得圖片高度
        h_iv.post(new Runnable() {
            public void run() {
                // Remaining height is screen height minus header image height, for example 1920 −
                // 480 = 1440. That value feeds resize and btnResize.
                tableLayoutHeight = screenSize()[1]-h_iv.getHeight();
                for (int a=0;a<icon.length;a++){
                    Log.v("",btnList.get(btnID[a]).toString());
                    // Placing the drawable in the top slot shows the icon above the button text,
                    // at the decoded bitmap's own size.
                    btnList.get(btnID[a]).setCompoundDrawablesWithIntrinsicBounds(null,resizeIcon(icon[a]),null,null);
                    btnList.get(btnID[a]).setOnClickListener(Main_Menu.this);
                }
            }
        });
    }

    /**
     * Treats image as a StateListDrawable and scales its current state's bitmap to a square. The
     * side is tableLayoutHeight/3*60/100, 60% of a third of the remaining height.
     */
    private Drawable resize(Drawable image) {
        Drawable ic_btn_info = getApplication().getResources().getDrawable(R.drawable.selector_info_h);
        StateListDrawable ss = (StateListDrawable) image;
        Bitmap d = ((BitmapDrawable)ss.mutate()).getBitmap();
        // Integer arithmetic runs left to right. With 1440: 1440/3 = 480, ×60 = 28800, /100 = 288
        // pixels.
        Bitmap bitmap = Bitmap.createScaledBitmap(((BitmapDrawable)ss.getCurrent()).getBitmap(), tableLayoutHeight/3*60/100, tableLayoutHeight/3*60/100, false);
        return new BitmapDrawable(getResources(), bitmap);
    }

    /**
     * Decodes in two passes. The first reads only dimensions, then a power-of-two sample size is
     * chosen and the second decodes the reduced bitmap.
     */
    private Drawable resizeIcon(String name){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        int resID_icon = getResources().getIdentifier(name, "drawable", getPackageName());
        // With inJustDecodeBounds set, no pixels are decoded; only outWidth and outHeight are
        // filled.
        Bitmap bitmap_ = BitmapFactory.decodeResource(getResources(),resID_icon, options);

        int width  = options.outWidth ;
        int height = options.outHeight;
        int nSampleSize = 1;
        // 每次減半，直到寬或高小於30為止
        while (width/2 >= 30 && height/2 >= 30 ) {
            width = width/2;
            height= height/2;
            nSampleSize *= 2;
        }
        // 設定取樣率
        options = new BitmapFactory.Options();
        options.inSampleSize = nSampleSize;
        return new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(),resID_icon, options));
    }

    private void btnResize(Button btn_info) {
        // Uses the same square side as resize, for example 288 for a height of 1440.
        TableRow.LayoutParams btn_lp = new TableRow.LayoutParams(tableLayoutHeight/3*60/100,tableLayoutHeight/3*60/100);
        btn_info.setLayoutParams(btn_lp);
    }

    /**
     * Returns {width, height} of the default display in pixels. Index 1 is used for the height
     * calculation.
     */
    private int[] screenSize(){
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int heightPixels = metrics.heightPixels;
        int widthPixels = metrics.widthPixels;

        int[] size = {widthPixels,heightPixels};

        return size;
    }

    @Override
    public void onClick(View view) {
        // Only the info button is handled. It changes the first button's (index 0) top icon to its
        // pressed image, which is downsampled like the others.
        switch (view.getId()){
            case R.id.btn_menu_info_h:
                btnList.get(btnID[0]).setCompoundDrawablesWithIntrinsicBounds(null,resizeIcon(icon_normal_press[0]),null,null);
                break;
        }
    }

    private void reDrawable(Drawable drawable) {
    }
}
