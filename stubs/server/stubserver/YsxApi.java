// Stand-in for the YSX JSON live API (/v2_*): videos, comments, likes, rewards, anchors, albums, live rooms, gifts, follows, reports.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import CSProtocol.CSProto;

/**
 * The YSX live API: form POSTs (the app's fields plus OkHttpUtils' common ones) in, {"result_code",
 * "result_data", "result_mag"} out, shaped as the app's ysxresult/model Gson classes read them. Identity is the
 * YSX uid, which equals the user id. The callers send a page index in "limit" (10 a page; the live list sends
 * the page size in "offset"). Failure codes: 1081 not found, 10001 bad request, 10002 not allowed (no role, silenced),
 * 10003/10006 video gone (delete/essence), 10004 not enough balance, 10005 already essence.
 * Media, albums and live streams are served from server.files at http://localhost:<web port>/files/<key>.
 */
public class YsxApi {
    static final int NOT_FOUND = 1081, BAD = 10001, NO_RIGHT = 10002, DEL_GONE = 10003, NOT_ENOUGH = 10004,
            ALREADY_ESSENCE = 10005, ESSENCE_GONE = 10006;
    static final int PAGE = 10;
    static final String CHAT_DOMAIN = "chat.server.example";

    final StubServer server;
    private final Store mStore;
    private final Map<Integer, Video> mVideos = new LinkedHashMap<Integer, Video>();
    /** anchor_id -> anchor (its room, when it has one, is reached by anchor_house_id too) */
    private final Map<Integer, Anchor> mAnchors = new LinkedHashMap<Integer, Anchor>();
    private final Map<Integer, JsonObject> mProducts = new LinkedHashMap<Integer, JsonObject>();
    private final List<JsonObject> mReports = new ArrayList<JsonObject>();
    /** "uid:productId" -> time of the last free gift */
    private final Map<String, Integer> mFreeGiftTimes = new HashMap<String, Integer>();

    static class Video {
        int vid, uid, game, time, clicks, essence;
        String title, content, media;
        JsonArray tags;
        boolean deleted;
        final Set<Integer> ups = new HashSet<Integer>();
        final List<Comment> comments = new ArrayList<Comment>();
        /** rewarder uid -> eggs, latest rewarder last */
        final LinkedHashMap<Integer, Integer> rewards = new LinkedHashMap<Integer, Integer>();
    }

    static class Comment {
        int id, uid, pid, time;
        String content;
    }

    static class Anchor {
        int id, uid, popularity;
        JsonObject seed;
        /** the seeded live room, or null */
        JsonObject room;
        final Map<Integer, Integer> fans = new HashMap<Integer, Integer>();
        /** giver uid -> {gifts, youbi spent} */
        final Map<Integer, int[]> givers = new HashMap<Integer, int[]>();
        /** product id -> quantity received */
        final Map<Integer, Integer> gifts = new LinkedHashMap<Integer, Integer>();
        final List<JsonObject> albums = new ArrayList<JsonObject>();
        final Set<String> viewers = new HashSet<String>();
    }

    interface Form {
        String handle(Map<String, String> f) throws Exception;
    }

