/*
 * Collects a visit or companion registration for a hospital, checks it, and then either submits it
 * or passes it to the next screen. onCreate reads the hospital from the intent, sets up the
 * pickers and radio groups, starts a background notice fetch, fills the city and area spinners
 * from taiwan.json, and refills fields from the "tocc" preferences when SAVE is set. Radio
 * listeners set the isType flags. adjustLayout and goNext read those flags to decide which
 * sections are shown and which are checked. goNext builds a CTocc, saves the form to preferences,
 * and either opens CM21I02_Tocc or sends the record through newTOCC on a worker thread.
 */
package tw.org.renmevik.phonereg.M21;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.joda.time.DateTime;

import tw.org.renmevik.phonereg.M04_RegQuery.M04_I08_Reg_Query_User;
import tw.org.renmevik.phonereg.M21.DataClass.CTocc;
import tw.org.renmevik.phonereg.M21.DataClass.CVISTInfo;
import tw.org.renmevik.phonereg.M21.DataClass.CWS143;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.common.CCommon;
import tw.org.renmevik.phonereg.dataclass.CTaiwanCity;
import tw.org.renmevik.phonereg.util.view.AppCompatActivityParent;

public class CM21I01_Care extends AppCompatActivityParent{
	/**
	 * Holds both the visit date and the visit time. The date picker sets only year, month and day,
	 * and the time picker sets only hour and minute, so each picker keeps the other picker's part.
	 */
	final Calendar myCalendar = Calendar.getInstance();
    /**
     * Holds the date entered in edtPCRDate. Only year, month and day are ever set, so its time of
     * day stays at the moment the activity was created, and goNext's whole-day differences depend
     * on that time.
     */
    final Calendar myPCRCalendar = Calendar.getInstance();
    /**
     * Holds the date entered in edtVC2Date. goNext reads this calendar directly, without checking
     * the text field. If the user never picks a date, it stays at the activity's creation time and
     * gives a difference of 0 days.
     */
    final Calendar myPCRCVCalendar = Calendar.getInstance();
    /**
     * Starts from CCommonAPI.initBirthday. getPerference replaces it with the saved YBIRTH when
     * saving is enabled, and goNext formats it as yyyyMMdd for both the record and the
     * preferences.
     */
    private Calendar myBirthday = CCommonAPI.initBirthday(Calendar.getInstance());
    private Spinner cmbHospital;
    /**
     * strHoipitalID and strHoipitalName are parallel resource arrays. The spinner shows the names
     * plus one empty entry at the end, so spinner position i maps to strHoipitalID[i] for each
     * real entry, and the empty entry sits one past the end of the ID array.
     */
    private String[] strHoipitalID;
    private String[] strHoipitalName;
    /**
     * One progress dialog reference is shared by getWS143, getWS57 and newTOCC. Each call
     * overwrites it, and each handler dismisses whatever the field points to when its message
     * arrives.
     */
    private ProgressDialog myDialog;
    
    /**
     * Parsed from taiwan.json. A city spinner position indexes this list directly, and that same
     * position is what gets saved as YCTY.
     */
    private List<CTaiwanCity> myCitys;
    
    EditText edtPID;
    EditText edtPNAME;
    
    EditText edtPCRDate;
    EditText edtVC2Date;
    LinearLayout llPCR;
    LinearLayout llPCRChecked;
    LinearLayout llPCRVC2;
    RadioGroup rgPCR;
    RadioGroup rgPCRLoc;
    
    RadioGroup rgTarget;
    RadioGroup rgREL;
    
    RadioGroup rg_m21i01_isLocal;
    RadioGroup rg_m21i01_country;
    EditText edt_m21i01_other;
    LinearLayout lynBoth;
    LinearLayout lynIsLoc;
    LinearLayout lynCountry;
    Button btn_m21i01_family;

    /**
     * These four flags mirror the current radio selections and are set only by the listeners in
     * onCreate. adjustLayout reads them to show sections, and goNext reads them to decide which
     * fields to check and copy.
     */
    boolean isType1 = false;
    boolean isType22 = false;
    boolean isType23 = false;
    boolean isLocalN = false;
    
    /**
     * Written on the worker thread in getWS57 before the handler message is sent. It is then read
     * by the handler and by MyAdapterVisitInfo on the UI thread.
     */
    private CVISTInfo[] myVisitInfo;
    
