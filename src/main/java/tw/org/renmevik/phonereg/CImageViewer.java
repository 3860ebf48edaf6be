/*
 * Shows a local asset, an inline image or a remote page in a WebView, chosen from the Intent
 * extras, with back, close, home and in-page history buttons. onCreate reads the extras, wires the
 * buttons, installs a WebViewClient and starts the load. A progress dialog is dismissed through
 * the shared handler when a page finishes or when a background thread stops waiting. After each
 * page load, setMap copies cookies into cookieMap before clearCookies wipes the WebView store, and
 * getMap writes them back before a link is followed or the page is reloaded.
 */
package tw.org.renmevik.phonereg;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;

import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.common.CCommon;
import tw.org.renmevik.phonereg.util.LogUtils;
import tw.org.renmevik.phonereg.util.model.FinishActivity;
import tw.org.renmevik.phonereg.util.view.SingleLineTextView2;
import tw.org.renmevik.phonereg.util.model.WebViewCookie;

public class CImageViewer extends AppCompatActivity {
    /**
     * Format template whose three positional placeholders are filled in order by getNavigationUrl.
     */
    private static final String DISTRICT_NAVIGATION = "https://navportal.example/?branch=%1$s&shis=%2$s&ehis=%3$s";
    
    private Button btnBack;
    private Button btnClose;
    private Button btnBackHome;
    private WebView myBrowser;
    private SingleLineTextView2 txtTitle;
    /**
     * Registered for FINISH_ACTIVITY in onCreate and unregistered in onDestroy.
     */
    FinishActivity fActivity;
    private Button btnWVBack;
    private Button btnWVNext;
    private Button btnWVPrevious;
    /**
     * Cookie name to value pairs captured by setMap and replayed by getMap; onDestroy clears it
     * and sets it to null, and setMap recreates it if it is null.
     */
    private Map<String, String> cookieMap = new HashMap<>();

    public final static String TITLE = "title";
    public final static String IS_URL = "isURL";
    public final static String URL = "URL";

    private String isURL;
    /**
     * Address or image path being loaded; it stays the empty string set in onCreate when nothing
     * was loaded, which the timeout thread checks.
     */
    private String sURL;
    private ProgressDialog myDialog;

    private String session;

    /**
     * Inserts loginId as branch, then shis and ehis, as given and without URL encoding.
     */
    public static String getNavigationUrl(String loginId, String shis, String ehis) {
        return String.format(DISTRICT_NAVIGATION, loginId, shis, ehis);

    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m22_layout_imageviewer);
        fActivity=new FinishActivity(this,this);
        fActivity.registBroad(FinishActivity.FINISH_ACTIVITY);

        Bundle extras= getIntent().getExtras();
        txtTitle = (SingleLineTextView2)findViewById(R.id.txtImageViwerTitle);
        // Without extras the method stops here: the buttons get no listeners, the WebView is not
        // configured and no dialog is shown.
        if (extras == null)
        {
            return;
        }

        txtTitle.setText(extras.getString("title"));

