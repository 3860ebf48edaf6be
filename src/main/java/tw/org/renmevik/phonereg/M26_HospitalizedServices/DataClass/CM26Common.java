/*
 * Builds the HTML confirmation text for an intake and output record. buildIngestDischargeMessage
 * walks the fields of a CIngestDischarge in a fixed order. It lists each non-blank field as
 * "[label]value unit。" and joins the entries with <br>. Up to three sections are added, each only
 * when it has entries: intake, output, and the two loss counts under the m26_dischargeLost label.
 * The text always ends with the question asking whether to send.
 */
package tw.org.renmevik.phonereg.M26_HospitalizedServices.DataClass;

import android.content.Context;

import tw.org.renmevik.phonereg.R;

public class CM26Common {

    //組輸入出確認訊息
    //回傳 Html 格式的字串，供 Dialog 顯示用
    public static String buildIngestDischargeMessage(Context con, CIngestDischarge ciod) {
        String rv = "";
        String desc = "";
        // A field counts as entered only when it is non-blank after trim, but the untrimmed value
        // is the one parsed and printed.
        if (ciod.in_milk.trim().length() > 0) {
            String milk = ciod.in_milk;
            String milk2 = ciod.in_milk;
            String msg = "";
            // Float.valueOf throws NumberFormatException for non-numeric text, so each amount
            // checked this way must be numeric. The test is strictly greater: "650" is wrapped in
            // red with the red over-500 warning after it, while "500" prints plainly.
            if ((Float.valueOf(milk) > 500)) {
                milk2 = "<font color='red'>" + milk2 + "</font>";
                msg = "<font color='red'>已逾500公克/毫升</font>";
            }
            desc = (desc.equals("")) ? "" : (desc + "<br>");//非第一筆資料給予換行 html 語法
            desc = desc + "[" + con.getString(R.string.m26_in_milk) + "]" + milk2 + con.getString(R.string.m26_ingest_discharge_unit) + "。" + msg;
        }
        if (ciod.in_food.trim().length() > 0) {
            desc = (desc.equals("")) ? "" : (desc + "<br>");//非第一筆資料給予換行 html 語法
            String milk = ciod.in_food;
            String milk2 = ciod.in_food;
            String msg = "";
            if ((Float.valueOf(milk) > 500)) {
                milk2 = "<font color='red'>" + milk2 + "</font>";
                msg = "<font color='red'>已逾500公克/毫升</font>";
            }
            desc = desc + "[" + con.getString(R.string.m26_in_food) + "]" + milk2 + con.getString(R.string.m26_ingest_discharge_unit) + "。" + msg;
        }
        if (ciod.in_water.trim().length() > 0) {
            desc = (desc.equals("")) ? "" : (desc + "<br>");//非第一筆資料給予換行 html 語法
            String milk = ciod.in_water;
            String milk2 = ciod.in_water;
            String msg = "";
            if ((Float.valueOf(milk) > 500)) {
                milk2 = "<font color='red'>" + milk2 + "</font>";
                msg = "<font color='red'>已逾500公克/毫升</font>";
            }
            desc = desc + "[" + con.getString(R.string.m26_in_water) + "]" + milk2 + con.getString(R.string.m26_ingest_discharge_unit) + "。" + msg;
        }
        // in_drugwater is never parsed or compared with 500, so any text is printed as is and
        // never highlighted.
        if (ciod.in_drugwater.trim().length() > 0) {
            desc = (desc.equals("")) ? "" : (desc + "<br>");//非第一筆資料給予換行 html 語法
            String milk2 = ciod.in_drugwater;
            desc = desc + "[" + con.getString(R.string.m26_in_drugwater) + "]" + milk2 + con.getString(R.string.m26_ingest_discharge_unit) + "。";
        }
        // With no intake entries, only the opening phrase remains and no intake heading is added.
        // For example, with only out_urine "300" the result is
        // "您本次輸入病人<br><br>排出<br>[label]300unit。<br><br>是否確定無誤送出".
        if (!desc.equals("")) {
            rv = "您本次輸入病人<br><br>攝入" + "<br>" + desc;
        } else {
            rv = "您本次輸入病人";
        }
        // desc is cleared so the output section collects only its own entries and its first entry
        // again gets no leading <br>.
        desc = "";
        if (ciod.out_urine.trim().length() > 0) {
            desc = (desc.equals("")) ? "" : (desc + "<br>");//非第一筆資料給予換行 html 語法
            String milk = ciod.out_urine;
            String milk2 = ciod.out_urine;
            String msg = "";
            if ((Float.valueOf(milk) > 500)) {
                milk2 = "<font color='red'>" + milk2 + "</font>";
                msg = "<font color='red'>已逾500公克/毫升</font>";
            }
            desc = desc + "[" + con.getString(R.string.m26_out_urine) + "]" + milk2 + con.getString(R.string.m26_ingest_discharge_unit) + "。" + msg;
        }
        if (ciod.out_stool.trim().length() > 0) {
            desc = (desc.equals("")) ? "" : (desc + "<br>");//非第一筆資料給予換行 html 語法
            String milk = ciod.out_stool;
            String milk2 = ciod.out_stool;
            String msg = "";
            if ((Float.valueOf(milk) > 500)) {
                milk2 = "<font color='red'>" + milk2 + "</font>";
                msg = "<font color='red'>已逾500公克/毫升</font>";
            }
            desc = desc + "[" + con.getString(R.string.m26_out_stool) + "]" + milk2 + con.getString(R.string.m26_ingest_discharge_unit) + "。" + msg;
        }
        if (ciod.out_uristool.trim().length() > 0) {
            desc = (desc.equals("")) ? "" : (desc + "<br>");//非第一筆資料給予換行 html 語法
            String milk = ciod.out_uristool;
            String milk2 = ciod.out_uristool;
            String msg = "";
            if ((Float.valueOf(milk) > 500)) {
                milk2 = "<font color='red'>" + milk2 + "</font>";
                msg = "<font color='red'>已逾500公克/毫升</font>";
            }
            desc = desc + "[" + con.getString(R.string.m26_out_uristool) + "]" + milk2 + con.getString(R.string.m26_ingest_discharge_unit) + "。" + msg;
        }
        if (ciod.out_vomit.trim().length() > 0) {
            desc = (desc.equals("")) ? "" : (desc + "<br>");//非第一筆資料給予換行 html 語法
            String milk = ciod.out_vomit;
            String milk2 = ciod.out_vomit;
            String msg = "";
            if ((Float.valueOf(milk) > 500)) {
                milk2 = "<font color='red'>" + milk2 + "</font>";
                msg = "<font color='red'>已逾500公克/毫升</font>";
            }
            desc = desc + "[" + con.getString(R.string.m26_out_vomit) + "]" + milk2 + con.getString(R.string.m26_ingest_discharge_unit) + "。" + msg;
        }
        if (ciod.out_other.trim().length() > 0) {
            desc = (desc.equals("")) ? "" : (desc + "<br>");//非第一筆資料給予換行 html 語法
            String milk = ciod.out_other;
            String milk2 = ciod.out_other;
            String msg = "";
            if ((Float.valueOf(milk) > 500)) {
                milk2 = "<font color='red'>" + milk2 + "</font>";
                msg = "<font color='red'>已逾500公克/毫升</font>";
            }
            desc = desc + "[" + con.getString(R.string.m26_out_other) + "]" + milk2 + con.getString(R.string.m26_ingest_discharge_unit) + "。" + msg;
        }
        // The output heading is appended only when at least one out_ amount was entered.
        if (!desc.equals("")) {
            rv = rv + "<br><br>排出" + "<br>" + desc;
        }
        desc = "";
        // The two loss fields use the count unit resource instead of the amount unit and skip the
        // 500 check.
        if (ciod.out_urineLoss.trim().length() > 0) {
            desc = (desc.equals("")) ? "" : (desc + "<br>");//非第一筆資料給予換行 html 語法
            String milk = ciod.out_urineLoss;
            desc = desc + "[" + con.getString(R.string.m26_out_urineLoss) + "]" + milk + con.getString(R.string.m26_ingest_discharge_count_unit) + "。";
        }
        if (ciod.out_stoolLoss.trim().length() > 0) {
            desc = (desc.equals("")) ? "" : (desc + "<br>");//非第一筆資料給予換行 html 語法
            String milk = ciod.out_stoolLoss;//次
            desc = desc + "[" + con.getString(R.string.m26_out_stoolLoss) + "]" + milk + con.getString(R.string.m26_ingest_discharge_count_unit) + "。";
        }
        if (!desc.equals("")) {
            rv = rv + "<br><br>" + con.getString(R.string.m26_dischargeLost) + "<br>" + desc;
        }
        // The question is appended unconditionally, so an all-blank record yields
        // "您本次輸入病人<br><br>是否確定無誤送出".
        rv = rv + "<br><br>是否確定無誤送出";
        return rv;
    }
}
