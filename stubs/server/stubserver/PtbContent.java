package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import CSProtocol.CSProto;
import CSProtocol.CSProto.eCommRet;

import static stubserver.PtbCommunity.PAGE;
import static stubserver.PtbCommunity.cursor;
import static stubserver.PtbCommunity.next;
import static stubserver.PtbCommunity.offset;
import static stubserver.PtbCommunity.page;
import static stubserver.PtbCommunity.ret;

/**
 * Stands for the PTB server's content area: games (21), guide articles and their comments (3-18, 309, 600),
 * the legacy video catalogue (33-35, 305), the ask/picture forum (43-73), home and feed data built from what
 * was posted (300, 301, 1803, 1812), favourites (1805-1807) and steward actions (1808-1810).
 */
public class PtbContent {
    final StubServer server;

    /** a guide article (seeded, or uploaded with 309) */
    static class Article {
        int id, gid, group, uid, time, look;
        boolean elite;
        String title = "", summary = "", content = "", pic = "";
    }

    private final Map<Integer, Article> mArticles = new LinkedHashMap<Integer, Article>();
    private final Map<Integer, CSProto.StVideo.Builder> mVideos = new LinkedHashMap<Integer, CSProto.StVideo.Builder>();
    private final Map<Integer, Integer> mVideoCatalog = new HashMap<Integer, Integer>();
    private final List<JsonObject> mCatalogs = new ArrayList<JsonObject>();
    /** forum asks, answers and pictures (answers carry fatherArticleId) */
    private final Map<Integer, CSProto.StForumArticle.Builder> mForum = new LinkedHashMap<Integer, CSProto.StForumArticle.Builder>();
    private final Set<Integer> mDeleted = new HashSet<Integer>();
    /** content id -> users who liked it (articles, videos, forum posts; ids are unique across them) */
    private final Map<Integer, Set<Integer>> mLikes = new HashMap<Integer, Set<Integer>>();
    private final Map<Integer, List<CSProto.StCommentInfo>> mComments = new HashMap<Integer, List<CSProto.StCommentInfo>>();
    private final Map<Integer, List<CSProto.StDBComment>> mDbComments = new HashMap<Integer, List<CSProto.StDBComment>>();
    private final Map<Integer, List<CSProto.FavoriteBody>> mFavorites = new HashMap<Integer, List<CSProto.FavoriteBody>>();

    public PtbContent(StubServer server) {
        this.server = server;
        for (JsonElement e : server.store.arr("articles")) {
            JsonObject o = e.getAsJsonObject();
            Article a = new Article();
            a.id = server.store.nextId();
            a.gid = o.get("gameId").getAsInt();
            a.group = o.get("groupId").getAsInt();
            a.title = o.get("title").getAsString();
            a.summary = o.get("summary").getAsString();
            a.content = o.get("content").getAsString();
            a.pic = o.has("picUrl") ? o.get("picUrl").getAsString() : "";
            a.elite = o.has("elite") && o.get("elite").getAsBoolean();
            for (User u : server.store.users.values()) {
                if (o.has("author") && u.info.getUserName().equals(o.get("author").getAsString())) a.uid = u.id;
            }
            a.time = Store.now();
            mArticles.put(a.id, a);
        }
        for (JsonElement e : server.store.arr("videoCatalogs")) {
            JsonObject o = e.getAsJsonObject();
            mCatalogs.add(o);
            for (JsonElement v : o.getAsJsonArray("videos")) {
                CSProto.StVideo.Builder b = Seeds.fill(CSProto.StVideo.newBuilder(), v.getAsJsonObject())
                        .setVideoId(server.store.nextId()).setCreateTime(Store.now());
                mVideos.put(b.getVideoId(), b);
                mVideoCatalog.put(b.getVideoId(), o.get("catalogId").getAsInt());
            }
        }
        // seeded picture posts (blueprints), the author named
        for (JsonElement e : server.store.arr("pictures")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            String author = o.remove("author").getAsString();
            CSProto.StForumArticle.Builder f = Seeds.fill(CSProto.StForumArticle.newBuilder(), o)
                    .setArticleId(server.store.nextId()).setCreateTime(Store.now());
            for (User u : server.store.users.values()) {
                if (u.info.getUserName().equals(author)) f.setPoster(CSProto.StForumUser.newBuilder().setUserId(u.id));
            }
            mForum.put(f.getArticleId(), f);
        }
        server.files.put("plugins/13_herodb.tar", tar("DataPlugin/plugin_1307/index.html",
                "<html><body><h3>英雄资料</h3><p>输出、坦克、支援三类英雄的技能与定位。</p></body></html>"));
        on(21, b -> families(CSProto.GetFamilyCS.parseFrom(b)));
        on(3, b -> ordinaryList(CSProto.OrdinaryListCS.parseFrom(b)));
        on(9, b -> newList(CSProto.NewGongLueCS.parseFrom(b)));
        on(4, b -> articleDetail(CSProto.ArticleDetailCS.parseFrom(b)));
        on(5, b -> userAction(CSProto.UserActionCS.parseFrom(b)));
        on(6, b -> search(CSProto.CltSearchCS.parseFrom(b)));
        on(17, b -> comment(CSProto.CommentCS.parseFrom(b)));
        on(18, b -> comments(CSProto.GetCommentCS.parseFrom(b)));
        on(33, b -> catalogs(CSProto.GetVideoCatalogCS.parseFrom(b)));
        on(34, b -> videos(CSProto.GetVideoListCS.parseFrom(b)));
        on(35, b -> videoAction(CSProto.VideoUserActionCS.parseFrom(b)));
        on(305, b -> videoDetail(CSProto.GetVideoDetailCS.parseFrom(b)));
        on(43, b -> forumList(CSProto.GetArticlesListByBlockIdCS.parseFrom(b)));
        on(44, b -> forumReplies(CSProto.GetPostArticlesListByArticleIdCS.parseFrom(b)));
        on(45, b -> myForum(CSProto.GetMyArticleListCS.parseFrom(b)));
        on(46, b -> postArticle(CSProto.PostArticleCS.parseFrom(b)));
        on(47, b -> uploadPicToArticle(CSProto.UploadPicToArticleCS.parseFrom(b)));
        on(48, b -> goodArticle(CSProto.GenGoodArticleCS.parseFrom(b)));
        on(49, b -> specialGroup(CSProto.SpecialGroupListCS.parseFrom(b)));
        on(54, b -> forumRank(CSProto.GetForumRankCS.parseFrom(b)));
        on(55, b -> dbComment(CSProto.DBCardCommentCS.parseFrom(b)));
        on(56, b -> dbComments(CSProto.GetDBCardCommentListCS.parseFrom(b)));
        on(67, b -> forumAction(CSProto.ForumUserActionCS.parseFrom(b)));
        on(73, b -> CSProto.GetArticlesListByWaySC.getDefaultInstance());
        on(300, b -> recommend(CSProto.GetRecommendDataCS.parseFrom(b)));
        on(301, b -> feed(CSProto.GetFeedDataCS.parseFrom(b)));
        on(309, b -> uploadArticle(CSProto.UploadArticleCS.parseFrom(b)));
        on(600, b -> uploadPic(CSProto.UploadPicCS.parseFrom(b)));
        on(1803, b -> jingxuan(CSProto.GetFeedListCS.parseFrom(b)));
        on(1805, b -> addFavorite(CSProto.AddFavoriteCS.parseFrom(b)));
        on(1806, b -> removeFavorite(CSProto.RemoveFavoriteCS.parseFrom(b)));
        on(1807, b -> favorites(CSProto.GetFavoriteListCS.parseFrom(b)));
        on(1808, b -> delete(CSProto.DeleteObjectCS.parseFrom(b)));
        on(1809, b -> elite(CSProto.EliteObjectCS.parseFrom(b)));
        on(1810, b -> silence(CSProto.SilenceUserCS.parseFrom(b)));
        on(1812, b -> friendDynamics(CSProto.GetFriendDynamicsCS.parseFrom(b)));
    }

