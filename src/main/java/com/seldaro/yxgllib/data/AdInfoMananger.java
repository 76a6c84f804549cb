/*
 * Caches ads from AdSystemDataManager, grouped by ad place number, and picks which ones to show.
 * loadAdInfo must run first, because every lookup reads the map it fills. getValidAdInfoList keeps
 * ads whose current time in seconds lies within the start and end times, inclusive. Banner and
 * feed selection both build on that filtered list. getAavailableAdInfo also skips ads the
 * read-data manager marks as read and returns one unread ad at random.
 */
package com.seldaro.yxgllib.data;

import CSProtocol.CSProto;

import com.seldaro.yxgl.data.AdSystemDataManager;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.WLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AdInfoMananger {
    private static AdInfoMananger mInstance;

    /**
     * Key is the place enum's number; each value holds that place's ads in the order the server
     * list gave them.
     */
    private Map<Integer, List<CSProto.AdInfo>> mAdaMap = new HashMap<Integer, List<CSProto.AdInfo>>();

    /**
     * These match getWeightChoose values; ads with any other weight are never placed in a tier by
     * getFeedAdInfoList.
     */
    private static final int WEIGHT_HEIGHT = 3;
    private static final int WEIGHT_MIDDLE = 2;
    private static final int WEIGHT_LOW = 1;
    private static final int MAX_HOME_BANNER_AD = 2;
    private static final int MAX_FEED_AD = 3;

    private AdInfoMananger(){

    }

    /**
     * Lazily created and unsynchronized, so it assumes callers on a single thread.
     */
    public static AdInfoMananger getInstance(){
        if (mInstance == null){
            mInstance = new AdInfoMananger();
        }
        return mInstance;
    }

    public void loadAdInfo(){
        List<CSProto.AdInfo> list = AdSystemDataManager.getInstance().getAdList();
        // This loop runs before the null check, so it skips a null list itself.
        for (int i = 0; list != null && i < list.size(); i++){
            WLog.d("good" , "adId:" + list.get(i).getChannelId());
        }

        // A null or empty server list returns before clear(), so the previously cached ads stay in
        // place.
        if (list == null || list.size() == 0) {
            return;
        }

        mAdaMap.clear();
        for (CSProto.AdInfo adInfo : list) {
            List<CSProto.AdInfo> dataList = mAdaMap.get(adInfo.getPlace().getNumber());
            if (dataList == null) {
                dataList = new ArrayList<CSProto.AdInfo>();
                dataList.add(adInfo);
                mAdaMap.put(adInfo.getPlace().getNumber(), dataList);
            }else {
                dataList.add(adInfo);
                mAdaMap.put(adInfo.getPlace().getNumber(), dataList);
            }
        }
    }

    public List<CSProto.AdInfo> getAdInfoList(CSProto.eAdPlace place){
        // Returns null when the place has no ads or loadAdInfo has not run yet.
        return mAdaMap.get(place.getNumber());
    }

    public List<CSProto.AdInfo> getValidAdInfoList(CSProto.eAdPlace place){
        List<CSProto.AdInfo> dataList = getAdInfoList(place);
        List<CSProto.AdInfo> list = new ArrayList<CSProto.AdInfo>();
        if (CommonUtils.isListValid(dataList)) {
            // Seconds since the epoch, compared inclusively: with start 100 and end 200, an ad is
            // valid at 100 and at 200 but not at 201.
            int currentTimeInt = (int) (System.currentTimeMillis() / 1000);
            for (CSProto.AdInfo adInfo : dataList) {
                if (currentTimeInt >= adInfo.getStartTime() && currentTimeInt <= adInfo.getEndTime()) {
                    list.add(adInfo);
                }
            }
        }

        return list;
    }

    public CSProto.AdInfo getAavailableAdInfo(CSProto.eAdPlace place){
        CSProto.AdInfo adInfo = null;
        List<CSProto.AdInfo> list = new ArrayList<CSProto.AdInfo>();
        List<CSProto.AdInfo> allADList = getAdInfoList(place);
        int currentTimeInt = (int) (System.currentTimeMillis() / 1000);
        if (allADList != null) {
            for (CSProto.AdInfo info : allADList) {
                if (currentTimeInt >= info.getStartTime() && currentTimeInt <= info.getEndTime()) {
                    // Read state is keyed by the ad's channel id as a string.
                    if (!AppEngine.getInstance().getDynamicReadDataManager().isADHaveRead(String.valueOf(info.getChannelId()))){
                        list.add(info);
                    }
                }
            }
        }

        // Returns null when no ad is both in its time window and unread.
        if (list.size() > 0) {
            Random random = new Random();
            int random_index = random.nextInt(list.size());
            adInfo = list.get(random_index);
        }
        return adInfo;
    }

    public List<CSProto.AdInfo> getBannerAdInfoList(){
        List<CSProto.AdInfo> list = new ArrayList<CSProto.AdInfo>();
        List<CSProto.AdInfo> dataList = getValidAdInfoList(CSProto.eAdPlace.Banner);
        if (dataList != null) {
            int size = dataList.size();
            // With three or more valid ads, two distinct indices are drawn, redrawing the second
            // until it differs from the first; with zero to two, all are returned.
            if (size > MAX_HOME_BANNER_AD) {
                Random random = new Random();
                int index1 = random.nextInt(size);

                int index2 = random.nextInt(size);
                while (index1 == index2){
                    index2 = random.nextInt(size);
                }

                list.add(dataList.get(index1));
                list.add(dataList.get(index2));
            }else {
                list.addAll(dataList);
            }
        }

        return list;
    }

    public List<CSProto.AdInfo> getFeedAdInfoList(CSProto.eAdPlace place){
        List<CSProto.AdInfo> list = new ArrayList<CSProto.AdInfo>();

        List<CSProto.AdInfo> dataList = getValidAdInfoList(place);
        if (dataList == null || dataList.size() == 0) {
            return list;
        }

        List<CSProto.AdInfo> heightlist = new ArrayList<CSProto.AdInfo>();
        List<CSProto.AdInfo> middlelist = new ArrayList<CSProto.AdInfo>();
        List<CSProto.AdInfo> lowlist = new ArrayList<CSProto.AdInfo>();

        // An ad with a weight outside 1 to 3 joins no tier but stays in dataList, so it can still
        // be picked as filler below.
        for (CSProto.AdInfo adInfo : dataList) {
            if (adInfo.getWeightChoose() == WEIGHT_HEIGHT){
                heightlist.add(adInfo);
            } else if (adInfo.getWeightChoose() == WEIGHT_MIDDLE){
                middlelist.add(adInfo);
            } else if (adInfo.getWeightChoose() == WEIGHT_LOW){
                lowlist.add(adInfo);
            }
        }

        Random random = new Random();

        // When any tier is empty, one ad is taken from each non-empty tier and the list is topped
        // up toward three. Example: high=[A], middle=[], low=[B,C] gives A plus one of B or C,
        // then the remaining low ad fills the third slot. If every ad had another weight, nothing
        // is picked and an empty list is returned.
        if (heightlist.size() == 0 || middlelist.size() == 0 || lowlist.size() == 0){
            int heightListSize = heightlist.size();
            int middleListSize = middlelist.size();
            int lowListSize = lowlist.size();

            if (heightListSize > 0) {
                int index1 = random.nextInt(heightListSize);
                list.add(heightlist.get(index1));
            }

            if (middleListSize > 0) {
                int index2 = random.nextInt(middleListSize);
                list.add(middlelist.get(index2));
            }

            if (lowListSize > 0) {
                int index3 = random.nextInt(lowListSize);
                list.add(lowlist.get(index3));
            }

            int listSize = list.size();
            if (listSize == 2){//取一个不同的进行补充
                List<CSProto.AdInfo> notInList = getNotContain(dataList, list);
                int notInSize = notInList.size();
                if (notInSize != 0) {
                    int index = random.nextInt(notInSize);
                    list.add(notInList.get(index));
                }else {
                    // No other ad exists, so the first pick is repeated to reach three.
                    list.add(list.get(0));
                }
            } else if (listSize == 1) {//取两个不同的进行补充
                List<CSProto.AdInfo> notInList = getNotContain(dataList, list);
                int notInSize = notInList.size();
                if (notInSize != 0) {
                    int index = random.nextInt(notInSize);
                    list.add(notInList.get(index));

                    List<CSProto.AdInfo> notInList2 = getNotContain(dataList, list);
                    int notInSize2 = notInList2.size();
                    if (notInSize2 != 0){
                        int index2 = random.nextInt(notInSize2);
                        list.add(notInList2.get(index2));
                    }else {
                        list.add(notInList.get(index));
                    }
                }else {
                    list.add(list.get(0));
                    list.add(list.get(0));
                }
            }

            return list;
        }

        // All tiers are non-empty, so the result is exactly one random ad per tier, in high,
        // middle, low order.
        int index1 = random.nextInt(heightlist.size());
        int index2 = random.nextInt(middlelist.size());
        int index3 = random.nextInt(lowlist.size());

        list.add(heightlist.get(index1));
        list.add(middlelist.get(index2));
        list.add(lowlist.get(index3));

        return list;
    }

    /**
     * The full-list entries not yet picked.
     */
    private List<CSProto.AdInfo> getNotContain(List<CSProto.AdInfo> fullList, List<CSProto.AdInfo> list){
        // Membership uses List.contains, which compares with equals.
        List<CSProto.AdInfo> data = new ArrayList<CSProto.AdInfo>();
        if (fullList == null || list == null){
            return  data;
        }

        for (CSProto.AdInfo fullAdInfo : fullList) {
            if (!list.contains(fullAdInfo)){
                data.add(fullAdInfo);
            }
        }

        return data;
    }
}
