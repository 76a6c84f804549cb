/*
 * Handles shop and love-account commands by registering numeric command ids on the server. Goods
 * are loaded once from the seed "goods" array. Remaining stock and per-user buy counts are worked
 * out from the in-memory orders that are not closed each time goods are listed. trade checks
 * stock, the single egg exchange and the egg balance while holding the orders lock, then appends a
 * WaitPay order; egg orders are paid at once. change moves the buyer's own order only along the
 * allowed steps, and a payment runs paid, which credits youbi and posts notices through
 * server.message. Love accounts sit in a list that is listed newest first and paged with slice and
 * pages.
 */
package stubserver;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import CSProtocol.CSProto;

/** Shop area of the stand-in PTB server: goods, orders and their status changes (RMB, eggs, youbi), love accounts. */
public class PtbShop {
    final StubServer server;
    final Store store;
    /** seeded goods by id (remainNum and buyTimes are computed from the orders) */
    private final Map<Integer, CSProto.GoodsStruct> mGoods = new LinkedHashMap<Integer, CSProto.GoodsStruct>();
    /** orders, oldest first */
    private final List<CSProto.OrderStruct.Builder> mOrders = new ArrayList<CSProto.OrderStruct.Builder>();
    /** love accounts, oldest first; uid = the card's id, provider = who added it */
    private final List<Love> mLoves = new ArrayList<Love>();
    /** love account comments as sent (27 has no reply fields) */
    public final List<CSProto.LoveCommentCS> loveComments = Collections.synchronizedList(new ArrayList<CSProto.LoveCommentCS>());

    static class Love {
        final int gameId;
        final CSProto.StLoveAccountDetail.Builder d;

        Love(int gameId, CSProto.StLoveAccountDetail.Builder d) {
            this.gameId = gameId;
            this.d = d;
        }
    }

