/*
 * Handles the message-centre commands by registering one handler per numeric command id on the
 * server, and keeps every inbox in memory. Other areas fill a user's inbox through addMessage.
 * That call stamps each item with store.nextId(), and the stamp serves as its messageId, its
 * unread cut-off and its paging cursor. Unread counts compare stamps with the user's readTabs
 * marks. Those marks move forward when a newer page is fetched or a tab badge is read. Seed
 * notices go out once per device imei, and later requests from that device skip them.
 */
package stubserver;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import CSProtocol.CSProto;

/** Message area of the stand-in PTB server: the message centre inbox, its badges and the platform notices. */
public class PtbMessage {
    final StubServer server;
    final Store store;
    /** uid -> inbox, oldest first; messageId is the item's stamp (Store.nextId()) */
    private final Map<Integer, List<Item>> mInbox = new ConcurrentHashMap<Integer, List<Item>>();
    private final int mStart = Store.now();
    /** device id (imei) -> indexes of the seed notices already sent to that phone (the app keeps them per phone) */
    private final Map<String, Set<Integer>> mNoticesSent = new ConcurrentHashMap<String, Set<Integer>>();

    static class Item {
        final int stamp;
        final CSProto.eMessageType tab;
        final CSProto.MessageCenter msg;

        Item(int stamp, CSProto.eMessageType tab, CSProto.MessageCenter msg) {
            this.stamp = stamp;
            this.tab = tab;
            this.msg = msg;
        }
    }