    private void on(int cmd, StubServer.Ptb h) {
        server.on(cmd, b -> {
            synchronized (PtbCommunity.LOCK) {
                return h.handle(b);
            }
        });
    }

    private PtbCommunity c() {
        return server.community;
    }

    /** a tar holding one text file (the H5 plugin the family's plugInfo points at) */
    private static byte[] tar(String name, String text) {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        byte[] h = new byte[512];
        put(h, 0, name);
        put(h, 100, "0000644");
        put(h, 108, "0000000");
        put(h, 116, "0000000");
        put(h, 124, String.format("%011o", data.length));
        put(h, 136, String.format("%011o", Store.now()));
        h[156] = '0';
        put(h, 257, "ustar");
        put(h, 263, "00");
        for (int i = 148; i < 156; i++) h[i] = ' ';
        int sum = 0;
        for (byte x : h) sum += x & 0xff;
        put(h, 148, String.format("%06o", sum));
        h[154] = 0;
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        bo.write(h, 0, 512);
        bo.write(data, 0, data.length);
        int end = (512 - data.length % 512) % 512 + 1024;
        bo.write(new byte[end], 0, end);
        return bo.toByteArray();
    }

    private static void put(byte[] h, int at, String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(b, 0, h, at, b.length);
    }

    private Set<Integer> likes(int id) {
        if (!mLikes.containsKey(id)) mLikes.put(id, new LinkedHashSet<Integer>());
        return mLikes.get(id);
    }

    private List<CSProto.StCommentInfo> commentsOf(int id) {
        if (!mComments.containsKey(id)) mComments.put(id, new ArrayList<CSProto.StCommentInfo>());
        return mComments.get(id);
    }

    /** total pages for the old pageNum/totalNum lists (at least 1) */
    private static int pages(int n, int size) {
        return Math.max(1, (n + size - 1) / size);
    }

