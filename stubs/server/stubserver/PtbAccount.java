/*
 * Answers account requests for the PTB client: the constructor seeds the official accounts from
 * the store's "officials" list, then registers one handler per command number with StubServer.
 * Each handler parses the request bytes, looks the caller up in the shared Store, changes that
 * User (follows, eggs, sign-in, invites, profile) and returns a reply carrying a ret code. Follow
 * order and unread counts rest on stamps from Store.nextId(), and notices go through
 * server.message. Login finds or creates a third-party or guest account and fills its reply from
 * the "login" seed, with "latestVer" removed. Rank and expert lists page ten at a time through
 * Store.offset and Store.paging.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import CSProtocol.CSProto;

/** Account area of the stand-in PTB server: login and registration, profile, sign-in, follows, invites, eggs, ranks, ads. */
public class PtbAccount {
    final StubServer server;
    final Store store;
    /** a login from a client older than this gets ret 2 and the upgrade prompt (seed "login".latestVer) */
    public int latestVer;
    /** invite code -> owner uid */
    private final Map<String, Integer> mInvites = new ConcurrentHashMap<String, Integer>();
    /** feedback (2) and statistics rows (308) as sent */
    public final List<CSProto.FeedBackCS> feedbacks = Collections.synchronizedList(new ArrayList<CSProto.FeedBackCS>());
    public final List<CSProto.PlatClientTjCS.PlatTjStruct> statistics = Collections.synchronizedList(new ArrayList<CSProto.PlatClientTjCS.PlatTjStruct>());
    /** uids that reported push factors (323) */
    public final Set<Integer> pushUsers = ConcurrentHashMap.newKeySet();
    private final int mAdStamp = Store.now();