    public PtbMessage(StubServer server) {
        this.server = server;
        this.store = server.store;
        server.on(317, b -> page(CSProto.GetMessageCenterCS.parseFrom(b)));
        server.on(311, b -> {
            CSProto.GetMessageRemindCS cs = CSProto.GetMessageRemindCS.parseFrom(b);
            User me = store.user(cs.getCommonData().getUserId());
            // 好友圈: 关注的人上次读过之后的新帖; 原创: 内容区没有按游戏数新帖的方法, 为 0
            boolean friends = cs.getEMsgRemindTab() == CSProto.eMessageRemindTab.E_MESSAGE_REMINDTAB_FRIENDCIRCLE;
            return CSProto.GetMessageRemindSC.newBuilder().setRet(CSProto.eCommRet.Succ).setEMsgRemindTab(cs.getEMsgRemindTab())
                    .setNum(me != null && friends ? unread(me, CSProto.eTabId.E_TAB_ID_FRIENDCIRCLE) : 0).build();
        });
        server.on(320, b -> {
            User me = store.user(CSProto.GetTabsBadgeCS.parseFrom(b).getCommonData().getUserId());
            if (me == null) {
                return CSProto.GetTabsBadgeSC.newBuilder().setRet(CSProto.eCommRet.ParamErr).build();
            }
            CSProto.GetTabsBadgeSC.Builder sc = CSProto.GetTabsBadgeSC.newBuilder().setRet(CSProto.eCommRet.Succ);
            for (CSProto.eTabId t : new CSProto.eTabId[]{CSProto.eTabId.E_TAB_ID_FRIENDCIRCLE, CSProto.eTabId.E_TAB_ID_MSGCENTER_COMMENT,
                    CSProto.eTabId.E_TAB_ID_MSGCENTER_LIKE, CSProto.eTabId.E_TAB_ID_MSGCENTER_NOTICE, CSProto.eTabId.E_TAB_ID_MSGCENTER_FANS}) {
                sc.addResults(CSProto.TabBadge.newBuilder().setTabId(t).setNum(unread(me, t)));
            }
            return sc.build();
        });
        server.on(321, b -> {
            CSProto.ReadTabBadgeCS cs = CSProto.ReadTabBadgeCS.parseFrom(b);
            User me = store.user(cs.getCommonData().getUserId());
            if (me == null) {
                return CSProto.ReadTabBadgeSC.newBuilder().setRet(CSProto.eCommRet.ParamErr).build();
            }
            // 公众号按账号记已读: key = -公众号uid
            boolean pub = cs.getTabId() == CSProto.eTabId.E_TAB_ID_PUBLIC_ACCOUNT;
            me.readTabs.put(pub ? -cs.getUserId() : cs.getTabId().getNumber(), store.nextId());
            return CSProto.ReadTabBadgeSC.newBuilder().setRet(CSProto.eCommRet.Succ).build();
        });
        server.on(322, b -> {
            CSProto.DelMessageCenterItemCS cs = CSProto.DelMessageCenterItemCS.parseFrom(b);
            CSProto.DelMessageCenterItemSC.Builder sc = CSProto.DelMessageCenterItemSC.newBuilder();
            List<Item> box = inbox(cs.getCommonData().getUserId());
            synchronized (box) {
                for (Iterator<Item> it = box.iterator(); it.hasNext(); ) {
                    Item i = it.next();
                    if (cs.getMessageIdsList().contains(i.msg.getMessageId())) {
                        it.remove();
                        sc.addMessageIds(i.msg.getMessageId());
                    }
                }
            }
            return sc.setRet(sc.getMessageIdsCount() > 0 ? CSProto.eCommRet.Succ : CSProto.eCommRet.NoData).build();
        });
        server.on(319, b -> {
            // 各分组新帖数由内容区提供; 那边没有可调用的方法前原样回 0
            return CSProto.GetGroupsBadgeSC.newBuilder().setRet(CSProto.eCommRet.Succ)
                    .addAllResults(CSProto.GetGroupsBadgeCS.parseFrom(b).getParamsList()).build();
        });
        server.on(306, b -> {
            CSProto.GetPlatNotifyListSC.Builder sc = CSProto.GetPlatNotifyListSC.newBuilder().setRet(CSProto.eCommRet.Succ);
            Set<Integer> sent = mNoticesSent.computeIfAbsent(CSProto.GetPlatNotifyListCS.parseFrom(b).getCommonData().getImei(),
                    k -> ConcurrentHashMap.<Integer>newKeySet());
            // seed "notices": PlatNotifyStruct, createTime = age in seconds at server start, fromUser named,
            // the object (an article or forum post) named by objStrVal
            for (int i = 0; i < store.arr("notices").size(); i++) {
                if (!sent.add(i)) {
                    continue;
                }
                JsonElement e = store.arr("notices").get(i);
                CSProto.PlatNotifyStruct.Builder n = Seeds.fill(CSProto.PlatNotifyStruct.newBuilder(), e.getAsJsonObject());
                n.setObjIntVal(server.content.idOf(n.getObjStrVal()));
                for (User u : store.users.values()) {
                    if (u.info.getUserName().equals(n.getFromUser().getUserName())) {
                        n.setFromUser(u.forumUser());
                    }
                }
                sc.addNotifys(n.setCreateTime(mStart - n.getCreateTime()));
            }
            return sc.build();
        });
    }

    private List<Item> inbox(int uid) {
        List<Item> box = mInbox.get(uid);
        if (box == null) {
            mInbox.putIfAbsent(uid, new ArrayList<Item>());
            box = mInbox.get(uid);
        }
        return box;
    }

    /**
     * Puts an item into a user's message centre under a tab; other areas call this when one user acts on
     * another's content (a comment, like, award, follow, adoption ...). The id and time are stamped here.
     */
    public void addMessage(int toUid, CSProto.eMessageType tab, CSProto.MessageCenter.Builder item) {
        int stamp = store.nextId();
        List<Item> box = inbox(toUid);
        synchronized (box) {
            box.add(new Item(stamp, tab, item.setMessageId(String.valueOf(stamp)).setTime(Store.now()).build()));
        }
    }

