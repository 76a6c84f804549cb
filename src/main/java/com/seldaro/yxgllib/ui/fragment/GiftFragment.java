/*
 * Lists one anchor's gifts in a MessagePage with pull-to-refresh disabled. setArguments stores the
 * anchor and login user ids, and init builds the adapter. Whichever of the two runs second
 * triggers performRefresh, which calls doRefresh. doRefresh and doLoadMore both request gifts
 * through HttpHelper. The JSON reply reaches handleHttpResponse under arg1 100023, where Gson
 * parses it and setData fills the adapter and ends the refresh.
 */
package com.seldaro.yxgllib.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.model.AnchorGift;
import com.seldaro.yxgllib.model.Gift;
import com.seldaro.yxgllib.model.Video;
import com.seldaro.yxgllib.ui.adapter.AnchorGiftAdapter;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;
import com.seldaro.yxgllib.utils.WLog;
import com.seldaro.yxgllib.ysxresult.AnchorGiftResult;

import java.util.ArrayList;
import java.util.List;

public class GiftFragment extends BaseFragment implements MessagePage.MessagePageDataSource, View.OnClickListener {

	private static final String EXTRA_ANCHOR_ID = "anchor_id";
    private static final String EXTRA_LOGIN_USER_ID = "login_user_id";
    private static final String EXTRA_NEED_REFRESH = "need_refresh";
    
    private AnchorGiftAdapter mAdapter;				// 礼物 Adapter
    
    private MessagePage mMessagePage ;
    private int mPageIndex ;
    
    private int mTotalCount ;
    private String mAnchorId;
    private String mLoginUserId ;
    ArrayList<Video> videos ;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_video_msg, container, false);	// 底部与 VideoMsg Fragment 一个布局
        init(mRoot);
        return mRoot;
    }

    private void init(View root) {
        mMessagePage = (MessagePage) root.findViewById(R.id.lv_msg_page);

        mMessagePage.setDataSource(this);
        // Pull-to-refresh is disabled, so loading starts from performRefresh once the anchor id is set.
        mMessagePage.setRefreshMode(PullToRefreshBase.Mode.DISABLED);

        mAdapter = new AnchorGiftAdapter(getContext());
        mMessagePage.setAdapter(mAdapter);
        // This covers arguments that arrived before the view was created.
        if (mAnchorId != null) {
            mMessagePage.performRefresh();
        }
    }
    
	@Override
	public void setArguments(Bundle bundle) {
		// A key is copied only when present, so a bundle without it keeps the earlier value. A
		// refresh starts only once the page exists.
		if (bundle != null) {
			if (bundle.containsKey(EXTRA_ANCHOR_ID)) {
				mAnchorId = bundle.getString(EXTRA_ANCHOR_ID);
			}
			if (bundle.containsKey(EXTRA_LOGIN_USER_ID)) {
				mLoginUserId = bundle.getString(EXTRA_LOGIN_USER_ID);
			}
			
			if (mMessagePage != null) {
				mMessagePage.performRefresh();
			}
		}
	}
	
	@Override
	public void handleHttpResponse(Message msg) {
		if (checkNetworkMsg(msg)) {			
			// For every arg1, obj is the raw JSON string of the reply.
			String jsonString = (String) msg.obj;
			Gson gson = new Gson();
			switch (msg.arg1) {
				case 100023: {
					AnchorGiftResult anchorGiftResult = gson.fromJson(jsonString, AnchorGiftResult.class);
					// A failed or unparsable result is only logged.
					if ( anchorGiftResult != null && anchorGiftResult.isSuccess()) {
						AnchorGift anchorGift = anchorGiftResult.getResult_data();
						setData(anchorGift);
					} else {
						WLog.d("get anchor gift failed");
					}
				}
					break; 
				default:
					break;
			}

		}
	}
	
	private void setData(AnchorGift anchorGift) {

		// A null result or an empty list leaves the adapter's contents unchanged.
		// completeRefresh(false, true) ends the refresh either way.
		if (anchorGift == null) {
			mMessagePage.completeRefresh(false, true);
		}  else {
			List<Gift> datas = anchorGift.getResult();
			
			if (datas != null && datas.size() != 0) {
				
				mAdapter.setData(datas, true);
			}
			mMessagePage.completeRefresh(false, true);
			
        }
	}

	@Override
	public boolean doLoadMore() {
		
        getAnchorGift();
        // The request completes later through handleHttpResponse, so both doLoadMore and doRefresh
        // return false right after starting it.
        return false;
	}

	@Override
	public boolean doRefresh() {
		
        mPageIndex = 0;
        
        getAnchorGift();
        return false;
	}

	@Override
	public void onClick(View newView) {
	}
	
	/**
	 * 获取单个主播的礼物
	 * **/
	private void getAnchorGift() {
		// The request always passes "0" together with the current mAnchorId.
		HttpHelper.getAnchorGift(mHandler, getContext(), "0", mAnchorId);
	}
}