    public PtbAccount(StubServer server) {
        this.server = server;
        this.store = server.store;
        latestVer = store.obj("login").has("latestVer") ? store.obj("login").get("latestVer").getAsInt() : 0;
        // 公众号/官方账号
        for (JsonElement e : store.arr("officials")) {
            User u = store.newUser("");
            Seeds.fill(u.info, e.getAsJsonObject());
            u.info.setUserId(u.id).setYsxUid(u.id);
            u.followGames.addAll(u.info.getFollowGameIdsList());
        }
        server.on(1, b -> login(CSProto.DefaultLoginCS.parseFrom(b)));
        // 2 (feedback) has no SC: whatever comes back, the client gets what=4
        server.on(2, b -> {
            feedbacks.add(CSProto.FeedBackCS.parseFrom(b));
            return CSProto.CheckNumSC.getDefaultInstance();
        });
        server.on(11, b -> CSProto.CheckNumSC.getDefaultInstance());
        server.on(15, b -> {
            User u = store.user(CSProto.LogoutCS.parseFrom(b).getUserId());
            if (u == null) {
                return CSProto.LogoutSC.newBuilder().setRet(CSProto.eCommRet.ParamErr).build();
            }
            // 退出后回到本机的游客身份
            return CSProto.LogoutSC.newBuilder().setRet(CSProto.eCommRet.Succ).setUserId(guest(u.imei).id).build();
        });
        server.on(37, b -> {
            CSProto.GetGameConfigCS cs = CSProto.GetGameConfigCS.parseFrom(b);
            CSProto.GetGameConfigSC.Builder sc = CSProto.GetGameConfigSC.newBuilder().setRet(CSProto.eCommRet.Succ);
            if (store.games.containsKey(cs.getGameId())) {
                sc.addFamily(store.games.get(cs.getGameId()).build());
            } else {
                sc.addAllFamily(store.families());
            }
            for (JsonElement e : store.arr("flashs")) {
                sc.addFlashs(Seeds.fill(CSProto.StFlashPicInfo.newBuilder(), e.getAsJsonObject()));
            }
            return sc.build();
        });
        server.on(61, b -> {
            CSProto.GetUserInfoCS cs = CSProto.GetUserInfoCS.parseFrom(b);
            User u = store.user(cs.getGetUserId());
            CSProto.GetUserInfoSC.Builder sc = CSProto.GetUserInfoSC.newBuilder().setGetUserId(cs.getGetUserId())
                    .setPageType(cs.getPageType()).setBGetNewData(cs.getBGetNewData());
            if (u == null) {
                return sc.setRet(CSProto.eCommRet.NoData).build();
            }
            // 该用户发的内容: 主页全部, 文章页只要文章, 视频页只要视频; limitId 之后的 10 条
            int want = cs.getPageType().getNumber() == 2 ? 3 : cs.getPageType().getNumber() == 3 ? 4 : 0;
            for (CSProto.FeedStruct f : server.content.userFeeds(u.id, cs.getUserId())) {
                if ((want == 0 || f.getActionType().getNumber() == want) && sc.getFeedDataCount() < 10
                        && (cs.getBGetNewData() || cs.getLimitId() <= 0 || f.getFeedId() < cs.getLimitId())) {
                    sc.addFeedData(f);
                }
            }
            return sc.setRet(CSProto.eCommRet.Succ).setUserInfo(userInfos(u, cs.getUserId())).build();
        });
        server.on(63, b -> {
            User u = store.user(CSProto.SignInCS.parseFrom(b).getCommonData().getUserId());
            if (u == null) {
                return CSProto.SignInSC.newBuilder().setRet(CSProto.eCommRet.ParamErr).build();
            }
            return signIn(u);
        });
        server.on(66, b -> modify(CSProto.ModifyUserInfoCS.parseFrom(b)));
        server.on(302, b -> {
            CSProto.GetFollowListCS cs = CSProto.GetFollowListCS.parseFrom(b);
            CSProto.GetFollowListSC.Builder sc = CSProto.GetFollowListSC.newBuilder().setCurrentPageNum(cs.getPageNum());
            final User u = store.user(cs.getGetUserId());
            if (u == null) {
                return sc.setRet(CSProto.eCommRet.ParamErr).build();
            }
            boolean fans = cs.getFollowType() == CSProto.eUserFollowType.E_UserFollow_Typeed;
            List<User> list = new ArrayList<User>();
            for (int id : fans ? u.fans : u.following) {
                if (store.user(id) != null) {
                    list.add(store.user(id));
                }
            }
            // 新关注的在前
            Collections.sort(list, fans ? new Comparator<User>() {
                public int compare(User a, User c) {
                    return u.fanSince.getOrDefault(c.id, 0) - u.fanSince.getOrDefault(a.id, 0);
                }
            } : new Comparator<User>() {
                public int compare(User a, User c) {
                    return c.fanSince.getOrDefault(u.id, 0) - a.fanSince.getOrDefault(u.id, 0);
                }
            });
            int size = cs.getPageSize() > 0 ? cs.getPageSize() : 10;
            for (int i = cs.getPageNum() * size; i < list.size() && i < (cs.getPageNum() + 1) * size; i++) {
                sc.addUsers(list.get(i).forumUser(cs.getCommonData().getUserId()));
            }
            return sc.setRet(CSProto.eCommRet.Succ).build();
        });
        server.on(303, b -> {
            CSProto.PlatFollowUserCS cs = CSProto.PlatFollowUserCS.parseFrom(b);
            User me = store.user(cs.getCommonData().getUserId());
            if (me == null) {
                return CSProto.PlatFollowUserSC.newBuilder().setRet(CSProto.eCommRet.ParamErr).build();
            }
            for (int id : cs.getFollowUserIdsList()) {
                follow(me, store.user(id));
            }
            for (int id : cs.getCancelFollwUserIdsList()) {
                User t = store.user(id);
                if (t != null && me.following.remove(id)) {
                    t.fans.remove(me.id);
                    t.fanSince.remove(me.id);
                }
            }
            return CSProto.PlatFollowUserSC.newBuilder().setRet(CSProto.eCommRet.Succ).build();
        });
        server.on(307, b -> {
            CSProto.PlatSyncFollowCS cs = CSProto.PlatSyncFollowCS.parseFrom(b);
            User me = store.user(cs.getCommonData().getUserId());
            if (me == null) {
                return CSProto.PlatSyncFollowSC.newBuilder().setRet(CSProto.eCommRet.ParamErr).build();
            }
            me.followGames.addAll(cs.getCltFollowGameIdsList());
            me.followGames.removeAll(cs.getCltCancelGameIdsList());
            return CSProto.PlatSyncFollowSC.newBuilder().setRet(CSProto.eCommRet.Succ).addAllServerFollowGameIds(me.followGames).build();
        });
        server.on(308, b -> {
            statistics.addAll(CSProto.PlatClientTjCS.parseFrom(b).getTjDataList());
            return CSProto.PlatClientTjSC.newBuilder().setRet(CSProto.eCommRet.Succ).build();
        });
        server.on(312, b -> {
            User me = store.user(CSProto.GenInviteCodeCS.parseFrom(b).getCommonData().getUserId());
            if (me == null) {
                return CSProto.GenInviteCodeSC.newBuilder().setRet(CSProto.eCommRet.ParamErr).build();
            }
            if (me.info.getInviteCode().isEmpty()) {
                String code = Integer.toString(me.id * 7919 + 100000, 36).toUpperCase();
                mInvites.put(code, me.id);
                me.info.setInviteCode(code);
            }
            return CSProto.GenInviteCodeSC.newBuilder().setRet(CSProto.eCommRet.Succ).setInviteCode(me.info.getInviteCode()).build();
        });
        server.on(313, b -> useInvite(CSProto.UseInviteCodeCS.parseFrom(b)));
        server.on(314, b -> {
            User me = store.user(CSProto.GetStatementRecordListCS.parseFrom(b).getUserId());
            CSProto.GetStatementRecordListSC.Builder sc = CSProto.GetStatementRecordListSC.newBuilder();
            if (me == null || me.records.isEmpty()) {
                return sc.setRet(CSProto.eCommRet.NoData).build();
            }
            synchronized (me) {
                for (int i = me.records.size() - 1; i >= 0; i--) {
                    sc.addRecords(me.records.get(i));
                }
            }
            return sc.setRet(CSProto.eCommRet.Succ).build();
        });
        server.on(315, b -> {
            CSProto.DoAuthOperationCS cs = CSProto.DoAuthOperationCS.parseFrom(b);
            User me = store.user(cs.getCommonData().getUserId());
            User t = store.user(cs.getObjectUserid());
            CSProto.eCommRet ret = me == null || (me.authSet & cs.getAuthBit().getNumber()) == 0 ? CSProto.eCommRet.NoPermission
                    : t == null ? CSProto.eCommRet.ParamErr : t.blacklisted ? CSProto.eCommRet.AlreadyDone : CSProto.eCommRet.Succ;
            if (ret == CSProto.eCommRet.Succ) {
                t.blacklisted = true;
                server.message.notice(t.id, "你已被管理员加入黑名单");
            }
            return CSProto.DoAuthOperationSC.newBuilder().setRet(ret).build();
        });
        server.on(323, b -> {
            pushUsers.add(CSProto.ReportFactorsOfPushCS.parseFrom(b).getCommonData().getUserId());
            return CSProto.ReportFactorsOfPushSC.getDefaultInstance();
        });
        server.on(1405, b -> {
            return CSProto.AdditiveQiNiuAuthSC.newBuilder().setRet(CSProto.eCommRet.Succ).setAccessKey("stub-access-key")
                    .setSecretKey("stub-secret-key").setUploadToken(store.qiniuToken()).setDomainName(Store.FILES_URL).build();
        });
        server.on(1801, b -> rank(CSProto.GetRankListCS.parseFrom(b)));
        server.on(1802, b -> {
            CSProto.GetAdvancedUserListCS cs = CSProto.GetAdvancedUserListCS.parseFrom(b);
            int viewer = cs.getBasicParam().getUid();
            List<CSProto.AdvancedUserItem> all = new ArrayList<CSProto.AdvancedUserItem>();
            for (User u : sorted()) {
                if (u.info.getGroupsList().contains(cs.getGroup())) {
                    // 最新一帖的标题与时间, 未读数 = 该号上次读过(321)之后的新帖
                    List<CSProto.FeedItem> posts = server.community.feedOf(u.id, false);
                    CSProto.AdvancedUserItem.Builder it = CSProto.AdvancedUserItem.newBuilder().setUserInfo(u.forumUser(viewer));
                    if (!posts.isEmpty()) {
                        it.setTitle(posts.get(0).getTopic().getTitle()).setTime(posts.get(0).getTopic().getPublishTime())
                                .setContentNum(newer(posts, store.user(viewer) == null ? 0 : store.user(viewer).readTabs.getOrDefault(-u.id, 0)));
                    }
                    all.add(it.build());
                }
            }
            int from = cs.getSlide() == CSProto.eSlide.SLIDE_UP ? Store.offset(cs.getBottom()) : 0;
            List<CSProto.AdvancedUserItem> page = all.subList(Math.min(from, all.size()), Math.min(from + 10, all.size()));
            return CSProto.GetAdvancedUserListSC.newBuilder().setRet(CSProto.eCommRet.Succ).setSlide(cs.getSlide()).addAllItems(page)
                    .setTop(Store.paging(0)).setBottom(Store.paging(from + page.size())).build();
        });
        server.on(1804, b -> {
            User me = store.user(CSProto.GetUserWealthCS.parseFrom(b).getBasicParam().getUid());
            if (me == null) {
                return CSProto.GetUserWealthSC.newBuilder().setRet(CSProto.eCommRet.ParamErr).build();
            }
            return CSProto.GetUserWealthSC.newBuilder().setRet(CSProto.eCommRet.Succ).setWbd(me.info.getGoldCoins())
                    .setYoubi(me.info.getYoubi()).build();
        });
        server.on(1811, b -> {
            CSProto.ChangePortraitCS cs = CSProto.ChangePortraitCS.parseFrom(b);
            User me = store.user(cs.getBasicParam().getUid());
            if (me == null || cs.getPortraitUrl().isEmpty()) {
                return CSProto.ChangePortraitSC.newBuilder().setRet(CSProto.eCommRet.ParamErr).build();
            }
            // 第一次设置头像奖励
            int bonus = me.info.getUserHeadPic().isEmpty() && me.changeEggs(5, 1) ? 5 : 0;
            me.info.setUserHeadPic(cs.getPortraitUrl()).setScores(me.info.getScores() + bonus);
            return CSProto.ChangePortraitSC.newBuilder().setRet(CSProto.eCommRet.Succ).setPortraitUrl(cs.getPortraitUrl())
                    .setBonusWbd(bonus).setBonusScore(bonus).build();
        });
        server.on(3001, b -> {
            CSProto.AdSystemGetListSC.Builder sc = CSProto.AdSystemGetListSC.newBuilder().setRet(CSProto.eCommRet.Succ).setLastupdate(mAdStamp);
            for (JsonElement e : store.arr("ads")) {
                sc.addItems(Seeds.fill(CSProto.AdInfo.newBuilder(), e.getAsJsonObject()));
            }
            return sc.build();
        });
    }

