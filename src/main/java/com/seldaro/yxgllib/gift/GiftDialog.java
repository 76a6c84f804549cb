/*
 * A bottom-anchored gift dialog. The constructor measures the screen, builds the layout with a
 * paged gift grid that reports the chosen gift back through chooseGift, and loads the YB gift list
 * into a product adapter. The chosen Product and the count in the edit text are shared state, read
 * when the give button is pressed. That button checks the count and the user's balance for the
 * product's currency type before calling onSendGift. A preset-count popup fills the same edit
 * text, and the recharge button either opens recharge or starts login.
 */
package com.seldaro.yxgllib.gift;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.seldaro.common.Utils;
import com.seldaro.common.YSXUtils;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.model.GiftNumberDesc;
import com.seldaro.yxgllib.model.Product;
import com.seldaro.yxgllib.ui.adapter.GiftNumDescAdapter;
import com.seldaro.yxgllib.ui.adapter.ProductAdapter;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.seldaro.yxgllib.utils.WLog;

import java.util.ArrayList;

public class GiftDialog extends Dialog implements View.OnClickListener, DialogInterface.OnShowListener,
        DialogInterface.OnDismissListener, GiftListPageView.ChooseGiftCallBack
{
    private static final String TAG = GiftDialog.class.getSimpleName();
    private View mViewOutside;
    private Button mBtnRecharge; // 充值按钮
    private Button mBtnGive; // 赠送礼物
    /**
     * Currency list type last loaded by initData (1 for the XD list, 2 for the YB list); it is
     * passed to onRecharge.
     */
    private int mCurrentType; // 当前打开窗口类
    private GridView mGridView;
    private LinearLayout mGridViewTipView;

    private ProductAdapter mAdapter;
    private EditText mEdtGiftCount;
    private Context mContext;
    private ImageButton mIbtniNumMenu;
    /**
     * A new popup is made on each menu tap, and the item handler dismisses the latest one.
     */
    private PopupWindow mPopupWindow;

    private LinearLayout mLlGiftNum;
    private LinearLayout mLlGift; // 礼物布局
    private GiftManager mGiftManager;
    /**
     * Gift last picked in the page view. It is null until chooseGift runs, and while it is null
     * the give button does nothing but show a toast.
     */
    private Product mProduct;
    private GiftListPageView mGiftListPageView;
    private int mGiftPageSize;
    private boolean isLandScreen;
    /**
     * Display width read in the constructor and handed to GiftListPageView for its item sizing.
     */
    private int screenWidth;

    public GiftDialog(Context context, GiftManager giftManager, int giftPageSize, boolean isLand)
    {
        super(context, R.style.GiftDialogStyleBottom);
        mContext = context;
        mGiftManager = giftManager;
        mGiftPageSize = giftPageSize;
        isLandScreen = isLand;
        Window dialogWindow = this.getWindow();

        WindowManager wm = dialogWindow.getWindowManager();
        // The width must be read before initView, because initView creates the page view with
        // screenWidth; read later, the page view would size its grid from 0.
        screenWidth = wm.getDefaultDisplay().getWidth();

        initView();
        // Type 2 puts the YB list into the adapter at construction.
        initData(2);
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        lp.alpha = 0.9f;
        lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        this.setOnShowListener(this);
        this.setOnDismissListener(this);
    }

    /**
     * Resizes the window to the full display width and three quarters of its height, so a
     * 1920-pixel-high display gives 1440. Unlike the constructor, it sets a fixed height and drops
     * the horizontal centring.
     */
    public void update()
    {
        Window dialogWindow = this.getWindow();
        WindowManager wm = dialogWindow.getWindowManager();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.alpha = 0.9f;
        lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
        lp.width = wm.getDefaultDisplay().getWidth();
        lp.height = (int) (wm.getDefaultDisplay().getHeight() * 0.75);
        dialogWindow.setAttributes(lp);
    }

    public void setNumColumns(int num)
    {
        if (mGridView != null)
            mGridView.setNumColumns(num);
    }

    private void initView()
    {
        setContentView(R.layout.dialog_gift);
        mGridViewTipView = (LinearLayout) findViewById(R.id.ll_tip_view);
        mEdtGiftCount = (EditText) findViewById(R.id.edt_gift_count);

        mBtnRecharge = (Button) findViewById(R.id.btn_recharge);
        mBtnGive = (Button) findViewById(R.id.btn_give);
        mBtnRecharge.setOnClickListener(this);
        mBtnGive.setOnClickListener(this);
        mIbtniNumMenu = (ImageButton) findViewById(R.id.ibtn_num_menu);
        mIbtniNumMenu.setOnClickListener(this);
        mLlGiftNum = (LinearLayout) findViewById(R.id.ll_gift_num);
        mLlGift = (LinearLayout) findViewById(R.id.ll_gift_layout);

        // The page view reads its size and page count in its own constructor, so mGiftPageSize,
        // isLandScreen and screenWidth must already be set. The manager is attached right after,
        // before the pager lays out pages that read from it.
        mGiftListPageView = new GiftListPageView(this.getContext(), mGiftPageSize, isLandScreen, screenWidth);
        mLlGift.addView(mGiftListPageView);
        mGiftListPageView.setGiftManager(mGiftManager);
        mGiftListPageView.setCallBack(this);
        mAdapter = new ProductAdapter(mContext, mGiftManager, null);

        mEdtGiftCount.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {}

            @Override
            public void afterTextChanged(Editable s)
            {
                // Keeps the field from being empty or starting with a zero. Setting text here
                // fires this watcher again. Clearing the field gives "0" with the cursor after it,
                // and typing 5 after that "0" gives "05", which becomes "5" with the cursor at 1.
                int len = s.toString().length();
                if (len == 0)
                {
                    mEdtGiftCount.setText("0");
                    mEdtGiftCount.setSelection(1);
                }
                else
                {
                    if (len > 1)
                    {// 去掉最前面的0
                        if (s.toString().startsWith("0"))
                        {
                            mEdtGiftCount.setText(s.subSequence(1, len));
                            int selectionIndex = len - 1;
                            mEdtGiftCount.setSelection(selectionIndex);
                        }
                    }
                }
            }
        });
        mViewOutside = findViewById(R.id.v_outside);
        mViewOutside.setOnClickListener(this);
    }

    /**
     * Hides the tip view, then loads the XD list for type 1 or the YB list for type 2. A null list
     * leaves the adapter's data as it was, and any other type only records the type.
     */
    protected void initData(int type)
    {
        mGridViewTipView.setVisibility(View.GONE);
        ArrayList<Product> giftList = mGiftManager.getGiftXDList();
        if (giftList != null && type == 1)
        {
            mAdapter.changeData(giftList);
        }
        giftList = mGiftManager.getGiftYBList();
        if (giftList != null && type == 2)
        {
            mAdapter.changeData(giftList);
        }
        mCurrentType = type;
    }

    @Override
    public void onShow(DialogInterface dialog)
    {
        getUserXdYb();
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // Passes null to the manager call that GiftListPageView feeds with a grid holding free
        // gifts.
        mGiftManager.managerGiftWatingBar(null);
    }

    private void getUserXdYb()
    {
    }

    @Override
    public void onClick(View vs)
    {
        // Routes the three buttons. Giving runs a chain of checks, and each failed check shows a
        // toast and stops.
        if (vs == mBtnRecharge)
        {
            onRecharge(mCurrentType);
        }
        else if (vs == mIbtniNumMenu)
        {
            showPopupWindow(vs);
        }
        else if (vs == mBtnGive)
        {
            // Nothing is given until a gift has been tapped in the page view.
            if (mProduct == null)
            {
                YSXUtils.showToast(mContext, R.string.gift_choose_tip, Toast.LENGTH_LONG);
                return;
            }
            String giftNum = mEdtGiftCount.getText().toString();
            if (TextUtils.isEmpty(giftNum))
            {
                YSXUtils.showToast(mContext, R.string.gift_num_invalid, Toast.LENGTH_LONG);
                return;
            }
            Integer num;
            try
            {
                // Text that is not an int, including digits too long to fit, ends here with the
                // invalid-count toast.
                num = Integer.valueOf(giftNum);
            }
            catch (NumberFormatException e)
            {
                YSXUtils.showToast(mContext, R.string.gift_num_invalid, Toast.LENGTH_LONG);
                return;
            }
            if (num == null || num == 0)
            {
                YSXUtils.showToast(mContext, R.string.gift_num_invalid, Toast.LENGTH_LONG);
                return;
            }
            // Type 9 is the free currency type, the same value the page view flags as free in
            // chooseGift.
            int currencyType = mProduct.getCurrency_type();
            if (currencyType == 9)
            {// 免费礼物赠送下线制，只可用赠送一份
                long giftCount = mGiftManager.getFreeGiftCount(mProduct.getId());
                // A free gift goes out only when the count is 1 and the manager still holds at
                // least one. For example, with 2 held, a count of 2 passes this test but is
                // refused by the next.
                if (giftCount < num)
                {
                    YSXUtils.showToast(mContext, R.string.gift_count_not_enough, Toast.LENGTH_LONG);
                }
                else
                {
                    if (num > 1)
                    {
                        YSXUtils.showToast(mContext, R.string.gift_count_not_enough, Toast.LENGTH_LONG);
                    }
                    else
                    {
                        // The sender id is the settings user id turned into text and back into an
                        // int through YSXUtils.toInt.
                        onSendGift(YSXUtils.toInt(String.valueOf(AppEngine.getInstance().getSettings().getYsxUserId())), mProduct, num);
                    }
                }
            }
            else if (currencyType == 1)
            {
                // Type 1 compares the forum user's gold coins with the price times the count; a
                // need_xd of 5 and a count of 3 need at least 15.
                if (AppEngine.getInstance().getLoginInfoManager().getUserInfos().getForumUserInfo().getGoldCoins() < (YSXUtils.toDouble(mProduct.getNeed_xd()) * num))
                {
                    YSXUtils.showToast(mContext, "您的玩吧蛋不足！", Toast.LENGTH_LONG);
                }
                else
                {
                    onSendGift(YSXUtils.toInt(String.valueOf(AppEngine.getInstance().getSettings().getYsxUserId())), mProduct, num);
                }
            }
            else if (currencyType == 2)
            {
                // Type 2 compares the user's YB balance with need_yb times the count in the same
                // way. A currency type other than 1, 2 or 9 leads to no action.
                if (AppEngine.getInstance().getLoginInfoManager().getUserYouBi() < (YSXUtils.toDouble(mProduct.getNeed_yb()) * num))
                {
                    YSXUtils.showToast(mContext, "您的游币不足哦，赶快充值吧！", Toast.LENGTH_LONG);
                }
                else
                {
                    onSendGift(YSXUtils.toInt(String.valueOf(AppEngine.getInstance().getSettings().getYsxUserId())), mProduct, num);
                }
            }
        }
    }

    private void showPopupWindow(View view)
    {
        // With no preset counts, focus moves to the edit text so the count can be typed instead.
        ArrayList<GiftNumberDesc> list = mGiftManager.getGiftNumberList();
        if (list == null || list.size() == 0)
        {// 礼物数量描述信息为空
            mEdtGiftCount.requestFocus();
            WLog.i(TAG, "Gift Number Desc is empty.");
            return;
        }
        int[] loc = new int[2];
        mLlGiftNum.getLocationOnScreen(loc);
        ListView lv = new ListView(mContext);
        lv.setBackgroundColor(Color.WHITE);
        final GiftNumDescAdapter descAdapter = new GiftNumDescAdapter(list);
        lv.setAdapter(descAdapter);
        // The list is as wide as the count row it drops from.
        int width = mLlGiftNum.getWidth();

        // The popup is focusable and touchable outside and has a background, so a touch elsewhere
        // dismisses it.
        mPopupWindow = new PopupWindow(lv, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(view.getResources().getDrawable(R.drawable.ll_frame_bg));

        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        int x = loc[0];
        int y = loc[1];
        WLog.d("xx", "x=" + x + "y=" + y);
        // With BOTTOM gravity the y offset counts up from the bottom of the window. The list
        // therefore sits the tapped button's height plus 15dp above it, at the count row's left
        // screen x.
        mPopupWindow.showAtLocation(mLlGiftNum, Gravity.LEFT | Gravity.BOTTOM, x, view.getHeight() + Utils.dip2px(getContext(), 15));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Picking an entry closes the popup and writes its number into the count field,
                // where the watcher strips any leading zero.
                mPopupWindow.dismiss();
                GiftNumberDesc desc = descAdapter.getItem(position);
                mEdtGiftCount.setText(String.valueOf(desc.getNumber()));
            }
        });
    }

    // 充值
    protected void onRecharge(int type)
    {
        // When logged in, this opens recharge and closes the dialog; otherwise only login starts
        // and the dialog stays open.
        if (LoginManager.getInstance().isLogin())
        {
            IntentForwardUtils.gotoRechareActivity(mContext);
            this.dismiss();
        }
        else
        {
            LoginManager.getInstance().doLogin(getContext());
        }
    }

    // 赠送礼物
    protected void onSendGift(int youxiid, Product product, int num)
    {
        // The keyboard is hidden from the count field before the dialog is dismissed.
        Utils.hideSoftKeyBoard(mEdtGiftCount);
        dismiss();
    }

    @Override
    public void chooseGift(Product product, boolean isFree)
    {
        // Every pick resets the count to 1. For a free gift the field is also locked, matching the
        // one-per-send limit for type 9 in onClick.
        mProduct = product;
        mEdtGiftCount.setText("1");
        if (isFree)
        {
            mEdtGiftCount.setEnabled(false);
        }
        else
        {
            mEdtGiftCount.setEnabled(true);
        }

    }
}
