/*
 * Shows one doctor's profile from a CWSG03 passed in the launching Intent, and lets the user go on
 * to register with that doctor. onCreate calls bind, which posts bindData and then bindView onto a
 * background HandlerThread, so the Intent is read off the main thread. bindView then fills the
 * views inside a runOnUiThread block, and the photo is downloaded on a separate single-thread
 * executor and handed back through a main-looper Handler. The header's right button starts
 * M03_I13_Reg_Doctor_List with request code 32, and onActivityResult shows a dialog when that
 * screen returns RESULT_OK.
 */
package tw.org.renmevik.phonereg.M17;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tw.org.renmevik.phonereg.M03_Reg.M03_I13_Reg_Doctor_List;
import tw.org.renmevik.phonereg.M17.model.CCertification;
import tw.org.renmevik.phonereg.M17.model.CEducation;
import tw.org.renmevik.phonereg.M17.model.CExperience;
import tw.org.renmevik.phonereg.M17.model.CJobTitle;
import tw.org.renmevik.phonereg.M17.model.CResearch;
import tw.org.renmevik.phonereg.M17.model.CWSG03;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.common.CCommon;
import tw.org.renmevik.phonereg.util.view.AppCompatActivityParent;
import tw.org.renmevik.phonereg.util.view.DialogHelper;

