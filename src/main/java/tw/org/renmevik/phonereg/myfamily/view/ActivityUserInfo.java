/*
 * Shows one family member's record from the encrypted local Family table, lets the user add or
 * edit it, and saves it after a chain of web calls. An existing record arrives as a UserInfo extra
 * and opens read-only. Without one, the screen opens in edit mode for a new entry. Save validates
 * the fields, then asks WS261_04 whether a network password is needed, and if so runs it through
 * WS261_01 (or WS261_02 for a forgotten one). It then registers push settings through WS23 and
 * only then writes the row. Each web call runs on a background thread and reports back through a
 * Handler that reads the result fields and static error strings set by that call.
 */
package tw.org.renmevik.phonereg.myfamily.view;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.common.util.Strings;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

import tw.org.renmevik.phonereg.M999_MainMenu.CM999I01_MainMenu;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._WebService.Notification.CWS23_Notification;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.CWS261_01_NetPassword;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.CWS261_02_ForgotPassword;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.CWS261_04APP01;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_01.CWS261_01_Input;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_01.CWS261_01_Result;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_02.CWS261_02_Input;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_02.CWS261_02_Result;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_04.CWS261_04APP01_Input;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_04.CWS261_04APP01_Result;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CCommon;
import tw.org.renmevik.phonereg.dataclass.CDevice;
import tw.org.renmevik.phonereg.myfamily.model.UserInfo;
import tw.org.renmevik.phonereg.util.model.DataBaseHelper;
import tw.org.renmevik.phonereg.util.model.Date;
import tw.org.renmevik.phonereg.util.model.FamilyTableColumn;
import tw.org.renmevik.phonereg.util.model.SharedPreferencesHelper;
import tw.org.renmevik.phonereg.util.view.ActivityFinishHeader;

public class ActivityUserInfo extends ActivityFinishHeader {

    /**
     * Input of the password-need check, kept so the later password and forgot-password calls can
     * copy its hospital, patient number, ID, ID type and birthday.
     */
    private CWS261_04APP01_Input the26104Input;
    /**
     * Results written by the background threads and read by their handlers on the UI thread; each
     * is set to an empty result before its call starts.
     */
    private CWS261_04APP01_Result theData261_04;
    private CWS261_02_Result theData261_02;
    private CWS261_01_Result theData261_01;

    /**
     * The one loading dialog shared by the three password-related calls; each handler dismisses it
     * and sets it to null.
     */
    protected AlertDialog loadingDialog;

    Map<String, ?> tm;

    /**
     * Device ID read in onCreate and sent with the WS23 push registration; empty when none was
     * read.
     */
    private String spDeviceID = "";
    /**
     * Devices returned by the WS23 call; the first one supplies the token stored with the push
     * info.
     */
    private CDevice[] myDevice;
    private ProgressDialog myDialog;
    private UserInfo tmpUserInfo;

    /**
     * Extra keys that ActivityEditingAccount is expected to return in its result intent.
     */
    public static final String ACCOUNT = "ACCOUNT";
    public static final String NAME = "NAME";
    private EditText name;
    private TextInputEditText ed_id;
    private Button birthday, bankName;
    private Button deleteUser;
    private TextView instructions;
    private UserInfo userInfo;
    private String account;
    private CheckBox cbxPush;
    private LinearLayout llPushNote;

    /**
     * ID type codes as CCommon.getIDType returns them; mIdType starts as the patient type until
     * bindSpinner overwrites it.
     */
    private static final String IDType_ID = "0";
    private static final String IDType_Patient = "1";
    private String mIdType = IDType_Patient;
    /**
     * Inputs switched on and off together by enableEdit; filled in findAndSetView.
     */
    private View[] v = new View[6];
    private Spinner spinner_idType;

    /**
     * Handle to the database holding the Family table, used for the duplicate checks, insert,
     * update and delete.
     */
    private SQLiteDatabase db = DataBaseHelper.getUser(this);

    /**
     * True when the screen opened with an existing record, so a save updates by row ID instead of
     * inserting.
     */
    private boolean hadRecord = false;

