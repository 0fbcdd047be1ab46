/*
 * Answers forum protocol calls from memory, loaded once from a data file: the constructor builds
 * users, forums, topics, conversations, subscriptions and read marks, and call() reads or changes
 * them under one lock. New topics and conversations live only in memory and are gone when the
 * process ends. The signed-in user is one field shared by every caller, so a login from any client
 * changes who all clients act as, unlike a real forum server, which keeps a separate session for
 * each client.
 */
package forumserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Predicate;

/**
 * The stand-in server's in-memory forum and the protocol's methods on it ({@link #call}). It is loaded from
 * a plain UTF-8 data file: one record a line, fields separated by '|', '#' lines and blank lines skipped.
 * <pre>
 * config|guest_search 0/1|unread 0/1
 * user|id|name|password|avatar url or empty
 * forum|id|parent id (0 = top level)|name|description|sub_only 0/1
 * topic|id|forum id|author id|post time|flags|views|likes|title|short content
 *       flags: any of P (pinned) A (announcement) C (closed) D (deleted), or - for none
 * reply|topic id|user id|time
 * subscribe|user id|topic|topic id      subscribe|user id|forum|forum id
 * read|user id|topic id
 * conversation|id|author id|member ids, comma-separated, author included|title
 * message|conversation id|user id|time|text
 * </pre>
 * Times are yyyy-MM-dd HH:mm in the default time zone. One user is signed in at a time.
 */
public class ForumData {
    static class User { String id, name, password, avatar; }
    static class Forum { String id, parent, name, description; boolean subOnly; }
    /** A topic or conversation: ordered by its latest activity, then id, newest first. */
    static class Item { String id; Date last = new Date(0); }
    static class Topic extends Item { String forum, author, flags, title, content; Date post; int views, likes, replies; Set<String> repliers = new HashSet<>(); }
    static class Conv extends Item { String author, title, text = ""; List<String> members; }
    static final Comparator<Item> LATEST = (a, b) -> a.last.equals(b.last)
            ? (a.id.length() != b.id.length() ? b.id.length() - a.id.length() : b.id.compareTo(a.id)) : b.last.compareTo(a.last);

    private static final List<String> NEED_USER = List.of("get_subscribed_topics", "get_subscribed_forums",
            "get_unread_topics", "subscribe_topic", "unsubscribe_topic", "get_conversations", "new_topic", "new_conversation");
    private boolean guestSearch, unread;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Forum> forums = new LinkedHashMap<>();
    private final Map<String, Topic> topics = new LinkedHashMap<>();
    private final Map<String, Conv> convs = new LinkedHashMap<>();
    private final Set<String> subscriptions = new HashSet<>(); // "user|topic|id" and "user|forum|id"
    private final Set<String> reads = new HashSet<>(); // "user|topic"
    private User user;

