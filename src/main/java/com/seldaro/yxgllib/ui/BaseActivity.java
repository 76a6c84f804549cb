/*
 * Base activity for screens that show one main fragment in a container, stack further fragments on
 * top of it, and offer a left sliding menu. replaceFragment sets the main fragment. startFragment
 * adds a fragment over it, pauses the previous top and pushes the new one onto mFragmentStack.
 * onBackPressed and popFragment pop that stack and resume whichever fragment is now on top. Resume
 * calls reach fragments through FragmentsHandler messages, so they run on a later pass of the
 * message loop. Broadcasts to fragments are delivered directly, not posted. A receiver registered
 * in onCreate finishes the activity when the exit action arrives.
 */
package com.seldaro.yxgllib.ui;

import CSProtocol.CSProto;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.lib.image.DeviceUtils;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.data.PushDataInfo;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.manager.PushManager;
import com.seldaro.yxgllib.manager.ThridPartOpenWanbaManager;
import com.seldaro.yxgllib.manager.UpdateBadgeManager;
import com.seldaro.yxgllib.ui.fragment.ArticleListActivity;
import com.seldaro.yxgllib.ui.fragment.BaseFragment;
import com.seldaro.yxgllib.ui.fragment.MessageCenterFragment;
import com.seldaro.yxgllib.ui.widget.HeadViewLarge;
import com.seldaro.yxgllib.ui.widget.LoadingDialog;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.util.Stack;

/**
 * Subclasses only supply the container id. slidingMenu is assigned in onCreate, so the menu
 * methods and onClick depend on onCreate having run.
 */
public abstract class BaseActivity extends SlidingFragmentActivity implements View.OnClickListener {
    
    /**
     * Milliseconds allowed between two back presses for the second one to exit, when no fragment
     * can be popped.
     */
    public static final int MAX_DOUBLE_BACK_TIME = 2000;
    
    // 不同的广播类型，发广播的时候 消息的what 就是下面的值。
    public static final int BROADCAST_LOGIN_DEFAULT = 0;
    public static final int BROADCAST_LOGIN_REAL = 1;
    public static final int BROADCAST_LOGOUT = 2;
    public static final int BROADCAST_REFRESH_HOME = 3;
    public static final int BROADCAST_REFRESH_ZQ = 4;
    public static final int BROADCAST_REFRESH_ORGINAL = 5;
    public static final int BROADCAST_REFRESH_BLUE_PRINT = 6;
    public static final int BROADCAST_REFRESH_ASK = 7;
    public static final int BRAOADCAST_LOGIN_FAIL = 8;
    public static final int BRAOADCAST_REFRESH_ATTENTION_FANS = 9;
    public static final int BRAOADCAST_OGRINAL_MSG_COUNT = 10;
    public static final int BRAOADCAST_FRIENDCRICLE_MSG_COUNT = 11;
    public static final int BRAOADCAST_ON_ORGINAL_REFRESH = 12;
    public static final int BRAOADCAST_ON_DING_SUC = 13;
    public static final int BRAODCAST_WX_SHARE_RESULT = 14;

    /**
     * These what codes are read only by FragmentsHandler, so they can share values with the
     * broadcast codes, which go to handleBroadcast instead.
     */
    public static final int MSG_FRAGMENT_PAUSE = 0;
    public static final int MSG_FRAGMENT_RESUME = 1;

    /**
     * -1 means no earlier press. onBackPressed requires a positive value, so the first press only
     * arms the timer.
     */
    private long mPressedBackTime = -1;