    public YsxApi(StubServer server) {
        this.server = server;
        mStore = server.store;
        for (JsonElement e : mStore.arr("anchors")) {
            JsonObject s = e.getAsJsonObject();
            Anchor a = new Anchor();
            a.id = s.get("anchor_id").getAsInt();
            a.uid = s.get("uid").getAsInt();
            a.seed = s;
            User u = mStore.user(a.uid);
            if (u == null) {
                u = new User(a.uid, "anchor-" + a.uid);
                mStore.users.put(u.id, u);
            }
            u.info.setUserName(s.get("nick").getAsString()).setDescText(str(s, "signature"))
                    .setUserHeadPic(str(s, "head"))
                    .setSex(s.get("sex").getAsInt() == 0 ? CSProto.eSex.E_Sex_F : CSProto.eSex.E_Sex_M);
            mAnchors.put(a.id, a);
        }
        for (JsonElement e : mStore.arr("rooms")) {
            JsonObject r = e.getAsJsonObject();
            mAnchors.get(r.get("anchor_id").getAsInt()).room = r;
        }
        for (JsonElement e : mStore.arr("videos")) {
            JsonObject s = e.getAsJsonObject();
            Video v = new Video();
            v.vid = s.get("vid").getAsInt();
            v.uid = s.get("uid").getAsInt();
            v.game = s.get("game").getAsInt();
            v.title = s.get("title").getAsString();
            v.content = str(s, "content");
            v.media = s.get("media").getAsString();
            v.clicks = s.get("clicks").getAsInt();
            v.essence = s.get("essence").getAsInt();
            v.tags = s.getAsJsonArray("tags");
            v.time = Store.now() - s.get("hours_ago").getAsInt() * 3600;
            mVideos.put(v.vid, v);
        }
        for (JsonElement e : mStore.arr("products")) {
            JsonObject p = e.getAsJsonObject();
            mProducts.put(p.get("id").getAsInt(), p);
        }

        on("/v2_video/index_recommended", this::recommended);
        on("/v2_recommended/get_commentary_user_recomm", this::commentators);
        on("/v2_video/detail", this::detail);
        on("/v2_game/get_game_list", this::gameList);
        on("/v2_video/get_game_video", this::gameVideos);
        on("/v2_video/get_user_video", this::userVideos);
        on("/v2_video/get_video_comment", this::comments);
        on("/v2_comment/add_comment", this::addComment);
        on("/v2_up/add", this::praise);
        on("/v2_reward/video_reward_list", this::rewardList);
        on("/v2_reward/add_video_reward", this::addReward);
        on("/v2_report/add_report", this::report);
        on("/v2_video/wb_del_video", f -> moderate(f, false));
        on("/v2_video/add_essence", f -> moderate(f, true));
        on("/v2_common/with_focus", f -> focus(f, true));
        on("/v2_common/cancel_focus", f -> focus(f, false));
        on("/v2_user/get_user_info_by_uid", this::userInfo);
        on("/v2_anchor/get_anchor_info", this::anchorInfo);
        on("/v2_anchor/get_album_list", this::albumList);
        on("/v2_anchor/delete_anchor_album", this::deleteAlbum);
        on("/v2_anchor/anchor_gifts", this::anchorGifts);
        on("/v2_anchor/get_anchor_banner", this::banner);
        on("/v2_anchor/get_live_list", this::liveList);
        on("/v2_anchor/entry_anchor_house", this::enter);
        on("/v2_anchor/anchor_house_info", this::houseInfo);
        on("/v2_popularity/add_popularity", this::addPopularity);
        on("/v2_popularity/anchor_gift_ranking", this::giftRanking);
        on("/v2_product/product_list", this::products);
        on("/v2_product/gift_number_des_list", this::giftNumbers);
        on("/v2_product/give_gifts", this::giveGifts);
        on("/v2_order/get_price_option", this::priceOptions);
        server.onJson("/v2_anchor/upload_anchor_album", (f, files) -> {
            synchronized (this) {
                return putAlbum(f, files.get("file"), false);
            }
        });
        server.onJson("/v2_anchor/edit_anchor_album", (f, files) -> {
            synchronized (this) {
                return putAlbum(f, files.get("file"), true);
            }
        });
    }

    private void on(String path, Form h) {
        server.onJson(path, (f, files) -> {
            synchronized (this) {
                return h.handle(f);
            }
        });
    }

    // ---- videos ----

    private String recommended(Map<String, String> f) {
        // 每个游戏一栏, 栏目 id 就是游戏的 cid (“更多”用它拉 get_game_list)
        Map<String, JsonArray> columns = new LinkedHashMap<String, JsonArray>();
        for (Video v : sorted(videos(null, null, false), true)) {
            String cid = cid(v.game);
            if (!columns.containsKey(cid)) {
                columns.put(cid, new JsonArray());
            }
            columns.get(cid).add(video(v, null));
        }
        JsonArray l = new JsonArray();
        for (Map.Entry<String, JsonArray> c : columns.entrySet()) {
            l.add(o("id", c.getKey(), "video_list", c.getValue()));
        }
        return ok(o("count", l.size(), "result", l));
    }

    private String commentators(Map<String, String> f) {
        final Map<Integer, Integer> counts = new LinkedHashMap<Integer, Integer>();
        for (Video v : videos(null, null, false)) {
            counts.put(v.uid, counts.containsKey(v.uid) ? counts.get(v.uid) + 1 : 1);
        }
        List<Integer> uids = new ArrayList<Integer>(counts.keySet());
        uids.sort((a, b) -> counts.get(b) - counts.get(a));
        JsonArray l = new JsonArray();
        for (int uid : uids) {
            JsonObject c = user(mStore.user(uid));
            c.addProperty("anchor", anchorOf(uid) != null ? "1" : "0");
            c.addProperty("v_count", String.valueOf(counts.get(uid)));
            c.addProperty("sort", String.valueOf(l.size() + 1));
            l.add(c);
        }
        return ok(l);
    }

    private String detail(Map<String, String> f) {
        Video v = live(f.get("id"));
        if (v == null) {
            return fail(NOT_FOUND, "视频不存在或已删除");
        }
        v.clicks++;
        JsonObject d = video(v, viewer(f.get("oid")));
        User author = mStore.user(v.uid);
        d.addProperty("status", "1");
        d.addProperty("sub_title", v.title);
        d.addProperty("share_url", url(v.media));
        d.addProperty("collected", "0");
        d.addProperty("cat_small_image", game(v.game) != null ? game(v.game).getGameLogoUrl() : "");
        d.addProperty("v_count", String.valueOf(videos(null, v.uid, false).size()));
        d.addProperty("video_count", String.valueOf(videos(null, v.uid, false).size()));
        d.addProperty("f_count", String.valueOf(author.fans.size()));
        return ok(d);
    }