    /** The device's guest account (made on first use). */
    public User guest(String imei) {
        for (User u : store.users.values()) {
            if (u.thirdType == 0 && u.imei.equals(imei) && !imei.isEmpty()) {
                return u;
            }
        }
        return store.newUser(imei);
    }

    /** Users by id, oldest first. */
    public List<User> sorted() {
        List<User> l = new ArrayList<User>(store.users.values());
        Collections.sort(l, new Comparator<User>() {
            public int compare(User a, User c) {
                return a.id - c.id;
            }
        });
        return l;
    }

    /** me follows t (once), with a notice in t's message centre; false when not possible or already done. */
    public boolean follow(User me, User t) {
        if (t == null || t == me || !me.following.add(t.id)) {
            return false;
        }
        t.fans.add(me.id);
        t.fanSince.put(me.id, store.nextId());
        server.message.notice(t.id, me.info.getUserName() + " 关注了你");
        return true;
    }

    CSProto.UserInfos userInfos(User u, int viewer) {
        CSProto.StForumUser.Builder f = server.community.user(u.id, viewer).toBuilder().clearFollowGameIds().addAllFollowGameIds(u.followGames);
        for (int g : u.followGames) {
            if (store.games.containsKey(g)) {
                f.addFollowGames(store.games.get(g).build());
            }
        }
        CSProto.UserInfos.Builder b = CSProto.UserInfos.newBuilder().setAuthSet(u.authSet).setForumUserInfo(f);
        if (u.thirdType != 0) {
            b.setThirdUserInfo(CSProto.ThirdUserInfo.newBuilder().setType(CSProto.eThirdType.forNumber(u.thirdType))
                    .setOpenId(u.openId).setToken(u.token).setExpireTime(u.expireTime)
                    .setNickname(u.info.getUserName()).setHeadPic(u.info.getUserHeadPic()));
        }
        return b.build();
    }

