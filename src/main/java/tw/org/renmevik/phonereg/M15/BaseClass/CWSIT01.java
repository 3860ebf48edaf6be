/*
 * Carries a check-in result between screens by writing its five strings and its Info list to a
 * Parcel and reading them back in exactly the same order.
 */
package tw.org.renmevik.phonereg.M15.BaseClass;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of a WSIT01 / WSIT02 check-in call (first resultList entry). It travels as the P_Data
 * extra to F_M15, so it is Parcelable.
 */
public class CWSIT01 implements Parcelable {
	public String Msg;			//報到結果訊息
	public String Checktime;	//報到時間
	public String result;		//Y:報到成功 N:報到失敗
	public String InfoTitle;	//看診資料標題
	public String ShowInfo;		//Y:可看詳細資料
	public List<CWSIT01_Info> Info;	//看診資料

	/**
	 * The list is kept as given, null included.
	 */
	public CWSIT01(String Msg, String Checktime, String result, String InfoTitle, String ShowInfo, List<CWSIT01_Info> Info) {
		this.Msg = Msg;
		this.Checktime = Checktime;
		this.result = result;
		this.InfoTitle = InfoTitle;
		this.ShowInfo = ShowInfo;
		this.Info = Info;
	}

	protected CWSIT01(Parcel in) {
		Msg = in.readString();
		Checktime = in.readString();
		result = in.readString();
		InfoTitle = in.readString();
		ShowInfo = in.readString();
		// Because the list is created before reading, a null Info that writeToParcel wrote comes
		// back as an empty list rather than null.
		Info = new ArrayList<CWSIT01_Info>();
		in.readTypedList(Info, CWSIT01_Info.CREATOR);
	}

	public String getShowInfo() {
		return ShowInfo;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order (Msg, Checktime, result, InfoTitle, ShowInfo, Info) must match the Parcel
		// constructor field for field, or every value after a mismatch lands in the wrong field.
		dest.writeString(Msg);
		dest.writeString(Checktime);
		dest.writeString(result);
		dest.writeString(InfoTitle);
		dest.writeString(ShowInfo);
		dest.writeTypedList(Info);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Parcelable needs this CREATOR to rebuild the object from an extra.
	 */
	public static final Creator<CWSIT01> CREATOR = new Creator<CWSIT01>() {
		@Override
		public CWSIT01 createFromParcel(Parcel in) {
			return new CWSIT01(in);
		}

		@Override
		public CWSIT01[] newArray(int size) {
			return new CWSIT01[size];
		}
	};
}
