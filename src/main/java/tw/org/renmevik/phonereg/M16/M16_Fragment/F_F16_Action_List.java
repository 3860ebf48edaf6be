/*
 * Runs the screen where the user enters a patient number and then either photographs records or
 * sends existing images for upload. List row 0 requests camera permission with code 777 and leads
 * to a pending-file check: earlier files may be resent to the MyUpload service, and then
 * M16_CameraView opens. Row 1 uses code 999 to ask the presenter for albums, and the chosen images
 * come back through onActivityResult to presenter.uploadAlbum. Tapping the image requests
 * permission with code 0, which goActionFromParent turns into a barcode scan whose text fills the
 * patient-number field. Album work is bracketed by the action strings "Pre.File.Upload.Again" and
 * "Ready.File.Upload.Again" sent through the presenter.
 */
package tw.org.renmevik.phonereg.M16.M16_Fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import tw.org.renmevik.phonereg.CCommon;
import tw.org.renmevik.phonereg.M16.F_F16_Action_Adapter;
import tw.org.renmevik.phonereg.M16.ItemDecorationAlbumColumns;
import tw.org.renmevik.phonereg.M16.M16_CameraView;
import tw.org.renmevik.phonereg.M16.M16_Model.SharedData;
import tw.org.renmevik.phonereg.M16.M16_Model.UploadResult;
import tw.org.renmevik.phonereg.M16.M16_Presenter.F_F16_ActionListContract;
import tw.org.renmevik.phonereg.M16.M16_Presenter.F_F16_ActionListPresenter;
import tw.org.renmevik.phonereg.M16.MyUpload;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg.util.GeneralContract;
import tw.org.renmevik.phonereg.util.LogUtils;
import tw.org.renmevik.phonereg.util.PermissionPresenter;
import tw.org.renmevik.phonereg.util.model.SharedPreferencesHelper;
import tw.org.renmevik.phonereg.util.view.DialogHelper;

public class F_F16_Action_List extends Fragment implements View.OnClickListener, F_F16_ActionListContract.IView {
    /**
     * Keys for arguments and intent extras; the hospital ID uses the literal "HospitalID"
     * throughout instead of a constant.
     */
    public static final String IDNumber = "IDNumber";
    public static final String PatNumber = "PatNumber"; //病歷號
    public static final String UploadFlag = "UploadFlag";
    /**
     * Request code sent when the image is tapped; goActionFromParent treats 0 as the barcode-scan
     * case, not as taking a picture.
     */
    private static final int TakPicture = 0;
    private static final int UploadPicture = 1;


    private RecyclerView mRecycler;
    private BottomSheetDialog bottomSheetDialog;
    /**
     * These stay empty only when there are no arguments at all; a Bundle lacking the key returns
     * null instead.
     */
    private String idNumber = "";
    private String hospitalID = "";

    /**
     * permissionView is the host activity cast in onAttach; permissionPresenter is built from it
     * in onCreate and stays null when that cast failed.
     */
    private PermissionPresenter permissionPresenter;
    private GeneralContract.PermissionView permissionView;

    private F_F16_ActionListPresenter presenter;

    private ListView listView;
    private EditText et_pat;
    private ImageView img;
    private File photoFile;
    /**
     * Stores both values in the arguments Bundle so onCreate can read them back, also after the
     * fragment is recreated.
     */
    public static F_F16_Action_List newInstance(String hospitalID, String idNumber) {
        F_F16_Action_List f_f16_action_list = new F_F16_Action_List();
        Bundle bundle = new Bundle();
        bundle.putString("HospitalID", hospitalID);
        bundle.putString(IDNumber, idNumber);
        f_f16_action_list.setArguments(bundle);
        return f_f16_action_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            idNumber = getArguments().getString(IDNumber);
            hospitalID = getArguments().getString("HospitalID");
        }
        bindView();
        presenter = new F_F16_ActionListPresenter(getActivity(), this);

        if (permissionView != null) {
            permissionPresenter = new PermissionPresenter(new WeakReference<Activity>(getActivity()), permissionView);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.cancelAllTask();
        }

        if (permissionPresenter != null) {
            permissionPresenter = null;
        }

