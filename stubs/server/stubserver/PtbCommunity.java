/*
 * Fakes the community area of the PTB server in memory: topics, posts and comments, Q&A, tags,
 * reports and game areas with hosts and stewards. The constructor registers each command number
 * with the StubServer through on(), which parses the request bytes into the matching CS message
 * and runs the handler under the shared LOCK to build the SC reply. Topics and questions share the
 * Topic class, told apart by its question flag. Posts and answers (layer 2) and comments (layer 3)
 * are Reply objects kept both in the flat replies map and in their parent's list. Deletion only
 * sets a flag, so every list goes through newest() or live() to skip deleted items. List paging
 * uses opaque cursors built by cursor() and read back by offset().
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import CSProtocol.CSProto;
import CSProtocol.CSProto.eCommRet;

/**
 * Stands for the PTB server's community area: topics, replies, comments, likes, awards (1001-1013), Q&A
 * (1201-1210), tags (1401-1404) and game areas with hosts, stewards and applications (1601-1612).
 * Also holds the helpers PtbContent shares (one lock, cursors, user and game infos, inbox items).
 */
public class PtbCommunity {
    /**
     * One monitor for all handlers and for the public helpers that other classes call directly
     * (positions, feedOf, counts, isSilenced). Java monitors are reentrant, so a handler that
     * already holds LOCK can still call isSilenced through check().
     */
    static final Object LOCK = new Object();
    /**
     * Page size for every list reply and the step of each bottom cursor; adviceTags also uses it
     * to cap its answer at 10 tags.
     */
    static final int PAGE = 10;
    /** likes that make a topic or question "hot" */
    static final int HOT = 3;
    /** daily limit of each steward action (delete, elite, silence) */
    static final int DAY_LIMIT = 20;
    /**
     * replyApplication refuses to approve one more steward (ret 19) once a game has this many. The
     * host is kept in hosts, not in the steward map, so the host does not count.
     */
    static final int MAX_STEWARDS = 5;
    /**
     * Gives access to the store (users, games, ids, seed JSON), the inbox (message), content and
     * ysx, and routes the command numbers.
     */
    final StubServer server;

    /** a topic (layer 1) or a question */
    static class Topic {
        /**
         * Ids come from store.nextId(), which also numbers replies, tags and applications. time is
         * in Store.now() seconds. views is only raised by topicDetail. reward is the number of
         * eggs a question offers, and is 0 for plain topics. solved is the id of the adopted
         * answer, or 0 while there is none.
         */
        int id, gid, uid, time, views, reward, solved;
        /**
         * A deleted item stays in topics and replies, and listing helpers filter it out. elite
         * feeds the status set, the feed source and the elite screening mode.
         */
        boolean question, elite, deleted;
        String title = "", content = "";
        List<CSProto.PicItem> pics = new ArrayList<CSProto.PicItem>();
        /**
         * Tag ids that were known when the topic was published. topicItem and topicDetail skip any
         * id that is no longer in tags.
         */
        List<Integer> tags = new ArrayList<Integer>();
        /**
         * A set, so each user likes a topic at most once; like() reads the false result of add()
         * as ret 12.
         */
        Set<Integer> likes = new LinkedHashSet<Integer>();
        /**
         * One {giver uid, amount} pair per award, in the order given. awarders() reduces the list
         * to distinct givers, and topicDetail sums the amounts.
         */
        List<int[]> awards = new ArrayList<int[]>();
        /**
         * Layer-2 replies in creation order, deleted ones included. Floors are numbered from this
         * list's size, so deleted posts keep their floor numbers.
         */
        List<Reply> replies = new ArrayList<Reply>();
    }

    /** a post or answer (layer 2) or a comment on one (layer 3) */
    static class Reply {
        /**
         * root is the id of the topic or question. parent is that same id for layer 2, and the id
         * of the post or answer for layer 3. floor starts at 2 for posts (size + 2) and at 1 for
         * comments (size + 1).
         */
        int id, root, parent, uid, time, floor, layer;
        boolean deleted;
        String content = "";
        List<CSProto.PicItem> pics = new ArrayList<CSProto.PicItem>();
        /**
         * Uids mentioned in a comment. dataItem and commentItem skip values of 0 or less.
         */
        List<Integer> at = new ArrayList<Integer>();
        Set<Integer> votes = new LinkedHashSet<Integer>();
        List<Reply> kids = new ArrayList<Reply>();
    }

    /**
     * Insertion order is creation order, and newest() reverses it to get newest first.
     */
    final Map<Integer, Topic> topics = new LinkedHashMap<Integer, Topic>();
    /**
     * A flat index of every layer-2 and layer-3 reply across all topics. Commands that name a
     * post, answer or comment by id look it up here.
     */
    final Map<Integer, Reply> replies = new HashMap<Integer, Reply>();
    /**
     * Filled first from the store's "tags" array in the constructor, then by createTag. Search and
     * advice list the tags in this insertion order.
     */
    public final Map<Integer, CSProto.TagItem> tags = new LinkedHashMap<Integer, CSProto.TagItem>();
    /**
     * Tag id to the number of topics published with it; a missing id counts as 0 (see uses).
     * adviceTags sorts by this count.
     */
    final Map<Integer, Integer> tagUses = new HashMap<Integer, Integer>();
    /**
     * Reports from command 1404, kept exactly as received.
     */
    final List<CSProto.AdditiveTipOffCS> tipOffs = new ArrayList<CSProto.AdditiveTipOffCS>();
    /**
     * Requests to open a game area. applyArea refuses a second request with the same trimmed name
     * from the same user.
     */
    final List<CSProto.GameApplyCS> areaApplications = new ArrayList<CSProto.GameApplyCS>();
    /**
     * Steward and host applications, keyed by application id. Builders are kept so
     * replyApplication and removeSteward can change the status in place. List replies send clones.
     */
    final Map<Integer, CSProto.ApplicationItem.Builder> applications = new LinkedHashMap<Integer, CSProto.ApplicationItem.Builder>();
    /**
     * Game id to host uid. applyManager puts the first applicant for a game without a host here.
     */
    public final Map<Integer, Integer> hosts = new HashMap<Integer, Integer>();
    /** game -> steward uid -> the application that made them steward */
    final Map<Integer, Map<Integer, Integer>> stewards = new HashMap<Integer, Map<Integer, Integer>>();
    /** "game:uid" -> silenced until (seconds) */
    final Map<String, Integer> silenced = new HashMap<String, Integer>();
    /** "game:uid:kind" -> count of steward actions (kind d/e/s), and "day:uid:kind" -> today's count */
    final Map<String, Integer> counts = new HashMap<String, Integer>();
    /**
     * Banned substrings from the store's "dirtyWords" array. A text that contains any of them is
     * rejected by dirty().
     */
    private final List<String> mDirty = new ArrayList<String>();

    /**
     * Seeds the tags before any handler can run, so the seeded tags take the first ids from
     * store.nextId(). Then it registers the handlers.
     */
    public PtbCommunity(StubServer server) {
        this.server = server;
        for (JsonElement e : server.store.arr("tags")) {
            JsonObject o = e.getAsJsonObject();
            newTag(o.get("gameId").getAsInt(), o.get("name").getAsString());
        }
        for (JsonElement e : server.store.arr("dirtyWords")) {
            mDirty.add(e.getAsString());
        }
        on(1001, b -> publish(CSProto.CommunityPublishCS.parseFrom(b)));
        on(1003, b -> post(CSProto.CommunityPostCS.parseFrom(b)));
        on(1004, b -> comment(CSProto.CommunityCommentCS.parseFrom(b)));
        on(1005, b -> award(CSProto.CommunityAwardCS.parseFrom(b)));
        on(1006, b -> like(CSProto.CommunityLikeCS.parseFrom(b)));
        on(1007, b -> topicList(CSProto.CommunityGetTopicListCS.parseFrom(b)));
        on(1008, b -> topicDetail(CSProto.CommunityGetTopicDetailCS.parseFrom(b)));
        on(1009, b -> postList(CSProto.CommunityGetPostListCS.parseFrom(b)));
        on(1010, b -> commentList(CSProto.CommunityGetCommentListCS.parseFrom(b)));
        on(1011, b -> awardUsers(CSProto.CommunityGetAwardUsersCS.parseFrom(b)));
        on(1012, b -> postDetail(CSProto.CommunityGetPostDetailCS.parseFrom(b)));
        // Command 1013 ignores its request and answers an empty default reply, with no ret set.
        on(1013, b -> CSProto.CommunityGetTWBTopicListSC.getDefaultInstance());
        on(1201, b -> ask(CSProto.QuoraAskCS.parseFrom(b)));
        on(1202, b -> answer(CSProto.QuoraAnswerCS.parseFrom(b)));
        on(1203, b -> answerComment(CSProto.QuoraCommentCS.parseFrom(b)));
        on(1204, b -> adopt(CSProto.QuoraAdoptCS.parseFrom(b)));
        on(1205, b -> vote(CSProto.QuoraVoteCS.parseFrom(b)));
        on(1206, b -> questionList(CSProto.QuoraGetQuestionListCS.parseFrom(b)));
        on(1207, b -> questionDetail(CSProto.QuoraGetQuestionDetailCS.parseFrom(b)));
        on(1208, b -> answerList(CSProto.QuoraGetAnswerListCS.parseFrom(b)));
        on(1209, b -> answerDetail(CSProto.QuoraGetAnswerDetailCS.parseFrom(b)));
        on(1210, b -> answerComments(CSProto.QuoraGetCommentListCS.parseFrom(b)));
        on(1401, b -> createTag(CSProto.AdditiveNewTagCS.parseFrom(b)));
        on(1402, b -> searchTag(CSProto.AdditiveSearchTagCS.parseFrom(b)));
        on(1403, b -> adviceTags(CSProto.AdditiveGetAdviceTagsCS.parseFrom(b)));
        // Reports are not checked: every report is stored and answered with Succ.
        on(1404, b -> {
            tipOffs.add(CSProto.AdditiveTipOffCS.parseFrom(b));
            return CSProto.AdditiveTipOffSC.newBuilder().setRet(eCommRet.Succ).build();
        });
        on(1601, b -> applyArea(CSProto.GameApplyCS.parseFrom(b)));
        on(1602, b -> tabs());
        on(1603, b -> areaList(CSProto.GameGetListCS.parseFrom(b)));
        on(1604, b -> billboard());
        on(1605, b -> batchNum(CSProto.GameGetBatchNumCS.parseFrom(b)));
        on(1606, b -> areaData(CSProto.GameGetAreaDataCS.parseFrom(b)));
        on(1607, b -> applyManager(CSProto.GameApplyManagerCS.parseFrom(b)));
        on(1608, b -> replyApplication(CSProto.GameReplyApplicationCS.parseFrom(b)));
        on(1609, b -> removeSteward(CSProto.GameRemoveStewardCS.parseFrom(b)));
        on(1610, b -> applicationList(CSProto.GameGetApplicationListCS.parseFrom(b)));
        on(1611, b -> applicationDetail(CSProto.GameGetApplicationDetailCS.parseFrom(b)));
        on(1612, b -> stewardList(CSProto.GameGetStewardListCS.parseFrom(b)));
    }

