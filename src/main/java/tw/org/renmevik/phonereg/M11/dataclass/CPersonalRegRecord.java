/*
 * Value record of one registration entry with four public string fields, whose natural order is
 * the text order of its toString form, so sorting a list orders entries by date text first, then
 * type, hospital and diagnosis.
 */
package tw.org.renmevik.phonereg.M11.dataclass;

public class CPersonalRegRecord implements Comparable<CPersonalRegRecord>
{
    /**
     * the type of the record
     */
    public String strType;
    /**
     * the name of the hospital
     */
    public String strHospitalName;
    /**
     * the date of the record
     */
    public String strDate;
    /**
     * the diagnosis of the record
     */
    public String strDiagnosis;

    /**
     * Arguments come date first, unlike the field order, so call sites must follow this order.
     */
    public CPersonalRegRecord(String strDate, String strType,
			String strHospitalName, String strDiagnosis) {
		super();
		this.strType = strType;
		this.strHospitalName = strHospitalName;
		this.strDate = strDate;
		this.strDiagnosis = strDiagnosis;
	}

	public CPersonalRegRecord() {
		super();
	}
	
	@Override
    public String toString()
    {
        StringBuilder buffer = new StringBuilder(16);
        // A null field is written as the text null and still takes part in the ordering used by
        // compareTo.
        buffer.append("(")
            .append(strDate)
            .append(", ")
            .append(strType)
            .append(", ")
            .append(strHospitalName)
            .append(", ")
            .append(strDiagnosis)
            .append(")");
        return buffer.toString();
    }

	@Override
	public int compareTo(CPersonalRegRecord another) {
		return this.toString().compareTo(another.toString());
	}
}