    private CSProto.DefaultLoginSC login(CSProto.DefaultLoginCS cs) {
        CSProto.DefaultLoginSC.Builder sc = CSProto.DefaultLoginSC.newBuilder();
        User u = null;
        if (cs.hasThirdType() && !cs.getThirdOpenId().isEmpty()) {
            int type = cs.getThirdType().getNumber();
            for (User x : store.users.values()) {
                if (x.thirdType == type && x.openId.equals(cs.getThirdOpenId())) {
                    u = x;
                }
            }
            boolean wanba = cs.getThirdType() == CSProto.eThirdType.Account_WanBa;
            if (cs.getBWanBaReg() && u != null) {
                return sc.setRet(CSProto.eCommRet.AccountExist).build(); // 11 帐号已存在
            }
            if (wanba && !cs.getBWanBaReg()) {
                if (u == null) {
                    return sc.setRet(CSProto.eCommRet.ParamErr).build(); // 5 用户不存在
                }
                if (!u.token.equals(cs.getToken())) {
                    return sc.setRet(CSProto.eCommRet.NetErr).build(); // 4 密码错误
                }
            }
            if (u == null) {
                u = store.newUser(cs.getImei());
                u.thirdType = type;
                u.openId = cs.getThirdOpenId();
                if (wanba) {
                    u.info.setUserName(u.openId.split("@")[0]);
                    for (JsonElement e : store.arr("admins")) {
                        if (e.getAsString().equals(u.openId)) {
                            u.authSet = 1;
                        }
                    }
                }
            }
            u.token = cs.getToken();
            u.expireTime = cs.getExpireTime();
        } else {
            u = store.user(cs.getUserId());
            if (u == null || u.thirdType != 0 || !u.imei.equals(cs.getImei())) {
                u = guest(cs.getImei());
            }
        }
        u.imei = cs.getImei();
        JsonObject seed = store.obj("login").deepCopy();
        seed.remove("latestVer");
        Seeds.fill(sc, seed);
        if (cs.getCltVer() >= latestVer) {
            sc.clearUpgradeUrl().clearUpgradeContent();
        }
        sc.setRet(cs.getCltVer() < latestVer ? CSProto.eCommRet.Fail : CSProto.eCommRet.Succ) // 2 = 成功并提示升级
                .setUserId(u.id).setUserInfo(userInfos(u, u.id)).setLimitinfo(CSProto.StLimit.getDefaultInstance())
                .addAllPositionItems(server.community.positions(u.id));
        if (store.games.containsKey(cs.getGameId())) {
            sc.addAllGroups(store.games.get(cs.getGameId()).getGroupsList());
        }
        for (JsonElement e : store.arr("ads")) {
            CSProto.AdInfo a = Seeds.fill(CSProto.AdInfo.newBuilder(), e.getAsJsonObject()).build();
            sc.addAds(CSProto.AdStruct.newBuilder().setName(a.getName()).setAdPicUrl(a.getMainPicUrl()).setAdUrl(a.getClickUrl()));
        }
        // 推荐关注: 还没关注的公众号
        for (User o : sorted()) {
            if (o != u && !u.following.contains(o.id) && o.info.getGroupsCount() > 0 && sc.getRecommendDataCount() < 9) {
                sc.addRecommendData(CSProto.RecommendStruct.newBuilder().setActionType(CSProto.eRecommendType.E_Recommend_User)
                        .setJumpId(o.id).setReason(o.info.getDescText()).setUserInfo(o.forumUser(u.id)));
            }
        }
        return sc.build();
    }