        // Concatenating with an empty string turns a missing title into the text null, so the
        // equals check on Title below cannot throw.
        String Title=""+ extras.getString("title");
        // A missing level reads as 0, which hides the home button below.
        int level=extras.getInt("level");
        btnBack = (Button)findViewById(R.id.btn_image_viewer_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnClose = (Button)findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // ShowCloseBtn defaults to N, so the close button appears only when the caller passes Y.
        if (extras.getString("ShowCloseBtn","N").equals("Y")) {
            btnClose.setVisibility(View.VISIBLE);
        } else {
            btnClose.setVisibility(View.GONE);
        }

        btnBackHome = (Button)findViewById(R.id.btn_back_home);
        btnBackHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the action fActivity was registered for in onCreate, so the broadcast
                // reaches that receiver and any others registered for it.
                Intent it = new Intent(FinishActivity.FINISH_ACTIVITY);
                sendBroadcast(it);

            }
        });

        // INVISIBLE rather than GONE keeps the button's space, so modifyBarPosition still has a
        // left edge to measure against.
        if(level<2) {
            btnBackHome.setVisibility(View.INVISIBLE);
        }


        myBrowser= (WebView)findViewById(R.id.mybrowser);
        android.webkit.WebSettings browserSetting = myBrowser.getSettings();

        // 網頁縮放
        browserSetting.setSupportZoom(true);
        browserSetting.setBuiltInZoomControls(true);

        // 啟用JavaScript
        browserSetting.setJavaScriptEnabled(true);
        browserSetting.setSaveFormData(false);
        browserSetting.setAllowFileAccess(false);

        // 適應螢幕
        browserSetting.setLoadWithOverviewMode(true);
        browserSetting.setUseWideViewPort(true);

        btnWVBack = (Button)findViewById(R.id.btnImageViewerPrevoiusPage);
        btnWVBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myBrowser.goBack();
            }
        });

        btnWVNext = (Button)findViewById(R.id.btnImageViewerNextPage);
        btnWVNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myBrowser.goForward();
            }
        });

        Button btnWVReload = (Button) findViewById(R.id.btnImageViewerReload);
        btnWVReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored cookies are written back for the current address first, because
                // clearCookies wiped the store when the page finished; with no address yet, only
                // the reload runs.
                String orl = myBrowser.getUrl();
                if(orl!=null && !orl.equals("")) {
                    getMap(orl);
                }
                myBrowser.reload();
            }
        });

        LinearLayout llButtoms = (LinearLayout)findViewById(R.id.llImageViewerButtom);
        // The bottom history and reload bar stays visible only for one fixed title; every other
        // title hides it.
        if(!Title.equals("健診服務說明")){
            llButtoms.setVisibility(View.GONE);
        }


        // 點擊連結後不開瀏覽器跳轉
        myBrowser.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Restores saved cookies for the target address, then returns the default result
                // so the WebView loads the link itself instead of handing it to another app.
                getMap(url);
            	return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            	super.onReceivedError(view, errorCode, description, failingUrl);
            	LogUtils.debug("","");
            }
            
            @Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				super.onReceivedSslError(view, handler, error);
				LogUtils.debug("","");
			}
            
            @Override
            public void onPageFinished(WebView view, String url) {
                // setMap must run before clearCookies at the end of this method, or the cookies
                // set by this page would be lost before they are copied.
                setMap(url);
            	handler.sendEmptyMessage(0);
            	CCommonAPI.DLog("Log", "Load Finished");
                
                // Both history buttons are disabled first and re-enabled only when the WebView's
                // history allows that direction.
                btnWVBack.setEnabled(false);
                btnWVNext.setEnabled(false);

                if (view.canGoBack()) {
                    CCommonAPI.DLog("Log2", "Can Back");
                    btnWVBack.setEnabled(true);
                }

                if(view.canGoForward())
                {
                    CCommonAPI.DLog("Log2", "Can Next");
                    btnWVNext.setEnabled(true);
                }

                super.onPageFinished(view, url);
                clearCookies();
            }
            });
        

        // Indeterminate dialog; only the handler dismisses it.
        myDialog = ProgressDialog.show(CImageViewer.this, "", getString(R.string.loading), true);

        sURL = "";
		isURL = extras.getString(IS_URL);

		// Any value other than Y, including a missing one, is treated as local content.
		if(isURL == null || isURL.equals("") || !isURL.equals("Y")){			
			// An empty imageFile loads the URL extra as a path inside the app's assets; otherwise
			// imageFile becomes the src of a full-width, margin-free image whose relative paths
			// resolve against the assets folder.
			if(extras.getString ("imageFile").equals(""))
			{
				sURL = extras.getString(URL);
				myBrowser.loadUrl("file:///android_asset/" + sURL);
			}
			else {
				sURL = extras.getString("imageFile");
				String data = "<body style=\"margin:0;padding:0;border:0;\"><img width=\"100%\" src='" + sURL + "' /></body>";
				myBrowser.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "utf-8", null);
			}
		} else {
            // Offline, error Err02 is shown and sURL stays empty, so the timeout thread dismisses
            // the dialog at once.
            if (!CCommon.haveInternet(CImageViewer.this)) {
                AlertDialog.Builder mAlter = new AlertDialog.Builder(CImageViewer.this);
                CCommon.showErrorMessage(CImageViewer.this, "Err02", "", mAlter);
            } else {
                sURL = extras.getString(URL);
                // Addresses ending in .pdf, .doc or .docx, in any letter case, are appended
                // unencoded to an online document viewer's address; other addresses load directly.
                if (sURL.toLowerCase().endsWith(".pdf")
                        || sURL.toLowerCase().endsWith(".doc")
                        || sURL.toLowerCase().endsWith(".docx")) {
                    myBrowser.loadUrl("https://drive.google.com/viewerng/viewer?embedded=true&url=" + sURL);
                } else {
                    myBrowser.loadUrl(sURL);
                }
            }
        }

        // Closes the loading dialog after at most 15 seconds when a page is being loaded
        new Thread(){
    		@Override
    		public void run() {
    			int count = 0;
    			// When sURL no longer holds the empty value set above, the thread waits up to
    			// fifteen one-second sleeps (stopping early if a sleep throws) before asking the
    			// handler to dismiss the dialog.
    			if(sURL != "")
    			{
		    		while(true && count<15){
			    		try {
							sleep(1000);
							count++;
						} catch (Exception e) {
							e.printStackTrace();
							break;
						}
		    		}
	    		}
    			handler.sendEmptyMessage(0);
    		}
    	}.start();

	}
    
    /**
     * Removes the WebView's cookies through WebViewCookie; the copies in cookieMap are not
     * touched.
     */
    private void clearCookies() {
        WebViewCookie.removeCookie(CImageViewer.this);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // View positions exist only after layout, so the title is adjusted here, once the button
        // bounds are known.
        modifyBarPosition();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cookies are wiped, the map is dropped and the receiver is unregistered so it does not
        // outlive the activity.
        clearCookies();
        if(cookieMap != null) {
            cookieMap.clear();
            cookieMap = null;
        }
        fActivity.unregistBroad();
    }



    /**
     * 如果文字和按鈕間有遮蔽，就調整文字位置。
     */
    public void modifyBarPosition() {
        Button btnBack = (Button) findViewById(R.id.btn_image_viewer_back);
        Button btnHome = (Button) findViewById(R.id.btn_back_home);

        // A missing button leaves its edge at 0; with homeLeft 0, any title right edge is at least
        // 0, so the LEFT_OF rule is always added.
        int backRight = 0;
        int homeLeft = 0;

        if (btnBack != null) {
            backRight = btnBack.getRight();
        }

        if (btnHome != null) {
            homeLeft = btnHome.getLeft();
        }

        if (txtTitle != null) {
            // One params object collects both rules, so a title overlapping both buttons is
            // constrained on each side; for example, with a back right edge of 120 and a title
            // left edge of 100, RIGHT_OF is added.
            RelativeLayout.LayoutParams txtTitleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            txtTitleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            txtTitleParams.addRule(RelativeLayout.CENTER_VERTICAL);

            if (txtTitle.getLeft() <= backRight) {
                txtTitleParams.addRule(RelativeLayout.RIGHT_OF, R.id.btn_image_viewer_back);
                txtTitle.setLayoutParams(txtTitleParams);
            }

            if (txtTitle.getRight() >= homeLeft) {
                txtTitleParams.addRule(RelativeLayout.LEFT_OF, R.id.btn_back_home);
                txtTitle.setLayoutParams(txtTitleParams);
            }
            txtTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Created during construction on the main thread, so a message sent from the timeout thread
     * runs dismiss on the UI thread; every message dismisses, whatever its content.
     */
    Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			myDialog.dismiss();
		}
    };
    
    /**
     * Sets each stored name=value pair as a cookie for aURL, then flushes the cookie store; with
     * an empty or null map, only the flush runs.
     */
    private void getMap(String aURL)
    {
    	String cookie = null;
    	
    	if (cookieMap != null && cookieMap.size() > 0) {
			// Get cookies and write cookies into WebView
			for (Map.Entry<String, String> entry : cookieMap.entrySet()) {
				String cName = entry.getKey();
				String cValue = entry.getValue();
				cookie = cName + "=" + cValue;
				CookieManager.getInstance().setCookie(aURL, cookie);
			}
		} // end if
		CookieManager.getInstance().flush();
    }
    
    /**
     * Keeps the cookie only when the header for aURL splits on = into exactly two parts: sid=abc
     * stores sid to abc and returns true, a=1; b=2 gives three parts and returns false, and a null
     * or empty header returns false.
     */
    private boolean setMap(String aURL)
    {
        CookieManager cookieManager = CookieManager.getInstance();
            String handleURL = aURL;
            String cookieStr = cookieManager.getCookie(handleURL);

            if (cookieStr == null || cookieStr.equals("")) {
                return false;
            }

            // Write cookie into cookieMap
            String[] split = cookieStr.split("=");

            if (split == null || split.length != 2) {
                return false;
            } else {
                if (cookieMap == null) {
                    cookieMap = new HashMap<String, String>();
                }
                cookieMap.put(split[0], split[1]);
                return true;
            }
    }

    // WebView that logs its URLs before reloading
    class MyWebView extends WebView {
        public MyWebView(Context context)
        {
            super(context);
        }
        /**
         * Logs the current address and the address first requested, which differ after a redirect,
         * before the normal reload.
         */
        @Override
        public void reload () {
            String url = getUrl();
            String o_url = getOriginalUrl();

            CCommonAPI.DLog("url", url);
            CCommonAPI.DLog("o_url", o_url);

            super.reload();
        }
    }
}