    private String gameList(Map<String, String> f) {
        String cid = f.get("cid");
        Set<String> want = null;
        if (cid != null && !cid.isEmpty()) {
            want = new HashSet<String>();
            Collections.addAll(want, cid.split(","));
        }
        String order = f.get("order");
        List<Video> l = sorted(videos(want, null, "3".equals(order)), "1".equals(order));
        return ok(page(l, f.get("limit"), PAGE, viewer(f.get("oid"))));
    }

    private String gameVideos(Map<String, String> f) {
        Set<String> want = new HashSet<String>();
        want.add(String.valueOf(f.get("cid")));
        return ok(page(sorted(videos(want, null, false), false), f.get("limit"), PAGE, viewer(f.get("oid"))));
    }

    private String userVideos(Map<String, String> f) {
        return ok(page(sorted(videos(null, toInt(f.get("uid")), false), false), f.get("limit"), PAGE,
                viewer(f.get("oid"))));
    }

    private String comments(Map<String, String> f) {
        Video v = live(f.get("id"));
        if (v == null) {
            return fail(NOT_FOUND, "视频不存在或已删除");
        }
        List<Comment> all = new ArrayList<Comment>(v.comments);
        Collections.reverse(all);
        int from = Math.min(all.size(), toInt(f.get("limit")) * PAGE);
        JsonArray l = new JsonArray();
        for (Comment c : all.subList(from, Math.min(all.size(), from + PAGE))) {
            JsonObject j = user(mStore.user(c.uid));
            j.addProperty("id", String.valueOf(c.id));
            j.addProperty("content", c.content);
            j.addProperty("add_time", String.valueOf(c.time));
            j.addProperty("pid", String.valueOf(c.pid));
            j.addProperty("up_count", "0");
            j.addProperty("praised", "0");
            Comment to = comment(v, c.pid);
            if (to != null) {
                User tu = mStore.user(to.uid);
                j.addProperty("to_uid", String.valueOf(tu.id));
                j.addProperty("to_wb_uid", String.valueOf(tu.id));
                j.addProperty("to_user_flag", "1");
                j.addProperty("to_nick", tu.info.getUserName());
            }
            l.add(j);
        }
        return ok(o("count", all.size(), "result", l));
    }

    private String addComment(Map<String, String> f) {
        User u = viewer(f.get("uid"));
        String content = f.get("content");
        if (u == null || content == null || content.trim().isEmpty()) {
            return fail(BAD, "请登录后输入评论内容");
        }
        Video v = live(f.get("id"));
        int pid = toInt(f.get("pid"));
        if (v == null || pid > 0 && comment(v, pid) == null) {
            return fail(NOT_FOUND, "视频或评论不存在");
        }
        synchronized (PtbCommunity.LOCK) {
            // 在视频所属游戏被禁言 (PTB 1810)
            if (server.community.isSilenced(v.game, u.id)) {
                return fail(NO_RIGHT, "你已被禁言");
            }
        }
        Comment c = new Comment();
        c.id = mStore.nextId();
        c.uid = u.id;
        c.pid = pid;
        c.content = content;
        c.time = Store.now();
        v.comments.add(c);
        return ok(new JsonPrimitive(String.valueOf(c.id)));
    }

    private String praise(Map<String, String> f) {
        User u = viewer(f.get("from_uid"));
        Video v = live(f.get("id"));
        if (u == null || v == null) {
            return fail(u == null ? BAD : NOT_FOUND, "请登录后点赞");
        }
        if (!v.ups.add(u.id)) {
            return fail(BAD, "已经赞过了");
        }
        return ok(new JsonPrimitive(String.valueOf(v.ups.size())));
    }

    private String rewardList(Map<String, String> f) {
        Video v = live(f.get("vid"));
        if (v == null) {
            return fail(NOT_FOUND, "视频不存在或已删除");
        }
        List<Integer> uids = new ArrayList<Integer>(v.rewards.keySet());
        Collections.reverse(uids);
        JsonArray l = new JsonArray();
        for (int uid : uids) {
            User r = mStore.user(uid);
            l.add(o("id", String.valueOf(r.id), "head_image_url", r.info.getUserHeadPic(), "user_flag", "1",
                    "wb_uid", String.valueOf(r.id)));
        }
        return ok(o("title", v.title, "nick", mStore.user(v.uid).info.getUserName(), "count", String.valueOf(l.size()),
                "result", l));
    }

    private String addReward(Map<String, String> f) {
        User u = viewer(f.get("oid"));
        Video v = live(f.get("vid"));
        int xd = toInt(f.get("xd"));
        if (u == null || xd <= 0) {
            return fail(BAD, "请登录后选择打赏数量");
        }
        if (v == null) {
            return fail(NOT_FOUND, "视频不存在或已删除");
        }
        // 打赏 15 / 被打赏 17 (eStatementCategory)
        if (!u.changeEggs(-xd, 15)) {
            return fail(NOT_ENOUGH, "玩吧蛋不足");
        }
        mStore.user(v.uid).changeEggs(xd, 17);
        Integer had = v.rewards.remove(u.id);
        v.rewards.put(u.id, (had == null ? 0 : had) + xd);
        return ok(o("integral", new JsonObject()));
    }

