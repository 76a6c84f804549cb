/*
 * Tag picker screen that edits the selected-tag list held by TagMananger. A list header shows
 * recommended tags for the game id taken from the intent, plus the current selection. The list
 * rows show tag history, and tapping a row toggles that tag in or out of the selection. The screen
 * listens for UI event 1035 to refresh the tip text and the Sure button, and stops listening in
 * onDestroy. Back compares the selection with the list SelectedTagManager saved earlier and, if
 * they differ, asks before restoring or clearing the selection.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.event.listener.UIEventListener;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.data.SelectedTagManager;
import com.seldaro.yxgllib.data.TagMananger;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.seldaro.yxgllib.ui.adapter.AddTagHistoryListAdapter;
import com.seldaro.yxgllib.ui.widget.AddTagGridView;
import com.seldaro.yxgllib.ui.widget.AddTagView;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;
import com.seldaro.yxgllib.utils.DialogUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.umeng.analytics.MobclickAgent;

public class AddTagFragment extends NewBaseActivity implements UIEventListener {

    /**
     * Intent extra holding the game id. A missing extra yields 0.
     */
    public static final String KEY_GAMEID = "gameid";

    private View mBack;

    private MessagePage mMessage;

    private AddTagHistoryListAdapter mAdapter;

    private TextView mSerchTag;
    private TextView mSure;

    private AddTagGridView mRecommendTagGridView;

    private AddTagView mAddTagView;

    private LayoutInflater mInflater;

    private TextView mAddTagTips;
    private TextView mNotChooseTag;
    private TextView mRecommandText;

    private View mLine;

    private int mGameId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	this.setContentView(R.layout.fragment_addtag_layout);
	setConvertView(R.id.addTag_parent);
	applySkin();
    }

    /**
     * Setup is deferred until the base activity reports that display has finished, not done in
     * onCreate.
     */
    @Override
    public void onActivityDisplayFinished() {
	init();
    }

    private void getArugment() {
	if (getIntent() != null) {
	    mGameId = getIntent().getIntExtra(KEY_GAMEID, 0);
	}
    }

    /**
     * mGameId must be read before initHeader runs, because the header uses it to look up
     * recommended tags.
     */
    private void init() {
	getArugment();
	registerEvent();
	mBack = findViewById(R.id.cancel);
	mSerchTag = (TextView) findViewById(R.id.serchTag);
	mSure = (TextView) findViewById(R.id.sure);
	// The selection already lives in TagMananger, so Sure only closes the screen.
	mSure.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {

		finish();
	    }
	});
	mMessage = (MessagePage) findViewById(R.id.message);
	mMessage.setUseEmptyView(false);
	// initHeader assigns mAddTagView, mAddTagTips and mNotChooseTag. It must run before the two
	// calls below, which use those views.
	mMessage.addHeaderView(initHeader());
	mAdapter = new AddTagHistoryListAdapter(getContext());
	mMessage.setAdapter(mAdapter);
	mAddTagView.addSelectedTagViews();
	refreshAddTagTips();
	mMessage.setOnListViewItemClickListener(new MessagePage.OnListViewItemClickListener() {

	    @Override
	    public void onListViewItemClick(AdapterView<?> parent, View view,
		    int position, long id) {
		// List positions include header rows. With one header, position 3 maps to adapter item 2,
		// and a tap on the header gives -1 and is ignored.
		int realpos = position - mMessage.getHeaderViewsCount();
		if (realpos >= 0) {
		    CSProto.TagItem tagItem = mAdapter.getItem(realpos);
		    TextView tagName = (TextView) view
			    .findViewById(R.id.history_tag);
		    if (tagName != null) {
			// The toggle relies on TagItem equality in contains and removeTagItem. The row's
			// selected state mirrors the result.
			if (TagMananger.getInstance().getSelectedTagList()
				.contains(tagItem)) {

			    TagMananger.getInstance().removeTagItem(tagItem);
			    tagName.setSelected(false);
			}else {
			    MobclickAgent.onEvent(getContext(), "218", "LSBQ");
			    TagMananger.getInstance().addTagItem(tagItem, true);
			    tagName.setSelected(true);
			}
			
		    }
		}
	    }
	});
	mSerchTag.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		IntentForwardUtils.gotoSearchTagFragment(AddTagFragment.this,
			mGameId);
	    }
	});

	mAdapter.addDataList(TagMananger.getInstance().getTagHistoryList());
	mBack.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		// List equals compares the elements pairwise in order, so the same tags in a different
		// order count as a change and open the dialog.
		if (SelectedTagManager.getInstance().getBeforeTagList()
			.equals(TagMananger.getInstance().getSelectedTagList())) {
		    finish();
		} else {
		    DialogUtils
			    .show2BtnDialog(
				    getContext(),
				    getString(R.string.sure_to_add_tag),
				    getString(R.string.sure_to_go_back),
				    getString(R.string.makesure),
				    new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
						DialogInterface dialog,
						int which) {
					    // 进入标签界面之前已有标签则恢复，否则清空
					    if (SelectedTagManager.getInstance().getBeforeTagList() != null
						    && SelectedTagManager.getInstance().getBeforeTagList().size() != 0) {
						TagMananger
						.getInstance()
						.setSelectedTagItemList(
							SelectedTagManager.getInstance().getBeforeTagList());
						finish();
						
					    } else {
						TagMananger.getInstance()
						.removeAllSelectedTags(true);
						finish();
					    }
					}
				    }, new DialogInterface.OnClickListener() {

					// This listener finishes without touching TagMananger, so the edited selection
					// is kept.
					@Override
					public void onClick(
						DialogInterface dialog,
						int which) {

					    finish();
					}
				    });
		}
	    }
	});
	// Ends any refresh state and turns off pull-to-refresh, because the history comes from memory,
	// not from a request.
	mMessage.completeRefresh(false, true);
	mMessage.setRefreshMode(PullToRefreshBase.Mode.DISABLED);
    }

    private void registerEvent() {
	AppEngine.getInstance().getEventController()
		.addUIEventListener(1035, this);
    }

    private void unReigsterEvent() {
	AppEngine.getInstance().getEventController()
		.removeUIEventListener(1035, this);
    }

    /**
     * The tip text is always shown. Only the "no tag" text and whether Sure is enabled depend on
     * whether any tag is selected.
     */
    private void refreshAddTagTips() {
	if (TagMananger.getInstance().isNotSelectTag()) {
	    mAddTagTips.setVisibility(View.VISIBLE);
	    mNotChooseTag.setVisibility(View.VISIBLE);
	    mSure.setEnabled(false);
	} else {
	    mAddTagTips.setVisibility(View.VISIBLE);
	    mNotChooseTag.setVisibility(View.GONE);
	    mSure.setEnabled(true);
	}
    }

    @Override
    public void handleHttpResponse(Message msg) {

    }

    /**
     * Clears the adapter and unregisters the 1035 listener added in init, so events no longer
     * reach this finished activity.
     */
    @Override
    public void onDestroy() {
	super.onDestroy();
	if (mAdapter != null) {
	    mAdapter.clean();
	}
	unReigsterEvent();
    }

    @Override
    public void handleUIEvent(Message msg) {
	int id = msg.what;
	switch (id) {
	case 1035:
	    refreshAddTagTips();
	    break;
	}

    }

    private View initHeader() {
	mInflater = LayoutInflater.from(getContext());
	View header = mInflater.inflate(R.layout.addtag_header_layout, null,
		false);
	mRecommendTagGridView = (AddTagGridView) header
		.findViewById(R.id.recommend_tag_grid_view);
	mNotChooseTag = (TextView) header.findViewById(R.id.notag);
	mAddTagView = (AddTagView) header.findViewById(R.id.selected_tagview);
	mAddTagTips = (TextView) header
		.findViewById(R.id.already_add_tag_tips);
	mRecommandText = (TextView) header
		.findViewById(R.id.recommandText);
	mLine = header.findViewById(R.id.line);
	    // The recommended grid, its label and the divider are shown only when the list for mGameId
	    // is non-null and non-empty. Otherwise all three are GONE.
	    if (TagMananger.getInstance().getTagItemsByGameId(mGameId) != null
		    && TagMananger.getInstance().getTagItemsByGameId(mGameId).size() != 0) {
		mRecommendTagGridView.setVisibility(View.VISIBLE);
		mRecommandText.setVisibility(View.VISIBLE);
		mLine.setVisibility(View.VISIBLE);
		mRecommendTagGridView.addDataList(TagMananger.getInstance()
			.getTagItemsByGameId(mGameId));
	    } else {
		mRecommendTagGridView.setVisibility(View.GONE);
		mRecommandText.setVisibility(View.GONE);
		mLine.setVisibility(View.GONE);
	    }

	return header;
    }

}