        if (permissionView != null) {
            permissionView = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            setHeaderRight();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.m16_f_16_action_list, container, false);
        listView = (ListView) v.findViewById(R.id.listView);
        et_pat = (EditText) v.findViewById(R.id.et_pat);
        img = (ImageView) v.findViewById(R.id.img);
        if (img != null) {
            img.setOnClickListener(this);
        }
        try {
            setAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    /**
     * Row positions map to request codes: 0 to 777 (camera flow) and 1 to 999 (album flow); any
     * other position is ignored. Below API 23 no runtime permission is needed, so
     * goActionFromParent runs at once. From API 23 the tap does nothing while permissionPresenter
     * is null.
     */
    private void setAdapter() throws Exception {
        if (listView != null) {
            F_F16_Action_Adapter adapter = new F_F16_Action_Adapter(getActivity());
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        case 0:
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (permissionPresenter != null) {
                                    permissionPresenter.requestCameraPermission(777);
                                }
                            } else {
                                goActionFromParent(777);
                            }
                            break;
                        case 1:
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (permissionPresenter != null) {
                                    permissionPresenter.requestCameraPermission(999);
                                }
                            } else {
                                goActionFromParent(999);
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * Code 0 opens a scanner limited to CODE_39 and QR_CODE. Any other code first needs a
     * non-empty patient number: for example, 777 with a blank field shows the field's hint as a
     * snackbar and stops.
     */
    public void goActionFromParent(int requestCode) {
        if (requestCode == 0) {
            String[] formats = {"CODE_39", "QR_CODE"};
            CCommon.Scan.ScanCustom(getActivity(), formats);
        } else {
            if (checkField()) {
                goNext(requestCode);
            }
        }
    }

    /**
     * Shows the header button as a logout button only when SharedPreferencesHelper holds a
     * non-empty upload account. Logout clears that account and replaces the frame with the login
     * fragment for the same hospital.
     */
    private void setHeaderRight() throws Exception {
        final SharedPreferencesHelper sp = SharedPreferencesHelper
                .getInstance(getActivity(),
                        "SP_UploadAccount");
        if (sp.getUploadAccount() != null && !sp.getUploadAccount().equals("")) {
            final Button btnHeaderRight = (Button) getActivity().findViewById(R.id.right);
            if (btnHeaderRight != null) {
                btnHeaderRight.setText(getString(R.string.Upload_Logout));
                btnHeaderRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sp.setUploadAccount("");
                        CCommon.trySnackbar(mSnackbar, getString(R.string.Upload_Msg_01));
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.replace(R.id.frame, F_F16_Login.newInstance(hospitalID), "Tag_Fragment_UploadLogin");
                        transaction.commit();
                    }
                });
                btnHeaderRight.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 777 asks the presenter to check for files, and the answer arrives in
     * checkFileTaskPostExecute. 999 sends the "Pre" action before loading albums; if sending
     * fails, it is logged and the albums still load. Other codes do nothing.
     */
    private void goNext(final int requestCode) {
        switch (requestCode) {
            case 777:
                presenter.checkFile(getActivity(), false);
                break;
            case 999:
                //select picture
                try {
                    presenter.sendAction(getActivity(), "Pre.File.Upload.Again");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                presenter.getAlbums();
                break;
        }
    }

    /**
     * Builds a bottom sheet holding a four-column grid; the item decoration gets the spacing
     * dimension and the full screen width in pixels to size its columns.
     */
    private void bindView() {
        View sheetLayout = LayoutInflater.from(getActivity()).inflate(R.layout.m16_i02_photo_list, null, false);
        if (sheetLayout != null) {
            mRecycler = (RecyclerView) sheetLayout.findViewById(R.id.recyclerView);
            mRecycler.setLayoutManager(new GridLayoutManager(mRecycler.getContext(), 4, GridLayoutManager.VERTICAL, false));
            final DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            final int widthPixels = metrics.widthPixels;
            mRecycler.addItemDecoration(new ItemDecorationAlbumColumns(
                    getResources().getDimensionPixelSize(R.dimen.photos_list_spacing), widthPixels));
        }
        bottomSheetDialog = new BottomSheetDialog(getActivity());
        if (sheetLayout != null) {
            bottomSheetDialog.setCancelable(true);
            bottomSheetDialog.setContentView(sheetLayout);
        }
    }

    @Override
    public void onReceiver(Context context, Intent intent) throws Exception {
        LogUtils.debug("TAG_Process", "Action_List_onReceiver");
    }

    @Override
    public void checkFileTaskPostExecute(Context context, final List<UploadResult> results) {
        if (results != null && results.size() > 0) {
            DialogHelper dialogHelper = new DialogHelper(context);
            dialogHelper.create("", getString(R.string.Upload_Msg_02), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        for (final UploadResult result : results) {
                            Intent intent = new Intent(getActivity(), MyUpload.class);
                            intent.putExtra(SharedData.FilePath, result.filePath);
                            intent.putExtra("HospitalID", result.hospitalID);
                            intent.putExtra("IDNumber", result.useridno);
                            intent.putExtra("PatNumber", result.ptchtno);
                            intent.putExtra("UploadFlag", 0);
                            getActivity().startService(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            presenter.sendAction(getActivity(), "Ready.File.Upload.Again");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        goTakePicture();
                    }
                }
            }, R.string.Upload_UploadConfirm_Yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        presenter.sendAction(getActivity(), "Ready.File.Upload.Again");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    goTakePicture();
                }
            }, R.string.Upload_UploadConfirm_No, null, 0, 0);
        } else {
            try {
                presenter.sendAction(getActivity(), "Ready.File.Upload.Again");
            } catch (Exception e) {
                e.printStackTrace();
            }
            goTakePicture();
        }
    }