    private String report(Map<String, String> f) {
        int id = toInt(f.get("report_id"));
        boolean found = false;
        for (Video v : mVideos.values()) {
            found |= "0".equals(f.get("type")) ? v.vid == id && !v.deleted : comment(v, id) != null;
        }
        if (!found || toInt(f.get("report_type")) <= 0) {
            return fail(found ? BAD : NOT_FOUND, "举报的内容不存在");
        }
        JsonObject r = new JsonObject();
        for (Map.Entry<String, String> e : f.entrySet()) {
            r.addProperty(e.getKey(), e.getValue());
        }
        r.addProperty("time", Store.now());
        mReports.add(r);
        return ok(new JsonPrimitive(String.valueOf(mReports.size())));
    }

    /** wb_del_video / add_essence: only a host (3) or steward (2) as the client sends operator_role. */
    private String moderate(Map<String, String> f, boolean essence) {
        if (mStore.user(toInt(f.get("wb_oid"))) == null || toInt(f.get("operator_role")) < 2) {
            return fail(NO_RIGHT, "没有权限");
        }
        Video v = live(f.get("vid"));
        if (v == null) {
            return fail(essence ? ESSENCE_GONE : DEL_GONE, "视频不存在或已删除");
        }
        if (essence && v.essence == 1) {
            return fail(ALREADY_ESSENCE, "视频已是精华");
        }
        if (essence) {
            v.essence = 1;
        } else {
            v.deleted = true;
        }
        return ok(new JsonPrimitive(String.valueOf(v.vid)));
    }

    // ---- users and anchors ----

    private String focus(Map<String, String> f, boolean on) {
        User from = viewer(f.get("from_uid")), to = viewer(f.get("to_uid"));
        if (from == null || to == null || from == to) {
            return fail(BAD, "关注对象不存在");
        }
        if (on) {
            from.following.add(to.id);
            to.fans.add(from.id);
        } else {
            from.following.remove(to.id);
            to.fans.remove(from.id);
        }
        return ok(new JsonPrimitive(on ? "1" : "0"));
    }

    private String userInfo(Map<String, String> f) {
        User u = viewer(f.get("uid"));
        return u == null ? fail(NOT_FOUND, "用户不存在") : ok(ysxUser(u, null));
    }

    private String anchorInfo(Map<String, String> f) {
        Anchor a = anchor(f.get("anchor_id"));
        if (a == null) {
            return fail(NOT_FOUND, "主播不存在");
        }
        User u = mStore.user(a.uid);
        JsonObject j = ysxUser(u, viewer(f.get("oid")));
        for (String k : new String[] {"hobby", "birthday"}) {
            j.addProperty(k, str(a.seed, k));
        }
        j.addProperty("yb", String.valueOf(u.info.getYoubi()));
        j.addProperty("xd", String.valueOf(u.info.getGoldCoins()));
        j.addProperty("anchor", "1");
        j.addProperty("total_popularity", String.valueOf(a.popularity));
        j.addProperty("anchor_house_id", a.room != null ? a.room.get("anchor_house_id").getAsString() : "0");
        j.addProperty("type", a.room != null ? a.room.get("type").getAsString() : "0");
        j.addProperty("live", a.room != null ? a.room.get("is_live").getAsString() : "0");
        j.addProperty("video_url", playUrl(a));
        j.addProperty("rtmp_video_url", playUrl(a));
        List<Integer> fans = new ArrayList<Integer>(a.fans.keySet());
        fans.sort((x, y) -> a.fans.get(y) - a.fans.get(x));
        JsonArray l = new JsonArray();
        for (int uid : fans) {
            User fan = mStore.user(uid);
            Anchor fa = anchorOf(uid);
            l.add(o("uid", String.valueOf(uid), "nick", fan.info.getUserName(), "head_image_url", fan.info.getUserHeadPic(),
                    "total_popularity", String.valueOf(a.fans.get(uid)), "anchor_id", fa != null ? String.valueOf(fa.id) : "0"));
        }
        j.add("popularity_ranking", o("result", l));
        JsonArray achieves = a.seed.has("achieve") ? a.seed.getAsJsonArray("achieve") : new JsonArray();
        j.add("achieve_list", o("count", achieves.size(), "result", achieves));
        return ok(j);
    }

    private String albumList(Map<String, String> f) {
        Anchor a = anchor(f.get("anchor_id"));
        if (a == null) {
            return fail(NOT_FOUND, "主播不存在");
        }
        JsonArray l = new JsonArray();
        for (JsonObject al : a.albums) {
            l.add(al);
        }
        return ok(o("count", l.size(), "result", l));
    }

