// Stand-in for the Galvaren app's HTTP server, which is not reachable from here: serves the
// Retrofit interface data/remote/GalvarenApi.kt from memory, seeded from stubs/data/*.json.
// Sign-in and billing are in this file, content and AI in Content.java.
package ir.galvaren.stubs;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import static java.nio.charset.StandardCharsets.*;

/**
 * Base URL http://127.0.0.1:PORT/api/ (bound to 127.0.0.1 only; the emulator reaches it as 10.0.2.2).
 * Answers are JSON objects with "success" (except GET ebooks/{id}: a bare array; POST tts: WAV bytes).
 * Errors: 4xx/5xx + {"success":false,"message":"<Persian>","error":"<same>"}; 400 bad JSON or field,
 * 401 not signed in / unknown token, 403 refused, 404 unknown path or id, 409 duplicate, 422 invalid
 * input, 503 gateway down.
 * Auth: "Authorization: Bearer <token>" from verify-sms / verify-admin-password. No header (or an
 * empty token) = guest, whose state is shared as "guest". An unknown token gives 401, except on
 * auth/captcha, auth/send-sms, auth/verify-*. State is per phone, in memory, until reset().
 * "/media/.." URLs in the data come back absolute on the request's Host; GET /media/<f> serves
 * stubs/data/media. Objects shaped like a Kotlin DTO carry all its fields (Gson skips Kotlin defaults).
 * Numbers and booleans may be sent as strings too.
 *
 * SIGN-IN   USER = {id, phone, displayName, subscriptionTier:"free", tokensRemaining, isAdmin}
 *  GET  auth/captcha -> {question:"7 + 3 = ?", token}                           (OtpCaptchaChallenge)
 *  POST auth/send-sms {phone, captchaToken, captchaAnswer} -> {message, phone}; 422 phone not
 *       09xxxxxxxxx (+98, Persian digits ok); 400 wrong captcha (single-use). Prints "SMS code for PHONE: CODE".
 *  POST auth/verify-sms {phone, code} -> {requires2FA:false, token, user:USER}; 400 wrong code;
 *       admin phone -> {requires2FA:true, tempToken, phone, message}         (VerifyOtpOutcome.Requires2FA)
 *  POST auth/verify-admin-password {phone, tempToken, password} -> as verify-sms; 401 if wrong
 *  GET  auth/me -> {user:USER}
 * BILLING (never activates; tier stays "free"; everything but plans/gateway-info/settings needs sign-in)
 *  GET  subscription-plans -> {plans:[SubscriptionPlanDto]}
 *  GET  user/bank-cards -> {cards:[UserBankCardDto {id, maskedCard, bankName, holderName}]}
 *  POST user/bank-cards {cardNumber, holderName, bankName?} -> {card, cards, message}; 422 unless 16
 *       digits; 409 duplicate; bankName from the first 6 digits when not sent
 *  POST user/upload-receipt multipart file?, planId, amount, trackingCode, sourceCard, notes
 *       -> {message, receiptId, status:"pending_review"}; 422 unknown plan, or no file and no trackingCode
 *  GET  payment/gateway-info -> {enabled:false, gatewayName, message}
 *  POST payment/request -> 503.   POST subscription/claim-free -> 403
 *  POST user/transactions {planId, planPrice, submitManualNotice, trackingCode?} -> {transactionId,
 *       status:"pending", activated:false, planId, planTitle, basePrice, offset, payableAmount, trackingCode,
 *       + BankingDestinationDto fields, message}; one per user+plan; basePrice = the data's plan price;
 *       payableAmount unique over all users
 *  GET  admin/banking-settings -> BankingDestinationDto {destinationCard, destinationHolder, destinationBank, destinationAccount}
 * CONTENT (Content.java)
 *  GET  roadmap -> {nodes:[RoadmapNodeEntity fields, isCompleted for the caller]}
 *  POST roadmap/progress {nodeId | completedNodeIds:[..], completed?} -> {completedNodeIds}; 404 unknown node
 *  GET  topics -> {topics:[HomeTopicEntity]}
 *  GET  lessons?tab=premade|roadmap|all&limit=80 -> {tab, lessons:[LESSON without text, pages, timestamps]}
 *  GET  lessons?id=X&full=true -> {lesson:LESSON}. LESSON = {id, title, description, level, category, text,
 *       imageUrl, audioUrl, sourceType, pagesUrl, videoId, isPreset, isRoadmap, totalWords, likesCount,
 *       liked, progressPercent, currentPage, pages, timestamps}; pages (ebooks, else null) = [{text,
 *       translationFa, startSeconds, endSeconds}] -> pagesJson; timestamps (audio, else null) =
 *       [{text, start, end}] in seconds -> timestampsJson
 *  GET  lessons/progress -> {progress:[{lessonId, progressPercent, currentPage, pageCount, updatedAt}]}
 *  POST lessons/progress {lessonId, progressPercent, currentPage, pageCount} or {items:[..]} -> as GET
 *  GET  lessons/{id}/quiz -> {lessonId, questions:[LessonQuizQuestion]}
 *  POST lessons/{id}/quiz {text?, count?} -> same, built from text (else the lesson's), kept for GET
 *  POST lessons/like {lessonId, liked?} -> {lessonId, liked, likesCount}; toggles when liked is absent
 *  POST lessons/vocab-pack {lessonId | text, limit?} -> {lessonId, words:[RoadmapTargetVocabItem]}
 *  GET  ebooks/{id} -> [pages of that lesson]; 404 when it has none
 *  GET  notifications -> {notifications:[AppNotification]} (isImportant is the "important" flag)
 *  GET  app-version -> {versionCode:65, versionName, latestVersion, apkUrl, changelog, forceUpdate}
 *  GET  vocab -> {count, words:[UserWordEntity names, times in ms, reviewHistory:[..] -> reviewHistoryJson]}
 *  POST vocab  the outbox payload {action:"upsert"|"mark_known"|"delete", word, meaning, partOfSpeech,
 *       phonetic, example_sentence, status, leitner_stage, last_reviewed, nextReviewDate, correct_count,
 *       incorrect_count, review_history} (ISO or ms dates; entity names work too) or {ops:[..]};
 *       fields merge into the stored word -> {applied, count}
 *  GET  gamification/sync -> {xp, streakDays, wordsReviewedToday, lessonsCompleted, lastStudyDate}
 *  POST gamification/sync {those fields (absolute), xpDelta?} -> as GET
 *  GET  dictation/sentences?limit&level&source&exclude=id1,id2 -> {total, sentences:[{id, sentence,
 *       translationFa, level, sourceTitle, accent, sourceType, mediaType, movieTitle, characterName,
 *       audioUrl, videoUrl}]}; level/source absent or "all" = any; source matches sourceType or
 *       mediaType; unseen first
 *  POST dictation/seen {id | ids:[..]} -> {seenCount}
 *  POST tts {text} -> audio/wav (8 kHz, one beep per word)
 * AI (built from the input and the data's word list; no tokens are charged)
 *  POST translate {word, context?, mode?} -> RichDictEntry fields at top level + found; an unknown
 *       word echoes as translation "«word» (…)", found:false
 *  POST fono/chat {message, scenario, level, history:[{role, content}]} -> FonoChatResponse fields + tipFa, sessionId
 *  GET  fono/sessions -> {sessions:[{id, scenario, level, messageCount, lastMessage, lastReply, updatedAt}]}
 *  GET  shadowing/suggested-videos -> {videos:[SuggestedShadowingVideo + timestamps:[{text, start, end}] in
 *       seconds, the sentences to shadow -> timestampsJson]}
 *  POST shadowing/translate-sentence {text} -> {translationFa, knownWords, totalWords} (word by word)
 *  POST shadowing/evaluate {target, spoken} -> ShadowingEvaluation; score = % of target words spoken
 */
