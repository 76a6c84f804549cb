/*
 * Shows a paged, pull-to-refresh list of forum users for one game's ask block, in one of three
 * modes chosen by the type extra: an expert group, a monthly ranking by accepted answers, or a
 * famous group. Setup waits until onActivityDisplayFinished, which reads the extras, binds the
 * views, makes this activity the MessagePage data source and starts a refresh. doRefresh and
 * doLoadMore call loadData, and each reply arrives in handleHttpResponse and fills ItemAdapter.
 * mPageNum is shared by both sides: loading more increments it, each reply overwrites it, and page
 * 0 clears the list. In checkbox mode, the default, row taps toggle up to three user ids, and the
 * right button stores them in the app settings before finishing.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.engine.MainHandler;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.seldaro.yxgllib.ui.widget.HeadView;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.WLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * As the MessagePage data source it supplies doRefresh and doLoadMore, and both send their
 * requests through loadData.
 */
public class BBSUserListView extends NewBaseActivity implements View.OnClickListener, MessagePage.MessagePageDataSource {
    public final static String EXTRA_GAME_ID = "game_id";
    public final static String EXTRA_TYPE = "type";
    /**
     * Read with a default of true, so a caller must pass false explicitly to get the plain list
     * with no selection.
     */
    public static final String EXIRAL_USE_CHECKBOX = "checkbox";; // 使用checkbox
    /**
     * For any other type value, loadData sends no request, and rows keep every field visible
     * because the per-mode switch in getView hides nothing.
     */
    public final static int TYPE_ZHUANJIA = 0;// 专家，达人榜，名人堂类型，从0依次到2
    public final static int TYPE_BEICAINA = 1;
    public final static int TYPE_MINGREN = 2;

    private int mGameId;
    /**
     * Derived in initArugment from mGameId and the ask block type, and passed to every request in
     * loadData.
     */
    private int mBlockId; // 问答版块ID
    private int mType;
    private boolean mIsShowCheckbox;

    private ImageView mBackBtn;
    private MessagePage mMessagePage;
    private TextView tvTitle;
    private TextView mRightTextView;
    private ItemAdapter mAdapter; 
    /**
     * Page number of the last reply, starting at 0. doLoadMore increments it before requesting the
     * next page, and each successful reply overwrites it with the server's value.
     */
    private int mPageNum;
    /**
     * Treated as a page count: more pages exist while it differs from mPageNum + 1. For example, a
     * total of 3 with page 2 loaded means there are no more pages.
     */
    private int mTotalPageNum;
    
