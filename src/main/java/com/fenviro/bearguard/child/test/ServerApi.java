/*
 * Answers server-style queries from static in-memory lists that the class fills with randomly
 * generated users, topics, blogs, comments and replies when it is first loaded. Each generated
 * batch of blogs, comments or replies is time-sorted and appended at the end, so the paged queries
 * walk the lists from the end to return newest items first, with endTime as a cursor that skips
 * anything at or after it. Some queries change shared objects as they read them, such as topic
 * counters and the replies attached to comments. publishBlog adds new blogs, comments and replies
 * that later queries see. User results are built as new User, UserInfo or Contact objects copied
 * from the stored ServerUser entries.
 */
package com.fenviro.bearguard.child.test;

import com.fenviro.bearguard.child.community.CommunityData;
import com.fenviro.bearguard.child.community.bean.Blog;
import com.fenviro.bearguard.child.community.bean.Comment;
import com.fenviro.bearguard.child.community.bean.Reply;
import com.fenviro.bearguard.child.community.bean.Topic;
import com.fenviro.bearguard.child.me.Rank;
import com.fenviro.bearguard.child.message.bean.ChatMsg;
import com.fenviro.bearguard.child.message.bean.ChatMsgBody;
import com.fenviro.bearguard.child.message.bean.CommentMsg;
import com.fenviro.bearguard.child.message.bean.Contact;
import com.fenviro.bearguard.child.message.bean.LetterMsg;
import com.fenviro.bearguard.child.message.bean.LetterRecorder;
import com.fenviro.bearguard.child.message.bean.MsgSession;
import com.fenviro.bearguard.child.message.bean.NewFriendMsg;
import com.fenviro.bearguard.child.message.bean.SystemMsg;
import com.fenviro.bearguard.child.user.Me;
import com.fenviro.bearguard.child.user.User;
import com.fenviro.bearguard.child.user.UserInfo;
import com.fenviro.bearguard.child.util.DateTimeUtils;
import com.fenviro.bearguard.child.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class ServerApi {

    private static String DB_PATH;
    private static final String TABLE_USERS = "tb_user";
    private static final String TABLE_BLOGS = "tb_blog";

    /**
     * Holds the ten base users first, followed by the contact users from makeContactUserList;
     * other generators pick authors by random index into it, and queryBlackListUser relies on it
     * holding at least two entries.
     */
    public final static List<ServerUser> mUserList = new ArrayList<>();
    /**
     * Index order is publish-time order, since makeBlogList sorts its timestamps and publishBlog
     * appends blogs stamped with the current time, so queries scanning from the end see the newest
     * blog first.
     */
    public final static List<Blog> mBlogList = new ArrayList<>();
    /**
     * Comments for all blogs share this list and are matched by blogId; init seeds 205 for the
     * newest generated blog and each makeBlog call appends its own batch.
     */
    public final static List<Comment> mCommentList = new ArrayList<>();
    /**
     * Empty after init; it only gains replies when publishBlog() runs makeBlog, which generates
     * replies for the six most recent comments.
     */
    public final static List<Reply> mReplyList = new ArrayList<>();
    /**
     * The same Topic objects are handed out by the topic queries and updated in place by
     * queryTopicInfo and queryTopicsFromFollow.
     */
    public final static List<Topic> mTopicList = new ArrayList<>();
    /**
     * Shared generator for random choices; several builders create their own local Random instead.
     */
    private static final Random mRandom = new Random();

    static {
        // Runs once, when the class is first used, so every query sees populated lists.
        init();
    }

    /**
     * The order is required: makeContactUserList borrows head URLs from users already in
     * mUserList, and makeBlogList draws authors and topics from mUserList and mTopicList, so both
     * must be filled first. The last blog has the newest timestamp, which is why it gets the 205
     * seeded comments, and makeCommentList resets its CommentCount to 205. Calling init again
     * appends a second copy of everything.
     */
    public static void init() {
        mUserList.addAll(makeUserList());
        mUserList.addAll(makeContactUserList());
        mTopicList.addAll(makeTopicList());
        mBlogList.addAll(makeBlogList());
        mCommentList.addAll(makeCommentList(mBlogList.get(mBlogList.size() - 1), 205));
    }

    /**
     * Pages newest first: with endTime 0 the scan starts at the newest blog; otherwise the caller
     * passes the publishTime of the last blog already shown. categoryCode "all" matches every
     * blog. The size check runs before each add, so at most size blogs come back; for example size
     * 10 stops when an eleventh match is found, and size 0 returns an empty list.
     */
    public static List<Blog> queryBlogs(String categoryCode, long endTime, int size) {
        List<Blog> list = new ArrayList<>();
        for (int i = mBlogList.size() - 1; i >= 0; i--) {
            Blog blog = mBlogList.get(i);
            // Only blogs strictly older than endTime pass, so a blog stamped exactly at endTime
            // counts as already shown.
            if (endTime != 0 && blog.publishTime >= endTime) {
                continue;
            }
            if (categoryCode.equals("all") || blog.categoryCode.equals(categoryCode)) {
                if (list.size() >= size) {
                    return list;
                }
                list.add(blog);
            }
        }
        return list;
    }

    /**
     * Same cursor and size rules as queryBlogs with no category filter, so the result is the
     * newest size blogs older than endTime.
     */
    public static List<Blog> queryBlogsFromGood(long endTime, int size) {
        List<Blog> list = new ArrayList<>();
        for (int i = mBlogList.size() - 1; i >= 0; i--) {
            Blog blog = mBlogList.get(i);
            if (endTime != 0 && blog.publishTime >= endTime) {
                continue;
            }
            if (list.size() >= size) {
                return list;
            }
            list.add(blog);
        }
        return list;
    }

    /**
     * Matches on the author's id; blogs are scanned newest first under the same endTime and size
     * rules as queryBlogs.
     */
    public static List<Blog> queryBlogsFromUser(int userId, long endTime, int size) {
        List<Blog> list = new ArrayList<>();
        for (int i = mBlogList.size() - 1; i >= 0; i--) {
            Blog blog = mBlogList.get(i);
            if (endTime != 0 && blog.publishTime >= endTime) {
                continue;
            }
            if (blog.fromUser.id == userId) {
                if (list.size() >= size) {
                    return list;
                }
                list.add(blog);
            }
        }
        return list;
    }

    /**
     * topicName sits on the left of equals, so blogs whose topicName was never set, such as those
     * from publishBlog(int, ...), simply fail to match.
     */
    public static List<Blog> queryBlogsFromTopic(String topicName, long endTime, int size) {
        List<Blog> list = new ArrayList<>();
        for (int i = mBlogList.size() - 1; i >= 0; i--) {
            Blog blog = mBlogList.get(i);
            if (endTime != 0 && blog.publishTime >= endTime) {
                continue;
            }
            if (topicName.equals(blog.topicName)) {
                if (list.size() >= size) {
                    return list;
                }
                list.add(blog);
            }
        }
        return list;
    }

    /**
     * On a match the stored topic is changed in place: blogCount is recounted from mBlogList,
     * accessCount rises by one per call and followCount is redrawn from 0 to 99. An unknown name
     * gets a new Topic that is not added to mTopicList, so later calls never find it.
     */
    public static Topic queryTopicInfo(String topicName) {
        for (Topic topic : mTopicList) {
            if (topic.name.equals(topicName)) {
                topic.blogCount = getBlogCountFromLabel(topicName);
                topic.accessCount++;
                topic.followCount = mRandom.nextInt(100);
                return topic;
            }
        }
        return new Topic(topicName);
    }

    /**
     * Uses the same newest-first scan and endTime cursor as the blog queries. Each returned
     * comment is the shared object from mCommentList, and its newReplys array is replaced with up
     * to two of its replies.
     */
    public static List<Comment> queryComments(String blogId, long endTime, int size) {
        List<Comment> list = new ArrayList<>();
        for (int i = mCommentList.size() - 1; i >= 0; i--) {
            Comment comment = mCommentList.get(i);
            if (endTime != 0 && comment.publishTime >= endTime) {
                continue;
            }
            if (blogId.equals(comment.blogId)) {
                if (list.size() >= size) {
                    return list;
                }

                List<Reply> replies = new ArrayList<>();
                // j scans mReplyList from the end, so the replies appended last are picked first.
                for (int j = mReplyList.size() - 1, replyCount = 0; j >= 0; j--) {
                    Reply reply = mReplyList.get(j);
                    if (reply.commentId.equals(comment.id)) {
                        replies.add(reply);
                        replyCount++;
                        if (replyCount == 2) {
                            // 每个评论最多选取两条
                            break;
                        }
                    }
                }

                // With no replies the field is left as it was, so a comment keeps any replies
                // attached by an earlier call.
                if (replies.size() > 0) {
                    comment.newReplys = new Reply[replies.size()];
                    replies.toArray(comment.newReplys);
                }

                list.add(comment);
            }
        }
        return list;
    }

    /**
     * Newest-first page of the replies to one comment; endTime and size behave as in queryBlogs.
     */
    public static List<Reply> queryReplies(String commentId, long endTime, int size) {
        List<Reply> list = new ArrayList<>();
        for (int j = mReplyList.size() - 1; j >= 0; j--) {
            Reply reply = mReplyList.get(j);
            if (endTime != 0 && reply.publishTime >= endTime) {
                continue;
            }
            if (commentId.equals(reply.commentId)) {
                if (list.size() >= size) {
                    return list;
                }
                list.add(reply);
            }
        }
        return list;
    }

    /**
     * Linear search by id; returns null when no user matches and a new UserInfo copy otherwise.
     */
    public static UserInfo queryUserInfo(int userId) {
        for (int i = 0; i < mUserList.size(); i++) {
            ServerUser user = mUserList.get(i);
            if (user.id == userId) {
                return toUserInfo(user);
            }
        }
        return null;
    }

    /**
     * The result holds every stored user three times over, in mUserList order.
     */
    public static List<UserInfo> getFollowUsers(int userId, int reqTime, int size) {
        List<UserInfo> list = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            for (ServerUser user : mUserList) {
                list.add(toUserInfo(user));
            }
        }
        return list;
    }

    /**
     * Two passes over mUserList, so each user appears twice in list order.
     */
    public static List<UserInfo> getRecommendUsers(int userId, int reqTime, int size) {
        List<UserInfo> list = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            for (ServerUser user : mUserList) {
                list.add(toUserInfo(user));
            }
        }
        return list;
    }

    /**
     * The count is checked only after adding, so at least one user comes back even when size is 0
     * or negative; size 3 yields the first three users in mUserList.
     */
    public static List<UserInfo> getHomeRecommendUsers(int userId, int size) {
        List<UserInfo> list = new ArrayList<>();
        int count = 0;
        for (ServerUser user : mUserList) {
            list.add(toUserInfo(user));
            count += 1;
            if (count >= size) {
                break;
            }
        }
        return list;
    }

    /**
     * Like getRecommendUsers, each user appears twice in list order.
     */
    public static List<UserInfo> getFansUsers(int userId, int reqTime, int size) {
        List<UserInfo> list = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            for (ServerUser user : mUserList) {
                list.add(toUserInfo(user));
            }
        }
        return list;
    }

    /**
     * The new list holds the shared Topic objects, each with followCount redrawn from 0 to 99, the
     * same change queryTopicInfo makes.
     */
    public static List<Topic> queryTopicsFromFollow(int userId, int reqTime, int size) {
        List<Topic> list = new ArrayList<>();
        list.addAll(mTopicList);
        for (Topic topic : mTopicList) {
            topic.followCount = mRandom.nextInt(100);
        }
        return list;
    }

    /**
     * Four passes over mTopicList, so with the four generated topics the list has sixteen entries,
     * each object appearing four times.
     */
    public static List<Topic> queryTopicsFromRecommend(int userId, int reqTime, int size) {
        List<Topic> list = new ArrayList<>();
        list.addAll(mTopicList);
        list.addAll(mTopicList);
        list.addAll(mTopicList);
        list.addAll(mTopicList);
        return list;
    }

    /**
     * Builds one session per user with a text message from that user to the current user. Times
     * come from one sorted array, so session i has the i-th earliest time and the last user's
     * message is the newest. Message ids are random non-negative ints; msgCount is drawn from 0 to
     * 12.
     */
    public static List<MsgSession> queryChatRecorderList(int page) {
        int userLen = mUserList.size();
        List<MsgSession> list = new ArrayList<>();
        long[] timeArray = makeTimeArray(userLen, 5);
        List<String> replyContentList = makeReplyContentList();
        for (int i = 0; i < userLen; i++) {
            Contact contact = userToContact(mUserList.get(i));
            ChatMsgBody body = new ChatMsgBody();
            body.content = replyContentList.get(mRandom.nextInt(replyContentList.size()));
            body.type = ChatMsgBody.TYPE_TEXT;
            ChatMsg msg = new ChatMsg(body);
            msg.id = mRandom.nextInt(Integer.MAX_VALUE);
            msg.time = timeArray[i];
            msg.fromId = contact.id;
            msg.toId = Me.getMyId();
            MsgSession recorder = new MsgSession(contact, msg);
            recorder.msgCount = mRandom.nextInt(13);
            list.add(recorder);
        }
        return list;
    }

    /**
     * Mirrors queryChatRecorderList with LetterMsg entries: one per user, sent by that user, with
     * times rising with list position.
     */
    public static List<LetterRecorder> queryLetterRecorderList(int userId) {
        int userLen = mUserList.size();
        List<LetterRecorder> list = new ArrayList<>();
        long[] timeArray = makeTimeArray(userLen, 5);
        List<String> replyContentList = makeReplyContentList();
        for (int i = 0; i < userLen; i++) {
            User user = toUser(mUserList.get(i));
            LetterMsg msg = new LetterMsg();
            msg.id = mRandom.nextInt(Integer.MAX_VALUE);
            msg.time = timeArray[i];
            msg.fromId = user.id;
            msg.toId = Me.getMyId();
            msg.content = replyContentList.get(mRandom.nextInt(replyContentList.size()));
            msg.fromUser = user;
            LetterRecorder recorder = new LetterRecorder(user, msg);
            recorder.msgCount = mRandom.nextInt(13);
            list.add(recorder);
        }
        return list;
    }

    /**
     * A vipLevel above 0 counts as VIP here, as in toUser and toUserInfo.
     */
    public static Contact userToContact(ServerUser user) {
        Contact contact = new Contact();
        contact.id = user.id;
        contact.nick = user.nick;
        contact.headUrl = user.headUrl;
        contact.isVip = user.vipLevel > 0;
        return contact;
    }

    /**
     * Four fixed system notices from User.SYSTEM_ID to the current user; the sorted time array
     * makes the first notice the oldest.
     */
    public static List<SystemMsg> querySystemMsgList(int userId, int reqTime, int size) {
        List<SystemMsg> list = new ArrayList<>();
        long[] timeArray = makeTimeArray(4, 5);
        list.add(new SystemMsg(timeArray[0], User.SYSTEM_ID, Me.getMyId(), "版本更新提醒", "熊熊守护3.0上线~"));
        list.add(new SystemMsg(timeArray[1], User.SYSTEM_ID, Me.getMyId(), "缴费成功通知", "您已成功续费5个月会员"));
        list.add(new SystemMsg(timeArray[2], User.SYSTEM_ID, Me.getMyId(), "会员到期提醒", "您的会员将于2019年10月31日到期"));
        list.add(new SystemMsg(timeArray[3], User.SYSTEM_ID, Me.getMyId(), "充值成功通知", "您已成功充值2个月会员，欢迎加入会员大家庭！"));
        return list;
    }

    /**
     * reqTime is the count of messages already shown: the three messages are the only page, so a
     * later page is empty.
     */
    public static List<CommentMsg> queryCommentMsgList(int userId, int reqTime, int size) {
        List<CommentMsg> list = new ArrayList<>();
        // The newest blog is the last entry in mBlogList.
        Blog blog = mBlogList.get(mBlogList.size() - 1);
        // The newest blog may have no comment (one from publishBlog(int, ...), or makeBlog drew
        // none); replies only exist once publishBlog has generated them, so the list stays empty
        // until then.
        List<Comment> comments = queryComments(blog.id, 0, 1);
        if (comments.isEmpty() || reqTime > 0) {
            return list;
        }
        Comment comment = comments.get(0);
        List<Reply> replies = queryReplies(comment.id, 0, 2);
        // The three messages need two replies; with fewer the list stays empty rather than holding
        // a partial set.
        if (replies.size() >= 2) {
            CommentMsg msg1 = new CommentMsg(blog, comment);
            CommentMsg msg2 = new CommentMsg(blog, comment, replies.get(0));
            CommentMsg msg3 = new CommentMsg(blog, comment, replies.get(0), replies.get(1));
            list.add(msg1);
            list.add(msg2);
            list.add(msg3);
        }
        return list;
    }

    /**
     * Every stored user becomes a contact carrying only id, nick and head URL.
     */
    public static List<Contact> queryFriends(int userId) {
        List<Contact> list = new ArrayList<>();
        int userLen = mUserList.size();
        for (int i = 0; i < userLen; i++) {
            ServerUser user = mUserList.get(i);
            list.add(new Contact(user.id, user.nick, user.headUrl));
        }
        return list;
    }

    /**
     * Runs after makeUserList has filled mUserList, so userLen counts only the ten base users and
     * each contact borrows the head URL of one of them at random. Ids come from makeUserId, sex is
     * drawn as 1 or 2, and desc and loc are not set here.
     */
    private static List<ServerUser> makeContactUserList() {
        List<ServerUser> list = new ArrayList<>();
        int userLen = mUserList.size();
        String[] names = new String[] {"杜小雨", "马云", "袁冰妍", "张冰", "田静",
                "王伟", "吴倩", "白冰", "x1234567890", "冰是睡着的水", "我是猪", "安叶",
                "杨静", "victory", "abcd", "aaa", "baidu", "安利", "安宁", "陈冬",
                "陈大", "丁洁琼", "丁力", "丁海", "丁文", "高朋", "干了", "给力",
                "蒋大力", "刘艳", "刘雯", "刘若英", "牛珊", "潘剑锋", "任广彬", "陶景勋",
                "王聪", "王丹", "王涛", "王磊", "王梦星", "王晓芬", "王永丽", "魏佳林",
                "肖丽熙", "邢栋", "徐克", "徐鹏", "许盼盼", "薛芊", "于青歌", "于振兴",
                "张娟", "杨文寿", "杨一", "123", "!@#$%", "000", "刘国见", "刘书", "李新升",
                "刘佳", "李源源", "李爽"};
        for (int i = 0; i < names.length; i++) {
            ServerUser user = new ServerUser(makeUserId(), names[i], mUserList.get(mRandom.nextInt(userLen)).headUrl);
            user.sex = mRandom.nextBoolean() ? 1 : 2;
            list.add(user);
        }
        return list;
    }

    public static List<NewFriendMsg> queryNewFriendList(int userId) {
        List<NewFriendMsg> list = new ArrayList<>();
        for (int i = 0; i < mUserList.size(); i++) {
            // The third argument is false only for the first user and true for every other.
            list.add(new NewFriendMsg(toUser(mUserList.get(i)), "购买一亿台电脑", i != 0));
        }
        return list;
    }

    /**
     * Returns the first two stored users, so mUserList must hold at least two.
     */
    public static List<User> queryBlackListUser(int userId) {
        List<User> list = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            ServerUser user = mUserList.get(i);
            list.add(toUser(user));
        }
        return list;
    }

    /**
     * Copies profile fields into a new object; the stored loc becomes city and a vipLevel above 0
     * becomes isVip.
     */
    private static UserInfo toUserInfo(ServerUser user) {
        UserInfo userInfo = new UserInfo();
        userInfo.id = user.id;
        userInfo.nick = user.nick;
        userInfo.headUrl = user.headUrl;
        userInfo.desc = user.desc;
        userInfo.isVip = user.vipLevel > 0;
        userInfo.sex = user.sex;
        userInfo.city = user.loc;
        return userInfo;
    }

    /**
     * Counts blogs whose topicName equals label exactly; blogs with no topic never match.
     */
    private static int getBlogCountFromLabel(String label) {
        int blogCount = 0;
        for (Blog blog : mBlogList) {
            if (label.equals(blog.topicName)) {
                blogCount++;
            }
        }
        return blogCount;
    }

    /**
     * The first user has the fixed id 123456 and is forced to VIP after the loop; the other nine
     * get random ids. Inside the loop a user is VIP when random.nextInt(10) returns 0 or 1, a
     * chance of two in ten.
     */
    private static List<ServerUser> makeUserList() {
        List<ServerUser> users = new ArrayList<>();
        users.add(new ServerUser(123456, "杜小雨", "https://img.ivsky.com/img/tupian/li/201809/29/daimaozi_de_meinv.jpg"));
        users.add(new ServerUser(makeUserId(), "马云", "https://img.ivsky.com/img/tupian/li/201810/30/yingerbaobao-001.jpg"));
        users.add(new ServerUser(makeUserId(), "袁冰妍", "https://img.ivsky.com/img/tupian/li/201810/30/xianglian_meinv-005.jpg"));
        users.add(new ServerUser(makeUserId(), "张冰", "https://img.ivsky.com/img/tupian/li/201810/28/shatanpaiqiu-005.jpg"));
        users.add(new ServerUser(makeUserId(), "田静", "https://img.ivsky.com/img/tupian/li/201810/28/tiaoyue.jpg"));
        users.add(new ServerUser(makeUserId(), "王伟", "https://img.ivsky.com/img/tupian/li/201810/26/tuandui_shoushi.jpg"));
        users.add(new ServerUser(makeUserId(), "吴倩", "https://img.ivsky.com/img/tupian/li/201810/20/jianshen-011.jpg"));
        users.add(new ServerUser(makeUserId(), "x1234567890", "https://img.ivsky.com/img/tupian/li/201810/19/gaoerfu-002.jpg"));
        users.add(new ServerUser(makeUserId(), "白冰", "https://img.ivsky.com/img/tupian/li/201810/16/reku_meinv.jpg"));
        users.add(new ServerUser(makeUserId(), "Darker", "https://img.ivsky.com/img/tupian/li/201810/21/kanshu.jpg"));

        Random random = new Random();
        for (ServerUser user : users) {
            user.vipLevel = random.nextInt(10) >= 2 ? 0 : 1;
            user.desc = "著名影视明星";
            user.sex = mRandom.nextBoolean() ? 1 : 2;
            user.loc = "郑州";
        }
        users.get(0).vipLevel = 1;
        return users;
    }

    /**
     * Ten groups of image URLs, holding one to twelve each; a blog takes one whole group as its
     * images. Each call builds new arrays, but blogs given groups from the same call share the
     * array instances.
     */
    private static List<String[]> makeBlogImageList() {
        List<String[]> imageList = new ArrayList<>();
        imageList.add(new String[]{
                "http://p9.pstatp.com/origin/pgc-image/d0596e4b1392429db4fe84856b09b837",
                "http://p3.pstatp.com/origin/pgc-image/a5ac947cc90242c0b252173fd2f29010",
                "http://p3.pstatp.com/origin/pgc-image/eeddc86d243d45b4a60c0b7ad16528fe",
                "http://p1.pstatp.com/origin/pgc-image/71971e6bf4a24024aa43cc42b2aee04e",
                "http://p1.pstatp.com/origin/pgc-image/99c7ed2a0d3d45718365fd23acbd5413",
        });
        imageList.add(new String[] {
                "http://p9.pstatp.com/origin/pgc-image/3f610267ad2d4a80b69f3dd666fc0a25",
                "http://p3.pstatp.com/origin/pgc-image/2ecd9c9b50f24fa7836a6720a41f72c4",
                "http://p1.pstatp.com/origin/pgc-image/7038768599e548afb9eda4040600ff47",
        });
        imageList.add(new String[] {
                "http://p3.pstatp.com/origin/pgc-image/6be7b86c9a314150bc1a34ef65ef68a6",
        });
        imageList.add(new String[] {
                "http://p1.pstatp.com/origin/pgc-image/e15fb380830f4b2b9099e7da2d6a38a3",
                "http://p1.pstatp.com/origin/pgc-image/0976d3efdfa4451288e2c497cf94fcc7",
                "http://p1.pstatp.com/origin/pgc-image/37f403ff65214a8fbd6d06150386830e",
                "http://p3.pstatp.com/origin/pgc-image/b3ba1f67a0b348f7a1f1ae01557a9df9",
                "http://p1.pstatp.com/origin/pgc-image/fcf02a3b778844788f2b887c767dc283",
                "http://p1.pstatp.com/origin/pgc-image/57c39495020749a79fbcc2925eb9c38e",
                "http://p3.pstatp.com/origin/pgc-image/327d8a61456b428495ee1af72ab8c8f0",
                "http://p3.pstatp.com/origin/pgc-image/16c622092359488e88d305d6bbc0ce02",
                "http://p1.pstatp.com/origin/pgc-image/f388036a02b0458b9ff54a0e47160cb6",
                "https://img.ivsky.com/img/tupian/pre/201810/30/xiahuayuan.jpg",
                "https://img.ivsky.com/img/tupian/pre/201810/30/xiahuayuan-005.jpg",
                "https://img.ivsky.com/img/tupian/pre/201810/30/xiahuayuan-001.jpg",
        });
        imageList.add(new String[] {
                "http://p3.pstatp.com/large/pgc-image/389e61304ec841f9b248ec34cd6990ec",
        });
        imageList.add(new String[] {
                "https://wx4.sinaimg.cn/mw690/401e1dffly1g3f1r0r1osj23gg56oqv6.jpg",
                "https://wx1.sinaimg.cn/mw690/401e1dffly1g3f1r5qr4fj23gg56oqv6.jpg",
                "https://wx3.sinaimg.cn/mw690/401e1dffly1g3f1qsut0wj23gg56o7wh.jpg",
                "https://wx2.sinaimg.cn/mw690/401e1dffly1g3f1qm2lu6j23gg56oqv6.jpg",
                "https://wx1.sinaimg.cn/mw690/401e1dffly1g3f1qv7005j23gg56okjl.jpg",
                "https://wx3.sinaimg.cn/mw690/401e1dffly1g3f1qqi7uij256o3ggqv6.jpg",
                "https://wx4.sinaimg.cn/mw690/401e1dffly1g34fx9ly74j20sk0u0tep.jpg",
        });
        imageList.add(new String[] {
                "https://wx4.sinaimg.cn/mw690/401e1dffly1g0l0sbbkx2j23gg56o7wo.jpg",
        });
        imageList.add(new String[] {
                "https://wx2.sinaimg.cn/mw690/401e1dffly1g2zph9tgjfj21o0280x6p.jpg",
        });
        imageList.add(new String[] {
                "https://wx2.sinaimg.cn/mw690/4b66a333ly1g332uzvfnnj21sg2dsb2c.jpg",
                "https://wx1.sinaimg.cn/mw690/4b66a333ly1g332v1g8klj21sg2dsqv8.jpg",
        });
        imageList.add(new String[]{
                "https://wx1.sinaimg.cn/mw690/0061gFjsly1fq496i6bmwj30qo0zktgf.jpg",
        });
        return imageList;
    }

    /**
     * Pool of comment texts; makeCommentList picks from it at random, repeats allowed.
     */
    private static List<String> makeCommentContentList() {
        List<String> commentContents = new ArrayList<>();
        commentContents.add("依旧美丽！也很有魅力！");
        commentContents.add("一起加入健康生活吧[心]@袁冰妍");
        commentContents.add("表示运动风的妍宝也很美啊");
        commentContents.add("妳们这一批 将来是我们后辈的超级偶像 老一辈的艺人演员 已经渐渐老去 妳们是新一批里面最优秀的演员 希望以后妳们都是一线大牌艺人加油");
        commentContents.add("运动女孩最美的，保持身材，不但美，身体也会健康哦");
        commentContents.add("看见你的照片就情不自禁的笑是怎么肥事");
        commentContents.add("你很好，编剧大改人设的祸，不应该演员来承担。《听雪楼》播到25集，阿靖终于成为领主了，希望以后阿靖能独当一面，剧情给力，否则我真的要给编剧寄刀片了。期待你的《琉璃美人煞》，守护好角色的人设，不要再被编剧坑了。今天《将夜2》莫山山官宣了，爱你。");
        commentContents.add("不怪你啊，都是人设的问题，我真的觉得你的演技很好。期待下一部剧");
        commentContents.add("冰妍你已经很棒了，努力认真的塑造好了每一个角色。我们只愿未来你所有的努力都不白费，所想的都能如愿，所做的都能实现。往后路途，愿你的每一份付出，都能收到感恩和回报，愿你每一分心意 ，都能被读懂并被珍惜。一起期待渐入佳“靖”的《听雪楼》还有我们的小璇玑。加油！！！");
        commentContents.add("我觉得你演的山主就很好，期待你每一个角色");
        commentContents.add("冰妍，你的阿靖非常不错，期待后面的剧情，还在等着你的小璇玑");
        commentContents.add("小红很棒！阿靖也很好！！[good][good][good]那个，小璇玑，我看到定坤剑比血薇剑还大，可以多吃点，然后一起约起来练臂力了");
        return commentContents;
    }

    /**
     * Pool of short texts used for reply bodies and for chat and letter previews.
     */
    private static List<String> makeReplyContentList() {
        List<String> replyContents = new ArrayList<>();
        replyContents.add("终于第一了");
        replyContents.add("我也喜欢[心][爱你]@袁冰妍");
        replyContents.add("很喜欢你和成毅哦，加油");
        replyContents.add("一日又复一日，终于等到了你的到来，期待!期待!@袁冰妍");
        replyContents.add("哇 这本书 是我买的第一本小说 还是精装版的 很期待～白衣校花的时候喜欢的女孩子 路人粉 希望能拍好～加油加油～");
        replyContents.add("你可是要演琉璃还是演煞，可太期待了");
        replyContents.add("一个连一个的拍啊");
        replyContents.add("期待妍宝的新戏");
        replyContents.add("笑起来真甜");
        replyContents.add("你不是美人，你不配，因为你是小仙女");
        return replyContents;
    }

    /**
     * Works in two passes because a reply may point at another reply from the same batch, so every
     * id must exist before targets are picked. Times are sorted, so list order is time order. With
     * size 0 neither loop runs and the comment's count is unchanged.
     */
    private static List<Reply> makeReplyList(Comment comment, int size) {
        List<Reply> replyList = new ArrayList<>();
        List<String> replyContentList = makeReplyContentList();
        long[] timeArray = makeTimeArray(size, 10);
        Random random = new Random();
        for (int i = 0; i < size; i++) {
            Reply reply = new Reply();
            reply.id = makeGlobalId();
            reply.commentId = comment.id;
            reply.fromUser = toUser(mUserList.get(random.nextInt(mUserList.size())));
            reply.publishTime = timeArray[i];
            reply.content = replyContentList.get(random.nextInt(replyContentList.size()));
            reply.likeCount = random.nextInt(15);
            replyList.add(reply);
        }

        for (int i = 0; i < size; i++) {
            Reply src = replyList.get(i);
            // Coin flip: TYPE_TO_COMMENT answers the comment author with no reply id, while
            // TYPE_TO_REPLY points at a random reply in this batch and answers its author.
            if (random.nextBoolean()) {
                src.type = Reply.TYPE_TO_COMMENT;
                src.toReplyId = null;
                src.toUser = comment.fromUser;
            } else {
                src.type = Reply.TYPE_TO_REPLY;
                Reply reply = replyList.get(random.nextInt(size));
                src.toReplyId = reply.id;
                src.toUser = reply.fromUser;
            }
        }

        // Adds this batch to the comment's reply count, so earlier batches stay counted.
        comment.ReplyCount += size;
        return replyList;
    }

    /**
     * Makes exactly 100 blogs whose sorted timestamps put list order in publish-time order.
     * Indexes 0 to 96 use the first category code and 97, 98 and 99 use codes 1, 2 and 3, so
     * CommunityData.getCategoryCodeList must return at least four codes. Indexes 98 and 99 are
     * written by the first and second stored users; other authors are random.
     */
    private static List<Blog> makeBlogList() {
        List<Blog> blogs = new ArrayList<>();
        List<String> codeList = CommunityData.getCategoryCodeList();
        List<Topic> labels = mTopicList;
        Random random = new Random();
        List<ServerUser> users = mUserList;
        List<String[]> images = makeBlogImageList();
        int userLen = users.size();
        long from = DateTimeUtils.getTimeOfIntervalDate(System.currentTimeMillis(), -10);
        long to = System.currentTimeMillis();
        long[] timeArray = new long[100];
        for (int i = 0; i < timeArray.length; i++) {
            // (to - from + 1) * Math.random() lies in [0, to - from + 1), so after truncation each
            // time falls between from and to inclusive.
            timeArray[i] = (long) ((to - from + 1) * Math.random()) + from;
        }
        Arrays.sort(timeArray);

        String curtCode = codeList.get(0);
        for (int index = 0; index < 100; index++) {
            if (index >= 97) {
                curtCode = codeList.get(index - 96);
            }
            Blog blog = new Blog(makeGlobalId(), toUser(users.get(index >= 98 ? (index - 98) : random.nextInt(userLen))),
                    timeArray[index], curtCode, labels.get(random.nextInt(labels.size())).name);
            blog.forwardCount = random.nextInt(13);
            blog.CommentCount = random.nextInt(10000);
            blog.likeCount = random.nextInt(50);
            // Only the first five blogs read text files, topic1.txt to topic5.txt through
            // makeBlogContent; the rest get a fixed prefix plus a ten-digit random number.
            if (index < 5) {
                blog.content = makeBlogContent(index);
            } else {
                blog.content = "测试数据" + makeRandomNo();
            }
            // nextInt(10) > 0 holds nine times in ten, so about one blog in ten is left without
            // images.
            if (random.nextInt(10) > 0) {
                blog.images = images.get(random.nextInt(images.size()));
            }
            blog.type = Blog.TYPE_NORMAL;
            blogs.add(blog);
        }
        return blogs;
    }

    /**
     * Builds a new User with id, nick, head URL and VIP flag, so callers that change it leave
     * mUserList untouched.
     */
    private static User toUser(ServerUser serverUser) {
        User user = new User();
        user.id = serverUser.id;
        user.nick = serverUser.nick;
        user.isVip = serverUser.vipLevel > 0;
        user.headUrl = serverUser.headUrl;
        return user;
    }

    /**
     * Math.random() * 9e9 stays below 9e9, so the result runs from 1000000000 to 9999999999,
     * always ten digits.
     */
    private static long makeRandomNo() {
        return 1000000000L + (long) (Math.random() * 9e9);
    }

    /**
     * Builds a blog stamped now under category "edu" with text from one of the five topic files,
     * and adds up to 109 comments for it to mCommentList. It then generates 0 to 9 replies for
     * each of the six newest entries in mCommentList; when this blog drew fewer than six comments,
     * some of those belong to older blogs. The blog itself is not stored here; publishBlog()
     * appends it.
     */
    private static Blog makeBlog() {
        List<Topic> labels = mTopicList;
        Random random = new Random();
        List<ServerUser> users = mUserList;
        List<String[]> images = makeBlogImageList();
        int userLen = users.size();

        Blog blog = new Blog(makeGlobalId(), toUser(users.get(random.nextInt(userLen))),
                System.currentTimeMillis(), "edu", labels.get(random.nextInt(labels.size())).name);
        blog.forwardCount = random.nextInt(13);
        blog.likeCount = random.nextInt(50);
        blog.content = makeBlogContent(random.nextInt(5));
        if (random.nextInt(10) > 0) {
            blog.images = images.get(random.nextInt(images.size()));
        }
        blog.type = Blog.TYPE_NORMAL;
        mCommentList.addAll(makeCommentList(blog, random.nextInt(110)));
        for (int i = mCommentList.size() - 1, commentCount = 0; i >= 0; i--) {
            List<Reply> replyList = makeReplyList(mCommentList.get(i), random.nextInt(10));
            mReplyList.addAll(replyList);
            // Pre-increment: the break comes after the sixth comment is handled, so six comments
            // get replies, or fewer if the list is shorter.
            if (++commentCount > 5) {
                break;
            }
        }
        return blog;
    }

    /**
     * Appending keeps mBlogList in time order because the new blog is stamped with the current
     * time.
     */
    public static void publishBlog() {
        mBlogList.add(makeBlog());
    }

    /**
     * Stores a blog by the given user, stamped now and appended so it becomes the newest. Its
     * images are a random group from the built-in pool, topicName and type are not set, fromUser
     * is null when no user has that id, and no comments or replies are generated.
     */
    public static Blog publishBlog(int userId, String content, String[] images, String category) {
        List<String[]> imagesList = makeBlogImageList();
        Blog blog = new Blog();
        blog.id = makeGlobalId();
        blog.fromUser = findUser(userId);
        blog.publishTime = System.currentTimeMillis();
        blog.content = content;
        blog.images = imagesList.get(mRandom.nextInt(imagesList.size()));
        blog.categoryCode = category;
        mBlogList.add(blog);
        return blog;
    }

    /**
     * Returns a new User copy of the first stored user with that id, or null.
     */
    public static User findUser(int userId) {
        for (ServerUser user : mUserList) {
            if (user.id == userId) {
                return toUser(user);
            }
        }
        return null;
    }

    /**
     * One rank per user in list order, each with a random score from 0 to 9999.
     */
    public static List<Rank> makeRankList() {
        List<Rank> list = new ArrayList<>();
        for (int i = 0; i < mUserList.size(); i++) {
            Rank rank = new Rank(toUser(mUserList.get(i)), mRandom.nextInt(10000));
            list.add(rank);
        }
        return list;
    }

    /**
     * A random UUID with its dashes removed, giving 32 hex characters.
     */
    private static String makeGlobalId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Reads guard/topic<index+1>.txt under the storage directory as UTF-8 text, so index 0 reads
     * topic1.txt. Returns an empty string when FileUtils.getStorageDir gives null, and null when
     * opening or reading fails, since content keeps its initial value after the caught exception.
     */
    private static String makeBlogContent(int index) {
        File sdcardDir = FileUtils.getStorageDir();
        if (sdcardDir == null) {
            return "";
        }
        File folder = new File(sdcardDir, "guard");
        File file = new File(folder.getAbsolutePath() + "/topic" + (index + 1) + ".txt");
        FileInputStream fis = null;
        String content = null;
        try {
            // The buffer is sized to the whole file and a single read call fills it.
            byte[] buffer = new byte[(int) file.length()];
            fis = new FileInputStream(file);
            int length = fis.read(buffer);
            content = new String(buffer, 0, length, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return content;
    }

    /**
     * Four topics, each with a name and cover image URL; blogs take their topicName from these
     * names.
     */
    private static List<Topic> makeTopicList() {
        List<Topic> labels = new ArrayList<>();
        labels.add(new Topic("数码", "https://img.ivsky.com/img/tupian/pre/201811/08/yiliang_zixingche-001.jpg"));
        labels.add(new Topic("宝宝萌照", "https://img.ivsky.com/img/tupian/pre/201810/31/gangkou-001.jpg"));
        labels.add(new Topic("旅行", "https://img.ivsky.com/img/tupian/pre/201810/20/linjianxiaolu-001.jpg"));
        labels.add(new Topic("睡前讲故事", "https://img.ivsky.com/img/tupian/pre/201810/31/gangkou-006.jpg"));
        return labels;
    }

    /**
     * Makes size comments on the blog with ascending times, random authors from mUserList and the
     * blog author as target, none with replies yet. It overwrites blog.CommentCount with size, so
     * the count reflects only the latest batch for that blog.
     */
    private static List<Comment> makeCommentList(Blog blog, int size) {
        List<Comment> comments = new ArrayList<>();
        List<String> contentList = makeCommentContentList();
        long[] timeArray = makeTimeArray(size, 10);
        Random random = new Random();

        for (int i = 0; i < size; i++) {
            Comment comment = new Comment();
            comment.id = makeGlobalId();
            comment.blogId = blog.id;
            comment.fromUser = toUser(mUserList.get(random.nextInt(mUserList.size())));
            comment.toUser = blog.fromUser;
            comment.publishTime = timeArray[i];
            comment.content = contentList.get(random.nextInt(contentList.size()));
            comment.ReplyCount = 0;
            comment.likeCount = random.nextInt(15);
            comments.add(comment);
        }
        blog.CommentCount = size;
        return comments;
    }

    /**
     * Returns size random times between the start given by
     * DateTimeUtils.getTimeOfIntervalDate(now, -interval) and now, inclusive, sorted ascending so
     * index order is time order; the stored lists rely on this for their newest-last order. Size 0
     * gives an empty array.
     */
    private static long[] makeTimeArray(int size, int interval) {
        long[] timeArray = new long[size];
        long from = DateTimeUtils.getTimeOfIntervalDate(System.currentTimeMillis(), -interval);
        long to = System.currentTimeMillis();
        for (int i = 0; i < size; i++) {
            timeArray[i] = (long) ((to - from + 1) * Math.random()) + from;
        }
        Arrays.sort(timeArray);
        return timeArray;
    }

    private static int makeUserId() {
        // ranges from 1000000000 up to Integer.MAX_VALUE
        int userId = User.FIRST_USER_ID + (int) (Math.random() * (Integer.MAX_VALUE - User.FIRST_USER_ID + 1));
        return userId;
    }

    private static Blog copyBlog(Blog blog) {
        Blog newBlog = new Blog();
        newBlog.id = blog.id;
        newBlog.fromUser = copyUser(blog.fromUser);
        newBlog.publishTime = blog.publishTime;
        newBlog.categoryCode = blog.categoryCode;
        newBlog.topicName = blog.topicName;
        newBlog.type = blog.type;
        newBlog.content = blog.content;
        newBlog.images = blog.images;
        newBlog.forwardCount = blog.forwardCount;
        newBlog.CommentCount = blog.CommentCount;
        newBlog.likeCount = blog.likeCount;
        newBlog.isFavored = blog.isFavored;
        return newBlog;
    }

    private static User copyUser(User user) {
        User newUser = new User();
        newUser.id = user.id;
        newUser.nick = user.nick;
        newUser.headUrl = user.headUrl;
        newUser.isVip = user.isVip;
        return newUser;
    }
}
