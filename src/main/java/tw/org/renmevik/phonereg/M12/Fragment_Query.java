package tw.org.renmevik.phonereg.M12;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import java.util.Calendar;

import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.common.CCommon;
import tw.org.renmevik.phonereg.util.CustomListener;
import tw.org.renmevik.phonereg.util.model.captcha.Captcha;
import tw.org.renmevik.phonereg.util.model.captcha.TextCaptcha;

/**
 * 輸入證號查詢: the user types an ID type, ID number, birthday and the captcha, and the host
 * activity (a CustomListener) gets them through onQueryListener(id, idType, birthday, callback).
 * idType is the service code from idTypes_id, birthday is yyyyMMdd. The callback is a
 * QueryCallbackListener: goNextListener shows a next fragment (e.g. F_M15) in the host's frame.
 */
public class Fragment_Query extends Fragment implements View.OnClickListener {
	private static final String QueryType = "queryType";

	/**
	 * The host's answer to a query: onListener after a family member was added, goNextListener
	 * with the next fragment (or data) to show.
	 */
	public interface QueryCallbackListener {
		void onListener();

		void goNextListener(Object data);
	}

	/**
	 * The caller's query type: M13 passes 0, the surgery screens 1, check-in (M15) 2.
	 */
	private int queryType;
	private CustomListener mListener;	//自定義interface
	private Spinner spIDType;
	private EditText edtIDNumber;
	private Button btnBirthday;
	private EditText edtCaptcha;
	private ImageView imgCaptcha;
	private Captcha mCaptcha;
	private String strBirthday = "";	//yyyyMMdd

	public static Fragment_Query newInstance(int queryType) {
		Bundle bdl = new Bundle();
		bdl.putInt(QueryType, queryType);
		Fragment_Query fragment = new Fragment_Query();
		fragment.setArguments(bdl);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof CustomListener) {
			mListener = (CustomListener) activity;
		} else {
			CCommonAPI.DLog("tag", "must implemenet CustomListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getArguments() != null) {
			queryType = getArguments().getInt(QueryType);
		}
		View view = inflater.inflate(R.layout.m12_fragment_query, container, false);

		spIDType = (Spinner) view.findViewById(R.id.sp_m12_query_id_type);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_style,
				getResources().getStringArray(R.array.idTypes));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spIDType.setPrompt(getString(R.string.id_type));
		spIDType.setAdapter(adapter);
		spIDType.setSelection(1);

		edtIDNumber = (EditText) view.findViewById(R.id.edt_m12_query_id_num);
		btnBirthday = (Button) view.findViewById(R.id.btn_m12_query_birthday);
		btnBirthday.setOnClickListener(this);
		edtCaptcha = (EditText) view.findViewById(R.id.edt_m12_query_captcha);
		CCommon.MyInputType.ID(edtCaptcha);
		imgCaptcha = (ImageView) view.findViewById(R.id.img_m12_query_captcha);
		imgCaptcha.setOnClickListener(this);
		view.findViewById(R.id.btn_m12_query_ok).setOnClickListener(this);

		reloadCaptcha();
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_m12_query_birthday) {
			selectBirthday();
		} else if (v.getId() == R.id.img_m12_query_captcha) {
			reloadCaptcha();
		} else if (v.getId() == R.id.btn_m12_query_ok) {
			doQuery();
		}
	}

	/**
	 * A new 4-character captcha, drawn at the size the layout gives the captcha image.
	 */
	private void reloadCaptcha() {
		int width = getResources().getDimensionPixelSize(R.dimen.m12_captcha_width);
		int height = getResources().getDimensionPixelSize(R.dimen.m12_captcha_height);
		mCaptcha = new TextCaptcha(width, height, 4, TextCaptcha.TextOptions.NUMBERS_AND_LETTERS, getActivity());
		imgCaptcha.setImageBitmap(mCaptcha.image);
		edtCaptcha.setText("");
	}

	/**
	 * Opens at the chosen birthday, or at 15 July forty years ago when none is chosen yet.
	 */
	private void selectBirthday() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR) - 40;
		int month = 6;
		int day = 15;
		if (!strBirthday.equals("")) {
			year = Integer.valueOf(strBirthday.substring(0, 4));
			month = Integer.valueOf(strBirthday.substring(4, 6)) - 1;
			day = Integer.valueOf(strBirthday.substring(6, 8));
		}
		DatePickerDialog datePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				strBirthday = String.format("%04d%02d%02d", year, month + 1, dayOfMonth);
				btnBirthday.setText(String.format("%04d/%02d/%02d", year, month + 1, dayOfMonth));
			}
		}, year, month, day);
		datePicker.setTitle(getString(R.string.HelperPleaseSelectBirthday));
		datePicker.show();
	}

	/**
	 * Checks the captcha, the ID number and the birthday in that order; the first one missing shows
	 * its message and stops.
	 */
	private void doQuery() {
		if (!edtCaptcha.getText().toString().trim().toUpperCase().equals(mCaptcha.answer)) {
			showMessage(R.string.CaptchaWrong);
			reloadCaptcha();
			return;
		}
		String strID = edtIDNumber.getText().toString().trim();
		if (strID.length() == 0) {
			showMessage(R.string.PleaseInputID);
			return;
		}
		if (strBirthday.equals("")) {
			showMessage(R.string.PleaseInputBirthday);
			return;
		}
		String[] idTypes_id = getResources().getStringArray(R.array.idTypes_id);
		String strIDType = idTypes_id[spIDType.getSelectedItemPosition()];

		new CCommon.KeyBoardAction(getActivity()).hideKeyboard();
		reloadCaptcha();

		if (mListener != null) {
			mListener.onQueryListener(strID, strIDType, strBirthday, callbackListener);
		}
	}

	private void showMessage(int msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(msg);
		builder.setPositiveButton(android.R.string.ok, null);
		builder.show();
	}

	private QueryCallbackListener callbackListener = new QueryCallbackListener() {
		@Override
		public void onListener() {
			CCommonAPI.DLog("Fragment_Query", "callback");
		}

		@Override
		public void goNextListener(Object data) {
			// 顯示下一頁 (e.g. the check-in detail F_M15) in the host's frame; back returns here.
			if (data instanceof Fragment && isAdded()) {
				getFragmentManager().beginTransaction()
						.replace(R.id.frame, (Fragment) data)
						.addToBackStack(null)
						.commitAllowingStateLoss();
			}
		}
	};
}
