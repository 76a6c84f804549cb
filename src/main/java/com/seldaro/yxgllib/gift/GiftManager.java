/*
 * Fetches the gift catalogues over HTTP, keeps them in memory, counts up free gifts over time, and
 * plays gift animations on screen. Each request goes out through HttpHelper with a GiftHandler.
 * The handler passes each reply to handleHttpResponse, which uses Gson to parse it according to
 * msg.arg1. The paid-gift reply fills the lists of 10 and of 8 products and rebuilds the free-gift
 * list. It also starts a one-second main-looper tick that adds free gifts and updates views found
 * by tag. displayGiftAnimation loads a gift image and adds four animated ImageViews, and each one
 * is removed again from the front as an animation ends.
 */
package com.seldaro.yxgllib.gift;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seldaro.common.Utils;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.model.GiftNumberDesc;
import com.seldaro.yxgllib.model.Product;
import com.seldaro.yxgllib.utils.WLog;
import com.seldaro.yxgllib.ysxresult.GiftNumDescListResult;
import com.seldaro.yxgllib.ysxresult.ProductListResult;
import com.seldaro.yxgllib.ysxresult.ResultList;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class GiftManager {
    protected static final String TAG = GiftManager.class.getSimpleName();

    public static final String GIFT_PREFIX = "#@gift_";
    public static final String GIFT_SUFFIX = "_@#";

    // 2:鸭币 1:星豆
    public static final int GIFT_YB = 2;
    public static final int GIFT_XD = 1;
    /**
     * Products with this currency type go into mGiftFreeList and build up stock over time.
     * displayGiftAnimation never animates them.
     */
    public static final int GIFT_FREE = 9;

    /**
     * The format starts with GIFT_PREFIX and ends with GIFT_SUFFIX, and it takes three integer
     * fields.
     */
    public static final String GIFT = "#@gift_%d_%d_%d_@#";

    public static final String UP = "#@2#";
    public static final String FLOWER = "#@1#";


    public static final String FLAG_GIFT = "gift";

    /**
     * Both lists stay null until a reply arrives: mGiftXDList from code 100014 and mGiftYBList
     * from code 100013. The getters use null to mean "not loaded yet".
     */
    private ArrayList<Product> mGiftXDList, mGiftYBList;
    private ArrayList<GiftNumberDesc> mGiftNumberList;
    /**
     * Holds the same Product objects as mGiftYBList, not copies. The tick and the count methods
     * change their quantity and start time in place.
     */
    private ArrayList<Product> mGiftFreeList = new ArrayList<Product>();
    /**
     * Pages of at most 10 products, and mYBHorGiftDatas below holds pages of at most 8. Both are
     * built from mGiftYBList on each successful paid-gift reply.
     */
    private ArrayList<ArrayList<Product>> mYBGiftDatas = new ArrayList<ArrayList<Product>>();
    private ArrayList<ArrayList<Product>> mYBHorGiftDatas = new ArrayList<ArrayList<Product>>();
    private ArrayList<ArrayList<Product>> mXDGiftDatas = new ArrayList<ArrayList<Product>>();
    /**
     * Guards the quantity changes made by the refresh tick and by setFreeGiftCount.
     * getFreeGiftCount reads the value without taking it.
     */
    private Object mLock = new Object();
    /**
     * Looked up by the view tags "GiftWatingBar_<id>" and "GiftCountTip_<id>". The tick skips its
     * view updates while this is null.
     */
    private View mGiftWatingBarContainer;

    /**
     * When true, the refresh tick stops on its next run, and a new paid-gift reply does not start
     * it.
     */
    private boolean mIsLivingHost = false;

    public Context mContext;
    private RelativeLayout mGifImageContent;
    private GiftHandler mRequestHandler;
    private Handler mRefreshHandler;

    /**
     * Interval of the refresh tick, in milliseconds.
     */
    private static final long GIFT_REFERSH_TIME = 1 * 1000;
    /**
     * Each image shown by displayGiftAnimation gets one of these four animations, picked at
     * random.
     */
    private int[] hot_anim_list = {
            R.anim.anim_popularity_1,
            R.anim.anim_popularity_2,
            R.anim.anim_popularity_3,
            R.anim.anim_popularity_4};

    /**
     * GiftHandler uses Handler's no-argument constructor, so it is bound to the looper of the
     * thread that builds the manager, and that thread needs a looper. The refresh handler always
     * runs on the main looper.
     */
    public GiftManager(Context context) {
        mContext = context;
        mRequestHandler = new GiftHandler(this);
        mRefreshHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The tick ends once the screen that owns the manager is destroyed.
                if (!mIsLivingHost && !(mContext instanceof Activity && ((Activity) mContext).isDestroyed())) {
                    if (!mGiftFreeList.isEmpty()) {
                        long time = System.currentTimeMillis();
                        Iterator<Product> it = mGiftFreeList.iterator();
                        while (it.hasNext()) {
                            Product gift = it.next();
                            GiftWatingBar gBar = null;
                            TextView tv = null;
                            if (mGiftWatingBarContainer != null) {
                                gBar = (GiftWatingBar) mGiftWatingBarContainer.findViewWithTag("GiftWatingBar_" + gift.getId());
                                tv = (TextView) mGiftWatingBarContainer.findViewWithTag("GiftCountTip_" + gift.getId());
                            }
                            // Milliseconds since this gift last gained stock, or since the list
                            // was loaded or cleared.
                            long interTime = time - gift.getStartTime();
                            // For example, with a 30 s interval and a start time 31000 ms ago,
                            // 31000 > 30000, so one unit is added and the timer restarts at now.
                            // Stock grows by at most one per tick, whatever the delay was.
                            if (interTime > (gift.getGift_interval_time() * 1000)) {
                                synchronized (mLock) {
                                    gift.setQuantity(gift.getQuantity() + 1);
                                    gift.setStartTime(time);
                                }
                                if (tv != null) {
                                    if (tv.getVisibility() != View.VISIBLE) {
                                        tv.setVisibility(View.VISIBLE);
                                    }
                                    tv.setText(String.valueOf(gift.getQuantity()));
                                }
                                if (gBar != null) {
                                    gBar.setVisibility(View.GONE);
                                }
                            }
                            if (gBar != null && tv != null) {
                                // The progress value is the seconds left, using integer division.
                                // With a 30 s interval and 12400 ms passed, it is 30 - 12 = 18.
                                gBar.setProgress((int) (gift.getGift_interval_time() - interTime / 1000));
                                // The waiting bar comes back only when the gift has no stock left.
                                if (gBar.getVisibility() != View.VISIBLE &&
                                        gift.getQuantity() <= 0) {
                                    gBar.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                    // The tick schedules itself again, so it keeps running until the host flag is
                    // set or the Activity is destroyed.
                    mRefreshHandler.sendEmptyMessageDelayed(0, GIFT_REFERSH_TIME);
                }
            }
        };
    }

    /**
     * Setting this back to false does not restart a stopped tick; only a new paid-gift reply does.
     */
    public void setLivingHost(boolean livingHost) {
        this.mIsLivingHost = livingHost;
    }

    public void managerGiftWatingBar(View watingBarContainer) {
        this.mGiftWatingBarContainer = watingBarContainer;
    }

    /**
     * Every free gift drops to zero and its interval timer restarts from now, so the next unit
     * comes a full interval later.
     */
    public void clearAllFreeGifts(Context context) {
        if (mGiftFreeList != null && mGiftFreeList.size() > 0) {
            Iterator<Product> it = mGiftFreeList.iterator();
            while (it.hasNext()) {
                Product p = it.next();
                p.setQuantity(0);
                p.setStartTime(System.currentTimeMillis());
            }
        }
    }

    /**
     * Sends three asynchronous requests. The lists stay as they were until GiftHandler delivers
     * the replies.
     */
    public void loadData() {
        loadXdGiftData();
        loadYbGiftData();
        loadGiftOption();
    }

    /**
     * Loading is asynchronous, so this can return null. Each call made while the list is null
     * sends another request.
     */
    public ArrayList<Product> getGiftXDList() {
        if (mGiftXDList == null)
            loadXdGiftData();
        return mGiftXDList;
    }

    public ArrayList<Product> getGiftYBList() {
        if (mGiftYBList == null)
            loadYbGiftData();
        return mGiftYBList;
    }

    public ArrayList<GiftNumberDesc> getGiftNumberList() {
        if (mGiftNumberList == null)
            loadGiftOption();
        return mGiftNumberList;
    }

    /**
     * Returns the shared page list, which is empty until the paid-gift reply has been handled.
     */
    public ArrayList<ArrayList<Product>> getYBGiftDatas() {
        if (mGiftYBList == null) {
            loadYbGiftData();
        }
        return mYBGiftDatas;
    }

    public ArrayList<ArrayList<Product>> getYBHorGiftDatas() {
        if (mGiftYBList == null) {
            loadYbGiftData();
        }
        return mYBHorGiftDatas;
    }

    public void setGifImageContent(RelativeLayout content) {
        mGifImageContent = content;
    }

    /**
     * Nothing happens unless the paid-gift list is loaded, both arguments are positive, and the
     * gift is neither free nor of type GIFT_XD. num must also reach the gift's
     * start_play_gift_num: with a threshold of 10, a num of 9 shows nothing.
     */
    public void displayGiftAnimation(int id, int num) {
        if (mGiftYBList == null || mGiftYBList.isEmpty())
            return;
        if (num > 0 && id > 0) {
            Product p = getProduct(id);
            if (p != null) {
                int type = p.getCurrency_type();
                if (type != GIFT_FREE && type != GIFT_XD && num >= p.getStart_play_gift_num()) {
                    if (mGifImageContent != null) {
                        String gif_url = p.getImage();
                        ImageLoader.getInstance().loadImage(gif_url, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                // Runs once the image has loaded. mGifImageContent is checked
                                // again because it may have changed during the load.
                                if (!TextUtils.isEmpty(imageUri)) {
                                    int icon_width = Utils.dip2px(mContext, 60);
                                    if (mGifImageContent != null) {
                                        // ids chained so each image sits right of the previous one
                                        int start_id = 19990 + mGifImageContent.getChildCount();
                                        for (int i = 0; i < 4; i++) {
                                            ImageView imageView = new ImageView(mContext);
                                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(icon_width, icon_width);
                                            imageView.setId(start_id + i);
                                            imageView.setImageBitmap(loadedImage);
                                            Animation animation = AnimationUtils.loadAnimation(mContext, hot_anim_list[new Random().nextInt(4)]);
                                            // The shared listener posts one removal per finished
                                            // animation, so each of the four views added here
                                            // leads to one removeViewAt(0).
                                            animation.setAnimationListener(mAnimListener);
                                            imageView.startAnimation(animation);
                                            if (i > 0) {
                                                layoutParams.addRule(RelativeLayout.RIGHT_OF, start_id + i - 1);
                                            }
                                            mGifImageContent.addView(imageView, layoutParams);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * While the paid-gift list is loaded, only that list is searched, and a miss returns null
     * without trying mGiftXDList. The XD list is searched only while the paid-gift list is still
     * null.
     */
    public Product getProduct(int id) {
        WLog.d("XMPPManager", "giftId == " + id);
        if (mGiftYBList != null) {
            Iterator<Product> it = mGiftYBList.iterator();
            while (it.hasNext()) {
                Product p = it.next();
                WLog.d("XMPPManager", "p.getId() == " + id);
                if (p.getId() == id) {
                    return p;
                }
            }
            return null;
        }
        if (mGiftXDList != null) {
            Iterator<Product> it = mGiftXDList.iterator();
            while (it.hasNext()) {
                Product p = it.next();
                if (p.getId() == id) {
                    return p;
                }
            }
        }
        return null;
    }

    public void loadGiftOption() {
        HttpHelper.getGiftNumberDesList(mRequestHandler, mContext);
    }

    public void loadYbGiftData() {
        // The reply comes back on mRequestHandler and is parsed in handleHttpResponse.
        HttpHelper.getProductList(mRequestHandler, mContext, "0", "1,2,9");
    }

    private void loadXdGiftData() {
        HttpHelper.getProductList(mRequestHandler, mContext, "0", "1");
    }

    /**
     * Returns 0 for an unknown id or an empty free list.
     */
    public int getFreeGiftCount(int id) {
        if (!mGiftFreeList.isEmpty()) {
            Iterator<Product> it = mGiftFreeList.iterator();
            while (it.hasNext()) {
                Product gift = it.next();
                if (gift.getId() == id) {
                    return gift.getQuantity();
                }
            }
        }
        return 0;
    }

    /**
     * Subtracts count from the stock and does not set it. There is no lower limit: stock 1 with
     * count 3 gives -2, and the tick then shows the waiting bar again because the stock is ≤ 0.
     */
    public void setFreeGiftCount(int id, int count) {
        if (!mGiftFreeList.isEmpty()) {
            synchronized (mLock) {
                Iterator<Product> it = mGiftFreeList.iterator();
                while (it.hasNext()) {
                    Product gift = it.next();
                    if (gift.getId() == id) {
                        gift.setQuantity(gift.getQuantity() - count);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Only messages whose what is 1 are handled. arg1 picks the reply type and obj carries the
     * JSON string. Any other arg1 value is ignored.
     */
    public void handleHttpResponse(Message msg) {
        if (checkNetworkMsg(msg)) {
            String str = (String) msg.obj;
            Gson gson = new Gson();
            switch (msg.arg1) {
                //鸭币
                case 100013:
                    ProductListResult ybGiftlistResult = gson.fromJson(str, ProductListResult.class);
                    if (ybGiftlistResult != null && ybGiftlistResult.isSuccess()) {
                        mGiftYBList = ((ResultList) ybGiftlistResult.getResult_data()).getResult();

                        if (mGiftYBList != null) {
                            // The free list is rebuilt from scratch and every free gift restarts
                            // at zero, so a reload drops any stock built up before.
                            mGiftFreeList.clear();
                            for (Product p : mGiftYBList) {
                                if (p.getCurrency_type() == GIFT_FREE) {
                                    p.setStartTime(System.currentTimeMillis());
                                    p.setQuantity(0);
                                    mGiftFreeList.add(p);
                                }
                            }
                            if (!mGiftFreeList.isEmpty() && !mIsLivingHost) {
                                // Clearing pending ticks first keeps repeated replies from running
                                // several ticks at the same time.
                                mRefreshHandler.removeMessages(0);
                                mRefreshHandler.sendEmptyMessageDelayed(0, GIFT_REFERSH_TIME);
                            }
                        }
                        // Both page lists are cleared before splitting, so a reload replaces the
                        // pages instead of adding to them.
                        mYBGiftDatas.clear();
                        mYBHorGiftDatas.clear();
                        giftListSplit(mGiftYBList, true);
                        giftListSplitForHor(mGiftYBList);
                    } else {
                        WLog.d(TAG, "get product list for yb failed for result is null or is failed");
                    }
                    break;
                //星豆
                case 100014:
                    ProductListResult wbdGiftlistResult = gson.fromJson(str, ProductListResult.class);
                    if (wbdGiftlistResult != null && wbdGiftlistResult.isSuccess()) {
                        mGiftXDList = ((ResultList) wbdGiftlistResult.getResult_data()).getResult();
                    } else {
                        WLog.d(TAG, "get product list for wbd failed for result is null or is failed");
                    }
                    break;
                case 100015:
                    GiftNumDescListResult numDescListResult = gson.fromJson(str, GiftNumDescListResult.class);
                    if (numDescListResult != null && numDescListResult.isSuccess()) {
                        mGiftNumberList = (ArrayList<GiftNumberDesc>) numDescListResult.getResult_data();
                    } else {
                        WLog.d(TAG, "get product list for yb failed for result is null or is failed");
                    }
                    break;
            }
        }
    }

    /**
     * Splits the list into pages of 8. For example, 19 products give pages of 8, 8 and 3. Exactly
     * 16 give two pages and no empty third page, because the size-8 branch wins at the last index.
     * An empty list gives no pages.
     */
    private void giftListSplitForHor(ArrayList<Product> products) {
        ArrayList<Product> mProdcuts = new ArrayList<Product>();
        for (int i = 0; i < products.size(); i++) {
            mProdcuts.add(products.get(i));
            if (mProdcuts.size() == 8) {
                mYBHorGiftDatas.add(mProdcuts);
                mProdcuts = new ArrayList<Product>();
            } else if (i == products.size() - 1)
                mYBHorGiftDatas.add(mProdcuts);
        }
    }

    /**
     * The yb branch splits the list into pages of 10, so 23 products give pages of 10, 10 and 3.
     */
    private void giftListSplit(ArrayList<Product> products, boolean yb) {
        ArrayList<Product> mProdcuts = new ArrayList<Product>();
        if (yb) {
            for (int i = 0; i < products.size(); i++) {
                mProdcuts.add(products.get(i));
                if (mProdcuts.size() == 10) {
                    mYBGiftDatas.add(mProdcuts);
                    mProdcuts = new ArrayList<Product>();
                } else if (i == products.size() - 1)
                    mYBGiftDatas.add(mProdcuts);
            }
        } else {
            for (int i = 0; i < products.size(); i++) {
                mProdcuts.add(products.get(i));
                if (mProdcuts.size() == 10) {
                    mXDGiftDatas.add(products);
                    mProdcuts = new ArrayList<Product>();
                } else if (i == products.size() - 1)
                    mXDGiftDatas.add(products);
            }
        }
    }

    /**
     * Rounds the page count up: 23 products give 2 + 1 = 3 pages, and 20 give 2.
     */
    private int getListPage(ArrayList<Product> products) {
        return products.size() % 10 == 0 ? (products.size() / 10) :
                products.size() / 10 + 1;
    }

    /**
     * msg.what == 1 is the only value treated as a usable network reply.
     */
    protected boolean checkNetworkMsg(Message msg) {
        return (msg.what == 1);
    }

    /**
     * Holds the manager only weakly, so pending replies do not keep it alive. A reply that arrives
     * after the manager is collected is dropped.
     */
    public static class GiftHandler extends Handler {
        protected WeakReference<GiftManager> mManager;

        public GiftHandler(GiftManager manager) {
            super();
            mManager = new WeakReference<GiftManager>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            GiftManager manager = mManager.get();
            if (manager != null) {
                manager.handleHttpResponse(msg);
            }
        }
    }

    private Animation.AnimationListener mAnimListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (mGifImageContent != null) {
                mGifRemoveHandler.sendEmptyMessage(0);
            }
        }
    };

    /**
     * Views are always appended, so removing index 0 takes away the oldest image first.
     */
    private Handler mGifRemoveHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (mGifImageContent != null && mGifImageContent.getChildCount() > 0) {
                mGifImageContent.removeViewAt(0);
            }
        }
    };

    public interface Callback {
        public void onStart(long total);

        public void onProgress(long progress);

        public void onFinish();
    }

}
