// Stand-in for the content, learner-state and AI endpoints of the Galvaren app's server (not
// reachable here). Answers are built from what was posted and from stubs/data; the shapes are
// listed in StubServer's header comment.
package ir.galvaren.stubs;

import com.google.gson.*;
import java.io.ByteArrayOutputStream;
import java.nio.*;
import java.time.*;
import java.util.*;
import java.util.function.UnaryOperator;
import java.util.regex.Pattern;
import static ir.galvaren.stubs.StubServer.*;

final class Content {
    /** Outbox key -> UserWordEntity field; entity names are accepted as they are. */
    static final Map<String, String> RENAME = Map.of("example_sentence", "exampleSentence", "leitner_stage", "leitnerStage",
            "last_reviewed", "lastReviewedAt", "nextReviewDate", "nextReviewAt", "correct_count", "correctCount",
            "incorrect_count", "incorrectCount", "review_history", "reviewHistory");
    static final String NEW_WORD = "{meaning:'', partOfSpeech:'', phonetic:'', exampleSentence:'', status:'learning',"
            + " leitnerStage:1, lastReviewedAt:0, nextReviewAt:0, correctCount:0, incorrectCount:0, reviewHistory:[]}";

    final StubServer s;

    Content(StubServer s) { this.s = s; }

    Object route(String m, String p, Map<String, String> q, JsonObject b, String who) {
        String[] seg = p.split("/");
        if (seg.length == 3 && seg[0].equals("lessons") && seg[2].equals("quiz") && m.matches("GET|POST"))
            return quiz(seg[1], m.equals("POST") ? b : null);
        if (seg.length == 2 && seg[0].equals("ebooks") && m.equals("GET")) return ebook(seg[1]);
        JsonObject u = s.user(who);
        return switch (m + " " + p) {
            case "GET roadmap" -> roadmap(u);
            case "POST roadmap/progress" -> roadmapProgress(b, u);
            case "GET topics" -> ok("topics", s.seed.get("topics"));
            case "GET lessons" -> q.containsKey("id")
                    ? ok("lesson", lesson(lessonById(q.get("id")), !"false".equals(q.get("full")), u)) : lessons(q, u);
            case "GET lessons/progress" -> ok("progress", values(u, "progress"));
            case "POST lessons/progress" -> saveProgress(b, u);
            case "POST lessons/like" -> like(b, u);
            case "POST lessons/vocab-pack" -> vocabPack(b);
            case "GET notifications" -> ok("notifications", s.seed.get("notifications"));
            case "GET app-version" -> merge(ok("latestVersion", s.seed.getAsJsonObject("appVersion").get("versionName")),
                    withUrls(s.seed.getAsJsonObject("appVersion"), "apkUrl"));
            case "GET vocab" -> ok("count", u.getAsJsonObject("words").size(), "words", values(u, "words"));
            case "POST vocab" -> saveVocab(b, u);
            case "GET gamification/sync" -> merge(ok(), u.getAsJsonObject("stats"));
            case "POST gamification/sync" -> saveStats(b, u);
            case "GET dictation/sentences" -> dictation(q, u);
            case "POST dictation/seen" -> seen(b, u);
            case "POST tts" -> wav(need(str(b, "text"), "متنی فرستاده نشد."));
            case "POST translate" -> translate(b);
            case "POST fono/chat" -> fono(b, who);
            case "GET fono/sessions" -> ok("sessions", values(u, "fono"));
            case "GET shadowing/suggested-videos" -> ok("videos", list("shadowingVideos", v -> withUrls(v, "audioUrl", "thumbnail")));
            case "POST shadowing/translate-sentence" -> translateSentence(b);
            case "POST shadowing/evaluate" -> evaluate(b);
            default -> null;
        };
    }

    // ---- roadmap and lessons ----

    JsonObject roadmap(JsonObject u) {
        return ok("nodes", list("roadmap", n -> merge(n, obj("isCompleted", u.getAsJsonArray("completedNodes").contains(n.get("nodeId"))))));
    }