    public PtbShop(StubServer server) {
        this.server = server;
        this.store = server.store;
        for (JsonElement e : store.arr("goods")) {
            CSProto.GoodsStruct g = Seeds.fill(CSProto.GoodsStruct.newBuilder(), e.getAsJsonObject()).build();
            mGoods.put(g.getGoodsId(), g);
        }
        server.on(74, b -> {
            CSProto.GetGoodsListByGameIdCS cs = CSProto.GetGoodsListByGameIdCS.parseFrom(b);
            List<CSProto.GoodsStruct> all = new ArrayList<CSProto.GoodsStruct>();
            for (CSProto.GoodsStruct g : mGoods.values()) {
                // 游戏 0/10000 = 全部游戏
                if (g.getGoodsType() == cs.getGoodsType() && (cs.getGetGameId() == 0 || cs.getGetGameId() == 10000
                        || g.getGameId() == cs.getGetGameId())) {
                    all.add(goods(g, cs.getCommonData().getUserId()));
                }
            }
            int size = cs.getPageSize() > 0 ? cs.getPageSize() : 20;
            return CSProto.GetGoodsListByGameIdSC.newBuilder().setRet(CSProto.eCommRet.Succ).setCurrentPageNum(cs.getPageNum())
                    .setTotalPageNum(pages(all, size)).addAllGoods(slice(all, cs.getPageNum(), size)).build();
        });
        server.on(318, b -> {
            CSProto.GetGoodsDetailCS cs = CSProto.GetGoodsDetailCS.parseFrom(b);
            CSProto.GoodsStruct g = mGoods.get(cs.getId());
            if (g == null) {
                return CSProto.GetGoodsDetailSC.newBuilder().setRet(CSProto.eCommRet.NoData).build();
            }
            return CSProto.GetGoodsDetailSC.newBuilder().setRet(CSProto.eCommRet.Succ).setInfo(goods(g, cs.getCommonData().getUserId())).build();
        });
        server.on(75, b -> {
            CSProto.GetOrderListByWayCS cs = CSProto.GetOrderListByWayCS.parseFrom(b);
            // goodsId != 0: 该商品的成交记录 (所有买家); 否则: 我的订单
            List<CSProto.OrderStruct> all = new ArrayList<CSProto.OrderStruct>();
            synchronized (mOrders) {
                for (int i = mOrders.size() - 1; i >= 0; i--) {
                    CSProto.OrderStruct.Builder o = mOrders.get(i);
                    CSProto.GoodsStruct g = mGoods.get(o.getGoodsId());
                    if ((cs.getGoodsId() != 0 ? o.getGoodsId() == cs.getGoodsId() : o.getBuyUserId() == cs.getCommonData().getUserId())
                            && g.getGoodsType() == cs.getGoodsType()
                            && (cs.getStatus().getNumber() == 0 || o.getStatus() == cs.getStatus())) {
                        all.add(o.build());
                    }
                }
            }
            int size = cs.getPageSize() > 0 ? cs.getPageSize() : 20;
            return CSProto.GetOrderListByWaySC.newBuilder().setRet(CSProto.eCommRet.Succ).setCurrentPageNum(cs.getPageNum())
                    .setTotalPageNum(pages(all, size)).addAllOrders(slice(all, cs.getPageNum(), size)).build();
        });
        server.on(76, b -> trade(CSProto.GoodsTradeCS.parseFrom(b)));
        server.on(77, b -> change(CSProto.ChangeGoodsTradeStatusCS.parseFrom(b)));
        server.on(1813, b -> {
            CSProto.GetTradeGameListSC.Builder sc = CSProto.GetTradeGameListSC.newBuilder().setRet(CSProto.eCommRet.Succ);
            List<Integer> ids = new ArrayList<Integer>();
            for (CSProto.GoodsStruct g : mGoods.values()) {
                CSProto.FamilyStruct.Builder f = store.games.get(g.getGameId());
                if (g.getGoodsType() == CSProto.eGoodsType.ENUM_GOODS_TYPE_RMB && f != null && !ids.contains(g.getGameId())) {
                    ids.add(g.getGameId());
                    sc.addItems(CSProto.BaseGameInfo.newBuilder().setGameId(f.getGameId()).setGameName(f.getGameName())
                            .setGameLogoUrl(f.getGameLogoUrl()).setYsxGameId(f.getYsxGameId()));
                }
            }
            return sc.build();
        });
        server.on(23, b -> {
            CSProto.NewLoveAccountCS cs = CSProto.NewLoveAccountCS.parseFrom(b);
            User me = store.user(cs.getUserId());
            if (me == null || cs.getAccountId().trim().isEmpty()) {
                return CSProto.NewLoveAccountSC.newBuilder().setRet(CSProto.eCommRet.ParamErr).build();
            }
            String account = cs.getAccountId().trim();
            synchronized (mLoves) {
                for (Love l : mLoves) {
                    if (l.d.getType() == cs.getType() && l.d.getAccountId().equals(account) && l.gameId == cs.getGameId()) {
                        return CSProto.NewLoveAccountSC.newBuilder().setRet(CSProto.eCommRet.Save1).build(); // 9 帐号已存在
                    }
                }
                mLoves.add(new Love(cs.getGameId(), CSProto.StLoveAccountDetail.newBuilder().setUid(store.nextId()).setAccountId(account)
                        .setType(cs.getType()).setSex(cs.getSex()).setNickName(cs.getNickName()).setInfo(cs.getInfo()).setProvider(me.id)
                        .setHeadPic(me.info.getUserHeadPic()).setTime(Store.now())));
            }
            return CSProto.NewLoveAccountSC.newBuilder().setRet(CSProto.eCommRet.Succ).build();
        });
        server.on(24, b -> {
            CSProto.GetLoveAccountListCS cs = CSProto.GetLoveAccountListCS.parseFrom(b);
            List<CSProto.StLoveAccountDetail> all = loves(cs.getGameId(), 0);
            int size = cs.getPageSize() > 0 ? cs.getPageSize() : 10;
            return CSProto.GetLoveAccountListSC.newBuilder().setRet(CSProto.eCommRet.Succ).addAllList(slice(all, cs.getPageNum(), size))
                    .setPageNum(cs.getPageNum()).setTotalNum(pages(all, size)).build();
        });
        server.on(28, b -> {
            CSProto.GetMyLoveAccountCS cs = CSProto.GetMyLoveAccountCS.parseFrom(b);
            List<CSProto.StLoveAccountDetail> all = loves(cs.getGameId(), cs.getUserId());
            int size = cs.getPageSize() > 0 ? cs.getPageSize() : 10;
            return CSProto.GetMyLoveAccountSC.newBuilder().setRet(CSProto.eCommRet.Succ).addAllList(slice(all, cs.getPageNum(), size))
                    .setPageNum(cs.getPageNum()).setTotalNum(pages(all, size)).build();
        });
        server.on(25, b -> {
            CSProto.LoveActionCS cs = CSProto.LoveActionCS.parseFrom(b);
            Love l = love(cs.getUid());
            if (l != null && l.d.getProvider() != cs.getUserId()) {
                synchronized (mLoves) {
                    l.d.setGoodNum(l.d.getGoodNum() + 1);
                }
            }
            return CSProto.LoveActionSC.getDefaultInstance();
        });
        server.on(26, b -> {
            CSProto.LoveCommentCS cs = CSProto.LoveCommentCS.parseFrom(b);
            Love l = love(cs.getUid());
            if (l != null && !cs.getComment().trim().isEmpty()) {
                loveComments.add(cs);
                synchronized (mLoves) {
                    l.d.setCommentNum(l.d.getCommentNum() + 1);
                }
            }
            return CSProto.LoveCommentSC.getDefaultInstance();
        });
        server.on(27, b -> CSProto.GetLoveCommentListSC.getDefaultInstance()); // 回复没有字段
    }