    /** upload_anchor_album (a new photo, at most 15) or edit_anchor_album (a new picture for album_id). */
    private String putAlbum(Map<String, String> f, byte[] file, boolean edit) {
        Anchor a = anchor(f.get("anchor_id"));
        JsonObject al = a == null ? null : album(a, f.get("album_id"));
        if (a == null || edit && al == null) {
            return fail(NOT_FOUND, "相册不存在");
        }
        if (file == null || file.length == 0 || !edit && a.albums.size() >= 15) {
            return fail(BAD, "最多只能上传15张照片");
        }
        String key = "album/" + a.id + "/" + mStore.nextId() + ".jpg";
        server.files.put(key, file);
        if (edit) {
            server.files.remove(fileKey(al));
        } else {
            al = o("album_id", String.valueOf(mStore.nextId()), "anchor_id", String.valueOf(a.id));
            a.albums.add(al);
        }
        al.addProperty("image_url", url(key));
        al.addProperty("thumb_image_url", url(key));
        return ok(al);
    }

    private String deleteAlbum(Map<String, String> f) {
        Anchor a = anchor(f.get("anchor_id"));
        JsonObject al = a == null ? null : album(a, f.get("album_id"));
        if (al == null) {
            return fail(NOT_FOUND, "相册不存在");
        }
        a.albums.remove(al);
        server.files.remove(fileKey(al));
        return ok(new JsonPrimitive(al.get("album_id").getAsString()));
    }

    private String anchorGifts(Map<String, String> f) {
        Anchor a = anchor(f.get("anchor_id"));
        return a == null ? fail(NOT_FOUND, "主播不存在") : ok(o("result", gifts(a)));
    }

    // ---- live rooms ----

    private String banner(Map<String, String> f) {
        JsonArray l = new JsonArray();
        for (Anchor a : rooms(0)) {
            if (a.room.has("banner") && a.room.get("banner").getAsBoolean()) {
                l.add(liveInfo(a, null));
            }
        }
        return ok(l);
    }

    /** limit = page index, offset = page size (as the live fragments send them); type 1 game, 2 entertainment. */
    private String liveList(Map<String, String> f) {
        List<Anchor> all = rooms(toInt(f.get("type")));
        int size = toInt(f.get("offset")) > 0 ? toInt(f.get("offset")) : 20;
        int from = Math.min(all.size(), toInt(f.get("limit")) * size);
        JsonArray l = new JsonArray();
        for (Anchor a : all.subList(from, Math.min(all.size(), from + size))) {
            l.add(liveInfo(a, null));
        }
        return ok(o("count", all.size(), "result", l));
    }

    /** Entering a room: LiveInfo with the play URL, the viewer's balances and the chat relay credentials. */
    private String enter(Map<String, String> f) {
        Anchor a = house(f.get("anchor_house_id"));
        if (a == null) {
            return fail(NOT_FOUND, "直播间不存在");
        }
        User u = viewer(f.get("uid"));
        String card = f.get("card") == null ? "" : f.get("card");
        a.viewers.add(u != null ? "u" + u.id : "d" + card);
        JsonObject j = liveInfo(a, u);
        String name = u != null ? "ysx" + u.id : "guest" + Store.md5(card.getBytes()).substring(0, 8);
        String password = Store.md5((name + "/stub-chat").getBytes()).substring(0, 16);
        server.relay.addUser(name, password);
        j.addProperty("xmpp_server", CHAT_DOMAIN);
        j.addProperty("xmpp_port", String.valueOf(server.chatPort != 0 ? server.chatPort : server.relay.getPort()));
        j.addProperty("xmpp_domain", CHAT_DOMAIN);
        j.addProperty("xmpp_room_domain", "conference." + CHAT_DOMAIN);
        j.addProperty("xmpp_live_chat_id", "room" + a.room.get("anchor_house_id").getAsString());
        j.addProperty("xmpp_nick", u != null ? u.info.getUserName() : "游客" + name.substring(5, 9));
        j.addProperty("xmpp_username", name);
        j.addProperty("xmpp_password", password);
        j.add("user_info", o("yuanBao", String.valueOf(u != null ? u.info.getYoubi() : 0),
                "starBeans", String.valueOf(u != null ? u.info.getGoldCoins() : 0), "popularity", String.valueOf(a.popularity)));
        j.add("gift_give_list", gifts(a));
        return ok(j);
    }

    private String houseInfo(Map<String, String> f) {
        Anchor a = house(f.get("anchor_house_id"));
        if (a == null) {
            return fail(NOT_FOUND, "直播间不存在");
        }
        return ok(o("is_live", a.room.get("is_live").getAsString(), "is_push", a.room.get("is_push").getAsString(),
                "popularity", String.valueOf(a.popularity), "rank", String.valueOf(rank(a)),
                "t_count", String.valueOf(a.viewers.size()), "gift_give_list", gifts(a)));
    }

