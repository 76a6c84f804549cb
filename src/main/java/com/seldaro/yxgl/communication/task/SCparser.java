/*
 * Decodes the body of a server-to-client protocol message into its generated protobuf response
 * object, choosing the message type from the numeric command id that arrives with it. The single
 * static method turns the id into a Cmd enum constant, switches on that constant, and calls the
 * static parseFrom(byte[]) of the matching response class, so decoding exceptions pass straight to
 * the caller. No state is kept between calls and no call order is required. Callers get the base
 * GeneratedMessageLite type back and must cast it to the response class that matches the id they
 * passed.
 */
package com.seldaro.yxgl.communication.task;

import CSProtocol.CSProto.*;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Holds only the static dispatch below and has no fields, so every call depends on nothing but its
 * two arguments.
 */
public class SCparser {
 
	/**
	 * Returns the decoded response for a command id, or null when the id has no Cmd constant or
	 * its constant has no case in the switch; the caller cannot tell those two null results apart.
	 * A body that is not a valid message of the chosen type makes parseFrom throw
	 * InvalidProtocolBufferException, which is declared here and not caught, so the caller gets
	 * the exception and no partial result.
	 */
	public static GeneratedMessageLite parse(int cmd,byte [] body) throws InvalidProtocolBufferException{
		// Starts as null so that a constant reaching the default branch falls through to the final
		// return with no message.
		GeneratedMessageLite res = null;
		// The generated Cmd.valueOf(int) returns null for a number the enum does not define, and
		// switching on a null enum throws NullPointerException before any case runs. So such an id
		// returns null here, and only ids present in the compiled Cmd enum reach a case.
		Cmd command = Cmd.valueOf(cmd);
		if (command == null) {
			return null;
		}
		// Every case below follows one pattern: decode the same body with one response class,
		// assign it to res and break. Without a break, the next case's parseFrom would run on the
		// same bytes and either overwrite res with the wrong type or throw.
		switch (command) {
		// In most cases the response class is named after the constant, with the Cmd_ prefix
		// dropped and an SC suffix added. Here Cmd_GetMessageCenter decodes as GetMessageCenterSC.
		case Cmd_GetMessageCenter: // 消息中心 
			res = GetMessageCenterSC.parseFrom(body);
			break;
		case Cmd_GetTabsBadge: // 消息中心 
			res = GetTabsBadgeSC.parseFrom(body);
			break;
		case Cmd_ReadTabBadge: // 消息中心 
			res = ReadTabBadgeSC.parseFrom(body);
			break;
		case Cmd_DelMessageCenterItem: // 删除消息中心条目
			res = DelMessageCenterItemSC.parseFrom(body);
			break;
		case Cmd_ReportFactorsOfPush: // 上报推送参数
			res = ReportFactorsOfPushSC.parseFrom(body);
			break;
		case Cmd_GetGoodsDetail: // 拿物品详情
			res = GetGoodsDetailSC.parseFrom(body); 
			break;
		case Cmd_GetArticlesListByWay: // 根据某种筛选方式拿到帖子
			res= GetArticlesListByWaySC.parseFrom(body); 
			break;
		case Cmd_GetDBCardCommentList: // 看笔记评论
			res= GetDBCardCommentListSC.parseFrom(body);
			break;
		case Cmd_DBCardComment: // 写笔记评论
			res= DBCardCommentSC.parseFrom(body);
			break;
		case Cmd_DoAuthOperation: // 认证操作
			res= DoAuthOperationSC.parseFrom(body);
			break;
		case Cmd_GetStatementRecords: // 拿流水记录
			// The class name does not follow the constant here: Cmd_GetStatementRecords decodes as
			// GetStatementRecordListSC. A new case must therefore take its class from the protocol
			// definitions, not from the spelling of the constant.
			res= GetStatementRecordListSC.parseFrom(body); 
			break;
		case Cmd_UseInviteCode: // 用邀请码
			res= UseInviteCodeSC.parseFrom(body);
			break;
		case Cmd_GenInviteCode: // 生成邀请码
			res= GenInviteCodeSC.parseFrom(body);
			break;
		case Cmd_ChangeGoodsTradeStatus: // 修改物品的交易状态
			res= ChangeGoodsTradeStatusSC.parseFrom(body);
			break;
		case Cmd_GoodsTrade: // 进行物品交易
			res= GoodsTradeSC.parseFrom(body);
			break;
		case Cmd_GetOrderListByWay: // 根据方式拿到订单列表
			res= GetOrderListByWaySC.parseFrom(body);
			break;
		case Cmd_GetGoodsListByGameId: // 拿游戏物品
			res= GetGoodsListByGameIdSC.parseFrom(body);	
			break;
		case Cmd_Wallpaper: // 壁纸
			res = WallpaperSC.parseFrom(body);
			break;
		case Cmd_DefaultLogin: // 默认登录
			res = DefaultLoginSC.parseFrom(body);
			break;
		case Cmd_OrdinaryList: // 首页列表
			res = OrdinaryListSC.parseFrom(body);
			break;
		case Cmd_NewGongLue: // 拿到新攻略列表
			res = NewGongLueSC.parseFrom(body);
			break;
		case Cmd_GetArticleDetail: // 拿文章详情
			// Another pairing that breaks the naming pattern: Cmd_GetArticleDetail decodes as
			// ArticleDetailSC, with no Get prefix.
			res = ArticleDetailSC.parseFrom(body);
			break;
		case Cmd_UserAction: // 用户点赞
			res = UserActionSC.parseFrom(body);
			break;
		case Cmd_VideoUserAction: // 用户点赞（视频）
			res = VideoUserActionSC.parseFrom(body);
			break;
		case Cmd_GetComment: // 拿评论
			res = GetCommentSC.parseFrom(body);
			break;
		case Cmd_Comment: // 写评论
			res = CommentSC.parseFrom(body);
			break;
		case Cmd_GetFamily: // 拿到各个称号排行榜
			res = GetFamilySC.parseFrom(body);
			break;
		case Cmd_CheckVersion: // 检查版本
			res = CheckVersionSC.parseFrom(body);
			break;
		case Cmd_PopAd: // 拿到闪屏广告
			res = PopAdSC.parseFrom(body);
			break;
		case Cmd_NewLoveAccount:
			res = NewLoveAccountSC.parseFrom(body); // 新建情侣空间
			break;
		case Cmd_GetLoveAccountList:
			res = GetLoveAccountListSC.parseFrom(body); // 拿到情侣空间列表
			break;
		case Cmd_GetMyLoveAccount:
			res = GetMyLoveAccountSC.parseFrom(body); // 拿到我的情侣空间
			break;
		case Cmd_GetLoveCommentList:
			res = GetLoveCommentListSC.parseFrom(body); // 拿到情侣空间的留言
			break;
		case Cmd_LoveAction:
			res = LoveActionSC.parseFrom(body); // 情侣空间点赞
			break;
		case Cmd_LoveComment:
			res = LoveCommentSC.parseFrom(body); // 情侣空间写留言
			break;
		case Cmd_GetGiftList:
			res = GetGiftListSC.parseFrom(body); // 拿情侣空间的礼物
			break;
		case Cmd_GetMyGiftList:
			res = GetMyGiftListSC.parseFrom(body); // 拿情侣空间我的礼物
			break;
		case Cmd_GetGift:
			res = GetGiftSC.parseFrom(body); // 开宝箱，拿礼物
			break;
		case Cmd_GetVideoCatalog: // 拿到目录
			res = GetVideoCatalogSC.parseFrom(body);
			break;
		case Cmd_GetVideoList: // 拿到视频列表
			res = GetVideoListSC.parseFrom(body);
			break;
		case Cmd_GetGiftByFilter:
			res = GetGiftByFilterSC.parseFrom(body); // 拿情侣空间我的礼物（筛选）
			break;
		case Cmd_CheckResVersion:
			res = CheckResVersionSC.parseFrom(body); // 检查资源版本
			break;
		case Cmd_GetOrdinaryGroup:
			res = GetOrdinaryGroupSC.parseFrom(body); // 拿到首页的小块区域
			break;
		case Cmd_GetHomeDynamicData:
			res = GetHomeDynamicDataSC.parseFrom(body); // 首页表头的内容
			break;
		case Cmd_CheckNum:
			res = CheckNumSC.parseFrom(body); // mis 审核
			break;
		case Cmd_GetGameConfig:
			res = GetGameConfigSC.parseFrom(body); // 拿到游戏配置列表
			break;
		case Cmd_Logout:
			res = LogoutSC.parseFrom(body); // 注销
			break;
		case Cmd_GetUserInfo: //获取用户信息
			res = GetUserInfoSC.parseFrom(body);
			break;
		case Cmd_GetRecommendData:
			res = GetRecommendDataSC.parseFrom(body); // 获取推荐数据
			break;
		case Cmd_GetFeedData:
			res = GetFeedDataSC.parseFrom(body); // 获取订阅数据
			break;
		case Cmd_GetFollowList:
			res = GetFollowListSC.parseFrom(body); // 获取关注列表
			break;
		case Cmd_PlatFollowUser:
			res = PlatFollowUserSC.parseFrom(body); // 关注用户
			break;
		case Cmd_GetMyArticleList:
			res = GetMyArticleListSC.parseFrom(body); // 获取我的帖子
			break;
		case Cmd_ForumUserAction:
			res = ForumUserActionSC.parseFrom(body); // 点赞、赚米
			break;
		case Cmd_SpecialGroupList:
			res = SpecialGroupListSC.parseFrom(body); // 获取版块帖子列表
			break;
		case Cmd_GetForumRank:
			res = GetForumRankSC.parseFrom(body); // 作者米款排行数据
			break;
		case Cmd_GenGoodArticle:
			res = GenGoodArticleSC.parseFrom(body); // 生成主题贴
			break;
		case Cmd_UploadPicToArticle:
			res = UploadPicToArticleSC.parseFrom(body); // 上传图片
			break;
		case Cmd_PostArticle:
			res = PostArticleSC.parseFrom(body); // 发布主题贴
			break;
		case Cmd_GetPostArticlesListByArticleId:
			res = GetPostArticlesListByArticleIdSC.parseFrom(body); // 根据主帖ID数据
			break;
		case Cmd_GetArticlesListByBlockId:
			res = GetArticlesListByBlockIdSC.parseFrom(body); // 根据版块ID得帖子列表
			break;
		case Cmd_GetVideoDetail:
			res = GetVideoDetailSC.parseFrom(body); // 拿视频详情
			break;
		case Cmd_SignIn:
			res = SignInSC.parseFrom(body); // 签到
			break;
		case Cmd_CltSearch:
			res = CltSearchSC.parseFrom(body); // 搜索
			break;
		case Cmd_PlatSyncFollow:
			res = PlatSyncFollowSC.parseFrom(body); // 同步关注
			break;
		case Cmd_PlatClientTj:
			res = PlatClientTjSC.parseFrom(body); // 上传推荐返回
			break;
		case Cmd_GetPlatNotifyList:
			res = GetPlatNotifyListSC.parseFrom(body); // 获取评论被评论和关注列表
			break;	
		case Cmd_ModifyUserInfo:
			res = ModifyUserInfoSC.parseFrom(body); // 修改用户信息，性别签名等
			break;	
		case Cmd_UploadArticle:
			res = UploadArticleSC.parseFrom(body); // 发布文章
			break;	
		case Cmd_UploadPic:
			res = UploadPicSC.parseFrom(body); // 上传私信图片
			break;	
		case Cmd_GetMessageRemindData:
			// Here Cmd_GetMessageRemindData decodes as GetMessageRemindSC, without the Data part
			// of the constant's name.
			res = GetMessageRemindSC.parseFrom(body); // 获取私信列表数据
			break;
		// From here most constants use the upper-case CMD_ID_ form. They are still members of the
		// same Cmd enum, because a switch on an enum accepts only that enum's own constants as
		// case labels.
		case CMD_ID_COMMUNITY_PUBLISH:		
			res = CommunityPublishSC.parseFrom(body); 	// 发布主题
			break;
		case CMD_ID_COMMUNITY_GET_TOPIC_LIST:		 	
			res = CommunityGetTopicListSC.parseFrom(body);
			break;
		case CMD_ID_COMMUNITY_GET_TOPIC_DETAIL:		
			res = CommunityGetTopicDetailSC.parseFrom(body);	//拿主题详情
			break;
		case CMD_ID_COMMUNITY_POST:		
			res = CommunityPostSC.parseFrom(body); 		// 发文章
			break;
		case CMD_ID_COMMUNITY_GET_POST_LIST:		
			res = CommunityGetPostListSC.parseFrom(body); // 拿文章列表
			break;
		case CMD_ID_COMMUNITY_LIKE:				
			res = CommunityLikeSC.parseFrom(body);		//点赞
			break;
		case CMD_ID_DELETE_OBJECT:		
			res = DeleteObjectSC.parseFrom(body); //删除
			break;
		case CMD_ID_COMMUNITY_GET_POST_DETAIL:		
			res = CommunityGetPostDetailSC.parseFrom(body); //拿文章详情
			break;
		case CMD_ID_COMMUNITY_AWARD:		
			res = CommunityAwardSC.parseFrom(body); //打赏
			break;
		case CMD_ID_ADDITIVE_GET_ADVICE_TAGS:		
			res = AdditiveGetAdviceTagsSC.parseFrom(body); //拿标签 
			break;
		case CMD_ID_ADDITIVE_NEW_TAG:		
			res = AdditiveNewTagSC.parseFrom(body); //新建标签
			break;
		case CMD_ID_ADDITIVE_SEARCH_TAG:		
			res = AdditiveSearchTagSC.parseFrom(body); //搜索标签
			break;
		case CMD_ID_COMMUNITY_COMMENT:		
			res = CommunityCommentSC.parseFrom(body); //评论
			break;
		case CMD_ID_COMMUNITY_GET_COMMENT_LIST:		
			res = CommunityGetCommentListSC.parseFrom(body); //评论列表
			break;
		case CMD_ID_COMMUNITY_GET_AWARD_USERS:		
			res = CommunityGetAwardUsersSC.parseFrom(body); //拿打赏列表
			break;
		case CMD_ID_ADDITIVE_TIP_OFF:		
			res = AdditiveTipOffSC.parseFrom(body); //举报
			break;
		case CMD_ID_ADDITIVE_QINIU_AUTH:		
			// The class casing differs from the constant here, QINIU against QiNiu, so the pairing
			// cannot be produced by converting the constant name mechanically.
			res = AdditiveQiNiuAuthSC.parseFrom(body); //七牛验证
			break;	
		case CMD_ID_GAME_GET_TABS:		
			res = GameGetTabsSC.parseFrom(body); // 别人的个人游戏栏
			break;	
		case CMD_ID_GAME_GET_LIST:		
			res = GameGetListSC.parseFrom(body); // 获取对局列表
			break;	
		case CMD_ID_GAME_APPLY:		
			res = GameApplySC.parseFrom(body); // 添加对局申请
			break;	
		case CMD_ID_GET_RANK_LIST:		
			res = GetRankListSC.parseFrom(body); // 拿到排行榜
			break;	
		case CMD_ID_GAME_GET_AREA_DATA:		
			res = GameGetAreaDataSC.parseFrom(body); // 拿到区域数据
			break;	
		case CMD_ID_GAME_GET_BILLBOARD:		
			res = GameGetBillboardSC.parseFrom(body); 
			break;	
		case CMD_ID_GET_ADVANCED_USER_LIST:		
			res = GetAdvancedUserListSC.parseFrom(body); 
			break;	
		case CMD_ID_GET_FEED_LIST:		
			res = GetFeedListSC.parseFrom(body); 
			break;	
		case CMD_ID_QUORA_GET_QUESTION_LIST:		
			res = QuoraGetQuestionListSC.parseFrom(body); 
			break;	
		case CMD_ID_GAME_GET_APPLICATION_LIST:		
			res = GameGetApplicationListSC.parseFrom(body); 
			break;	
		case CMD_ID_GAME_GET_APPLICATION_DETAIL:		
			res = GameGetApplicationDetailSC.parseFrom(body); 
			break;	
		case CMD_ID_GAME_REPLY_APPLICATION:		
			res = GameReplyApplicationSC.parseFrom(body); 
			break;	
		case CMD_ID_GAME_GET_STEWARD_LIST:		
			res = GameGetStewardListSC.parseFrom(body); 
			break;	
		case CMD_ID_GAME_REMOVE_STEWARD:		
			res = GameRemoveStewardSC.parseFrom(body); 
			break;	
		case CMD_ID_GAME_APPLY_MANAGER:		
			res = GameApplyManagerSC.parseFrom(body); 
			break;	
		case CMD_ID_GET_USER_WEALTH:		
			res = GetUserWealthSC.parseFrom(body); 
			break;	
		case CMD_ID_ADSYSTEM_GETLIST:		
			res = AdSystemGetListSC.parseFrom(body); 
			break;	
		case CMD_ID_GET_FAVORITE_LIST:		
			res = GetFavoriteListSC.parseFrom(body); 
			break;	
		case CMD_ID_REMOVE_FAVORITE:		
			res = RemoveFavoriteSC.parseFrom(body); 
			break;	
		case CMD_ID_ADD_FAVORITE:		
			res = AddFavoriteSC.parseFrom(body); 
			break;	
		case CMD_ID_ELITE_OBJECT:		
			res = EliteObjectSC.parseFrom(body); 
			break;
		case CMD_ID_SILENCE_USER:		
			res = SilenceUserSC.parseFrom(body); 
			break;	
		case CMD_ID_CHANGE_PORTRAIT:		
			res = ChangePortraitSC.parseFrom(body); 
			break;	
		case CMD_ID_GET_FRIEND_DYNAMICS:		
			res = GetFriendDynamicsSC.parseFrom(body); 
			break;	
		case CMD_ID_GAME_GET_BATCH_NUM:		
			res = GameGetBatchNumSC.parseFrom(body); 
			break;	
		case CMD_ID_GET_TRADE_GAME_LIST:		
			res = GetTradeGameListSC.parseFrom(body); 
			break;	

		case CMD_ID_COMMUNITY_GET_TWB_TOPIC_LIST:		
			res = CommunityGetTWBTopicListSC.parseFrom(body); //同屋帮话题
			break;	
		case Cmd_GetGroupsBadge: // 拿分组角标
			// The break below sits after a blank line but still ends this case, so the
			// question-and-answer cases that follow are never reached from here.
			res= GetGroupsBadgeSC.parseFrom(body); 

			break;	
			//问答 begin
		case CMD_ID_QUORA_ASK:		
			// The question-and-answer group runs from here to the default branch. Each constant
			// decodes to the Quora class that matches its name, for example CMD_ID_QUORA_ASK to
			// QuoraAskSC.
			res = QuoraAskSC.parseFrom(body); 
			break;	                                    

		case CMD_ID_QUORA_GET_QUESTION_DETAIL:		          
			res = QuoraGetQuestionDetailSC.parseFrom(body); 
			break;	                                 

		case CMD_ID_QUORA_GET_ANSWER_LIST:		           
			res = QuoraGetAnswerListSC.parseFrom(body); 
			break;	                                  

		case CMD_ID_QUORA_ANSWER:		                  
			res = QuoraAnswerSC.parseFrom(body); 
			break;	                                

		case CMD_ID_QUORA_GET_ANSWER_DETAIL:		          
			res = QuoraGetAnswerDetailSC.parseFrom(body); 
			break;	                                 

		case CMD_ID_QUORA_GET_COMMENT_LIST:		           
			res = QuoraGetCommentListSC.parseFrom(body); 
			break;	                                  

		case CMD_ID_QUORA_COMMENT:		                  
			res = QuoraCommentSC.parseFrom(body); 
			break;	                                
		case CMD_ID_QUORA_ADOPT:		
			res = QuoraAdoptSC.parseFrom(body); //采纳回答
			break;
		case CMD_ID_QUORA_VOTE:		
			res = QuoraVoteSC.parseFrom(body); //投票
			break;
			//问答 end
		default:
			break;
		}
		
		// The result is typed only as GeneratedMessageLite, and its concrete class is whichever
		// one the matching case chose. For example, an id that maps to Cmd_SignIn yields a
		// SignInSC, and the caller can cast the result to that class.
		return res;
	}
	
}