    /**
     * Filled on the worker thread in getWS143 and read by that method's handler once the message
     * arrives.
     */
    private CWS143[] myWs143;
    private boolean isFirst;
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m21i01_care);
        // Must run first: it sets hospitalID, which the family button and getWS143 read.
        getBoundleData();
        initUI();
        
        
        // Starts the notice fetch as soon as the views exist, so the progress dialog covers the
        // rest of setup.
        getWS143();
        
        isFirst = true;
        
        // paserTaiwanCitys must run before getPerference, because getPerference indexes myCitys
        // with the saved YCTY position.
        paserTaiwanCitys();
        getPerference();
        rg_m21i01_isLocal = findViewById(R.id.rg_m21i01_isLocal);
        rg_m21i01_country = findViewById(R.id.rg_m21i01_country);
        rgTarget = findViewById(R.id.rg_m21i01_target);
        rgREL = findViewById(R.id.rg_m21i01_ral);
        edt_m21i01_other = findViewById(R.id.edt_m21i01_other);
        
        edtPNAME = findViewById(R.id.edt_m21i01_pat_name);

        lynBoth = findViewById(R.id.lynBoth);
        lynIsLoc = findViewById(R.id.lynIsLoc);
        lynCountry = findViewById(R.id.lynCountry);

        btn_m21i01_family = findViewById(R.id.btn_m21i01_family);
        // The combined nationality and local-patient block stays hidden until adjustLayout shows
        // it for a type1 target with relation type22 or type23.
        lynBoth.setVisibility(View.GONE);

        edt_m21i01_other.setEnabled(false);
        rg_m21i01_isLocal.clearCheck();
        rg_m21i01_country.clearCheck();

        rgTarget.clearCheck();
        rgREL.clearCheck();

        // Opens the user query screen with Flag_Query 4 and request code 4. The chosen person
        // comes back in onActivityResult, which fills the patient name and, for some ID types, the
        // patient ID.
        btn_m21i01_family.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CM21I01_Care.this, M04_I08_Reg_Query_User.class);
                Bundle bundle = new Bundle();
                bundle.putString("hospital", hospitalID);
                bundle.putString("hospitalName", hospitalName);
                bundle.putInt("Flag_Query", 4);
                intent.putExtras(bundle);
                startActivityForResult(intent, 4);
            }
        });

        rgTarget.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other button, or -1 from clearCheck, sets isType1 to false. The layout is
                // then redrawn from the flags together with the relation choice.
                isType1 = (checkedId == R.id.r_m21i01_type1);

                adjustLayout();
                changePCRLayOut(checkedId);
            }
        });

        rgREL.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Both relation flags are recomputed on every change, so at most one of them is
                // true at a time.
                isType22 = (checkedId == R.id.r_m21i01_type22);
                isType23 = (checkedId == R.id.r_m21i01_type23);
                adjustLayout();
            }
        });

        rg_m21i01_isLocal.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                isLocalN = (checkedId == R.id.r_m21i01_isLocalN);
                adjustLayout();
            }
        });

        rg_m21i01_country.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The free-text country field is editable only while the "other" button is
                // checked. goNext still treats child index 7 as "other" when it reads the text.
                if (checkedId == R.id.r_m21i01_other) {
                    edt_m21i01_other.setEnabled(true);
                } else {
                    edt_m21i01_other.setEnabled(false);
                }
                adjustLayout();
            }
        });

	    Button btnVisitInfo = (Button)findViewById(R.id.btn_m21i01_visitinfo);
	    btnVisitInfo.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {

	      	// This list is used only for its size. The spinner's trailing empty entry has position
	      	// strHoipitalID.length, so with three IDs, positions 0 to 2 pass and position 3 shows
	      	// the "choose a hospital first" alert.
	      	List<String> listData = new ArrayList<String>(Arrays.asList(strHoipitalID));
		      CCommonAPI.DLog("Select", String.valueOf(cmbHospital.getSelectedItemPosition()));
		      CCommonAPI.DLog("Count", String.valueOf(listData.size()));
		      if (cmbHospital.getSelectedItemPosition() >= 0 && cmbHospital.getSelectedItemPosition() < listData.size()) {
			      getWS57();
		      } else {
		      	showAlertDialogwoBack("請先選院區");
		      }
	      }
	    });

	    EditText edtBirthday = (EditText)findViewById(R.id.edt_m21i01_birthday);
        // The picker opens at myBirthday's current value, and a chosen date updates myBirthday
        // itself. The record therefore uses the calendar's value, not the text of the field.
        DatePickerDialog.OnDateSetListener dBirthday = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myBirthday.set(Calendar.YEAR, year);
                myBirthday.set(Calendar.MONTH, monthOfYear);
                myBirthday.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateBirthday();
            }

        };
        edtBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(CM21I01_Care.this, AlertDialog.THEME_HOLO_LIGHT, dBirthday, myBirthday
                        .get(Calendar.YEAR), myBirthday.get(Calendar.MONTH),
                        myBirthday.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }
    
	private void updateBirthday() {
		// The shown text uses yyyy/MM/dd, but goNext checks only that this text is not empty. The
		// saved and sent value comes from myBirthday in yyyyMMdd.
		String myFormat = "yyyy/MM/dd";
		SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.TAIWAN);
		EditText edtBirthday = (EditText)findViewById(R.id.edt_m21i01_birthday);
		edtBirthday.setText(sdf.format(myBirthday.getTime()));
	}
	
	/**
	 * Looks up the visit rules for the selected hospital. The ID is read on the UI thread, the
	 * service call runs on a worker thread, and a Handler brings the result back to show either an
	 * error, a "no data" alert or a list dialog. Callers must first make sure the spinner position
	 * indexes strHoipitalID.
	 */
	private void getWS57() {
		String strHospital = "";
		List<String> listData = new ArrayList<String>(Arrays.asList(strHoipitalID));
		strHospital = listData.get(cmbHospital.getSelectedItemPosition());
		final String strSelectHospitalID = strHospital;
		final CVISTInfo myWebServices = new CVISTInfo();
		myDialog = ProgressDialog.show(CM21I01_Care.this, "", getString(R.string.loading), true);

		// Created on the UI thread without an explicit Looper, so handleMessage runs on that
		// thread and can touch views and dialogs.
		final Handler handler = new Handler() {
	
			@Override
			public void handleMessage(Message msg) {
				// A non-empty strErrorID marks a failed call. The error is shown and myVisitInfo
				// is not read.
				if (!myWebServices.strErrorID.equals("")) {
					myDialog.dismiss();
					final AlertDialog.Builder builder = new AlertDialog.Builder(CM21I01_Care.this);
					CCommon.showErrorMessage(getApplicationContext(), myWebServices.strErrorID, myWebServices.strErrMsg, builder);
					return;
				} else {
					myDialog.dismiss();
					
					// An empty result gets an alert instead of an empty list dialog.
					if (myVisitInfo.length == 0) {
						showAlertDialogwoBack("查無資料");
						return;
					}
					
					showDialogVisitInfo();
				}
			}
		};

		Thread thread = new Thread() {
		    @Override
		    public void run() {
		    	// The result is stored in the field before the message is sent, so the handler
		    	// sees the new array.
		    	myVisitInfo = myWebServices.getWS57(strSelectHospitalID);
		    	handler.sendEmptyMessage(0);
		    }
	    };
	    thread.start();
	}
	
	/**
	 * Builds a dialog around a ListView whose adapter reads myVisitInfo directly. The confirm
	 * button has an empty handler, so pressing it only closes the dialog.
	 */
	private void showDialogVisitInfo() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(CM21I01_Care.this);
        LayoutInflater inflater = getLayoutInflater();
        View v = inflater.inflate(R.layout.m21i01_dialog_visitinfo, null);
        ListView lvRetData = (ListView)v.findViewById(R.id.lv_m21i01_dlg_data);
        lvRetData.setAdapter(new MyAdapterVisitInfo(this));
        dialog.setView(v);
        dialog.setTitle(getString(R.string.vistor_times));
        dialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.create();
        dialog.show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so isFirst is already false by the time the
		// user can interact with the screen.
		isFirst = false;
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the family query started with request code 4 is handled here. On RESULT_OK, data
        // and its extras are expected to be present.
        if (resultCode == Activity.RESULT_OK && requestCode == 4) {
            Bundle bundle = data.getExtras();
            String idType = bundle.getString("IDType");
            String idNumber = bundle.getString("IDNumber");
            String pName = bundle.getString("USERNAME");

            CCommonAPI.DLog("Demo_bundle", idType + "," + idNumber);
            edtPID = findViewById(R.id.edt_m21i01_pat_id);
            // Only ID types "1" and "2" fill the patient ID. Any other type clears it, so an
            // earlier number is not left next to a different person's name.
            if (idType.equals("1") || idType.equals("2")){
                edtPID.setText(idNumber);
            } else {
                edtPID.setText("");
            }

            edtPNAME.setText(pName);
        }
    }

    /**
     * Redraws the form from isType1, isType22 and isType23. A type1 target shows the companion
     * wording, hides the vaccine option, and shows the nationality block (and, for type23, the
     * local-patient block). Any other target shows the visitor wording and makes the vaccine
     * option available.
     */
    private void adjustLayout() {
        RadioButton rVaccine = findViewById(R.id.r_m21i01_vaccine);
        TextView lbl_m21i01_pcrdesc = (TextView)findViewById(R.id.lbl_m21i01_pcrdesc);
        if (isType1) {
            lbl_m21i01_pcrdesc.setText("檢測結果或條件，陪病當日請攜帶相關證明");
            rVaccine.setVisibility(View.GONE);

            if (isType22) {
                lynBoth.setVisibility(View.VISIBLE);
                lynCountry.setVisibility(View.VISIBLE);
                lynIsLoc.setVisibility(View.GONE);
            } else if (isType23) {
                lynBoth.setVisibility(View.VISIBLE);
                lynCountry.setVisibility(View.VISIBLE);
                lynIsLoc.setVisibility(View.VISIBLE);
            } else {
                lynBoth.setVisibility(View.GONE);
            }

            // If the vaccine option was selected before being hidden, it is cleared so a hidden
            // choice cannot reach goNext. clearCheck fires rgPCR's listener with -1, which hides
            // both date sections.
            if (rVaccine.isChecked()) {
                rgPCR.clearCheck();
            }
            rVaccine.setVisibility(View.GONE);
        } else {
            lbl_m21i01_pcrdesc.setText("檢測結果或條件，探病當日請攜帶相關證明");
            rVaccine.setVisibility(View.VISIBLE);
        }
    }

	/**
	 * Loads the city list from assets and binds it to the city spinner. The area spinner starts
	 * with the first city's areas, so the JSON must contain at least one city. Each city
	 * selection, including the first one the spinner reports after layout, rebuilds the area list
	 * and then reapplies the saved area index.
	 */
	private void paserTaiwanCitys() {
		String strJSON = CCommon.getJsonFromAssets(getApplicationContext(), "taiwan.json");
		CCommonAPI.ILog("taiwan.json", strJSON);
        Gson gson = new Gson();
        // A TypeToken is needed because List<CTaiwanCity> loses its element type at runtime, so
        // Gson needs the full generic type.
        myCitys = gson.fromJson(strJSON, new TypeToken<List<CTaiwanCity>>() {}.getType());

		ArrayAdapter<CTaiwanCity> arrayAdapter = new ArrayAdapter<CTaiwanCity>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, myCitys);
		Spinner citySpinner = (Spinner) findViewById(R.id.sp_m21i01_city);
		Spinner zipSpinner = (Spinner) findViewById(R.id.sp_m21i01_zip);
		citySpinner.setAdapter(arrayAdapter);
		
		CTaiwanCity cDefCity = myCitys.get(0);
		// The areas are copied into a new ArrayList, so the adapter holds its own list rather than
		// the city object's list.
		List myAreas = new ArrayList<>(cDefCity.area);

		zipSpinner.setAdapter(new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, myAreas));
		
		citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				CTaiwanCity cSelCity = myCitys.get(position);
				List myAreas = new ArrayList<>(cSelCity.area);
				ArrayAdapter aaAreas = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, myAreas);
				Spinner zipSpinner = (Spinner) findViewById(R.id.sp_m21i01_zip);
				zipSpinner.setAdapter(aaAreas);
				// Runs after the new adapter is set, so the saved YSHIP position is applied to the
				// areas of the city just chosen.
				getPerferenceZip();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
	}
	
	private void updatePreDate() {
		String myFormat = "yyyy/MM/dd";
		SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.TAIWAN);
		EditText edit = (EditText)findViewById(R.id.edt_m21i01_date);
		edit.setText(sdf.format(myCalendar.getTime()));
	}
	
	/**
	 * Formats only hour and minute in 24-hour form, to match the time picker opened with
	 * is24HourView set to true.
	 */
	private void updatePreTime() {
		String myFormat = "HH:mm";
		SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.TAIWAN);
		EditText edit = (EditText)findViewById(R.id.edt_m21i01_time);
		edit.setText(sdf.format(myCalendar.getTime()));
	}
	
	private void updateTime() {
		String myFormat = "yyyy/MM/dd";
		SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.TAIWAN);
		EditText edit = (EditText)findViewById(R.id.edt_m21i01_date);
		edit.setText(sdf.format(myCalendar.getTime()));
	}
	
	/**
	 * Wires the visit date and time fields to pickers, fills the hospital spinner, and sets up the
	 * test or vaccine section. The pickers write to the shared calendars, and the update methods
	 * copy those calendars into the text fields that goNext validates.
	 */
	private void initUI() {
		EditText edtPreDate = (EditText)findViewById(R.id.edt_m21i01_date);
		
        DatePickerDialog.OnDateSetListener onDate = new DatePickerDialog.OnDateSetListener() {

	        @Override
	        public void onDateSet(DatePicker view, int year, int monthOfYear,
	                int dayOfMonth) {
	        	myCalendar.set(Calendar.YEAR, year);
	        	myCalendar.set(Calendar.MONTH, monthOfYear);
	        	myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
	            updatePreDate();
	        }

	    };

	    // TYPE_NULL stops the soft keyboard from typing into the field, so the date text can come
	    // only from the picker.
	    edtPreDate.setInputType(InputType.TYPE_NULL);
	    edtPreDate.setOnClickListener(new View.OnClickListener()
		    {
		        @Override
		        public void onClick(View v) 
		        {
	            (new DatePickerDialog(CM21I01_Care.this, AlertDialog.THEME_HOLO_LIGHT, onDate, myCalendar
		                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
		                        myCalendar.get(Calendar.DAY_OF_MONTH))).show();
		        }
		    }
	    );
	    // If the keyboard was opened for an earlier field, it is closed when this field loses
	    // focus.
	    edtPreDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)  {
                    hideKeyboard(v);
                }
            }
        });
	    
	    EditText edtPreTime = (EditText)findViewById(R.id.edt_m21i01_time);
	    TimePickerDialog.OnTimeSetListener onTime = new TimePickerDialog.OnTimeSetListener() {

	        @Override
	        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
	        	myCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
	        	myCalendar.set(Calendar.MINUTE, minute);
	            updatePreTime();
	        }

	    };
	    
	    edtPreTime.setOnClickListener(new View.OnClickListener()
		    {
		        @Override
		        public void onClick(View v) 
		        {
		            (new TimePickerDialog(CM21I01_Care.this, AlertDialog.THEME_HOLO_LIGHT, onTime, myCalendar
		                        .get(Calendar.HOUR_OF_DAY), myCalendar.get(Calendar.MINUTE), true)).show();
		        }
		    }
	    );
	    
	    edtPreTime.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)  {
                    hideKeyboard(v);
                }
            }
        });
	    edtPreTime.setInputType(InputType.TYPE_NULL);

	    
		cmbHospital = (Spinner)findViewById(R.id.sp_m21i01_hospital);
		strHoipitalID = this.getResources().getStringArray(R.array.hospital_id);
		strHoipitalName = this.getResources().getStringArray(R.array.hospital_name);

		List<String> list = new ArrayList<String>(Arrays.asList(strHoipitalName));
		// The extra empty entry is selected at start. goNext reports an unchosen hospital by
		// checking that the selected item's text is empty, and the visit-info button rejects it by
		// its position.
		list.add("");
		
		ArrayAdapter<String> myAdaptor = new ArrayAdapter<String>(this, R.layout.spinner_style, list);
		myAdaptor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cmbHospital.setAdapter(myAdaptor);
		cmbHospital.setPrompt(this.getResources().getString(R.string.PleaseSelectLinkedHospital));
	    // list.size()-1 equals strHoipitalName.length, which is the position of the empty entry.
	    cmbHospital.setSelection(list.size()-1);

	    Button btnQuery = (Button)findViewById(R.id.btn_m21i01_query);
	    btnQuery.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
	    	goNext();
	      }
	    });

	    Button btnBack = (Button)findViewById(R.id.btn_common_user_list_back);
	    btnBack.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
	        finish();
	      }
	    });
	    
	    llPCR = findViewById(R.id.ll_m21i01_pcr);
	    llPCRChecked = findViewById(R.id.ll_m21i01_pcr_ok);
        llPCRVC2 = findViewById(R.id.ll_m21i01_vaccine_date);
	    rgPCR = (RadioGroup)findViewById(R.id.rg_m21i01_pcr);
	    rgPCRLoc = (RadioGroup)findViewById(R.id.rg_m21i01_pcr_checked);
	    edtPCRDate = (EditText)findViewById(R.id.edt_m21i01_pcr_date);
	    edtVC2Date = (EditText)findViewById(R.id.edt_m21i01_vaccine_date);

	    // Both groups are cleared before the listener is attached, so the clearing does not
	    // trigger changePCRLocLayOut.
	    rgPCR.clearCheck();
	    rgPCRLoc.clearCheck();
	    rgPCR.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                changePCRLocLayOut(checkedId);
            }
        });

        DatePickerDialog.OnDateSetListener dtPCR = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myPCRCalendar.set(Calendar.YEAR, year);
                myPCRCalendar.set(Calendar.MONTH, monthOfYear);
                myPCRCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updatePCRDate();
            }

        };

        // As with the visit date, TYPE_NULL stops typing, so only the picker sets the test date
        // text.
        edtPCRDate.setInputType(InputType.TYPE_NULL);
        edtPCRDate.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        (new DatePickerDialog(CM21I01_Care.this, AlertDialog.THEME_HOLO_LIGHT, dtPCR, myPCRCalendar
                                .get(Calendar.YEAR), myPCRCalendar.get(Calendar.MONTH),
                                myPCRCalendar.get(Calendar.DAY_OF_MONTH))).show();
                    }
                }
        );

        DatePickerDialog.OnDateSetListener dtPCRCV = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myPCRCVCalendar.set(Calendar.YEAR, year);
                myPCRCVCalendar.set(Calendar.MONTH, monthOfYear);
                myPCRCVCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updatePCRCVDate();
            }

        };

        edtVC2Date.setInputType(InputType.TYPE_NULL);
        edtVC2Date.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        (new DatePickerDialog(CM21I01_Care.this, AlertDialog.THEME_HOLO_LIGHT, dtPCRCV, myPCRCVCalendar
                                .get(Calendar.YEAR), myPCRCVCalendar.get(Calendar.MONTH),
                                myPCRCVCalendar.get(Calendar.DAY_OF_MONTH))).show();
                    }
                }
        );
	}
	
	private void updatePCRDate() {
		// Test and vaccine dates use yyyy-MM-dd, unlike the visit date's yyyy/MM/dd. goNext copies
		// this text into the record unchanged.
		String myFormat = "yyyy-MM-dd";
		SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.TAIWAN);
		edtPCRDate.setText(sdf.format(myPCRCalendar.getTime()));
	}

    private void updatePCRCVDate() {
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.TAIWAN);
        edtVC2Date.setText(sdf.format(myPCRCVCalendar.getTime()));
    }
	
	private void changePCRLayOut(int checkedId) {
		// Only a type2 target shows the test section. Any other choice leaves the section's
		// visibility as it already was.
		if (checkedId != R.id.r_m21i01_type1 && checkedId == R.id.r_m21i01_type2) {
			llPCR.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Maps the rgPCR choice to the date block shown. A lab or home test shows edtPCRDate with the
	 * test label. The vaccine option shows the vaccine date. The unchecked option reuses
	 * edtPCRDate with the diagnosis label. The free option, or -1 after clearCheck, hides both
	 * blocks. Because edtPCRDate is shared, a date picked for one option stays when the user
	 * switches to another.
	 */
	private void changePCRLocLayOut(int checkedId) {
	    llPCRChecked = findViewById(R.id.ll_m21i01_pcr_ok);
        llPCRVC2 = findViewById(R.id.ll_m21i01_vaccine_date);
        TextView lbl_pcr_date_desc = findViewById(R.id.lbl_pcr_date_desc);
	    if (checkedId == R.id.r_m21i01_pcr_checked) {
	        llPCRChecked.setVisibility(View.VISIBLE);
	        llPCRVC2.setVisibility(View.GONE);
	        lbl_pcr_date_desc.setText("檢測日期");
	    } else if (checkedId == R.id.r_m21i01_home_checked) {
            llPCRChecked.setVisibility(View.VISIBLE);
            llPCRVC2.setVisibility(View.GONE);
            lbl_pcr_date_desc.setText("檢測日期");
        } else if (checkedId == R.id.r_m21i01_vaccine) {
	        llPCRChecked.setVisibility(View.GONE);
            llPCRVC2.setVisibility(View.VISIBLE);
        } else if (checkedId == R.id.r_m21i01_non_checked) {
	        llPCRChecked.setVisibility(View.VISIBLE);
            llPCRVC2.setVisibility(View.GONE);
            lbl_pcr_date_desc.setText("確診日期");
        } else if (checkedId == R.id.r_m21i01_free) {
            llPCRChecked.setVisibility(View.GONE);
            llPCRVC2.setVisibility(View.GONE);
        } else {
            llPCRChecked.setVisibility(View.GONE);
            llPCRVC2.setVisibility(View.GONE);
        }
	}

	private void getPerferenceZip() {
		SharedPreferences settings;
	    settings = getSharedPreferences("tocc", MODE_PRIVATE); 
	    // Without the SAVE flag, the area selection is left as the new adapter set it.
	    if (settings.getBoolean("SAVE", false) == false)
	    	return;
	    
	    Spinner zipSpinner = (Spinner) findViewById(R.id.sp_m21i01_zip);
	    CCommonAPI.DLog("get YSHIP", String.valueOf(settings.getInt("YSHIP", 0)));
	    // YSHIP is the area position saved by goNext. It is applied to whichever city's areas are
	    // currently loaded.
	    zipSpinner.setSelection(settings.getInt("YSHIP", 0));
	}

	/**
	 * Refills the form from the "tocc" preferences, but only when the last submission had the save
	 * box checked. It needs myCitys already loaded, and it rebuilds the area adapter for the saved
	 * city before the spinner listener runs.
	 */
	private void getPerference() {
		SharedPreferences settings;
	    settings = getSharedPreferences("tocc", MODE_PRIVATE); 
	    if (settings.getBoolean("SAVE", false) == false)
	    	return;
	    
	    edtPID = (EditText)findViewById(R.id.edt_m21i01_pat_id);
	    edtPID.setText(settings.getString("PID", ""));
	    edtPNAME = (EditText)findViewById(R.id.edt_m21i01_pat_name);
	    edtPNAME.setText(settings.getString("PNAME", ""));
	    EditText edtYID = (EditText)findViewById(R.id.edt_m21i01_id);
	    edtYID.setText(settings.getString("YID", ""));
	    EditText edtYNAME = (EditText)findViewById(R.id.edt_m21i01_your_name);
	    edtYNAME.setText(settings.getString("YNAME", ""));
	    EditText edtYTEL = (EditText)findViewById(R.id.edt_m21i01_tel);
	    edtYTEL.setText(settings.getString("YTEL", ""));
	    
	    Spinner citySpinner = (Spinner) findViewById(R.id.sp_m21i01_city);
	    citySpinner.setSelection(settings.getInt("YCTY", 0));
	    
	    // Uses the same saved index as the city spinner, so the area list matches the restored
	    // city.
	    CTaiwanCity cSelCity = myCitys.get(settings.getInt("YCTY", 0));
		List myAreas = new ArrayList<>(cSelCity.area);
		ArrayAdapter aaAreas = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, myAreas);
		Spinner zipSpinner = (Spinner) findViewById(R.id.sp_m21i01_zip);
		zipSpinner.setAdapter(aaAreas);
	    
	    EditText addrSpinner = (EditText)findViewById(R.id.edt_m21i01_address);
	    addrSpinner.setText(settings.getString("YADR", ""));
	    
	    rgREL = (RadioGroup)findViewById(R.id.rg_m21i01_ral);
	    // REL and TARGET are stored as child positions by goNext and restored with getChildAt.
	    // Reordering the buttons in the layout would restore a different choice, and a -1 default
	    // means nothing is restored.
	    int nIndex = settings.getInt("REL", -1);
	    if (nIndex >= 0)
	    {
	    	RadioButton childButton = (RadioButton) rgREL.getChildAt(nIndex);
	    	childButton.setChecked(true);
	    }
	    
	    rgTarget = (RadioGroup)findViewById(R.id.rg_m21i01_target);
	    nIndex = settings.getInt("TARGET", -1);
	    if (nIndex >= 0)
	    {
	    	RadioButton childTarget = (RadioButton) rgTarget.getChildAt(nIndex);
	    	childTarget.setChecked(true);
	    }
        
	    EditText edtBirthday = (EditText)findViewById(R.id.edt_m21i01_birthday);
		// The default is the current myBirthday in the same yyyyMMdd form, so parsing works
		// whether or not YBIRTH was saved. A malformed stored value is rethrown unchecked and ends
		// the activity.
		String strBirthday = settings.getString("YBIRTH", (CCommonAPI.dateFormat(myBirthday.getTime(), "yyyyMMdd")));
        try {
        	myBirthday = CCommonAPI.dateStringToCalendar(strBirthday, "yyyyMMdd");
        } catch (ParseException e) {
			throw new RuntimeException(e);
        }
		edtBirthday.setText(CCommonAPI.dateFormat(myBirthday.getTime(), "yyyy/MM/dd"));
		// Anything other than "M", including any stored value other than "M" or "F", selects the
		// female button.
		if (settings.getString("YSEX", "M").equals("M")) {
			RadioButton sexM = findViewById(R.id.r_m21i01_sex_m);
			sexM.setChecked(true);
		} else {
			RadioButton sexM = findViewById(R.id.r_m21i01_sex_f);
			sexM.setChecked(true);
		}
	}
	
	/**
	 * Validates the form, builds a CTocc and routes it. Missing fields add their label to
	 * strError. Date-rule breaks show their own error dialog and return at once, so labels
	 * collected before that point are not shown. Only if nothing returned early and strError is
	 * empty is the record saved and either passed on or submitted.
	 */
	private void goNext() {
		String strError = "";
		if (isType1) {
            if (isType22) {
                // With nothing checked, getCheckedRadioButtonId gives -1, findViewById returns
                // null, and indexOfChild returns -1, which is treated here as missing.
                View rg = findViewById(rg_m21i01_country.getCheckedRadioButtonId());
                int id = rg_m21i01_country.indexOfChild(rg);
                // child index 7 is the "other" country, which needs the free-text field
                if (id < 0 || (id == 7 && edt_m21i01_other.getText().toString().trim().equals(""))) {
                    // This is an identity check. strError starts as the "" literal, and the first
                    // += builds a new String, so from then on the check is true and each later
                    // label is preceded by a newline. For example, "" plus one label gives one
                    // line, and two labels give two lines.
                    if ("" != strError) {
                        strError += "\n";
                    }
                    strError += "國籍";
                }
            } else if (isType23) {
                View rg2 = findViewById(rg_m21i01_isLocal.getCheckedRadioButtonId());
                int id2 = rg_m21i01_isLocal.indexOfChild(rg2);

                View rg = findViewById(rg_m21i01_country.getCheckedRadioButtonId());
                int id = rg_m21i01_country.indexOfChild(rg);
                // The empty branch means a country is valid. Any checked index passes except 7
                // with a blank free-text field.
                if (id >=0 && !(id == 7 && edt_m21i01_other.getText().toString().trim().equals(""))) {

                } else {
                    if ("" != strError) {
                        strError += "\n";
                    }
                    strError += "國籍";
                }

                if (id2 < 0) {
                    if ("" != strError) {
                        strError += "\n";
                    }
                    strError += "是否為本院";
                }
            }
        }

		Spinner cmbLoc = (Spinner)findViewById(R.id.sp_m21i01_hospital);
		// Only the trailing empty spinner entry has empty text, so this flags a hospital that has
		// not been chosen.
		if (cmbLoc.getSelectedItem().toString().equals(""))
		{
			if ("" != strError)
			{
				strError += "\n";
			}
			strError += "院區別";
		}
	    	    
	    EditText edtPat_id = (EditText)findViewById(R.id.edt_m21i01_pat_id);
	    EditText edtPat_Name = (EditText)findViewById(R.id.edt_m21i01_pat_name);
	    // Only the patient name is required. The patient ID field is read but not checked, and
	    // myTOCC.PID is set to empty below.
	    if (edtPat_Name.getText().toString().trim().equals(""))
	    {
	    	if ("" != strError)
			{
				strError += "\n";
			}
			strError += "病患姓名";
	    }
	    
	    EditText edtVisitor_id = (EditText)findViewById(R.id.edt_m21i01_id);
	    String str4ID = edtVisitor_id.getText().toString().trim();
	    // Requires exactly 10 characters whose first character is an uppercase A to Z. The empty
	    // and length tests run first, so substring(0, 1) always has a character. The input is not
	    // uppercased before this check, so "A123456789" passes and "a123456789" fails.
	    if (str4ID.equals("") || str4ID.length() != 10 || !Pattern.matches("[A-Z]+", str4ID.substring(0, 1))) {
	    	if ("" != strError) {
				strError += "\n";
			}
			strError += "訪客身分證號";
	    }
	    
	    EditText edtVisitor_Name = (EditText)findViewById(R.id.edt_m21i01_your_name);
	    if (edtVisitor_Name.getText().toString().trim().equals(""))
	    {
	    	if ("" != strError) {
				strError += "\n";
			}
			strError += "您的姓名";
	    }
	    
	    EditText edtVisitor_Phone = (EditText)findViewById(R.id.edt_m21i01_tel);
	    if (edtVisitor_Phone.getText().toString().trim().equals("")) {
	    	if ("" != strError) {
				strError += "\n";
			}
			strError += "您的電話";
	    }
	    
	    // The city, area and address are not validated or sent; these views are read here only to
	    // save their values to preferences at the end.
	    Spinner cmbCity = (Spinner)findViewById(R.id.sp_m21i01_city);
	    Spinner cmbZip = (Spinner)findViewById(R.id.sp_m21i01_zip);
	    EditText edtAddress = (EditText)findViewById(R.id.edt_m21i01_address);
	    
	    RadioGroup rgTarget = (RadioGroup)findViewById(R.id.rg_m21i01_target);
	    View rg = findViewById(rgTarget.getCheckedRadioButtonId());
	    // This index is also saved later as TARGET, so it must stay the checked button's child
	    // position.
	    int id = rgTarget.indexOfChild(rg);
	    if (id < 0) {
	    	if ("" != strError) {
				strError += "\n";
			}
			strError += "此次來院目的";
	    }
	    
	    RadioGroup rgREL = (RadioGroup)findViewById(R.id.rg_m21i01_ral);
	    View rg20 = findViewById(rgREL.getCheckedRadioButtonId());
	    int id20 = rgREL.indexOfChild(rg20);
	    if (id20 < 0) {
	    	if ("" != strError) {
				strError += "\n";
			}
			strError += "與病人關係";
	    }
	    
	    RadioGroup rgSymp = (RadioGroup)findViewById(R.id.rg_m21i01_issymptom);
	    View rgSymptom = findViewById(rgSymp.getCheckedRadioButtonId());
	    // Child 0 of the symptom group is sent as ISSYMPTOM "N", and any other child is sent as
	    // "Y".
	    int idSymptom = rgSymp.indexOfChild(rgSymptom);
	    if (idSymptom < 0) {
	    	if ("" != strError) {
				strError += "\n";
			}
			strError += "最近14天內有呼吸道症狀";
	    }
        EditText edtBirthday = (EditText)findViewById(R.id.edt_m21i01_birthday);
        if (edtBirthday.getText().toString().equals("")){
            if ("" != strError) {
                strError += "\n";
            }
            strError += getString(R.string.m21_your_birthday);
        }
        RadioGroup rgSex = (RadioGroup)findViewById(R.id.rg_m21i01_sex);
        View rb = findViewById(rgSex.getCheckedRadioButtonId());
        int NRadioButtons = rgSex.indexOfChild(rb);
        if (NRadioButtons < 0){
            if ("" != strError) {
                strError += "\n";
            }
            strError += getString(R.string.m21_your_sex);
        }

	    EditText edtPreDate = (EditText)findViewById(R.id.edt_m21i01_date);
	    EditText edtPreTime = (EditText)findViewById(R.id.edt_m21i01_time);
        // The current instant, taken once, is the reference point for every day difference below.
        Date date = new Date();
	    if (edtPreDate.getText().toString().trim().equals("") || edtPreTime.getText().toString().trim().equals("")) {
	    	if ("" != strError) {
				strError += "\n";
			}
			strError +="陪訪日期與時間";
	    } else {
            DateTime dateTime = CCommonAPI.StrToDate(edtPreDate.getText().toString(), "yyyy/MM/dd");
            // Milliseconds are divided by a day and truncated toward zero. A parsed visit instant
            // 38 hours ahead gives 1 and passes, while one 62 hours ahead gives 2 and is rejected.
            // Past dates give 0 or less and pass.
            long date_diff = (dateTime.toDate().getTime() - date.getTime()) / (24 * 60 * 60 * 1000);
            CCommonAPI.DLog("day", String.valueOf(date_diff));
            if (date_diff > 1) {
                final AlertDialog.Builder err_builder = new AlertDialog.Builder(CM21I01_Care.this);
                CCommon.showErrorMessage(getApplicationContext(), "ErrUser", "陪訪日期需小於3日", err_builder);
                return;
            }
        }

	    EditText edtTemp = (EditText)findViewById(R.id.edt_m21i01_tempture);
	    RadioButton rb2 = (RadioButton)rgTarget.findViewById(rgTarget.getCheckedRadioButtonId());
	    CCommonAPI.DLog("checked id", String.valueOf(rgTarget.getCheckedRadioButtonId()));

	    // A value of -1 means no test or vaccine option has been chosen.
	    if (rgPCR.getCheckedRadioButtonId() < 0) {
            if ("" != strError) {
                strError += "\n";
            }
            strError +="檢測結果或條件";
        } else {
            if (rgPCR.getCheckedRadioButtonId() == R.id.r_m21i01_pcr_checked || rgPCR.getCheckedRadioButtonId() == R.id.r_m21i01_home_checked) {
                CCommonAPI.DLog("PCR", "checked");
                if (edtPCRDate.getText().toString().equals(""))
                {
                    if ("" != strError) {
                        strError += "\n";
                    }
                    strError +="檢測時間";
                } else {
                    // Gives the number of whole days since the test. For example, 3 days and 23
                    // hours gives 3 and passes, while 4 days gives 4 and is rejected.
                    long date_diff = (date.getTime() - myPCRCalendar.getTime().getTime()) / (24 * 60 * 60 * 1000);
                    CCommonAPI.DLog("dat", String.valueOf(date_diff));
                    if (date_diff > 3) {
                        final AlertDialog.Builder err_builder = new AlertDialog.Builder(CM21I01_Care.this);
                        CCommon.showErrorMessage(getApplicationContext(), "ErrUser", "檢測日期大於3日", err_builder);
                        return;
                    }

                    // This guard keeps an empty visit date from being parsed. An empty date has
                    // already added its label above without returning.
                    if (!edtPreDate.getText().toString().trim().equals("")) {
                        DateTime dt_pcr_test = CCommonAPI.StrToDate(edtPreDate.getText().toString(), "yyyy/MM/dd");
                        // Because of truncation, the check fails only when the test is at least
                        // one full day after the parsed visit date.
                        long date_diff_two = (myPCRCalendar.getTime().getTime() - dt_pcr_test.toDate().getTime()) / (24 * 60 * 60 * 1000);
                        if (date_diff_two > 0) {
                            final AlertDialog.Builder err_builder = new AlertDialog.Builder(CM21I01_Care.this);
                            CCommon.showErrorMessage(getApplicationContext(), "ErrUser", "檢測日期大於陪訪日期", err_builder);
                            return;
                        }
                    }
                }
            } else if (rgPCR.getCheckedRadioButtonId() == R.id.r_m21i01_vaccine) {
                CCommonAPI.DLog("PCR", "2 OK");
                // Whole days since the vaccine date. Anything under 14, including a future date
                // that gives a negative value, is rejected.
                long date_diff = (date.getTime() - myPCRCVCalendar.getTime().getTime()) / (24 * 60 * 60 * 1000);

                CCommonAPI.DLog("dat", String.valueOf(date_diff));
                if (date_diff < 14) {
                    final AlertDialog.Builder err_builder = new AlertDialog.Builder(CM21I01_Care.this);
                    CCommon.showErrorMessage(getApplicationContext(), "ErrUser", "追加劑接種完成小於14日", err_builder);
                    return;
                }
            } else if (rgPCR.getCheckedRadioButtonId() == R.id.r_m21i01_non_checked) {
                if (edtPCRDate.getText().toString().equals(""))
                {
                    if ("" != strError) {
                        strError += "\n";
                    }
                    strError +="確診日期";
                } else {
                    // The diagnosis date must fall within 15 to 90 whole days ago. For example, 10
                    // days is rejected by the lower bound, 100 days by the upper bound, and 30
                    // days passes.
                    long date_diff = (date.getTime() - myPCRCalendar.getTime().getTime()) / (24 * 60 * 60 * 1000);
                    CCommonAPI.DLog("dat", String.valueOf(date_diff));
                    if (date_diff > 90) {
                        final AlertDialog.Builder err_builder = new AlertDialog.Builder(CM21I01_Care.this);
                        CCommon.showErrorMessage(getApplicationContext(), "ErrUser", "確診日期大於90日", err_builder);
                        return;
                    }

                    if (date_diff < 15) {
                        final AlertDialog.Builder err_builder = new AlertDialog.Builder(CM21I01_Care.this);
                        CCommon.showErrorMessage(getApplicationContext(), "ErrUser", "確診日期小於15日", err_builder);
                        return;
                    }

                    if ((date.getTime() - myPCRCalendar.getTime().getTime()) < 0) {
                        final AlertDialog.Builder err_builder = new AlertDialog.Builder(CM21I01_Care.this);
                        CCommon.showErrorMessage(getApplicationContext(), "ErrUser", "未來日期？", err_builder);
                        return;
                    }
                }
            }
        }

        // Reached only when no date rule returned early. All missing labels are shown together
        // under one heading.
        if (strError.equals("") == false)
        {
        	strError = "以下資料有誤\n\n" + strError;
        	final AlertDialog.Builder err_builder = new AlertDialog.Builder(CM21I01_Care.this);
			CCommon.showErrorMessage(getApplicationContext(), "ErrUser", strError, err_builder);
			return;
	    }

        CTocc myTOCC = new CTocc();
        if (isType1) {
            if (isType22) {
                View rgCountry = findViewById(rg_m21i01_country.getCheckedRadioButtonId());
                int id3 = rg_m21i01_country.indexOfChild(rgCountry);
                // Child 7 is the "other" country, so the free text goes into RCTYOTHER. Any other
                // child sends its button text as RCTY.
                if (id3 == 7) {
                    myTOCC.RCTYOTHER = edt_m21i01_other.getText().toString().trim();
                } else {
                    myTOCC.RCTY = ((RadioButton)rg_m21i01_country.getChildAt(id3)).getText().toString();
                }
            } else if (isType23) {
                View rg2 = findViewById(rg_m21i01_isLocal.getCheckedRadioButtonId());
                int id2 = rg_m21i01_isLocal.indexOfChild(rg2);

                View rgCountry = findViewById(rg_m21i01_country.getCheckedRadioButtonId());
                int id4 = rg_m21i01_country.indexOfChild(rgCountry);
                if (id4 == 7) {
                    myTOCC.RCTYOTHER = edt_m21i01_other.getText().toString().trim();
                } else {
                    myTOCC.RCTY = ((RadioButton)rg_m21i01_country.getChildAt(id4)).getText().toString();
                }
                // The first child of the local-patient group means "Y", and any other child means
                // "N".
                myTOCC.ISLOCAL = id2 == 0 ? "Y" : "N";
            }
        }

        // The position is always inside the ID array here, because the empty trailing entry was
        // rejected above.
        myTOCC.LOC = strHoipitalID[cmbHospital.getSelectedItemPosition()];
        myTOCC.PID = "";
        myTOCC.PNAME = edtPat_Name.getText().toString().toUpperCase().trim();
        myTOCC.YID = edtVisitor_id.getText().toString().toUpperCase().trim();
        myTOCC.YNAME = edtVisitor_Name.getText().toString().toUpperCase().trim();
        myTOCC.YTEL = edtVisitor_Phone.getText().toString().toUpperCase().trim();
        myTOCC.YCTY = "";
        myTOCC.YSHIP = "";
        myTOCC.YADR = "";
        // The purpose is sent as the checked button's visible text, while preferences keep its
        // child index.
        myTOCC.TARGET = ((RadioButton)rgTarget.findViewById(rgTarget.getCheckedRadioButtonId())).getText().toString();
        myTOCC.TEMP = "";
        RadioGroup relation = (RadioGroup)findViewById(R.id.rg_m21i01_ral);
        View rgRPar = findViewById(rgREL.getCheckedRadioButtonId());
        int idPar = relation.indexOfChild(rgRPar);
        myTOCC.REL = ((RadioButton) relation.getChildAt(idPar)).getText().toString();
        myTOCC.ISSYMPTOM = idSymptom == 0 ? "N" : "Y";
        // Builds "yyyy-MM-dd HH:mm" by swapping the visit date's slashes for dashes and appending
        // the picked time.
        myTOCC.EXPDATE = edtPreDate.getText().toString().replace("/", "-") + " " + edtPreTime.getText().toString();
        myTOCC.LOCALPCR = "";
        myTOCC.OLOCALPCR = "";
        myTOCC.INJECTDT = "";
        myTOCC.HOMETEST = "";
        // Each option fills only its own field. A lab test fills both LOCALPCR and OLOCALPCR, and
        // the free option fills none. COVID19DT is not reset here, so for other options it keeps
        // whatever value CTocc starts with.
        if (rgPCR.getCheckedRadioButtonId() == R.id.r_m21i01_pcr_checked) {
            myTOCC.LOCALPCR = edtPCRDate.getText().toString();
            myTOCC.OLOCALPCR = edtPCRDate.getText().toString();
        } else if (rgPCR.getCheckedRadioButtonId() == R.id.r_m21i01_home_checked) {
            myTOCC.HOMETEST = edtPCRDate.getText().toString();
        } else if (rgPCR.getCheckedRadioButtonId() == R.id.r_m21i01_vaccine) {
            myTOCC.INJECTDT = edtVC2Date.getText().toString();
        } else if (rgPCR.getCheckedRadioButtonId() == R.id.r_m21i01_non_checked) {
            myTOCC.COVID19DT = edtPCRDate.getText().toString();
        } else if (rgPCR.getCheckedRadioButtonId() == R.id.r_m21i01_free) {

        }
        myTOCC.YBIRTH = CCommonAPI.dateFormat(myBirthday.getTime(), "yyyyMMdd");
        RadioButton rM = (RadioButton)findViewById(R.id.r_m21i01_sex_m);
        RadioButton rF = (RadioButton)findViewById(R.id.r_m21i01_sex_f);

        String sex = "M";
        // The sex defaults to M unless the female button is checked. The required-selection check
        // above makes sure one of the two is set.
        if (rF.isChecked()) sex = "F";
        myTOCC.YSEX = sex;
        
        CCommonAPI.DLog("TOCC  Data", myTOCC.toString());
        CCommonAPI.DLog("TOCC  Data"
        , "["+myTOCC.LOC+"]["+myTOCC.PID+"]["+myTOCC.PNAME+"]["+myTOCC.YID+"]["+myTOCC.YNAME+"]["
        +myTOCC.YTEL+"]["+myTOCC.YCTY+"]["+myTOCC.YSHIP+"]["+myTOCC.YADR+"]["+myTOCC.TARGET+"]["
        +myTOCC.TEMP+"]["+myTOCC.REL+"]["+myTOCC.ISSYMPTOM+"]["+myTOCC.EXPDATE+"]["+myTOCC.ISLOCAL+"]["
        + myTOCC.RCTY+"][" + myTOCC.RCTYOTHER + "]\nLOCALPCR["+myTOCC.LOCALPCR
                + "]\nOLOCALPCR["+myTOCC.OLOCALPCR + "]\nINJECTDT[" + myTOCC.INJECTDT + "]\nCOVID19DT[" + myTOCC.COVID19DT + "]\nHOMETEST[" + myTOCC.HOMETEST + "]\n");
        
        // Preferences are written on every submission. The SAVE flag only decides whether
        // getPerference restores them next time. commit writes synchronously before the screen
        // changes.
        SharedPreferences settings = getSharedPreferences("tocc", MODE_PRIVATE); 
        SharedPreferences.Editor editor = settings.edit(); 
        editor.putInt("LOC", cmbLoc.getSelectedItemPosition());
        editor.putString("PID", myTOCC.PID);
        editor.putString("PNAME", myTOCC.PNAME);
        editor.putString("YID", myTOCC.YID);
        editor.putString("YNAME", myTOCC.YNAME);
        editor.putString("YTEL", myTOCC.YTEL);
        editor.putInt("YCTY", cmbCity.getSelectedItemPosition());
        CCommonAPI.DLog("Save YSHIP", String.valueOf(cmbZip.getSelectedItemPosition()));
        editor.putInt("YSHIP", cmbZip.getSelectedItemPosition());
        editor.putString("YADR", edtAddress.getText().toString().toUpperCase().trim());
        // id and idPar are the child positions that getPerference later passes to getChildAt.
        editor.putInt("TARGET", id);
        editor.putInt("REL", idPar);
        CheckBox chkSave = (CheckBox)findViewById(R.id.chk_m21i01_save4next);
        editor.putBoolean("SAVE", chkSave.isChecked());
        editor.putString("YBIRTH", CCommonAPI.dateFormat(myBirthday.getTime(), "yyyyMMdd"));
        editor.putString("YSEX",sex);
        editor.commit(); 
        
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
        String strCurrentDate = sdf.format(Calendar.getInstance().getTime());
        // The visit date text uses the same yyyy/MM/dd pattern, so an exact string match means the
        // visit is today. A visit today goes to CM21I02_Tocc with the record; any other date is
        // submitted directly.
        if (strCurrentDate.equals(edtPreDate.getText().toString()))
		{
        	Intent intent = new Intent(CM21I01_Care.this, CM21I02_Tocc.class);
            Bundle bundle = new Bundle();
            // The key has a trailing space, and the receiving screen must use the same string.
            bundle.putSerializable("TOCC ", myTOCC);
            intent.putExtras(bundle);
            startActivity(intent);
		} else {
        	newTOCC(myTOCC);
		}
	    
	}
	
	/**
	 * Closes the soft keyboard for the view's window. The focus listeners call it when a picker
	 * field loses focus.
	 */
	public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
	
	/**
	 * Requires extras with "hospital" and "hospitalName". It sets hospitalID and hospitalName,
	 * which the family query and getWS143 read.
	 */
	private void getBoundleData() {
		Bundle bundle = this.getIntent().getExtras();
        hospitalID = bundle.getString("hospital");
        hospitalName = bundle.getString("hospitalName");
        CCommonAPI.DLog("hispitalID", hospitalID);
    }
	
	/**
	 * Fetches notices for hospitalID with type "2" on a worker thread. The handler joins the
	 * non-empty NM values with newlines and shows them in one dialog that can be closed only with
	 * OK. If every value is empty, nothing is shown.
	 */
	private void getWS143() {
		final CWS143 myWebServices = new CWS143();
		myDialog = ProgressDialog.show(CM21I01_Care.this, "", getString(R.string.loading), true);

		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (!myWebServices.strErrorID.equals("")) {
					myDialog.dismiss();
					final AlertDialog.Builder builder = new AlertDialog.Builder(CM21I01_Care.this);
					CCommon.showErrorMessage(getApplicationContext(), myWebServices.strErrorID, myWebServices.strErrMsg, builder);
					return;
				} else {
					myDialog.dismiss();
					// An empty array skips the dialog entirely.
					if (myWs143.length > 0)
					{
						String strShow = "";
						for (int i = 0; i < myWs143.length; i++)
						{
							if (!myWs143[i].NM.equals(""))
							{
								// A newline is added only between entries, so the message has no
								// leading line break.
								if (!strShow.equals("")) {
									strShow += "\n";
								}
								strShow += myWs143[i].NM;
							}
						}
						
						if (!strShow.equals("")) {
							CCommonAPI.DLog("OK", strShow);
							final AlertDialog.Builder builder = new AlertDialog.Builder(CM21I01_Care.this);
					        builder.setMessage(strShow);
					        builder.setNegativeButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
							});
					        builder.setCancelable(false);
					        builder.create().show();
						}
					}
				}
			}
		};

		Thread thread = new Thread() {
		    @Override
		    public void run() {
		    	myWs143 = myWebServices.getWS(hospitalID, "2");
		    	handler.sendEmptyMessage(0);
		    }
	    };
	    thread.start();
    }
	
	/**
	 * Sends the record through CTocc.WSNewTocc on a worker thread. The handler always dismisses
	 * the progress dialog first, then treats an empty strWSErrMsg as success.
	 */
	private void newTOCC(final CTocc myTocc) {
		final CTocc myWebServices = new CTocc();
		myDialog = ProgressDialog.show(CM21I01_Care.this, "", this.getString(R.string.loading), true);

		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				myDialog.dismiss();
				if (!myWebServices.strWSErrMsg.equals("")) 
				{
					final AlertDialog.Builder builder = new AlertDialog.Builder(CM21I01_Care.this);
					CCommon.showErrorMessage(getApplicationContext(), "ErrUser", myWebServices.strWSErrMsg, builder);
				} 
				else
	            {
					final AlertDialog.Builder builder = new AlertDialog.Builder(CM21I01_Care.this);
			        builder.setMessage("預約完成");
			        builder.setNegativeButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() 
			        {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// After success, the app returns to its start activity.
							// SHOW_CONNECTION_ALERT is true when CCommon.haveInternet reports no
							// connection, and finish() removes this form from the back stack.
							Bundle bundle = new Bundle();
							Intent intent = new Intent(CM21I01_Care.this, CCommon.getStartActivity(CM21I01_Care.this));
		                    intent.putExtra("SHOW_CONNECTION_ALERT", !CCommon.haveInternet(CM21I01_Care.this));
		                    intent.putExtras(bundle);
		                    startActivity(intent);
		                    finish();
						}
			        });
			        builder.setCancelable(false);
			        builder.create().show();
	            }
			}
		};

		Thread thread = new Thread() {
		    @Override
		    public void run() {
		    	myWebServices.WSNewTocc(myTocc);
		    	handler.sendEmptyMessage(0);
		    }
	    };
	    thread.start();
    }
	
	/**
	 * Calls the superclass onBackPressed directly, so any onBackPressed override in this class or
	 * AppCompatActivityParent is skipped when confirm is pressed.
	 */
	private void showAlertDialog(String strMsg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(CM21I01_Care.this);
		builder.setMessage(strMsg)
		.setPositiveButton(R.string.confirm, 
		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				CM21I01_Care.super.onBackPressed();
			}
		}).setCancelable(false);
		
		builder.create().show();
	}
	
	/**
	 * Confirm has an empty handler, so it only closes the dialog and the user stays on the form.
	 */
	private void showAlertDialogwoBack(String strMsg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(CM21I01_Care.this);
		builder.setMessage(strMsg)
		.setPositiveButton(R.string.confirm, 
		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
			}
		}).setCancelable(false);
		
		builder.create().show();
	}
	
    /**
     * Binds myVisitInfo to the dialog's list. The row count is the array length, so the array must
     * be set before the adapter is attached. getItem and getItemId both return the position.
     */
    private class MyAdapterVisitInfo extends BaseAdapter {
       private LayoutInflater mInflater;

       public MyAdapterVisitInfo(Context context) {
          mInflater = LayoutInflater.from(context);
       }

       public int getCount() {
          return myVisitInfo.length;
       }

       public Object getItem(int position) {
          return position;
       }

       public long getItemId(int position) {
          return position;
       }
       public View getView(int position, View convertView, ViewGroup parent) {
          ViewHolderVisitInfo holder;
          // A row is inflated only when no recycled view is offered. Its TextViews are stored in a
          // holder in the view's tag, so reused rows skip the findViewById lookups.
          if (convertView == null) {          		 
             convertView = mInflater.inflate(R.layout.m21i01_dialog_row_visitinfo, null);
             holder = new ViewHolderVisitInfo();
             holder.txtLOC = (TextView) convertView.findViewById(R.id.txt_m21i01_d_r_loc);
             holder.txtITNM = (TextView) convertView.findViewById(R.id.txt_m21i01_d_r_itnm);
             holder.txtEFDAT = (TextView) convertView.findViewById(R.id.txt_m21i01_d_r_efdat);
             holder.txtCLODAT = (TextView) convertView.findViewById(R.id.txt_m21i01_d_r_clodat);
             holder.txtLIMIT = (TextView) convertView.findViewById(R.id.txt_m21i01_d_r_limit);
             convertView.setTag(holder);

          } else {
             holder = (ViewHolderVisitInfo) convertView.getTag();
          }
          holder.txtLOC.setText(myVisitInfo[position].LOC);
          holder.txtITNM.setText(myVisitInfo[position].ITNM);
          holder.txtEFDAT.setText(myVisitInfo[position].EFDAT);
          holder.txtCLODAT.setText(myVisitInfo[position].CLODAT);
          holder.txtLIMIT.setText(myVisitInfo[position].LIMIT);
          return convertView;
       }

    }
    /**
     * Caches one visit-info row's TextViews so MyAdapterVisitInfo can refill a recycled row
     * without looking them up again.
     */
    public final class ViewHolderVisitInfo {
       TextView txtLOC;
       TextView txtITNM;
       TextView txtEFDAT;
       TextView txtCLODAT;
       TextView txtLIMIT;
    }
}
