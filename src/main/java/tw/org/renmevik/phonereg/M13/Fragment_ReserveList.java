package tw.org.renmevik.phonereg.M13;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.org.renmevik.phonereg.M13.BaseClass.CCanReservOpd;
import tw.org.renmevik.phonereg.M13.BaseClass.CHasReserv;
import tw.org.renmevik.phonereg.R;

/**
 * 預約清單: the host M13_I01_MedQuickReserve's reserved refills (hasReservs: department and
 * pick-up number) and the refills that can still be reserved (canReservOpds: department and date
 * range, each with a reserve button). The button hides while the host's getWS72 runs; the host
 * shows it again on failure. The views are built anew each time the host re-attaches this fragment.
 */
public class Fragment_ReserveList extends Fragment {

	public static Fragment_ReserveList newInstance() {
		return new Fragment_ReserveList();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.m13_fragment_reserve_list, container, false);
		LinearLayout layReserved = (LinearLayout) view.findViewById(R.id.lay_m13_reserved);
		LinearLayout layCanReserve = (LinearLayout) view.findViewById(R.id.lay_m13_can_reserve);
		int reserved = 0, canReserve = 0;

		if (getActivity() instanceof M13_I01_MedQuickReserve) {
			final M13_I01_MedQuickReserve host = (M13_I01_MedQuickReserve) getActivity();
			if (host.hasReservs != null) {
				for (CHasReserv item : host.hasReservs) {
					View row = inflater.inflate(R.layout.m13_reserved_item, layReserved, false);
					((TextView) row.findViewById(R.id.txt_m13_reserved_dept)).setText(item.Dptcnm);
					((TextView) row.findViewById(R.id.txt_m13_reserved_getdgno)).setText(item.Getdgno);
					layReserved.addView(row);
					reserved++;
				}
			}
			if (host.canReservOpds != null) {
				for (final CCanReservOpd item : host.canReservOpds) {
					View row = inflater.inflate(R.layout.m13_can_reserve_item, layCanReserve, false);
					((TextView) row.findViewById(R.id.txt_m13_can_dept)).setText(item.Dptcnm);
					((TextView) row.findViewById(R.id.txt_m13_can_range)).setText(item.DatRange);
					row.findViewById(R.id.btn_m13_reserve).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							v.setVisibility(View.INVISIBLE);
							host.getWS72(item.Patopdno, v);
						}
					});
					layCanReserve.addView(row);
					canReserve++;
				}
			}
		}
		view.findViewById(R.id.txt_m13_reserved_empty).setVisibility(reserved > 0 ? View.GONE : View.VISIBLE);
		view.findViewById(R.id.txt_m13_can_reserve_empty).setVisibility(canReserve > 0 ? View.GONE : View.VISIBLE);
		return view;
	}
}