    private String addPopularity(Map<String, String> f) {
        User u = viewer(f.get("oid"));
        Anchor a = anchor(f.get("anchor_id"));
        int n = toInt(f.get("popularity"));
        if (u == null || n <= 0) {
            return fail(BAD, "请登录后再加人气");
        }
        if (a == null) {
            return fail(NOT_FOUND, "主播不存在");
        }
        addPopularity(a, u, n);
        return ok(new JsonPrimitive(String.valueOf(a.popularity)));
    }

    private String giftRanking(Map<String, String> f) {
        Anchor a = anchor(f.get("anchor_id"));
        if (a == null) {
            return fail(NOT_FOUND, "主播不存在");
        }
        List<Integer> uids = new ArrayList<Integer>(a.givers.keySet());
        uids.sort(Comparator.comparingInt((Integer x) -> -a.givers.get(x)[1]).thenComparingInt(x -> -a.givers.get(x)[0]));
        JsonArray l = new JsonArray();
        for (int uid : uids) {
            User g = mStore.user(uid);
            l.add(o("total_gift", String.valueOf(a.givers.get(uid)[0]), "total_use_yb", String.valueOf(a.givers.get(uid)[1]),
                    "nick", g.info.getUserName(), "head_image_url", g.info.getUserHeadPic()));
        }
        return ok(l);
    }

    // ---- gifts ----

    /** type = currency types, comma separated (1 eggs, 2 YouBi, 9 free); empty = all. */
    private String products(Map<String, String> f) {
        String type = f.get("type");
        Set<String> want = new HashSet<String>();
        if (type != null && !type.isEmpty()) {
            Collections.addAll(want, type.split(","));
        }
        JsonArray l = new JsonArray();
        for (JsonObject p : mProducts.values()) {
            if (want.isEmpty() || want.contains(p.get("currency_type").getAsString())) {
                l.add(o("id", p.get("id").getAsInt(), "name", p.get("name").getAsString(), "image", str(p, "image"),
                        "need_xd", p.has("need_xd") ? p.get("need_xd").getAsString() : "0",
                        "need_yb", p.has("need_yb") ? p.get("need_yb").getAsString() : "0", "quantity", 0,
                        "currency_type", p.get("currency_type").getAsInt(),
                        "gift_interval_time", p.has("gift_interval_time") ? p.get("gift_interval_time").getAsInt() : 0,
                        "start_play_gift_num", p.has("start_play_gift_num") ? p.get("start_play_gift_num").getAsInt() : 1));
            }
        }
        return ok(o("count", l.size(), "result", l));
    }

    private String giftNumbers(Map<String, String> f) {
        JsonArray l = new JsonArray();
        for (JsonElement n : mStore.arr("giftNumbers")) {
            l.add(o("number", n.getAsInt()));
        }
        return ok(l);
    }

    /**
     * Eggs (1) and YouBi (2) gifts are paid from the giver's balance and credited to the anchor; a free gift (9)
     * is one at a time, once per gift_interval_time. Adds popularity and the giver's ranking; replies the giver.
     */
    private String giveGifts(Map<String, String> f) {
        User u = viewer(f.get("uid"));
        int n = toInt(f.get("quantity"));
        if (u == null || n <= 0) {
            return fail(BAD, "请登录后选择礼物数量");
        }
        Anchor a = anchor(f.get("anchor_id"));
        JsonObject p = mProducts.get(toInt(f.get("product_id")));
        if (a == null || p == null) {
            return fail(NOT_FOUND, "主播或礼物不存在");
        }
        User to = mStore.user(a.uid);
        int type = p.get("currency_type").getAsInt(), spent = 0;
        if (type == 9) {
            String key = u.id + ":" + p.get("id").getAsInt();
            Integer last = mFreeGiftTimes.get(key);
            if (n > 1 || last != null && Store.now() - last < p.get("gift_interval_time").getAsInt()) {
                return fail(NOT_ENOUGH, "免费礼物数量不足");
            }
            mFreeGiftTimes.put(key, Store.now());
        } else if (type == 1) {
            spent = (int) Math.round(Double.parseDouble(p.get("need_xd").getAsString()) * n);
            if (!u.changeEggs(-spent, 15)) {
                return fail(NOT_ENOUGH, "玩吧蛋不足");
            }
            to.changeEggs(spent, 17);
        } else if (type == 2) {
            spent = (int) Math.round(Double.parseDouble(p.get("need_yb").getAsString()) * n);
            synchronized (u) {
                if (u.info.getYoubi() < spent) {
                    return fail(NOT_ENOUGH, "游币不足");
                }
                u.info.setYoubi(u.info.getYoubi() - spent);
            }
            synchronized (to) {
                to.info.setYoubi(to.info.getYoubi() + spent);
            }
        } else {
            return fail(BAD, "礼物类型不对");
        }
        addPopularity(a, u, Math.max(n, spent));
        int[] g = a.givers.containsKey(u.id) ? a.givers.get(u.id) : new int[2];
        g[0] += n;
        g[1] += type == 2 ? spent : 0;
        a.givers.put(u.id, g);
        int pid = p.get("id").getAsInt();
        a.gifts.put(pid, (a.gifts.containsKey(pid) ? a.gifts.get(pid) : 0) + n);
        return ok(ysxUser(u, null));
    }

