/*
 * Sends the app's forum and Q&A writes (new topics, follow-up posts, comments, questions, answers
 * and answer replies) and turns each server reply into a toast plus an event on the engine's event
 * dispatcher. Most public methods may first dispatch a locally built placeholder item. If local
 * image paths are given, they upload them through UploadImageManager and send the HttpHelper
 * request with the resulting PicItem list only when the upload succeeds; without images the
 * request goes out at once. Every request is given mHandler, whose handleMessage routes the reply
 * by its command id to a result branch. Fields set by the publish methods (origin flags, sort
 * type, last-page flag) live on the single shared instance and are read later by that handler, so
 * they reflect the most recent call.
 */
package com.seldaro.yxgllib.manager;

import CSProtocol.CSProto;
import CSProtocol.CSProto.QuoraAnswerSC;
import CSProtocol.CSProto.QuoraAskSC;
import CSProtocol.CSProto.QuoraCommentSC;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.seldaro.common.MD5;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.data.DraftDataMananger;
import com.seldaro.yxgl.data.SortTypeDataManager;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.manager.UploadImageManager.OnUploadResultListener;
import com.seldaro.yxgllib.manager.UploadImageManager.UploadImageData;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PostMessageManager {
     
    /**
     * Set by publishTie and read by handlePublishMsg on success to choose between dispatching
     * event 1058 (true) and event 1033 (false).
     */
    private boolean mIsFromZq = false;
    /**
     * Set by publishAsk and read by handlePostAsk on success to choose between dispatching event
     * 1059 (true) and event 1044 (false).
     */
    private boolean mAskIsFromZq = false;
    
    /**
     * Created lazily by getInstance and never reset, so the one instance and its mHandler are
     * reused by every later call.
     */
    private static PostMessageManager mInstance = null;
    
    /**
     * Sort order of the topic last passed to publishCommunityPost; the 1003 reply branch reads it
     * to decide whether the success event is dispatched.
     */
    private CSProto.eSequenceType mSequenceType;
    /**
     * Set to true by publishCommunityPost when, in positive order, the post was made on the last
     * page; in that order the 1003 success branch dispatches event 1037 only while this is true.
     */
    private boolean              mIsGentieLastPage;
    
    private PostMessageManager()
    {
        
    }
    
    /**
     * The instance is created on the first call. Its mHandler is built with the no-argument
     * Handler constructor, which binds to the Looper of the constructing thread, so that first
     * call must come from a thread with a Looper, and every reply is then handled on that thread.
     */
    public static PostMessageManager getInstance()
    {
        if(mInstance == null)
        {
            mInstance = new PostMessageManager();
        }
        
        return mInstance;
    }
    
    /**
     * Posts an answer article for question questionAid; no placeholder is dispatched. Without
     * pictures the builder is built as passed in. With pictures, the uploaded PicItems are
     * appended to the caller's builder before it is built, so the builder passed in is modified.
     */
    public void askReply(final CSProto.StForumArticle.Builder tempForumArticle, final int pricenum,
            List<String> inviteuserlist,final int questionAid,final List<String> picurls)
    {
        if(picurls == null || picurls.size() == 0)
        {
            HttpHelper.postArticle(mHandler, CSProto.ePostType.E_PostType_Answer, tempForumArticle.build(), pricenum, null, questionAid);
            return;
        }
        
        UploadImageManager.getInstance().asynUploadPic(picurls, new OnUploadResultListener() {
            
            @Override
            public void onUploadResult(boolean bSuc, List<UploadImageData> arrayUrls) {
                // When the upload fails nothing is posted; the failure is shown and reported.
                if(bSuc)
                {
                    // Only the imageUrl of each upload result is kept, in the order the upload
                    // listener supplies them.
                    List<String> absoluteUrls = new ArrayList<String>();
                    for(UploadImageData url : arrayUrls)
                    {
                        absoluteUrls.add(url.imageUrl);
                    }
                    
                    List<CSProto.PicItem> picItems = CommonUtils.getSortImageUrls(picurls, absoluteUrls);
                    tempForumArticle.addAllPicItems(picItems);
                    HttpHelper.postArticle(mHandler, CSProto.ePostType.E_PostType_Answer, tempForumArticle.build(), pricenum, null, questionAid);
                }
                else
                {
                    Toast.makeText(AppEngine.getInstance().getContext(), AppEngine.getInstance().getContext().getString(R.string.answer_fail),
                            Toast.LENGTH_SHORT).show();
                    
                    sendBBSReplyFailEvent();
                }
            }
        }); 
    }
    
    /**
     * Answers question qid. When isLsatPage is true, a placeholder answer is dispatched before any
     * upload or request, so it appears even if either later fails. On upload failure answer_fail
     * is shown and event 1051 is dispatched.
     */
    public void answerAsk(final int qid, final int gameId, final List<String> pictures, final String content, boolean isLsatPage)
    {
        if(isLsatPage)
        {
            createAnswerFakeData(pictures, content);
        }
        
        
        // A null or empty picture list skips the upload, and the answer is sent with null picture
        // items.
        if(pictures != null && pictures.size() != 0)
        {
            UploadImageManager.getInstance().asynUploadPic(pictures, new OnUploadResultListener() {
                
                @Override
                public void onUploadResult(boolean bSuc, List<UploadImageData> arrayUrls) {
                    if(bSuc)
                    {
                        List<String> absoluteUrls = new ArrayList<String>();
                        for(UploadImageData url : arrayUrls)
                        {
                            absoluteUrls.add(url.imageUrl);
                        }
                        
                        List<CSProto.PicItem> picItems = CommonUtils.getSortImageUrls(pictures, absoluteUrls);
                        
                        HttpHelper.answerAsk(mHandler, qid, gameId, picItems, content);
                    }
                    else
                    {
                        
                        Toast.makeText(AppEngine.getInstance().getContext(), AppEngine.getInstance().getContext().getString(R.string.answer_fail),
                                Toast.LENGTH_SHORT).show();
                        
                        sendBBSReplyFailEvent();
                    }
                }
            });
        }
        else
        {
            HttpHelper.answerAsk(mHandler, qid, gameId, null, content);
        }
        
    }

    /**
     * Replies to answer aid of question qid, passing reply_cid and at_uids through to the request.
     * When isLastPage is true, a placeholder comment is dispatched first as event 1066. On upload
     * failure answer_fail is shown and event 1068 is dispatched; handleAnswerComment and the 1203
     * network-error branch dispatch the same event.
     */
    public void relpyAnswer(final int qid, int aid, final int gameId, final int reply_cid, final List<Integer> at_uids, final String at_username,
            final List<String> pictures, final String content, final boolean isLastPage)
    {
        if(isLastPage)
        {
            createReplyFankeMsg(at_uids, at_username, content, pictures);
        }
        
        if(pictures != null && pictures.size() != 0)
        {
            UploadImageManager.getInstance().asynUploadPic(pictures, new OnUploadResultListener() {
                
                @Override
                public void onUploadResult(boolean bSuc, List<UploadImageData> arrayUrls) {
                    if(bSuc)
                    {
                        List<String> absoluteUrls = new ArrayList<String>();
                        for(UploadImageData url : arrayUrls)
                        {
                            absoluteUrls.add(url.imageUrl);
                        }
                        
                        List<CSProto.PicItem> picItems = CommonUtils.getSortImageUrls(pictures, absoluteUrls);
                        
                        HttpHelper.commentAnswer(mHandler, qid, aid, gameId, reply_cid, at_uids, picItems, content);
                    }
                    else
                    {
                        Toast.makeText(AppEngine.getInstance().getContext(), AppEngine.getInstance().getContext().getString(R.string.answer_fail),
                                Toast.LENGTH_SHORT).show();
                        Message newMsg1 = AppEngine.getInstance().getEventDispatcher().obtainMessage(1068);
                        AppEngine.getInstance().getEventDispatcher().dispatchMessage(newMsg1);
                    }
                }
            }); 
        }
        else
        {
            HttpHelper.commentAnswer(mHandler, qid, aid, gameId, reply_cid, at_uids, null, content);
        }
    }
    
    /**
     * Builds a placeholder CommentItem from what the user typed and dispatches it as event 1066.
     * at_uids must be non-null with at least one element, because its first entry is read
     * unconditionally; only that first uid is used.
     */
    private void createReplyFankeMsg(List<Integer> at_uids, String at_username, String content, List<String> picurls)
    {
        CSProto.CommentItem.Builder builder = CSProto.CommentItem.newBuilder();
        // The id is the current time in seconds, negated: at 1,700,000,123,456 ms it becomes
        // -1700000123. Two placeholders built within the same second get the same id.
        builder.setCid(-(int)(System.currentTimeMillis() /1000L));
        builder.setContent(content);
        // User info is attached only when the login manager returns it; otherwise the placeholder
        // has no user.
        if(AppEngine.getInstance().getLoginInfoManager().getUserInfos() != null)
        {
            builder.setUserInfo(AppEngine.getInstance().getLoginInfoManager().getUserInfos().getForumUserInfo());
        }
        builder.setTime((int)(System.currentTimeMillis()/1000L));
        
        // An @-user is added only when the first uid is non-zero and a name is given. A uid of 0,
        // or a null or empty name, adds none.
        if(at_uids.get(0) != 0 &&  !TextUtils.isEmpty(at_username))
        {
            CSProto.UserMiniInfo.Builder miniUserInfo = CSProto.UserMiniInfo.newBuilder();
            miniUserInfo.setUid(at_uids.get(0));
            miniUserInfo.setNickname(at_username);
            
            builder.addAtUsers(miniUserInfo.build());
        }
        
        // The topic uid is fixed at 0 here, whereas the community comment placeholder copies
        // louzhuUserId.
        builder.setTopicUid(0);
        
        // Pictures are attached as local paths with zero width and height through getPicItemList,
        // because this runs before any upload.
        if(picurls!= null && picurls.size() != 0)
        {
            builder.addAllPicItems(getPicItemList(picurls));
        }
        
        CSProto.CommentItem item = builder.build();
        
        Message newMsg = AppEngine.getInstance().getEventDispatcher().obtainMessage(1066);
        newMsg.obj = item;
        AppEngine.getInstance().getEventDispatcher().dispatchMessage(newMsg);
    }
    
    /**
     * Builds a placeholder DataItem for an answer and dispatches it as event 1065. Unlike
     * createReplyFankeMsg, it calls getUserInfos() without a null check, so login info must be
     * present whenever answerAsk is called with isLsatPage true.
     */
    private void createAnswerFakeData(List<String> pictureList,String content)
    {
        CSProto.DataItem.Builder dataItemBuilder = CSProto.DataItem.newBuilder();
        
        // Uses the same time-derived negative id as the reply placeholder.
        dataItemBuilder.setId(-(int)(System.currentTimeMillis() /1000L));
        dataItemBuilder.setContent(content);
        dataItemBuilder.setLayer(CSProto.eDataLayer.DATA_LAYER_2);
        
        dataItemBuilder.setTime((int)(System.currentTimeMillis()/1000L));
        // Floor number and child count start at 0, and the host flag is always false;
        // createGentieFakeData takes the host flag from its caller instead.
        dataItemBuilder.setFloorNo(0);
        dataItemBuilder.setChildNum(0);
        dataItemBuilder.setBHost(false);
        
        if(pictureList != null && pictureList.size() != 0)
        {
            dataItemBuilder.addAllPicItems(getPicItemList(pictureList));
        }
        
        dataItemBuilder.setUserInfo(AppEngine.getInstance().getLoginInfoManager().getUserInfos().getForumUserInfo());
        
        CSProto.DataItem dataItem = dataItemBuilder.build();
        
        Message newMsg = AppEngine.getInstance().getEventDispatcher().obtainMessage(1065);
        newMsg.obj = dataItem;
        AppEngine.getInstance().getEventDispatcher().dispatchMessage(newMsg);
    }
    
    /**
     * Publishes a question for gameId with reward price and the invited users. The origin flag is
     * stored before anything is sent, so handlePostAsk reads it when the 1201 reply arrives. On
     * upload failure only ask_fail is shown; nothing is sent and no event is dispatched.
     */
    public void publishAsk(final int boardId,final String title,final int picNum, final List<Integer> invite_list, final int article_aid, 
            final int gameId, final int price, final List<String> pictures, boolean isFromZhuanqu)
    {
        mAskIsFromZq = isFromZhuanqu;
        if(pictures == null || pictures.size() == 0)
        {
            HttpHelper.publishAsk(mHandler, gameId, price, invite_list, null, title);
            return;
        }
        
        UploadImageManager.getInstance().asynUploadPic(pictures, new OnUploadResultListener() {
            
            @Override
            public void onUploadResult(boolean bSuc, List<UploadImageData> arrayUrls) {
                if(bSuc)
                {
                    List<String> absoluteUrls = new ArrayList<String>();
                    for(UploadImageData url : arrayUrls)
                    {
                        absoluteUrls.add(url.imageUrl);
                    }
                    
                    List<CSProto.PicItem> picItems = CommonUtils.getSortImageUrls(pictures, absoluteUrls);
                
                    HttpHelper.publishAsk(mHandler, gameId, price, invite_list, picItems, title);
                }
                else
                {
                    Toast.makeText(AppEngine.getInstance().getContext(), AppEngine.getInstance().getContext().getString(R.string.ask_fail),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    
    
    /**
     * Publishes a topic. The content is HTML-escaped in both paths. With pictures, once the upload
     * succeeds, each local path that occurs in the escaped content is also replaced by an img tag.
     * On upload failure bbs_create_fail is shown and nothing is sent.
     */
    public void publishTie(final int gameId, final List<String> pictures, final List<Integer> tags,
            final List<Integer> at_users, final String title, final String content, boolean isFromZhuanqu)
    {
        mIsFromZq = isFromZhuanqu;
        if(pictures == null|| pictures.size() == 0)
        {
            String replacecontent = replaceHtmlReplace(content);
            HttpHelper.publishTie(mHandler, gameId, null, tags, at_users, title, replacecontent);
            return;
        }
        
        UploadImageManager.getInstance().asynUploadPic(pictures, new OnUploadResultListener() {
            
            @Override
            public void onUploadResult(boolean bSuc, List<UploadImageData> arrayUrls) {
                if(bSuc)
                {
                	// Escaping is done before the image tags are inserted. Otherwise the space in
                	// the tag would become &nbsp; and the tag would break.
                	String replacecontent = replaceHtmlReplace(content);
                	
                    List<String> absoluteUrls = new ArrayList<String>();
                    for(UploadImageData url : arrayUrls)
                    {
                        absoluteUrls.add(url.imageUrl);
                    }
                    
                    List<CSProto.PicItem> picItems = CommonUtils.getSortImageUrls(pictures, absoluteUrls);
                
                    // Passes the full upload results rather than the url strings, because
                    // replaceImageTag matches uploads by file hash.
                    replacecontent = replaceImageTag(replacecontent, pictures, arrayUrls);
                    
                    HttpHelper.publishTie(mHandler, gameId, picItems, tags, at_users, title, replacecontent);
                }
                else
                {
                    Toast.makeText(AppEngine.getInstance().getContext(), AppEngine.getInstance().getContext().getString(R.string.bbs_create_fail),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
       
    }
    
    /**
     * Replaces each local path found in content with an img tag for its uploaded image. For each
     * path, the file's MD5 is passed to UploadImageManager.getImageUrl, and the upload result
     * whose imageUrl equals that value, ignoring case, supplies the url. Paths with no match stay
     * in the text as they are. The content is returned unchanged when either list is null or the
     * two sizes differ.
     */
    private String replaceImageTag(String content,List<String> urls, List<UploadImageData>  absoluteUrls)
    {
    	if(urls == null || absoluteUrls == null || urls.size() != absoluteUrls.size())
    		return content;
    	
    	for(String str :urls)
    	{
    		File f = new File(str);
    		String name = MD5.getFileMD5(f);
    		String providePathUrl = getReplaceUrl(name, absoluteUrls);
    		if(!TextUtils.isEmpty(providePathUrl))
    		{
    			String replaceStr = getHtmlSrc(providePathUrl);
    			// String.replace swaps every literal occurrence, so a path that appears twice in
    			// the text becomes two tags.
    			content = content.replace(str, replaceStr);
    		}
    	}
    	
    	return content;
    }
    
    /**
     * Returns the matching upload url, or an empty string, which replaceImageTag treats as no
     * match. getImageUrl(name) is evaluated again for each entry compared.
     */
    private String getReplaceUrl(String name, List<UploadImageData>  absoluteUrls)
    {
    	for(int i = 0; i < absoluteUrls.size();i++)
    	{
    		UploadImageData data = absoluteUrls.get(i);
    		if(data.imageUrl.equalsIgnoreCase(UploadImageManager.getInstance().getImageUrl(name)))
    			return data.imageUrl;
    	}
    	
    	return "";
    }
    
    /**
     * Wraps the thumbnail form of url in a self-closing tag, for example <img src="T"/>, where T
     * is what getDetailThunailImageUrl returns.
     */
    private String getHtmlSrc(String url)
    {
    	url = CommonUtils.getDetailThunailImageUrl(url);
    	
    	return String.format("<img src=\"%s\"/>", url);
    }
    
    /**
     * These are regex replacements, which is harmless here because the patterns have no
     * metacharacters. For example, "a b\nc" becomes "a&nbsp;b<br>c".
     */
    private String replaceHtmlReplace(String orignalText)
    {
    	String temp = orignalText.replaceAll(" ", "&nbsp;");
    	temp = temp.replaceAll("\n", "<br>");
    	
    	return temp;
    }
   
    
    /**
     * Publishes a follow-up post in topic tid, using the topic's stored sort order to decide on
     * the placeholder. In positive order the placeholder is dispatched, and the last-page flag
     * set, only when isLastPage is true; in any other order it is always dispatched. The request
     * follows, after any image upload.
     */
    public void publishCommunityPost(final int tid, final List<String> imagepaths,  final String content
            , boolean isHost, boolean isLastPage)
    {
        // Kept in a field because the 1003 reply branch applies the same order rule before
        // dispatching the success event.
        mSequenceType = SortTypeDataManager.getInstance().getSortType(tid);
        if(mSequenceType == CSProto.eSequenceType.SEQUENCE_TYPE_POSITIVE)
        {
          if(isLastPage)
          {
              createGentieFakeData(tid, imagepaths, content, isHost);
              mIsGentieLastPage = isLastPage;
          }
        }
        else
        {
            createGentieFakeData(tid, imagepaths, content, isHost);
        }
        
        // A null or empty list posts with no picture items; size is never negative, so the check
        // is the same as testing for empty.
        if(imagepaths == null || imagepaths.size() <= 0)
        {
            HttpHelper.publishCommunityPost(mHandler, tid, null, content);
            return;
        }
        UploadImageManager.getInstance().asynUploadPic(imagepaths, new OnUploadResultListener() {
            
            @Override
            public void onUploadResult(boolean bSuc, List<UploadImageData> arrayUrls) {
                if(bSuc)
                {
                    List<String> absoluteUrls = new ArrayList<String>();
                    for(UploadImageData url : arrayUrls)
                    {
                        absoluteUrls.add(url.imageUrl);
                    }
                    
                    List<CSProto.PicItem> picItems = CommonUtils.getSortImageUrls(imagepaths, absoluteUrls);
                    
                    HttpHelper.publishCommunityPost(mHandler, tid, picItems, content);
                }
                else
                {
                    // This failure toast is posted to the engine's common handler instead of being
                    // shown directly, and no fail event is dispatched on this path.
                    AppEngine.getInstance().getCommonHandler().post(new Runnable() {
                        
                        @Override
                        public void run() {
                            
                            Toast.makeText(AppEngine.getInstance().getContext(), AppEngine.getInstance().getContext().getString(R.string.publish_tie_fail),
                                    Toast.LENGTH_SHORT).show();
                            
                        }
                    });
                }
            }
        });
        
    }

    /**
     * Comments on post pid of topic tid, without pictures. The placeholder comment is always
     * dispatched before the request goes out. louzhuUserId is used only for the placeholder's
     * topic uid.
     */
    public void commentCommunityPost(final int tid, final int pid, int reply_cid, int at_uid, 
            String at_userName, final String content, int louzhuUserId)
    {
        createCommentGentieFakeMsg(tid, pid, reply_cid, at_uid, at_userName, content, louzhuUserId);
        HttpHelper.commentCommunityPost(mHandler, tid, pid, reply_cid, at_uid, content);
    }
    
    /**
     * Builds the placeholder CommentItem for a community comment and dispatches it as event 1040.
     * It uses the same time-based negative id and @-user rule as createReplyFankeMsg.
     */
    private void createCommentGentieFakeMsg(final int tid, final int pid,final int replay_cid, final int at_uid, 
            String at_userName, final String content,int louzhuUserId)
    {
        CSProto.CommentItem.Builder builder = CSProto.CommentItem.newBuilder();
        builder.setCid(-(int)(System.currentTimeMillis() /1000L));
        builder.setContent(content);
        if(AppEngine.getInstance().getLoginInfoManager().getUserInfos() != null)
        {
            builder.setUserInfo(AppEngine.getInstance().getLoginInfoManager().getUserInfos().getForumUserInfo());
        }
        builder.setTime((int)(System.currentTimeMillis()/1000L));
        
        // An @-user is added only for a non-zero uid with a non-empty name, as in
        // createReplyFankeMsg.
        if(at_uid != 0 &&  !TextUtils.isEmpty(at_userName))
        {
            CSProto.UserMiniInfo.Builder miniUserInfo = CSProto.UserMiniInfo.newBuilder();
            miniUserInfo.setUid(at_uid);
            miniUserInfo.setNickname(at_userName);
            
            builder.addAtUsers(miniUserInfo.build());
        }
        
        builder.setTopicUid(louzhuUserId);
        
        CSProto.CommentItem item = builder.build();
        
        Message newMsg = AppEngine.getInstance().getEventDispatcher().obtainMessage(1040);
        newMsg.obj = item;
        AppEngine.getInstance().getEventDispatcher().dispatchMessage(newMsg);
    }
    
    /**
     * A what of 1 marks a reply that carries the response object in obj and the command id in
     * arg1. Any other what is handled as a network error whose obj holds the command id.
     */
    private static boolean checkNetworkMsg(Message msg)
    {
        return msg.what == 1;
    }
    
    /**
     * Receives every HttpHelper reply sent for this class. Network replies are routed by arg1:
     * 1001 goes to handlePublishMsg, 1003 and 1004 are handled inline, 1201 to 1203 go to the Q&A
     * handlers, and any other id is ignored.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) { 
            if(checkNetworkMsg(msg))
            {
                if(msg.arg1 == 1001)
                {
                    CSProto.CommunityPublishSC sc = (CSProto.CommunityPublishSC)msg.obj;
                    handlePublishMsg(sc);
                }
                else if(msg.arg1 == 1003)
                {
                    CSProto.CommunityPostSC sc = (CSProto.CommunityPostSC)msg.obj;
                    // A ret of 1 means success. A null response is reported as a failure in the
                    // else branch.
                    if(sc != null && sc.getRet().getNumber() == 1)
                    {
                        Toast.makeText(AppEngine.getInstance().getContext(), R.string.community_post_suc, Toast.LENGTH_SHORT).show();
                        
                        // Mirrors publishCommunityPost. In positive order, success event 1037 with
                        // the server's item is dispatched only when the post was made on the last
                        // page; in other orders it is always dispatched.
                        if(mSequenceType == CSProto.eSequenceType.SEQUENCE_TYPE_POSITIVE)
                        {
                            if(mIsGentieLastPage)
                            {
                                sendGenTieSucEvent(sc.getData());
                            }
                        }
                        else
                        {
                            sendGenTieSucEvent(sc.getData());
                        }
                        
                        
                    }
                    else
                    {
                        // Ret codes 7, 8, 16 and 18 each select their own message, and null or any
                        // other code shows gentie_fail. Every failure then dispatches event 1038.
                        if(sc == null)
                        {
                            Toast.makeText(AppEngine.getInstance().getContext(), R.string.gentie_fail, Toast.LENGTH_LONG).show();
                        }
                        else if( sc.getRet().getNumber() == 7)
                        {
                            Toast.makeText(AppEngine.getInstance().getContext(), R.string.contain_sensitive_word, Toast.LENGTH_LONG).show();
                        }
                        else if(sc.getRet().getNumber() == 8)
                        {
                            Toast.makeText(AppEngine.getInstance().getContext(), R.string.frencey_word, Toast.LENGTH_LONG).show();
                        }
                        else if(sc.getRet().getNumber() == 16)
                        {
                            Toast.makeText(AppEngine.getInstance().getContext(), R.string.already_is_silenced, Toast.LENGTH_LONG).show();
                        }
                        else if(sc.getRet().getNumber() == 18)
                        {
                            Toast.makeText(AppEngine.getInstance().getContext(), R.string.topic_tie_deleted, Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            Toast.makeText(AppEngine.getInstance().getContext(), R.string.gentie_fail, Toast.LENGTH_LONG).show();
                        }
                        
                        //失败后事件
                        sendGentieFailEvent();
                    }
                    
                }
                else if(msg.arg1 == 1004)
                {
                    CSProto.CommunityCommentSC sc = (CSProto.CommunityCommentSC)msg.obj;
                    // Uses the same code-to-message mapping as 1003, with comment_fail as the
                    // default. Success dispatches 1041 with the returned data; failure dispatches
                    // 1042.
                    if(sc != null && sc.getRet().getNumber() == 1)
                    {
                        Toast.makeText(AppEngine.getInstance().getContext(), R.string.comment_send_succ, Toast.LENGTH_SHORT).show();
                        sendCommentGenTieSucEvent(sc);
                    }
                    else
                    {
                        if(sc == null)
                        {
                            Toast.makeText(AppEngine.getInstance().getContext(), R.string.comment_fail, Toast.LENGTH_LONG).show();
                        }
                        else if(sc.getRet().getNumber() == 7)
                        {
                            Toast.makeText(AppEngine.getInstance().getContext(), R.string.contain_sensitive_word, Toast.LENGTH_LONG).show();
                        }
                        else if(sc.getRet().getNumber() == 8)
                        {
                            Toast.makeText(AppEngine.getInstance().getContext(), R.string.frencey_word, Toast.LENGTH_LONG).show();
                        }
                        else if(sc.getRet().getNumber() == 16)
                        {
                            Toast.makeText(AppEngine.getInstance().getContext(), R.string.already_is_silenced, Toast.LENGTH_LONG).show();
                        }
                        else if(sc.getRet().getNumber() == 18)
                        {
                            Toast.makeText(AppEngine.getInstance().getContext(), R.string.topic_tie_deleted, Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            Toast.makeText(AppEngine.getInstance().getContext(), R.string.comment_fail, Toast.LENGTH_LONG).show();
                        }
                        
                        sendCommentTieEvent();
                    }
                }
                else if(msg.arg1 == 1201)
                {
                    CSProto.QuoraAskSC sc = (CSProto.QuoraAskSC)msg.obj;
                    handlePostAsk(sc);
                }
                else if(msg.arg1 == 1202)
                {
                    CSProto.QuoraAnswerSC sc = (CSProto.QuoraAnswerSC)msg.obj;
                    
                    handleAskReply(sc);
                }
                else if(msg.arg1 == 1203)
                {
                    CSProto.QuoraCommentSC sc = (CSProto.QuoraCommentSC)msg.obj;
                    
                    handleAnswerComment(sc);
                }
            }
            else
            {
                // A null obj is ignored. Otherwise obj is unboxed as an Integer, so the sender
                // must put an Integer there.
                if(msg.obj != null)
                {
                    int cmd = (Integer)msg.obj;
                    // Each command id shows publish_result_net_error or answer_fail. For 1003,
                    // 1004, 1202 and 1203 it also dispatches the same fail event as the matching
                    // server-failure path; 1001, 46 and 1201 only show the toast.
                    if(cmd == 1001)
                    {
                        Toast.makeText(AppEngine.getInstance().getContext(), R.string.publish_result_net_error, Toast.LENGTH_SHORT).show();
                    }
                    else if(cmd == 1003)
                    {
                        Toast.makeText(AppEngine.getInstance().getContext(), R.string.publish_result_net_error, Toast.LENGTH_SHORT).show();
                        sendGentieFailEvent();
                    }
                    else if(cmd == 1004)
                    {
                        Toast.makeText(AppEngine.getInstance().getContext(), R.string.publish_result_net_error, Toast.LENGTH_SHORT).show();
                        sendCommentTieEvent();
                    }
                    else if(cmd == 46)
                    {
                        Toast.makeText(AppEngine.getInstance().getContext(), R.string.publish_result_net_error, Toast.LENGTH_SHORT).show();
                    }
                    else if(cmd == 1201)
                    {
                        Toast.makeText(AppEngine.getInstance().getContext(), AppEngine.getInstance().getContext().getString(R.string.publish_result_net_error),
                                Toast.LENGTH_SHORT).show();
                    }
                    else if(cmd == 1202)
                    {
                        Toast.makeText(AppEngine.getInstance().getContext(), AppEngine.getInstance().getContext().getString(R.string.answer_fail),
                                Toast.LENGTH_SHORT).show();
                        
                        sendBBSReplyFailEvent();
                    }
                    else if(cmd == 1203)
                    {
                        Toast.makeText(AppEngine.getInstance().getContext(), AppEngine.getInstance().getContext().getString(R.string.answer_fail),
                                        Toast.LENGTH_SHORT).show();
                        Message newMsg1 = AppEngine.getInstance().getEventDispatcher().obtainMessage(1068);
                        AppEngine.getInstance().getEventDispatcher().dispatchMessage(newMsg1);
                    }
                }
            }
            
            
        }
    };
    
    /**
     * Builds the placeholder follow-up post and dispatches it as event 1036, with isHost as its
     * host flag. getUserInfos() is read without a null check, so login info must be present.
     */
    private void createGentieFakeData( final int tid,final List<String> pictureList, 
            final String content, boolean isHost)
    {
        CSProto.DataItem.Builder dataItemBuilder = CSProto.DataItem.newBuilder();
        
        dataItemBuilder.setId(-(int)(System.currentTimeMillis() /1000L));
        dataItemBuilder.setContent(content);
        dataItemBuilder.setLayer(CSProto.eDataLayer.DATA_LAYER_2);
        
        dataItemBuilder.setTime((int)(System.currentTimeMillis()/1000L));
        dataItemBuilder.setFloorNo(0);
        dataItemBuilder.setChildNum(0);
        dataItemBuilder.setBHost(isHost);
        
        if(pictureList != null && pictureList.size() != 0)
        {
            dataItemBuilder.addAllPicItems(getPicItemList(pictureList));
        }
        
        dataItemBuilder.setUserInfo(AppEngine.getInstance().getLoginInfoManager().getUserInfos().getForumUserInfo());
        
        CSProto.DataItem dataItem = dataItemBuilder.build();
        
        Message newMsg = AppEngine.getInstance().getEventDispatcher().obtainMessage(1036);
        newMsg.obj = dataItem;
        AppEngine.getInstance().getEventDispatcher().dispatchMessage(newMsg);
    }
    
    /**
     * Wraps each path in a PicItem with width and height 0, keeping list order; a null list gives
     * an empty list.
     */
    private List<CSProto.PicItem> getPicItemList(List<String> urls)
    {
        List<CSProto.PicItem> retList = new ArrayList<CSProto.PicItem>();
        if(urls != null)
        {
            for(String url : urls)
            {
                CSProto.PicItem.Builder picItemBuilder = CSProto.PicItem.newBuilder();
                picItemBuilder.setWidth(0);
                picItemBuilder.setHeight(0);
                picItemBuilder.setUrl(url);
                
                retList.add(picItemBuilder.build());
            }
        }
        
        return retList;
    }
    
    /**
     * Dispatches event 1037 carrying the item the server returned for the follow-up post.
     */
    private void sendGenTieSucEvent(CSProto.DataItem dataItem)
    {
        Message newMsg = AppEngine.getInstance().getEventDispatcher().obtainMessage(1037);
        newMsg.obj = dataItem;
        AppEngine.getInstance().getEventDispatcher().dispatchMessage(newMsg);
    }
    
    /**
     * Dispatches event 1038 with no payload, both on server failure and on network error for
     * command 1003.
     */
    private void sendGentieFailEvent()
    {
        Message newMsg = AppEngine.getInstance().getEventDispatcher().obtainMessage(1038);
        AppEngine.getInstance().getEventDispatcher().dispatchMessage(newMsg);
    }
    
    /**
     * Dispatches event 1042 with no payload, both on server failure and on network error for
     * command 1004.
     */
    private void sendCommentTieEvent()
    {
        Message newMsg = AppEngine.getInstance().getEventDispatcher().obtainMessage(1042);
        AppEngine.getInstance().getEventDispatcher().dispatchMessage(newMsg);
    }
    
    /**
     * Dispatches event 1051 with no payload. askReply and answerAsk use it on upload failure,
     * handleAskReply on every non-success reply, and the handler on network error 1202.
     */
    private void sendBBSReplyFailEvent()
    {
        Message newMsg = AppEngine.getInstance().getEventDispatcher().obtainMessage(1051);
        AppEngine.getInstance().getEventDispatcher().dispatchMessage(newMsg);
    }
    
    /**
     * Handles reply 1203. Ret 1 dispatches 1067 with the returned data. Every other outcome, null
     * included, shows a message chosen by ret (7, 8, 16 and 18, otherwise comment_fail) and
     * dispatches 1068.
     */
    private void handleAnswerComment(QuoraCommentSC sc)
    {
    	if(sc != null && sc.getRet().getNumber() == 1)
        {
            Message newMsg = AppEngine.getInstance().getEventDispatcher().obtainMessage(1067);
            newMsg.obj = sc.getData();
            AppEngine.getInstance().getEventDispatcher().dispatchMessage(newMsg);
        }
        else if(sc != null && sc.getRet().getNumber() == 7)
        {
            Toast.makeText(AppEngine.getInstance().getContext(), R.string.contain_sensitive_word, Toast.LENGTH_LONG).show();
            
            Message newMsg1 = AppEngine.getInstance().getEventDispatcher().obtainMessage(1068);
            AppEngine.getInstance().getEventDispatcher().dispatchMessage(newMsg1);
        }
        else if(sc != null && sc.getRet().getNumber() == 8)
        {
            Toast.makeText(AppEngine.getInstance().getContext(), R.string.frencey_word, Toast.LENGTH_LONG).show();
            
            Message newMsg1 = AppEngine.getInstance().getEventDispatcher().obtainMessage(1068);
            AppEngine.getInstance().getEventDispatcher().dispatchMessage(newMsg1);
        }
        else if(sc != null && sc.getRet().getNumber() == 16)
        {
            Toast.makeText(AppEngine.getInstance().getContext(), R.string.already_is_silenced, Toast.LENGTH_LONG).show();
            
            Message newMsg1 = AppEngine.getInstance().getEventDispatcher().obtainMessage(1068);
            AppEngine.getInstance().getEventDispatcher().dispatchMessage(newMsg1);
        }
        else if(sc != null && sc.getRet().getNumber() == 18)
        {
            Toast.makeText(AppEngine.getInstance().getContext(), R.string.answer_tie_deleted, Toast.LENGTH_LONG).show();
            
            Message newMsg1 = AppEngine.getInstance().getEventDispatcher().obtainMessage(1068);
            AppEngine.getInstance().getEventDispatcher().dispatchMessage(newMsg1);
        }
        else
        {
            Toast.makeText(AppEngine.getInstance().getContext(), R.string.comment_fail, Toast.LENGTH_LONG).show();
            
            Message newMsg1 = AppEngine.getInstance().getEventDispatcher().obtainMessage(1068);
            AppEngine.getInstance().getEventDispatcher().dispatchMessage(newMsg1);
        }
    }
    
    /**
     * Handles reply 1202. Ret 1 dispatches 1045 with the returned data. Every other outcome shows
     * a message chosen by ret and then calls sendBBSReplyFailEvent; ret 18 uses
     * answer_tie_deleted.
     */
    private void handleAskReply(QuoraAnswerSC sc)
    {
    	if(sc != null && sc.getRet().getNumber() == 1)
        {
            Message newMsg = AppEngine.getInstance().getEventDispatcher().obtainMessage(1045);
            newMsg.obj = sc.getData();
            AppEngine.getInstance().getEventDispatcher().dispatchMessage(newMsg);
        }
        else if(sc != null && sc.getRet().getNumber() == 7)
        {
            Toast.makeText(AppEngine.getInstance().getContext(), R.string.contain_sensitive_word, Toast.LENGTH_LONG).show();
            
            sendBBSReplyFailEvent();
        }
        else if(sc != null && sc.getRet().getNumber() == 8)
        {
            Toast.makeText(AppEngine.getInstance().getContext(), R.string.frencey_word, Toast.LENGTH_LONG).show();
            sendBBSReplyFailEvent();
        }
        else if(sc != null && sc.getRet().getNumber() == 16)
        {
            Toast.makeText(AppEngine.getInstance().getContext(), R.string.already_is_silenced, Toast.LENGTH_LONG).show();
            
            sendBBSReplyFailEvent();
        }
        else if(sc != null && sc.getRet().getNumber() == 18)
        {
            Toast.makeText(AppEngine.getInstance().getContext(), R.string.answer_tie_deleted, Toast.LENGTH_LONG).show();
            
            sendBBSReplyFailEvent();
        }
        else
        {
            Toast.makeText(AppEngine.getInstance().getContext(), R.string.comment_fail, Toast.LENGTH_LONG).show();
            
            sendBBSReplyFailEvent();
        }
    }
    
    /**
     * Handles reply 1201. Only ret 1 records the analytics event, updates the stored coin count,
     * dispatches an event and deletes the draft. Ret 7, 8 and 16 and all other outcomes only show
     * a toast.
     */
    private void handlePostAsk(QuoraAskSC sc)
    {
    	if(sc != null && sc.getRet().getNumber() == 1)
        {
            MobclickAgent.onEvent(AppEngine.getInstance().getContext(), "192", "submit");
            
            // Lowers the locally stored coin count by the reward the server reports; 50 coins and
            // a reward of 10 store 40. Login info must be present here.
            int userWanbaEgg = AppEngine.getInstance().getLoginInfoManager().getUserInfos().getForumUserInfo().getGoldCoins();
            AppEngine.getInstance().getLoginInfoManager().setWanbaEgge(userWanbaEgg - sc.getRewardNum());
            
            Toast.makeText(AppEngine.getInstance().getContext(), R.string.publish_ask_suc, Toast.LENGTH_LONG).show();
            
            // Chosen by the origin flag that the latest publishAsk call stored.
            if(mAskIsFromZq)
            {
                Message newMsg = AppEngine.getInstance().getEventDispatcher().obtainMessage(1059);
                AppEngine.getInstance().getEventDispatcher().dispatchMessage(newMsg);
            }
            else
            {
                Message newMsg = AppEngine.getInstance().getEventDispatcher().obtainMessage(1044);
                AppEngine.getInstance().getEventDispatcher().dispatchMessage(newMsg);
            }
            
            // The draft is removed only after success. The failure branches below leave the
            // settings untouched, which matches their draft-saved messages.
            deleDraft();
        }
        else if(sc != null && sc.getRet().getNumber() == 7)
        {
            Toast.makeText(AppEngine.getInstance().getContext(), R.string.contain_sensitive_word_draft_sved_suc, Toast.LENGTH_LONG).show();
        }
        else if(sc != null && sc.getRet().getNumber() == 8)
        {
            Toast.makeText(AppEngine.getInstance().getContext(), R.string.frencey_word_draft_sved_suc, Toast.LENGTH_LONG).show();
        }
        else if(sc != null && sc.getRet().getNumber() == 16)
        {
            Toast.makeText(AppEngine.getInstance().getContext(), R.string.already_is_silenced, Toast.LENGTH_LONG).show();
        }
        else
        {
            Toast.makeText(AppEngine.getInstance().getContext(), R.string.ask_fail_draft_saved_suc, Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Clears the draft kept in settings: each stored value is read first and then passed to its
     * matching delete call.
     */
    private void deleDraft()
    {
        String bbs_addcontent = AppEngine.getInstance().getSettings().getBbsAddContent();
        String bbs_addpic1 = AppEngine.getInstance().getSettings().getBbsAddPic1();
        String bbs_addpic2 = AppEngine.getInstance().getSettings().getBbsAddPic2();
        String bbs_addpic3 = AppEngine.getInstance().getSettings().getBbsAddPic3();
        int bbs_addugameid = AppEngine.getInstance().getSettings().getBbsAddSelectedGameId();
        
        //当前草稿箱的内容
        AppEngine.getInstance().getSettings().delBbsAddContent(bbs_addcontent);
        AppEngine.getInstance().getSettings().delBbsAddPic1(bbs_addpic1);
        AppEngine.getInstance().getSettings().delBbsAddPic2(bbs_addpic2);
        AppEngine.getInstance().getSettings().delBbsAddPic3(bbs_addpic3);
        AppEngine.getInstance().getSettings().delBbsAddSelectedGameId(bbs_addugameid);
    }
    
    private void sendCommentGenTieSucEvent(CSProto.CommunityCommentSC sc)
    {
        Message newMsg = AppEngine.getInstance().getEventDispatcher().obtainMessage(1041);
        newMsg.obj = sc.getData();
        AppEngine.getInstance().getEventDispatcher().dispatchMessage(newMsg);
    }
    
    /**
     * Handles reply 1001 for publishTie. Success records analytics, dispatches 1058 or 1033
     * depending on mIsFromZq, and deletes drafts of type 1. Ret 17, 16 and 7 have their own
     * messages, and anything else, including null, shows publish_result_sys_error; no event is
     * dispatched on failure.
     */
    private void  handlePublishMsg(CSProto.CommunityPublishSC sc)
    {
        if(sc != null && sc.getRet().getNumber() == 1)
        {
            MobclickAgent.onEvent(AppEngine.getInstance().getContext(), "193", "issue");
            Toast.makeText(AppEngine.getInstance().getContext(), R.string.publish_tie_result_suc, Toast.LENGTH_SHORT).show();
            
            if(mIsFromZq)
            {
                Message newMsg = AppEngine.getInstance().getEventDispatcher().obtainMessage(1058);
                AppEngine.getInstance().getEventDispatcher().dispatchMessage(newMsg);
            }
            else
            {
                Message newMsg = AppEngine.getInstance().getEventDispatcher().obtainMessage(1033);
                AppEngine.getInstance().getEventDispatcher().dispatchMessage(newMsg);
            }
            
            DraftDataMananger.getInstance().deleteDraftByType(1);
           
        }
        else if(sc != null && sc.getRet().getNumber() == 17)
        {
            Toast.makeText(AppEngine.getInstance().getContext(), R.string.publish_tie_fail_no_tag, Toast.LENGTH_SHORT).show();
        }
        else if(sc != null && sc.getRet().getNumber() == 16)
        {
            Toast.makeText(AppEngine.getInstance().getContext(), R.string.already_is_silenced, Toast.LENGTH_LONG).show();
        }
        else if(sc != null && sc.getRet().getNumber() == 7)
        {
            Toast.makeText(AppEngine.getInstance().getContext(), R.string.contain_sensitive_word, Toast.LENGTH_LONG).show();
        }
        else
        {
            
            Toast.makeText(AppEngine.getInstance().getContext(), R.string.publish_result_sys_error, Toast.LENGTH_SHORT).show();
        }
    }
}