    /** A goods with its stock left and how many times this user bought it. */
    private CSProto.GoodsStruct goods(CSProto.GoodsStruct g, int uid) {
        int sold = 0, mine = 0;
        synchronized (mOrders) {
            for (CSProto.OrderStruct.Builder o : mOrders) {
                if (o.getGoodsId() == g.getGoodsId() && o.getStatus() != CSProto.eGoodsTradeStatus.E_GoodsTrade_Status_TradeClose) {
                    sold += o.getCount();
                    mine += o.getBuyUserId() == uid ? 1 : 0;
                }
            }
        }
        return g.toBuilder().setRemainNum(Math.max(0, g.getTotalAmount() - sold)).setBuyTimes(mine).build();
    }

    private CSProto.GoodsTradeSC trade(CSProto.GoodsTradeCS cs) {
        CSProto.GoodsTradeSC.Builder sc = CSProto.GoodsTradeSC.newBuilder();
        User me = store.user(cs.getCommonData().getUserId());
        CSProto.OrderStruct in = cs.getOrderInfo();
        CSProto.GoodsStruct g = mGoods.get(in.getGoodsId());
        int count = Math.max(1, in.getCount());
        if (me == null || g == null) {
            return sc.setRet(CSProto.eCommRet.ParamErr).build();
        }
        boolean egg = g.getGoodsType() == CSProto.eGoodsType.ENUM_GOODS_TYPE_WANBA_EGG;
        synchronized (mOrders) {
            CSProto.GoodsStruct now = goods(g, me.id);
            if (now.getRemainNum() < count) {
                return sc.setRet(CSProto.eCommRet.SoldOut).build(); // 14
            }
            if (egg && now.getBuyTimes() > 0) {
                return sc.setRet(CSProto.eCommRet.AlreadyExchanged).build(); // 15
            }
            if (egg && !me.changeEggs(-(int) g.getCurrentPrice() * count, 12)) {
                return sc.setRet(CSProto.eCommRet.NotEnough).build(); // 13
            }
            // 价格以服务器的商品为准; 玩家填写的游戏区服、帐号、联系方式原样保存
            CSProto.OrderStruct.Builder o = in.toBuilder().setOrderId(String.valueOf(store.nextId())).setGoodsName(g.getGoodsName()).clearGoodsPicUrls()
                    .addAllGoodsPicUrls(g.getGoodsPicUrlsList()).setCurrentPrice(g.getCurrentPrice()).setOriginalPrice(g.getOriginalPrice())
                    .setCount(count).setContactText(g.getContactText()).setBuyUserId(me.id).setBuyUserName(me.info.getUserName())
                    .setBuyUserHeadPicUrl(me.info.getUserHeadPic()).setBuyTime(Store.now())
                    .setStatus(CSProto.eGoodsTradeStatus.E_GoodsTrade_Status_WaitPay);
            mOrders.add(o);
            if (egg) {
                paid(o, g); // 玩吧蛋已扣, 直接发货
            }
            return sc.setRet(CSProto.eCommRet.Succ).setOrderInfo(o.build()).build();
        }
    }

    /**
     * An order was paid: the seller ships at once (WaitRecv; youbi goods credit 10 youbi per yuan) and the buyer
     * gets the shop notices (sub type 14 paid, 15 shipped; 16 for egg goods).
     */
    private void paid(CSProto.OrderStruct.Builder o, CSProto.GoodsStruct g) {
        User buyer = store.user(o.getBuyUserId());
        if (g.getGoodsType() == CSProto.eGoodsType.ENUM_GOODS_TYPE_RMB_YOUBI) {
            buyer.info.setYoubi(buyer.info.getYoubi() + (int) Math.round(g.getCurrentPrice() * 10) * o.getCount());
        }
        o.setStatus(CSProto.eGoodsTradeStatus.E_GoodsTrade_Status_WaitRecv);
        if (g.getGoodsType() == CSProto.eGoodsType.ENUM_GOODS_TYPE_WANBA_EGG) {
            shopNotice(buyer.id, CSProto.eMessageSubType.E_MessageSubType_16, o);
        } else {
            shopNotice(buyer.id, CSProto.eMessageSubType.E_MessageSubType_14, o);
            shopNotice(buyer.id, CSProto.eMessageSubType.E_MessageSubType_15, o);
        }
    }

