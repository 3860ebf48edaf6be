package tw.org.renmevik.phonereg.M15.BaseClass;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One appointment row of a WSIT01 / WSIT02 check-in answer. Adapter_M15 reads the public fields by
 * name, so they keep the server's key names.
 */
public class CWSIT01_Info implements Parcelable {
	public String SHF;			//時段
	public String RGSDPTCNM;	//科別
	public String DRCNM;		//醫師
	public String OPDVSSQNO;	//看診號碼
	public String VSSITE;		//地點
	public String VSNO;			//序號

	public CWSIT01_Info(String SHF, String RGSDPTCNM, String DRCNM, String OPDVSSQNO, String VSSITE, String VSNO) {
		this.SHF = SHF;
		this.RGSDPTCNM = RGSDPTCNM;
		this.DRCNM = DRCNM;
		this.OPDVSSQNO = OPDVSSQNO;
		this.VSSITE = VSSITE;
		this.VSNO = VSNO;
	}

	protected CWSIT01_Info(Parcel in) {
		SHF = in.readString();
		RGSDPTCNM = in.readString();
		DRCNM = in.readString();
		OPDVSSQNO = in.readString();
		VSSITE = in.readString();
		VSNO = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(SHF);
		dest.writeString(RGSDPTCNM);
		dest.writeString(DRCNM);
		dest.writeString(OPDVSSQNO);
		dest.writeString(VSSITE);
		dest.writeString(VSNO);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<CWSIT01_Info> CREATOR = new Creator<CWSIT01_Info>() {
		@Override
		public CWSIT01_Info createFromParcel(Parcel in) {
			return new CWSIT01_Info(in);
		}

		@Override
		public CWSIT01_Info[] newArray(int size) {
			return new CWSIT01_Info[size];
		}
	};
}
