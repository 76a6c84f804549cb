package stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import CSProtocol.CSProto;

/** A user of the stand-in server: a device guest, a third-party login or a Wanba account. */
public class User {
    public final int id;
    public String imei;
    /** 0 guest, else eThirdType's number */
    public int thirdType;
    public String openId = "";
    /** Wanba accounts: the processed password the client sends as token */
    public String token = "";
    public int expireTime;
    /** profile, counters and balances as the client reads them (goldCoins = eggs, youbi) */
    public final CSProto.StForumUser.Builder info = CSProto.StForumUser.newBuilder();
    public final Set<Integer> following = ConcurrentHashMap.newKeySet();
    public final Set<Integer> fans = ConcurrentHashMap.newKeySet();
    public final Set<Integer> followGames = ConcurrentHashMap.newKeySet();
    /** fan uid -> stamp (Store.nextId()) of the follow, for the fans badge */
    public final Map<Integer, Integer> fanSince = new ConcurrentHashMap<Integer, Integer>();
    /** eTabId number -> stamp of the last read, for the tab badges */
    public final Map<Integer, Integer> readTabs = new ConcurrentHashMap<Integer, Integer>();
    /** authSet bits (1 = may blacklist) and whether an admin blacklisted this user */
    public int authSet;
    public boolean blacklisted;
    /** epoch day of the last sign-in */
    public long signDay;
    /** the invite code this user redeemed ("" = none yet) */
    public String usedInvite = "";
    /** every change of eggs, newest last (314) */
    public final List<CSProto.StatementRecord> records = new ArrayList<CSProto.StatementRecord>();

    public User(int id, String imei) {
        this.id = id;
        this.imei = imei;
        info.setUserId(id).setUserName("玩家" + id).setYsxUid(id).setUserFlag(CSProto.eUserFlag.E_UserFlag_WanBa);
    }

    public CSProto.StForumUser forumUser() {
        long today = LocalDate.now().toEpochDay();
        CSProto.StForumUser.Builder b = info.clone().setFollowingNum(following.size()).setFollowedNum(fans.size())
                .setBTodaySignined(signDay == today);
        if (signDay < today - 1) {
            b.setContinueSignedDays(0);
        }
        return b.build();
    }

    /** forumUser() with relations as seen by viewer (eUserFollowType). */
    public CSProto.StForumUser forumUser(int viewer) {
        boolean ing = fans.contains(viewer), ed = following.contains(viewer);
        CSProto.eUserFollowType r = ing && ed ? CSProto.eUserFollowType.E_UserFollow_TypeEachOther
                : ing ? CSProto.eUserFollowType.E_UserFollow_Typeing
                : ed ? CSProto.eUserFollowType.E_UserFollow_Typeed : CSProto.eUserFollowType.E_UserFollow_TypeNo;
        return forumUser().toBuilder().setRelations(r).build();
    }

    public CSProto.UserMiniInfo mini() {
        return CSProto.UserMiniInfo.newBuilder().setUid(id).setNickname(info.getUserName())
                .setPortraitUrl(info.getUserHeadPic()).setYsxUid(info.getYsxUid()).build();
    }

    /**
     * Adds (or with a negative delta takes) eggs and records it in the statement under an
     * eStatementCategory number; false, and nothing changes, when the balance would go below 0.
     */
    public synchronized boolean changeEggs(int delta, int category) {
        if (info.getGoldCoins() + delta < 0) {
            return false;
        }
        info.setGoldCoins(info.getGoldCoins() + delta);
        records.add(CSProto.StatementRecord.newBuilder().setCategory(CSProto.eStatementCategory.forNumber(category))
                .setCoinNum(Math.abs(delta)).setTime(Store.now()).build());
        return true;
    }
}