    /**
     * Every handler goes through here, so it runs while holding LOCK. The maps and lists of this
     * class are plain collections, so a handler registered straight on the server would touch them
     * without the lock.
     */
    private void on(int cmd, StubServer.Ptb h) {
        server.on(cmd, b -> {
            synchronized (LOCK) {
                return h.handle(b);
            }
        });
    }

    // ---- shared helpers (PtbContent uses them too) ----

    /** an opaque cursor: the client echoes the PagingParam, its unknown field 1 carries the offset */
    static CSProto.PagingParam cursor(int off) {
        // Encodes field 1 as a varint holding the offset and parses those bytes as a PagingParam.
        // Field 1 is unknown to PagingParam, so protobuf keeps it as an unknown field, and it
        // comes back when the client echoes the cursor. For example, off 10 gives the bytes 0x08
        // 0x0A, where tag 8 means field 1, varint.
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            CodedOutputStream o = CodedOutputStream.newInstance(bo);
            o.writeInt32(1, off);
            o.flush();
            return CSProto.PagingParam.parseFrom(bo.toByteArray());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** SLIDE_DOWN (refresh) starts at 0, SLIDE_UP (load more) at the bottom cursor */
    static int offset(CSProto.eSlide slide, CSProto.PagingParam bottom) {
        // Only SLIDE_UP with a cursor continues a list. A refresh, or a load-more without a bottom
        // cursor, starts at offset 0.
        if (slide != CSProto.eSlide.SLIDE_UP || bottom == null) {
            return 0;
        }
        try {
            CodedInputStream in = CodedInputStream.newInstance(bottom.toByteArray());
            // Reads the first tag. 8 means field 1 as a varint, which is the layout cursor()
            // writes. Any other tag, including 0 for an empty message, gives offset 0, and an
            // unreadable cursor does too.
            return in.readTag() == 8 ? in.readInt32() : 0;
        } catch (IOException e) {
            return 0;
        }
    }

    static <T> List<T> page(List<T> all, int off) {
        // Clamps both ends to the list size. For example, with 23 items, off 20 gives items 20 to
        // 22, and off 30 gives an empty page. subList returns a view, so callers read the page at
        // once.
        return all.subList(Math.min(off, all.size()), Math.min(off + PAGE, all.size()));
    }

    static CSProto.PagingParam next(int off, int size) {
        // The bottom cursor for the next load-more is capped at the list size. With off 20 and
        // size 23 it holds 23, so one more load-more returns an empty page rather than running
        // past the end.
        return cursor(Math.min(off + PAGE, size));
    }

    static eCommRet ret(int n) {
        // Turns a numeric code into eCommRet. This class uses 2 (no user), 5, 6, 7 (dirty words),
        // 12, 13, 16 (silenced or not allowed), 17, 18 (missing or deleted target) and 19.
        return eCommRet.forNumber(n);
    }

    /**
     * Null texts are skipped. The first text that contains any banned word makes the result true.
     */
    boolean dirty(String... texts) {
        for (String t : texts) {
            for (String w : mDirty) {
                if (t != null && t.contains(w)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** a user's profile as `viewer` sees it (relations unset for oneself, so no follow button) */
    CSProto.StForumUser user(int uid, int viewer) {
        // An unknown uid gets a placeholder profile named "玩家" plus the uid, with follow relation
        // "no". A known user is shown through forumUser(viewer), or through forumUser() when they
        // look at themselves.
        User u = server.store.user(uid);
        if (u == null) {
            return CSProto.StForumUser.newBuilder().setUserId(uid).setUserName("玩家" + uid)
                    .setRelations(CSProto.eUserFollowType.E_UserFollow_TypeNo).build();
        }
        // The topic count is computed on each call: it counts the user's live topics and leaves
        // out questions. The video count comes from server.ysx.
        int n = 0;
        for (Topic t : topics.values()) {
            if (t.uid == uid && !t.deleted && !t.question) n++;
        }
        return (uid == viewer ? u.forumUser() : u.forumUser(viewer)).toBuilder().setTopicNum(n)
                .setVideoNum(server.ysx.videoCount(uid)).build();
    }

    CSProto.UserMiniInfo mini(int uid) {
        User u = server.store.user(uid);
        // Uses the same "玩家" plus uid placeholder as user() when the uid has no account.
        return u != null ? u.mini() : CSProto.UserMiniInfo.newBuilder().setUid(uid).setNickname("玩家" + uid).build();
    }

    CSProto.BaseGameInfo game(int gid) {
        // A game missing from the store still yields an info carrying only its id.
        CSProto.BaseGameInfo.Builder b = CSProto.BaseGameInfo.newBuilder().setGameId(gid);
        CSProto.FamilyStruct.Builder f = server.store.games.get(gid);
        if (f != null) {
            b.setGameName(f.getGameName()).setGameLogoUrl(f.getGameLogoUrl()).setYsxGameId(f.getYsxGameId());
        }
        return b.build();
    }

    /** eGamePosition's number: 1 common, 2 steward, 3 host */
    int position(int gid, int uid) {
        // The host check comes first, so a host answers 3 even if they are also in the steward
        // map. A user in neither gives 1.
        if (hosts.containsKey(gid) && hosts.get(gid) == uid) return 3;
        return stewards(gid).containsKey(uid) ? 2 : 1;
    }

    Map<Integer, Integer> stewards(int gid) {
        // Creates and stores an empty map the first time a game is asked about, so even read-only
        // callers such as position() add entries to stewards. The LinkedHashMap keeps stewards in
        // the order they were appointed.
        if (!stewards.containsKey(gid)) stewards.put(gid, new LinkedHashMap<Integer, Integer>());
        return stewards.get(gid);
    }

    boolean isSilenced(int gid, int uid) {
        // Takes LOCK itself because check() is not its only caller. An entry is true only while
        // its end time is later than Store.now(), and an expired entry stays in the map.
        synchronized (LOCK) {
            Integer until = silenced.get(gid + ":" + uid);
            return until != null && until > Store.now();
        }
    }

    int count(String key, int add) {
        // Adds to the stored count and returns the new total. With add 0 it only reads, but it
        // still stores the key with 0 if the key was absent.
        int n = (counts.containsKey(key) ? counts.get(key) : 0) + add;
        counts.put(key, n);
        return n;
    }

    /** puts an inbox item for `to` about what `from` did (none for oneself) */
    void tell(int to, int from, CSProto.eMessageType tab, CSProto.MessageCenter.Builder m) {
        // Sends no item to the actor about their own action, and none to a uid with no account.
        if (to == from || server.store.user(to) == null) {
            return;
        }
        // Sets the sender's profile, as the recipient sees it, on the given builder itself.
        // Callers that send one message to two people therefore pass a clone the first time.
        server.message.addMessage(to, tab, m.setUserInfo(user(from, to)));
    }

    static CSProto.MessageCenter.Builder msg(int objType, int objId, String title, String text) {
        // objType is an eMessageObjType number. This class passes 9 for topics and posts, 3 for
        // Q&A, 20 for applications and 8 for game notices.
        return CSProto.MessageCenter.newBuilder().setObjType(CSProto.eMessageObjType.forNumber(objType)).setObjId(objId)
                .setTitle(title).setAnswerContent(text);
    }

    /** the game positions of a user (for the login reply's positionItems) */
    public List<CSProto.GamePositionItem> positions(int uid) {
        // Walks every game in the store and keeps only steward (2) or host (3) positions. Because
        // position() calls stewards(), each game visited also gets an empty steward map.
        synchronized (LOCK) {
            List<CSProto.GamePositionItem> l = new ArrayList<CSProto.GamePositionItem>();
            for (int gid : server.store.games.keySet()) {
                int p = position(gid, uid);
                if (p != 1) {
                    l.add(CSProto.GamePositionItem.newBuilder().setGameId(gid).setPosition(CSProto.eGamePosition.forNumber(p)).build());
                }
            }
            return l;
        }
    }

    /** a user's topics (questions = false) or questions, newest first, as feed items */
    public List<CSProto.FeedItem> feedOf(int uid, boolean questions) {
        // Deleted items are left out by newest(). The owner is also the viewer, so "liked" and the
        // relations are as the user sees their own items.
        synchronized (LOCK) {
            List<CSProto.FeedItem> l = new ArrayList<CSProto.FeedItem>();
            for (Topic t : newest(topics.values())) {
                if (t.uid == uid && t.question == questions) l.add(feedItem(t, uid));
            }
            return l;
        }
    }

    /** a user's live topics, posts and adopted answers (what the ranks count) */
    int[] counts(int uid) {
        // n[0] counts the user's live topics, questions excluded. n[1] counts the user's live
        // layer-2 replies (posts and answers), whatever state their topic is in. n[2] counts live
        // questions whose adopted answer was written by the user. replies.get(0) finds nothing for
        // an unsolved question.
        synchronized (LOCK) {
            int[] n = new int[3];
            for (Topic t : topics.values()) {
                Reply a = replies.get(t.solved);
                if (!t.deleted && t.uid == uid && !t.question) n[0]++;
                if (!t.deleted && a != null && a.uid == uid) n[2]++;
            }
            for (Reply r : replies.values()) {
                if (!r.deleted && r.uid == uid && r.layer == 2) n[1]++;
            }
            return n;
        }
    }

    List<Topic> newest(java.util.Collection<Topic> all) {
        // Drops deleted topics and reverses the order of the input. On topics.values(), which is
        // in creation order, this gives newest first.
        List<Topic> l = new ArrayList<Topic>();
        for (Topic t : all) {
            if (!t.deleted) l.add(t);
        }
        Collections.reverse(l);
        return l;
    }

    List<Reply> live(List<Reply> all) {
        // Drops deleted replies and keeps their order, giving creation order.
        List<Reply> l = new ArrayList<Reply>();
        for (Reply r : all) {
            if (!r.deleted) l.add(r);
        }
        return l;
    }

    CSProto.StatusSet status(Topic t, int viewer) {
        // "hot" is set from HOT likes up, so a topic with 3 likes is hot and one with 2 is not.
        // "adopted" is set as soon as any answer has been adopted.
        return CSProto.StatusSet.newBuilder().setElited(t.elite).setHot(t.likes.size() >= HOT)
                .setLiked(t.likes.contains(viewer)).setAdopted(t.solved != 0).build();
    }

    String brief(String s) {
        // Strips anything that looks like a tag, then cuts to 60 characters. For example,
        // "<b>Boss</b> tips" becomes "Boss tips". ask() also uses this to make a question's title.
        s = s.replaceAll("<[^>]*>", "");
        return s.length() > 60 ? s.substring(0, 60) : s;
    }

    CSProto.TopicItem topicItem(Topic t, int viewer) {
        // postNum counts only live layer-2 replies, so deleted posts do not count.
        CSProto.TopicItem.Builder b = CSProto.TopicItem.newBuilder().setTid(t.id).setTitle(t.title).setBrief(brief(t.content))
                .setGameInfo(game(t.gid)).setLikeNum(t.likes.size()).addAllPicItems(t.pics).setPostNum(live(t.replies).size())
                .setPublishTime(t.time).setStatusSet(status(t, viewer)).setUserInfo(user(t.uid, viewer));
        for (int id : t.tags) {
            if (tags.containsKey(id)) b.addTags(tags.get(id));
        }
        return b.build();
    }

    CSProto.QuestionItem questionItem(Topic q, int viewer) {
        CSProto.QuestionItem.Builder b = CSProto.QuestionItem.newBuilder().setQid(q.id).setContent(q.content)
                .setAskTime(q.time).setGameInfo(game(q.gid)).addAllPicItems(q.pics).setRewardNum(q.reward)
                .setSolvedId(q.solved).setStatusSet(status(q, viewer)).setUserInfo(user(q.uid, viewer));
        // Only live answers count toward answerNum and the best answer.
        List<Reply> answers = live(q.replies);
        Reply best = null;
        for (Reply a : answers) {
            if (expert(a.uid)) b.setBExpertAnswered(true);
            // && binds tighter than ||. The adopted answer always becomes best, and once it is
            // best, no later answer replaces it. Without an adopted answer, an answer replaces the
            // current best only with strictly more votes, so ties keep the earlier one. For
            // example, votes 2, 5, 5 pick the second answer; if the third is adopted, the third is
            // picked.
            if (a.id == q.solved || best == null || best.id != q.solved && a.votes.size() > best.votes.size()) best = a;
        }
        b.setAnswerNum(answers.size());
        if (best != null) {
            CSProto.BestAnswerInfo.Builder ba = CSProto.BestAnswerInfo.newBuilder().setContent(best.content)
                    .setHasPic(best.pics.size() > 0).setUserInfo(mini(best.uid)).setVoteNum(best.votes.size());
            // The answer type is set only for the adopted answer. A best answer chosen by votes
            // leaves the type unset.
            if (best.id == q.solved) ba.setType(CSProto.AnswerType.ANSWER_TYPE_ADOPTED);
            b.setBestAnswer(ba);
        }
        return b.build();
    }

    boolean expert(int uid) {
        User u = server.store.user(uid);
        // Unknown users are never experts.
        return u != null && u.info.getGroupsList().contains(CSProto.eAdvancedGroup.ADVANCED_GROUP_EXPERT);
    }

    CSProto.FeedItem feedItem(Topic t, int viewer) {
        CSProto.FeedItem.Builder b = CSProto.FeedItem.newBuilder().setDimen(CSProto.eBodyDimen.BODY_DIMEN_USER)
                .setSource(t.elite ? CSProto.eBodySource.BODY_SOURCE_RECOMMD : CSProto.eBodySource.BODY_SOURCE_ORIGINAL);
        if (t.question) {
            return b.setType(CSProto.eBodyType.BODY_TYPE_QUORA).setQuestion(questionItem(t, viewer)).build();
        }
        return b.setType(CSProto.eBodyType.BODY_TYPE_COMMUNITY).setTopic(topicItem(t, viewer)).build();
    }

    /** a post/answer (layer 2) or a comment (layer 3) as a DataItem */
    CSProto.DataItem dataItem(Reply r, int viewer) {
        Topic t = topics.get(r.root);
        // The author of the topic or question gets bHost. Only the adopted answer has both
        // "adopted" and "best" set. childNum counts live comments only, and "liked" means the
        // viewer has voted.
        CSProto.DataItem.Builder b = CSProto.DataItem.newBuilder().setId(r.id).setParentId(r.parent)
                .setLayer(CSProto.eDataLayer.forNumber(r.layer)).setContent(r.content).addAllPicItems(r.pics)
                .setTime(r.time).setUserInfo(user(r.uid, viewer)).setFloorNo(r.floor).setBHost(r.uid == t.uid)
                .setChildNum(live(r.kids).size()).setVoteNum(r.votes.size())
                .setStatusSet(CSProto.StatusSet.newBuilder().setLiked(r.votes.contains(viewer))
                        .setAdopted(r.id == t.solved).setBest(r.id == t.solved));
        for (int u : r.at) {
            if (u > 0) b.addAtUsers(mini(u));
        }
        return b.build();
    }

    CSProto.CommentItem commentItem(Reply c) {
        // User info is built for viewer 0, so relations are not tied to the reader. topicUid is
        // the author of the root topic or question.
        CSProto.CommentItem.Builder b = CSProto.CommentItem.newBuilder().setCid(c.id).setContent(c.content)
                .addAllPicItems(c.pics).setTime(c.time).setTopicUid(topics.get(c.root).uid).setUserInfo(user(c.uid, 0));
        for (int u : c.at) {
            if (u > 0) b.addAtUsers(mini(u));
        }
        return b.build();
    }

    /** replies of a topic/question, each followed by up to 5 of its comments */
    List<CSProto.DataItem> withKids(List<Reply> page, int viewer) {
        // Builds a flat list: each reply of the page, followed by its first 5 live comments in
        // creation order. For example, two posts with 7 and 1 comments give 2 + 5 + 1 = 8 items.
        // Paging counts the layer-2 replies only.
        List<CSProto.DataItem> l = new ArrayList<CSProto.DataItem>();
        for (Reply r : page) {
            l.add(dataItem(r, viewer));
            List<Reply> kids = live(r.kids);
            for (int i = 0; i < kids.size() && i < 5; i++) l.add(dataItem(kids.get(i), viewer));
        }
        return l;
    }

    Topic topic(int id, boolean question) {
        Topic t = topics.get(id);
        // Also gives null when the id belongs to the other kind, so a question id sent to a topic
        // command is answered 18.
        return t == null || t.question != question ? null : t;
    }

    /**
     * Gets an id, registers the reply in the flat index, then adds it to the topic (layer 2) or to
     * its parent (layer 3). For layer 3, the parent must exist, and every caller checks it first.
     */
    Reply reply(Topic t, int uid, int layer, int parent, String content, List<CSProto.PicItem> pics) {
        Reply r = new Reply();
        r.id = server.store.nextId();
        r.root = t.id;
        r.parent = parent;
        r.uid = uid;
        r.layer = layer;
        r.time = Store.now();
        r.content = content;
        r.pics.addAll(pics);
        replies.put(r.id, r);
        if (layer == 2) {
            // Numbers from all posts, deleted ones included. The first post gets floor 2 and the
            // third gets floor 4, even if the second was deleted.
            r.floor = t.replies.size() + 2;
            t.replies.add(r);
        } else {
            Reply p = replies.get(parent);
            r.floor = p.kids.size() + 1;
            p.kids.add(r);
        }
        return r;
    }

    /** 0 when the user may post in the game, else the ret code (2 no user, 16 silenced, 7 dirty words) */
    int check(int uid, int gid, String... texts) {
        // The order sets which code wins: unknown user (2), then silenced in this game (16), then
        // dirty words (7).
        if (server.store.user(uid) == null) return 2;
        if (isSilenced(gid, uid)) return 16;
        return dirty(texts) ? 7 : 0;
    }

    // ---- topics ----

    private CSProto.CommunityPublishSC publish(CSProto.CommunityPublishCS cs) {
        int uid = cs.getBasicParam().getUid();
        CSProto.CommunityPublishSC.Builder sc = CSProto.CommunityPublishSC.newBuilder();
        int r = check(uid, cs.getGameId(), cs.getTitle(), cs.getContent());
        // Tag ids unknown to tags are dropped, so tags [4, 999] with 999 unknown keep only 4.
        List<Integer> tagIds = new ArrayList<Integer>();
        for (int id : cs.getTagIdsList()) {
            if (tags.containsKey(id)) tagIds.add(id);
        }
        // No known tag left gives ret 17. A blank title, or blank content with no pictures, gives
        // 5. These checks run only when the user check passed.
        if (r == 0 && tagIds.isEmpty()) r = 17;
        if (r == 0 && (cs.getTitle().trim().isEmpty() || cs.getContent().trim().isEmpty() && cs.getPicItemsCount() == 0)) r = 5;
        if (r != 0) {
            return sc.setRet(ret(r)).build();
        }
        Topic t = new Topic();
        t.id = server.store.nextId();
        t.gid = cs.getGameId();
        t.uid = uid;
        t.time = Store.now();
        t.title = cs.getTitle();
        t.content = cs.getContent();
        t.pics.addAll(cs.getPicItemsList());
        t.tags.addAll(tagIds);
        // The use count goes up once per tag of the new topic, and adviceTags sorts by it.
        for (int id : tagIds) tagUses.put(id, uses(tags.get(id)) + 1);
        topics.put(t.id, t);
        // The reply carries only Succ, not the new topic's id.
        return sc.setRet(eCommRet.Succ).build();
    }

    private CSProto.CommunityPostSC post(CSProto.CommunityPostCS cs) {
        int uid = cs.getBasicParam().getUid();
        // Only plain topics take posts; a question id is answered 18.
        Topic t = topic(cs.getTid(), false);
        CSProto.CommunityPostSC.Builder sc = CSProto.CommunityPostSC.newBuilder();
        if (t == null || t.deleted) return sc.setRet(ret(18)).build();
        int r = check(uid, t.gid, cs.getContent());
        // A post may have empty text when it has at least one picture.
        if (r == 0 && cs.getContent().trim().isEmpty() && cs.getPicItemsCount() == 0) r = 5;
        if (r != 0) return sc.setRet(ret(r)).build();
        Reply p = reply(t, uid, 2, t.id, cs.getContent(), cs.getPicItemsList());
        // Tells the topic author (unless they posted it themselves) with objType 9, the topic id
        // and the post text.
        tell(t.uid, uid, CSProto.eMessageType.E_Message_TypeComment, msg(9, t.id, t.title, p.content).setGameInfo(game(t.gid)));
        return sc.setRet(eCommRet.Succ).setData(dataItem(p, uid)).build();
    }

    private CSProto.CommunityCommentSC comment(CSProto.CommunityCommentCS cs) {
        int uid = cs.getBasicParam().getUid();
        Reply p = replies.get(cs.getPid());
        Topic t = p == null ? null : topic(p.root, false);
        CSProto.CommunityCommentSC.Builder sc = CSProto.CommunityCommentSC.newBuilder();
        // The target must be a live post in a live topic. The command takes no pictures, so an
        // empty list is passed to reply() below.
        if (t == null || t.deleted || p.deleted || p.layer != 2) return sc.setRet(ret(18)).build();
        int r = check(uid, t.gid, cs.getContent());
        if (r == 0 && cs.getContent().trim().isEmpty()) r = 5;
        if (r != 0) return sc.setRet(ret(r)).build();
        Reply c = reply(t, uid, 3, p.id, cs.getContent(), new ArrayList<CSProto.PicItem>());
        c.at.addAll(cs.getAtUidsList());
        // objId is the post, objIdBak the topic. The Q&A comment notice reverses this, with the
        // question as objId and the answer as objIdBak.
        CSProto.MessageCenter.Builder m = msg(9, p.id, t.title, c.content).setObjIdBak(t.id).setGameInfo(game(t.gid))
                .setSubType(CSProto.eMessageSubType.E_MessageSubType_26);
        // The clone lets each inbox item carry the sender's profile as its own recipient sees it,
        // because tell sets the user info on the builder it gets.
        tell(p.uid, uid, CSProto.eMessageType.E_Message_TypeComment, m.clone());
        // The author of the comment being answered (replyCid) is told too, unless that is the post
        // author, who already got a notice. An unknown replyCid, such as 0, adds no second notice.
        Reply to = replies.get(cs.getReplyCid());
        if (to != null && to.uid != p.uid) {
            tell(to.uid, uid, CSProto.eMessageType.E_Message_TypeComment, m);
        }
        return sc.setRet(eCommRet.Succ).setData(commentItem(c)).build();
    }

    private CSProto.CommunityAwardSC award(CSProto.CommunityAwardCS cs) {
        int uid = cs.getBasicParam().getUid();
        Topic t = topic(cs.getTid(), false);
        User u = server.store.user(uid), to = t == null ? null : server.store.user(t.uid);
        CSProto.CommunityAwardSC.Builder sc = CSProto.CommunityAwardSC.newBuilder();
        int n = cs.getAwardNum();
        if (t == null || t.deleted) return sc.setRet(ret(18)).build();
        // The giver is checked first (2). Then an unknown author, self-award or an amount of 0 or
        // less gives 5.
        if (u == null || to == null || uid == t.uid || n <= 0) return sc.setRet(ret(u == null ? 2 : 5)).build();
        // changeEggs returning false (not enough eggs) ends with 13 before the author is credited
        // or the award is recorded.
        if (!u.changeEggs(-n, 15)) return sc.setRet(ret(13)).build();
        to.changeEggs(n, 17);
        // The record is {giver, amount}; awarders() and topicDetail read it.
        t.awards.add(new int[]{uid, n});
        tell(t.uid, uid, CSProto.eMessageType.E_Message_TypeGood, msg(9, t.id, t.title, "")
                .setSubType(CSProto.eMessageSubType.E_MessageSubType_27).setObjValue(String.valueOf(n)).setGameInfo(game(t.gid)));
        return sc.setRet(eCommRet.Succ).setAwardNum(n).build();
    }

    private CSProto.CommunityLikeSC like(CSProto.CommunityLikeCS cs) {
        int uid = cs.getBasicParam().getUid();
        Topic t = topic(cs.getTid(), false);
        CSProto.CommunityLikeSC.Builder sc = CSProto.CommunityLikeSC.newBuilder();
        if (t == null || t.deleted) return sc.setRet(ret(18)).build();
        if (server.store.user(uid) == null) return sc.setRet(ret(2)).build();
        // A second like by the same user fails add() and gets 12. There is no way to unlike.
        if (!t.likes.add(uid)) return sc.setRet(ret(12)).build();
        tell(t.uid, uid, CSProto.eMessageType.E_Message_TypeGood, msg(9, t.id, t.title, "").setGameInfo(game(t.gid)));
        return sc.setRet(eCommRet.Succ).build();
    }

    /** topics or questions by screening mode: objectIds are games (newest/hot/elite), tags, users or rewards */
    List<Topic> screen(boolean questions, CSProto.eScreeningMode mode, List<Integer> ids) {
        // Starts from newest live items of the requested kind. An empty ids list means no filter
        // for reward, elite and the default (game) modes. The tag and user modes need a match.
        List<Topic> l = new ArrayList<Topic>();
        for (Topic t : newest(topics.values())) {
            if (t.question != questions) continue;
            boolean in;
            switch (mode) {
                case SCREENING_MODE_TAG: in = !Collections.disjoint(t.tags, ids); break;
                case SCREENING_MODE_USER: in = ids.contains(t.uid); break;
                // In this mode the ids are compared with the reward amounts themselves, not with
                // game ids.
                case SCREENING_MODE_REWARD: in = t.reward > 0 && (ids.isEmpty() || ids.contains(t.reward)); break;
                case SCREENING_MODE_ELITE: in = t.elite && (ids.isEmpty() || ids.contains(t.gid)); break;
                default: in = ids.isEmpty() || ids.contains(t.gid);
            }
            if (in) l.add(t);
        }
        // Hot order is likes plus posts, deleted posts included, highest first. The sort is
        // stable, so ties stay newest first. For example, A (1 like, 2 posts) = 3 comes after B (4
        // likes, 0 posts) = 4.
        if (mode == CSProto.eScreeningMode.SCREENING_MODE_HOT) {
            Collections.sort(l, new Comparator<Topic>() {
                public int compare(Topic a, Topic b) {
                    return (b.likes.size() + b.replies.size()) - (a.likes.size() + a.replies.size());
                }
            });
        }
        return l;
    }

    private CSProto.CommunityGetTopicListSC topicList(CSProto.CommunityGetTopicListCS cs) {
        int uid = cs.getBasicParam().getUid(), off = offset(cs.getSlide(), cs.getBottom());
        List<Topic> l = screen(false, cs.getScreeningMode(), cs.getObjectIdsList());
        CSProto.CommunityGetTopicListSC.Builder sc = CSProto.CommunityGetTopicListSC.newBuilder();
        for (Topic t : page(l, off)) sc.addItems(topicItem(t, uid));
        // The top cursor always holds offset 0. With 23 topics and off 10, items 10 to 19 are sent
        // and the bottom cursor holds 20.
        return sc.setRet(eCommRet.Succ).setSlide(cs.getSlide()).setTop(cursor(0)).setBottom(next(off, l.size())).build();
    }

    private CSProto.CommunityGetTopicDetailSC topicDetail(CSProto.CommunityGetTopicDetailCS cs) {
        int uid = cs.getBasicParam().getUid();
        Topic t = topic(cs.getTid(), false);
        CSProto.CommunityGetTopicDetailSC.Builder sc = CSProto.CommunityGetTopicDetailSC.newBuilder();
        if (t == null || t.deleted) return sc.setRet(ret(18)).build();
        // Each detail request counts as a view, raised before the reply is built, so the count
        // sent includes this request.
        t.views++;
        CSProto.TopicDetailInfo.Builder b = CSProto.TopicDetailInfo.newBuilder().setTid(t.id).setTitle(t.title)
                .setContent(t.content).addAllPicItems(t.pics).setGameInfo(game(t.gid)).setLikeNum(t.likes.size())
                .setPostNum(live(t.replies).size()).setPublishTime(t.time).setViewNum(t.views)
                .setShareUrl("http://share.example/topic/" + t.id).setStatusSet(status(t, uid)).setUserInfo(user(t.uid, uid))
                .setAwardTimes(t.awards.size());
        // bonusInfo holds the sum of all award amounts, while awardTimes counts the awards.
        int sum = 0;
        for (int[] a : t.awards) sum += a[1];
        b.setBonusInfo(CSProto.BonusInfo.newBuilder().setNum(sum));
        for (int a : awarders(t)) b.addAwardUsers(mini(a));
        for (int id : t.tags) {
            if (tags.containsKey(id)) b.addTags(tags.get(id));
        }
        return sc.setRet(eCommRet.Succ).setInfo(b).build();
    }

    /** distinct award givers, latest first */
    List<Integer> awarders(Topic t) {
        // Walks the awards from last to first into a LinkedHashSet, so each giver appears once,
        // placed by their latest award. For example, awards (5,1), (7,2), (5,3) give [5, 7].
        Set<Integer> s = new LinkedHashSet<Integer>();
        for (int i = t.awards.size() - 1; i >= 0; i--) s.add(t.awards.get(i)[0]);
        return new ArrayList<Integer>(s);
    }

    private CSProto.CommunityGetPostListSC postList(CSProto.CommunityGetPostListCS cs) {
        int uid = cs.getBasicParam().getUid(), off = offset(cs.getSlide(), cs.getBottom());
        Topic t = topic(cs.getTid(), false);
        CSProto.CommunityGetPostListSC.Builder sc = CSProto.CommunityGetPostListSC.newBuilder().setSlide(cs.getSlide());
        if (t == null || t.deleted) return sc.setRet(ret(18)).build();
        List<Reply> l = live(t.replies);
        // Reverse order shows the newest posts first. Paging counts posts, and each post carries
        // up to 5 comments (see withKids).
        if (cs.getSequenceType() == CSProto.eSequenceType.SEQUENCE_TYPE_REVERSE) Collections.reverse(l);
        sc.addAllItems(withKids(page(l, off), uid));
        return sc.setRet(eCommRet.Succ).setTop(cursor(0)).setBottom(next(off, l.size())).build();
    }

    private CSProto.CommunityGetCommentListSC commentList(CSProto.CommunityGetCommentListCS cs) {
        int off = offset(cs.getSlide(), cs.getBottom());
        // Takes any live reply id, with no layer check, and lists that reply's live comments.
        Reply p = replies.get(cs.getPid());
        CSProto.CommunityGetCommentListSC.Builder sc = CSProto.CommunityGetCommentListSC.newBuilder().setSlide(cs.getSlide());
        if (p == null || p.deleted) return sc.setRet(ret(18)).build();
        List<Reply> l = live(p.kids);
        for (Reply c : page(l, off)) sc.addItems(commentItem(c));
        return sc.setRet(eCommRet.Succ).setTop(cursor(0)).setBottom(next(off, l.size())).build();
    }

    private CSProto.CommunityGetAwardUsersSC awardUsers(CSProto.CommunityGetAwardUsersCS cs) {
        int off = offset(cs.getSlide(), cs.getBottom());
        Topic t = topic(cs.getTid(), false);
        CSProto.CommunityGetAwardUsersSC.Builder sc = CSProto.CommunityGetAwardUsersSC.newBuilder().setSlide(cs.getSlide());
        if (t == null || t.deleted) return sc.setRet(ret(18)).build();
        // The page lists distinct givers, while awardTimes counts every award.
        List<Integer> l = awarders(t);
        for (int a : page(l, off)) sc.addAwardUsers(mini(a));
        return sc.setRet(eCommRet.Succ).setAwardTimes(t.awards.size()).setTop(cursor(0)).setBottom(next(off, l.size())).build();
    }

    private CSProto.CommunityGetPostDetailSC postDetail(CSProto.CommunityGetPostDetailCS cs) {
        int uid = cs.getBasicParam().getUid();
        Reply p = replies.get(cs.getPid());
        CSProto.CommunityGetPostDetailSC.Builder sc = CSProto.CommunityGetPostDetailSC.newBuilder();
        // Works on any live layer-2 reply in a live root, whether the root is a topic or a
        // question.
        if (p == null || p.deleted || p.layer != 2 || topics.get(p.root).deleted) return sc.setRet(ret(18)).build();
        Topic t = topics.get(p.root);
        CSProto.PostDetailInfo.Builder b = CSProto.PostDetailInfo.newBuilder().setPid(p.id).setTid(t.id).setHostUid(t.uid)
                .setFloorNo(p.floor).setTime(p.time).setContent(p.content).addAllPicItems(p.pics).setUserInfo(user(p.uid, uid));
        List<Reply> l = live(p.kids);
        // Only the first page of comments is sent, and the bottom cursor holds min(10, comment
        // count).
        for (Reply c : page(l, 0)) sc.addItems(commentItem(c));
        return sc.setRet(eCommRet.Succ).setInfo(b).setTop(cursor(0)).setBottom(next(0, l.size())).build();
    }

    // ---- Q&A ----

    private CSProto.QuoraAskSC ask(CSProto.QuoraAskCS cs) {
        int uid = cs.getBasicParam().getUid();
        CSProto.QuoraAskSC.Builder sc = CSProto.QuoraAskSC.newBuilder();
        int r = check(uid, cs.getGameId(), cs.getContent());
        // A blank question or a negative reward gives 5.
        if (r == 0 && (cs.getContent().trim().isEmpty() || cs.getRewardNum() < 0)) r = 5;
        User u = server.store.user(uid);
        // The r == 0 guard means check() has already found the user, so u is not null here. The
        // reward is taken from the asker at once; not enough eggs gives 13 and no question is
        // created.
        if (r == 0 && cs.getRewardNum() > 0 && !u.changeEggs(-cs.getRewardNum(), 16)) r = 13;
        if (r != 0) return sc.setRet(ret(r)).build();
        Topic q = new Topic();
        q.question = true;
        q.id = server.store.nextId();
        q.gid = cs.getGameId();
        q.uid = uid;
        q.time = Store.now();
        q.content = cs.getContent();
        q.title = brief(q.content);
        q.reward = cs.getRewardNum();
        q.pics.addAll(cs.getPicItemsList());
        topics.put(q.id, q);
        // The LinkedHashSet drops repeated invitees so each gets one notice. tell skips the asker
        // and uids without an account.
        for (int to : new LinkedHashSet<Integer>(cs.getAtUidsList())) {
            tell(to, uid, CSProto.eMessageType.E_Message_TypeNotify, msg(3, q.id, user(uid, 0).getUserName() + " 邀请你回答问题", q.title)
                    .setSubType(CSProto.eMessageSubType.E_MessageSubType_4).setGameInfo(game(q.gid)));
        }
        return sc.setRet(eCommRet.Succ).setRewardNum(q.reward).build();
    }

    private CSProto.QuoraAnswerSC answer(CSProto.QuoraAnswerCS cs) {
        int uid = cs.getBasicParam().getUid();
        Topic q = topic(cs.getQid(), true);
        CSProto.QuoraAnswerSC.Builder sc = CSProto.QuoraAnswerSC.newBuilder();
        if (q == null || q.deleted) return sc.setRet(ret(18)).build();
        int r = check(uid, q.gid, cs.getContent());
        // As with posts, an answer may have empty text when it has pictures.
        if (r == 0 && cs.getContent().trim().isEmpty() && cs.getPicItemsCount() == 0) r = 5;
        if (r != 0) return sc.setRet(ret(r)).build();
        Reply a = reply(q, uid, 2, q.id, cs.getContent(), cs.getPicItemsList());
        tell(q.uid, uid, CSProto.eMessageType.E_Message_TypeComment, msg(3, q.id, q.title, a.content).setGameInfo(game(q.gid)));
        return sc.setRet(eCommRet.Succ).setData(dataItem(a, uid)).build();
    }

    private CSProto.QuoraCommentSC answerComment(CSProto.QuoraCommentCS cs) {
        int uid = cs.getBasicParam().getUid();
        Reply a = replies.get(cs.getAid());
        Topic q = a == null ? null : topic(a.root, true);
        CSProto.QuoraCommentSC.Builder sc = CSProto.QuoraCommentSC.newBuilder();
        // The target must be a live answer in a live question. Unlike topic comments, these may
        // carry pictures.
        if (q == null || q.deleted || a.deleted || a.layer != 2) return sc.setRet(ret(18)).build();
        int r = check(uid, q.gid, cs.getContent());
        if (r == 0 && cs.getContent().trim().isEmpty() && cs.getPicItemsCount() == 0) r = 5;
        if (r != 0) return sc.setRet(ret(r)).build();
        Reply c = reply(q, uid, 3, a.id, cs.getContent(), cs.getPicItemsList());
        c.at.addAll(cs.getAtUidsList());
        CSProto.MessageCenter.Builder m = msg(3, q.id, q.title, c.content).setObjIdBak(a.id).setGameInfo(game(q.gid));
        // Cloned for the same reason as in comment(): a second notice may go to the author of
        // replyCid.
        tell(a.uid, uid, CSProto.eMessageType.E_Message_TypeComment, m.clone());
        Reply to = replies.get(cs.getReplyCid());
        if (to != null && to.uid != a.uid) tell(to.uid, uid, CSProto.eMessageType.E_Message_TypeComment, m);
        return sc.setRet(eCommRet.Succ).setData(commentItem(c)).build();
    }

    private CSProto.QuoraAdoptSC adopt(CSProto.QuoraAdoptCS cs) {
        int uid = cs.getBasicParam().getUid();
        Topic q = topic(cs.getQid(), true);
        Reply a = replies.get(cs.getAid());
        CSProto.QuoraAdoptSC.Builder sc = CSProto.QuoraAdoptSC.newBuilder().setAid(cs.getAid());
        // The answer must be a live layer-2 reply of this very question.
        if (q == null || q.deleted || a == null || a.deleted || a.root != q.id || a.layer != 2) return sc.setRet(ret(18)).build();
        // Only the asker may adopt (16), and only once (12). solved is never cleared, so a second
        // adopt always gets 12.
        if (q.uid != uid) return sc.setRet(ret(16)).build();
        if (q.solved != 0) return sc.setRet(ret(12)).build();
        q.solved = a.id;
        User to = server.store.user(a.uid);
        // The reward taken at ask() goes to the answerer, except when the asker adopts their own
        // answer or the answerer has no account.
        if (to != null && a.uid != uid && q.reward > 0) to.changeEggs(q.reward, 18);
        // The answerer is told even when the reward is 0; tell skips it when they are the asker.
        tell(a.uid, uid, CSProto.eMessageType.E_Message_TypeNotify, msg(3, q.id, q.title, a.content)
                .setSubType(CSProto.eMessageSubType.E_MessageSubType_31).setObjValue(String.valueOf(q.reward)).setGameInfo(game(q.gid)));
        return sc.setRet(eCommRet.Succ).build();
    }

    private CSProto.QuoraVoteSC vote(CSProto.QuoraVoteCS cs) {
        int uid = cs.getBasicParam().getUid();
        Reply a = replies.get(cs.getAid());
        CSProto.QuoraVoteSC.Builder sc = CSProto.QuoraVoteSC.newBuilder().setAid(cs.getAid());
        // Takes any live reply id, with no layer check. Each user may vote once, and a repeat vote
        // gets 12.
        if (a == null || a.deleted || topics.get(a.root).deleted) return sc.setRet(ret(18)).build();
        if (server.store.user(uid) == null) return sc.setRet(ret(2)).build();
        if (!a.votes.add(uid)) return sc.setRet(ret(12)).build();
        Topic q = topics.get(a.root);
        tell(a.uid, uid, CSProto.eMessageType.E_Message_TypeGood, msg(3, q.id, q.title, a.content).setGameInfo(game(q.gid)));
        return sc.setRet(eCommRet.Succ).build();
    }

    private CSProto.QuoraGetQuestionListSC questionList(CSProto.QuoraGetQuestionListCS cs) {
        int uid = cs.getBasicParam().getUid(), off = offset(cs.getSlide(), cs.getBottom());
        List<Topic> l = screen(true, cs.getScreeningMode(), cs.getObjectIdsList());
        CSProto.QuoraGetQuestionListSC.Builder sc = CSProto.QuoraGetQuestionListSC.newBuilder();
        for (Topic q : page(l, off)) sc.addItems(questionItem(q, uid));
        return sc.setRet(eCommRet.Succ).setSlide(cs.getSlide()).setTop(cursor(0)).setBottom(next(off, l.size())).build();
    }

    private CSProto.QuoraGetQuestionDetailSC questionDetail(CSProto.QuoraGetQuestionDetailCS cs) {
        Topic q = topic(cs.getQid(), true);
        CSProto.QuoraGetQuestionDetailSC.Builder sc = CSProto.QuoraGetQuestionDetailSC.newBuilder();
        if (q == null || q.deleted) return sc.setRet(ret(18)).build();
        // Unlike topicDetail, this does not count views.
        return sc.setRet(eCommRet.Succ).setItem(questionItem(q, cs.getBasicParam().getUid())).build();
    }

    private CSProto.QuoraGetAnswerListSC answerList(CSProto.QuoraGetAnswerListCS cs) {
        int uid = cs.getBasicParam().getUid(), off = offset(cs.getSlide(), cs.getBottom());
        Topic q = topic(cs.getQid(), true);
        CSProto.QuoraGetAnswerListSC.Builder sc = CSProto.QuoraGetAnswerListSC.newBuilder().setSlide(cs.getSlide());
        if (q == null || q.deleted) return sc.setRet(ret(18)).build();
        List<Reply> l = live(q.replies);
        // Iterates a copy because the loop moves the adopted answer to the front of l. At most one
        // answer matches solved.
        for (Reply a : new ArrayList<Reply>(l)) {
            if (a.id == q.solved) {
                l.remove(a);
                l.add(0, a);
            }
        }
        sc.addAllItems(withKids(page(l, off), uid));
        // hasMore compares the next offset with the list size. With off 0 it is false for 10
        // answers and true for 11.
        return sc.setRet(eCommRet.Succ).setHasMore(off + PAGE < l.size()).setTop(cursor(0)).setBottom(next(off, l.size())).build();
    }

    private CSProto.QuoraGetAnswerDetailSC answerDetail(CSProto.QuoraGetAnswerDetailCS cs) {
        Reply a = replies.get(cs.getAid());
        CSProto.QuoraGetAnswerDetailSC.Builder sc = CSProto.QuoraGetAnswerDetailSC.newBuilder();
        if (a == null || a.deleted || a.layer != 2 || topics.get(a.root).deleted) return sc.setRet(ret(18)).build();
        // Reuses dataItem for the viewer-dependent status and profile.
        CSProto.DataItem d = dataItem(a, cs.getBasicParam().getUid());
        return sc.setRet(eCommRet.Succ).setInfo(CSProto.AnswerDetailInfo.newBuilder().setAid(a.id).setContent(a.content)
                .addAllPicItems(a.pics).setStatusSet(d.getStatusSet()).setTime(a.time).setUserInfo(d.getUserInfo())
                .setVoteNum(a.votes.size())).build();
    }

    private CSProto.QuoraGetCommentListSC answerComments(CSProto.QuoraGetCommentListCS cs) {
        int off = offset(cs.getSlide(), cs.getBottom());
        Reply a = replies.get(cs.getAid());
        CSProto.QuoraGetCommentListSC.Builder sc = CSProto.QuoraGetCommentListSC.newBuilder().setSlide(cs.getSlide());
        if (a == null || a.deleted) return sc.setRet(ret(18)).build();
        List<Reply> l = live(a.kids);
        for (Reply c : page(l, off)) sc.addItems(commentItem(c));
        // Same paging as answerList: off 10 with 15 comments sends comments 10 to 14, with hasMore
        // false.
        return sc.setRet(eCommRet.Succ).setHasMore(off + PAGE < l.size()).setTop(cursor(0)).setBottom(next(off, l.size())).build();
    }

    // ---- tags and reports ----

    CSProto.TagItem newTag(int gid, String name) {
        // Does not check for duplicates; createTag does that before calling it. Seed tags come
        // through here unchecked.
        CSProto.TagItem t = CSProto.TagItem.newBuilder().setId(server.store.nextId()).setGameId(gid).setName(name).build();
        tags.put(t.getId(), t);
        return t;
    }

    private CSProto.AdditiveNewTagSC createTag(CSProto.AdditiveNewTagCS cs) {
        String name = cs.getName().trim();
        CSProto.AdditiveNewTagSC.Builder sc = CSProto.AdditiveNewTagSC.newBuilder();
        // A blank name or an unknown user gives 5, and a name with dirty words gives 7.
        if (name.isEmpty() || server.store.user(cs.getBasicParam().getUid()) == null) return sc.setRet(ret(5)).build();
        if (dirty(name)) return sc.setRet(ret(7)).build();
        for (CSProto.TagItem t : tags.values()) {
            // A tag with the same name in the same game, ignoring case, is returned with Succ, so
            // creating "Boss" after "boss" returns the existing tag.
            if (t.getName().equalsIgnoreCase(name) && t.getGameId() == cs.getGameId()) return sc.setRet(eCommRet.Succ).setData(t).build();
        }
        return sc.setRet(eCommRet.Succ).setData(newTag(cs.getGameId(), name)).build();
    }

    private CSProto.AdditiveSearchTagSC searchTag(CSProto.AdditiveSearchTagCS cs) {
        String k = cs.getName().trim().toLowerCase();
        CSProto.AdditiveSearchTagSC.Builder sc = CSProto.AdditiveSearchTagSC.newBuilder();
        for (CSProto.TagItem t : tags.values()) {
            // Matches a case-insensitive substring across all games. An empty key finds nothing
            // but still answers Succ.
            if (!k.isEmpty() && t.getName().toLowerCase().contains(k)) sc.addItems(t);
        }
        return sc.setRet(eCommRet.Succ).build();
    }

    private CSProto.AdditiveGetAdviceTagsSC adviceTags(CSProto.AdditiveGetAdviceTagsCS cs) {
        List<CSProto.TagItem> l = new ArrayList<CSProto.TagItem>();
        for (CSProto.TagItem t : tags.values()) {
            if (t.getGameId() == cs.getGameId()) l.add(t);
        }
        // Most-used first. The sort is stable, so tags with equal counts keep their creation
        // order. page(l, 0) then keeps at most 10.
        Collections.sort(l, new Comparator<CSProto.TagItem>() {
            public int compare(CSProto.TagItem a, CSProto.TagItem b) {
                return uses(b) - uses(a);
            }
        });
        return CSProto.AdditiveGetAdviceTagsSC.newBuilder().setRet(eCommRet.Succ).addAllItems(page(l, 0)).build();
    }

    private int uses(CSProto.TagItem t) {
        return tagUses.containsKey(t.getId()) ? tagUses.get(t.getId()) : 0;
    }

    // ---- game areas ----

    private CSProto.GameApplySC applyArea(CSProto.GameApplyCS cs) {
        CSProto.GameApplySC.Builder sc = CSProto.GameApplySC.newBuilder();
        int uid = cs.getBasicParam().getUid();
        if (server.store.user(uid) == null || cs.getName().trim().isEmpty()) return sc.setRet(ret(5)).build();
        // Only the same user with the same trimmed name is refused (12); other users may ask for
        // the same name.
        for (CSProto.GameApplyCS a : areaApplications) {
            if (a.getBasicParam().getUid() == uid && a.getName().trim().equals(cs.getName().trim())) return sc.setRet(ret(12)).build();
        }
        areaApplications.add(cs);
        return sc.setRet(eCommRet.Succ).build();
    }

    private CSProto.GameGetTabsSC tabs() {
        CSProto.GameGetTabsSC.Builder sc = CSProto.GameGetTabsSC.newBuilder();
        // Tabs come straight from the store's "gameTabs" array, each with an id and a name.
        for (JsonElement e : server.store.arr("gameTabs")) {
            JsonObject o = e.getAsJsonObject();
            sc.addItems(CSProto.GameTabItem.newBuilder().setId(o.get("id").getAsInt()).setName(o.get("name").getAsString()));
        }
        return sc.setRet(eCommRet.Succ).build();
    }

    /** followers x10 + topics + questions of a game */
    int hot(int gid) {
        // Adds 10 for each user who follows the game, plus 1 for each live topic or question in
        // it. For example, 3 followers and 4 live items give 34.
        int n = 0;
        for (User u : server.store.users.values()) {
            if (u.followGames.contains(gid)) n += 10;
        }
        for (Topic t : topics.values()) {
            if (t.gid == gid && !t.deleted) n++;
        }
        return n;
    }

    private CSProto.GameGetListSC areaList(CSProto.GameGetListCS cs) {
        int uid = cs.getBasicParam().getUid(), off = offset(cs.getSlide(), cs.getBottom());
        List<Integer> l = new ArrayList<Integer>();
        for (JsonElement e : server.store.arr("gameTabs")) {
            // Only the tab with the requested id contributes. Game ids missing from the store are
            // skipped.
            if (e.getAsJsonObject().get("id").getAsInt() != cs.getTabId()) continue;
            for (JsonElement g : e.getAsJsonObject().getAsJsonArray("games")) {
                if (server.store.games.containsKey(g.getAsInt())) l.add(g.getAsInt());
            }
        }
        Collections.sort(l, new Comparator<Integer>() {
            public int compare(Integer a, Integer b) {
                // Hottest first. hot() is recomputed on every comparison, from the current users
                // and topics.
                return hot(b) - hot(a);
            }
        });
        CSProto.GameGetListSC.Builder sc = CSProto.GameGetListSC.newBuilder();
        for (int gid : page(l, off)) sc.addItems(server.content.family(gid, uid));
        return sc.setRet(eCommRet.Succ).setTabId(cs.getTabId()).setSlide(cs.getSlide()).setTop(cursor(0))
                .setBottom(next(off, l.size())).build();
    }

    private CSProto.GameGetBillboardSC billboard() {
        CSProto.GameGetBillboardSC.Builder sc = CSProto.GameGetBillboardSC.newBuilder();
        // Joins the banners of all games in the store's order.
        for (CSProto.FamilyStruct.Builder f : server.store.games.values()) sc.addAllBannerAds(f.getGamebannersList());
        return sc.setRet(eCommRet.Succ).build();
    }

    private CSProto.GameGetBatchNumSC batchNum(CSProto.GameGetBatchNumCS cs) {
        int gid = cs.getGameId(), tn = 0, qn = 0, en = 0;
        for (Topic t : topics.values()) {
            if (t.gid != gid || t.deleted) continue;
            // Elite is counted for topics and questions alike.
            if (t.question) qn++; else tn++;
            if (t.elite) en++;
        }
        return CSProto.GameGetBatchNumSC.newBuilder().setRet(eCommRet.Succ).setTopicNum(tn).setQuestionNum(qn).setEliteNum(en)
                .setGameHotValue(hot(gid)).setVideoNum(server.content.videoCount(gid)).build();
    }

    private CSProto.GameGetAreaDataSC areaData(CSProto.GameGetAreaDataCS cs) {
        int uid = cs.getBasicParam().getUid(), gid = cs.getGameId();
        CSProto.GameGetAreaDataSC.Builder sc = CSProto.GameGetAreaDataSC.newBuilder();
        // An unknown game gives 6.
        if (!server.store.games.containsKey(gid)) return sc.setRet(ret(6)).build();
        sc.setFamilyItem(server.content.family(gid, uid)).setPosition(CSProto.eGamePosition.forNumber(position(gid, uid)));
        if (hosts.containsKey(gid)) sc.setHost(user(hosts.get(gid), uid));
        for (int s : stewards(gid).keySet()) sc.addStewards(user(s, uid));
        // Activity per uid is one point per live topic or question they wrote in this game, plus
        // one per live post or answer in those. Comments do not count.
        final Map<Integer, Integer> act = new HashMap<Integer, Integer>();
        for (Topic t : topics.values()) {
            if (t.gid != gid || t.deleted) continue;
            act.put(t.uid, (act.containsKey(t.uid) ? act.get(t.uid) : 0) + 1);
            for (Reply r : live(t.replies)) act.put(r.uid, (act.containsKey(r.uid) ? act.get(r.uid) : 0) + 1);
        }
        List<Integer> l = new ArrayList<Integer>(act.keySet());
        Collections.sort(l, new Comparator<Integer>() {
            public int compare(Integer a, Integer b) {
                return act.get(b) - act.get(a);
            }
        });
        // Users go in order of activity, and uids without an account are skipped. The first 8
        // experts fill activeExperts, and the first 8 users of any kind fill activeUsers, so an
        // expert can appear in both.
        for (int u : l) {
            if (server.store.user(u) == null) continue;
            if (expert(u) && sc.getActiveExpertsCount() < 8) sc.addActiveExperts(user(u, uid));
            if (sc.getActiveUsersCount() < 8) sc.addActiveUsers(user(u, uid));
        }
        return sc.setRet(eCommRet.Succ).build();
    }

    private CSProto.GameApplyManagerSC applyManager(CSProto.GameApplyManagerCS cs) {
        int uid = cs.getBasicParam().getUid(), gid = cs.getGameId();
        CSProto.GameApplyManagerSC.Builder sc = CSProto.GameApplyManagerSC.newBuilder();
        if (server.store.user(uid) == null || !server.store.games.containsKey(gid)) return sc.setRet(ret(5)).build();
        // Someone who is already a steward or host gets 12, and so does someone with a pending
        // application for the same game.
        if (position(gid, uid) != 1) return sc.setRet(ret(12)).build();
        for (CSProto.ApplicationItem.Builder a : applications.values()) {
            if (a.getGameId() == gid && a.getUserInfo().getUserId() == uid && a.getStatus() == CSProto.eApplyStatus.APPLY_STATUS_PENDING) {
                return sc.setRet(ret(12)).build();
            }
        }
        CSProto.ApplicationItem.Builder a = CSProto.ApplicationItem.newBuilder().setId(server.store.nextId()).setGameId(gid)
                .setQq(cs.getQQ()).setReason(cs.getReason()).setTime(Store.now()).setUserInfo(user(uid, 0))
                .setStatus(CSProto.eApplyStatus.APPLY_STATUS_PENDING);
        // The application is stored before the host check, so an automatic approval below is
        // recorded too.
        applications.put(a.getId(), a);
        if (!hosts.containsKey(gid)) {
            // an area without a host takes its first applicant as host at once
            a.setStatus(CSProto.eApplyStatus.APPLY_STATUS_APPROVED);
            hosts.put(gid, uid);
        } else {
            // With a host in place, the host gets a notice with objType 20, the application id and
            // the reason; the application stays pending.
            tell(hosts.get(gid), uid, CSProto.eMessageType.E_Message_TypeNotify, msg(20, a.getId(), cs.getReason(), "")
                    .setSubType(CSProto.eMessageSubType.E_MessageSubType_18).setGameInfo(game(gid)));
        }
        return sc.setRet(eCommRet.Succ).build();
    }

    private CSProto.GameReplyApplicationSC replyApplication(CSProto.GameReplyApplicationCS cs) {
        int uid = cs.getBasicParam().getUid();
        CSProto.ApplicationItem.Builder a = applications.get(cs.getId());
        CSProto.GameReplyApplicationSC.Builder sc = CSProto.GameReplyApplicationSC.newBuilder();
        if (a == null) return sc.setRet(ret(5)).build();
        int gid = a.getGameId(), applicant = a.getUserInfo().getUserId();
        // Only the game's host may decide (16). An application that was already decided gets 12,
        // together with its current status.
        if (position(gid, uid) != 3) return sc.setRet(ret(16)).build();
        if (a.getStatus() != CSProto.eApplyStatus.APPLY_STATUS_PENDING) return sc.setRet(ret(12)).setStatus(a.getStatus()).build();
        boolean ok = cs.getStatus() == CSProto.eApplyStatus.APPLY_STATUS_APPROVED;
        // Approval fails with 19 when the game already has MAX_STEWARDS stewards, and the
        // application stays pending. Rejection is never blocked.
        if (ok && stewards(gid).size() >= MAX_STEWARDS) return sc.setRet(ret(19)).build();
        a.setStatus(ok ? CSProto.eApplyStatus.APPLY_STATUS_APPROVED : CSProto.eApplyStatus.APPLY_STATUS_REJECTED);
        if (ok) {
            // The steward map stores the application id, which removeSteward and stewardList read
            // back. Only approval sends a notice.
            stewards(gid).put(applicant, a.getId());
            tell(applicant, uid, CSProto.eMessageType.E_Message_TypeNotify, msg(8, gid, game(gid).getGameName(), "")
                    .setSubType(CSProto.eMessageSubType.E_MessageSubType_19).setGameInfo(game(gid)));
        }
        return sc.setRet(eCommRet.Succ).setStatus(a.getStatus()).build();
    }

    private CSProto.GameRemoveStewardSC removeSteward(CSProto.GameRemoveStewardCS cs) {
        int uid = cs.getBasicParam().getUid(), gid = cs.getGameId();
        CSProto.GameRemoveStewardSC.Builder sc = CSProto.GameRemoveStewardSC.newBuilder();
        if (position(gid, uid) != 3) return sc.setRet(ret(16)).build();
        for (Map.Entry<Integer, Integer> e : stewards(gid).entrySet()) {
            // cs.getId() may be either the application id or the steward's uid. The first match in
            // appointment order is removed.
            if (e.getValue() == cs.getId() || e.getKey() == cs.getId()) {
                // Returns right after removing, so the loop never goes on over a map it has just
                // changed.
                stewards(gid).remove(e.getKey());
                // The value is an application id, put in the map by replyApplication, so the
                // lookup finds the stored builder.
                applications.get(e.getValue()).setStatus(CSProto.eApplyStatus.APPLY_STATUS_REMOVED);
                return sc.setRet(eCommRet.Succ).build();
            }
        }
        return sc.setRet(ret(5)).build();
    }

    private CSProto.GameGetApplicationListSC applicationList(CSProto.GameGetApplicationListCS cs) {
        int off = offset(cs.getSlide(), cs.getBottom());
        List<CSProto.ApplicationItem> l = new ArrayList<CSProto.ApplicationItem>();
        for (CSProto.ApplicationItem.Builder a : applications.values()) {
            // The status APPLY_STATUS_ALL keeps every status.
            if (a.getGameId() == cs.getGameId() && (cs.getStatus() == CSProto.eApplyStatus.APPLY_STATUS_ALL || a.getStatus() == cs.getStatus())) {
                // add(0, ...) puts the newest application first. The stored builder is cloned, so
                // refreshing its user info does not change what is kept.
                l.add(0, a.clone().setUserInfo(user(a.getUserInfo().getUserId(), 0)).build());
            }
        }
        return CSProto.GameGetApplicationListSC.newBuilder().setRet(eCommRet.Succ).addAllItems(page(l, off)).setSlide(cs.getSlide())
                .setTop(cursor(0)).setBottom(next(off, l.size())).build();
    }

    private CSProto.GameGetApplicationDetailSC applicationDetail(CSProto.GameGetApplicationDetailCS cs) {
        CSProto.ApplicationItem.Builder a = applications.get(cs.getId());
        CSProto.GameGetApplicationDetailSC.Builder sc = CSProto.GameGetApplicationDetailSC.newBuilder();
        // An unknown application id gives 6.
        if (a == null) return sc.setRet(ret(6)).build();
        // The clone's user info is rebuilt for the asking viewer, and the stored builder stays as
        // it was.
        return sc.setRet(eCommRet.Succ).setItem(a.clone().setUserInfo(user(a.getUserInfo().getUserId(), cs.getBasicParam().getUid()))).build();
    }

    private CSProto.GameGetStewardListSC stewardList(CSProto.GameGetStewardListCS cs) {
        int gid = cs.getGameId();
        CSProto.GameGetStewardListSC.Builder sc = CSProto.GameGetStewardListSC.newBuilder();
        for (Map.Entry<Integer, Integer> e : stewards(gid).entrySet()) {
            // Counts use the keys "game:uid:d", ":e" and ":s" through count(key, 0). That stores a
            // 0 for any key not seen before, and the item id is the steward's application id.
            String k = gid + ":" + e.getKey() + ":";
            sc.addItems(CSProto.StewardItem.newBuilder().setId(e.getValue()).setUserInfo(user(e.getKey(), cs.getBasicParam().getUid()))
                    .setDeleteNum(count(k + "d", 0)).setEliteNum(count(k + "e", 0)).setGagNum(count(k + "s", 0)));
        }
        return sc.setRet(eCommRet.Succ).build();
    }
}