    private void shopNotice(int uid, CSProto.eMessageSubType sub, CSProto.OrderStruct.Builder o) {
        server.message.addMessage(uid, CSProto.eMessageType.E_Message_TypeNotify, CSProto.MessageCenter.newBuilder().setSubType(sub)
                .setObjValue(o.getGoodsName()).setTitle(o.getGoodsName()).setObjId(o.getGoodsId()));
    }

    private CSProto.ChangeGoodsTradeStatusSC change(CSProto.ChangeGoodsTradeStatusCS cs) {
        CSProto.ChangeGoodsTradeStatusSC.Builder sc = CSProto.ChangeGoodsTradeStatusSC.newBuilder().setOrderId(cs.getOrderId())
                .setToStatus(cs.getToStatus());
        int uid = cs.getCommonData().getUserId();
        synchronized (mOrders) {
            for (CSProto.OrderStruct.Builder o : mOrders) {
                if (o.getOrderId().equals(cs.getOrderId()) && o.getBuyUserId() == uid) {
                    CSProto.eGoodsTradeStatus from = cs.getFromStatus(), to = cs.getToStatus();
                    // 允许: 待付款 -> 已付款/关闭, 待收货 -> 成功
                    boolean ok = o.getStatus() == from && (from == CSProto.eGoodsTradeStatus.E_GoodsTrade_Status_WaitPay
                            && (to == CSProto.eGoodsTradeStatus.E_GoodsTrade_Status_PaySucc || to == CSProto.eGoodsTradeStatus.E_GoodsTrade_Status_TradeClose)
                            || from == CSProto.eGoodsTradeStatus.E_GoodsTrade_Status_WaitRecv && to == CSProto.eGoodsTradeStatus.E_GoodsTrade_Status_TradeSucc);
                    // 重复的付款确认 (登录时重发) 也算成功
                    boolean again = to == CSProto.eGoodsTradeStatus.E_GoodsTrade_Status_PaySucc
                            && (o.getStatus() == CSProto.eGoodsTradeStatus.E_GoodsTrade_Status_WaitRecv || o.getStatus() == CSProto.eGoodsTradeStatus.E_GoodsTrade_Status_TradeSucc);
                    if (!ok) {
                        return sc.setRet(again ? CSProto.eCommRet.Succ : CSProto.eCommRet.Fail).build();
                    }
                    o.setStatus(to);
                    if (to == CSProto.eGoodsTradeStatus.E_GoodsTrade_Status_PaySucc) {
                        paid(o, mGoods.get(o.getGoodsId()));
                    }
                    return sc.setRet(CSProto.eCommRet.Succ).build();
                }
            }
        }
        return sc.setRet(CSProto.eCommRet.NoData).build();
    }

    /** Love accounts of a game, newest first; provider != 0 keeps only that user's. */
    private List<CSProto.StLoveAccountDetail> loves(int gameId, int provider) {
        List<CSProto.StLoveAccountDetail> all = new ArrayList<CSProto.StLoveAccountDetail>();
        synchronized (mLoves) {
            for (int i = mLoves.size() - 1; i >= 0; i--) {
                Love l = mLoves.get(i);
                if (l.gameId == gameId && (provider == 0 || l.d.getProvider() == provider)) {
                    all.add(l.d.build());
                }
            }
        }
        return all;
    }

    /** Page pageNum (0-based) of a list. */
    static <T> List<T> slice(List<T> all, int pageNum, int size) {
        return all.subList(Math.min(pageNum * size, all.size()), Math.min((pageNum + 1) * size, all.size()));
    }

    /** the client reads totalNum as a page count: at least 1 */
    static int pages(List<?> all, int size) {
        return Math.max(1, (all.size() + size - 1) / size);
    }

    private Love love(int id) {
        synchronized (mLoves) {
            for (Love l : mLoves) {
                if (l.d.getUid() == id) {
                    return l;
                }
            }
        }
        return null;
    }
}