    /** A system notice (notify tab, sub type 4: the title is shown as the text, no jump). */
    public void notice(int toUid, String text) {
        addMessage(toUid, CSProto.eMessageType.E_Message_TypeNotify, CSProto.MessageCenter.newBuilder()
                .setSubType(CSProto.eMessageSubType.E_MessageSubType_4).setObjType(CSProto.eMessageObjType.E_MessageObjType_6).setTitle(text));
    }

    /** Unread count of a tab since it was last read: message-centre items, new fans, or followed users' new topics. */
    public int unread(User me, CSProto.eTabId tab) {
        int read = me.readTabs.getOrDefault(tab.getNumber(), 0);
        int n = 0;
        if (tab == CSProto.eTabId.E_TAB_ID_FRIENDCIRCLE) {
            for (int f : me.following) {
                n += PtbAccount.newer(server.community.feedOf(f, false), read);
            }
            return n;
        }
        if (tab == CSProto.eTabId.E_TAB_ID_MSGCENTER_FANS) {
            for (int s : me.fanSince.values()) {
                n += s > read ? 1 : 0;
            }
            return n;
        }
        CSProto.eMessageType type = tab == CSProto.eTabId.E_TAB_ID_MSGCENTER_COMMENT ? CSProto.eMessageType.E_Message_TypeComment
                : tab == CSProto.eTabId.E_TAB_ID_MSGCENTER_LIKE ? CSProto.eMessageType.E_Message_TypeGood : CSProto.eMessageType.E_Message_TypeNotify;
        List<Item> box = inbox(me.id);
        synchronized (box) {
            for (Item i : box) {
                n += i.tab == type && i.stamp > read ? 1 : 0;
            }
        }
        return n;
    }

    private CSProto.GetMessageCenterSC page(CSProto.GetMessageCenterCS cs) {
        CSProto.GetMessageCenterSC.Builder sc = CSProto.GetMessageCenterSC.newBuilder().setType(cs.getType())
                .setBGetNewerPage(cs.getBGetNewerPage());
        User me = store.user(cs.getCommonData().getUserId());
        if (me == null) {
            return sc.setRet(CSProto.eCommRet.ParamErr).build();
        }
        // 新的一页: 最新 10 条 (或比 top 新的); 更早的一页: 比 bot 早的 10 条
        int top = cs.hasTopPageParam() ? cs.getTopPageParam().getTsValue() : 0;
        int bot = cs.hasBotPageParam() ? cs.getBotPageParam().getTsValue() : Integer.MAX_VALUE;
        List<Item> box = inbox(me.id);
        synchronized (box) {
            for (int i = box.size() - 1; i >= 0 && sc.getMessageCenterInfoCount() < 10; i--) {
                Item it = box.get(i);
                if (it.tab == cs.getType() && it.stamp > top && it.stamp < bot) {
                    sc.addMessageCenterInfo(it.msg);
                }
            }
        }
        int n = sc.getMessageCenterInfoCount();
        if (n > 0) {
            sc.setTopPageParam(CSProto.PageParam.newBuilder().setTsValue(Integer.parseInt(sc.getMessageCenterInfo(0).getMessageId())).setTsNum(n))
                    .setBotPageParam(CSProto.PageParam.newBuilder().setTsValue(Integer.parseInt(sc.getMessageCenterInfo(n - 1).getMessageId())).setTsNum(n));
        }
        if (cs.getBGetNewerPage()) {
            CSProto.eTabId t = cs.getType() == CSProto.eMessageType.E_Message_TypeComment ? CSProto.eTabId.E_TAB_ID_MSGCENTER_COMMENT
                    : cs.getType() == CSProto.eMessageType.E_Message_TypeGood ? CSProto.eTabId.E_TAB_ID_MSGCENTER_LIKE : CSProto.eTabId.E_TAB_ID_MSGCENTER_NOTICE;
            me.readTabs.put(t.getNumber(), store.nextId());
        }
        return sc.setRet(CSProto.eCommRet.Succ).build();
    }
}