    /** YouBi recharge packs: the PTB shop's RMB-to-YouBi goods. */
    private String priceOptions(Map<String, String> f) {
        JsonArray l = new JsonArray();
        for (JsonElement e : mStore.arr("goods")) {
            JsonObject g = e.getAsJsonObject();
            if (g.has("goodsType") && g.get("goodsType").getAsInt() == CSProto.eGoodsType.ENUM_GOODS_TYPE_RMB_YOUBI_VALUE) {
                l.add(o("id", str(g, "goodsId"), "name", str(g, "goodsName"), "price", str(g, "currentPrice")));
            }
        }
        return ok(l);
    }

    // ---- helpers ----

    /** how many videos user uid owns (a user's video count) */
    int videoCount(int uid) {
        return videos(null, uid, false).size();
    }

    private List<Video> videos(Set<String> cids, Integer uid, boolean essenceOnly) {
        List<Video> l = new ArrayList<Video>();
        for (Video v : mVideos.values()) {
            if (!v.deleted && (cids == null || cids.contains(cid(v.game))) && (uid == null || v.uid == uid)
                    && (!essenceOnly || v.essence == 1)) {
                l.add(v);
            }
        }
        return l;
    }

    /** hot: most clicked first; else newest first */
    private static List<Video> sorted(List<Video> l, boolean hot) {
        l.sort(hot ? (a, b) -> b.clicks - a.clicks : (a, b) -> b.time - a.time);
        return l;
    }

    private JsonObject page(List<Video> all, String pageIndex, int size, User viewer) {
        int from = Math.min(all.size(), toInt(pageIndex) * size);
        JsonArray l = new JsonArray();
        for (Video v : all.subList(from, Math.min(all.size(), from + size))) {
            l.add(video(v, viewer));
        }
        return o("count", all.size(), "result", l);
    }

    /** A video as both Video (lists) and VideoDetail read it. */
    private JsonObject video(Video v, User viewer) {
        User author = mStore.user(v.uid);
        JsonObject j = user(author);
        CSProto.FamilyStruct.Builder g = game(v.game);
        JsonArray tags = new JsonArray();
        for (JsonElement t : v.tags) {
            tags.add(o("tag_name", t.getAsString()));
        }
        j.addProperty("vid", String.valueOf(v.vid));
        j.addProperty("cid", cid(v.game));
        j.addProperty("wb_game_id", String.valueOf(v.game));
        j.addProperty("cat_name", g != null ? g.getGameName() : "");
        j.addProperty("title", v.title);
        j.addProperty("content", v.content);
        j.addProperty("image_url", "");
        j.addProperty("video_url", url(v.media));
        byte[] media = server.files.get(v.media);
        j.addProperty("duration", String.valueOf(media == null ? 0 : media.length / 16000));
        j.addProperty("add_time", String.valueOf(v.time));
        j.addProperty("is_live", "0");
        j.addProperty("click_num", String.valueOf(v.clicks));
        j.addProperty("up_count", String.valueOf(v.ups.size()));
        j.addProperty("comment_count", String.valueOf(v.comments.size()));
        j.addProperty("essence", v.essence);
        j.addProperty("v_hot", v.clicks >= 100 ? 1 : 0);
        j.addProperty("praised", viewer != null && v.ups.contains(viewer.id) ? "1" : "0");
        j.addProperty("focus_user_state", focusState(viewer, author));
        j.add("tag", o("count", tags.size(), "result", tags));
        return j;
    }

    /** The fields a user carries in every YSX object (uid, wb_uid, user_flag 1 = YSX user, nick, ...). */
    private JsonObject user(User u) {
        Anchor a = anchorOf(u.id);
        return o("uid", String.valueOf(u.id), "wb_uid", u.id, "user_flag", 1, "nick", u.info.getUserName(),
                "head_image_url", u.info.getUserHeadPic(), "sex", u.info.getSex() == CSProto.eSex.E_Sex_F ? "0" : "1",
                "signature", u.info.getDescText(), "anchor_id", a != null ? String.valueOf(a.id) : "0");
    }

    private JsonObject ysxUser(User u, User viewer) {
        JsonObject j = user(u);
        j.addProperty("add_time", "0");
        j.addProperty("f_count", String.valueOf(u.fans.size()));
        j.addProperty("v_count", String.valueOf(videos(null, u.id, false).size()));
        j.addProperty("focus_user_state", focusState(viewer, u));
        return j;
    }

