/*
 * Drives an expandable list where each group is one MedicalInfoData and its single child shows one
 * row per history year, each with a grid of months. Selection state lives in the data objects
 * themselves: each group's allSelect flag and each DataYearMonth's check flag. The group header,
 * the child's all-check button and the month grids all read and write these flags. After a toggle,
 * the group flag is brought in step, then the isCheckAll field and the external all-check TextView
 * are refreshed, and notifyDataSetChanged redraws headers and children. Header arrows are cached
 * per group position so expansion changes can restyle them.
 */
package com.calvazo.mhbsdk.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvazo.mhbsdk.R;
import com.calvazo.mhbsdk.domain.DataYearMonth;
import com.calvazo.mhbsdk.domain.MedicalDataHistory;
import com.calvazo.mhbsdk.domain.MedicalInfoData;
import com.calvazo.mhbsdk.utils.CustomLogUtil;
import com.calvazo.mhbsdk.utils.StringUtil;

import java.util.List;

public class MedicalDataListAdapter extends BaseExpandableListAdapter {

    /**
     * Shared with the caller: selection flags are changed in place on these objects, and
     * getDataList returns this same list.
     */
    private List<MedicalInfoData> dataList;
    private LayoutInflater layoutInflater;
    /**
     * Arrow image of each group header, keyed by group position and replaced each time
     * getGroupView binds that position; setIndicatorState reads from it.
     */
    private SparseArray<ImageView> mIndicators;
    private Activity activity;
    /**
     * True when checkAllCheck found nothing unchecked; it decides whether setAllCheck clears or
     * selects everything and matches the style of allCheckBtnTxt.
     */
    private boolean isCheckAll;
    /**
     * All-check button outside the list, restyled by doChangeAllCheckTxt: blue background with
     * white text when everything is checked, grey otherwise.
     */
    private TextView allCheckBtnTxt;

    public MedicalDataListAdapter(Activity activity, List<MedicalInfoData> dataList, TextView allCheckBtnTxt) {
        this.layoutInflater = LayoutInflater.from(activity);
        this.dataList = dataList;
        this.activity = activity;
        this.mIndicators = new SparseArray<ImageView>();
        isCheckAll = false;
        this.allCheckBtnTxt =  allCheckBtnTxt;

    }

    public List<MedicalInfoData> getDataList() {
        return dataList;
    }

    @Override
    public int getGroupCount() {
        return dataList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return dataList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return dataList.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return  groupPosition;
    }