    JsonObject roadmapProgress(JsonObject b, JsonObject u) {
        JsonArray ids = b.get("completedNodeIds") instanceof JsonArray a ? a.deepCopy() : new JsonArray();
        if (b.has("nodeId")) ids.add(b.get("nodeId"));
        if (ids.isEmpty()) throw err(400, "شناسه‌ی گره فرستاده نشد.");
        JsonArray done = u.getAsJsonArray("completedNodes");
        for (JsonElement id : ids) {
            JsonPrimitive node = new JsonPrimitive(id.getAsString());
            if (s.seed.getAsJsonArray("roadmap").asList().stream().noneMatch(n -> n.getAsJsonObject().get("nodeId").equals(node)))
                throw err(404, "گره نقشه‌ی راه پیدا نشد: " + node.getAsString());
            done.remove(node);
            if (!"false".equals(str(b, "completed"))) done.add(node);
        }
        return ok("completedNodeIds", done);
    }

    JsonObject lessonById(String id) {
        for (JsonElement e : s.seed.getAsJsonArray("lessons")) if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        throw err(404, "درس پیدا نشد: " + id);
    }

    static String text(JsonObject lesson) {
        StringJoiner j = new StringJoiner(" ");
        if (lesson.get("pages") instanceof JsonArray pages) pages.forEach(pg -> j.add(str(pg.getAsJsonObject(), "text")));
        return lesson.has("text") ? str(lesson, "text") : j.toString();
    }

    JsonObject lesson(JsonObject l, boolean full, JsonObject u) {
        String id = str(l, "id");
        JsonObject pr = u.getAsJsonObject("progress").getAsJsonObject(id), c = merge(obj("imageUrl", null, "pagesUrl", null,
                "videoId", null, "pages", null, "timestamps", null), withUrls(l, "audioUrl", "imageUrl"));
        merge(c, obj("text", text(l), "totalWords", words(text(l)).size(), "likesCount", likes(id), "liked",
                u.getAsJsonObject("liked").has(id), "progressPercent", pr == null ? 0 : pr.get("progressPercent"),
                "currentPage", pr == null ? 0 : pr.get("currentPage")));
        if (!full) List.of("text", "pages", "timestamps").forEach(c::remove);
        return c;
    }

    JsonObject lessons(Map<String, String> q, JsonObject u) {
        String tab = q.getOrDefault("tab", "premade");
        JsonArray out = new JsonArray();
        for (JsonElement e : s.seed.getAsJsonArray("lessons")) {
            boolean rm = e.getAsJsonObject().get("isRoadmap").getAsBoolean();
            if (out.size() < qint(q.get("limit"), 80) && (tab.equals("all") || tab.equals(rm ? "roadmap" : "premade")))
                out.add(lesson(e.getAsJsonObject(), false, u));
        }
        return ok("tab", tab, "lessons", out);
    }

    JsonObject saveProgress(JsonObject b, JsonObject u) {
        for (JsonObject op : ops(b, "items")) {
            String id = need(str(op, "lessonId"), "شناسه‌ی درس فرستاده نشد.");
            u.getAsJsonObject("progress").add(id, obj("lessonId", id, "progressPercent", Math.max(0, Math.min(100, num(op, "progressPercent", 0))),
                    "currentPage", num(op, "currentPage", 0), "pageCount", num(op, "pageCount", 0), "updatedAt", System.currentTimeMillis()));
        }
        return ok("progress", values(u, "progress"));
    }

    int likes(String id) {
        return (int) num(lessonById(id), "likesCount", 0) + (int) s.users.values().stream().filter(x -> x.getAsJsonObject("liked").has(id)).count();
    }

    JsonObject like(JsonObject b, JsonObject u) {
        String id = str(lessonById(str(b, "lessonId")), "id");
        JsonObject liked = u.getAsJsonObject("liked");
        boolean now = b.has("liked") ? Boolean.parseBoolean(str(b, "liked")) : !liked.has(id);
        if (now) liked.addProperty(id, true); else liked.remove(id);
        return ok("lessonId", id, "liked", now, "likesCount", likes(id));
    }

    JsonObject quiz(String id, JsonObject b) {
        if (b == null && s.quizzes.containsKey(id)) return ok("lessonId", id, "questions", s.quizzes.get(id));
        String text = b == null || str(b, "text").isBlank() ? text(lessonById(id)) : str(b, "text");
        JsonArray qs = buildQuiz(text, (int) (b == null ? 5 : num(b, "count", 5)));
        if (qs.isEmpty()) throw err(422, "متن برای ساختن آزمون کافی نیست.");
        s.quizzes.put(id, qs);
        return ok("lessonId", id, "questions", qs);
    }

