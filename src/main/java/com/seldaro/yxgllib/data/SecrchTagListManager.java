/*
 * Groups search tags by name in a lazily created shared instance, so one lookup returns every tag
 * with that name.
 */
package com.seldaro.yxgllib.data;

import CSProtocol.CSProto.TagItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SecrchTagListManager {
    private Map<String, List<TagItem>> mTagMap = new HashMap<String, List<TagItem>>();
    private static SecrchTagListManager mInstance;
    
    public static SecrchTagListManager getInstance() {
        if (mInstance == null) {
            mInstance = new SecrchTagListManager();
        }
        return mInstance;
    }
    
    /**
     * Rebuilds the map from scratch; tags with the same name stay together in input order, and
     * null input keeps the old map.
     */
    public void setTagList(List<TagItem> tagList) {
        if (tagList != null) {
           mTagMap.clear();
           for (TagItem item : tagList) {
                List<TagItem> list = mTagMap.get(item.getName());
                if (list == null) {
                    list = new ArrayList<TagItem>();
                }
                list.add(item);
                mTagMap.put(item.getName(), list);
            }
        }
    }
    
    /**
     * Returns null for a name that was never set.
     */
    public List<TagItem> getTagList(String tagName) {
        return mTagMap.get(tagName);
    }
}
