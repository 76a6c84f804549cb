/*
 * Holds one process-wide copy of the public account list and its paging bounds in static fields
 * behind a lazily created instance, so every caller shares the same lists.
 */
package com.seldaro.yxgllib.data;

import CSProtocol.CSProto.AdvancedUserItem;
import CSProtocol.CSProto.PagingParam;

import com.seldaro.yxgllib.utils.WLog;

import java.util.ArrayList;
import java.util.List;

public class PublicNumberAccountListManager {
    private static List<AdvancedUserItem> accountItemList = new ArrayList<AdvancedUserItem>();
    private static PublicNumberAccountListManager mInstance;
    private static List<PagingParam> pagingParamList = new ArrayList<PagingParam>();
    private static PagingParam mTop;
    private static PagingParam mBottom;
    
    public static PublicNumberAccountListManager getInstance() {
        if (mInstance == null) {
            mInstance = new PublicNumberAccountListManager();
        }
        return mInstance;
    }

    /**
     * Copies the items into the shared list and replaces its earlier contents; null leaves the
     * list unchanged.
     */
    public void setPublicNumberList(List<AdvancedUserItem> accountItems) {
        if (accountItems != null) {
            accountItemList.clear();
            for (AdvancedUserItem accountItem : accountItems) {
                accountItemList.add(accountItem);
            }
            WLog.d("good", "oldSize:" + accountItems.size());
            WLog.d("good", "newSize:" + accountItemList.size());
        }
    }
    
    /**
     * Returns the shared live list, not a copy.
     */
    public List<AdvancedUserItem> getAccountItems () {
        return accountItemList;
    }
    
    /**
     * A null argument keeps the previous bound. Each call inserts the current pair at the front,
     * so the list grows: two calls give [top2, bottom2, top1, bottom1].
     */
    public void setTopAndBottom(PagingParam top, PagingParam bottom) {
        if (top != null) {
            mTop = top;
        }
        if (bottom != null) {
            mBottom = bottom;
        }
        pagingParamList.add(0, mTop);
        pagingParamList.add(1, mBottom);
    }
    
    public List<PagingParam> getPagingParamList() {
        return pagingParamList;
    }
}
