/*
 * Search form for invoices. The user ticks hospitals in a multi-select grid and chooses either the
 * last month or a custom start/end date. On search the choices are checked and passed to
 * InvoiceQueryActivity along with the member's ID number and Chinese name. Grid positions index
 * two parallel fixed lists of hospital names and codes; the search button copies the ticked ones
 * into the selection lists and clears those lists on every path. The calendars and formatter are
 * created at the end of onCreate and are read only later by click and date-set listeners.
 */
package tw.org.renmevik.phonereg.M28_Invoice;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import tw.org.renmevik.phonereg.M11.M11_GlobalVar;
import tw.org.renmevik.phonereg.R;

public class InvoiceActivity extends AppCompatActivity {
    GridView gridView;
    RadioGroup radioGroup;
    TextView txvStartDate, txvEndDate;
    String idNo = "";
    String name = "";
    Button btnBack, btnSearch;
    ConstraintLayout constraintLayout, constraintChooseDate;
    DatePickerDialog startDatePickerDialog, endDatePickerDialog;
    Calendar startDate, startDefaultDate, endDefaultDate;
    SimpleDateFormat sdf;
    // sAryLstHospitalName與sAryLstHospitalId是絕對索引如：第一個項目為基隆的名稱與代碼為固定，而sAryLstSelectHospitalName與sAryLstSelectHospitalId是相對的 (此為使用者勾選的院區)
    ArrayList<String> sAryLstHospitalName = new ArrayList<String>() {
        {
            add("基隆");
            add("情人湖");
            add("台北");
            add("長庚診所");
            add("土城");
            add("林口");
            add("桃園");
            add("長青院區");
            add("雲林");
            add("嘉義");
            add("高雄");
            add("鳳山");
        }
    };
    ArrayList<String> sAryLstHospitalId = new ArrayList<String>() {
        {
            add("2");
            add("E");
            add("1");
            add("B");
            add("V");
            add("3");
            add("5");
            add("N");
            add("M");
            add("6");
            add("8");
            add("T");
        }
    };
    /**
     * These lists are reused across presses of the search button, and each branch clears them so
     * the next search starts from an empty selection.
     */
    ArrayList<String> sAryLstSelectHospitalId = new ArrayList<String>();
    ArrayList<String> sAryLstSelectHospitalName = new ArrayList<String>();