    private CSProto.SignInSC signIn(User u) {
        long today = LocalDate.now().toEpochDay();
        if (u.signDay == today) {
            return CSProto.SignInSC.newBuilder().setRet(CSProto.eCommRet.Save1).build(); // 9 今天已签到
        }
        int days = u.signDay == today - 1 ? u.info.getContinueSignedDays() + 1 : 1;
        int eggs = Math.min(days, 4) * 5;
        u.signDay = today;
        u.info.setContinueSignedDays(days).setScores(u.info.getScores() + 2);
        u.changeEggs(eggs, 2);
        server.message.notice(u.id, "签到成功，已连续签到" + days + "天，获得" + eggs + "个玩吧蛋");
        return CSProto.SignInSC.newBuilder().setRet(CSProto.eCommRet.Succ).setUContinueSignedDays(days).setUGoldCoins(eggs).setUScores(2).build();
    }

    private CSProto.ModifyUserInfoSC modify(CSProto.ModifyUserInfoCS cs) {
        CSProto.ModifyUserInfoSC.Builder sc = CSProto.ModifyUserInfoSC.newBuilder();
        User me = store.user(cs.getCommonData().getUserId());
        if (me == null) {
            return sc.setRet(CSProto.eCommRet.ParamErr).build();
        }
        if (cs.hasUserNickName()) {
            for (User x : store.users.values()) {
                if (x != me && x.info.getUserName().equals(cs.getUserNickName())) {
                    return sc.setRet(CSProto.eCommRet.Save2).build(); // 昵称已被占用
                }
            }
            me.info.setUserName(cs.getUserNickName());
        }
        if (cs.hasBase64PicContent()) {
            String key = "head-" + me.id + "-" + store.nextId() + ".jpg";
            server.files.put(key, Base64.getMimeDecoder().decode(cs.getBase64PicContent()));
            me.info.setUserHeadPic(Store.FILES_URL + key);
        }
        if (cs.hasDescText()) {
            me.info.setDescText(cs.getDescText());
        }
        if (cs.hasUserSex()) {
            me.info.setSex(cs.getUserSex());
        }
        if (cs.hasBirthTime()) {
            me.info.setBirthTime(cs.getBirthTime());
        }
        if (cs.hasQQ()) {
            me.info.setQQ(cs.getQQ());
        }
        if (cs.hasLocation()) {
            me.info.setLocation(cs.getLocation());
        }
        // 第一次完善资料奖励
        if (!me.info.hasBModifiedUserInfo()) {
            me.info.setBModifiedUserInfo(true).setScores(me.info.getScores() + 10);
            me.changeEggs(10, 1);
            sc.setGoldCoinsGet(10).setScoreGet(10);
        }
        CSProto.StForumUser f = me.info.build();
        return sc.setRet(CSProto.eCommRet.Succ).setNickName(f.getUserName()).setHeadPic(f.getUserHeadPic()).setDescText(f.getDescText())
                .setSex(f.getSex()).setBirthTime(f.getBirthTime()).setQQ(f.getQQ()).setLocation(f.getLocation()).build();
    }

