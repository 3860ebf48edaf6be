/*
 * Builds the prompts shown when the user has no family members. showNoFamily offers to add one.
 * The positive answer starts ActivityUserInfo for a result from the given activity, and the
 * negative one falls through to showTip, a second notice. getTipText builds the instruction text
 * and colors a key phrase red when the text is prefixed with the add-family prompt.
 */
package tw.org.renmevik.phonereg.myfamily.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.util.view.DialogHelper;

public class DialogEmptyTip {
    
    private Activity activity;
    private DialogHelper helper;
    
    public DialogEmptyTip(Activity activity) {
    	this.activity = activity;
    	helper = new DialogHelper(activity);
    }
    
    private DialogInterface.OnClickListener yes = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(activity, ActivityUserInfo.class);
            activity.startActivityForResult(intent, 0);
        }
    };
    
    private DialogInterface.OnClickListener no = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            showTip();
        }
    };

    public void showNoFamily() {
    	helper.creat(getTipText(activity,activity.getString(R.string.to_add_family)), yes, no);
    }
    
    public void showTip() {
    	helper.creat(R.string.no_family_list, R.string.understand, null);
    }
    
    /**
     * Gives the instruction text alone, with no prefix and no red highlight.
     */
    public static SpannableStringBuilder getTipText(Activity activity) {
        return getTipText(activity, null);
    }
    
    public static SpannableStringBuilder getTipText(Activity activity,String str2) {
        CCommonAPI.DLog("test","1");
    	String key = activity.getString(R.string.instructions_red_text);
    	String value = activity.getString(R.string.instructions);
    	// Concatenating with "" lets a null str2 be compared without an exception.
    	if (("" + str2).equals(activity.getString(R.string.to_add_family))) {
    		// Appends the red phrase, and fills any format placeholder in the instructions with
    		// that same phrase.
    		value = String.format(value + key, key);
		}
    	if (str2 != null) {
            value = str2 + value;
        }
        
        SpannableStringBuilder spannable = new SpannableStringBuilder(value);
        
        if (("" + str2).equals(activity.getString(R.string.to_add_family))) {
        	// Colors the first occurrence of the phrase in the combined text; it is always found
        	// because it was appended above.
        	int start = value.indexOf(key);
            int end = start + key.length();
            spannable.setSpan(new ForegroundColorSpan(Color.RED), start, end,  
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE); 
		}
        return spannable;
    }
}