    @Override
    public void onUploadPublicAlbumFinish() {
        try {
            presenter.sendAction(getActivity(), "Ready.File.Upload.Again");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        CCommon.trySnackbar(mSnackbar, getString(R.string.Upload_Msg_03));
    }

    /**
     * Passes the trimmed patient number together with the ID number and hospital ID; et_pat exists
     * only after onCreateView.
     */
    private void goTakePicture() {
        Intent intent = new Intent(getActivity(), M16_CameraView.class);
        intent.putExtra(PatNumber, et_pat.getText().toString().trim());
        intent.putExtra(IDNumber, idNumber);
        intent.putExtra("HospitalID", hospitalID);
        startActivity(intent);
    }

    /**
     * Returns false and shows a snackbar either when the field is missing or when it is blank
     * after trimming; the field's hint text serves as the message.
     */
    private boolean checkField() {
        if (et_pat != null) {
            String pat = et_pat.getText().toString().trim();
            if (pat.equals("")) {
                CCommon.trySnackbar(mSnackbar, et_pat.getHint().toString());
                return false;
            }
        } else {
            CCommon.trySnackbar(mSnackbar, "Null");
            return false;
        }

        return true;
    }

    /**
     * Created in onActivityCreated on the fragment's root view, so messages shown before then
     * receive null.
     */
    private Snackbar mSnackbar;

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.img:
                if (permissionPresenter != null) {
                    permissionPresenter.requestCameraPermission(TakPicture);
                }
                break;
        }
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            permissionView = (GeneralContract.PermissionView) context;
        } catch (Exception e) {
            Log.e("permissionPresenter", "permissionPresenter cannot cast context");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final View view = getView();
        if (view != null) {
            mSnackbar = Snackbar.make(view, "", Snackbar.LENGTH_SHORT);
        } else {
            LogUtils.debug("TAG_Process", "getView null");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.debug("TAG_Process", "onActivityResult action list \n" +
                "requestCode " + String.valueOf(requestCode) + "\n" +
                "resultCode " + String.valueOf(resultCode) + "\n");
        if (resultCode == Activity.RESULT_OK) {
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            LogUtils.debug("CGMHAPP", (scanResult != null ? scanResult.getContents() : "scanResult null"));
            if (data != null) {
                // Any code other than 999 is treated as a scan. IntentIntegrator returns null for
                // request codes that are not its own, and a null result leaves the field
                // unchanged.
                if (requestCode != 999) {
                    if (scanResult != null) {
                        if (et_pat != null) {
                            et_pat.setText(scanResult.getContents());
                        }
                    }
                } else {
                    List<String> filePaths = new ArrayList<>();
                    if (presenter.hasSdcard()) {
                        // Paths are collected only on API 16 and later, and only when the
                        // presenter reports an SD card.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            ClipData clipData = data.getClipData();
                            Uri uri = data.getData();
                            // A single pick arrives in getData(), while a multiple pick arrives as
                            // ClipData items.
                            if (clipData == null) {
                                if (uri != null) {
                                    filePaths.add(presenter.getPath(getActivity(), uri));
                                } else {
                                    LogUtils.debug("TAG_Process", "Error");
                                }
                            } else if (clipData.getItemCount() > 0) {
                                for (int i = 0; i < clipData.getItemCount(); i++) {
                                    try {
                                        uri = clipData.getItemAt(i).getUri();
                                        // Items from ClipData are converted only on API 19 and
                                        // later; on older versions each one is logged and skipped,
                                        // and a failing item does not stop the rest.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                            filePaths.add(presenter.getPath(getActivity(), uri));
                                        } else {
                                            LogUtils.debug("TAG_Process", "Error");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // Uploads only when at least one path was collected; the patient
                            // number is read from the field at this moment.
                            if (filePaths.size() > 0) {
                                presenter.uploadAlbum(getActivity(), filePaths, hospitalID, idNumber, et_pat.getText().toString().trim());
                            }
                        }
                    } else {
                        CCommon.trySnackbar(mSnackbar, getString(R.string.Upload_Error_04));
                    }
                }
            }
        } else {
            // A cancelled album pick still sends "Ready" to pair with the "Pre" action sent before
            // getAlbums.
            if (requestCode == 999) {
                presenter.sendAction(getActivity(), "Ready.File.Upload.Again");
            }
        }
    }
}