    private JsonObject liveInfo(Anchor a, User viewer) {
        User u = mStore.user(a.uid);
        JsonObject r = a.room, j = ysxUser(u, viewer);
        int game = r.has("game") ? r.get("game").getAsInt() : 0;
        j.addProperty("anchor_house_id", r.get("anchor_house_id").getAsString());
        for (String k : new String[] {"name", "description", "manifesto", "is_live", "is_push"}) {
            j.addProperty(k, str(r, k));
        }
        j.addProperty("image_url", "");
        j.addProperty("cid", game > 0 ? cid(game) : "0");
        j.addProperty("cat_name", game(game) != null ? game(game).getGameName() : "");
        j.addProperty("t_count", String.valueOf(a.viewers.size()));
        j.addProperty("popularity", String.valueOf(a.popularity));
        j.addProperty("rank", String.valueOf(rank(a)));
        for (String k : new String[] {"video_url", "rtmp_video_url", "option_rtmp", "option_hls"}) {
            j.addProperty(k, playUrl(a));
        }
        return j;
    }

    /** live rooms of a type (0 = any), most popular first */
    private List<Anchor> rooms(int type) {
        List<Anchor> l = new ArrayList<Anchor>();
        for (Anchor a : mAnchors.values()) {
            if (a.room != null && a.room.get("is_live").getAsInt() == 1
                    && (type == 0 || a.room.get("type").getAsInt() == type)) {
                l.add(a);
            }
        }
        l.sort((x, y) -> y.popularity - x.popularity);
        return l;
    }

    private JsonArray gifts(Anchor a) {
        List<Integer> ids = new ArrayList<Integer>(a.gifts.keySet());
        ids.sort((x, y) -> a.gifts.get(y) - a.gifts.get(x));
        JsonArray l = new JsonArray();
        for (int id : ids) {
            JsonObject p = mProducts.get(id);
            l.add(o("name", p.get("name").getAsString(), "image", str(p, "image"), "quantity", String.valueOf(a.gifts.get(id))));
        }
        return l;
    }

    private void addPopularity(Anchor a, User u, int n) {
        a.popularity += n;
        a.fans.put(u.id, (a.fans.containsKey(u.id) ? a.fans.get(u.id) : 0) + n);
    }

    private int rank(Anchor a) {
        int rank = 1;
        for (Anchor x : mAnchors.values()) {
            rank += x.popularity > a.popularity ? 1 : 0;
        }
        return rank;
    }

    private String playUrl(Anchor a) {
        return a.room != null ? url(a.room.get("media").getAsString()) : "";
    }

    /** by anchor_id, or by anchor_house_id (the live room sends its house id where the API names anchor_id) */
    private Anchor anchor(String id) {
        Anchor a = mAnchors.get(toInt(id));
        return a != null ? a : house(id);
    }

    private Anchor house(String id) {
        for (Anchor a : mAnchors.values()) {
            if (a.room != null && a.room.get("anchor_house_id").getAsString().equals(id)) {
                return a;
            }
        }
        return null;
    }

    private Anchor anchorOf(int uid) {
        for (Anchor a : mAnchors.values()) {
            if (a.uid == uid) {
                return a;
            }
        }
        return null;
    }

    private static JsonObject album(Anchor a, String albumId) {
        for (JsonObject al : a.albums) {
            if (al.get("album_id").getAsString().equals(albumId)) {
                return al;
            }
        }
        return null;
    }

    private static String fileKey(JsonObject album) {
        String u = album.get("image_url").getAsString();
        return u.substring(u.indexOf("/files/") + 7);
    }

    private Video live(String vid) {
        Video v = mVideos.get(toInt(vid));
        return v == null || v.deleted ? null : v;
    }

    private static Comment comment(Video v, int id) {
        for (Comment c : v.comments) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    private User viewer(String uid) {
        return mStore.user(toInt(uid));
    }

    private static String focusState(User viewer, User u) {
        return viewer != null && viewer.following.contains(u.id) ? "1" : "0";
    }

    private CSProto.FamilyStruct.Builder game(int gameId) {
        return mStore.games.get(gameId);
    }

    /** the YSX game id (cid) of a PTB game: FamilyStruct.ysxGameId, else the game id itself */
    private String cid(int gameId) {
        CSProto.FamilyStruct.Builder g = game(gameId);
        return String.valueOf(g != null && g.getYsxGameId() != 0 ? g.getYsxGameId() : gameId);
    }

    /** a stored file's URL that both the app and the native player stand-in can open */
    static String url(String key) {
        return "http://localhost:" + Integer.getInteger("stub.webPort", 80) + "/files/" + key;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** a JSON object from key, value pairs (String, Number or JsonElement values) */
    private static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) {
                j.add((String) kv[i], (JsonElement) v);
            } else if (v instanceof Number) {
                j.addProperty((String) kv[i], (Number) v);
            } else {
                j.addProperty((String) kv[i], (String) v);
            }
        }
        return j;
    }

    private static String ok(JsonElement data) {
        JsonObject j = o("result_code", 1, "result_data", data, "result_mag", "success");
        return j.toString();
    }

    private static String fail(int code, String msg) {
        return o("result_code", code, "result_mag", msg).toString();
    }
}