    /** Per sentence, its longest unused word (4+ letters) is blanked; other words of the text are the wrong options. */
    JsonArray buildQuiz(String text, int count) {
        List<String> pool = new ArrayList<>(new LinkedHashSet<>(lower(words(text)))), used = new ArrayList<>();
        pool.removeIf(w -> w.length() < 4);
        JsonArray out = new JsonArray();
        for (String sentence : text.trim().split("(?<=[.!?])\\s+")) {
            String best = "";
            for (String w : lower(words(sentence))) if (w.length() > Math.max(3, best.length()) && !used.contains(w)) best = w;
            if (best.isEmpty() || out.size() >= count) continue;
            used.add(best);
            List<String> opts = new ArrayList<>(List.of(best));
            for (int i = 0; opts.size() < 4 && i < pool.size(); i++) {
                String o = pool.get(Math.floorMod(best.hashCode() + i, pool.size()));
                if (!opts.contains(o)) opts.add(o);
            }
            Collections.shuffle(opts, new Random(best.hashCode()));
            JsonObject d = dict(best);
            out.add(obj("question", sentence.replaceFirst("(?i)(?<![a-z'])" + Pattern.quote(best) + "(?![a-z'])", "_____"),
                    "options", opts, "correctIndex", opts.indexOf(best), "explanationFa", "در متن درس: «" + sentence + "»"
                            + (d == null ? "" : " — «" + best + "» یعنی «" + str(d, "fa") + "».")));
        }
        return out;
    }

    JsonObject vocabPack(JsonObject b) {
        String text = str(b, "text").isBlank() ? text(lessonById(str(b, "lessonId"))) : str(b, "text");
        Map<String, JsonObject> items = new LinkedHashMap<>();
        for (String w : lower(words(text))) {
            JsonObject d = dict(w);
            if (d == null || !items.containsKey(str(d, "word")) && items.size() >= num(b, "limit", 12)) continue;
            JsonArray forms = items.computeIfAbsent(str(d, "word"), k -> obj("word", k, "matchForms", new JsonArray(),
                    "contextMeaningFa", d.get("fa"), "meaningFa", d.get("fa"), "meaningEn", d.get("def"), "partOfSpeech", d.get("pos"),
                    "phonetic", d.get("ipa"), "phoneticUs", d.get("ipa"), "phoneticUk", d.get("ipa"), "exampleEn", d.get("example"),
                    "exampleFa", d.get("exampleFa"), "usAudioUrl", null, "ukAudioUrl", null, "exampleAudioUrl", null)).getAsJsonArray("matchForms");
            if (!forms.contains(new JsonPrimitive(w))) forms.add(w);
        }
        return ok("lessonId", str(b, "lessonId"), "words", items.values());
    }

    JsonElement ebook(String id) {
        if (lessonById(id).get("pages") instanceof JsonArray pages) return pages;
        throw err(404, "این درس صفحه ندارد: " + id);
    }

    // ---- learner state ----

    JsonObject saveVocab(JsonObject b, JsonObject u) {
        JsonObject words = u.getAsJsonObject("words");
        List<JsonObject> ops = ops(b, "ops");
        long now = System.currentTimeMillis();
        for (JsonObject op : ops) {
            String action = str(op, "action").isEmpty() ? "upsert" : str(op, "action");
            String word = need(str(op, "word").trim().toLowerCase(Locale.ROOT), "واژه خالی است.");
            if (action.equals("delete")) { words.remove(word); continue; }
            if (!action.matches("upsert|mark_known")) throw err(400, "عملیات ناشناخته: " + action);
            JsonObject w = words.has(word) ? words.getAsJsonObject(word) : merge(obj("word", word), merge(parse(NEW_WORD), obj("nextReviewAt", now)));
            op.entrySet().forEach(e -> {
                String k = RENAME.getOrDefault(e.getKey(), e.getKey());
                if (w.has(k) && !k.equals("word") && !e.getValue().isJsonNull())
                    w.add(k, k.endsWith("At") ? new JsonPrimitive(millis(e.getValue().getAsString())) : e.getValue());
            });
            if (action.equals("mark_known")) w.addProperty("status", "known");
            w.addProperty("updatedAt", now);
            words.add(word, w);
        }
        return ok("applied", ops.size(), "count", words.size());
    }

