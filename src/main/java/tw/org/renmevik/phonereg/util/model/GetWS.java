package tw.org.renmevik.phonereg.util.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import tw.org.renmevik.phonereg.CCallWebServices;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.common.CCommon;
import tw.org.renmevik.phonereg.dataclass.CSHF;
import tw.org.renmevik.phonereg.util.view.DialogHelper;

/**
 * Runs the web service a menu row names (its "method" and "method_param") before the row's
 * screen opens, and opens that screen with the row's extras plus what the user picked from the
 * answer.
 */
public class GetWS {

    private Activity activity;

    public GetWS(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each param names an extra of the bundle whose value is sent; a param that is no extra is
     * sent as written. A method this class does not know opens the screen straight away.
     */
    public void doMethod(String wsMethod, String[] params, Class<?> target, Bundle extras) {
        CCommonAPI.DLog("GetWS", "method=" + wsMethod);
        switch (wsMethod) {
            case "WH01":
                doWH01(paramValue(params, 0, extras, "hospitalExamID"), target, extras);
                break;
            default:
                startTarget(target, extras);
                break;
        }
    }

    private String paramValue(String[] params, int index, Bundle extras, String defaultKey) {
        String key = (params != null && params.length > index) ? params[index].trim() : defaultKey;
        String value = extras.getString(key);
        return value != null ? value : key;
    }

    /**
     * WH01 lists the health-exam packages of the hospital; the one the user picks goes to the
     * target as SHF, SHF_DESC, SUBPKGNO, ABBRNM, MINAGE and MAXAGE.
     */
    private void doWH01(final String hospital, final Class<?> target, final Bundle extras) {
        final androidx.appcompat.app.AlertDialog loadingDialog =
                CCommonAPI.showLoadingDialog(activity, activity.getLayoutInflater(), "");
        loadingDialog.show();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                final CCallWebServices ws = new CCallWebServices();
                final CSHF[] packages = ws.WH01(hospital);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        CCommonAPI.dismissLoadingDialog(loadingDialog);
                        if (!ws.strErrorID.equals("")) {
                            new DialogHelper(activity).creat(CCommon.showErrorMessage2(activity, ws.strErrorID, ws.strErrMsg));
                        } else if (packages.length == 0) {
                            new DialogHelper(activity).creat(R.string.common_no_data);
                        } else {
                            choosePackage(packages, target, extras);
                        }
                    }
                });
            }
        }.start();
    }

    private void choosePackage(final CSHF[] packages, final Class<?> target, final Bundle extras) {
        String[] names = new String[packages.length];
        for (int i = 0; i < packages.length; i++) {
            names[i] = packages[i].ABBRNM + " " + packages[i].SHF_DESC;
        }
        new AlertDialog.Builder(activity)
                .setTitle(extras.getString("title"))
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CSHF chosen = packages[which];
                        extras.putString("SHF", chosen.SHF);
                        extras.putString("SHF_DESC", chosen.SHF_DESC);
                        extras.putString("SUBPKGNO", chosen.SUBPKGNO);
                        extras.putString("ABBRNM", chosen.ABBRNM);
                        extras.putString("MINAGE", chosen.MINAGE);
                        extras.putString("MAXAGE", chosen.MAXAGE);
                        startTarget(target, extras);
                    }
                })
                .setNegativeButton(R.string.TXT_CANCEL, null)
                .show();
    }

    private void startTarget(Class<?> target, Bundle extras) {
        Intent intent = new Intent(activity, target);
        intent.putExtras(extras);
        activity.startActivity(intent);
    }
}