    /**
     * Selected user ids, stored as decimal strings. The checkbox listener caps the list at three,
     * and getView reads it to draw each row's check state.
     */
    private List<String> mListDataCheckbox = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbs_userlist);
    }

    /**
     * Extras and views are read here rather than in onCreate, which only sets the layout.
     */
    @Override
    public void onActivityDisplayFinished() {
        super.onActivityDisplayFinished();
        init();
    }

    /**
     * Missing extras give game id 0 and type 0, which is the expert list.
     */
    private void initArugment() {
        mGameId = getIntent().getIntExtra(EXTRA_GAME_ID, 0);
        mType = getIntent().getIntExtra(EXTRA_TYPE, 0);
        mIsShowCheckbox = getIntent().getBooleanExtra(EXIRAL_USE_CHECKBOX, true);
        mBlockId = CommonUtils.getBlockId(mGameId, CSProto.eBlockType.E_Block_TypeAsk);
    }

    private void init() {
        initArugment();
        mPageName = "BBSUserListView";
        tvTitle = (TextView) findViewById(R.id.title);
        mMessagePage = (MessagePage) findViewById(R.id.messagepage);
        tvTitle.setText(R.string.perfession_title);
        mRightTextView = (TextView) findViewById(R.id.tvRight);
        // In checkbox mode the right button confirms: it writes the current selection to the
        // settings and closes the screen.
        if (mIsShowCheckbox) {
            mRightTextView.setText(R.string.makesure);
            mRightTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AppEngine.getInstance().getSettings().setInviteZhuanJiaData(mListDataCheckbox);
                    finish();
                }
            });
        } else {
            mRightTextView.setText(R.string.bbs_chengwei_zhuanjia);
            mRightTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
        }
        
        mBackBtn = (ImageView) findViewById(R.id.ivBack);
        mBackBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mAdapter = new ItemAdapter(this);
        mMessagePage.setRefreshMode(PullToRefreshBase.Mode.BOTH);
        mMessagePage.setAdapter(mAdapter);
        mMessagePage.setDataSource(this);
        // Tap handler for plain mode: it logs an analytics event named after the current mode. The
        // header count is subtracted because list positions include header views.
        mMessagePage.setOnListViewItemClickListener(new MessagePage.OnListViewItemClickListener() {

            @Override
            public void onListViewItemClick(AdapterView<?> parent, View view, int position, long id) {
                CSProto.StForumUser sUser = mAdapter.getItem(position - mMessagePage.getHeaderViewsCount());
                switch (mType) {
                case TYPE_ZHUANJIA: {
                    MobclickAgent.onEvent(getContext(), "54", "expert");
                    break;
                }
                case TYPE_BEICAINA: {
                    MobclickAgent.onEvent(getContext(), "54", "rank");
                    break;
                }
                case TYPE_MINGREN: {
                    MobclickAgent.onEvent(getContext(), "54", "famous");
                    break;
                }
                }
                Bundle arg = new Bundle();
                arg.putInt("userId", sUser.getUserId());
            }
        });
        // Checkbox mode registers its own row-tap listener, which toggles the tapped user's
        // selection.
        if (mIsShowCheckbox) {
            /**
             * 点击checkbox
             */
            mMessagePage.setOnListViewItemClickListener(new MessagePage.OnListViewItemClickListener() {

                @Override
                public void onListViewItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CSProto.StForumUser sUser = mAdapter.getItem(position - mMessagePage.getHeaderViewsCount());
                    if (sUser != null) {
                        // The limit test runs first. With three users already chosen, tapping a
                        // new one shows the limit toast, while tapping a chosen one passes to the
                        // self check and is then removed. The current user can never be added.
                        if (mListDataCheckbox.size() > 2 && !mListDataCheckbox.contains("" + sUser.getUserId())) {
                            Toast.makeText(getContext(), R.string.bbs_invite_zhuanjia_limite, Toast.LENGTH_SHORT)
                                    .show();// 最多三名专家
                        } else if (AppEngine.getInstance().getSettings().getUserId() == sUser.getUserId()) {
                            // 不能选择自己
                            Toast.makeText(getContext(), R.string.bbs_invite_zhuanjia_cannot_self, Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            // Toggles the id, removing it if present and adding it otherwise.
                            // notifyDataSetChanged then redraws the check images.
                            if (mListDataCheckbox.contains(String.valueOf(sUser.getUserId()))) {
                                mListDataCheckbox.remove(String.valueOf(sUser.getUserId()));
                            } else {
                                mListDataCheckbox.add(String.valueOf(sUser.getUserId()));
                            }
                            mAdapter.notifyDataSetChanged();
                        }

                    }

                }
            });
        }

        // Starts the first load only after the adapter, data source and listeners are all in
        // place.
        mMessagePage.performRefresh();
    }

    /**
     * Replies are routed by msg.arg1: 54 carries GetForumRankSC from the rank request, and 49
     * carries SpecialGroupListSC from the group request. The progress dialog is removed before the
     * network check, so it closes on failures too.
     */
    @Override
    public void handleHttpResponse(Message msg) {
        removeProgressDialog();
        if (checkNetworkMsg(msg)) {
            switch (msg.arg1) {
            case 54: {
                CSProto.GetForumRankSC sc = (CSProto.GetForumRankSC) msg.obj;
                int result = sc.getRet().getNumber();
                if (result == CSProto.eCommRet.Succ.getNumber()) {
                    mPageNum = sc.getPageNum();
                    // The server's total is kept as a page count for the hasMore test below.
                    mTotalPageNum = sc.getTotalNum();
                    WLog.d("phil", "mPageNum:" + mPageNum + " mTotalPageNum:" + mTotalPageNum);
                    // Page 0 replaces the list contents and any later page appends to them.
                    mAdapter.addData(sc.getUsersList(), mPageNum==0);
                    mAdapter.notifyDataSetChanged();
                    // For example, a total of 4 with page 1 loaded gives hasMore true; with page 3
                    // loaded it gives false.
                    boolean hasMore = (mTotalPageNum != mPageNum + 1);
                    mMessagePage.completeRefresh(hasMore, true);
                } else if (result == 6) {
                    mMessagePage.completeRefresh(false, true);
                } else {
                    mMessagePage.completeRefresh(false, false);
                }

                break;
            }            
            case 49: {
                CSProto.SpecialGroupListSC specialSC = (CSProto.SpecialGroupListSC) msg.obj;
                int resultSpecial = specialSC.getRet().getNumber();
                if (resultSpecial == CSProto.eCommRet.Succ.getNumber()) {
                    // A reply whose group type does not match this screen's mode returns before
                    // completeRefresh, so it changes neither the list nor the page state.
                    if (mType == TYPE_ZHUANJIA
                            && specialSC.getGroupType() != CSProto.eForumGroupType.E_ForumGroupType_Expert) {
                        return;
                    }
                    if (mType == TYPE_MINGREN
                            && specialSC.getGroupType() != CSProto.eForumGroupType.E_ForumGroupType_Superior) {
                        return;
                    }
                    // Page and total are updated only when the reply carries them. Otherwise the
                    // earlier values stay and feed the hasMore test.
                    if (specialSC.hasPageNum()) {
                        mPageNum = specialSC.getPageNum();
                    }
                    if (specialSC.hasTotalNum()) {
                        mTotalPageNum = specialSC.getTotalNum();
                    }
                    // Page 0 replaces the list and later pages append; the refresh ends as for 54.
                    mAdapter.addData(specialSC.getUsersList(), mPageNum == 0);
                    mMessagePage.completeRefresh(mTotalPageNum != mPageNum + 1, true);
                    // Both branches redraw the list and pass the new users to getItemPic. A
                    // negative page number does neither.
                    if (mPageNum == 0) {
                        mAdapter.notifyDataSetChanged();
                        getItemPic(specialSC.getUsersList());
                    } else if (mPageNum > 0) {
                        mAdapter.notifyDataSetChanged();
                        getItemPic(specialSC.getUsersList());
                    }

                    if (mPageNum == (mTotalPageNum - 1)) {

                    }
                } else if (resultSpecial == 6 || resultSpecial == 5) {
                    mMessagePage.completeRefresh(false, true);

                } else {
                    MainHandler.showFaultToast(getContext(), resultSpecial);
                    mMessagePage.completeRefresh(false, false);
                }
                break;
            }
            }
        }
    }

    /**
     * Handles the logo and right-button ids: the logo closes the screen, and the right button
     * either saves the selection, as the listener set in init does, or works by mode.
     */
    @Override
    public void onClick(View view) {
        int nId = view.getId();
        if (nId == R.id.llLogo) {
            finish();
        } else if (nId == R.id.tvRight) {
            if (mIsShowCheckbox) {
                AppEngine.getInstance().getSettings().setInviteZhuanJiaData(mListDataCheckbox);
                finish();
            } else {
                // Only the expert and famous modes build a help bundle, each naming a different
                // guide page under the same help title. The rank mode does nothing here.
                switch (mType) {
                case TYPE_ZHUANJIA:
                    Bundle b = new Bundle();
                    b.putString("fileName", "ask_expert_guide.html");
                    b.putString("title", getString(R.string.bbs_help));
                    break;
                case TYPE_MINGREN:
                    Bundle bMingRen = new Bundle();
                    bMingRen.putString("fileName", "ask_famous_guide.html");
                    bMingRen.putString("title", getString(R.string.bbs_help));
                    break;
                }
            }
        }
    }

    /**
     * Returns at once for a null or empty list. Otherwise it walks every user's head-picture URL
     * in order.
     */
    private void getItemPic(List<CSProto.StForumUser> li) {
        if (li == null || li.size() <= 0) {
            return;
        }
        for (int i = 0; i < li.size(); i++) {
            String url = li.get(i).getUserHeadPic();
            String name = url.replaceAll(":", "").replaceAll("/", "");
        }
    }
    
    /**
     * Caches a row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    static class ViewHolder {
        TextView tvPaiHang;
        TextView tvName;
        HeadView headView;
        TextView tvIntroduce;
        TextView tvReplyNum;
        TextView tvCaiNaNum;
        ImageView ivSelect;
        RelativeLayout rlPaiHang;
    }
    
    /**
     * Backs the list with users in reply order. It reads the outer activity's mode and selection,
     * so rows reflect them on every redraw.
     */
    class ItemAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context mContext;

        /**
         * Filled only through addData; the adapter's position lookups index straight into it.
         */
        private List<CSProto.StForumUser> mDataList = new ArrayList<CSProto.StForumUser>();
        
        public ItemAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            this.mContext = context;
        }
        

        /**
         * Binds one user to a row, inflating a new layout only when no recycled view is offered.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.bbs_userlist_item, null);
                viewHolder.rlPaiHang = (RelativeLayout)convertView.findViewById(R.id.rlPaiHang);
                viewHolder.tvPaiHang = (TextView)convertView.findViewById(R.id.tvPaiHang);
                viewHolder.tvName = (TextView)convertView.findViewById(R.id.tvName);
                viewHolder.headView = (HeadView)convertView.findViewById(R.id.headView);
                viewHolder.tvIntroduce = (TextView)convertView.findViewById(R.id.tvIntroduce);
                viewHolder.tvReplyNum = (TextView)convertView.findViewById(R.id.tvReplyNum);
                viewHolder.tvCaiNaNum = (TextView)convertView.findViewById(R.id.tvCaiNaNum);
                viewHolder.ivSelect = (ImageView)convertView.findViewById(R.id.ivSelect);
                convertView.setTag(viewHolder); 
            } else {
                viewHolder = (ViewHolder)convertView.getTag(); 
            }
            final CSProto.StForumUser sUser = getItem(position);
            // The check image shows whether this user's id, as a string, is in the selection list.
            if (mIsShowCheckbox) {
                viewHolder.ivSelect.setVisibility(View.VISIBLE);
                if (mListDataCheckbox.contains(String.valueOf(sUser.getUserId()))) {
                    viewHolder.ivSelect.setImageResource(R.drawable.btn_zhuanjia_checkbox_pressed);
                } else {
                    viewHolder.ivSelect.setImageResource(R.drawable.btn_zhuanjia_checkbox_normal);
                }
            } else {
                viewHolder.ivSelect.setVisibility(View.GONE);
                // In plain mode, a tap on the avatar logs the same per-mode analytics event as a
                // row tap.
                viewHolder.headView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        switch (mType) {
                        case TYPE_ZHUANJIA: {
                            MobclickAgent.onEvent(getContext(), "54", "expert");
                            break;
                        }
                        case TYPE_BEICAINA: {
                            MobclickAgent.onEvent(getContext(), "54", "rank");
                            break;
                        }
                        case TYPE_MINGREN: {
                            MobclickAgent.onEvent(getContext(), "54", "famous");
                            break;
                        }
                        }
                        Bundle arg = new Bundle();
                        arg.putInt("userId", sUser.getUserId());
                    }
                });
            }
            // Rank label from the 1-based position. Numbers below 10 get a space on each side to
            // pad their width, so position 4 shows " 5 " and position 12 shows "13 ".
            int lou = position + 1;
            if (lou < 10) {
                viewHolder.tvPaiHang.setText(" " + lou + " ");
            } else {
                viewHolder.tvPaiHang.setText(lou + " ");
            }
            // Ranks 1 to 3 are replaced by circled digits at size 26, each in its own color. Every
            // other row is reset to size 18 grey, so a recycled row does not keep a top-three
            // style.
            switch (lou) {
                case 1:
                    viewHolder.tvPaiHang.setTextSize(26);
                    viewHolder.tvPaiHang.setTextColor(0xFFFF3B30);
                    viewHolder.tvPaiHang.setText("①");
                    break;
                case 2:
                    viewHolder.tvPaiHang.setTextSize(26);
                    viewHolder.tvPaiHang.setTextColor(0xFFFF7200);
                    viewHolder.tvPaiHang.setText("②");
                    break;
                case 3:
                    viewHolder.tvPaiHang.setTextSize(26);
                    viewHolder.tvPaiHang.setTextColor(0xFFFFB309);
                    viewHolder.tvPaiHang.setText("③");
                    break;
                default:
                    viewHolder.tvPaiHang.setTextSize(18);
                    viewHolder.tvPaiHang.setTextColor(0xFF999999);
                    break;
            }
            viewHolder.headView.setHeadAndFlag(sUser, mContext);
            // Users with no name show the username_tips format filled with their user id.
            if (TextUtils.isEmpty(sUser.getUserName())) {
                viewHolder.tvName.setText(String.format(mContext.getResources().getString(R.string.username_tips), sUser.getUserId()));
            } else {
                viewHolder.tvName.setText(sUser.getUserName());
            }
            // The introduction line comes from getMingRenDescribe and may be empty. The mode
            // switch below can override it.
            viewHolder.tvIntroduce.setText(getMingRenDescribe(sUser.getUserGroupsList()));
            viewHolder.tvReplyNum.setText("回复数：" + sUser.getPostNum());
            viewHolder.tvCaiNaNum.setText("被采纳数：" + sUser.getGoodNum());
            // These four views are made visible on every bind, so a recycled row starts fully
            // shown before the mode switch hides fields.
            viewHolder.tvPaiHang.setVisibility(View.VISIBLE);
            viewHolder.tvIntroduce.setVisibility(View.VISIBLE);
            viewHolder.tvReplyNum.setVisibility(View.VISIBLE);
            viewHolder.tvCaiNaNum.setVisibility(View.VISIBLE);
            switch (mType) {
            // 专家榜
            case TYPE_ZHUANJIA:
                viewHolder.tvPaiHang.setVisibility(View.GONE);
                viewHolder.rlPaiHang.setVisibility(View.GONE);
                // The expert mode shows both counts on the introduction line and hides the rank
                // column and the separate count views.
                viewHolder.tvIntroduce.setText("被采纳：" + sUser.getGoodNum() + "  |  回复：" + sUser.getPostNum());
                viewHolder.tvReplyNum.setVisibility(View.GONE);
                viewHolder.tvCaiNaNum.setVisibility(View.GONE);
                break;
            case TYPE_BEICAINA:
                viewHolder.tvReplyNum.setVisibility(View.GONE);
                viewHolder.tvCaiNaNum.setVisibility(View.GONE);
                viewHolder.tvIntroduce.setText("被采纳数：" + sUser.getGoodNum());
                break;
            case TYPE_MINGREN:
                viewHolder.tvPaiHang.setVisibility(View.GONE);
                viewHolder.rlPaiHang.setVisibility(View.GONE);
                viewHolder.tvReplyNum.setVisibility(View.GONE);
                viewHolder.tvCaiNaNum.setVisibility(View.GONE);
                break;
            }
            
            
            
            return convertView;
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        /**
         * Positions come straight from the list, so an out-of-range position throws
         * IndexOutOfBoundsException.
         */
        @Override
        public CSProto.StForumUser getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the id cannot tell rows apart.
            return 0;
        }
        
        /**
         *  添加数据
         * @param list
         * @param needClear 是否清空
         */
        public void addData(List<CSProto.StForumUser> list, boolean needClear) {
            // Clears only when asked, so pages after the first accumulate in reply order.
            if (needClear) {
                mDataList.clear();
            }
            mDataList.addAll(list);
        }
    }
    
    /**
     * Returns the save1 text of the first group with id 4, or an empty string when the list is
     * null, empty or has no such group.
     */
    private String getMingRenDescribe(List<CSProto.StForumUserGroup> userGroup) {
        if (userGroup == null || userGroup.size() == 0) {
            return "";
        }
        String s = "";
        for (CSProto.StForumUserGroup group : userGroup) {
            if (group.getUserGroupId() == 4) {
                s = group.getSave1();
                break;
            }
        }
        return s;
    }
    
    /**
     * Maps the mode to a request: expert and famous both use the group-list call with different
     * group types, and the rank mode asks for the monthly ranking by accepted answers. The replies
     * return to handleHttpResponse as message kinds 49 and 54.
     */
    private void loadData(int pageNum) {
        WLog.d("phil", "load pageNum :" + pageNum);
        switch (mType) {
        case TYPE_ZHUANJIA: {
            HttpHelper.getSpecialGroupList(mHandler, mBlockId, CSProto.eForumGroupType.E_ForumGroupType_Expert, pageNum);
            break;
        }
        case TYPE_BEICAINA: {
            HttpHelper.getForumRank(mHandler, mBlockId, CSProto.eForumRank.E_ForumRank_GoodNum, CSProto.eForumRankSort.E_ForumRankSort_Month, pageNum);
            break;
        }
        case TYPE_MINGREN: {
            HttpHelper.getSpecialGroupList(mHandler, mBlockId, CSProto.eForumGroupType.E_ForumGroupType_Superior, pageNum);
            break;
        }
        }
    }


    /**
     * Increments the page number before sending, so the request asks for the page after the last
     * reply, e.g. page 1 after page 0.
     */
    @Override
    public boolean doLoadMore() {
        mPageNum++;
        loadData(mPageNum);
        return true;
    }


    /**
     * Always asks for page 0, whose reply clears the list before adding users.
     */
    @Override
    public boolean doRefresh() {
        loadData(0);
        return true;
    }
}