    JsonObject saveStats(JsonObject b, JsonObject u) {
        JsonObject st = u.getAsJsonObject("stats");
        for (String k : List.of("xp", "streakDays", "wordsReviewedToday", "lessonsCompleted"))
            if (b.has(k)) st.addProperty(k, Math.max(0, num(b, k, 0)));
        if (b.has("xpDelta")) merge(st, obj("xp", Math.max(0, num(st, "xp", 0) + num(b, "xpDelta", 0)), "lastStudyDate", LocalDate.now().toString()));
        if (b.has("lastStudyDate")) st.addProperty("lastStudyDate", str(b, "lastStudyDate"));
        return merge(ok(), st);
    }

    JsonObject dictation(Map<String, String> q, JsonObject u) {
        String level = q.getOrDefault("level", "all"), source = q.getOrDefault("source", "all");
        List<String> exclude = List.of(q.getOrDefault("exclude", "").split(","));
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject d : list("dictation", d -> merge(obj("accent", "US", "sourceType", "preset", "mediaType", "audio",
                "movieTitle", null, "characterName", null), withUrls(d, "audioUrl", "videoUrl"))))
            if (!exclude.contains(str(d, "id")) && (isAll(level) || level.equalsIgnoreCase(str(d, "level")))
                    && (isAll(source) || source.equals(str(d, "sourceType")) || source.equals(str(d, "mediaType")))) all.add(d);
        all.sort(Comparator.comparing(d -> u.getAsJsonArray("seen").contains(d.get("id"))));
        return ok("total", all.size(), "sentences", all.subList(0, Math.min(qint(q.get("limit"), 25), all.size())));
    }

    JsonObject seen(JsonObject b, JsonObject u) {
        JsonArray ids = b.get("ids") instanceof JsonArray a ? a.deepCopy() : new JsonArray(), seen = u.getAsJsonArray("seen");
        if (b.has("id")) ids.add(b.get("id"));
        if (ids.isEmpty()) throw err(400, "شناسه‌ی جمله فرستاده نشد.");
        ids.forEach(id -> { if (!seen.contains(new JsonPrimitive(id.getAsString()))) seen.add(id.getAsString()); });
        return ok("seenCount", seen.size());
    }

    // ---- AI stand-ins ----

    /** The word list entry for a word or a simple inflection of it (walks, walked, walking). */
    JsonObject dict(String word) {
        String l = word.toLowerCase(Locale.ROOT);
        for (String t : new String[]{l, l.replaceAll("ies$", "y"), l.replaceAll("e?s$", ""), l.replaceAll("s$", ""),
                l.replaceAll("e?d$", ""), l.replaceAll("ing$", ""), l.replaceAll("ing$", "e")})
            for (JsonElement e : s.seed.getAsJsonArray("words")) if (str(e.getAsJsonObject(), "word").equals(t)) return e.getAsJsonObject();
        return null;
    }

    JsonObject translate(JsonObject b) {
        String w = need(str(b, "word").trim().replaceAll("^[^\\p{L}']+|[^\\p{L}']+$", ""), "واژه‌ای فرستاده نشد.");
        JsonObject d = dict(w), e = d == null ? new JsonObject() : d;
        String fa = d == null ? "«" + w + "» (در واژه‌نامه‌ی آزمایشی نیست)" : str(d, "fa");
        boolean inContext = d != null && str(b, "context").toLowerCase().contains(w.toLowerCase());
        return ok("found", d != null, "word", w, "translation", fa, "contextualMeaning", inContext ? "در این جمله: " + fa : "",
                "partOfSpeech", str(e, "pos"), "level", str(e, "level"), "ipaUs", str(e, "ipa"), "ipaUk", str(e, "ipa"),
                "aryanpurPhonetic", "", "sensesList", d == null ? List.of() : List.of(obj("pos", e.get("pos"), "domain", "",
                        "fa", fa, "enDef", e.get("def"), "exEn", e.get("example"), "exFa", e.get("exampleFa"))),
                "englishDefs", d == null ? List.of() : List.of(obj("source", "Galvaren stub dictionary", "pos", e.get("pos"),
                        "level", e.get("level"), "grammar", "", "def", e.get("def"), "examples", List.of(str(e, "example")))),
                "collocationCategories", List.of(), "collocations", List.of(),
                "synonyms", e.has("synonyms") ? e.get("synonyms") : List.of(), "commonError", null, "detectedPhrase", null,
                "etymology", null, "moinDefinition", "", "faToEnEquivalents", List.of(), "example", str(e, "example"),
                "exampleTranslation", str(e, "exampleFa"), "lemma", d == null ? w.toLowerCase() : str(d, "word"),
                "thesaurusTopics", List.of(), "sources", List.of(d == null ? "بازتاب ورودی" : "واژه‌نامه‌ی آزمایشی"), "isFromOnlineApi", true);
    }

    JsonObject fono(JsonObject b, String who) {
        String msg = need(str(b, "message").trim(), "پیام خالی است.");
        JsonObject scenarios = s.seed.getAsJsonObject("scenarios");
        String sc = scenarios.has(str(b, "scenario")) ? str(b, "scenario") : "free_chat";
        int turns = 0;
        if (b.get("history") instanceof JsonArray h) for (JsonElement e : h) if (e instanceof JsonObject o && str(o, "role").equals("user")) turns++;
        turns = Math.max(turns, 1);
        JsonObject next = scenarios.getAsJsonArray(sc).get((turns - 1) % scenarios.getAsJsonArray(sc).size()).getAsJsonObject();
        boolean persian = msg.matches("(?s).*\\p{IsArabic}.*");
        String fixed = persian ? msg : msg.replaceAll("(?<![\\p{L}'])i(?!\\p{L})", "I");
        List<String> why = new ArrayList<>();
        if (!fixed.equals(msg)) why.add("ضمیر «I» همیشه با حرف بزرگ نوشته می‌شود.");
        if (!persian && Character.isLowerCase(fixed.charAt(0))) {
            fixed = Character.toUpperCase(fixed.charAt(0)) + fixed.substring(1);
            why.add("جمله با حرف بزرگ شروع می‌شود.");
        }
        if (!persian && !fixed.matches("(?s).*[.!?]$")) {
            fixed += fixed.matches("(?i)(what|where|when|why|who|how|do|does|did|is|are|can|could|would|will)\\b.*") ? "?" : ".";
            why.add("جمله با نقطه یا علامت سؤال تمام می‌شود.");
        }
        boolean wrong = !why.isEmpty();
        String reply = (persian ? "Let's say that in English! " : wrong ? "Good try! Better: \"" + fixed + "\" "
                : "Great! \"" + msg + "\" is correct. ") + str(next, "en");
        String fa = (persian ? "بیا همین را به انگلیسی بگوییم! " : wrong ? "تلاش خوبی بود! شکل درست: «" + fixed + "» "
                : "عالی! «" + msg + "» درست است. ") + str(next, "fa");
        JsonObject tip = null;
        for (String w : words(msg)) if (dict(w) != null && (tip == null || w.length() > str(tip, "word").length())) tip = dict(w);
        JsonObject sessions = s.user(who).getAsJsonObject("fono");
        int count = sessions.has(sc) ? (int) num(sessions.getAsJsonObject(sc), "messageCount", 0) : 0;
        sessions.add(sc, obj("id", sc, "scenario", sc, "level", str(b, "level"), "messageCount", count + 2, "lastMessage", msg,
                "lastReply", reply, "updatedAt", System.currentTimeMillis()));
        return ok("reply", reply, "translationFa", fa, "correctionOriginal", wrong ? msg : "", "correctionFixed", wrong ? fixed : "",
                "correctionExplanationFa", String.join(" ", why), "isCorrectPraise", wrong || persian ? "" : "آفرین! جمله‌ات درست بود.",
                "tipFa", tip == null ? "نکته: با جمله‌های کوتاه و کامل تمرین کن." : "نکته‌ی واژگان: «" + str(tip, "word") + "» یعنی «" + str(tip, "fa") + "».",
                "sessionId", sc);
    }

    JsonObject translateSentence(JsonObject b) {
        List<String> out = new ArrayList<>();
        int known = 0;
        for (String w : words(need(str(b, "text"), "جمله‌ای فرستاده نشد."))) {
            JsonObject d = dict(w);
            known += d == null ? 0 : 1;
            out.add(d == null ? w : str(d, "fa").split("،")[0]);
        }
        return ok("translationFa", String.join(" ", out), "knownWords", known, "totalWords", out.size());
    }

    JsonObject evaluate(JsonObject b) {
        List<String> target = lower(words(str(b, "target"))), spoken = lower(words(str(b, "spoken"))), missed = new ArrayList<>();
        if (target.isEmpty()) throw err(400, "جمله‌ی هدف فرستاده نشد.");
        int hit = 0;
        for (String w : target) if (spoken.remove(w)) hit++; else if (!missed.contains(w)) missed.add(w);
        int score = Math.round(100f * hit / target.size());
        return ok("score", score, "fluency", score >= 90 ? "عالی" : score >= 70 ? "خوب" : score >= 40 ? "متوسط" : "نیاز به تمرین",
                "mispronounced", missed, "feedback", missed.isEmpty() ? "همه‌ی واژه‌ها را درست گفتی؛ آفرین!"
                        : hit + " از " + target.size() + " واژه درست بود. این‌ها را دوباره تمرین کن: " + String.join("، ", missed));
    }

    /** 8 kHz 8-bit mono WAV: one short tone per word of the text, about 10 seconds at most. */
    static byte[] wav(String text) {
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        for (String w : text.trim().split("\\s+")) {
            int n = 1600 + 160 * Math.min(w.length(), 12), f = 300 + 40 * (w.length() % 8);
            for (int i = 0; i < n + 480; i++)
                pcm.write(i >= n ? 128 : 128 + (int) (60 * Math.sin(2 * Math.PI * f * i / 8000) * Math.min(1.0, Math.min(i, n - i) / 200.0)));
            if (pcm.size() > 80_000) break;
        }
        byte[] d = pcm.toByteArray();
        return ByteBuffer.allocate(44 + d.length).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".getBytes()).putInt(36 + d.length)
                .put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(d.length).put(d).array();
    }

    // ---- small helpers ----

    /** Copies of a data array's objects, each passed through f. */
    List<JsonObject> list(String key, UnaryOperator<JsonObject> f) {
        List<JsonObject> out = new ArrayList<>();
        s.seed.getAsJsonArray(key).forEach(e -> out.add(f.apply(e.getAsJsonObject().deepCopy())));
        return out;
    }

    /** A copy with the named media fields made absolute (null when missing). */
    JsonObject withUrls(JsonObject o, String... keys) {
        JsonObject c = o.deepCopy();
        for (String k : keys) c.add(k, GSON.toJsonTree(s.url(o.get(k))));
        return c;
    }

    static List<String> words(String text) {
        List<String> out = new ArrayList<>();
        for (String w : text.split("[^A-Za-z']+")) if (!(w = w.replaceAll("^'+|'+$", "")).isEmpty()) out.add(w);
        return out;
    }

    static List<String> lower(List<String> ws) {
        ws.replaceAll(w -> w.toLowerCase(Locale.ROOT));
        return ws;
    }

    static JsonArray values(JsonObject u, String key) {
        JsonArray a = new JsonArray();
        u.getAsJsonObject(key).entrySet().forEach(e -> a.add(e.getValue()));
        return a;
    }

    /** {key:[..]} batches, or the body itself as the only item. */
    static List<JsonObject> ops(JsonObject b, String key) {
        if (!(b.get(key) instanceof JsonArray a)) return List.of(b);
        List<JsonObject> out = new ArrayList<>();
        a.forEach(e -> { if (e instanceof JsonObject o) out.add(o); });
        return out;
    }

    static String need(String v, String message) {
        if (v.isBlank()) throw err(400, message);
        return v;
    }

    static boolean isAll(String v) { return v.isBlank() || v.equals("all") || v.equals("همه"); }

    static int qint(String v, int def) {
        try { return v == null ? def : Math.max(0, Integer.parseInt(v)); }
        catch (NumberFormatException e) { throw err(400, "عدد نامعتبر: " + v); }
    }

    static long millis(String v) {
        try { return v.matches("\\d+") ? Long.parseLong(v) : Instant.parse(v).toEpochMilli(); }
        catch (RuntimeException e) { throw err(400, "تاریخ نامعتبر: " + v); }
    }
}
