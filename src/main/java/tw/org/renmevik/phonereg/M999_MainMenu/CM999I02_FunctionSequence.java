/*
 * Lets the user reorder main-menu functions by dragging and saves the chosen order. initUI fills
 * the drag list from CM999I01_MainMenu.aryFunctions, which therefore must already be loaded, wraps
 * each function in a Pair keyed by its default_seq, and wires the header, save and cancel buttons.
 * Saving walks mItemArray in its current order and stores each function's position under its
 * function_id in the USERDATA preferences; back and cancel close the screen without writing
 * anything.
 */
package tw.org.renmevik.phonereg.M999_MainMenu;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;

import tw.org.renmevik.phonereg.M999_MainMenu.DataClass.CFunctions;
import tw.org.renmevik.phonereg.M999_MainMenu.DataClass.CReOrder_Function_Adapter;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CBaseActivity;

public class CM999I02_FunctionSequence extends CBaseActivity {

    private DragListView mDragListView;
    /**
     * Shared by the adapter and the save handler; the save reads the order from this list, and the
     * drag callbacks below record nothing themselves.
     */
    private ArrayList<Pair<Long, CFunctions>> mItemArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m999i02_activity_functionsequence);
        initUI();
    }

    private void initDrugListView() {
        mDragListView = (DragListView) findViewById(R.id.dlv_m999i02_function_list);
        mDragListView.setDragListListener(new DragListView.DragListListener() {
            @Override
            public void onItemDragStarted(int position) {

            }

            @Override
            public void onItemDragging(int itemPosition, float x, float y) {

            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {

            }
        });
        CFunctions tempFunction = null;

        // Rebuilt on each call, starting in the order of aryFunctions; the Long key is the
        // function's default_seq, not its list index.
        mItemArray = new ArrayList<>();

        // 排序方式使用舊的ID
        for (int i = 0; i < CM999I01_MainMenu.aryFunctions.size(); i++) {
            tempFunction = CM999I01_MainMenu.aryFunctions.get(i);
            Pair<Long, CFunctions> newPair = new Pair<>(new Long(tempFunction.default_seq), tempFunction);
            mItemArray.add(newPair);
        }

        mDragListView.setLayoutManager(new LinearLayoutManager(this));
        CReOrder_Function_Adapter expImgListAdapter = new CReOrder_Function_Adapter(mItemArray, R.layout.m999i02_row_reorder_function, R.id.img_row_reorder, false);
        mDragListView.setAdapter(expImgListAdapter, true);
        // Restricts moves to the vertical axis of the single-column list.
        mDragListView.setCanDragHorizontally(false);

    }

    @Override
    protected void initUI() {
        initDrugListView();

        View vTitle = findViewById(R.id.inc_bar_header);
        TextView textPart = (TextView) vTitle.findViewById(R.id.txt_header_title);
        textPart.setText(R.string.m999_function_sort);
        Button btnBack = (Button) vTitle.findViewById(R.id.btn_header_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button btnSave = (Button) findViewById(R.id.btn_m999i02_save);
        Button btnCancel = (Button) findViewById(R.id.btn_m999i02_cancel);

        btnSave.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                SharedPreferences pref = getSharedPreferences("USERDATA", 0);
                SharedPreferences.Editor editor = pref.edit();
                CFunctions tempFunction = null;
                // 排序方式使用新的ID
                for (int i = 0; i < mItemArray.size(); i++){
                    tempFunction = mItemArray.get(i).second;
                    // Positions are stored 0-based: if the list ends as C, A, B the saved values
                    // are C=0, A=1, B=2. A repeated function_id would keep only its last position.
                    editor.putInt(tempFunction.function_id, i);
                }
                // commit writes synchronously, so the new order is stored before the confirmation
                // message appears.
                editor.commit();
                showMessageandBack(getString(R.string.finished), getString(R.string.ReOrderFunctionsSaved));
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                finish();
            }
        });
    }
}
