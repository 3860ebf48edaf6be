package tw.org.renmevik.phonereg.m18.m18Model

import android.os.Parcel
import android.os.Parcelable

/**
 * One exam of the WS73A schedule (the Kotlin twin of m18.Common.CWS73_Result). Parcelable, so
 * M18I01Activity can hand the list to M18I01List as the "WS73A_DATA" extra.
 * examineDate is yyyyMMdd, examineTime HHmm.
 */
class CWS73KT(
    var sourceName: String = "",
    var simpleMedicalInstitutionsName: String = "",
    var examineDate: String = "",
    var examineTime: String = "",
    var departmentName: String = ""
) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sourceName)
        parcel.writeString(simpleMedicalInstitutionsName)
        parcel.writeString(examineDate)
        parcel.writeString(examineTime)
        parcel.writeString(departmentName)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CWS73KT> {
            override fun createFromParcel(parcel: Parcel) = CWS73KT(parcel)
            override fun newArray(size: Int) = arrayOfNulls<CWS73KT>(size)
        }
    }
}