    public ForumData(File file) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "config": guestSearch = f[1].equals("1"); unread = f[2].equals("1"); break;
                case "user": User u = new User(); u.id = f[1]; u.name = f[2]; u.password = f[3]; u.avatar = f[4];
                    users.put(u.id, u); break;
                case "forum": Forum fo = new Forum(); fo.id = f[1]; fo.parent = f[2]; fo.name = f[3]; fo.description = f[4];
                    fo.subOnly = f[5].equals("1"); forums.put(fo.id, fo); break;
                case "topic": Topic t = new Topic(); t.id = f[1]; t.forum = f[2]; t.author = f[3]; t.post = t.last = format.parse(f[4]);
                    t.flags = f[5]; t.views = Integer.parseInt(f[6]); t.likes = Integer.parseInt(f[7]); t.title = f[8]; t.content = f[9];
                    topics.put(t.id, t); break;
                case "reply": Topic r = topics.get(f[1]); Date d = format.parse(f[3]);
                    r.replies++; r.repliers.add(f[2]); if (d.after(r.last)) r.last = d; break;
                case "subscribe": subscriptions.add(f[1] + "|" + f[2] + "|" + f[3]); break;
                case "read": reads.add(f[1] + "|" + f[2]); break;
                case "conversation": Conv c = new Conv(); c.id = f[1]; c.author = f[2]; c.title = f[4];
                    c.members = new ArrayList<>(Arrays.asList(f[3].split(","))); convs.put(c.id, c); break;
                case "message": Conv m = convs.get(f[1]); Date md = format.parse(f[3]);
                    if (!md.before(m.last)) { m.last = md; m.text = f[4]; } break;
                default: throw new IllegalArgumentException("Unknown record: " + line);
            }
        }
    }

    /** Runs one protocol method; null when there is no such method. */
    public synchronized Map<String, Object> call(String method, Object[] p) {
        if (user == null && NEED_USER.contains(method)) return fail("Please sign in first");
        switch (method) {
            case "get_config": return ok("guest_search", guestSearch, "unread", unread);
            case "get_forums": return ok("forums", forumList(f -> true));
            case "get_topics": {
                String forumId = s(p[0]), mode = s(p[3]); // a pinned announcement counts as an announcement
                if (!forums.containsKey(forumId)) return fail("Forum not found");
                return page(select(topics.values(), t -> t.forum.equals(forumId)
                        && mode.equals(has(t, "A") ? "ANN" : has(t, "P") ? "TOP" : ""), mode.isEmpty()), "topics", p[1], p[2]);
            }
            case "get_subscribed_topics":
                return latest(t -> subscriptions.contains(user.id + "|topic|" + t.id), p[0], p[1]);
            case "get_subscribed_forums": return ok("forums", forumList(f -> subscriptions.contains(user.id + "|forum|" + f.id)));
            case "get_participated_topics": {
                User u = findUser(p[0], p[1]);
                if (u == null) return fail("User not found");
                return latest(t -> t.author.equals(u.id) || t.repliers.contains(u.id), p[2], p[3]);
            }
            case "get_unread_topics": return latest(this::isNew, p[0], p[1]);
            case "get_latest_topics": return latest(t -> true, p[0], p[1]);
            case "get_user_topics": case "get_user_reply_topics": {
                User u = findUser(p[0], p[1]);
                if (u == null) return fail("User not found");
                boolean started = method.equals("get_user_topics");
                return ok("topics", structs(select(topics.values(), t -> started ? t.author.equals(u.id) : t.repliers.contains(u.id), true)));
            }
            case "search_topics": {
                if (user == null && !guestSearch) return fail("Please sign in to search");
                String q = s(p[0]).trim().toLowerCase();
                if (q.isEmpty()) return fail("Nothing to search for");
                return latest(t -> t.title.toLowerCase().contains(q) || t.content.toLowerCase().contains(q), p[1], p[2]);
            }
            case "subscribe_topic": case "unsubscribe_topic": {
                if (!topics.containsKey(s(p[0]))) return fail("Topic not found");
                String key = user.id + "|topic|" + s(p[0]);
                if (method.equals("subscribe_topic")) subscriptions.add(key); else subscriptions.remove(key);
                return ok();
            }
            case "get_conversations": return page(select(convs.values(), c -> c.members.contains(user.id), true), "conversations", p[0], p[1]);
            case "login": {
                user = null;
                for (User u : users.values()) if (u.name.equals(s(p[0])) && u.password.equals(s(p[1]))) user = u;
                return user == null ? fail("Wrong user name or password") : ok("user_id", user.id, "user_name", user.name);
            }
            case "new_topic": {
                Forum f = forums.get(s(p[0]));
                if (f == null) return fail("Forum not found");
                if (f.subOnly) return fail("This forum takes no topics");
                if (s(p[1]).isBlank()) return fail("Please enter a subject");
                Topic t = new Topic();
                t.id = nextId(topics.keySet()); t.forum = f.id; t.author = user.id; t.post = t.last = new Date();
                t.flags = "-"; t.title = s(p[1]); t.content = s(p[2]);
                topics.put(t.id, t);
                return ok("topic_id", t.id);
            }
            case "new_conversation": {
                List<String> members = new ArrayList<>(List.of(user.id));
                for (Object o : (Object[]) p[0]) {
                    String name = s(o).trim();
                    if (name.isEmpty()) continue;
                    User u = findUser(name, "");
                    if (u == null) return fail("Unknown user: " + name);
                    if (!members.contains(u.id)) members.add(u.id);
                }
                if (members.size() < 2) return fail("Please enter a recipient");
                Conv c = new Conv();
                c.id = nextId(convs.keySet()); c.author = user.id; c.title = s(p[1]); c.members = members;
                c.last = new Date(); c.text = s(p[2]);
                convs.put(c.id, c);
                return ok("conv_id", c.id);
            }
            default: return null;
        }
    }

    private boolean has(Topic t, String flag) { return t.flags.contains(flag); }

    private boolean isNew(Topic t) { return user != null && !reads.contains(user.id + "|" + t.id); }

    /** The items passing the test, latest first or in file order. */
    private static <T extends Item> List<T> select(Collection<T> items, Predicate<T> test, boolean latestFirst) {
        List<T> list = new ArrayList<>();
        for (T i : items) if (test.test(i)) list.add(i);
        if (latestFirst) list.sort(LATEST);
        return list;
    }

    private Map<String, Object> latest(Predicate<Topic> test, Object start, Object end) {
        return page(select(topics.values(), test, true), "topics", start, end);
    }

    private static String nextId(Set<String> ids) {
        int max = 0;
        for (String id : ids) if (id.matches("\\d{1,9}")) max = Math.max(max, Integer.parseInt(id));
        return String.valueOf(max + 1);
    }

    private User findUser(Object name, Object id) {
        for (User u : users.values()) if (u.id.equals(s(id))) return u;
        for (User u : users.values()) if (u.name.equals(s(name)) && !u.name.isEmpty()) return u;
        return null;
    }

    private List<Map<String, Object>> forumList(Predicate<Forum> test) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Forum f : forums.values()) {
            if (!test.test(f)) continue;
            boolean fresh = false;
            for (Topic t : topics.values()) fresh |= t.forum.equals(f.id) && isNew(t);
            out.add(map("forum_id", f.id, "forum_name", f.name, "description", f.description, "parent_id", f.parent,
                    "sub_only", f.subOnly, "new_post", fresh));
        }
        return out;
    }

    private List<Object> structs(List<? extends Item> items) {
        List<Object> out = new ArrayList<>();
        for (Item i : items) out.add(i instanceof Topic ? topic((Topic) i) : conversation((Conv) i));
        return out;
    }

    private Map<String, Object> topic(Topic t) {
        User a = users.get(t.author);
        return map("topic_id", t.id, "forum_id", t.forum, "topic_title", t.title, "short_content", t.content,
                "topic_author_id", t.author, "topic_author_name", a == null ? "" : a.name, "icon_url", a == null ? "" : a.avatar,
                "post_time", t.post, "last_reply_time", t.last, "reply_number", t.replies, "view_number", t.views,
                "like_number", t.likes, "is_subscribed", user != null && subscriptions.contains(user.id + "|topic|" + t.id),
                "is_closed", has(t, "C"), "is_deleted", has(t, "D"), "is_sticky", has(t, "P"),
                "is_announcement", has(t, "A"), "new_post", isNew(t));
    }

    private Map<String, Object> conversation(Conv c) {
        Map<String, Object> parts = new HashMap<>();
        for (String id : c.members) {
            User u = users.get(id);
            if (u != null) parts.put(id, map("username", u.name.getBytes(StandardCharsets.UTF_8), "icon_url", u.avatar));
        }
        return map("conv_id", c.id, "conv_title", c.title, "conv_author_id", c.author, "last_conv_time", c.last,
                "short_content", c.text, "participants", parts);
    }

    /** The inclusive range [start, end] of a list, with its full size as "total". */
    private Map<String, Object> page(List<? extends Item> all, String key, Object start, Object end) {
        int from = Math.max(0, num(start)), to = Math.min(all.size() - 1, num(end));
        return ok("total", all.size(), key, structs(from <= to ? all.subList(from, to + 1) : List.of()));
    }

    private static int num(Object o) { return o instanceof Number ? ((Number) o).intValue() : Integer.parseInt(s(o).trim()); }

    private static String s(Object o) { return o == null ? "" : String.valueOf(o); }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = map(kv);
        m.put("result", true);
        m.put("result_text", "");
        return m;
    }

    private static Map<String, Object> fail(String message) { return map("result", false, "result_text", message); }
}
