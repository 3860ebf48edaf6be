/*
 * Shows the CWS73KT records passed from M18I01Activity and, on first creation, writes each record
 * to the device calendar through GoogleCalendar. The records, id and idType come from intent
 * extras. getData reads them, adds the events and returns the list to M18I01Adapter. addEvents is
 * fixed in onCreate before getData runs, which keeps a recreated screen from adding the same
 * events a second time.
 */
package tw.org.renmevik.phonereg.m18

import android.os.Bundle
import android.view.View
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import tw.org.renmevik.phonereg.R
import tw.org.renmevik.phonereg._common_ys.CCommonAPI
import tw.org.renmevik.phonereg.databinding.M18I01ListBinding
import tw.org.renmevik.phonereg.m18.m18Model.CWS73KT
import tw.org.renmevik.phonereg.util.GoogleCalendar
import tw.org.renmevik.phonereg.util.view.AppCompatActivityParent

class M18I01List : AppCompatActivityParent() {
    private lateinit var binding:M18I01ListBinding
    private var addEvents = true
    private val leftListener = View.OnClickListener {
            finish()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // savedInstanceState is non-null only when the activity is recreated, e.g. after rotation,
        // so events are added once per launch.
        addEvents = savedInstanceState == null
        binding = M18I01ListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setHeaderBar(R.string.RegSchedule_Title, leftListener, 0, null, 0)
        bindData()
        // getData also adds one calendar event per record when this screen is first created.
        binding.list?.adapter = M18I01Adapter(context, getData())
    }
    fun getData(): List<CWS73KT> {
        // The !! throws if the extra is missing; M18I01Activity sets it before starting this
        // screen.
        val data = intent.getParcelableArrayListExtra<CWS73KT>("WS73A_DATA")!!
        val id = intent.getStringExtra("id")
        val idType = intent.getStringExtra("idType")
        val idTypes:Array<String> = resources.getStringArray(R.array.idTypes)

        //新增預約到GoogleCalendar
        try {
            CCommonAPI.DLog("GoogleCalendar", "getData")
            // A failure anywhere in the loop exits to the outer catch, so later records get no
            // event, while the list is still returned.
            if (addEvents) for (ii in data) {
                val bt = Calendar.getInstance()
                val et = Calendar.getInstance()
                var date: Date?
                val formatter = SimpleDateFormat("yyyyMMdd HHmm")
                // If parsing fails, the event falls back to the current time.
                date = Date()
                try {
                    date = formatter.parse(ii.examineDate + " " + ii.examineTime)
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
                bt.time = date
                et.time = date
                // Each event spans two hours: examineTime "0930" gives 09:30 to 11:30.
                et.add(Calendar.HOUR, 2)
                var ans = ""
                // Keeps the first four characters and masks the rest, e.g. "A123456789" becomes
                // "A123****". An id shorter than four characters throws inside subSequence, and
                // the whole id is used instead.
                ans = try{
                    "${id?.subSequence(0, 4)}" + "****"
                } catch(e: Exception) {
                    "${id}"
                }
                // Passes the two calendars, a title built from the institution name, a longer text
                // holding the start hour and minute plus the masked id, and the institution name
                // again.
                GoogleCalendar.getInstance().addEvent(this
                    ,bt
                    ,et
                    ,ii.simpleMedicalInstitutionsName + "(檢查)"
                    ,"預定 " + date!!.hours.toString() + ":" + date!!.minutes.toString() + " " + ans + " " + ii.simpleMedicalInstitutionsName + "(檢查)"
                    ,ii.simpleMedicalInstitutionsName
                )
            }
        } catch (e: Exception) {
            CCommonAPI.DLog("Exception", e.message.toString())
        }
        return data
    }
}