    private static <T> List<T> slice(List<T> all, int pageNum, int size) {
        int from = Math.max(0, pageNum) * size;
        return all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()));
    }

    // ---- games ----

    /** a game's family as `viewer` sees it (followed flag and counts from state) */
    CSProto.FamilyStruct family(int gid, int viewer) {
        CSProto.FamilyStruct.Builder f = server.store.games.get(gid).clone();
        int fans = 0, n = 0, experts = 0;
        for (User u : server.store.users.values()) {
            if (u.followGames.contains(gid)) fans++;
            if (u.followGames.contains(gid) && u.info.getGroupsCount() > 0) experts++;
        }
        for (Article a : mArticles.values()) {
            if (a.gid == gid) n++;
        }
        User v = server.store.user(viewer);
        return f.setBFollowed(v != null && v.followGames.contains(gid)).setFollowedNum(fans).setTotalArticleNum(n)
                .setExpertAndSuperiorCount(experts).build();
    }

    int videoCount(int gid) {
        int n = 0;
        for (JsonObject o : mCatalogs) {
            if (o.get("gameId").getAsInt() == gid) n += o.getAsJsonArray("videos").size();
        }
        return n;
    }

    private CSProto.GetFamilySC families(CSProto.GetFamilyCS cs) {
        List<Integer> ids = new ArrayList<Integer>(server.store.games.keySet());
        Collections.sort(ids);
        CSProto.GetFamilySC.Builder sc = CSProto.GetFamilySC.newBuilder();
        for (int gid : slice(ids, cs.getPageNum(), cs.getPageSize() > 0 ? cs.getPageSize() : 1000)) {
            sc.addFamily(family(gid, cs.getUserId()));
        }
        return sc.setRet(eCommRet.Succ).build();
    }

    // ---- guide articles ----

    private boolean inGroup(Article a, int groupId) {
        if (a.group == groupId) return true;
        CSProto.FamilyStruct.Builder f = server.store.games.get(a.gid);
        for (CSProto.GroupStruct g : f == null ? new ArrayList<CSProto.GroupStruct>() : f.getGroupsList()) {
            if (g.getGroupId() == a.group && g.getFatherGroupId() == groupId) return true;
        }
        return false;
    }

    /** articles newest first, of a game and group (10086 or 0 = every group), elite only if asked */
    private List<Article> articles(int gid, int groupId, boolean elite) {
        List<Article> l = new ArrayList<Article>();
        for (Article a : mArticles.values()) {
            if (!mDeleted.contains(a.id) && (gid == 0 || a.gid == gid) && (groupId == 0 || groupId == 10086 || inGroup(a, groupId))
                    && (!elite || a.elite)) {
                l.add(0, a);
            }
        }
        return l;
    }

    private CSProto.ArticleInfoStruct info(Article a) {
        return CSProto.ArticleInfoStruct.newBuilder().setTid(a.id).setTitle(a.title).setContent(a.summary).setPicUrl(a.pic)
                .setLastModTime(a.time).setLookNum(a.look).setCommentNum(commentsOf(a.id).size()).setBGoodArticle(a.elite)
                .setUserId(a.uid).setUserHeadPic(a.uid > 0 ? c().user(a.uid, 0).getUserHeadPic() : "").build();
    }

    private CSProto.OrdinaryListSC ordinaryList(CSProto.OrdinaryListCS cs) {
        List<Article> l = articles(cs.getGameId(), cs.getGroupId(), cs.getBGetGoodArticle());
        CSProto.OrdinaryListSC.Builder sc = CSProto.OrdinaryListSC.newBuilder();
        int size = cs.getPageSize() > 0 ? cs.getPageSize() : PAGE;
        for (Article a : slice(l, cs.getPageNum(), size)) sc.addList(info(a));
        return sc.setRet(eCommRet.Succ).setPageNum(cs.getPageNum()).setTotalNum(pages(l.size(), size)).build();
    }

    private CSProto.NewGongLueSC newList(CSProto.NewGongLueCS cs) {
        List<Article> l = articles(cs.getGameId(), cs.getGroupId(), cs.getBGetGoodArticle());
        CSProto.NewGongLueSC.Builder sc = CSProto.NewGongLueSC.newBuilder();
        int size = cs.getPageSize() > 0 ? cs.getPageSize() : PAGE;
        for (Article a : slice(l, cs.getPageNum(), size)) sc.addList(info(a));
        return sc.setRet(eCommRet.Succ).setPageNum(cs.getPageNum()).setTotalNum(pages(l.size(), size)).build();
    }

    private CSProto.FeedStruct feedStruct(Article a, int viewer) {
        CSProto.FeedStruct.Builder b = CSProto.FeedStruct.newBuilder().setFeedId(a.id).setIntVal(a.id).setActionType(CSProto.eFeedActionType.E_FeedAction_Article)
                .setTitle(a.title).setSummary(a.summary).setThumbPicUrl(a.pic).setPicCount(a.pic.isEmpty() ? 0 : 1)
                .setCreateTime(a.time).setCommentNum(commentsOf(a.id).size()).setGoodNum(likes(a.id).size())
                .setGameInfo(c().game(a.gid)).setIsSelected(a.elite).setSourceType(CSProto.eBodySource.BODY_SOURCE_ORIGINAL)
                .setFeedType(a.uid > 0 ? CSProto.eFeedType.E_FeedType_User : CSProto.eFeedType.E_FeedType_Game);
        if (a.uid > 0) b.setUserInfo(c().user(a.uid, viewer));
        return b.build();
    }

    private CSProto.FeedStruct feedStruct(CSProto.StForumArticle.Builder f, int viewer) {
        boolean pic = blockType(f.getBlockId()) == CSProto.eBlockType.E_Block_TypeShowPic;
        return CSProto.FeedStruct.newBuilder().setFeedId(f.getArticleId())
                .setActionType(pic ? CSProto.eFeedActionType.E_FeedAction_BluePrint : CSProto.eFeedActionType.E_FeedAction_Ask)
                .setTitle(c().brief(f.getContent())).setSummary(f.getContent()).setCreateTime(f.getCreateTime())
                .setThumbPicUrl(f.getPicItemsCount() > 0 ? f.getPicItems(0).getUrl() : "").setPicCount(f.getPicItemsCount())
                .setCommentNum(replies(f.getArticleId()).size()).setGoodNum(likes(f.getArticleId()).size())
                .setBonusCoinNum(f.getPrice()).setSolvedId(f.getSolvedId()).setGameInfo(c().game(f.getGameid()))
                .setUserInfo(c().user(f.getPoster().getUserId(), viewer)).setFeedType(CSProto.eFeedType.E_FeedType_User)
                .setSourceType(CSProto.eBodySource.BODY_SOURCE_ORIGINAL).build();
    }

    private CSProto.ArticleDetailSC articleDetail(CSProto.ArticleDetailCS cs) {
        Article a = mArticles.get(cs.getTid());
        int viewer = cs.getUserId();
        CSProto.ArticleDetailSC.Builder sc = CSProto.ArticleDetailSC.newBuilder();
        if (a == null || mDeleted.contains(a.id)) return sc.setRet(ret(18)).build();
        a.look++;
        sc.setCStruct(CSProto.ContentStruct.newBuilder().setTid(a.id).setTitle(a.title).setSummary(a.summary).setContent(a.content)
                .setLastModTime(a.time).setLookNum(a.look).setGoodNum(likes(a.id).size()).setCommentNum(commentsOf(a.id).size())
                .setSourceUrl("http://share.example/article/" + a.id));
        if (a.uid > 0) sc.setUserInfo(c().user(a.uid, viewer));
        for (Article r : articles(a.gid, 0, false)) {
            if (r.id != a.id && sc.getRecentArticleInfosCount() < 3) sc.addRecentArticleInfos(feedStruct(r, viewer));
        }
        return sc.setContentTips("").setRet(eCommRet.Succ).build();
    }

    private CSProto.UserActionSC userAction(CSProto.UserActionCS cs) {
        int uid = cs.getUserId(), id = cs.getTid();
        CSProto.UserActionSC.Builder sc = CSProto.UserActionSC.newBuilder();
        PtbCommunity.Topic t = c().topics.get(id);
        boolean known = t != null ? !t.deleted : (mArticles.containsKey(id) || mForum.containsKey(id) || mVideos.containsKey(id)) && !mDeleted.contains(id);
        if (!known) return sc.setRet(ret(18)).build();
        if (cs.getAction() == CSProto.eAction.E_Action_Share) return sc.setRet(eCommRet.Succ).build();
        if (server.store.user(uid) == null) return sc.setRet(ret(2)).build();
        return sc.setRet((t != null ? t.likes : likes(id)).add(uid) ? eCommRet.Succ : ret(12)).build();
    }

    private CSProto.CltSearchSC search(CSProto.CltSearchCS cs) {
        String k = cs.getKeyWord().trim().toLowerCase();
        int size = cs.getPageSize() > 0 ? cs.getPageSize() : PAGE;
        CSProto.CltSearchSC.Builder sc = CSProto.CltSearchSC.newBuilder();
        if (cs.getSearchTypeList().contains(CSProto.eCltSearchType.E_CltSearch_Type_Article)) {
            for (Article a : articles(0, 0, false)) {
                if (!k.isEmpty() && (a.title + a.content).toLowerCase().contains(k) && sc.getCStructCount() < size) sc.addCStruct(info(a));
            }
        }
        if (cs.getSearchTypeList().contains(CSProto.eCltSearchType.E_CltSearch_Type_Forum)) {
            // forum results open as questions
            for (PtbCommunity.Topic q : c().newest(c().topics.values())) {
                if (q.question && !k.isEmpty() && q.content.toLowerCase().contains(k) && sc.getTopicsCount() < size) {
                    sc.addTopics(ask(q, 0));
                }
            }
        }
        return sc.setRet(eCommRet.Succ).build();
    }

    /** a question as the forum lists show it (a tap opens it in the question detail) */
    private CSProto.StForumArticle ask(PtbCommunity.Topic q, int viewer) {
        List<PtbCommunity.Reply> r = c().live(q.replies);
        CSProto.StForumArticle.Builder b = CSProto.StForumArticle.newBuilder().setArticleId(q.id).setContent(q.content).setGameid(q.gid)
                .setCreateTime(q.time).setPostNum(r.size()).setPrice(q.reward).setSolvedId(q.solved)
                .addAllPicItems(q.pics).setPicCount(q.pics.size()).setGoodNum(q.likes.size()).setPoster(c().user(q.uid, viewer));
        if (!r.isEmpty()) b.setLastPostContent(r.get(r.size() - 1).content);
        return b.build();
    }

    private CSProto.CommentSC comment(CSProto.CommentCS cs) {
        int uid = cs.getUserId(), id = cs.getTid();
        CSProto.CommentSC.Builder sc = CSProto.CommentSC.newBuilder();
        Article a = mArticles.get(id);
        if (a == null && !mVideos.containsKey(id) || mDeleted.contains(id)) return sc.setRet(ret(18)).build();
        int r = c().check(uid, a != null ? a.gid : 0, cs.getComment());
        if (r == 0 && cs.getComment().trim().isEmpty()) r = 5;
        if (r != 0) return sc.setRet(ret(r)).build();
        CSProto.StForumUser u = c().user(uid, 0);
        commentsOf(id).add(0, CSProto.StCommentInfo.newBuilder().setCommentId(server.store.nextId()).setComment(cs.getComment())
                .setFatherCommentId(cs.getFatherCommentId()).setUserId(uid).setNickName(u.getUserName()).setTime(Store.now())
                .setUserInfo(u).build());
        String title = a != null ? a.title : mVideos.get(id).getVideoName();
        CSProto.MessageCenter.Builder m = PtbCommunity.msg(a != null ? 1 : 2, id, title, cs.getComment());
        if (a != null && a.uid > 0) c().tell(a.uid, uid, CSProto.eMessageType.E_Message_TypeComment, m.clone());
        if (cs.getToUserId() > 0 && (a == null || cs.getToUserId() != a.uid)) {
            c().tell(cs.getToUserId(), uid, CSProto.eMessageType.E_Message_TypeComment, m);
        }
        return sc.setRet(eCommRet.Succ).build();
    }

    private CSProto.GetCommentSC comments(CSProto.GetCommentCS cs) {
        List<CSProto.StCommentInfo> l = commentsOf(cs.getTid());
        int size = cs.getPageSize() > 0 ? cs.getPageSize() : PAGE;
        List<CSProto.StCommentInfo> p = slice(l, cs.getPageNum(), size);
        return CSProto.GetCommentSC.newBuilder().addAllComments(p).setPageNum(cs.getPageNum()).setTotalNum(pages(l.size(), size))
                .setRet(p.isEmpty() ? ret(6) : eCommRet.Succ).build();
    }

    private CSProto.UploadArticleSC uploadArticle(CSProto.UploadArticleCS cs) {
        int uid = cs.getCommonData().getUserId();
        if (server.store.user(uid) != null && !cs.getTitle().trim().isEmpty()) {
            Article a = new Article();
            a.id = server.store.nextId();
            a.gid = cs.getGameId();
            a.uid = uid;
            a.time = Store.now();
            a.title = cs.getTitle();
            a.content = cs.getContent();
            a.summary = c().brief(a.content);
            mArticles.put(a.id, a);
        }
        return CSProto.UploadArticleSC.getDefaultInstance();
    }

    private CSProto.UploadPicSC uploadPic(CSProto.UploadPicCS cs) {
        CSProto.UploadPicSC.Builder sc = CSProto.UploadPicSC.newBuilder();
        byte[] data;
        try {
            data = Base64.getMimeDecoder().decode(cs.getPicContent());
        } catch (IllegalArgumentException e) {
            return sc.setRet(ret(5)).build();
        }
        String key = "pics/" + server.store.nextId() + "_" + cs.getPicName().replaceAll("[^A-Za-z0-9._-]", "");
        server.files.put(key, data);
        return sc.setRet(eCommRet.Succ).setPicUrl("http://img.example/files/" + key).build();
    }

    // ---- legacy video catalogue ----

    private CSProto.GetVideoCatalogSC catalogs(CSProto.GetVideoCatalogCS cs) {
        CSProto.GetVideoCatalogSC.Builder sc = CSProto.GetVideoCatalogSC.newBuilder();
        for (JsonObject o : mCatalogs) {
            if (o.get("gameId").getAsInt() == cs.getGameId() && sc.getCatalogsCount() < Math.max(1, cs.getPageSize())) {
                sc.addCatalogs(CSProto.StVideoCatalog.newBuilder().setCatalogId(o.get("catalogId").getAsInt())
                        .setCatalogName(o.get("catalogName").getAsString()));
            }
        }
        return sc.setRet(eCommRet.Succ).build();
    }

    private CSProto.StVideo video(CSProto.StVideo.Builder v) {
        return v.clone().setGoodNum(likes(v.getVideoId()).size()).setCommentNum(commentsOf(v.getVideoId()).size()).build();
    }

    private CSProto.GetVideoListSC videos(CSProto.GetVideoListCS cs) {
        List<CSProto.StVideo.Builder> l = new ArrayList<CSProto.StVideo.Builder>();
        for (CSProto.StVideo.Builder v : mVideos.values()) {
            if (mVideoCatalog.get(v.getVideoId()) == cs.getCatalogId()) l.add(v);
        }
        CSProto.GetVideoListSC.Builder sc = CSProto.GetVideoListSC.newBuilder();
        for (CSProto.StVideo.Builder v : slice(l, cs.getPageNum(), cs.getPageSize() > 0 ? cs.getPageSize() : PAGE)) sc.addVideos(video(v));
        return sc.setRet(eCommRet.Succ).setPageNum(cs.getPageNum()).build();
    }

    private CSProto.VideoUserActionSC videoAction(CSProto.VideoUserActionCS cs) {
        CSProto.VideoUserActionSC.Builder sc = CSProto.VideoUserActionSC.newBuilder().setAction(cs.getAction());
        if (!mVideos.containsKey(cs.getVideoId())) return sc.setRet(ret(18)).build();
        if (cs.getAction() != CSProto.eVideoUserAction.E_VideoUserAction_Good) return sc.setRet(eCommRet.Succ).build();
        if (server.store.user(cs.getUserId()) == null) return sc.setRet(ret(2)).build();
        return sc.setRet(likes(cs.getVideoId()).add(cs.getUserId()) ? eCommRet.Succ : ret(12)).build();
    }

    private CSProto.GetVideoDetailSC videoDetail(CSProto.GetVideoDetailCS cs) {
        CSProto.StVideo.Builder v = mVideos.get(cs.getVideoId());
        CSProto.GetVideoDetailSC.Builder sc = CSProto.GetVideoDetailSC.newBuilder();
        if (v == null) return sc.setRet(ret(18)).build();
        v.setPlayCount(v.getPlayCount() + 1);
        return sc.setRet(eCommRet.Succ).setVideoStruct(video(v)).build();
    }

    // ---- ask / picture forum ----

    private CSProto.eBlockType blockType(int blockId) {
        for (CSProto.FamilyStruct.Builder f : server.store.games.values()) {
            for (CSProto.StForumBlock b : f.getForumBlocksList()) {
                if (b.getBlockId() == blockId) return b.getBlockType();
            }
        }
        return null;
    }

    private int blockOf(int gid, CSProto.eBlockType type) {
        CSProto.FamilyStruct.Builder f = server.store.games.get(gid);
        for (CSProto.StForumBlock b : f == null ? new ArrayList<CSProto.StForumBlock>() : f.getForumBlocksList()) {
            if (b.getBlockType() == type) return b.getBlockId();
        }
        return 0;
    }

    private List<CSProto.StForumArticle.Builder> replies(int askId) {
        List<CSProto.StForumArticle.Builder> l = new ArrayList<CSProto.StForumArticle.Builder>();
        for (CSProto.StForumArticle.Builder f : mForum.values()) {
            if (f.getFatherArticleId() == askId && !mDeleted.contains(f.getArticleId())) l.add(f);
        }
        return l;
    }

    private CSProto.StForumArticle forum(CSProto.StForumArticle.Builder f, int viewer) {
        List<CSProto.StForumArticle.Builder> r = replies(f.getArticleId());
        CSProto.StForumArticle.Builder b = f.clone().setPoster(c().user(f.getPoster().getUserId(), viewer))
                .setGoodNum(likes(f.getArticleId()).size()).setPostNum(r.size()).setPicCount(f.getPicItemsCount());
        if (!r.isEmpty()) b.setLastPostContent(r.get(r.size() - 1).getContent());
        return b.build();
    }

    private CSProto.PageParam param(int v) {
        return CSProto.PageParam.newBuilder().setTsNum(PAGE).setTsValue(v).build();
    }

    private CSProto.GetArticlesListByBlockIdSC forumList(CSProto.GetArticlesListByBlockIdCS cs) {
        CSProto.eBlockType type = blockType(cs.getBlockId());
        int off = !cs.getBGetNewerPage() && cs.hasBotPageParam() ? cs.getBotPageParam().getTsValue() : 0;
        if (type != null ? type == CSProto.eBlockType.E_Block_TypeAsk : cs.hasBlockType() && cs.getBlockType() == CSProto.eBlockType.E_Block_TypeAsk) {
            // the ask forum lists the questions of the game (or of the followed games)
            List<PtbCommunity.Topic> q = c().screen(true, CSProto.eScreeningMode.SCREENING_MODE_NEWEST,
                    type != null ? java.util.Collections.singletonList(cs.getGameId()) : cs.getFollowGameIdsList());
            CSProto.GetArticlesListByBlockIdSC.Builder sc = CSProto.GetArticlesListByBlockIdSC.newBuilder();
            for (PtbCommunity.Topic t : page(q, off)) sc.addForumTopicArticles(ask(t, cs.getUserId()));
            return sc.setRet(eCommRet.Succ).setBGetNewerPage(cs.getBGetNewerPage()).setTopPageParam(param(0))
                    .setBotPageParam(param(Math.min(off + PAGE, q.size()))).build();
        }
        List<CSProto.StForumArticle.Builder> l = new ArrayList<CSProto.StForumArticle.Builder>();
        for (CSProto.StForumArticle.Builder f : mForum.values()) {
            if (f.getFatherArticleId() != 0 || mDeleted.contains(f.getArticleId())) continue;
            boolean in = type != null ? f.getBlockId() == cs.getBlockId()
                    : blockType(f.getBlockId()) == cs.getBlockType() && (cs.getFollowGameIdsCount() == 0 || cs.getFollowGameIdsList().contains(f.getGameid()));
            if (in) l.add(0, f);
        }
        CSProto.GetArticlesListByBlockIdSC.Builder sc = CSProto.GetArticlesListByBlockIdSC.newBuilder();
        for (CSProto.StForumArticle.Builder f : page(l, off)) sc.addForumTopicArticles(forum(f, cs.getUserId()));
        return sc.setRet(eCommRet.Succ).setBGetNewerPage(cs.getBGetNewerPage()).setTopPageParam(param(0))
                .setBotPageParam(param(Math.min(off + PAGE, l.size()))).build();
    }

    private CSProto.GetPostArticlesListByArticleIdSC forumReplies(CSProto.GetPostArticlesListByArticleIdCS cs) {
        CSProto.StForumArticle.Builder ask = mForum.get(cs.getArticleId());
        CSProto.GetPostArticlesListByArticleIdSC.Builder sc = CSProto.GetPostArticlesListByArticleIdSC.newBuilder();
        if (ask == null || mDeleted.contains(ask.getArticleId())) return sc.setRet(ret(18)).build();
        List<CSProto.StForumArticle.Builder> l = replies(ask.getArticleId());
        int size = cs.getPageSize() > 0 ? cs.getPageSize() : PAGE;
        List<CSProto.StForumArticle.Builder> p = slice(l, cs.getPageNum(), size);
        for (CSProto.StForumArticle.Builder f : p) sc.addForumPostArticles(forum(f, cs.getUserId()));
        return sc.setTopic(forum(ask, cs.getUserId())).setPageNum(cs.getPageNum()).setTotalNum(pages(l.size(), size))
                .setRet(p.isEmpty() ? ret(6) : eCommRet.Succ).build();
    }

    private CSProto.GetMyArticleListSC myForum(CSProto.GetMyArticleListCS cs) {
        int uid = cs.getGetUserId() > 0 ? cs.getGetUserId() : cs.getUserId();
        boolean asks = cs.getPostType() != CSProto.ePostType.E_PostType_Answer;
        int size = cs.getPageSize() > 0 ? cs.getPageSize() : PAGE;
        int off = cs.hasBotPageParam() && !cs.getBGetNewerPage() ? cs.getBotPageParam().getTsValue() : cs.getPageNum() * size;
        if (asks && cs.hasBlockType() && cs.getBlockType() == CSProto.eBlockType.E_Block_TypeAsk) {
            // my asks in the ask forum are my questions
            List<PtbCommunity.Topic> q = c().screen(true, CSProto.eScreeningMode.SCREENING_MODE_USER, java.util.Collections.singletonList(uid));
            CSProto.GetMyArticleListSC.Builder sc = CSProto.GetMyArticleListSC.newBuilder();
            for (PtbCommunity.Topic t : q.subList(Math.min(off, q.size()), Math.min(off + size, q.size()))) sc.addForumArticles(ask(t, cs.getUserId()));
            return sc.setRet(eCommRet.Succ).setPageNum(off / size).setTotalNum(pages(q.size(), size)).setBGetNewerPage(cs.getBGetNewerPage())
                    .setTopPageParam(param(0)).setBotPageParam(param(Math.min(off + size, q.size()))).build();
        }
        List<CSProto.StForumArticle.Builder> l = new ArrayList<CSProto.StForumArticle.Builder>();
        for (CSProto.StForumArticle.Builder f : mForum.values()) {
            if (f.getPoster().getUserId() == uid && (f.getFatherArticleId() == 0) == asks && !mDeleted.contains(f.getArticleId())
                    && (!cs.hasBlockType() || blockType(f.getBlockId()) == cs.getBlockType())) {
                l.add(0, f);
            }
        }
        CSProto.GetMyArticleListSC.Builder sc = CSProto.GetMyArticleListSC.newBuilder();
        for (CSProto.StForumArticle.Builder f : l.subList(Math.min(off, l.size()), Math.min(off + size, l.size()))) {
            sc.addForumArticles(forum(f, cs.getUserId()));
        }
        return sc.setRet(eCommRet.Succ).setPageNum(off / size).setTotalNum(pages(l.size(), size)).setBGetNewerPage(cs.getBGetNewerPage())
                .setTopPageParam(param(0)).setBotPageParam(param(Math.min(off + size, l.size()))).build();
    }

    private CSProto.PostArticleSC postArticle(CSProto.PostArticleCS cs) {
        int uid = cs.getUserId();
        CSProto.StForumArticle in = cs.getArticle();
        int father = in.getFatherArticleId() > 0 ? in.getFatherArticleId() : cs.getReplyToArticleId();
        CSProto.StForumArticle.Builder ask = father > 0 ? mForum.get(father) : null;
        CSProto.PostArticleSC.Builder sc = CSProto.PostArticleSC.newBuilder().setPostType(cs.getPostType()).setFatherArticleId(father);
        if (father > 0 && (ask == null || mDeleted.contains(father))) return sc.setRet(ret(18)).build();
        int gid = ask != null ? ask.getGameid() : cs.getGameId();
        int r = c().check(uid, gid, in.getContent());
        if (r == 0 && in.getContent().trim().isEmpty() && in.getPicItemsCount() == 0 && cs.getPicCount() == 0) r = 5;
        int price = father > 0 ? 0 : Math.max(0, in.getPrice());
        User u = server.store.user(uid);
        if (r == 0 && price > 0 && !u.changeEggs(-price, 16)) r = 13;
        if (r != 0) return sc.setRet(ret(r)).build();
        int block = ask != null ? ask.getBlockId() : blockType(in.getBlockId()) != null ? in.getBlockId()
                : blockOf(gid, CSProto.eBlockType.E_Block_TypeAsk);
        CSProto.StForumArticle.Builder f = CSProto.StForumArticle.newBuilder().setArticleId(server.store.nextId())
                .setFatherArticleId(father).setBlockId(block).setGameid(gid).setContent(in.getContent()).setPrice(price)
                .setCreateTime(Store.now()).addAllPicItems(in.getPicItemsList()).setPoster(CSProto.StForumUser.newBuilder().setUserId(uid));
        mForum.put(f.getArticleId(), f);
        if (ask != null) {
            c().tell(ask.getPoster().getUserId(), uid, CSProto.eMessageType.E_Message_TypeComment,
                    PtbCommunity.msg(6, father, c().brief(ask.getContent()), f.getContent()).setGameInfo(c().game(gid)));
        }
        for (int to : new LinkedHashSet<Integer>(cs.getInviteUserIdsList())) {
            c().tell(to, uid, CSProto.eMessageType.E_Message_TypeNotify, PtbCommunity.msg(6, f.getArticleId(),
                    c().user(uid, 0).getUserName() + " 邀请你回答问题", c().brief(f.getContent()))
                    .setSubType(CSProto.eMessageSubType.E_MessageSubType_4).setGameInfo(c().game(gid)));
        }
        return sc.setRet(eCommRet.Succ).setArticleId(f.getArticleId()).addArticles(forum(f, uid)).setChgGoldCoins(-price).build();
    }

    private CSProto.UploadPicToArticleSC uploadPicToArticle(CSProto.UploadPicToArticleCS cs) {
        CSProto.StForumArticle.Builder f = mForum.get(cs.getArticleId());
        CSProto.UploadPicToArticleSC.Builder sc = CSProto.UploadPicToArticleSC.newBuilder().setArticleId(cs.getArticleId())
                .setFatherArticleId(cs.getFatherArticleId()).setPosition(cs.getPosition()).setPostType(cs.getPostType());
        if (f == null || mDeleted.contains(cs.getArticleId())) return sc.setRet(ret(18)).build();
        if (f.getPoster().getUserId() != cs.getUserId()) return sc.setRet(ret(16)).build();
        String key = "article/" + f.getArticleId() + "_" + cs.getPosition() + ".jpg";
        try {
            server.files.put(key, Base64.getMimeDecoder().decode(cs.getPicData()));
        } catch (IllegalArgumentException e) {
            return sc.setRet(ret(5)).build();
        }
        String url = "http://img.example/files/" + key;
        f.addPicItems(CSProto.PicItem.newBuilder().setUrl(url).setWidth(cs.getWidth()).setHeight(cs.getHeight()))
                .addPicList(CSProto.StArticlePic.newBuilder().setOriginalPic(url).setThumbPic(url));
        return sc.setRet(eCommRet.Succ).build();
    }

    private CSProto.GenGoodArticleSC goodArticle(CSProto.GenGoodArticleCS cs) {
        CSProto.StForumArticle.Builder ask = mForum.get(cs.getFatherArticleId()), ans = mForum.get(cs.getArticleId());
        CSProto.GenGoodArticleSC.Builder sc = CSProto.GenGoodArticleSC.newBuilder();
        if (ask == null || ans == null || ans.getFatherArticleId() != ask.getArticleId() || mDeleted.contains(ask.getArticleId())
                || mDeleted.contains(ans.getArticleId())) {
            return sc.setRet(ret(18)).build();
        }
        if (ask.getPoster().getUserId() != cs.getUserId()) return sc.setRet(ret(16)).build();
        if (ask.getSolvedId() != 0) return sc.setRet(ret(12)).build();
        int to = ans.getPoster().getUserId();
        ask.setSolvedId(ans.getArticleId()).setSolvedUserId(to);
        User u = server.store.user(to);
        if (u != null && to != cs.getUserId() && ask.getPrice() > 0) u.changeEggs(ask.getPrice(), 18);
        c().tell(to, cs.getUserId(), CSProto.eMessageType.E_Message_TypeNotify, PtbCommunity.msg(6, ask.getArticleId(),
                c().brief(ask.getContent()), ans.getContent()).setSubType(CSProto.eMessageSubType.E_MessageSubType_31)
                .setObjValue(String.valueOf(ask.getPrice())).setGameInfo(c().game(ask.getGameid())));
        return sc.setRet(eCommRet.Succ).setSolvedId(ans.getArticleId()).setSolvedUserId(to).setChgGoldCoins(0).setChgScore(0).build();
    }

    private List<User> usersBy(Comparator<User> order, Filter f) {
        List<User> l = new ArrayList<User>();
        for (User u : server.store.users.values()) {
            if (f.in(u)) l.add(u);
        }
        Collections.sort(l, order);
        return l;
    }

    private interface Filter {
        boolean in(User u);
    }

    private static final Comparator<User> BY_ID = new Comparator<User>() {
        public int compare(User a, User b) {
            return a.id - b.id;
        }
    };

    private CSProto.SpecialGroupListSC specialGroup(CSProto.SpecialGroupListCS cs) {
        final CSProto.eAdvancedGroup g = cs.getGroupType() == CSProto.eForumGroupType.E_ForumGroupType_Superior
                ? CSProto.eAdvancedGroup.ADVANCED_GROUP_LEGENDARY : CSProto.eAdvancedGroup.ADVANCED_GROUP_EXPERT;
        List<User> l = usersBy(BY_ID, new Filter() {
            public boolean in(User u) {
                return u.info.getGroupsList().contains(g);
            }
        });
        int size = cs.getPageSize() > 0 ? cs.getPageSize() : PAGE;
        CSProto.SpecialGroupListSC.Builder sc = CSProto.SpecialGroupListSC.newBuilder().setGroupType(cs.getGroupType());
        for (User u : slice(l, cs.getPageNum(), size)) {
            CSProto.StForumUser.Builder b = c().user(u.id, cs.getUserId()).toBuilder();
            boolean has = false;
            for (CSProto.StForumUserGroup ug : b.getUserGroupsList()) has |= ug.getUserGroupId() == cs.getGroupType().getNumber();
            // a member of the group has its group record (the lists read it), an empty one if none was seeded
            if (!has) b.addUserGroups(CSProto.StForumUserGroup.newBuilder().setUserGroupId(cs.getGroupType().getNumber()));
            sc.addUsers(b);
        }
        return sc.setRet(eCommRet.Succ).setPageNum(cs.getPageNum()).setTotalNum(pages(l.size(), size)).build();
    }

    /** a user's adopted answers in a game (被采纳数): forum replies and Q&A answers */
    private int goodNum(int uid, int gid) {
        int n = 0;
        for (CSProto.StForumArticle.Builder f : mForum.values()) {
            if (f.getSolvedUserId() == uid && f.getGameid() == gid && !mDeleted.contains(f.getArticleId())) {
                n++;
            }
        }
        for (PtbCommunity.Topic t : c().topics.values()) {
            if (t.question && t.gid == gid && !t.deleted && t.solved != 0 && c().replies.get(t.solved).uid == uid) {
                n++;
            }
        }
        return n;
    }

    private CSProto.GetForumRankSC forumRank(CSProto.GetForumRankCS cs) {
        final int gid = cs.getGameId();
        List<User> l = usersBy(new Comparator<User>() {
            public int compare(User a, User b) {
                return goodNum(b.id, gid) - goodNum(a.id, gid);
            }
        }, new Filter() {
            public boolean in(User u) {
                return goodNum(u.id, gid) > 0;
            }
        });
        int size = cs.getPageSize() > 0 ? cs.getPageSize() : PAGE;
        CSProto.GetForumRankSC.Builder sc = CSProto.GetForumRankSC.newBuilder();
        for (User u : slice(l, cs.getPageNum(), size)) {
            sc.addUsers(c().user(u.id, cs.getUserId()).toBuilder().setGoodNum(goodNum(u.id, gid)));
        }
        return sc.setRet(eCommRet.Succ).setPageNum(cs.getPageNum()).setTotalNum(pages(l.size(), size)).build();
    }

    private CSProto.DBCardCommentSC dbComment(CSProto.DBCardCommentCS cs) {
        CSProto.DBCardCommentSC.Builder sc = CSProto.DBCardCommentSC.newBuilder();
        int r = c().check(cs.getUserId(), cs.getGameId(), cs.getContent());
        if (r == 0 && cs.getContent().trim().isEmpty()) r = 5;
        if (r != 0) return sc.setRet(ret(r)).build();
        if (!mDbComments.containsKey(cs.getItemId())) mDbComments.put(cs.getItemId(), new ArrayList<CSProto.StDBComment>());
        CSProto.StForumUser u = c().user(cs.getUserId(), 0);
        mDbComments.get(cs.getItemId()).add(0, CSProto.StDBComment.newBuilder().setContent(cs.getContent()).setCreateTime(Store.now())
                .setUserId(u.getUserId()).setUserName(u.getUserName()).setUserHeadPic(u.getUserHeadPic()).build());
        return sc.setRet(eCommRet.Succ).build();
    }

    private CSProto.GetDBCardCommentListSC dbComments(CSProto.GetDBCardCommentListCS cs) {
        List<CSProto.StDBComment> l = mDbComments.containsKey(cs.getItemId()) ? mDbComments.get(cs.getItemId())
                : new ArrayList<CSProto.StDBComment>();
        List<CSProto.StDBComment> p = slice(l, cs.getPageNum(), cs.getPageSize() > 0 ? cs.getPageSize() : PAGE);
        return CSProto.GetDBCardCommentListSC.newBuilder().addAllDbComments(p).setPageNum(cs.getPageNum())
                .setRet(p.isEmpty() ? ret(6) : eCommRet.Succ).build();
    }

    private CSProto.ForumUserActionSC forumAction(CSProto.ForumUserActionCS cs) {
        int uid = cs.getCommonData().getUserId();
        int id = cs.getAnswerArticleId() > 0 ? cs.getAnswerArticleId() : cs.getAskArticleId();
        CSProto.StForumArticle.Builder f = mForum.get(id);
        CSProto.ForumUserActionSC.Builder sc = CSProto.ForumUserActionSC.newBuilder();
        if (f == null || mDeleted.contains(id)) return sc.setRet(ret(18)).build();
        if (server.store.user(uid) == null) return sc.setRet(ret(2)).build();
        if (!likes(id).add(uid)) return sc.setRet(ret(12)).build();
        boolean pic = blockType(f.getBlockId()) == CSProto.eBlockType.E_Block_TypeShowPic;
        c().tell(f.getPoster().getUserId(), uid, CSProto.eMessageType.E_Message_TypeGood, PtbCommunity.msg(pic ? 4 : 6, id,
                c().brief(f.getContent()), "").setObjValue(pic && f.getPicItemsCount() > 0 ? f.getPicItems(0).getUrl() : "")
                .setGameInfo(c().game(f.getGameid())));
        return sc.setRet(eCommRet.Succ).build();
    }

    // ---- home, feeds ----

    private CSProto.GetRecommendDataSC recommend(CSProto.GetRecommendDataCS cs) {
        int viewer = cs.getCommonData().getUserId();
        List<Integer> games = cs.getFollowGameIdsList();
        CSProto.GetRecommendDataSC.Builder sc = CSProto.GetRecommendDataSC.newBuilder();
        for (Article a : articles(0, 0, false)) {
            if (!a.pic.isEmpty() && (games.isEmpty() || games.contains(a.gid)) && sc.getAdsCount() < 5) {
                sc.addAds(CSProto.AdStruct.newBuilder().setName(a.title).setAdPicUrl(a.pic).setArticleId(a.id)
                        .setBeTop(sc.getAdsCount() == 0).setAdFlag("" + a.gid));
            }
        }
        for (JsonElement e : server.store.arr("flashs")) {
            sc.addFlashs(Seeds.fill(CSProto.StFlashPicInfo.newBuilder(), e.getAsJsonObject()));
        }
        PtbCommunity c = c();
        Map<Integer, Integer> act = new HashMap<Integer, Integer>();
        for (PtbCommunity.Topic t : c.newest(c.topics.values())) {
            if (!games.isEmpty() && !games.contains(t.gid)) continue;
            act.put(t.uid, (act.containsKey(t.uid) ? act.get(t.uid) : 0) + 1);
            if (t.question && !c.live(t.replies).isEmpty() && sc.getRecommendDataCount() < 6) {
                List<PtbCommunity.Reply> r = c.live(t.replies);
                sc.addRecommendData(CSProto.RecommendStruct.newBuilder().setActionType(CSProto.eRecommendType.E_Recommend_QAList)
                        .setJumpId(t.id).setText1(t.content).setText2(r.get(r.size() - 1).content));
            } else if (!t.question && (t.elite || t.likes.size() >= PtbCommunity.HOT) && sc.getRecommendDataCount() < 6) {
                sc.addRecommendData(CSProto.RecommendStruct.newBuilder().setActionType(CSProto.eRecommendType.E_Recommend_TopicList)
                        .setJumpId(t.id).setText1(t.title).setText2(c.brief(t.content)));
            }
        }
        User v = server.store.user(viewer);
        int best = 0;
        for (Map.Entry<Integer, Integer> e : act.entrySet()) {
            boolean followed = v != null && v.following.contains(e.getKey());
            if (e.getKey() != viewer && !followed && server.store.user(e.getKey()) != null && (best == 0 || e.getValue() > act.get(best))) {
                best = e.getKey();
            }
        }
        if (best != 0) {
            sc.addRecommendData(CSProto.RecommendStruct.newBuilder().setActionType(CSProto.eRecommendType.E_Recommend_User)
                    .setJumpId(best).setUserInfo(c.user(best, viewer)).setReason("发帖 " + act.get(best) + " 篇"));
        }
        return sc.setRefreshTime(Store.now()).setRet(eCommRet.Succ).build();
    }

    /** feed items of guide articles and forum asks/pictures, newest first (by game, else by user) */
    private List<CSProto.FeedStruct> feedItems(List<Integer> games, int uid, int viewer) {
        List<Integer> ids = new ArrayList<Integer>();
        for (Article a : mArticles.values()) {
            if (games.isEmpty() ? a.uid == uid : games.contains(a.gid)) ids.add(a.id);
        }
        for (CSProto.StForumArticle.Builder f : mForum.values()) {
            if (f.getFatherArticleId() == 0 && (games.isEmpty() ? f.getPoster().getUserId() == uid : games.contains(f.getGameid()))) {
                ids.add(f.getArticleId());
            }
        }
        Collections.sort(ids, Collections.<Integer>reverseOrder());
        List<CSProto.FeedStruct> l = new ArrayList<CSProto.FeedStruct>();
        for (int id : ids) {
            if (!mDeleted.contains(id)) l.add(mArticles.containsKey(id) ? feedStruct(mArticles.get(id), viewer) : feedStruct(mForum.get(id), viewer));
        }
        return l;
    }

    /** the id of the guide article titled name, or of the forum post saying it; 0 for none */
    public int idOf(String name) {
        synchronized (PtbCommunity.LOCK) {
            for (Article a : mArticles.values()) if (a.title.equals(name)) return a.id;
            for (CSProto.StForumArticle.Builder f : mForum.values()) if (f.getContent().equals(name)) return f.getArticleId();
            return 0;
        }
    }

    /** a user's own feed (uploaded articles, forum asks and pictures), for the profile page (cmd 61) */
    public List<CSProto.FeedStruct> userFeeds(int uid, int viewer) {
        synchronized (PtbCommunity.LOCK) {
            return feedItems(new ArrayList<Integer>(), uid, viewer);
        }
    }

    private CSProto.GetFeedDataSC feed(CSProto.GetFeedDataCS cs) {
        int viewer = cs.getCommonData().getUserId();
        List<CSProto.FeedStruct> l = feedItems(cs.getFollowGameIdsList(), cs.getUserid(), viewer);
        int off = 0;
        if (cs.hasBotPageParam() && !cs.getBGetNewerPage()) {
            off = cs.getBotPageParam().getTsValue();
        } else if (cs.getLimitId() > 0 && !cs.getBGetNewData()) {
            while (off < l.size() && l.get(off).getFeedId() >= cs.getLimitId()) off++;
        }
        CSProto.GetFeedDataSC.Builder sc = CSProto.GetFeedDataSC.newBuilder().addAllFeedData(page(l, off));
        return sc.setRet(eCommRet.Succ).setBGetNewerPage(cs.getBGetNewerPage()).setTopPageParam(param(0))
                .setBotPageParam(param(Math.min(off + PAGE, l.size()))).build();
    }

    private CSProto.GetFeedListSC jingxuan(CSProto.GetFeedListCS cs) {
        int viewer = cs.getBasicParam().getUid(), off = offset(cs.getSlide(), cs.getBottom());
        List<PtbCommunity.Topic> l = new ArrayList<PtbCommunity.Topic>();
        int top = 0;
        for (PtbCommunity.Topic t : c().newest(c().topics.values())) {
            if ((t.elite || t.likes.size() >= PtbCommunity.HOT) && (cs.getGameIdsCount() == 0 || cs.getGameIdsList().contains(t.gid))) {
                if (t.gid == cs.getTopGameId()) l.add(top++, t); else l.add(t);
            }
        }
        CSProto.GetFeedListSC.Builder sc = CSProto.GetFeedListSC.newBuilder();
        for (PtbCommunity.Topic t : page(l, off)) sc.addItems(c().feedItem(t, viewer));
        return sc.setRet(eCommRet.Succ).setSlide(cs.getSlide()).setTop(cursor(0)).setBottom(next(off, l.size())).build();
    }

    private CSProto.GetFriendDynamicsSC friendDynamics(CSProto.GetFriendDynamicsCS cs) {
        int viewer = cs.getBasicParam().getUid(), off = offset(cs.getSlide(), cs.getBottom());
        User v = server.store.user(viewer);
        List<PtbCommunity.Topic> l = new ArrayList<PtbCommunity.Topic>();
        for (PtbCommunity.Topic t : c().newest(c().topics.values())) {
            if (v != null && v.following.contains(t.uid)) l.add(t);
        }
        CSProto.GetFriendDynamicsSC.Builder sc = CSProto.GetFriendDynamicsSC.newBuilder();
        for (PtbCommunity.Topic t : page(l, off)) sc.addItems(c().feedItem(t, viewer));
        return sc.setRet(eCommRet.Succ).setSlide(cs.getSlide()).setTop(cursor(0)).setBottom(next(off, l.size())).build();
    }

    // ---- favourites ----

    private List<CSProto.FavoriteBody> favs(int uid) {
        if (!mFavorites.containsKey(uid)) mFavorites.put(uid, new ArrayList<CSProto.FavoriteBody>());
        return mFavorites.get(uid);
    }

    /** a favourite as the list shows it: articles (game dimension) and topics (user dimension) */
    private CSProto.TopicItem favTopic(CSProto.FavoriteBody b, int viewer) {
        if (b.getDimen() == CSProto.eBodyDimen.BODY_DIMEN_GAME) {
            Article a = mArticles.get(b.getId());
            if (a == null || mDeleted.contains(a.id)) return null;
            CSProto.TopicItem.Builder t = CSProto.TopicItem.newBuilder().setTid(a.id).setTitle(a.title).setBrief(a.summary)
                    .setGameInfo(c().game(a.gid)).setPublishTime(a.time).setLikeNum(likes(a.id).size())
                    .setPostNum(commentsOf(a.id).size()).setStatusSet(CSProto.StatusSet.newBuilder().setElited(a.elite));
            if (!a.pic.isEmpty()) t.addPicItems(CSProto.PicItem.newBuilder().setUrl(a.pic));
            return t.build();
        }
        PtbCommunity.Topic t = c().topics.get(b.getId());
        return t == null || t.deleted ? null : c().topicItem(t, viewer);
    }

    private CSProto.AddFavoriteSC addFavorite(CSProto.AddFavoriteCS cs) {
        int uid = cs.getBasicParam().getUid();
        CSProto.AddFavoriteSC.Builder sc = CSProto.AddFavoriteSC.newBuilder();
        if (server.store.user(uid) == null) return sc.setRet(ret(2)).build();
        if (favTopic(cs.getBody(), uid) == null) return sc.setRet(ret(18)).build();
        for (CSProto.FavoriteBody b : favs(uid)) {
            if (b.getId() == cs.getBody().getId()) return sc.setRet(ret(12)).build();
        }
        favs(uid).add(cs.getBody());
        return sc.setRet(eCommRet.Succ).build();
    }

    private CSProto.RemoveFavoriteSC removeFavorite(CSProto.RemoveFavoriteCS cs) {
        List<CSProto.FavoriteBody> l = favs(cs.getBasicParam().getUid());
        boolean found = false;
        for (CSProto.FavoriteBody r : cs.getBodiesList()) {
            for (CSProto.FavoriteBody b : new ArrayList<CSProto.FavoriteBody>(l)) {
                if (b.getId() == r.getId()) found = l.remove(b);
            }
        }
        return CSProto.RemoveFavoriteSC.newBuilder().setRet(found ? eCommRet.Succ : ret(6)).build();
    }

    private CSProto.GetFavoriteListSC favorites(CSProto.GetFavoriteListCS cs) {
        int uid = cs.getBasicParam().getUid(), off = offset(cs.getSlide(), cs.getBottom());
        List<CSProto.FavoriteItem> l = new ArrayList<CSProto.FavoriteItem>();
        for (CSProto.FavoriteBody b : favs(uid)) {
            CSProto.TopicItem t = favTopic(b, uid);
            if (t != null) l.add(0, CSProto.FavoriteItem.newBuilder().setDimen(b.getDimen()).setTopic(t).build());
        }
        return CSProto.GetFavoriteListSC.newBuilder().addAllItems(page(l, off)).setRet(eCommRet.Succ).setSlide(cs.getSlide())
                .setTop(cursor(0)).setBottom(next(off, l.size())).build();
    }

    // ---- steward actions ----

    /** 0 if `uid` may act as steward in the game today (counting kind d/e/s), else 16 or 19 */
    private int steward(int gid, int uid, String kind) {
        if (c().position(gid, uid) == 1) return 16;
        String day = (Store.now() / 86400) + ":" + uid + ":" + kind;
        if (c().count(day, 0) >= PtbCommunity.DAY_LIMIT) return 19;
        c().count(day, 1);
        c().count(gid + ":" + uid + ":" + kind, 1);
        return 0;
    }

    private CSProto.DeleteObjectSC delete(CSProto.DeleteObjectCS cs) {
        int uid = cs.getBasicParam().getUid(), id = cs.getId(), owner, gid;
        CSProto.DeleteObjectSC.Builder sc = CSProto.DeleteObjectSC.newBuilder().setId(id).setLayer(cs.getLayer());
        PtbCommunity.Topic t = c().topics.get(id);
        PtbCommunity.Reply r = c().replies.get(id);
        CSProto.StForumArticle.Builder f = mForum.get(id);
        if (t != null && !t.deleted) {
            owner = t.uid;
            gid = t.gid;
        } else if (r != null && !r.deleted) {
            owner = r.uid;
            gid = c().topics.get(r.root).gid;
        } else if (f != null && !mDeleted.contains(id)) {
            owner = f.getPoster().getUserId();
            gid = f.getGameid();
        } else {
            return sc.setRet(ret(18)).build();
        }
        int ret = owner == uid ? 0 : steward(gid, uid, "d");
        if (ret != 0) return sc.setRet(ret(ret)).build();
        if (t != null) t.deleted = true;
        else if (r != null) r.deleted = true;
        else mDeleted.add(id);
        return sc.setRet(eCommRet.Succ).build();
    }

    private CSProto.EliteObjectSC elite(CSProto.EliteObjectCS cs) {
        int uid = cs.getBasicParam().getUid();
        CSProto.EliteObjectSC.Builder sc = CSProto.EliteObjectSC.newBuilder();
        PtbCommunity.Topic t = c().topics.get(cs.getId());
        CSProto.StForumArticle.Builder f = mForum.get(cs.getId());
        if ((t == null || t.deleted) && (f == null || mDeleted.contains(cs.getId()))) return sc.setRet(ret(18)).build();
        int gid = t != null ? t.gid : f.getGameid(), owner = t != null ? t.uid : f.getPoster().getUserId();
        if (t != null ? t.elite : f.getIsSelected()) return sc.setRet(ret(12)).build();
        int r = steward(gid, uid, "e");
        if (r != 0) return sc.setRet(ret(r)).build();
        if (t != null) t.elite = true; else f.setIsSelected(true);
        User u = server.store.user(owner);
        // ledger: 5 topic elite, 7 question/ask elite, 9 picture elite
        int cat = t != null ? (t.question ? 7 : 5) : blockType(f.getBlockId()) == CSProto.eBlockType.E_Block_TypeShowPic ? 9 : 7;
        if (u != null && cs.getWbdNum() > 0) u.changeEggs(cs.getWbdNum(), cat);
        return sc.setRet(eCommRet.Succ).build();
    }

    private CSProto.SilenceUserSC silence(CSProto.SilenceUserCS cs) {
        int uid = cs.getBasicParam().getUid(), gid = cs.getGameId();
        CSProto.SilenceUserSC.Builder sc = CSProto.SilenceUserSC.newBuilder();
        if (server.store.user(cs.getUid()) == null || cs.getHours() <= 0) return sc.setRet(ret(5)).build();
        if (c().position(gid, cs.getUid()) != 1) return sc.setRet(ret(16)).build();
        if (c().isSilenced(gid, cs.getUid())) return sc.setRet(ret(12)).build();
        int r = steward(gid, uid, "s");
        if (r != 0) return sc.setRet(ret(r)).build();
        c().silenced.put(gid + ":" + cs.getUid(), Store.now() + cs.getHours() * 3600);
        return sc.setRet(eCommRet.Succ).build();
    }
}
