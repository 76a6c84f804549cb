/*
 * Supplies the shared base for the app's fragments. It keeps the attached activity, an inflated
 * root view, a page name and a BaseHandler, and passes work through them to the host BaseActivity.
 * Messages posted to mHandler come back through BaseHandler, which calls onFragmentResult and then
 * the subclass's handleHttpResponse while the fragment is added. Progress dialogs and status-bar
 * styling are delegated to the host activity, and analytics page timing is bracketed by
 * onFragmentResume and onFragmentPause. Subclasses must set mRoot before calling setSlashFunction
 * or applySkin, since both read it.
 */
package com.seldaro.yxgllib.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.engine.download.DefaultDownloadHelper;
import com.seldaro.yxgl.lib.skin.SkinEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.engine.CommonHandler;
import com.seldaro.yxgllib.ui.BaseActivity;
import com.seldaro.yxgllib.ui.widget.OnSlashListener;
import com.seldaro.yxgllib.ui.widget.SlashableLinearLayout;
import com.seldaro.yxgllib.ui.widget.SlashableRelativeLayout;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public abstract class BaseFragment extends Fragment {

    /**
     * Activity captured in onAttach and returned by getContext; it stays null until the first
     * attach, and nothing in this class clears it afterwards.
     */
    private Activity mAcitiviy;
    
    /**
     * Casts the host, so a detached fragment gets null and a host that is not a BaseActivity
     * throws ClassCastException; every caller depends on living inside a BaseActivity.
     */
    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAcitiviy = activity;
    }

    /**
     * Returns the stored activity rather than asking the fragment manager, so after detach it
     * still answers with the last activity attached.
     */
    public Context getContext() {
        return mAcitiviy;
    }

    /**
     * Root of the subclass's layout, assigned by subclasses in onCreateView; setSlashFunction and
     * applySkin read it, and applySkin does nothing while it is null.
     */
    protected View mRoot;

    public BaseHandler getHandler() {
        return mHandler;
    }

    /**
     * A null argument is ignored, so mHandler is never replaced by null and the delayed posts
     * below can rely on it.
     */
    public void setHandler(BaseHandler handler) {
        if (handler != null) {
            this.mHandler = handler;
        }
    }

    /**
     * Latch used by the two-argument setSlashFunction so that a swipe pops the fragment at most
     * once; nothing in this class resets it.
     */
    private boolean isSlashFinishCalled = false;

    /**
     * Set only by the rootType 0 branches, which makes it the only swipe root that
     * setSlashBlockArea can reach.
     */
    private SlashableRelativeLayout root = null;

    /**
     * getClass() resolves at run time, so a subclass instance gets the subclass's simple name,
     * which is the key for the analytics page start and end.
     */
    protected String mPageName = getClass().getSimpleName();

    /**
     * Built during construction with this fragment, so each instance owns its handler, which keeps
     * only a weak reference back.
     */
    protected BaseHandler mHandler = new BaseHandler(this);

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Entering slides in from the left and leaving slides out to the right; transit and
        // nextAnim are ignored, and a subclass can return null to switch this off.
        return enter ? AnimationUtils.loadAnimation(getActivity(),
                R.anim.slide_in_left) : AnimationUtils.loadAnimation(
                getActivity(), R.anim.slide_out_right);
    }

    @Override
    public void onResume() {
        // The view from onCreateView must be non-null by now, because getView() is dereferenced
        // without a check.
        super.onResume();
        // show dummy view as a block layer, to avoid receiving touch event
        // during animation
        getView().setClickable(true);
    }

    /**
     * fragment pause回调
     */
    public void onFragmentPause() {
        // Must pair with the onPageStart in onFragmentResume under the same mPageName so the
        // analytics library can close the page it opened.
        MobclickAgent.onPageEnd(mPageName);
    }

    /**
     * fragment resume回调
     */
    public void onFragmentResume() {
        MobclickAgent.onPageStart(mPageName);
        try {
            // getStatusBarColor returns a color resource id, which is why it goes to
            // applyStatusResource and not applyStatusColor; any exception from the host is
            // swallowed so resume handling still completes.
            applyStatusResource(getStatusBarColor()); 
        }catch (Exception e){
        }
    }

    /**
     * 接收广播
     * 
     * @param msg
     */
    public void handleBroadcast(Message msg) {
    }

    /**
     * 接收fragment之间的通信数据
     * 
     * @param msg
     */
    public void onFragmentResult(Message msg) {
    }

    /**
     * 返回键响应函数
     * 
     * @return boolean 返回true代表不继续执行activity的返回键；否则代表执行
     */
    public boolean onBackPressed() {
        // By default the activity handles back; subclasses return true to consume it.
        return false;
    }

    /**
     * 处理网络请求返回
     * 
     * @param msg
     */
    public abstract void handleHttpResponse(Message msg);

    /**
     * 返回 acitivity 切换动画结束回调
     */
    public void onFragmentDisplayFinished() {

    }

    protected boolean checkResult(Message msg) {
        // Only what == 1 returns true; what == 3 also shows the network_error toast and returns
        // false, and every other value returns false with no message.
        boolean ret = false;
        if (msg.what == 1) {
            ret = true;
        } else if (msg.what == 3) {
            Toast.makeText(getActivity(), R.string.network_error,
                    Toast.LENGTH_SHORT).show();
        } else if (msg.what == 4) {
        }
        return ret;
    }

    protected boolean checkNetworkMsg(Message msg) {
        // Same success test as checkResult, but it never shows a toast.
        return msg.what == 1;
    }

    protected void showFaultToast(Context context, int commRet) {
        String tip;
        // Unlisted codes, including 1 and 3, fall to default, which formats sys_error with the
        // code itself; for example, commRet 9 shows sys_error filled with 9.
        switch (commRet) {
            default:
                tip = context.getString(R.string.sys_error, commRet);
                break;
            case 2:
                tip = context.getString(R.string.fail_error);
                break;
            case 4: // http请求失败
                tip = context.getString(R.string.network_error);
                break;
            case 5:
                tip = context.getString(R.string.param_error);
                break;
            case 6:
                tip = context.getString(R.string.nodata_error);
                break;
            case 7:
                tip = context.getString(R.string.dirtywords_error);
                break;
            case 8:
                tip = context.getString(R.string.frenquence_error);
                break;
        }
        Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
    }

    // //////////////////////////////////////////////
    // handle Progress Dialog Here
    // //////////////////////////////////////////////

    public void showProgressDialog() {
        showProgressDialog(R.string.loading);
    }

    public void showProgressDialogDelayed(long delayMillis) {
        // Posted on mHandler, so it runs on the looper the handler was created on;
        // showProgressDialog re-checks isAdded, so a late run after detach does nothing.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showProgressDialog();
            }
        }, delayMillis);
    }

    public void removeProgressDialog(long delayMills) {
        // Deferred dismissal through mHandler; like the delayed show, it does nothing if the
        // fragment is no longer added when it runs.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                removeProgressDialog();
            }
        }, delayMills);
    }


    public void showProgressDialog(int titleRes){
        // Both dialog calls forward to the host BaseActivity, so the dialog belongs to the
        // activity; the isAdded guard keeps getBaseActivity() from being null here.
        if(isAdded()){
            getBaseActivity().showProgressDialog(titleRes);
        }
    }

    public void removeProgressDialog(){
        if(isAdded()){
            getBaseActivity().removeProgressDialog();
        }
    }

    protected void downloadNoramlApp(String url ,String msg,String appName) {
        // The installer is handed this fixed path, so it must match where DefaultDownloadHelper
        // stores fileName; for example, appName "game" gives game.apk under wbgl/download on
        // external storage.
        final String fileName = appName+ ".apk";
        final String filePath = Environment.getExternalStorageDirectory()
                + "/wbgl/download/" + fileName;
        final DefaultDownloadHelper.DownloadStatusObserver observer = new DefaultDownloadHelper.DownloadStatusObserver() {

            // Progress callbacks are ignored; only completion matters.
            @Override
            public void onDownloadStatusChange(long totalSize, int state,
                    int downloadPercent) {

            }

            @Override
            public void onDownloadComplete(long totalSize, boolean isSucceed) {
                // Installation starts only when the download reports success.
                if (isSucceed) {
                    CommonHandler.installApp(filePath);
                }
            }
        };
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both buttons share this listener; only the positive one starts the download, and
                // either way the dialog is dismissed.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    DefaultDownloadHelper ddh = new DefaultDownloadHelper(
                            getActivity());
                    ddh.startDownload(appName, url, observer,
                            fileName);
                }
                dialog.dismiss();
            }
        };

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage(msg)
                .setCancelable(true)
                .setPositiveButton(R.string.download, listener)
                .setNegativeButton(R.string.cancel, listener).create();
        dialog.show();
    }

    
    protected void downloadNoramlApp() {
        // Does nothing unless the app config reports isXiaoMiChannel and AppEngine.sIsResLimit is
        // false.
        if(!AppEngine.getInstance().getAppConfig().isXiaoMiChannel() || AppEngine.sIsResLimit){
            return;
        }
        
        final String url = AppEngine.getInstance().getAppConfig().getXiaoMiDownloadUrl();
        // The file name is the last path segment, so a/b/c.apk gives c.apk; String.split drops
        // trailing empty parts, so a trailing slash yields the segment before it.
        String[] path = url.split("\\/");
        final String fileName = path[path.length - 1];
        final String filePath = Environment.getExternalStorageDirectory()
                + "/wbgl/download/" + fileName;
        final DefaultDownloadHelper.DownloadStatusObserver observer = new DefaultDownloadHelper.DownloadStatusObserver() {

            @Override
            public void onDownloadStatusChange(long totalSize, int state,
                    int downloadPercent) {

            }

            @Override
            public void onDownloadComplete(long totalSize, boolean isSucceed) {
                if (isSucceed) {
                    CommonHandler.installApp(filePath);
                }
            }
        };
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    DefaultDownloadHelper ddh = new DefaultDownloadHelper(
                            getActivity());
                    // Unlike the three-argument overload, the download is named after the app_name
                    // string instead of a caller-supplied name.
                    ddh.startDownload(getString(R.string.app_name), url, observer,
                            fileName);
                }
                dialog.dismiss();
            }
        };

        String msg = AppEngine.getInstance().getAppConfig().getXiaoMiDownloadHint();
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage(msg)
                .setCancelable(true)
                .setPositiveButton(R.string.download, listener)
                .setNegativeButton(R.string.cancel, listener).create();
        dialog.show();
    }

  
    protected void setSlashFunction(int rootType, int rootId, final WebView mWebView){
        // Only rootType 0 is handled here, and other types leave swiping unset; the found view is
        // kept in root so setSlashBlockArea can restrict it later.
        if (rootType == 0) {
            try {
                root = (SlashableRelativeLayout) mRoot
                        .findViewById(rootId);
                root.setCatchMotionTarget(true);
                root.setOnSlashListener(new OnSlashListener() {

                    @Override
                    public boolean onSlash(float x, float y, int direction) {
                        boolean ret = false;
                        // Accepts only direction 6 with x past a quarter of the root width; for
                        // example, width 800 needs x above 200, and 803 also gives 200 because of
                        // integer division.
                        if (direction == 6
                                && x > root.getWidth() / 4) {
                            // Back navigation goes through the WebView history first and pops the
                            // fragment only when there is none; this overload has no once-only
                            // latch, so each qualifying swipe acts.
                            if (mWebView != null && mWebView.canGoBack()) {
                                mHandler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        mWebView.goBack();
                                    }
                                }, 100);
                            } else {
                                getBaseActivity().popFragment();
                            }
                            ret = true;
                        }
                        return ret;
                    }
                });
            } catch (Exception e) {
                // A wrong view type, a missing id or a null mRoot ends up here and leaves swiping
                // off.
                e.printStackTrace();
            }
        } 
    }
    
    protected void setSlashFunction(int rootType, int rootId) {
        try {
            // mRoot must already be inflated; otherwise the exception is caught below and nothing
            // is wired.
            if (rootType == 0) {
                root = (SlashableRelativeLayout) mRoot
                        .findViewById(rootId);
                root.setCatchMotionTarget(true);
                root.setOnSlashListener(new OnSlashListener() {

                    @Override
                    public boolean onSlash(float x, float y, int direction) {
                        boolean ret = false;
                        // isSlashFinishCalled makes the first qualifying swipe the only one that
                        // pops, so repeated gesture callbacks cannot pop further fragments.
                        if (direction == 6
                                && x > root.getWidth() / 4
                                && !isSlashFinishCalled) {
                            isSlashFinishCalled = true;
                            getBaseActivity().popFragment();
                            ret = true;
                        }
                        return ret;
                    }
                });
            } else if (rootType == 1) {
                // This local root shadows the field, so for rootType 1 the field is left untouched
                // and setSlashBlockArea has no effect on this layout.
                final SlashableLinearLayout root = (SlashableLinearLayout) mRoot
                        .findViewById(rootId);
                root.setCatchMotionTarget(true);
                root.setOnSlashListener(new OnSlashListener() {

                    @Override
                    public boolean onSlash(float x, float y, int direction) {
                        boolean ret = false;
                        if (direction == 6
                                && x > root.getWidth() / 4
                                && !isSlashFinishCalled) {
                            isSlashFinishCalled = true;
                            getBaseActivity().popFragment();
                            ret = true;
                        }
                        return ret;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSlashBlockArea(Rect r) {
        // Takes effect only after setSlashFunction stored a relative-layout root; otherwise the
        // call is ignored.
        if (root != null) {
            root.setBlockArea(r);
        }
    }


    public String getPageName() {
        // Recomputes the same simple name that mPageName starts with.
        return getClass().getSimpleName();
    }

    public void applySkin(){
        if(mRoot != null){
            // The subclass's simple name is passed as the key, so renaming a subclass changes what
            // SkinEngine is asked to apply.
            SkinEngine.getInstance().applySkin(mRoot,getPageName());
        }
    }
    
    /**
     * Holds the fragment weakly, so queued messages do not keep a destroyed fragment reachable;
     * messages for a collected or detached fragment are dropped.
     */
    public static class BaseHandler extends Handler {

        protected WeakReference<BaseFragment> mFragment;

        public BaseHandler(BaseFragment fragment) {
            mFragment = new WeakReference<BaseFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseFragment f = mFragment.get();
            if (f != null) {
                // Every message goes to onFragmentResult and then to handleHttpResponse, so each
                // subclass must ignore messages that are not meant for that method.
                if (f.isAdded()) {
                    f.onFragmentResult(msg);
                    f.handleHttpResponse(msg);
                }
            }
        }

    }
    
    public int getStatusBarColor(){
        // A color resource id, not a color value; subclasses override it to change the bar applied
        // on resume.
        return R.color.status_bar_default_color;
    }
    
    public void applyStatusDrawable(Drawable drawable){
        // These status-bar helpers do nothing when detached, because getBaseActivity() is null
        // then.
        if(getBaseActivity() != null){
            getBaseActivity().applySelectedDrawable(drawable);
        }
    }
    
    public void applyStatusResource(int resId){
        if(getBaseActivity() != null){
            getBaseActivity().applySelectResouce(resId);
        }
    }
    
    public void applyStatusColor(int color){
        if(getBaseActivity() != null){
            getBaseActivity().applyStatusColor(color);
        }
    }
}