    /**
     * Set only in enterHomeFragment and never reset.
     */
    private boolean mEnteredHome = false;                //是否已进入homeFragment
	protected LoadingDialog mLoadingDialog = null;
	/**
	 * Any intent matching the filter from registerExitAppBroadcast finishes the activity; the
	 * intent's content is ignored.
	 */
	private BroadcastReceiver mExitAppReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };


    /**
     * Static, so it keeps no reference to the activity; the target fragment travels in msg.obj. A
     * message queued before a fragment was removed is dropped once isAdded() turns false.
     */
    public static class FragmentsHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            BaseFragment f = (BaseFragment) msg.obj;
            if (f == null || !f.isAdded()) {
                return;
            }
            switch (msg.what) {
                case MSG_FRAGMENT_PAUSE:
                    f.onFragmentPause();
                    break;
                case MSG_FRAGMENT_RESUME:
                    f.onFragmentResume();
                    break;
            }
        }
    }

    /**
     * mMainFragment is the base layer. mFragmentStack holds the fragments added over it, newest on
     * top, one per back stack entry made by startFragment.
     */
    protected FragmentsHandler mHandler;
    protected BaseFragment mMainFragment;
    protected Stack<BaseFragment> mFragmentStack;
    
    private SystemBarTintManager mTintManager;
    
    /**
     * Creates the handler and stack here so that startFragment and the broadcast methods find them
     * non-null as soon as the instance exists.
     */
    public BaseActivity() {
        if (getApplication() != null) {
            DeviceUtils.setFragmentDisplayDelay(getApplication());
        }
        mHandler = new FragmentsHandler();
        mFragmentStack = new Stack<BaseFragment>();
    }
    
    /**
     * Applies only when SDK_INT is above KITKAT (19). On older devices mTintManager stays null, so
     * the apply methods below do nothing.
     */
    public void setSinkTypeMenu() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            mTintManager = new SystemBarTintManager(this);
            mTintManager.setStatusBarTintEnabled(true); 
        }
    }
    
    /**
     * Sets or clears only the FLAG_TRANSLUCENT_STATUS bit and keeps all other window flags, e.g.
     * on=false does flags &= ~bit.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
    
    /**
     * -1 is treated as "no resource" and ignored.
     */
    public void applySelectResouce(int resouceId) {
        if (null != mTintManager && -1 != resouceId) {
            mTintManager.setTintResource(resouceId);
        }
    }
    
    /**
     * Ignored when the drawable is null or tinting was never set up.
     */
    public void applySelectedDrawable(Drawable drawable) {
        if (null != mTintManager && null != drawable) {
            mTintManager.setTintDrawable(drawable); 
        }
    }
    
    /**
     * -1 is the ARGB int 0xFFFFFFFF (opaque white), and this value is ignored here as "no color".
     */
    public void applyStatusColor(int color) {
        if (null != mTintManager && -1 != color) {
            mTintManager.setStatusBarTintColor(color);
        }
    }

    /**
     * Steps: commit the add, pause the previous top (or mMainFragment if the stack is empty),
     * push, then post the resume. With an empty stack, mMainFragment must already be set by
     * replaceFragment. Null args leave the fragment's existing arguments as they are.
     */
    public void startFragment(BaseFragment fragment, Bundle args) {
        if (fragment == null) return;

        if (args != null) {
            fragment.setArguments(args);
        }
        int id = getContianerViewId();
        startFragment(id, fragment);    // 在右边Fragment上打开
        if (!mFragmentStack.isEmpty()) {
            BaseFragment top = mFragmentStack.peek();
            top.onFragmentPause();
        } else {
            mMainFragment.onFragmentPause();
        }
        mFragmentStack.push(fragment);

        Message msg = mHandler.obtainMessage(BaseActivity.MSG_FRAGMENT_RESUME);
        msg.obj = fragment;
        mHandler.sendMessage(msg);
    }

	public boolean isEnteredHome() {
		return mEnteredHome;
	}

	/**
	 * The config picks the special-area fragment when either config flag is set, and the main
	 * fragment otherwise. The menu is then built and sliding is turned on.
	 */
	public void enterHomeFragment() {
		mEnteredHome = true;
		BaseFragment f = null;
		if( AppEngine.getInstance().getAppConfig().isXiaoMiChannel()
		|| AppEngine.getInstance().getAppConfig().isSkipHome() ){
			// 小米渠道或者主页面被禁用, 直接进入指定页面
			f = (BaseFragment) AppEngine.getInstance().getAppConfig().getSpecialAreaFragment();
		} else {
			// 进入主页面
			f = (BaseFragment)AppEngine.getInstance().getAppConfig().getMainFragment();
		}
        replaceFragment(f, null);
        setHomeSlidingMenu();
        slidingMenu.setSlidingEnabled(true);
	}

    /**
     * Replaces whatever is in the container and passes args even when they are null.
     * mFragmentStack is not cleared here. commitAllowingStateLoss lets the commit run after state
     * was saved.
     */
    public void replaceFragment(BaseFragment fragment, Bundle args) {
        if (fragment == null) return;

        mMainFragment = fragment;
        mMainFragment.setArguments(args);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(getContianerViewId(), mMainFragment);
        transaction.commitAllowingStateLoss();

        Message msg = mHandler.obtainMessage(BaseActivity.MSG_FRAGMENT_RESUME);
        msg.obj = fragment;
        mHandler.sendMessage(msg);
    }

    /**
     * addToBackStack makes each add undoable by one back stack pop, which keeps the support back
     * stack in step with mFragmentStack.
     */
    private void startFragment(int viewId, BaseFragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(viewId, fragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();

        lazyCallbackFragentDisplayFinished(fragment);
    }

    /**
     * The delay comes from DeviceUtils. The fragment is told its display finished only after that
     * time has passed from the commit.
     */
    private void lazyCallbackFragentDisplayFinished(final BaseFragment fragment) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fragment.onFragmentDisplayFinished();
            }
        }, DeviceUtils.getFragmentDisplayDelay());
    }

    /**
     * Order of handling: the top stacked fragment may consume the press. Otherwise one back stack
     * entry is popped. If nothing is left to pop, the double-press exit check runs. Example: press
     * at t=1000 shows the toast; a press at t=2500 (delta 1500 ≤ 2000) exits; a press at t=3500
     * instead (delta 2500) restarts the timer.
     */
    @Override
    public void onBackPressed() {
        if (!mFragmentStack.isEmpty()) {
            BaseFragment top = mFragmentStack.peek();
            if (top.onBackPressed()) { // Handle backPressed by fragment
                return;
            }
        }

        if (!getSupportFragmentManager().popBackStackImmediate()) {
            long now = System.currentTimeMillis();
            long delta = now - mPressedBackTime;
            // delta > 0 rejects a clock that has moved backwards.
            if (mPressedBackTime > 0 && delta > 0 && delta <= MAX_DOUBLE_BACK_TIME) {
                finish();
                // After finishing, the whole process is killed 500 ms later, not just this
                // activity.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }, 500);
            } else {
                mPressedBackTime = now;
                Toast.makeText(this, R.string.back_exit_tip, Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // The back stack entry is already gone, so the own stack is popped to match.
        popOwnFragmentStack();
    }

    /**
     * popBackStack is asynchronous, so the fragment callbacks fire before the transaction actually
     * runs.
     */
    public void popFragment() {
        popOwnFragmentStack();
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Pauses and removes the top, then resumes the new top or, if none is left, the main fragment.
     * Does nothing on an empty stack.
     */
    protected void popOwnFragmentStack() {
        if (mFragmentStack.size() > 0) {
            BaseFragment top = mFragmentStack.peek();
            top.onFragmentPause();
            mFragmentStack.pop();

            if (mFragmentStack.size() > 0) {
                BaseFragment newTop = mFragmentStack.peek();
                newTop.onFragmentResume();
            } else {
                mMainFragment.onFragmentResume();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Marks this activity in AppEngine as the current one each time it returns to the
        // foreground.
        AppEngine.getInstance().setCurrActivity(this);
    }



    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Dismisses any loading dialog so it does not stay showing while the activity is paused.
        removeProgressDialog();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        final String action = intent.getStringExtra("action");
        final String value = intent.getStringExtra("action_value");
        final String extra = intent.getStringExtra("action_value_z");
        // setIntent must come first, because handlePushInfo reads the push data through
        // getIntent().
        setIntent(intent);
        handlePushInfo();
        PushManager.getInstance().handlePushInfo(this);
    }

    /**
     * Used as the target view of both add and replace transactions.
     */
    protected abstract int getContianerViewId();
    
	protected void handlePushInfo(){
		 // Does nothing when the key is absent; otherwise PushManager receives the deserialized
		 // PushDataInfo.
		 if (getIntent().hasExtra("key_pushdata")) {
             PushDataInfo pushInfo = (PushDataInfo) getIntent().getSerializableExtra("key_pushdata");
             PushManager.getInstance().setPushInfo(pushInfo);
         }
	}
	
	protected void handleThridPartValue(){
		// The default 0 is returned only if the extra exists with a non-int type.
		if(getIntent().hasExtra("open_type_wanba")){
			int openType = getIntent().getIntExtra("open_type_wanba", 0);
			ThridPartOpenWanbaManager.getInstance().setThridPartInfo(openType);
		}
	}

    /**
     * The same Message goes synchronously to the main fragment and then to each stacked fragment,
     * oldest first, because Stack iterates from index 0.
     */
    public void sendBroadcastToFragments(int broadcast, Object obejct) {
        Message msg = new Message();
        msg.what = broadcast;
        msg.obj = obejct;
        if (mMainFragment != null) {
            mMainFragment.handleBroadcast(msg);
        }
        for(BaseFragment f : mFragmentStack) {
            f.handleBroadcast(msg);
        }
    }

    public void sendBroadcastToFragments(int broadcast){
        // A fresh Object keeps msg.obj non-null for receivers that read it.
        sendBroadcastToFragments(broadcast, new Object());
    }
    
    
    
    /************侧滑菜单功能-start*********************/
    protected SlidingMenu slidingMenu;
    protected TextView tvName;
    protected HeadViewLarge headView;
    
    /**
     * Requires initSlidingMenu to have set slidingMenu. Every item routes to onClick. The junior
     * and senior buttons are hidden when their group id is 0, the same check onClick makes before
     * opening them.
     */
    public void setHomeSlidingMenu() {
    	slidingMenu.setMode(SlidingMenu.LEFT);
    	slidingMenu.setMenu(R.layout.sliding_menu);
    	slidingMenu.findViewById(R.id.homeBtn).setOnClickListener(this);
    	slidingMenu.findViewById(R.id.btnMsgCenter).setOnClickListener(this);
    	slidingMenu.findViewById(R.id.btnCollection).setOnClickListener(this);
    	slidingMenu.findViewById(R.id.juniorBtn).setOnClickListener(this);
    	slidingMenu.findViewById(R.id.seniorBtn).setOnClickListener(this);
    	slidingMenu.findViewById(R.id.recommendBtn).setOnClickListener(this);
    	slidingMenu.findViewById(R.id.suggestionBtn).setOnClickListener(this);
    	slidingMenu.findViewById(R.id.aboutBtn).setOnClickListener(this);
    	
    	
    	tvName = (TextView)slidingMenu.findViewById(R.id.slidingMenuMainUserName);
    	tvName.setOnClickListener(this);
    	headView = (HeadViewLarge)slidingMenu.findViewById(R.id.slidingMenuUserHead);
    	headView.setCanClick(false);
    	headView.setOnClickListener(this);
    	
    	if(AppEngine.getInstance().getAppConfig().getJuniorGroupId() == 0){
    		slidingMenu.findViewById(R.id.juniorBtn).setVisibility(View.GONE);
    	}
    	
    	if(AppEngine.getInstance().getAppConfig().getSeniorGroupId() == 0){
    		slidingMenu.findViewById(R.id.seniorBtn).setVisibility(View.GONE);
    	}
    }
    
    @SuppressWarnings("deprecation")
	private void initSlidingMenu(){
    	// Gets the menu from SlidingFragmentActivity. Each time it opens, the user name is
    	// refreshed.
    	slidingMenu = getSlidingMenu();
    	slidingMenu.setTouchModeAbove(0);
    	slidingMenu.setBehindOffsetRes(R.dimen.slidingMenu_behind_offset);;
    	slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			
			@Override
			public void onOpened() {
				// 当slidingMenu显示之后要做的事情
				updateUserInfo();
			}
		});
    }
    
    private void updateUserInfo(){
    	CSProto.UserInfos info = AppEngine.getInstance().getLoginInfoManager().getUserInfos();
    	// The name is updated only when the login status equals 2 and infos are present; otherwise
    	// the label keeps its old text.
    	if(AppEngine.getInstance().getLoginInfoManager().getLoginStatus() == 2 && info != null){
    		tvName.setText(info.getForumUserInfo().getUserName());
    	}
    }
    
    @Override
	public void onClick(View v) {
		int id = v.getId();
		// Each click first toggles the menu, which closes it before the chosen action runs.
		slidingMenu.toggle();
		// These ids, like aboutBtn, only toggle the menu.
		if (id == R.id.slidingMenuMainUserName || id == R.id.slidingMenuUserHead || id == R.id.homeBtn) {
			
		}else if(id == R.id.btnMsgCenter){
			// Opens the message center as a stacked fragment and clears its badge, but only when
			// logged in.
			if (LoginManager.getInstance().isLogin()) {
	            startFragment(new MessageCenterFragment(), null);
	            UpdateBadgeManager.getInstance().onMessageCenterRead();
	        }
		}else if(id == R.id.btnCollection){
			IntentForwardUtils.gotoCollectionActivity(this);
		}else if(id == R.id.juniorBtn){
			int juniorId = AppEngine.getInstance().getAppConfig().getJuniorGroupId();
			if(juniorId != 0){
				// Opens the list with groupType 1, the configured group id and a localized title.
				Intent intent = new Intent(this, ArticleListActivity.class);
				intent.putExtra("groupType", 1);
				intent.putExtra("groupId", juniorId);
				intent.putExtra("title", getString(R.string.siderbar_junior));
				startActivity(intent);
			}
		}else if(id == R.id.seniorBtn){
			int seniorId = AppEngine.getInstance().getAppConfig().getSeniorGroupId();
			if(seniorId != 0){
				Intent intent = new Intent(this, ArticleListActivity.class);
				intent.putExtra("groupType", 1);
				intent.putExtra("groupId", seniorId);
				intent.putExtra("title", getString(R.string.siderbar_senior));
				startActivity(intent);
			}
		}else if(id == R.id.recommendBtn){
			String url = AppEngine.getInstance().getAppConfig().getXiaoMiDownloadUrl();
			String content = getString(R.string.siderbar_tuijian_content) + getString(R.string.app_name) + " 下载地址："+ url;
			Bundle bundle = new Bundle();
			bundle.putString("title", "");
			bundle.putString("summery", content);
			bundle.putString("url", url);
			
		}else if(id == R.id.suggestionBtn){
			// The integer 5 is passed through as it stands to the feedback screen.
			IntentForwardUtils.gotoFeedsBackActivity(this, 5);
		}else if(id == R.id.aboutBtn){
		}
		
	}
    
    /************侧滑菜单功能-end*********************/
    
	public void showProgressDialog(int resid) {
		// Dismisses any earlier dialog first, then shows a new one with the given string resource.
		removeProgressDialog();
		mLoadingDialog = new LoadingDialog(this, resid);
		mLoadingDialog.show();
	}

	public void removeProgressDialog() {
		// Does nothing when no dialog was ever shown.
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Removes the support library's saved fragment state key from the bundle before
        // super.onCreate reads it, so no fragment is restored. mFragmentStack itself is never
        // saved, so it always starts empty.
        if (savedInstanceState != null) {
            // The fragment manager's own saved state is stored under this key.
            String FRAGMENTS_TAG = "android:support:fragments";
            savedInstanceState.remove(FRAGMENTS_TAG);
        }
    	super.onCreate(savedInstanceState);
        
       
    	// Registered here and unregistered in onDestroy. Any "com.seldaro.yxgl.exit" broadcast
    	// finishes every live BaseActivity.
    	registerExitAppBroadcast();
    	initSlidingMenu();
    }

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(mExitAppReceiver);
		super.onDestroy();
	}
	
	private void registerExitAppBroadcast() {
		// The receiver is registered on this activity's context and matches the exit action.
		IntentFilter filter = new IntentFilter("com.seldaro.yxgl.exit");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(mExitAppReceiver, filter);
	} 
}
