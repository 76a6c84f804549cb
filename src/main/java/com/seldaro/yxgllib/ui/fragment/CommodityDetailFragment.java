/*
 * Shows the detail page of one goods item: a header with picture, name and either prices or stock,
 * above a list whose three tabs (summary text, successful trade records, contact text) work by
 * swapping adapters on one MessagePage. The goods data either arrives as GoodsStruct bytes in the
 * intent or comes from a detail request sent by the first refresh; either way it is copied into
 * fields, then loadUI and loadHeader fill the views. Trade records are fetched in pages of 20,
 * with mPageNum and mHasMore shared by doRefresh, doLoadMore and handleHttpResponse. Setup waits
 * for onActivityDisplayFinished, which registers for UI event 1014; onDestroy removes that
 * listener.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.protobuf.InvalidProtocolBufferException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.event.listener.UIEventListener;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.seldaro.yxgllib.ui.adapter.DealRecordListAdapter;
import com.seldaro.yxgllib.ui.adapter.DescTextAdapter;
import com.seldaro.yxgllib.ui.widget.RemindDownloadWanbaDialog;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 商品详情页
 */
public class CommodityDetailFragment extends NewBaseActivity implements
        View.OnClickListener, MessagePage.MessagePageDataSource, UIEventListener {

    public static final String KEY_GAME_ID = "key_game_id";
    
    /**
     * 商品详细信息
     */
    public static final String KEY_GOOD_INFO = "goodinfo";

    public static final String OPEN_TYPE = "openType";
    
    public static final String USER_ID = "userId";
    
    public static final String KEY_GOODS_TYPE = "type";
    
    /**
     * Intent key for the goods ID. It is read as an int with default 0 and sent with every detail
     * and trade record request.
     */
    public static final String ALL_CONTENT_GOODS_ID = "all_content_goods_id";
    
    /**
     * Intent key for a boolean, default true. False means the caller put the goods bytes under
     * KEY_GOOD_INFO, so no detail request is made.
     */
    public static final String NEED_GET_GOODS_INFO = "need_get_goods_info";

    /** 商品描述 */
    private static final int TYPE_EXPATLTION = 1;

    /** 记录收货 */
    private static final int TYPE_RECORDADAPTER = 2;

    /** 我的联系方式 */
    private static final int TYPE_CONTACT = 3;

    /** 当前tab索引 */
    private int mCurrentType = TYPE_EXPATLTION;
    
    /**
     * Page number the next trade record request asks for. It is reset to 0 on refresh and on a new
     * detail reply, and is otherwise set from each reply's current page plus one.
     */
    private int mPageNum = 0;
    
    /**
     * True when the last trade record reply had rows and was not the last page. It decides whether
     * the record tab also allows pulling up for more.
     */
    private boolean mHasMore = false;
    
    private boolean mIsCash = true;

    /** 商品ID */
    private int mGoodId;
    
    /**
     * -1 means no game ID is known yet, and onClick then skips the analytics event that carries
     * it.
     */
    private int mGameId = -1;

    /** 商品描述 **/
    private TextView mGoodExplation;

    /** 领取记录 **/
    private TextView mDealRecord;

    /** 我的联系方式 */
    private TextView mContact;

    private ImageView mLine1;
    private ImageView mLine2;
    private ImageView mLine3;
    
    private TextView mExCommodityPrice;
    
    private ImageView mImageBack;

    private MessagePage mMessager;
    
    private ImageView mCommodityImage;
    
    private TextView mCommodityName;
    
    private TextView mCommodityPrice;
    
    /**
     * Current goods message. Buying, the header and the button state all read it; updateStoreCount
     * replaces it with a rebuilt copy because protobuf messages are immutable.
     */
    private CSProto.GoodsStruct mGoodInfo;
    
    /**
     * loadHeader shows only element 0, so the list must hold at least one URL.
     */
    private List<String> mPicUrl;
    
    private String mGoodname;
    
    /**
     * Prices are kept as doubles. For goods type 1 the price is shown cast to int, so 12.9 shows
     * as 12.
     */
    private double mCurrentPrice,mOriginalPrice;
    
    private String mSummary;
    
    private String mContactWay;

    /** appear in TYPE_EXPATLTION **/
    private DescTextAdapter mExplationAdapter;

    /** appear in TYPE_RECORDADAPTER **/
    private DealRecordListAdapter mRecordAdapter;
    
    /**
     * Holds the contact text for the third tab; unlike the summary adapter it allows copying.
     */
    private DescTextAdapter mContactAdapter;
    
    private View mBottomLine;

    private TextView mBuy;
    
    private TextView mWanbaeggNum;
    
    private TextView mEggNum;
    
    private TextView mStock;
    
    private TextView mStockNum;
    
    /**
     * Starts true, is then taken from the intent, and is set false once a detail reply is applied,
     * so later refreshes only reload trade records.
     */
    private boolean mIsNeedGetGoodsInfo = true;
    
    private LayoutInflater mInflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only the layout and skin are set here; views, data and listeners are set up later in
        // onActivityDisplayFinished.
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.commoditydetail_layout);
        setConvertView(R.id.rel_commodity_detail_container);
        applySkin();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the 1014 listener added in registerEvent, so stock updates no longer reach this
        // page after it is destroyed.
        unRegisterEvent();
    }
    
    /**
     * Inflates the header and binds its views, with the summary tab selected: its text view is
     * disabled and its underline shown. Data is filled in only if the goods info is already known;
     * otherwise the detail reply calls loadHeader after this.
     */
    private View initHeader() {
        mInflater = LayoutInflater.from(getContext());
        View header = mInflater.inflate(R.layout.commoditydetail_headerview,
                null);
        mCommodityImage = (ImageView) header
                .findViewById(R.id.commodityImage);
        mCommodityName = (TextView) header.findViewById(R.id.commodityName);
        
        mCommodityPrice = (TextView) header.findViewById(R.id.commodityPrice);
        mExCommodityPrice = (TextView) header.findViewById(R.id.exCommodityPrice);
        
        mGoodExplation = (TextView) header.findViewById(R.id.explanation);
        mLine1 = (ImageView) header.findViewById(R.id.belowline1);
        mLine2 = (ImageView) header.findViewById(R.id.belowline2);
        mLine3 = (ImageView) header.findViewById(R.id.belowline3);
        
        mWanbaeggNum = (TextView) header.findViewById(R.id.wanbaeggNum);
        mStock = (TextView) header.findViewById(R.id.stock);
        mEggNum = (TextView) header.findViewById(R.id.eggNum);
        mStockNum = (TextView) header.findViewById(R.id.stockNum);

        mGoodExplation.setEnabled(false);
        mLine1.setVisibility(View.VISIBLE);

        mDealRecord = (TextView) header.findViewById(R.id.record);
        mContact = (TextView) header.findViewById(R.id.contact);
        
        if(!mIsNeedGetGoodsInfo) {
            loadHeader();
        }
        
        return header;
    }
    
    /**
     * Goods type number 0 shows the current price and the struck-through original price. Type 1
     * hides both and shows the price as an integer plus remaining and total stock. Any other type
     * number leaves the visibility as inflated.
     */
    private void loadHeader() {
        ImageLoader.getInstance().displayImage(mPicUrl.get(0), mCommodityImage);
        mCommodityName.setText(mGoodname);
        if( mGoodInfo.getGoodsType().getNumber() == 0) {
            mCommodityPrice.setVisibility(View.VISIBLE);
            mExCommodityPrice.setVisibility(View.VISIBLE);
            mWanbaeggNum.setVisibility(View.GONE);
            mStock.setVisibility(View.GONE);
            mEggNum.setVisibility(View.GONE);
            mStockNum.setVisibility(View.GONE);
            mCommodityPrice.setText(String.format(getString(R.string.mine_order_adapter_good_price, mCurrentPrice)));
            mExCommodityPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG );
            mExCommodityPrice.setText(getResources().getString(R.string.shop_orginal_price) + mOriginalPrice);
        } else if(mGoodInfo.getGoodsType().getNumber() == 1){
            mCommodityPrice.setVisibility(View.GONE);
            mExCommodityPrice.setVisibility(View.GONE);
            mWanbaeggNum.setVisibility(View.VISIBLE);
            mStock.setVisibility(View.VISIBLE);
            mEggNum.setVisibility(View.VISIBLE);
            mStockNum.setVisibility(View.VISIBLE);
            mWanbaeggNum.setText(R.string.commodity_detail_wanbaegg_price);
            mStock.setText(R.string.commodity_detail_goods_stock);
            mEggNum.setText(String.valueOf((int)mCurrentPrice));
            // A total of 0 or less shows 0 of 0 rather than the remaining count; for example,
            // remain 5 with total 0 shows 0 and 0.
            if(mGoodInfo.getTotalAmount() > 0){
                mStockNum.setText((Html.fromHtml(String.format(getString(R.string.commodity_detail_goods_stocknum), mGoodInfo.getRemainNum(), mGoodInfo.getTotalAmount()))));
            }else{
                mStockNum.setText((Html.fromHtml(String.format(getString(R.string.commodity_detail_goods_stocknum), 0, 0))));
            }
        }
    }

    private void refreshIndicator(int mIndex) {
    }

    @Override
    public void onActivityDisplayFinished() {
        super.onActivityDisplayFinished();
        // Registration comes first, so a 1014 stock event can be handled once the page is set up.
        registerEvent();
        // Must run before init, which reads mIsNeedGetGoodsInfo and, when it is false, mGoodInfo.
        initArugment();
        init();
        setSlashFunction(0, R.id.rel_commodity_detail_container);
    }

    private void initArugment() {
        // A missing extra gives ID 0, which is then used in every request.
        mGoodId = getIntent().getIntExtra(ALL_CONTENT_GOODS_ID, 0);
        mIsNeedGetGoodsInfo = getIntent().getBooleanExtra(NEED_GET_GOODS_INFO, true);
        // With the flag false the caller passes the goods info itself, as GoodsStruct bytes under
        // KEY_GOOD_INFO, and the page is filled from it as from a detail reply.
        if (!mIsNeedGetGoodsInfo) {
            try {
                mGoodInfo = CSProto.GoodsStruct.parseFrom(getIntent().getByteArrayExtra(KEY_GOOD_INFO));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            // Copies the same fields that the detail reply handler copies, so loadUI and
            // loadHeader work the same on either path.
            mGoodname = mGoodInfo.getGoodsName();
            mCurrentPrice = mGoodInfo.getCurrentPrice();
            mOriginalPrice = mGoodInfo.getOriginalPrice();
            mSummary = mGoodInfo.getGoodsSummary();
            mContactWay = mGoodInfo.getContactText();
            mPicUrl = mGoodInfo.getGoodsPicUrlsList();
            mGameId = mGoodInfo.getGameId();
        }
    }

    /**
     * Sets up the list with pulling disabled, the summary adapter first and the back button. No
     * request is sent here; detail or record requests are sent from doRefresh.
     */
    private void init() {
        mPageName = "CommodityDetailFragment";

        mMessager = (MessagePage) findViewById(R.id.message);
        mMessager.setRefreshMode(PullToRefreshBase.Mode.DISABLED);
        mMessager.setDataSource(this);
        mMessager.setUseEmptyView(false);
        
        mExplationAdapter = new DescTextAdapter(getContext());
        mContactAdapter = new DescTextAdapter(getContext()); // 准备一个空数据的
        
        mBuy = (TextView) findViewById(R.id.buy);
        mBottomLine = (View)findViewById(R.id.line);

        // With known goods info the UI is built now and the record adapter gets the real goods
        // type. Otherwise an RMB-type placeholder adapter is used until the detail reply replaces
        // it.
        if(!mIsNeedGetGoodsInfo) {
            loadUI();
            mRecordAdapter = new DealRecordListAdapter(getContext(),
                    mGoodInfo.getGoodsType()); //准备一个空数据的
        }else {
            mRecordAdapter = new DealRecordListAdapter(getContext(),
                    CSProto.eGoodsType.ENUM_GOODS_TYPE_RMB); //准备一个空数据的
        }
        
        // The summary tab is shown first, matching the initial mCurrentType.
        mMessager.setAdapter(mExplationAdapter);
        mMessager.performRefresh();
        mImageBack = (ImageView) findViewById(R.id.back);
        mImageBack.setOnClickListener(this);
    }
    
    /**
     * Each call adds one more header view. It runs either from init, when info came in the intent,
     * or from the detail reply, which then clears mIsNeedGetGoodsInfo; since doRefresh asks for
     * details only while that flag is true, it runs once.
     */
    private void loadUI() {
        mMessager.addHeaderViewNoClickBg(initHeader());
        mExplationAdapter
                .setDataList(mSummary);
        mExplationAdapter.setCanUseCopyQQ(false);
        mBottomLine.setVisibility(View.VISIBLE);
        mContactAdapter.setDataList(mContactWay);
        mContactAdapter.setCanUseCopyQQ(true);
        
        // Type 0 always gets an enabled buy button. Type 1 depends on stock and purchase count.
        // Other types leave the button as inflated.
        if (mGoodInfo.getGoodsType().getNumber() == 0) {
            mBuy.setVisibility(View.VISIBLE);
            mBuy.setEnabled(true);
            mBuy.setText(R.string.commodity_detail_buy_rmb);
            mBuy.setOnClickListener(this);
        } else if (mGoodInfo.getGoodsType().getNumber() == 1) {
            refreshWanbaEggInfo();
        }

        // Each tab click sets mCurrentType, swaps the adapter, disables the chosen tab's text as
        // the selection mark and shows only that tab's underline.
        mGoodExplation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCurrentType = TYPE_EXPATLTION;
                mMessager.setAdapter(mExplationAdapter);
                refreshIndicator(mCurrentType);
                mGoodExplation.setEnabled(false);
                mDealRecord.setEnabled(true);
                mContact.setEnabled(true);
                mLine1.setVisibility(View.VISIBLE);
                mLine2.setVisibility(View.GONE);
                mLine3.setVisibility(View.GONE);
                // Only the record tab allows pulling; the summary and contact tabs have nothing to
                // reload.
                mMessager.setRefreshMode(PullToRefreshBase.Mode.DISABLED);
            }
        });

        mDealRecord.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCurrentType = TYPE_RECORDADAPTER;
                mMessager.setAdapter(mRecordAdapter);
                mGoodExplation.setEnabled(true);
                mDealRecord.setEnabled(false);
                mContact.setEnabled(true);
                mLine1.setVisibility(View.GONE);
                mLine2.setVisibility(View.VISIBLE);
                mLine3.setVisibility(View.GONE);
                // Pulling down to reload is always allowed on the record tab; pulling up for the
                // next page only while mHasMore is true.
                if(mHasMore) {
                    mMessager.setRefreshMode(PullToRefreshBase.Mode.BOTH);
                }else {
                    mMessager.setRefreshMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
            }
        });

        mContact.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCurrentType = TYPE_CONTACT;
                mMessager.setAdapter(mContactAdapter);
                mGoodExplation.setEnabled(true);
                mDealRecord.setEnabled(true);
                mContact.setEnabled(false);
                mLine1.setVisibility(View.GONE);
                mLine2.setVisibility(View.GONE);
                mLine3.setVisibility(View.VISIBLE);
                mMessager.setRefreshMode(PullToRefreshBase.Mode.DISABLED);
            }
        });
    }

    /**
     * Buyable only when stock remains and the user has not bought yet. With no stock and no
     * purchase, the button shows no stock. After a purchase it shows already bought whatever the
     * stock, e.g. remain 3 and buyTimes 1. Disabled states set no click listener.
     */
    private void refreshWanbaEggInfo() {
        if (mGoodInfo.getRemainNum() > 0 && mGoodInfo.getBuyTimes() < 1) { // 未售馨
            mBuy.setVisibility(View.VISIBLE);
            mBuy.setEnabled(true);
            mBuy.setText(R.string.commodity_detail_buy_wanbadan);
            mBuy.setOnClickListener(this);
        } else if (mGoodInfo.getRemainNum() <= 0
                && mGoodInfo.getBuyTimes() < 1) {
            mBuy.setVisibility(View.VISIBLE);
            mBuy.setEnabled(false);
            mBuy.setText(R.string.commodity_detail_no_stock);
        } else if (mGoodInfo.getBuyTimes() >= 1
                && mGoodInfo.getRemainNum() > 0) {
            mBuy.setVisibility(View.VISIBLE);
            mBuy.setEnabled(false);
            mBuy.setText(R.string.commodity_detail_already_buy);
        } else if (mGoodInfo.getBuyTimes() >= 1
                && mGoodInfo.getRemainNum() <= 0) {
            mBuy.setVisibility(View.VISIBLE);
            mBuy.setEnabled(false);
            mBuy.setText(R.string.commodity_detail_already_buy);
        } else {
            mBuy.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        final int resId = v.getId();

        if (resId == R.id.back) {
            finish();
        }
        
        // Type 1 goods on a build whose config reports isDingZhiBanVersion open the download
        // dialog. Everything else goes through analytics, then login or the order screen.
        if (resId == R.id.buy) {
            if (mGoodInfo.getGoodsType().getNumber() == 1 && AppEngine.getInstance().getAppConfig().isDingZhiBanVersion()) {
                
                final RemindDownloadWanbaDialog dialog = new RemindDownloadWanbaDialog(getContext());
                dialog.setDownloadButton(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty("http://res.example/pkgInstall/app_platform.apk")) {
                            try {
                                Uri uri = Uri.parse("http://res.example/pkgInstall/app_platform.apk");
                                // Opens the package URL with ACTION_VIEW; if no activity can
                                // start, the exception is only printed.
                                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(it);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                dialog.setCancleButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else {
                if (mGameId != -1) {
                    // The analytics event is sent only once a game ID is known.
                    MobclickAgent.onEvent(getContext(), "285", "Detail_" + mGameId);
                }
                // 判断用户是否登陆，没有登陆先去登陆
                if (LoginManager.getInstance().isLogin()) {
                    gotoSureOrderFragment();
                } else {
                    LoginManager.getInstance().doLogin(getContext());
                }
            }
            
        }
    }

    /**
     * 跳转到确认订单界面
     */
    private void gotoSureOrderFragment() {
        // 需要已获取用户信息
        if (AppEngine.getInstance().getLoginInfoManager().getUserInfos() != null) {
            // Does nothing if user info is not loaded. Type 0 goes straight to the order screen
            // with the game ID. Other types first compare the user's gold coins with the current
            // price: 50 coins against a price of 60 shows the not-enough toast.
            if(mGoodInfo.getGoodsType().getNumber() == 0) {
                IntentForwardUtils.gotoSureOrderActivity(CommodityDetailFragment.this, mGoodInfo, mGameId);
            }else {
                MobclickAgent.onEvent(getContext(), "208", "Buy");
                if (AppEngine.getInstance().getLoginInfoManager().getUserInfos().getForumUserInfo().getGoldCoins() >= mGoodInfo.getCurrentPrice()) {
                    IntentForwardUtils.gotoWanbaEggSureOrderFragment(CommodityDetailFragment.this, mGoodInfo);
                } else {
                    Toast.makeText(getContext(), getString(R.string.egg_not_enough), Toast.LENGTH_SHORT).show();
                }
            }
            
        }
    }

    @Override
    public void handleHttpResponse(Message msg) {
        if (!checkNetworkMsg(msg)) {
            if (msg.obj != null) {
                int cmd = (Integer) msg.obj;

                if (cmd == 318) { // 商品详情请求失败
                    mMessager.completeRefresh(true, false);
                    Toast.makeText(getContext(),
                            getString(R.string.network_erro), Toast.LENGTH_SHORT)
                            .show();
                }

                if (cmd == 75) { // 交易记录请求失败
                    mMessager.completeRefresh(true, false);
                }
            }
        } else {
            if (msg.arg1 == 318) {
                CSProto.GetGoodsDetailSC sc = (CSProto.GetGoodsDetailSC)msg.obj;
                if(sc != null && sc.getRet().getNumber() == 1) {
                    // A successful detail reply copies the goods fields, builds a record adapter
                    // with the real goods type and requests trade record page 0 before building
                    // the UI.
                    mGoodInfo = sc.getInfo();
                    mGoodname = sc.getInfo().getGoodsName();
                    mCurrentPrice = sc.getInfo().getCurrentPrice();
                    mOriginalPrice = sc.getInfo().getOriginalPrice();
                    mSummary = sc.getInfo().getGoodsSummary();
                    mContactWay = sc.getInfo().getContactText();
                    mPicUrl = sc.getInfo().getGoodsPicUrlsList();
                    mGameId = sc.getInfo().getGameId();
                    mRecordAdapter = new DealRecordListAdapter(getContext(),
                            mGoodInfo.getGoodsType());
                    mPageNum = 0;
                    HttpHelper.sendGetDealRecordListByGoodId(mHandler, mGoodId,
                            CSProto.eGoodsTradeStatus.E_GoodsTrade_Status_TradeSucc,
                            mPageNum, 20, mGoodInfo.getGoodsType());
                    
                    // loadUI must come first because it creates the header views through
                    // initHeader. initHeader skipped loadHeader because the flag was still true,
                    // so it is called explicitly next, and only then is the flag cleared.
                    loadUI();
                    loadHeader();
                    mIsNeedGetGoodsInfo = false;
                }
                
            } else if (msg.arg1 == 75) {
                CSProto.GetOrderListByWaySC sc = (CSProto.GetOrderListByWaySC) msg.obj;
                if (sc != null && sc.getRet().getNumber() == 1) {
                    List<CSProto.OrderStruct> orderList = sc.getOrdersList();
                    mRecordAdapter.setData(orderList,sc.getCurrentPageNum() == 0);
                    
                    mPageNum = sc.getCurrentPageNum();
                    int totoalPageNum = sc.getTotalPageNum();
                    // For example, current 0, total 3 and 20 rows gives true; current 2 of 3 gives
                    // false; an empty page gives false whatever the totals.
                    mHasMore = (mPageNum + 1) != totoalPageNum && (orderList.size() > 0)? true : false;
                    // 通知刷新和设置隐藏数据的属性
                    mMessager.completeRefresh(mHasMore,true);
                    
                    // Stores the page to request next, capped at the total. With current 0 and
                    // total 3 the next load asks for page 1; with total 0 it stays 0.
                    if(mPageNum < totoalPageNum) {
                        mPageNum++;
                    }
                    // Records also load while the summary or contact tab is shown; this keeps
                    // pulling disabled there.
                    if(mCurrentType != TYPE_RECORDADAPTER) {
                        mMessager.setRefreshMode(PullToRefreshBase.Mode.DISABLED);
                    }
                }
            }
        }
    }

    @Override
    public boolean doLoadMore() {
        // Asks for mPageNum, which the last reply already advanced. Like every record request here
        // it asks for 20 successful trades, filtered by the current goods type.
        HttpHelper.sendGetDealRecordListByGoodId(mHandler, mGoodId,
                CSProto.eGoodsTradeStatus.E_GoodsTrade_Status_TradeSucc,
                mPageNum, 20, mGoodInfo.getGoodsType());
        return true;
    }

    @Override
    public boolean doRefresh() {
        // Before details are known, a refresh fetches them, and the reply then starts the records;
        // after that a refresh restarts the records from page 0.
        if(mIsNeedGetGoodsInfo) {
            HttpHelper.sendGetGoosDetailByGoosId(mHandler, mGoodId);
        }else {
            mPageNum = 0;
            HttpHelper.sendGetDealRecordListByGoodId(mHandler, mGoodId,
                    CSProto.eGoodsTradeStatus.E_GoodsTrade_Status_TradeSucc,
                    mPageNum, 20, mGoodInfo.getGoodsType());
        }
        return true;
    }

    @Override
    public void handleUIEvent(Message msg) {
        switch(msg.what) {
        case 1014: // 购买商品后的库存更新事件
            updateStoreCount();
            break;
        default:
            break;
        }
    }
    
    /**
     * Adjusts the local copy after a purchase event: remaining stock minus one but not below 0,
     * and buyTimes plus one. For example, remain 1 and buy 0 become 0 and 1, and the button then
     * shows already bought. The stock text is rewritten here without the total > 0 check that
     * loadHeader makes.
     */
    private void updateStoreCount() {
        CSProto.GoodsStruct.Builder builder = CSProto.GoodsStruct.newBuilder(mGoodInfo);
        builder.setRemainNum(mGoodInfo.getRemainNum() - 1 >= 0 ? mGoodInfo.getRemainNum() - 1 : 0);
        builder.setBuyTimes(mGoodInfo.getBuyTimes() + 1);
        mGoodInfo = builder.build();
        mStockNum.setText(Html.fromHtml(String.format(getString(R.string.commodity_detail_goods_stocknum), mGoodInfo.getRemainNum(), mGoodInfo.getTotalAmount())));
        
        refreshWanbaEggInfo();
    }
    
    private void registerEvent() {
        // Listens only for event 1014, the one handleUIEvent acts on; unRegisterEvent removes the
        // same pair.
        AppEngine.getInstance().getEventController().addUIEventListener(1014, this);
    }
    
    private void unRegisterEvent() {
        AppEngine.getInstance().getEventController().removeUIEventListener(1014, this);
    }
}