    /**
     * Stores the picked day in startDefaultDate, which drives the search-time date check and seeds
     * the picker next time, and shows it as yyyy/MM/dd. monthOfYear is zero-based, matching
     * Calendar.MONTH.
     */
    DatePickerDialog.OnDateSetListener mStartDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            startDefaultDate.set(Calendar.YEAR, year);
            startDefaultDate.set(Calendar.MONTH, monthOfYear);
            startDefaultDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            txvStartDate.setText(sdf.format(startDefaultDate.getTime()));
        }
    };
    /**
     * Same as the start listener, for the end date.
     */
    DatePickerDialog.OnDateSetListener mEndDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            endDefaultDate.set(Calendar.YEAR, year);
            endDefaultDate.set(Calendar.MONTH, monthOfYear);
            endDefaultDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            txvEndDate.setText(sdf.format(endDefaultDate.getTime()));
        }
    };

    // RadioGroup選項變更Listener：當選取自訂搜尋後，使顯示開始與結束日期欄位，並修改其他欄位的格局
    RadioGroup.OnCheckedChangeListener mCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The search button's constraint is edited in place and applied by requestLayout. The
            // button sits under the radio group when the date panel is hidden and under the panel
            // when it is shown.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) btnSearch.getLayoutParams();
            if (checkedId == R.id.radBtnMonth) {
                constraintChooseDate.setVisibility(View.GONE);
                params.topToBottom = R.id.radioGroup;
                btnSearch.requestLayout();
            } else if (checkedId == R.id.radBtnCustom) {
                constraintChooseDate.setVisibility(View.VISIBLE);
                params.topToBottom = R.id.constraintChooseDate;
                btnSearch.requestLayout();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice);

        // 取得該病患的idNo與name，依照先後順序IdentifyNumberReal會優先於IdentifyNumber
        String sIdentifyNumber = M11_GlobalVar.getInstance().memberInfo.IdentifyNumber;
        String sIdentifyNumberReal = M11_GlobalVar.getInstance().memberInfo.IdentifyNumberReal;
        if (!"".equals(sIdentifyNumberReal)) {
            idNo = sIdentifyNumberReal;
        }
        else if (!"".equals(sIdentifyNumber)) {
            idNo = sIdentifyNumber;
        }
        name = M11_GlobalVar.getInstance().memberInfo.ChineseName;

        // Grid View Adapter  GridView可選Hospital項目
        gridView = (GridView) findViewById(R.id.gridView);
        // The grid tracks checked positions, which are read when searching. The click handler
        // flips the cell's CheckedTextView so its mark shows the same choice.
        gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
        GridViewAdapterInvoice gridAdapter = new GridViewAdapterInvoice(InvoiceActivity.this, sAryLstHospitalName);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckedTextView textView = (CheckedTextView) view.findViewById(R.id.chkTxvName);
                textView.toggle();
            }
        });

        constraintLayout = (ConstraintLayout) findViewById(R.id.constraintLayout);
        constraintChooseDate = (ConstraintLayout) findViewById(R.id.constraintChooseDate);

        // 按鈕動作
        // 上一頁
        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs the inherited back-key handling from this button.
                InvoiceActivity.super.onBackPressed();
            }
        });
        // 搜尋
        btnSearch = (Button) findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SparseBooleanArray checked = gridView.getCheckedItemPositions();
                boolean IsCanSearch = true;
                // 將使用者所選取的院區轉換成select系列ArrayList
                for (int i = 0; i < sAryLstHospitalId.size(); i++) {
                    if (checked.get(i) == true) {
                        sAryLstSelectHospitalId.add(sAryLstHospitalId.get(i));
                        sAryLstSelectHospitalName.add(sAryLstHospitalName.get(i));
                    }
                }
                // 檢查日期是否正常
                if (radioGroup.getCheckedRadioButtonId() == R.id.radBtnCustom && startDefaultDate.getTimeInMillis() > endDefaultDate.getTimeInMillis()) {
                    showAlertDialog("請確認開始與結束時間是否正確");
                    sAryLstSelectHospitalId.clear();
                    sAryLstSelectHospitalName.clear();
                    IsCanSearch = false;
                }
                // 檢查是否有選取院區
                if (IsCanSearch && sAryLstSelectHospitalId.size() <= 0) {
                    showAlertDialog("請選擇院區");
                    sAryLstSelectHospitalId.clear();
                    sAryLstSelectHospitalName.clear();
                    IsCanSearch = false;
                }
                if (IsCanSearch) {
                    //開啟 - 發票搜尋(M28_InvoiceQuery)
                    Intent intent = new Intent(InvoiceActivity.this, InvoiceQueryActivity.class);
                    intent.putStringArrayListExtra("sAryName", sAryLstSelectHospitalName);
                    intent.putStringArrayListExtra("sAryId", sAryLstSelectHospitalId);
                    intent.putExtra("idNo", idNo);
                    intent.putExtra("name", name);
                    // Custom dates come from the displayed yyyy/MM/dd text with the slashes
                    // removed, giving yyyyMMdd.
                    if (radioGroup.getCheckedRadioButtonId() == R.id.radBtnCustom) {
                        intent.putExtra("BgnDat", txvStartDate.getText().toString().replace("/", ""));
                        intent.putExtra("EndDat", txvEndDate.getText().toString().replace("/", ""));
                    } else {
                        // Last-month range: the end is today and the begin is the same day one
                        // month earlier. Calendar clamps the day, so from the 31st the begin falls
                        // on the previous month's last day.
                        Calendar today = Calendar.getInstance();
                        intent.putExtra("EndDat", sdf.format(today.getTime()).replace("/", ""));
                        today.add(Calendar.MONTH, -1);
                        intent.putExtra("BgnDat", sdf.format(today.getTime()).replace("/", ""));
                    }
                    startActivity(intent);
                    // Cleared after launching so the next search rebuilds the selection from the
                    // grid.
                    sAryLstSelectHospitalId.clear();
                    sAryLstSelectHospitalName.clear();
                }
            }
        });

        // 開始日期按鈕與其動作
        txvStartDate = (TextView) findViewById(R.id.txvStartDate);
        txvStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 選取開始日期時 可選的最小日期與最大日期
                startDatePickerDialog = new DatePickerDialog(InvoiceActivity.this, android.R.style.Theme_Holo_Light_Dialog, mStartDateSetListener, startDefaultDate.get(Calendar.YEAR), startDefaultDate.get(Calendar.MONTH), startDefaultDate.get(Calendar.DAY_OF_MONTH));
                // Both pickers share the same bounds. The earliest day is startDate, 720 days
                // before the screen was created, and the latest is one second before now. The end
                // picker does not use the chosen start as its minimum, so date order is checked at
                // search time.
                startDatePickerDialog.getDatePicker().setMinDate(startDate.getTimeInMillis());
                startDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
                // Not cancellable, so the dialog closes only through its own buttons. The window
                // background is made transparent.
                startDatePickerDialog.setCancelable(false);
                startDatePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                startDatePickerDialog.show();
            }
        });
        // 結束日期按鈕與其動作
        txvEndDate = (TextView) findViewById(R.id.txvEndDate);
        txvEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 選取結束日期時 可選的最小結束日期與最大結束日期
                endDatePickerDialog = new DatePickerDialog(InvoiceActivity.this, android.R.style.Theme_Holo_Light_Dialog, mEndDateSetListener, endDefaultDate.get(Calendar.YEAR), endDefaultDate.get(Calendar.MONTH), endDefaultDate.get(Calendar.DAY_OF_MONTH));
                // Same bounds as the start picker, seeded from the last chosen end date.
                endDatePickerDialog.getDatePicker().setMinDate(startDate.getTimeInMillis());
                endDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
                endDatePickerDialog.setCancelable(false);
                endDatePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                endDatePickerDialog.show();
            }
        });

        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(mCheckedChangeListener);
        // Checking the monthly option fires mCheckedChangeListener immediately, hiding the date
        // panel. btnSearch and constraintChooseDate must be assigned above this line, or the
        // listener fails.
        radioGroup.check(R.id.radBtnMonth);


        // Both default dates start at now, and the pickers open on them until the user chooses
        // another day.
        startDefaultDate = Calendar.getInstance();
        endDefaultDate = Calendar.getInstance();
        sdf = new SimpleDateFormat("yyyy/MM/dd");

        // 計算最小可以選擇的開始日期
        startDate = Calendar.getInstance();
        // The earliest selectable day is 720 days before onCreate ran, counted from the current
        // time of day.
        startDate.add(Calendar.DAY_OF_MONTH, -720);
    }

    /**
     * Shows a non-cancellable message whose confirm button only dismisses it; the search button
     * uses it for validation errors.
     */
    private void showAlertDialog(String Message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(Message)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setCancelable(false);
        AlertDialog alert = alertDialog.create();
        alert.show();
    }
}