public class StubServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final String NEW_USER = "{words:{}, stats:{xp:0, streakDays:0, wordsReviewedToday:0, lessonsCompleted:0,"
            + " lastStudyDate:''}, completedNodes:[], progress:{}, liked:{}, cards:[], receipts:[], transactions:{},"
            + " seen:[], fono:{}}";

    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    final int wantedPort;
    final Path dataDir;
    final Random rnd = new Random();
    final Content content = new Content(this);
    HttpServer server;
    String host;
    JsonObject seed;
    Map<String, JsonObject> users, bodies;
    Map<String, String> tokens, tempTokens, captchas, codes, sentCodes;
    Map<String, JsonArray> quizzes;

    public StubServer(int port) { this(port, Paths.get(System.getProperty("stubs.data", "stubs/data"))); }

    public StubServer(int port, Path dataDir) {
        this.wantedPort = port;
        this.dataDir = dataDir;
        reset();
    }

    /** Args: [port, default 8787] [data dir, default stubs/data]. */
    public static void main(String[] args) {
        StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8787,
                Paths.get(args.length > 1 ? args[1] : System.getProperty("stubs.data", "stubs/data")));
        s.start();
        System.out.println("stub server on http://127.0.0.1:" + s.port() + "/api/");
    }

    public synchronized void start() {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), wantedPort), 0);
        } catch (IOException e) { throw new UncheckedIOException(e); }
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** The bound port, e.g. after new StubServer(0). */
    public int port() { return server != null ? server.getAddress().getPort() : wantedPort; }

    /** Forgets everything posted (users, tokens, bodies, request log) and re-reads the data files. */
    public synchronized void reset() {
        seed = new JsonObject();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dataDir, "*.json")) {
            for (Path f : files) merge(seed, JsonParser.parseString(Files.readString(f)).getAsJsonObject());
        } catch (IOException e) { throw new UncheckedIOException("stub data: " + dataDir.toAbsolutePath(), e); }
        users = new HashMap<>(); bodies = new HashMap<>(); quizzes = new HashMap<>(); tokens = new HashMap<>();
        tempTokens = new HashMap<>(); captchas = new HashMap<>(); codes = new HashMap<>(); sentCodes = new HashMap<>();
        requests.clear();
    }

    public synchronized String lastSmsCode(String phone) { return sentCodes.get(phone(phone)); }

    public List<String> requestLog() { synchronized (requests) { return new ArrayList<>(requests); } }

    /** Last body posted to "vocab" or "/api/vocab"; multipart gives the text fields + fileBytes, fileName. */
    public synchronized JsonObject lastBody(String path) { return bodies.get(path.replaceFirst("^/?(api/)?", "")); }

    synchronized void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        Headers h = ex.getRequestHeaders();
        requests.add(method + " " + path);
        host = Objects.requireNonNullElse(h.getFirst("Host"), "127.0.0.1:" + port());
        int status = 200;
        Object out;
        try {
            byte[] raw = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/media/")) out = media(path);
            else if (!path.startsWith("/api/")) throw err(404, "مسیر پیدا نشد: " + path);
            else {
                String p = path.substring(5).replaceAll("/+$", ""), type = Objects.requireNonNullElse(h.getFirst("Content-Type"), "");
                JsonObject body = type.startsWith("multipart/") ? multipart(raw, type) : parse(new String(raw, UTF_8));
                if (method.equals("POST")) bodies.put(p, body);
                out = route(method, p, query(ex.getRequestURI().getRawQuery()), body, who(h, p));
            }
        } catch (Err e) {
            status = e.status;
            out = fail(e.getMessage());
        } catch (Exception e) {
            status = 500;
            out = fail("خطای داخلی سرور آزمایشی: " + e);
        }
        byte[] bytes = out instanceof byte[] b ? b : GSON.toJson((JsonElement) out).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", !(out instanceof byte[]) ? "application/json; charset=utf-8"
                : path.endsWith(".apk") ? "application/vnd.android.package-archive" : "audio/wav");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    /** The caller's phone, or "guest"; 401 for an unknown token outside the sign-in steps. */
    String who(Headers h, String p) {
        String token = Objects.requireNonNullElse(h.getFirst("Authorization"), "").replaceFirst("(?i)^\\s*bearer", "").trim();
        String phone = tokens.get(token);
        if (phone == null && !token.isEmpty() && !(p.startsWith("auth/") && !p.equals("auth/me")))
            throw err(401, "نشست نامعتبر است؛ دوباره وارد شوید.");
        return phone == null ? "guest" : phone;
    }

    Object route(String m, String p, Map<String, String> q, JsonObject b, String who) {
        switch (m + " " + p) {
            case "GET auth/captcha": return captcha();
            case "POST auth/send-sms": return sendSms(b);
            case "POST auth/verify-sms": return verifySms(b);
            case "POST auth/verify-admin-password": return verifyAdmin(b);
            case "GET auth/me": return ok("user", profile(signedIn(who)));
            case "GET subscription-plans": return ok("plans", seed.get("plans"));
            case "GET user/bank-cards": return ok("cards", user(signedIn(who)).get("cards"));
            case "POST user/bank-cards": return addCard(b, signedIn(who));
            case "POST user/upload-receipt": return receipt(b, signedIn(who));
            case "GET payment/gateway-info": return merge(ok(), seed.getAsJsonObject("gateway"));
            case "POST payment/request": signedIn(who);
                throw err(503, "درگاه پرداخت آنلاین در دسترس نیست؛ از کارت‌به‌کارت استفاده کنید.");
            case "POST subscription/claim-free": signedIn(who);
                throw err(403, "فعال‌سازی رایگان برای این حساب در دسترس نیست.");
            case "POST user/transactions": return transaction(b, signedIn(who));
            case "GET admin/banking-settings": return merge(ok(), seed.getAsJsonObject("bankingSettings"));
            default:
                Object r = content.route(m, p, q, b, who);
                if (r == null) throw err(404, "مسیر پیدا نشد: " + m + " /api/" + p);
                return r;
        }
    }

    // ---- sign-in ----

    JsonObject captcha() {
        int a = 2 + rnd.nextInt(9), c = 1 + rnd.nextInt(9);
        boolean plus = rnd.nextBoolean() || c > a;
        String id = "cap-" + Long.toHexString(rnd.nextLong());
        captchas.put(id, String.valueOf(plus ? a + c : a - c));
        return ok("question", a + (plus ? " + " : " - ") + c + " = ?", "token", id);
    }

    JsonObject sendSms(JsonObject b) {
        String phone = phone(str(b, "phone"));
        if (!phone.matches("09\\d{9}")) throw err(422, "شماره موبایل نامعتبر است (مثال: 09121234567).");
        String answer = captchas.remove(str(b, "captchaToken"));
        if (answer == null || !answer.equals(digits(str(b, "captchaAnswer"))))
            throw err(400, "پاسخ کد امنیتی نادرست است؛ کد تازه بگیرید.");
        String code = String.valueOf(10000 + Math.floorMod((phone + System.nanoTime()).hashCode(), 90000));
        codes.put(phone, code);
        sentCodes.put(phone, code);
        System.out.println("SMS code for " + phone + ": " + code);
        return ok("message", "کد تایید به " + phone + " پیامک شد.", "phone", phone);
    }

    JsonObject verifySms(JsonObject b) {
        String phone = phone(str(b, "phone")), code = digits(str(b, "code"));
        if (code.isEmpty() || !code.equals(codes.get(phone))) throw err(400, "کد تایید نادرست یا منقضی است.");
        codes.remove(phone);
        if (!isAdmin(phone)) return session(phone);
        String temp = "tmp-" + Long.toHexString(rnd.nextLong());
        tempTokens.put(temp, phone);
        return ok("requires2FA", true, "tempToken", temp, "phone", phone, "message", "رمز عبور مدیر را وارد کنید.");
    }

    JsonObject verifyAdmin(JsonObject b) {
        String temp = str(b, "tempToken"), phone = tempTokens.get(temp);
        if (phone == null || !str(b, "phone").isEmpty() && !phone(str(b, "phone")).equals(phone))
            throw err(401, "مرحله‌ی دوم ورود نامعتبر است؛ از ابتدا وارد شوید.");
        if (!str(seed, "adminPassword").equals(str(b, "password"))) throw err(401, "رمز عبور مدیر نادرست است.");
        tempTokens.remove(temp);
        return session(phone);
    }

    JsonObject session(String phone) {
        String token = "tok-" + Long.toHexString(rnd.nextLong()) + Long.toHexString(rnd.nextLong());
        tokens.put(token, phone);
        return ok("requires2FA", false, "token", token, "user", profile(phone));
    }

    boolean isAdmin(String phone) { return seed.getAsJsonArray("adminPhones").contains(new JsonPrimitive(phone)); }

    JsonObject profile(String phone) {
        return obj("id", "u-" + phone, "phone", phone, "displayName", isAdmin(phone) ? "مدیر" : "کاربر " + phone.substring(7),
                "subscriptionTier", "free", "tokensRemaining", seed.get("startTokens"), "isAdmin", isAdmin(phone));
    }

    String signedIn(String who) {
        if (who.equals("guest")) throw err(401, "ابتدا وارد حساب خود شوید.");
        return who;
    }

    JsonObject user(String who) {
        return users.computeIfAbsent(who, k -> parse(NEW_USER));
    }

    // ---- billing ----

    JsonObject addCard(JsonObject b, String who) {
        String num = digits(str(b, "cardNumber"));
        if (num.length() != 16) throw err(422, "شماره کارت باید ۱۶ رقم باشد.");
        String masked = num.substring(0, 4) + "-" + num.substring(4, 6) + "**-****-" + num.substring(12);
        JsonArray cards = user(who).getAsJsonArray("cards");
        if (cards.asList().stream().anyMatch(c -> str(c.getAsJsonObject(), "maskedCard").equals(masked))) throw err(409, "این کارت قبلاً ثبت شده است.");
        JsonElement bin = seed.getAsJsonObject("bankBins").get(num.substring(0, 6));
        String bank = str(b, "bankName").isEmpty() && bin != null ? bin.getAsString() : str(b, "bankName");
        JsonObject card = obj("id", "card-" + (cards.size() + 1), "maskedCard", masked, "bankName", bank, "holderName", str(b, "holderName"));
        cards.add(card);
        return ok("card", card, "cards", cards, "message", "کارت بانکی ثبت شد.");
    }

    JsonObject plan(String id) {
        for (JsonElement e : seed.getAsJsonArray("plans")) if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        throw err(422, "طرح اشتراک پیدا نشد: " + id);
    }

    JsonObject receipt(JsonObject b, String who) {
        plan(str(b, "planId"));
        if (num(b, "fileBytes", 0) == 0 && str(b, "trackingCode").isBlank()) throw err(422, "تصویر رسید یا کد پیگیری لازم است.");
        JsonArray list = user(who).getAsJsonArray("receipts");
        list.add(merge(obj("id", "rcp-" + (list.size() + 1), "status", "pending_review"), b));
        return ok("message", "رسید دریافت شد و پس از بررسی دستی تایید می‌شود.", "receiptId", "rcp-" + list.size(), "status", "pending_review");
    }

    JsonObject transaction(JsonObject b, String who) {
        JsonObject plan = plan(str(b, "planId")), txs = user(who).getAsJsonObject("transactions");
        String id = str(plan, "id");
        long base = num(plan, "price", 0);
        if (base <= 0) throw err(422, "این طرح پرداختی ندارد.");
        if (!txs.has(id)) {
            long offset = 100 + Math.floorMod(who.hashCode(), 800);
            while (taken(base + offset)) offset++;
            txs.add(id, obj("transactionId", "tx-" + Long.toHexString(rnd.nextLong()), "status", "pending", "activated", false,
                    "planId", id, "planTitle", plan.get("title"), "basePrice", base, "offset", offset,
                    "payableAmount", base + offset, "trackingCode", ""));
        }
        JsonObject tx = txs.getAsJsonObject(id);
        if (!str(b, "trackingCode").isBlank()) tx.addProperty("trackingCode", str(b, "trackingCode").trim());
        return merge(merge(merge(ok(), tx), seed.getAsJsonObject("bankingSettings")), obj("message",
                "دقیقاً " + tx.get("payableAmount") + " تومان به کارت مقصد واریز کنید؛ پرداخت هنوز تایید نشده است."));
    }

    boolean taken(long amount) {
        return users.values().stream().flatMap(u -> u.getAsJsonObject("transactions").asMap().values().stream())
                .anyMatch(t -> num(t.getAsJsonObject(), "payableAmount", 0) == amount);
    }

    // ---- helpers ----

    static final class Err extends RuntimeException {
        final int status;
        Err(int status, String message) { super(message); this.status = status; }
    }

    static Err err(int status, String message) { return new Err(status, message); }

    static JsonObject fail(String message) { return obj("success", false, "message", message, "error", message); }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    /** obj(..) with "success":true first. */
    static JsonObject ok(Object... kv) { return merge(obj("success", true), obj(kv)); }

    static JsonObject merge(JsonObject into, JsonObject from) {
        from.entrySet().forEach(e -> into.add(e.getKey(), e.getValue().deepCopy()));
        return into;
    }

    /** The first of the keys that holds a primitive, as a string, else "". */
    static String str(JsonObject o, String... keys) {
        for (String k : keys) if (o.get(k) instanceof JsonPrimitive v) return v.getAsString();
        return "";
    }

    static long num(JsonObject o, String key, long def) {
        try { return o.get(key) instanceof JsonPrimitive v ? v.getAsNumber().longValue() : def; }
        catch (RuntimeException e) { throw err(400, "عدد نامعتبر در " + key); }
    }

    /** Digits only, Persian and Arabic-Indic digits turned into ASCII. */
    static String digits(String s) {
        StringBuilder sb = new StringBuilder();
        s.codePoints().filter(Character::isDigit).forEach(c -> sb.append(Character.digit(c, 10)));
        return sb.toString();
    }

    static String phone(String s) { return digits(s).replaceFirst("^(98|0098|)(?=9\\d{9}$)", "0"); }

    static JsonObject parse(String s) {
        if (s.isBlank()) return new JsonObject();
        try {
            if (JsonParser.parseString(s) instanceof JsonObject o) return o;
        } catch (JsonParseException ignored) { }
        throw err(400, "بدنه‌ی درخواست JSON معتبر نیست.");
    }

    static JsonObject multipart(byte[] raw, String type) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!bm.find()) throw err(400, "multipart بدون boundary");
        JsonObject o = obj("fileBytes", 0, "fileName", "");
        for (String part : new String(raw, ISO_8859_1).split(Pattern.quote("--" + bm.group(1)))) {
            int sep = part.indexOf("\r\n\r\n");
            if (sep < 0) continue;
            String head = new String(part.substring(0, sep).getBytes(ISO_8859_1), UTF_8), data = part.substring(sep + 4).replaceFirst("\r\n$", "");
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head), file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (file.find()) merge(o, obj("fileName", file.group(1), "fileBytes", data.length()));
            else if (name.find()) o.addProperty(name.group(1), new String(data.getBytes(ISO_8859_1), UTF_8));
        }
        return o;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        for (String kv : raw == null ? new String[0] : raw.split("&"))
            if (kv.indexOf('=') > 0) m.put(URLDecoder.decode(kv.substring(0, kv.indexOf('=')), UTF_8), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), UTF_8));
        return m;
    }

    /** "/media/x" -> absolute URL on the host the caller used; other values unchanged, null if absent. */
    String url(JsonElement u) {
        if (!(u instanceof JsonPrimitive)) return null;
        return u.getAsString().startsWith("/") ? "http://" + host + u.getAsString() : u.getAsString();
    }

    byte[] media(String path) throws IOException {
        Path base = dataDir.resolve("media").toAbsolutePath().normalize(), f = base.resolve(path.substring(7)).normalize();
        if (!f.startsWith(base) || !Files.isRegularFile(f)) throw err(404, "فایل پیدا نشد: " + path);
        return Files.readAllBytes(f);
    }
}