    private CSProto.UseInviteCodeSC useInvite(CSProto.UseInviteCodeCS cs) {
        CSProto.UseInviteCodeSC.Builder sc = CSProto.UseInviteCodeSC.newBuilder();
        User me = store.user(cs.getCommonData().getUserId());
        Integer owner = mInvites.get(cs.getInviteCode().trim().toUpperCase());
        if (me == null || owner == null || owner == me.id) {
            return sc.setRet(CSProto.eCommRet.ParamErr).build(); // 邀请码错误
        }
        if (!me.usedInvite.isEmpty()) {
            return sc.setRet(CSProto.eCommRet.AlreadyDone).build(); // 12 已使用
        }
        me.usedInvite = cs.getInviteCode();
        me.changeEggs(10, 4);
        me.info.setScores(me.info.getScores() + 5);
        User inviter = store.user(owner);
        inviter.changeEggs(10, 3);
        server.message.notice(inviter.id, me.info.getUserName() + " 使用了你的邀请码，你获得10个玩吧蛋");
        return sc.setRet(CSProto.eCommRet.Succ).setChgGoldCoins(10).setChgScore(5).build();
    }

    private CSProto.GetRankListSC rank(CSProto.GetRankListCS cs) {
        final CSProto.eRankType type = cs.getRankType();
        List<User> list = new ArrayList<User>();
        for (User u : store.users.values()) {
            if (rankValue(u, type) > 0 && (type != CSProto.eRankType.RANK_TYPE_ACTIVE_EXPERT
                    || u.info.getGroupsList().contains(CSProto.eAdvancedGroup.ADVANCED_GROUP_EXPERT))) {
                list.add(u);
            }
        }
        Collections.sort(list, new Comparator<User>() {
            public int compare(User a, User c) {
                return rankValue(c, type) - rankValue(a, type);
            }
        });
        int from = cs.getSlide() == CSProto.eSlide.SLIDE_UP ? Store.offset(cs.getBottom()) : 0;
        CSProto.GetRankListSC.Builder sc = CSProto.GetRankListSC.newBuilder().setRet(CSProto.eCommRet.Succ).setSlide(cs.getSlide());
        for (int i = from; i < list.size() && i < from + 10; i++) {
            User u = list.get(i);
            CSProto.RankItem.Builder r = CSProto.RankItem.newBuilder().setUserInfo(u.forumUser(cs.getBasicParam().getUid()))
                    .setRankValue(rankValue(u, type)).setTopicNum(server.community.counts(u.id)[0]).setCommentNum(server.community.counts(u.id)[1])
                    .setVideoNum(u.info.getVideoNum()).setQuestionNum(u.info.getStrategyNum());
            for (int g : u.followGames) {
                if (store.games.containsKey(g)) {
                    CSProto.FamilyStruct.Builder f = store.games.get(g);
                    r.addGameInfos(CSProto.BaseGameInfo.newBuilder().setGameId(g).setGameName(f.getGameName())
                            .setGameLogoUrl(f.getGameLogoUrl()).setYsxGameId(f.getYsxGameId()));
                }
            }
            sc.addRankItems(r);
        }
        return sc.setTop(Store.paging(0)).setBottom(Store.paging(from + sc.getRankItemsCount())).build();
    }

    /** how many of the topics are newer than the stamp (ids and stamps both come from Store.nextId()) */
    static int newer(List<CSProto.FeedItem> posts, int stamp) {
        int n = 0;
        for (CSProto.FeedItem f : posts) {
            n += f.getTopic().getTid() > stamp ? 1 : 0;
        }
        return n;
    }

    /** 活跃度 = 发帖 + 回帖; 采纳榜 = 被采纳数 */
    int rankValue(User u, CSProto.eRankType type) {
        int[] n = server.community.counts(u.id);
        return type == CSProto.eRankType.RANK_TYPE_ADOPTED ? n[2] : n[0] + n[1];
    }
}
