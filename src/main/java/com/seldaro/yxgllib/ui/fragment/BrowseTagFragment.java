/*
 * Shows a pull-to-refresh list of community topics filtered by one tag id, in an activity opened
 * with tag_id, tag_name and gameid extras. MessagePage pulls data through doRefresh and
 * doLoadMore, which call loadData. The reply returns through handleHttpResponse and
 * handleCommunityTopiList, which fill CommunityTopicListAdapter and keep the paging cursors. The
 * recommended-tag strip and the adapter's tab click both change mTagId, clear the list and
 * refresh. Each row's more menu offers like, reply and, for the signed-in user's own topics,
 * delete; the delete result comes back through handleHttpResponse and removes the row.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldaro.common.Utils;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.WBApplication;
import com.seldaro.yxgllib.data.TagMananger;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.seldaro.yxgllib.ui.adapter.CommunityTopicListAdapter;
import com.seldaro.yxgllib.ui.widget.BrowseRecommendTagView;
import com.seldaro.yxgllib.ui.widget.MoreActionView;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;
import com.seldaro.yxgllib.utils.DialogUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;

import java.util.ArrayList;
import java.util.List;

public class BrowseTagFragment extends NewBaseActivity implements MessagePage.MessagePageDataSource {
    public static final String KEY_TAGNAME = "tag_name";
    public static final String KEY_GAMEID = "gameid";
    /**
     * Intent extra keys read by getArugment. A missing tag id or game id reads as 0, and a missing
     * name leaves mTagName null.
     */
    public static final String KEY_TAGID = "tag_id";
    private MessagePage mMessagePage;
    /**
     * Cursors saved from the last successful list reply; loadData resends them only for the paging
     * direction.
     */
    private CSProto.PagingParam mTopPageParm;
    private CSProto.PagingParam mBottomPageParm;
    private ImageView mBtnBack;
    private TextView mTvTagName;
    private CommunityTopicListAdapter mAdapter;
    private int mGameId;
    /**
     * The current filter. Tag clicks change it before calling setRefreshing, so the refresh that
     * follows uses the new tag.
     */
    private int mTagId;
    private String mTagName;
    private BrowseRecommendTagView mRecommentTagView;

    /**
     * Only sets the layout and the animation. Views are bound in init once
     * onActivityDisplayFinished runs.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_broswe_tag_layout);
        this.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_top_out);
    }

    @Override
    public void onActivityDisplayFinished() {
        super.onActivityDisplayFinished();
        init();
        setSlashFunction(0, R.id.browse_tag_parent);
    }

    private void getArugment() {
        if (getIntent() != null) {
            mTagId = getIntent().getIntExtra(KEY_TAGID, 0);
            mTagName = getIntent().getStringExtra(KEY_TAGNAME);
            mGameId = getIntent().getIntExtra(KEY_GAMEID, 0);
        }
    }

    private void init() {
        getArugment();
        mRecommentTagView = (BrowseRecommendTagView) findViewById(R.id.recommend_tag_view);
        mTvTagName = (TextView) findViewById(R.id.browse_tag_name);
        mBtnBack = (ImageView) findViewById(R.id.back);
        mMessagePage = (MessagePage) findViewById(R.id.message);
        mAdapter = new CommunityTopicListAdapter(getContext(), true);
        mMessagePage.setAdapter(mAdapter);
        mMessagePage.setDataSource(this);
        mMessagePage.setOnListViewItemClickListener(new MessagePage.OnListViewItemClickListener() {

            @Override
            public void onListViewItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows are subtracted from the click position to get the adapter index. A
                // row opens the detail screen only when its topic id is positive.
                CSProto.FeedItem ftopic = mAdapter.getItem(position - mMessagePage.getHeaderViewsCount());
                if(ftopic.getTopic().getTid() > 0) {
                    IntentForwardUtils.gotoCommunityDetailActivity(getContext(), ftopic.getTopic().getTid(), ftopic.getTopic().getBrief(), false);
                }
            }
        });

        mAdapter.setOnMoreClickLintener(new CommunityTopicListAdapter.OnMoreClickListener() {
            
            @Override
            public void onMoreViewClick(View anthorView, final CSProto.TopicItem feed) {
                // The order of entries matters: onItemClick maps position 0 to like, 1 to reply
                // and 2 to delete. The delete entry is added only when the topic's author id
                // equals the signed-in user's id, so position 2 only occurs for the user's own
                // topics.
                List<MoreActionView.MoreActionItem> itemlist = new ArrayList<MoreActionView.MoreActionItem>();
                // The like entry's label depends on whether the topic is already liked, but
                // picking it for a liked topic does nothing in support.
                itemlist.add(new MoreActionView.MoreActionItem(R.drawable.useraction_zan, feed.getStatusSet().getLiked() ?
                             getString(R.string.showmore_already_zan) : getString(R.string.showmore_zan)));
                itemlist.add(new MoreActionView.MoreActionItem(R.drawable.useraction_reply, getString(R.string.showmore_reply)));
                if(feed.getUserInfo().getUserId() == AppEngine.getInstance().getSettings().getUserId()) {
                    itemlist.add(new MoreActionView.MoreActionItem(R.drawable.useraction_delete , getString(R.string.msg_center_del)));
                }
                MoreActionView morev = new MoreActionView(getContext(), anthorView, itemlist);
                morev.setOnActionListener(new MoreActionView.OnActionClickLister() {
                    
                    @Override
                    public void onItemClick(int postion) {
                        if(postion == 0) {
                            support(feed);
                        } else if(postion == 1) {
                            //reply
                            reply(feed);
                        } else if(postion == 2) {
                            //delete 
                            delete(feed);
                        }
                    }
                });
            }

            @Override
            public void onTabClick(CSProto.TagItem tagItem) {
                mTvTagName.setText(String.format(getString(R.string.browse_tag_flag), tagItem.getName()));
                mTagId = tagItem.getId();
                mAdapter.clearData();
                mMessagePage.setRefreshing();
            }
        });

        mTvTagName.setText(String.format(getString(R.string.browse_tag_flag), mTagName));
        
        // Tags for the current game come from TagMananger. When there are none, the strip is
        // hidden and no click listener is attached.
        List<CSProto.TagItem> taglist = TagMananger.getInstance().getTagItemsByGameId(mGameId);
        if(taglist == null || taglist.size() == 0) {
            mRecommentTagView.setVisibility(View.GONE);
        } else {
            mRecommentTagView.setVisibility(View.VISIBLE);
            mRecommentTagView.setData(taglist);
            mRecommentTagView.setOnTagNameClickListener(new BrowseRecommendTagView.OnTagNameClickListener() {
                
                @Override
                public void OnTagNameClick(CSProto.TagItem tagItem) {
                    mTvTagName.setText(String.format(getString(R.string.browse_tag_flag), tagItem.getName()));
                    mTagId = tagItem.getId();
                    mAdapter.clearData();
                    mMessagePage.setRefreshing();
                }
            });
        }

        mBtnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BrowseTagFragment.this.finish();
            }
        });
        // Starts the first load through doRefresh, using the tag id from the intent.
        mMessagePage.performRefresh();
    }

    /**
     * Asks for confirmation first. Only the confirm button shows progress and sends the delete
     * request; a 1808 reply then removes the row in handleDeleteTopic.
     */
    private void delete(final CSProto.TopicItem feed) {
        DialogUtils.show2BtnDialog(getContext(), getString(R.string.sure_for_delete), getString(R.string.sure_to_delete), 
                getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgressDialog();
                        // The request carries the topic id and its game id, which come from the
                        // row's TopicItem.
                        HttpHelper.deleteContent(mHandler, CSProto.eDataLayer.DATA_LAYER_1, feed.getTid(),feed.getGameInfo().getGameId(), CSProto.eBodyType.BODY_TYPE_COMMUNITY);
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Opens the topic detail with the last flag true, while a plain row click passes false. Users
     * who are not signed in are sent to login instead.
     */
    private void reply(final CSProto.TopicItem feed) {
        if(LoginManager.getInstance().isLogin()) {
            IntentForwardUtils.gotoCommunityDetailActivity(getContext(), feed.getTid(), feed.getBrief(), true);
        } else {
            LoginManager.getInstance().doLogin(getContext());
        }
    }

    /**
     * Does nothing for a topic already liked. Otherwise it needs a network connection and a login.
     * It sends the like through the engine's common handler rather than this activity's mHandler,
     * and marks the row liked in the adapter at once, without waiting for a reply.
     */
    private void support(final CSProto.TopicItem feed) {
        if(!feed.getStatusSet().getLiked()) {
            if(Utils.isNetworkConnected(getContext())) {
                if(LoginManager.getInstance().isLogin()) {
                    HttpHelper.sendCommunityLike(AppEngine.getInstance().getCommonHandler(), feed.getTid());  
                    mAdapter.updateLikeStatus(feed.getTid());
                } else {
                    LoginManager.getInstance().doLogin(getContext());
                }
            } else {
                Toast.makeText(getContext(), getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void handleHttpResponse(Message msg) {
        if(checkNetworkMsg(msg)) {
            // 1007 is the topic-list reply, 1808 the delete reply and 1006 the like reply, each
            // cast from msg.obj.
            if(msg.arg1 == 1007) {
                CSProto.CommunityGetTopicListSC data = (CSProto.CommunityGetTopicListSC) msg.obj;
                handleCommunityTopiList(data);
            } else if(msg.arg1 == 1007) {
                CSProto.CommunityGetTopicListSC data = (CSProto.CommunityGetTopicListSC) msg.obj;
                handleCommunityTopiList(data);
            } else if(msg.arg1 == 1808) {
                CSProto.DeleteObjectSC data = (CSProto.DeleteObjectSC) msg.obj;
                handleDeleteTopic(data);
            } else if(msg.arg1 == 1006) {
                CSProto.CommunityLikeSC data = (CSProto.CommunityLikeSC) msg.obj;
                // A return code of 1 means the like succeeded; any other code or a null reply
                // shows the failure toast.
                if(data != null && data.getRet().getNumber() == 1) {
                    Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.article_support_suc), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.article_support_fail), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // On failure, msg.obj holds the command number. Every listed command shows a network
            // toast, and only the list command also calls completeRefresh.
            if(msg.obj != null) {
                int cmd = (Integer) msg.obj;
                if(cmd == 1007) {
                    Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.network_erro), Toast.LENGTH_SHORT).show();
                    mMessagePage.completeRefresh(true, false);
                } else if(cmd == 1808) {
                    Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.network_erro), Toast.LENGTH_SHORT).show();
                } else if(cmd == 300) {
                    Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.network_erro), Toast.LENGTH_SHORT).show();
                } else if(cmd == 303) {
                    Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.network_erro), Toast.LENGTH_SHORT).show();
                } else if(cmd == 1006) {
                    Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.network_erro), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void handleDeleteTopic(CSProto.DeleteObjectSC data) {
        // On success, the id in the reply selects the row removed from the adapter, so the list
        // changes only after the server confirms.
        if(data != null && data.getRet().getNumber() == 1) {
            int tid = data.getId();
            mAdapter.deleteTopicItem(tid);
        } else {
            Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.sys_error), Toast.LENGTH_LONG).show();
        }
    }

    private void handleCommunityTopiList(CSProto.CommunityGetTopicListSC data) {
        // A null reply or a return code other than 1 shows an error and ends the refresh with the
        // same flags as a network failure.
        if(data == null || data.getRet().getNumber() != 1) {
            Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.sys_error), Toast.LENGTH_LONG).show();
            mMessagePage.completeRefresh(true, false);
        } else {
            CSProto.eSlide direct = data.getSlide();
            List<CSProto.TopicItem> items = data.getItemsList();
            // The second argument is true when the reply's slide number is 2, telling the adapter
            // how to merge the new rows.
            mAdapter.addDataList(items, direct.getNumber() == 2, null);
            mTopPageParm = data.getTop();
            mBottomPageParm = data.getBottom();
            // The first flag reports whether this reply had any rows.
            mMessagePage.completeRefresh(items.size() > 0, true);
        }
    }

    @Override
    public boolean doLoadMore() {
        loadData(CSProto.eSlide.SLIDE_UP);
        return true;
    }

    @Override
    public boolean doRefresh() {
        loadData(CSProto.eSlide.SLIDE_DOWN);
        return true;
    }

    /**
     * Wraps mTagId in a one-element list, so tag 7 gives [7]. A direction whose number is 1 sends
     * the saved cursors; any other direction sends none.
     */
    private void loadData(CSProto.eSlide dir) {
        List<Integer> tagList = new ArrayList<Integer>();
        tagList.add(mTagId);
        if(dir.getNumber() == 1) {
            HttpHelper.getTopicTieList(mHandler, dir, CSProto.eScreeningMode.SCREENING_MODE_TAG, tagList, mTopPageParm, mBottomPageParm);
        } else {
            HttpHelper.getTopicTieList(mHandler, dir, CSProto.eScreeningMode.SCREENING_MODE_TAG, tagList, null, null);
        }
    }
}