    /**
     * Last date picked, as yyyyMMdd, used to seed the date picker.
     */
    private String strBirthdayForQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // An existing record fills the views and opens read-only; without one the screen goes
        // straight to edit mode.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_user_info);
        findAndSetView();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            userInfo = (UserInfo) bundle.getParcelable("USER_INFO");
        }
        if (userInfo == null) {
            setEditModel();
        } else {
            // The stored ID type is a spinner position, so it is used directly as the selection
            // index.
            if (spinner_idType != null)
                spinner_idType.setSelection(Integer.valueOf(userInfo.getIdType()));
            name.setText(userInfo.getName());
            birthday.setText(Date.formatBirthday(userInfo.getBirthday()));
            String id_or_PatientNumber = "";
            try {
                id_or_PatientNumber = getID_or_PatientNumber();
            } catch (Exception e) {
                e.printStackTrace();
            }
            ed_id.setText(id_or_PatientNumber);
            if (userInfo.getAccount() != null) {
                bankName.setText(userInfo.getBankName());
                account = userInfo.getAccount();
            }
            // Only the exact value "Y" checks the push box; any other value leaves it unchecked.
            cbxPush.setChecked(userInfo.getPush_note().equals("Y") ? true : false);
            hadRecord = true;
            setShowModel();
        }
        spDeviceID = CCommon.getCGMHDeviceID(this);
    }

    /**
     * Chooses which stored number goes in the ID field: when the stored ID type is "0" (the
     * patient code "1" minus one) it returns the patient number, otherwise the ID.
     */
    private String getID_or_PatientNumber() throws Exception {
        if (userInfo.getIdType().equals(String.valueOf(Integer.valueOf(IDType_Patient) - 1))) {
            return userInfo.getPatient_number();
        } else {
            return userInfo.getId();
        }
    }

    /**
     * Fills the ID-type spinner, sets the starting type from position 1, and keeps mIdType in step
     * with each later selection.
     */
    private void bindSpinner() throws Exception {
        spinner_idType = (Spinner) findViewById(R.id.sp_idType);
        CCommon.getRegType(spinner_idType, context);
        mIdType = CCommon.getIDType(1, context);
        spinner_idType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                mIdType = CCommon.getIDType(spinner_idType.getSelectedItemPosition(), context);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Binds all views and wires the birthday, bank and delete buttons. The spinner must be bound
     * before v is filled so that v[4] refers to it.
     */
    private void findAndSetView() {
        name = (EditText) findViewById(R.id.user_name);
        ed_id = (TextInputEditText) findViewById(R.id.user_id);
        birthday = (Button) findViewById(R.id.birthday);
        bankName = (Button) findViewById(R.id.edit_bank);
        deleteUser = (Button) findViewById(R.id.delete_user);
        instructions = (TextView) findViewById(R.id.instructions);
        llPushNote = (LinearLayout) findViewById(R.id.ll_push_note);
        cbxPush = (CheckBox) findViewById(R.id.cbx_push_note);
        instructions.setText(DialogEmptyTip.getTipText(this));
        try {
            bindSpinner();
        } catch (Exception e) {
            e.printStackTrace();
        }
        v[0] = name;
        v[1] = ed_id;
        v[2] = birthday;
        v[3] = bankName;
        v[4] = spinner_idType;
        v[5] = cbxPush;

        birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Before any date has been picked, the picker opens on 1 June 1972.
                    if (Strings.isEmptyOrWhitespace(strBirthdayForQuery)) {
                        strBirthdayForQuery = "19720601";
                    }
                    Calendar myCalendar = CCommonAPI.dateStringToCalendar(strBirthdayForQuery, "yyyyMMdd");
                    new DatePickerDialog(ActivityUserInfo.this, android.app.AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int y, int m, int d) {
                            // The picked date is kept in two forms: yyyy/MM/dd for the button text
                            // and yyyyMMdd for the next time the picker opens.
                            String strShow = CCommonAPI.dataFormatFromYMD(y, m, d, "yyyy/MM/dd");
                            strBirthdayForQuery = CCommonAPI.dataFormatFromYMD(y, m, d, "yyyyMMdd");
                            birthday.setText(strShow);
                        }
                    }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DATE)).show();
                } catch (ParseException e) {
                    // A date string that cannot be parsed stops the click with an unchecked
                    // exception.
                    throw new RuntimeException(e);
                }
            }
        });
        bankName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Bundles the values typed so far into a UserInfo and opens the account editor
                // with request code 0; its result comes back in onActivityResult.
                String[] IDAndPatient = getIDAndPatient();
                String push;
                if (cbxPush.isChecked()) {
                    push = "Y";
                } else {
                    push = "N";
                }
                tmpUserInfo = new UserInfo(IDAndPatient[0], getId(), IDAndPatient[1], getIDType(), getBirthday(), account, "-1", bankName.getText().toString(), push);
                startActivityForResult(
                        new Intent(ActivityUserInfo.this, ActivityEditingAccount.class).putExtra("USER_INFO", tmpUserInfo), 0);
            }
        });
        deleteUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                db.delete("Family", FamilyTableColumn.ROW_ID.getName() + "=" + userInfo.getRowId(), null);
                backAndRefresh();
            }
        });
        ed_id.setTransformationMethod(new MyPasswordTransformationMethod());
    }

    /**
     * For type "1" the typed name goes in the second slot, otherwise in the first; the other slot
     * is empty.
     */
    private String[] getIDAndPatient() {
        if (mIdType.equals("1")) {
            return new String[]{"", name.getText().toString()};
        } else {
            return new String[]{name.getText().toString(), ""};
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle bundle;

        // Only a RESULT_OK reply carries the new bank name and account; a cancelled editor leaves
        // both unchanged.
        if (resultCode == RESULT_OK) {
            bundle = data.getExtras();
            bankName.setText(bundle.getString(NAME));
            account = bundle.getString(ACCOUNT);
        }
    }

    /**
     * Switches the header button to Save and enables the inputs.
     */
    private void setEditModel() {
        super.setHeadBar(R.string.add_family_title, save, R.string.save);
        enableEdit(true);
    }

    /**
     * Checks name, ID and birthday in that order and toasts only the first one that is missing.
     * Only an exactly empty string fails, so a space passes.
     */
    private boolean checkRequiredData() {
        if ("".equals(name.getText().toString())) {
            showWarning(R.string.PleaseInputName);
            return false;
        }

        if ("".equals(getId())) {
            showWarning(R.string.PleaseInputID);
            return false;
        }
        if ("".equals(birthday.getText().toString())) {
            showWarning(R.string.PleaseInputBirthday);
            return false;
        }
        return true;
    }

    private void showWarning(int ErrorID) {
        Toast.makeText(this, ErrorID, Toast.LENGTH_SHORT).show();
    }

    /**
     * Upper-cases the ID as typed, so "a123" and "A123" are treated as the same ID in the
     * duplicate checks.
     */
    private String getId() {
        return ed_id.getText().toString().toUpperCase();
    }

    /**
     * The chosen ID type as the Family table keeps it (the spinner position, see putData); a member
     * being added has no stored one yet.
     */
    private String getIDType() {
        return String.valueOf(spinner_idType.getSelectedItemPosition());
    }

    /**
     * Builds the row from the current views, then hands it to the push registration, which writes
     * it once the web call returns.
     */
    private void saveData() {
        ContentValues values = new ContentValues();
        putData(values);
        setNotification(values);
    }

    private void backAndRefresh() {
        // The resource ID need_refresh is used as the result code, which tells the caller to
        // reload its list.
        setResult(R.id.need_refresh);
        finish();
    }

    /**
     * Copies the form into Family table columns. IDTYPE is the spinner position, not the mIdType
     * code. For the patient type the raw text goes to PATIENT_NUMBER with an empty ID; otherwise
     * the upper-cased ID goes to ID with an empty patient number.
     */
    private void putData(ContentValues values) {
        values.put(FamilyTableColumn.NAME.getName(), name.getText().toString());
        values.put(FamilyTableColumn.BIRTHDAY.getName(), getBirthday());
        values.put(FamilyTableColumn.IDTYPE.getName(), spinner_idType.getSelectedItemPosition());
        if (mIdType.equals(IDType_Patient)) {
            values.put(FamilyTableColumn.PATIENT_NUMBER.getName(), ed_id.getText().toString());
            values.put(FamilyTableColumn.ID.getName(), "");
        } else {
            values.put(FamilyTableColumn.ID.getName(), getId());
            values.put(FamilyTableColumn.PATIENT_NUMBER.getName(), "");
        }
        values.put(FamilyTableColumn.ACCOUNT.getName(), account);
        values.put(FamilyTableColumn.BANK_NAME.getName(), bankName.getText().toString());
        String strPush = "Y";
        if (cbxPush.isChecked()) {
            strPush = "Y";
        } else {
            strPush = "N";
        }
        values.put(FamilyTableColumn.PUSH.getName(), strPush);
    }

    /**
     * The stored birthday is derived from the button's displayed text through Date.trimBirthday,
     * so the button text is what gets saved.
     */
    private String getBirthday() {
        return Date.trimBirthday(birthday.getText().toString());
    }

    /**
     * Updates the row matched by the opened record's row ID, unless another row already holds the
     * same ID and type.
     */
    private boolean updateUser(SQLiteDatabase db, ContentValues values) {
        if (updateNotRepeat()) {
            db.update("Family", values, FamilyTableColumn.ROW_ID.getName() + " = " + userInfo.getRowId(), null);
            return true;
        } else {
            showWarning(R.string.hadUser);
            return false;
        }
    }

    /**
     * Looks for another row whose ID equals the typed ID and whose IDTYPE equals mIdType minus
     * one. For example, mIdType "1" compares against IDTYPE '0'. The opened row is excluded by row
     * ID.
     */
    private boolean updateNotRepeat() {
        String sql = "SELECT " + FamilyTableColumn.ID.getName() + " FROM Family WHERE " + FamilyTableColumn.ROW_ID.getName() + "<>'" + userInfo.getRowId() + "' AND " +
                FamilyTableColumn.IDTYPE.getName() + "='" + String.valueOf(Integer.valueOf(mIdType) - 1) + "' AND " + FamilyTableColumn.ID.getName() + "=?";

        Cursor cursor = db.rawQuery(sql, new String[]{getId()});
        boolean notRepeat = cursor.getCount() == 0;
        cursor.close();
        return notRepeat;
    }

    /**
     * Inserts a new row unless any row already has the same ID.
     */
    private boolean addUser(SQLiteDatabase db, ContentValues values) {
        if (insertNotRepeat()) {
            db.insert("Family", null, values);
            return true;
        } else {
            showWarning(R.string.hadUser);
            return false;
        }
    }

    /**
     * Matches on the ID column alone, whatever the ID type.
     */
    private boolean insertNotRepeat() {
        String sql = "SELECT " + FamilyTableColumn.ID.getName() + " FROM Family WHERE " + FamilyTableColumn.ID.getName() + "=?";
        Cursor cursor = db.rawQuery(sql, new String[]{getId()});
        boolean notRepeat = cursor.getCount() == 0;
        cursor.close();
        return notRepeat;
    }

    /**
     * Switches the header button to Edit and locks the inputs.
     */
    private void setShowModel() {
        super.setHeadBar(R.string.add_family_title, edit, R.string.edit);
        enableEdit(false);
    }

    private View.OnClickListener save = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (checkRequiredData()) {
                String patientNumber = "";
                String id = ed_id.getText().toString();
                // The password check receives either the patient number or the ID, with the other
                // left empty. Here the ID is passed as typed, not upper-cased.
                boolean isPatient = mIdType.equals(IDType_Patient);
                if (isPatient) {
                    patientNumber = ed_id.getText().toString();
                    id = "";
                }
                checkIfNeedPassword(patientNumber, id, mIdType, getBirthday());
            }
        }
    };

    private View.OnClickListener edit = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setEditModel();
        }
    };

    /**
     * Besides toggling the inputs, shows Delete only while an existing record is being edited: in
     * edit mode with hadRecord true. A new entry, or an existing one in read-only mode, hides it.
     */
    private void enableEdit(boolean enable) {
        for (int i = 0; i < v.length; i++) {
            v[i].setEnabled(enable);
        }
        deleteUser.setVisibility(enable == hadRecord ? View.VISIBLE : View.GONE);
    }

    /**
     * Stores push info under "userPushInfo" (ID type, ID, birthday and the first returned device's
     * ID), then updates or inserts the row. It needs myDevice set by the WS23 thread and the
     * IDTYPE, ID and BIRTHDAY keys that putData always puts.
     */
    private void saveUserData2DB(ContentValues values) {
        String deviceToken = "";
        String memo = "";

        SharedPreferencesHelper mUserIDtype = SharedPreferencesHelper.getInstance(this, "userPushInfo");

        // When WS23 returns no devices, an empty token and memo are used.
        if (myDevice.length > 0) {
            deviceToken = myDevice[0].deviceID;
            memo = myDevice[0].memo;
        }

        // Stored before the duplicate check below; the handler in setNotification checks for a
        // duplicate first, so a rejected row does not get here.
        boolean theSetResult = mUserIDtype.setUserPushInfo(
                values.get(FamilyTableColumn.IDTYPE.getName()).toString(),
                values.get(FamilyTableColumn.ID.getName()).toString(),
                values.get(FamilyTableColumn.BIRTHDAY.getName()).toString(),
                deviceToken
        );

        if (hadRecord) {
            updateUser(db, values);
        } else {
            addUser(db, values);
        }
    }

    /**
     * Shows a dialog that cannot be dismissed by back or an outside touch; its OK button leaves
     * the screen with the refresh result.
     */
    public void showMessageandBack(String title, String errMsg) {
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(this);
        alertDialog.setTitle(title);
        alertDialog.setMessage(errMsg);
        alertDialog.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                backAndRefresh();
            }
        });

        alertDialog.setCancelable(false);//model of disable back and touch elsewhere
        alertDialog.create();
        alertDialog.show();
    }

    /**
     * Logs each text change through DLog and does nothing else.
     */
    class MyMaskText implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            CCommonAPI.DLog("tag", (charSequence != null) ? charSequence.toString() : "charSequence null");
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * Masks the ID field only partly: positions 3 to 6 (the fourth to seventh characters) show as
     * '*'. For example, "A123456789" displays as "A12****789".
     */
    class MyPasswordTransformationMethod extends PasswordTransformationMethod {

        private static final char MaskSymbol = '*';//盖*号
        private CharSequence mSource;

        @Override
        public CharSequence getTransformation(CharSequence source, View view) {

            // Each transformation wraps the source in a sequence that masks those positions on
            // read.
            return new PasswordCharSequence(source);
        }

        private class PasswordCharSequence implements CharSequence {

            public PasswordCharSequence(CharSequence source) {
                mSource = source; // Store char sequence
            }

            public char charAt(int index) {
                // The mask depends on the index alone, so shorter text masks only the positions it
                // has; "A1234" shows "A12**".
                if (index == 3 || index == 4 || index == 5 || index == 6) {
                    return MyPasswordTransformationMethod.MaskSymbol;
                } else {
                    return mSource.charAt(index);
                }
            }

            public int length() {
                return mSource.length(); // Return default
            }

            public CharSequence subSequence(int start, int end) {
                // subSequence returns the unmasked source characters.
                return mSource.subSequence(start, end); // Return default
            }
        }
    }

    /**
     * Registers the member's push preferences through WS23 on a background thread while a progress
     * dialog shows. The database row is written from the handler afterwards.
     */
    private void setNotification(ContentValues values) {
        myDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);

        // Created on the UI thread, so handleMessage runs there and may touch views.
        final android.os.Handler notificationHandler = new android.os.Handler() {
            public void handleMessage(Message msg) {

                // A duplicate entry stays on the screen with a toast and changes nothing.
                if (!(hadRecord ? updateNotRepeat() : insertNotRepeat())) {
                    myDialog.dismiss();
                    showWarning(R.string.hadUser);
                    return;
                }

                // A non-empty static error from WS23 still saves the member, but with PUSH forced
                // to "N". The message dialog then leaves the screen when dismissed.
                if (!CWS23_Notification.strErrorID.equals("")) {

                    myDialog.dismiss();
                    values.put(FamilyTableColumn.PUSH.getName(), "N");
                    saveUserData2DB(values);
                    showMessageandBack("", CWS23_Notification.strErrMsg + "\n無法設定推播資訊");
                } else {
                    myDialog.dismiss();
                    // The row is written only after the web call returns, and then the screen
                    // finishes.
                    saveUserData2DB(values);
                    backAndRefresh();
                }
            }
        };

        new Thread() {

            @Override
            public void run() {
                // The same five notification types are sent each time, all "Y" when the push box
                // is checked and all "N" otherwise.
                String description = "[ {\"notificationType\": \"A01\" , \"isEnable\" : \"Y\"}, {\"notificationType\":\"A02\" , \"isEnable\" : \"Y\"} , {\"notificationType\": \"A03\" , \"isEnable\" : \"Y\"}, {\"notificationType\":\"A04\" , \"isEnable\" : \"Y\"}, {\"notificationType\":\"A05\" , \"isEnable\" : \"Y\"}] ";
                if (cbxPush.isChecked()) {
                    description = "[ {\"notificationType\": \"A01\" , \"isEnable\" : \"Y\"}, {\"notificationType\":\"A02\" , \"isEnable\" : \"Y\"} , {\"notificationType\": \"A03\" , \"isEnable\" : \"Y\"}, {\"notificationType\":\"A04\" , \"isEnable\" : \"Y\"}, {\"notificationType\":\"A05\" , \"isEnable\" : \"Y\"}] ";
                    CCommonAPI.DLog("json", "[ {\"notificationType\": \"A01\" , \"isEnable\" : \"Y\"}, {\"notificationType\":\"A02\" , \"isEnable\" : \"Y\"} , {\"notificationType\": \"A03\" , \"isEnable\" : \"Y\"}, {\"notificationType\":\"A04\" , \"isEnable\" : \"Y\"}, {\"notificationType\":\"A05\" , \"isEnable\" : \"Y\"}] ");
                } else {
                    description = "[ {\"notificationType\": \"A01\" , \"isEnable\" : \"N\"}, {\"notificationType\":\"A02\" , \"isEnable\" : \"N\"} , {\"notificationType\": \"A03\" , \"isEnable\" : \"N\"}, {\"notificationType\":\"A04\" , \"isEnable\" : \"N\"}, {\"notificationType\":\"A05\" , \"isEnable\" : \"N\"}] ";
                    CCommonAPI.DLog("json", "[ {\"notificationType\": \"A01\" , \"isEnable\" : \"N\"}, {\"notificationType\":\"A02\" , \"isEnable\" : \"N\"} , {\"notificationType\": \"A03\" , \"isEnable\" : \"N\"}, {\"notificationType\":\"A04\" , \"isEnable\" : \"N\"}, {\"notificationType\":\"A05\" , \"isEnable\" : \"N\"}] ");
                }


                SharedPreferencesHelper push = SharedPreferencesHelper.getInstance(ActivityUserInfo.this, "App");
                String deviceToken = push.getDeviceToken();  //取得DeviceToken
                String idType = CCommon.getIDType(spinner_idType.getSelectedItemPosition(), context);
                String deviceID = spDeviceID;
                if (deviceID == null || deviceID.equals("")) {
                    deviceID = "";
                }

                // The result is kept in myDevice for saveUserData2DB, which runs only after the
                // message below reaches the handler.
                myDevice = CWS23_Notification.setNotification(
                        CM999I01_MainMenu.theHospitalNow.hospital_id,
                        "A",
                        deviceToken,
                        deviceID,
                        description,
                        values.get(FamilyTableColumn.PATIENT_NUMBER.getName()).toString(),
                        values.get(FamilyTableColumn.ID.getName()).toString(),
                        mIdType,
                        values.get(FamilyTableColumn.BIRTHDAY.getName()).toString());

                CCommonAPI.DLog("Web Service", "WS23 Finished");
                notificationHandler.sendEmptyMessage(0);
            }
        }.start();
    }


    /**
     * Sends the entered network password with the validate number and the member data saved by
     * checkIfNeedPassword, so it must run after that call. A "Y" state continues to the save.
     */
    protected void doNetPassword(String ValidateNumber, String password) {
        CCommonAPI.DLog("--Start--", new Object() {
        }.getClass().getName() + "." + new Object() {
        }.getClass().getEnclosingMethod().getName());

        //create loading dialog
        String outMsg = CWebServiceBase.genWSNormalMsg(getString(R.string.ws261_01_loading_net_pass_check), "WS099011");
        loadingDialog = CCommonAPI.showLoadingDialog(this, getLayoutInflater(), outMsg);
        loadingDialog.show();

        //data check bug case
        theData261_01 = new CWS261_01_Result();

        //set service input
        CWS261_01_Input theInput = new CWS261_01_Input();
        // Member data is taken from the password-need check input, not from the views.
        theInput.hospitalID = the26104Input.hospitalID;
        theInput.patNumber = the26104Input.patNumber;
        theInput.idNumber = the26104Input.idNumber;
        theInput.idType = the26104Input.idType;
        theInput.birthday = the26104Input.birthday;
        theInput.ValidateNumber = ValidateNumber;
        theInput.passwords = password;

        //set handler
        final Handler finishHandler = new Handler() {
            public void handleMessage(Message msg) {
                CCommonAPI.dismissLoadingDialog(loadingDialog);
                loadingDialog = null;

                // A static error string from the service leaves the screen; a service reply that
                // is not a success, or a state other than "Y", only shows an error and stays.
                if (!CWS261_01_NetPassword.strErrMsg.equals("")) {
                    //載入錯誤
                    CCommonAPI.showMessageDlgAndBack(ActivityUserInfo.this, "", CWS261_01_NetPassword.strErrMsg);
                } else {
                    if (theData261_01.isSuccess.equals("Y")) {
                        CCommonAPI.DLog("count", String.valueOf(theData261_01.resultList.size()));
                        if (theData261_01.resultList.get(0).state.equals("Y")) {
                            CCommonAPI.DLog("ValidateNumber_01", theData261_01.resultList.get(0).ValidateNumber);
                            afterNetPass(the26104Input.patNumber, the26104Input.idNumber, the26104Input.idType, the26104Input.birthday);
                        } else {
                            //顯示回傳訊息
                            String theMsg = CWebServiceBase.genWSErrMsg(theData261_01.resultList.get(0).Msg, "WS099011");
                            CCommonAPI.showMessageDlg(ActivityUserInfo.this, getString(R.string.error), theMsg);
                        }
                    } else {
                        //服務回傳取資料錯誤 顯示錯誤訊息
                        String theMsg = CWebServiceBase.genWSErrMsg(theData261_01.message, "WS099011");
                        CCommonAPI.showMessageDlg(ActivityUserInfo.this, getString(R.string.error), theMsg);
                    }
                }
            }
        };

        //WebService
        new Thread() {
            @Override
            public void run() {
                theData261_01 = CWS261_01_NetPassword.doWS261_01_NetworkPass(theInput);
                finishHandler.sendEmptyMessage(0);
            }

        }.start();
    }


    /**
     * Asks WS261_02 for a password-reset link for the same member and, on a "Y" state, opens it in
     * Chrome. Errors are handled as in doNetPassword.
     */
    protected void doForgotPassword(String ValidateNumber) {
        CCommonAPI.DLog("--Start--", new Object() {
        }.getClass().getName() + "." + new Object() {
        }.getClass().getEnclosingMethod().getName());

        //create loading dialog
        String outMsg = CWebServiceBase.genWSNormalMsg(getString(R.string.ws261_02_loading_forgot_pass_utl), "WS099012");

        loadingDialog = CCommonAPI.showLoadingDialog(this, getLayoutInflater(), outMsg);
        loadingDialog.show();

        //data check bug case
        theData261_02 = new CWS261_02_Result();

        //set service input
        CWS261_02_Input theInput = new CWS261_02_Input();
        theInput.hospitalID = the26104Input.hospitalID;
        theInput.patNumber = the26104Input.patNumber;
        theInput.idNumber = the26104Input.idNumber;
        theInput.idType = the26104Input.idType;
        theInput.birthday = the26104Input.birthday;
        theInput.ValidateNumber = ValidateNumber;

        //set handler
        final Handler finishHandler = new Handler() {
            public void handleMessage(Message msg) {
                CCommonAPI.dismissLoadingDialog(loadingDialog);
                loadingDialog = null;

                if (!CWS261_02_ForgotPassword.strErrMsg.equals("")) {
                    //載入錯誤
                    CCommonAPI.showMessageDlgAndBack(ActivityUserInfo.this, "", CWS261_02_ForgotPassword.strErrMsg);
                } else {
                    if (theData261_02.isSuccess.equals("Y")) {
                        CCommonAPI.DLog("count", String.valueOf(theData261_02.resultList.size()));
                        if (theData261_02.resultList.get(0).state.equals("Y")) {
                            CCommonAPI.DLog("URL", theData261_02.resultList.get(0).URL);
                            CCommonAPI.openURLinChrome(ActivityUserInfo.this, theData261_02.resultList.get(0).URL);
                        } else {
                            //顯示回傳訊息
                            String theMsg = CWebServiceBase.genWSErrMsg(theData261_02.resultList.get(0).Msg, "WS099012");
                            CCommonAPI.showMessageDlg(ActivityUserInfo.this, getString(R.string.error), theMsg);
                        }
                    } else {
                        //服務回傳取資料錯誤 顯示錯誤訊息
                        String theMsg = CWebServiceBase.genWSErrMsg(theData261_02.message, "WS099012");
                        CCommonAPI.showMessageDlg(ActivityUserInfo.this, getString(R.string.error), theMsg);
                    }
                }
            }
        };

        //WebService
        new Thread() {
            @Override
            public void run() {
                theData261_02 = CWS261_02_ForgotPassword.doForgetPassword(theInput);
                finishHandler.sendEmptyMessage(0);
            }

        }.start();
    }

    /**
     * Uses the currently selected hospital.
     */
    protected void checkIfNeedPassword(String patNumber, String idNumber, String idType, String birthday) {
        this.checkIfNeedPassword(patNumber, idNumber, idType, birthday, CM999I01_MainMenu.theHospitalNow.hospital_id);
    }

    /**
     * Asks WS261_04 whether this member needs a network password. A "Y" state opens the password
     * dialog, any other state saves directly, and a failure shows an error.
     */
    protected void checkIfNeedPassword(String patNumber, String idNumber, String idType, String birthday, String hospitalID) {
        CCommonAPI.DLog("--Start--", new Object() {
        }.getClass().getName() + "." + new Object() {
        }.getClass().getEnclosingMethod().getName());

        //create loading dialog
        String outMsg = CWebServiceBase.genWSNormalMsg(getString(R.string.ws261_04_loading_net_pass_if_need), "WS099014");
        loadingDialog = CCommonAPI.showLoadingDialog(this, getLayoutInflater(), outMsg);
        loadingDialog.show();

        //data check bug case
        theData261_04 = new CWS261_04APP01_Result();

        //set service input
        the26104Input = new CWS261_04APP01_Input();
        the26104Input.hospitalID = hospitalID;
        the26104Input.patNumber = patNumber;
        the26104Input.idNumber = idNumber;
        the26104Input.idType = idType;
        the26104Input.birthday = birthday;

        //set handler
        final Handler finishHandler = new Handler() {
            public void handleMessage(Message msg) {
                CCommonAPI.dismissLoadingDialog(loadingDialog);
                loadingDialog = null;

                if (!CWS261_04APP01.strErrMsg.equals("")) {
                    //載入錯誤
                    CCommonAPI.showMessageDlgAndBack(ActivityUserInfo.this, "", CWS261_04APP01.strErrMsg);
                } else {
                    if (theData261_04.isSuccess.equals("Y")) {
                        CCommonAPI.DLog("count", String.valueOf(theData261_04.resultList.size()));
                        if (theData261_04.resultList.get(0).state.equals("Y")) {
                            CCommonAPI.DLog("ValidateNumber", theData261_04.resultList.get(0).ValidateNumber);
                            openPasswordDialog();
                        } else {
                            //無需改 可直接查詢結果
                            afterNetPass(patNumber, idNumber, idType, birthday);
                        }
                    } else {
                        //服務回傳取資料錯誤 顯示錯誤訊息
                        String theMsg = CWebServiceBase.genWSErrMsg(theData261_04.message, "WS099014");
                        CCommonAPI.showMessageDlg(ActivityUserInfo.this, getString(R.string.error), theMsg);
                    }
                }
            }
        };

        //WebService
        new Thread() {
            @Override
            public void run() {
                // the26104Input was set just above on the UI thread before this thread starts.
                theData261_04 = CWS261_04APP01.doWS261_04APP01(the26104Input);
                finishHandler.sendEmptyMessage(0);
            }

        }.start();
    }

    /**
     * Asks for the network password without allowing back or an outside touch to cancel. Both the
     * confirm and the forgot buttons reuse the validate number from the last WS261_04 result.
     */
    protected void openPasswordDialog() {
        View mView = LayoutInflater.from(this).inflate(R.layout.dialog_common_password, null);
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, R.style.theAppMaterialAlertDialog);
        builder.setView(mView);

        final EditText userInput = (EditText) mView.findViewById(R.id.edt_dialog_password);
        builder
                .setCancelable(false)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String thePassword = userInput.getText().toString();
                        // A blank or whitespace-only password shows the field's hint as the error
                        // and does not call the service.
                        if (thePassword.trim().length() == 0) {
                            //密碼未輸入
                            CCommonAPI.showMessageDlg(ActivityUserInfo.this, getString(R.string.error), userInput.getHint().toString());
                        } else {
                            doNetPassword(theData261_04.resultList.get(0).ValidateNumber, thePassword);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setNeutralButton(R.string.dialog_password_forgot, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doForgotPassword(theData261_04.resultList.get(0).ValidateNumber);
                    }
                });

        builder.show();
    }

    /**
     * The arguments are not used; saveData reads the values again from the views.
     */
    protected void afterNetPass(String patNumber, String idNumber, String idType, String birthday) {
        saveData();
    }
}
