/*
 * Wraps server DataItems as AnswerItems of the normal type and inserts "check more" placeholder
 * items, whose data item is null. A placeholder goes six positions after an item that has more
 * than five children, but only when the item five positions after it is at layer 3. One shared
 * list is cleared and refilled on every call, so an earlier result changes when the method is
 * called again.
 */
package com.seldaro.yxgllib.data;

import CSProtocol.CSProto;

import com.seldaro.yxgllib.model.AnswerItem;

import java.util.ArrayList;
import java.util.List;

public class ChangeDataItemManager {
    private static ChangeDataItemManager mInstance;

    public static final int SHOW_CHECK_MORE_NUM = 5;
    /**
     * Equals 6, the slot right after an item and the five entries following it.
     */
    private static final int ADD_CHECK_MORE_POSITION = SHOW_CHECK_MORE_NUM + 1;
    private List<AnswerItem> mDataList = new ArrayList<AnswerItem>();

    public static ChangeDataItemManager getInstance(){
        if(mInstance == null){
            mInstance = new ChangeDataItemManager();
        }
        return mInstance;
    }

    public List<AnswerItem> getAnswerItemList(List<CSProto.DataItem>  dataItems) {
        mDataList.clear();
        if (dataItems == null || dataItems.size() == 0) {
            return mDataList;
        }

        for (int i = 0; i < dataItems.size(); i++){
            AnswerItem item = new AnswerItem();
            item.setDataItem(dataItems.get(i));
            item.setType("answer_type_normol");
            mDataList.add(item);
        }

        insertCheckMore(mDataList);
        return mDataList;
    }

    private void insertCheckMore(List<AnswerItem> dataList){
        // Lists with fewer than six entries get no placeholders.
        if (dataList == null || dataList.size() < ADD_CHECK_MORE_POSITION){
            return;
        }

        // The first item qualifies only when it is not marked best and has more than five
        // children. Example: item 0 with 8 children and item 5 at layer 3 puts a placeholder at
        // index 6.
        if (dataList.get(0) != null && dataList.get(0).getDataItem() != null && !dataList.get(0).getDataItem().getStatusSet().getBest() &&
                dataList.get(0).getDataItem().getChildNum() > SHOW_CHECK_MORE_NUM && dataList.size() >= ADD_CHECK_MORE_POSITION){
            if (dataList.get(ADD_CHECK_MORE_POSITION - 1) != null && dataList.get(ADD_CHECK_MORE_POSITION - 1).getDataItem().getLayer() == CSProto.eDataLayer.DATA_LAYER_3){
                AnswerItem ai = new AnswerItem();
                ai.setDataItem(null);
                ai.setType("answer_type_checkmore");
                mDataList.add(ADD_CHECK_MORE_POSITION, ai);
            }
        }
        //判断是否要显示"查看更多"
        for (int i = 1; i < dataList.size(); i++){
            if (dataList.get(i).getDataItem() != null){
                // Here dataList and mDataList are the same object, so the size check reflects
                // earlier insertions.
                if (dataList.get(i).getDataItem().getChildNum() > SHOW_CHECK_MORE_NUM && dataList.size() > i + SHOW_CHECK_MORE_NUM){
                    if (dataList.get(i + SHOW_CHECK_MORE_NUM) != null && dataList.get(i + SHOW_CHECK_MORE_NUM).getDataItem().getLayer() == CSProto.eDataLayer.DATA_LAYER_3){
                        AnswerItem ai = new AnswerItem();
                        ai.setDataItem(null);
                        ai.setType("answer_type_checkmore");
                        mDataList.add(i + ADD_CHECK_MORE_POSITION, ai);
                    }
                }
            }
        }
    }

}