    /**
     * Ids are plain positions, so they do not stay stable across data changes.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        GroupViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.medical_data_list_group, parent,
                    false);
            holder = new GroupViewHolder();
            holder.categoryName = (TextView) convertView.findViewById(R.id.nhisdk_data_production_category_name);
            holder.allChoiceBtn = (TextView) convertView.findViewById(R.id.nhisdk_data_production_all_choice_btn);
            holder.itemByItemBtn = (TextView) convertView.findViewById(R.id.nhisdk_data_production_item_by_item_btn);
            holder.arrowImage = (ImageView) convertView.findViewById(R.id.nhisdk_data_production_arrow_image);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        holder.categoryName.setText(dataList.get(groupPosition).getoCtgyName());

        // A fully selected group highlights the all-choice label. Otherwise the item-by-item label
        // is highlighted only if at least one month anywhere in the group is checked, and both
        // labels stay grey when none is.
        if (dataList.get(groupPosition).isAllSelect()) {
            holder.allChoiceBtn.setTextColor(activity.getResources().getColor(R.color.color_bottom_blue));
            holder.itemByItemBtn.setTextColor(Color.GRAY);

            List<MedicalDataHistory> list = dataList.get(groupPosition).getoDataHistory();
            checkItemByItemVisable(holder.itemByItemBtn, list);

        } else {
            List<MedicalDataHistory> list = dataList.get(groupPosition).getoDataHistory();
            checkItemByItemVisable(holder.itemByItemBtn, list);

            // Once a checked month is found this stays true; the loops keep running but cannot
            // reset it.
            boolean mySubCheck = false;
            if (list != null && list.size() > 0) {
                for (MedicalDataHistory history : list) {
                    if (history != null) {
                        if (history.getDataYearMonthList() != null && history.getDataYearMonthList().size() > 0) {
                            for (DataYearMonth month : history.getDataYearMonthList()) {
                                if (month.getCheck() && !mySubCheck) {
                                    mySubCheck = true;
                                }
                            }
                        }
                    }
                }
            }
            CustomLogUtil.i("mySubCkeck", mySubCheck + "");
            if (mySubCheck) {
                holder.allChoiceBtn.setTextColor(Color.GRAY);
                holder.itemByItemBtn.setTextColor(activity.getResources().getColor(R.color.color_bottom_blue));
            } else {
                holder.allChoiceBtn.setTextColor(Color.GRAY);
                holder.itemByItemBtn.setTextColor(Color.GRAY);
            }
        }

        // Stored before setIndicatorState runs, so the lookup there finds this header's arrow.
        mIndicators.put(groupPosition, holder.arrowImage);

        setIndicatorState(groupPosition, isExpanded);

        return convertView;
    }

    /**
     * Hides the item-by-item label with INVISIBLE, which keeps its space, when the history list is
     * null or empty or when every history has an empty year, since such histories get no year row
     * in the child. Example: with two histories, one with an empty year, c is 1 of 2, so the label
     * shows.
     */
    private void checkItemByItemVisable(TextView itemByItemBtn, List<MedicalDataHistory> list) {

        if (list != null && list.size() > 0) {
            int c = 0;
            for (MedicalDataHistory history : list) {
                if (StringUtil.isEmpty(history.getoYear())) {
                    c++;
                }
            }

            if (c == list.size()) {
                itemByItemBtn.setVisibility(View.INVISIBLE);
            } else {
                itemByItemBtn.setVisibility(View.VISIBLE);
            }

        } else {
            itemByItemBtn.setVisibility(View.INVISIBLE);
        }

    }


    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ChildViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.medical_data_list_child, parent,
                    false);
            holder = new ChildViewHolder();
            holder.childHintTxt = (TextView) convertView.findViewById(R.id.nhisdk_data_list_child_hint_txt);
            holder.childDynamicLayout = (LinearLayout) convertView.findViewById(R.id.nhisdk_data_list_child_dynamic_layout);
            holder.allCheckBtn = (TextView) convertView.findViewById(R.id.nhisdk_data_list_child_all_check_btn);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // Uses the same two styles as the external all-check button: blue with white text when the
        // group is fully selected, grey otherwise.
        if (dataList.get(groupPosition).isAllSelect()) {
            holder.allCheckBtn.setBackgroundResource(R.drawable.nhisdk_medical_dynamin_grid_check_bg);
            holder.allCheckBtn.setTextColor(activity.getResources().getColor(android.R.color.white));
        } else {
            holder.allCheckBtn.setBackgroundResource(R.drawable.nhisdk_data_production_all_check_bg);
            holder.allCheckBtn.setTextColor(activity.getResources().getColor(android.R.color.darker_gray));
        }

        // A new listener is set on every bind, so a recycled view acts on the group it now shows;
        // groupPosition is captured at bind time.
        holder.allCheckBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the group flag and sets every month in every history to the new value, so
                // the group ends fully selected or fully cleared. The external button and the
                // redraw only follow when the group has histories.
                boolean b = dataList.get(groupPosition).isAllSelect();
                dataList.get(groupPosition).setAllSelect(!b);

                List<MedicalDataHistory> list = dataList.get(groupPosition).getoDataHistory();
                if (list != null && list.size() > 0) {
                    for (MedicalDataHistory history : list) {
                        if (history != null) {
                            if (history.getDataYearMonthList() != null && history.getDataYearMonthList().size() > 0) {
                                for (DataYearMonth month : history.getDataYearMonthList()) {
                                    month.setCheck(!b);
                                }
                            }
                        }
                    }

                    checkAllCheckTxtState();

                    notifyDataSetChanged();
                }

            }
        });

        // Recycled child views still hold the previous group's year rows, so those rows are
        // cleared before rebuilding.
        holder.childDynamicLayout.removeAllViews();

        List<MedicalDataHistory> list = dataList.get(groupPosition).getoDataHistory();
        int count = 0;
        if (list != null && list.size() > 0) {
            for (MedicalDataHistory history : list) {
                // Only histories with a non-empty year get a row; the hint text is shown only when
                // at least one row was added.
                if (!StringUtil.isEmpty(history.getoYear())) {
                    count++;
                    addExtraView(groupPosition, holder.childDynamicLayout, history.getoYear(), history.getDataYearMonthList());
                }
            }
        }

        if (count == 0) {
            holder.childHintTxt.setVisibility(View.GONE);
        } else {
            holder.childHintTxt.setVisibility(View.VISIBLE);
        }

        return convertView;

    }

    /**
     * Child rows are not selectable as a whole; clicks go to the all-check button and the month
     * grids inside them.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Expects getGroupView to have stored this position's arrow first. The arrow points up when
     * expanded and down when collapsed.
     */
    public void setIndicatorState(int groupPosition, boolean isExpanded) {
        if (isExpanded) {
            mIndicators.get(groupPosition).setImageResource(R.drawable.number_arrow_up_icon_size);
        } else {
            mIndicators.get(groupPosition).setImageResource(R.drawable.number_arrow_down_icon_size);
        }
    }

    /**
     * Inflates one year row. The label is the year plus a localized suffix, and the grid adapter
     * shares this year's DataYearMonth objects, so a tap edits the data in place.
     */
    private void addExtraView(final int groupPosition, LinearLayout childDynamicLayout, final String text, final List<DataYearMonth> dataYearMonthList) {

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        final View v = activity.getLayoutInflater().inflate(R.layout.medical_data_dynamin_item, null);

        LinearLayout itemLayout = (LinearLayout) v.findViewById(R.id.nhisdk_data_list_child_dynamic_item_layout);
        TextView yearTxt = (TextView) v.findViewById(R.id.nhisdk_data_list_child_dynamic_item_year);
        GridView gridView = (GridView) v.findViewById(R.id.nhisdk_data_list_child_dynamic_item_grid_view);

        yearTxt.setText(text + activity.getString(R.string.nhisdk_data_production_year_txt));

        MedicalDataDynamicYearGridAdapter gridAdapter = new MedicalDataDynamicYearGridAdapter(activity, dataYearMonthList);

        gridAdapter.setOnItemClickListener(new MedicalDataDynamicYearGridAdapter.OnItemClickListener() {
            @Override
            public void onItemContentClick(View view, int position) {

                // Finds the tapped month by index; a position outside the list matches nothing and
                // changes nothing.
                for (int i = 0; i < dataYearMonthList.size(); i++) {

                    if (i == position) {
                        dataYearMonthList.get(i).setCheck(!dataYearMonthList.get(i).getCheck());

                        // Order matters. The group flag is recomputed first because checkAllCheck
                        // skips fully selected groups. The whole-list state and external button
                        // follow, then the redraw shows the new state.
                        checkAllMonthCheck(groupPosition);

                        checkAllCheckTxtState();

                        notifyDataSetChanged();

                        break;
                    }

                }

            }
        });

        gridView.setAdapter(gridAdapter);

        // The match-width, wrap-height params go on the inner item layout, not on the inflated
        // root, which was inflated without a parent.
        itemLayout.setLayoutParams(params);
        childDynamicLayout.addView(v);
    }

    /**
     * A group counts as fully selected only when none of its months is unchecked. Histories
     * without months add nothing, so a group whose histories all lack months becomes fully
     * selected. Example: months checked and unchecked give uncount 1, so allSelect becomes false.
     */
    private void checkAllMonthCheck(int groupPosition) {

        if (dataList != null && dataList.size() > 0) {

            MedicalInfoData infoData = dataList.get(groupPosition);

            List<MedicalDataHistory> list = infoData.getoDataHistory();

            int uncount = 0;
            if (list != null && list.size() > 0) {
                for (MedicalDataHistory history : list) {
                    if (history.getDataYearMonthList() != null && history.getDataYearMonthList().size() > 0) {
                        for (DataYearMonth month : history.getDataYearMonthList()) {
                            if (!month.getCheck()) {
                                uncount++;
                            }
                        }
                    }
                }
            }

            if (uncount > 0) {
                dataList.get(groupPosition).setAllSelect(false);
            } else {
                dataList.get(groupPosition).setAllSelect(true);
            }


        }
    }

    /**
     * Holds the header views in the row's tag, so recycled rows skip findViewById.
     */
    static class GroupViewHolder {
        private TextView categoryName;
        private TextView allChoiceBtn;
        private TextView itemByItemBtn;
        private ImageView arrowImage;
    }

    static class ChildViewHolder {
        private LinearLayout childDynamicLayout;
        private TextView allCheckBtn;
        private TextView childHintTxt;
    }

    /**
     * Recomputes isCheckAll and passes its inverse, because doChangeAllCheckTxt stores the
     * negation of its argument. The field therefore ends equal to the fresh result.
     */
    private void checkAllCheckTxtState() {
        checkAllCheck();
        doChangeAllCheckTxt(!isCheckAll);
    }

    /**
     * The parameter shadows the field. False means everything is now checked, which gives a blue
     * background and white text; true gives grey. The field ends as the parameter's negation.
     */
    private void doChangeAllCheckTxt(boolean isCheckAll) {
        if (!isCheckAll) {
            allCheckBtnTxt.setBackgroundResource(R.drawable.nhisdk_medical_dynamin_grid_check_bg);
            allCheckBtnTxt.setTextColor(activity.getResources().getColor(android.R.color.white));
        } else {
            allCheckBtnTxt.setBackgroundResource(R.drawable.nhisdk_data_production_all_check_bg);
            allCheckBtnTxt.setTextColor(activity.getResources().getColor(android.R.color.darker_gray));
        }
        this.isCheckAll = !isCheckAll;
    }

    /**
     * 檢查全部未選擇或全部已選擇
     */
    public void checkAllCheck() {
        // Counts unchecked items over groups not flagged as fully selected. A history without
        // months counts as one, and a group without histories counts nothing. Example: group A is
        // fully selected and group B has one checked and one unchecked month, so count is 1 and
        // isCheckAll is false.
        int count = 0;
        if (dataList != null && dataList.size() > 0) {
            for (MedicalInfoData infoData : dataList) {
                if (!infoData.isAllSelect()) {
                    if (infoData.getoDataHistory() != null && infoData.getoDataHistory().size() > 0) {
                        for (MedicalDataHistory history : infoData.getoDataHistory()) {
                            if (history.getDataYearMonthList() != null && history.getDataYearMonthList().size() > 0) {
                                for (DataYearMonth month : history.getDataYearMonthList()) {
                                    if (!month.getCheck()) {
                                        count++;
                                    }
                                }
                            } else {
                                count++;
                            }
                        }
                    }
                }
            }
        }

        if (count == 0) {
            isCheckAll = true;
        } else {
            isCheckAll = false;
        }

    }

    /**
     * Works as a toggle for the whole list: if everything was already checked it clears every
     * group flag and month, otherwise it checks them all. Passing the old isCheckAll to
     * doChangeAllCheckTxt styles the external button for the new state and flips the field. With
     * an empty list neither step happens, but the list is still redrawn.
     */
    public void setAllCheck() {
        // 檢查全部未選擇或全部已選擇
        checkAllCheck();

        if (dataList != null && dataList.size() > 0) {
            for (MedicalInfoData infoData : dataList) {

                if (isCheckAll) {
                    infoData.setAllSelect(false);
                } else {
                    infoData.setAllSelect(true);
                }

                if (infoData.getoDataHistory() != null && infoData.getoDataHistory().size() > 0) {
                    for (MedicalDataHistory history : infoData.getoDataHistory()) {
                        if (history.getDataYearMonthList() != null && history.getDataYearMonthList().size() > 0) {
                            for (DataYearMonth month : history.getDataYearMonthList()) {
                                if (isCheckAll) {
                                    month.setCheck(false);
                                } else {
                                    month.setCheck(true);
                                }
                            }
                        }
                    }
                }
            }
            doChangeAllCheckTxt(isCheckAll);
        }
        notifyDataSetChanged();
    }

    public boolean isCheckAll() {
        return isCheckAll;
    }

    /**
     * Sets the field only; no styles change, and the next checkAllCheck overwrites it.
     */
    public void setCheckAll(boolean checkAll) {
        isCheckAll = checkAll;
    }
}