public class M17_I03_02 extends AppCompatActivityParent {
    /**
     * Set only in bindData. bindView reads it after bindData has run, because both run one after
     * the other in the same background Runnable.
     */
    private CWSG03 mData;
    private String jobStr = "";
    private String skillStr = "";
    private String doctorID = "";
    private String doctorName = "";
    /**
     * Stays "" when the name is null or empty; otherwise it is the name followed by the
     * R.string.doctor text, and it becomes the header title.
     */
    private String doctorName_Display = "";
    private DialogHelper dialogHelper;
    /**
     * Created on the first getBackgroundHandler call, then quit and cleared in onDestroy.
     */
    private Handler mBackgroundHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m17_i03_02);
        bind();
    }

    @Override
    protected void bindData() {
        super.bindData();
        try {
            Intent intent = getIntent();
            if (intent != null) {
                // The key "WSG03_Data" matches the key M17_I03_F_Doctor uses when it starts this
                // activity.
                mData = intent.getParcelableExtra("WSG03_Data");
                if (mData != null) {
                    doctorID = mData.getDoctorId();
                    doctorName = mData.getDoctorName();
                    if (doctorName != null && !doctorName.equals("")) {
                        doctorName_Display = new StringBuilder(doctorName)
                                .append(getString(R.string.doctor)).toString();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure here is only printed, and every field not yet assigned keeps its ""
            // default.
            e.printStackTrace();
        }
    }

    /**
     * Runs on the background thread. The views are looked up there, but every setText happens
     * inside runOnUiThread, because views may only be changed on the UI thread.
     */
    private void bindView() {
        dialogHelper = new DialogHelper(this);
        TextView specialty = findViewById(R.id.content_specialty);
        TextView language = findViewById(R.id.content_language);
        TextView techingTitle = findViewById(R.id.content_techingTitle);
        TextView jobTitle = findViewById(R.id.content_jobTitle);
        TextView education = findViewById(R.id.content_education);
        TextView experience = findViewById(R.id.content_experience);
        TextView certification = findViewById(R.id.content_certification);
        TextView research = findViewById(R.id.content_research);
        ImageView imageView = findViewById(R.id.content_dr_pic);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hooks rightListener to the header's right button, labelled with R.string.reg.
                setHeaderBar(-1, null, 0, rightListener, R.string.reg);
                TextView drName = getHeaderTitle();
                if (drName != null)
                    getHeaderTitle().setText(doctorName_Display != null ? doctorName_Display : "");
                specialty.setText(mData.getSpecialty() != null ? mData.getSpecialty() : "");
                language.setText(mData.getLanguage() != null ? mData.getLanguage() : "");
                techingTitle.setText(mData.getTechingTitle() != null ? mData.getTechingTitle() : "");
                // Each list field is turned into newline-joined text by getListData, which gives
                // "" for a null or empty list.
                jobTitle.setText(getListData(mData.getJobTitle()));
                education.setText(getListData(mData.getEducation()));
                experience.setText(getListData(mData.getExperience()));
                certification.setText(getListData(mData.getCertification()));
                research.setText(getListData(mData.getResearch()));
                //設定醫師照片
                CCommonAPI.DLog("photoUrl",mData.getphotoUrl());

                // A new executor is made on each call. The shutdown right after execute still lets
                // the queued download finish, but accepts no further tasks, so the worker thread
                // ends after this one job.
                final ExecutorService executor = Executors.newSingleThreadExecutor();
                final Handler handler = new Handler(Looper.getMainLooper());

                executor.execute(() -> {
                    Bitmap bitmap = null;
                    try {
                        // openStream blocks on the network, which is why this runs on the executor
                        // and not the UI thread. Try-with-resources closes the stream even if
                        // decoding throws.
                        try (InputStream in = new URL(mData.getphotoUrl()).openStream()) {
                            bitmap = BitmapFactory.decodeStream(in);
                        }
                        // A separate variable is needed because the lambda may only capture
                        // effectively final locals, and bitmap is reassigned.
                        Bitmap finalBitmap = bitmap;
                        // Posted to the main looper because ImageView must be updated on the main
                        // thread. If decodeStream could not decode the data, finalBitmap is null.
                        handler.post(() -> {
                            //update ui here
                            imageView.setImageBitmap(finalBitmap);
                        });
                    } catch (Exception e) {
                        // A bad URL or network error is only printed, and the image view keeps
                        // what the layout gave it.
                        e.printStackTrace();
                    }
                });
                executor.shutdown();
            }
        });
    }

    /**
     * Picks the format from the type of the first element and casts every later element to that
     * same type. A null value, a non-List, an empty list or an unknown element type all give "".
     * Example: two CJobTitle entries "A" and "B" give "A", the line separator, then "B".
     */
    private String getListData(Object obj) {
        StringBuilder sb = new StringBuilder();
        if (obj != null && obj instanceof List) {
            List list = (List) obj;
            if (list.size() > 0) {
                if (list.get(0) instanceof CJobTitle) {
                    for (Iterator iterator = list.iterator(); iterator.hasNext();) {
                        CJobTitle data = (CJobTitle) iterator.next();
                        sb.append(data.getJobTitle());
                        // The separator goes only between entries, so there is no trailing blank
                        // line.
                        if (iterator.hasNext())
                            sb.append(System.getProperty("line.separator"));
                    }
                } else if (list.get(0) instanceof CEducation) {
                    for (Iterator iterator = list.iterator(); iterator.hasNext();) {
                        CEducation data = (CEducation) iterator.next();
                        sb.append(data.getEducation());
                        if (iterator.hasNext())
                            sb.append(System.getProperty("line.separator"));
                    }
                } else if (list.get(0) instanceof CExperience) {
                    for (Iterator iterator = list.iterator(); iterator.hasNext();) {
                        CExperience data = (CExperience) iterator.next();
                        sb.append(data.getExperience());
                        if (iterator.hasNext())
                            sb.append(System.getProperty("line.separator"));
                    }
                } else if (list.get(0) instanceof CCertification) {
                    for (Iterator iterator = list.iterator(); iterator.hasNext();) {
                        CCertification data = (CCertification) iterator.next();
                        sb.append(data.getCertification());
                        if (iterator.hasNext())
                            sb.append(System.getProperty("line.separator"));
                    }
                } else if (list.get(0) instanceof CResearch) {
                    for (Iterator iterator = list.iterator(); iterator.hasNext();) {
                        CResearch data = (CResearch) iterator.next();
                        // Each research entry takes three lines (title, source, author), and
                        // entries are joined by one more separator. Two entries therefore give six
                        // lines: R1, C1, A1, R2, C2, A2.
                        sb.append(data.getResearch()).append(System.getProperty("line.separator"));
                        sb.append(data.getComefrom()).append(System.getProperty("line.separator"));
                        sb.append(data.getAuthor());
                        if (iterator.hasNext())
                            sb.append(System.getProperty("line.separator"));
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * bindData must run before bindView because bindView reads mData and doctorName_Display.
     * Posting both in one Runnable on the single background looper keeps that order.
     */
    private void bind() {
        getBackgroundHandler().post(new Runnable() {
            @Override
            public void run() {
                bindData();
                bindView();
            }
        });
    }

    /**
     * Starts the doctor registration list for this doctor's ID (passed as DRNO), together with the
     * hospital ID and name and the video flag. The department and QR fields are sent empty.
     */
    private View.OnClickListener rightListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (doctorID != null && !doctorID.equals("")) {
                Intent intent = new Intent(context, M03_I13_Reg_Doctor_List.class);
                Bundle bundle = new Bundle();
                bundle.putString("hospital", hospitalID);
                bundle.putString("hospitalName", hospitalName);
                bundle.putString("divID", "");
                bundle.putString("divCName", "");
                bundle.putString("qrCodeUrl", "");
                bundle.putString("DRNO", doctorID);
                bundle.putString("fromType", "From_M17");
                bundle.putString("isVideo", isVideo);
                intent.putExtras(bundle);
                // Request code 32 is the one onActivityResult checks.
                startActivityForResult(intent, 32);
            } else {
                // Without a doctor ID nothing is opened, and a generic error dialog is shown
                // instead.
                dialogHelper.creat(R.string.Dialog_Error_01);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mBackgroundHandler != null) {
            // quitSafely lets messages that are already due finish before the HandlerThread stops.
            // Nulling the field lets a later getBackgroundHandler call build a fresh thread.
            mBackgroundHandler.getLooper().quitSafely();
            mBackgroundHandler = null;
        }
    }

    /**
     * Lazily starts a HandlerThread and wraps its looper. bind calls this from onCreate on the
     * main thread.
     */
    private Handler getBackgroundHandler() {
        if(mBackgroundHandler == null) {
            HandlerThread bt = new HandlerThread("background");
            bt.start();
            mBackgroundHandler = new Handler(bt.getLooper());
        }
        return mBackgroundHandler;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK for request 32 is handled; every other result is ignored.
        if(RESULT_OK == resultCode){
            if(requestCode == 32){//call Reg_Doctor_List completed
                Bundle b = data.getExtras();
                String errMsg = "";
                if (b != null) {
                    errMsg = b.getString("ErrMsg", "");
                }
                // A non-empty ErrMsg from the returned extras is shown as is. Otherwise the
                // message CCommon.showErrorMessage2 builds for "Err01" is shown, so every OK
                // return opens a dialog.
                if (!"".equals(errMsg)) {
                    DialogHelper helper = new DialogHelper(this);
                    helper.creat(errMsg);
                } else {
                    DialogHelper helper = new DialogHelper(this);
                    helper.creat(CCommon.showErrorMessage2(this, "Err01", ""));
                }
            }
        }
    }
}
