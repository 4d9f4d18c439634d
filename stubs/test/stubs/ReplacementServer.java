/*
 * Stand-in for the app's backend, which is not reachable here: the main API, the device API, the
 * "8085" server (log upload, goals, Libre/OGM records, service bookings, the AGP report page) and
 * WeChat's /sns/ sign-in paths, all on one port of 127.0.0.1 (point the setting ysfcgms.server at
 * baseUrl()). It keeps its state in memory and does the work from the requests; the catalogues
 * come from stubs/seed.json in the working directory. There is no SMS gateway: each verification code it issues
 * is logged, and codeFor(phone) returns it.
 * Record kinds for records(userId, kind): glucose, cgm, monitoring, meal, sport, medication,
 * medical_plan, medicine, blood_pressure, examine, food_query, equipment, goal, ogm, booking, report.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ReplacementServer {
  /** The code the app reads as "token invalid / logged in elsewhere". */
  public static final int ERROR_TOKEN = 0x5343;
  private static final int ERROR_INPUT = 1;
  private static final int ERROR_REFUSED = 2;
  private static final int ERROR_NOT_FOUND = 3;
  private static final String TIME = "yyyy-MM-dd HH:mm:ss";
  private static final String[] TIME_FORMATS = {TIME, "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
  private static final long[] TIME_UNITS = {999L, 59999L, 86399999L};
  private static final long DAY = 86400000L;
  private static final int FOOD_PAGE = 20;
  /** Keys of the app's own sync state and local copies, not kept as record data. */
  private static final Set<String> LOCAL_KEYS = new HashSet<>(Arrays.asList("isSend", "isUploaded",
      "isUpload", "is_uploaded", "isDeleted", "is_deleted", "sendTime", "picsFileLocalString",
      "meal_items_string", "items_string", "itemsString", "groupsString"));
  /** Profile keys a profile push does not copy: a new password is kept as its hash, BMR is computed. */
  private static final Set<String> PROFILE_FIXED = new HashSet<>(Arrays.asList("user_id",
      "username", "mobileNumber", "password", "token", "deviceToken", "DIFF", "BMR"));

  private final Gson mGson = new Gson();
  private final SecureRandom mRandom = new SecureRandom();
  private final HttpServer mServer;
  private final ExecutorService mExecutor;
  private final AtomicInteger mOpenRequests = new AtomicInteger();
  private volatile long mLastAnswerTime;
  private final JsonObject mSeed;

  private final Map<String, JsonObject> mProfiles = new LinkedHashMap<>(); // user id -> profile
  private final Map<String, String> mPhoneToUser = new HashMap<>();
  private final Map<String, String> mPasswordHashes = new HashMap<>();    // user id -> hash
  private final Map<String, String> mTokens = new HashMap<>();            // current token -> user id
  private final Map<String, String> mCodes = new HashMap<>();             // phone -> issued code
  private final Set<String> mVerifiedPhones = new HashSet<>();
  private final Map<String, String> mWxTokens = new HashMap<>();          // WeChat access token -> openid
  private final Map<String, String> mWxRefreshTokens = new HashMap<>();   // WeChat refresh token -> openid
  private final Map<String, Map<String, LinkedHashMap<String, JsonObject>>> mRecords = new HashMap<>();
  private final Map<String, Long> mExamineChanged = new HashMap<>();      // user id/duid -> time
  private final Map<String, byte[]> mFiles = new HashMap<>();             // name under /files/
  private final List<LogUpload> mLogUploads = new ArrayList<>();
  private final Set<String> mUsedServiceCodes = new HashSet<>();
  private int mNextDeviceId = 1;

  /** One log file that reached /api/v1/userlog/create. */
  public static final class LogUpload {
    public final String userId;
    public final String description;
    public final String fileName;
    public final byte[] content;

    LogUpload(String userId, String description, String fileName, byte[] content) {
      this.userId = userId;
      this.description = description;
      this.fileName = fileName;
      this.content = content;
    }

    public String text() {
      return new String(content, StandardCharsets.UTF_8);
    }
  }

  /** A call with a token that is not a user's current one. */
  private static final class TokenException extends RuntimeException {
  }

  private static final class Reply {
    final int status;
    final String type;
    final byte[] body;

    Reply(int status, String type, byte[] body) {
      this.status = status;
      this.type = type;
      this.body = body;
    }
  }

  private static final class Part {
    final String fileName;
    final byte[] data;

    Part(String fileName, byte[] data) {
      this.fileName = fileName;
      this.data = data;
    }
  }

  // ---------------------------------------------------------------- start, stop, test access

  /** Starts a server on 127.0.0.1; port 0 takes any free port. */
  public static ReplacementServer start(int port) {
    try {
      ReplacementServer server = new ReplacementServer(port);
      server.mServer.start();
      log("listening on " + server.baseUrl());
      return server;
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public static void main(String[] args) {
    start(args.length > 0 ? Integer.parseInt(args[0]) : 8123);
  }

  private ReplacementServer(int port) throws IOException {
    mSeed = new JsonParser().parse(readSeed()).getAsJsonObject();
    for (JsonElement food : mSeed.getAsJsonArray("foods")) {
      food.getAsJsonObject().addProperty("is_exact_match", false);
    }
    mFiles.put("wx-head.png", headImage());
    mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    mExecutor = Executors.newCachedThreadPool(r -> {
      Thread thread = new Thread(r, "replacement-server");
      thread.setDaemon(true);
      return thread;
    });
    mServer.setExecutor(mExecutor);
    mServer.createContext("/", this::handle);
  }

  public String baseUrl() {
    return "http://127.0.0.1:" + mServer.getAddress().getPort();
  }

  public void stop() {
    mServer.stop(0);
    mExecutor.shutdownNow();
  }

  /**
   * When the server last finished answering a request (System.currentTimeMillis()), or
   * Long.MAX_VALUE while it is still answering one.
   */
  public long quietSince() {
    return mOpenRequests.get() > 0 ? Long.MAX_VALUE : mLastAnswerTime;
  }

  /** The last verification code issued for this phone (the SMS the user would get), or null. */
  public synchronized String codeFor(String phone) {
    return mCodes.get(phone);
  }

  /** An account that already exists, made as the app registers one; returns its user id. */
  public synchronized String addUser(String phone, String password) {
    createCode(phone);
    testCode(phone, mCodes.get(phone));
    register(registration(phone, password));
    return mPhoneToUser.get(phone);
  }

  private static JsonObject registration(String phone, String password) {
    JsonObject c = new JsonObject();
    c.addProperty("mobileNumber", phone);
    c.addProperty("password", password);
    return c;
  }

  public synchronized String userIdOf(String phone) {
    return mPhoneToUser.get(phone);
  }

  /** The user's current token, or null when none is issued. */
  public synchronized String tokenOf(String userId) {
    for (Map.Entry<String, String> e : mTokens.entrySet()) {
      if (e.getValue().equals(userId)) {
        return e.getKey();
      }
    }
    return null;
  }

  /** The stored profile (as info/pull answers it), or null. */
  public synchronized JsonObject profile(String userId) {
    return mProfiles.containsKey(userId) ? publicProfile(userId) : null;
  }

  /** Copies of the records of one kind the server holds for the user, in the order they came. */
  public synchronized List<JsonObject> records(String userId, String kind) {
    List<JsonObject> list = new ArrayList<>();
    for (JsonObject r : table(userId, kind).values()) {
      list.add(r.deepCopy());
    }
    return list;
  }

  public synchronized List<LogUpload> logUploads() {
    return new ArrayList<>(mLogUploads);
  }

  /** The bytes behind a picture URL this server handed out, or null. */
  public synchronized byte[] file(String url) {
    return mFiles.get(url.substring(url.lastIndexOf('/') + 1));
  }

  // ---------------------------------------------------------------- HTTP

  private void handle(HttpExchange ex) throws IOException {
    mOpenRequests.incrementAndGet();
    try {
      answer(ex);
    } finally {
      mLastAnswerTime = System.currentTimeMillis();
      mOpenRequests.decrementAndGet();
    }
  }

  private void answer(HttpExchange ex) throws IOException {
    Reply reply;
    try {
      byte[] body = readAll(ex.getRequestBody());
      String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
      synchronized (this) {
        reply = route(ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery(), type, body);
      }
    } catch (RuntimeException e) {
      e.printStackTrace();
      reply = json(500, fail(ERROR_INPUT, "服务器无法处理该请求：" + e.getMessage()));
    }
    ex.getResponseHeaders().set("Content-Type", reply.type);
    ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
    ex.getResponseBody().write(reply.body);
    ex.close();
  }

  private Reply route(String path, String query, String type, byte[] body) {
    if (path.startsWith("/files/")) {
      byte[] data = mFiles.get(path.substring("/files/".length()));
      return data == null ? json(404, fail(ERROR_NOT_FOUND, "文件不存在"))
          : new Reply(200, isPng(data) ? "image/png" : "image/jpeg", data);
    }
    if (path.startsWith("/sns/")) {
      return json(200, wechat(path.substring("/sns/".length()), form(query)));
    }
    String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    if (p.startsWith("/api/") || p.startsWith("/liferay/")) {
      Map<String, String> fields = form(query);
      if (!type.startsWith("multipart/")) {
        fields.putAll(form(new String(body, StandardCharsets.UTF_8)));
      }
      return server8085(p, fields, type, body);
    }
    JsonObject req = body.length == 0 ? new JsonObject()
        : new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    JsonObject answer;
    try {
      answer = api(p, req, mTokens.get(str(req, "token")));
    } catch (TokenException e) {
      answer = fail(ERROR_TOKEN, "登录已失效，请重新登录");
    }
    return answer == null ? json(404, fail(ERROR_NOT_FOUND, "没有这个接口：" + path)) : json(200, answer);
  }

  private Reply json(int status, JsonElement body) {
    return new Reply(status, "application/json; charset=utf-8", mGson.toJson(body).getBytes(StandardCharsets.UTF_8));
  }

  private static String user(String uid) {
    if (uid == null) {
      throw new TokenException();
    }
    return uid;
  }

  // ---------------------------------------------------------------- main API and device API

  /** The answer for a JSON path, or null when the path is not one of the app's. */
  private JsonObject api(String p, JsonObject req, String uid) {
    JsonElement content = req.get("content");
    JsonObject c = obj(content);
    switch (p) {
      case "/users/veri_code/create": return createCode(str(c, "mobileNumber"));
      case "/users/veri_code/test": return testCode(str(c, "mobileNumber"), str(c, "verifyCode"));
      case "/users/register": return register(c);
      case "/users/login": return login(c);
      case "/users/wechat": return wechatLogin(c);
      case "/users/logout": mTokens.values().remove(user(uid)); return ok(null);
      case "/users/info/push": return pushProfile(user(uid), c);
      case "/users/info/pull": return ok(publicProfile(user(uid)));
      case "/users/wechat/bind": return bindWechat(user(uid), c);
      case "/data/dict/pull": return oldDict(user(uid));
      case "/data/dict/pull_new": user(uid); return ok(mSeed.get("dict"));

      case "/cgms/device/info/pull": return ok(activeMonitoring(user(uid)));
      case "/cgms/device/bind": return ok(upsert(user(uid), "monitoring", "duid", c));
      case "/cgms/device/unbind": upsert(user(uid), "monitoring", "duid", c); return ok(null);
      case "/cgms/data/push":
      case "/cgms/data/update": return pushCgm(user(uid), content);
      case "/cgms/data/pull": return ok(inRange(user(uid), "cgm", "cgms_time", str(c, "start_time"), str(c, "end_time")));
      case "/reference/data/push":
      case "/reference/data/update": return stored(upsert(user(uid), "glucose", "duid", c));
      case "/reference/data/delete": return deleteGlucose(user(uid), c);
      case "/reference/data/pull": return ok(inRange(user(uid), "glucose", "reference_time", str(c, "start_time"), str(c, "end_time")));

      case "/sport/api/get": return ok(inRange(user(uid), "sport", "start_time", str(c, "from_time"), str(c, "to_time")));
      case "/sport/api/create_or_update": return stored(upsert(user(uid), "sport", "duid", c));
      case "/sport/api/get_info": user(uid); return ok(mSeed.get("sport_types"));
      case "/sport/api/delete": return remove(user(uid), "sport", str(c, "duid"));

      case "/meal/api/create_or_update": return stored(keepPictures(upsert(user(uid), "meal", "meal_duid", c), "meal_pics"));
      case "/meal/api/delete": return remove(user(uid), "meal", str(c, "duid"));
      case "/meal/api/get": return ok(inRange(user(uid), "meal", "meal_time", str(c, "from_time"), str(c, "to_time")));
      case "/food/api/get_type": user(uid); return ok(foodTypes());
      case "/food/api/get_specific_type": user(uid); return ok(foodPage(c));
      case "/food/api/query_food": user(uid); return ok(searchFood(str(c, "food_name")));
      case "/food/api/query_result":
        c.addProperty("id", UUID.randomUUID().toString());
        return stored(upsert(user(uid), "food_query", "id", c));

      case "/medication/api/create_or_update": return stored(upsert(user(uid), "medication", "record_duid", c));
      case "/medication/api/get": return ok(inRange(user(uid), "medication", "taking_time", str(c, "start_time"), str(c, "end_time")));
      case "/medication/api/delete": return remove(user(uid), "medication", str(c, "record_duid"));
      case "/medical_plan/api/create_or_update": return pushPlans(user(uid), content, false);
      case "/medical_plan/api/get": return ok(array(table(user(uid), "medical_plan").values()));
      case "/medical_plan/api/delete": return pushPlans(user(uid), content, true);
      case "/medicant/api/personal/create":
        c.addProperty("is_defined", true);
        return stored(upsert(user(uid), "medicine", "medicant_id", c));
      case "/medicant/api/personal/get": return ok(array(table(user(uid), "medicine").values()));
      case "/medicant/api/specific_type/get": user(uid); return ok(medicineHierarchy(c.has("medicant_type") ? c.get("medicant_type").getAsInt() : 0));
      case "/medicant/api/query_medicant": return ok(searchMedicine(user(uid), str(c, "medicant_name")));
      case "/medicant/api/common_used/get": user(uid); return ok(commonMedicines(c.has("common_medicant_type") ? c.get("common_medicant_type").getAsInt() : 0));

      case "/bloodpressure/api/create_or_update": return stored(upsert(user(uid), "blood_pressure", "duid", c));
      case "/bloodpressure/api/get": return ok(inRange(user(uid), "blood_pressure", "doneTime", str(c, "from_time"), str(c, "to_time")));
      case "/bloodpressure/api/delete": return remove(user(uid), "blood_pressure", str(c, "duid"));

      case "/examine/api/item/download": user(uid); return ok(mSeed.get("lab_check_groups"));
      case "/examine/api/event/download": return ok(changedExamines(user(uid), str(c, "update_time")));
      case "/examine/api/upload_or_update": return pushExamine(user(uid), c);
      case "/examine/api/delete": return remove(user(uid), "examine", str(c, "duid"));

      case "/device_service/api/device/manufacture/info/get": user(uid); return ok(mSeed.get("equipment_types"));
      case "/device_service/api/device/info/get": return ok(boundEquipment(user(uid)));
      case "/device_service/api/device/bind": return bindEquipment(user(uid), c);
      case "/device_service/api/device/unbind": return unbindEquipment(user(uid), c);
      default: return null;
    }
  }

  private JsonObject createCode(String phone) {
    if (phone == null || !phone.matches("1\\d{10}")) {
      return fail(ERROR_INPUT, "手机号码格式不正确");
    }
    if (mPhoneToUser.containsKey(phone)) {
      return fail(ERROR_REFUSED, "该手机号已注册");
    }
    String code = String.format("%06d", mRandom.nextInt(1000000));
    mCodes.put(phone, code);
    mVerifiedPhones.remove(phone);
    log("验证码 " + phone + ": " + code);
    return ok(null);
  }

  private JsonObject testCode(String phone, String code) {
    if (code == null || phone == null || !code.equals(mCodes.get(phone))) {
      return fail(ERROR_REFUSED, "验证码错误");
    }
    mVerifiedPhones.add(phone);
    return ok(null);
  }

  private JsonObject register(JsonObject c) {
    String phone = str(c, "mobileNumber") != null ? str(c, "mobileNumber") : str(c, "username");
    String password = str(c, "password");
    if (mPhoneToUser.containsKey(phone)) {
      return fail(ERROR_REFUSED, "该手机号已注册");
    }
    if (!mVerifiedPhones.contains(phone)) {
      return fail(ERROR_REFUSED, "请先获取并验证手机验证码");
    }
    if (password == null || password.length() < 6) {
      return fail(ERROR_INPUT, "密码至少6位");
    }
    String uid = UUID.randomUUID().toString();
    JsonObject profile = new JsonObject();
    profile.addProperty("user_id", uid);
    profile.addProperty("username", phone);
    profile.addProperty("mobileNumber", phone);
    mProfiles.put(uid, profile);
    mPhoneToUser.put(phone, uid);
    mPasswordHashes.put(uid, hash(password));
    mCodes.remove(phone);
    mVerifiedPhones.remove(phone);
    return ok(publicProfile(uid));
  }

  private JsonObject login(JsonObject c) {
    String uid = mPhoneToUser.get(str(c, "username"));
    if (uid == null) {
      return fail(ERROR_REFUSED, "该手机号未注册");
    }
    if (!hash(String.valueOf(str(c, "password"))).equals(mPasswordHashes.get(uid))) {
      return fail(ERROR_REFUSED, "密码错误");
    }
    if (str(c, "deviceToken") != null) {
      mProfiles.get(uid).addProperty("deviceToken", str(c, "deviceToken"));
    }
    JsonObject answer = ok(publicProfile(uid));
    answer.addProperty("token", newToken(uid));
    return answer;
  }

  private String newToken(String uid) {
    mTokens.values().remove(uid);
    String token = UUID.randomUUID().toString().replace("-", "");
    mTokens.put(token, uid);
    return token;
  }

  private JsonObject wechatLogin(JsonObject c) {
    String openId = str(c, "openId");
    if (openId == null || !openId.equals(mWxTokens.get(str(c, "access_token")))) {
      return fail(ERROR_REFUSED, "微信授权已失效，请重新授权");
    }
    String uid = userOfOpenId(openId);
    if (uid == null) {
      uid = UUID.randomUUID().toString();
      JsonObject profile = new JsonObject();
      profile.addProperty("user_id", uid);
      profile.addProperty("openId", openId);
      profile.addProperty("unionId", str(c, "unionId"));
      mProfiles.put(uid, profile);
    }
    String token = newToken(uid);
    JsonObject content = publicProfile(uid);
    content.addProperty("token", token);
    JsonObject answer = ok(content);
    answer.addProperty("token", token);
    return answer;
  }

  private JsonObject bindWechat(String uid, JsonObject c) {
    String openId = str(c, "openId");
    if (openId == null || !openId.equals(mWxTokens.get(str(c, "access_token")))) {
      return fail(ERROR_REFUSED, "微信授权已失效，请重新授权");
    }
    String owner = userOfOpenId(openId);
    if (owner != null && !owner.equals(uid)) {
      return fail(ERROR_REFUSED, "该微信已绑定其他账号");
    }
    mProfiles.get(uid).addProperty("openId", openId);
    mProfiles.get(uid).addProperty("unionId", str(c, "unionId"));
    return ok(publicProfile(uid));
  }

  private String userOfOpenId(String openId) {
    for (JsonObject profile : mProfiles.values()) {
      if (openId.equals(str(profile, "openId"))) {
        return str(profile, "user_id");
      }
    }
    return null;
  }

  private JsonObject pushProfile(String uid, JsonObject c) {
    String password = str(c, "password");
    if (password != null && password.length() < 6) {
      return fail(ERROR_INPUT, "密码至少6位");
    }
    if (password != null) {
      mPasswordHashes.put(uid, hash(password));
    }
    JsonObject profile = mProfiles.get(uid);
    for (Map.Entry<String, JsonElement> e : c.entrySet()) {
      if (!PROFILE_FIXED.contains(e.getKey())) {
        profile.add(e.getKey(), e.getValue().deepCopy());
      }
    }
    return ok(publicProfile(uid));
  }

  private JsonObject publicProfile(String uid) {
    JsonObject profile = mProfiles.get(uid).deepCopy();
    if (profile.has("openId")) {
      profile.addProperty("weixinOpenId", "true");
    }
    String sex = str(profile, "sex");
    if (("1".equals(sex) || "2".equals(sex)) && profile.has("birthday") && profile.has("height") && profile.has("weight")) {
      // BMR in kcal/day (Mifflin-St Jeor); sex is the app's key: 1 男, 2 女.
      int age = Period.between(LocalDate.parse(str(profile, "birthday")), LocalDate.now()).getYears();
      profile.addProperty("BMR", 10 * Double.parseDouble(str(profile, "weight"))
          + 6.25 * Double.parseDouble(str(profile, "height")) - 5 * age + ("1".equals(sex) ? 5 : -161));
    }
    return profile;
  }

  /** The older dictionary form: {"content":{"<group>":[{"key","value"}],…,"user_id":…}}. */
  private JsonObject oldDict(String uid) {
    JsonObject groups = new JsonObject();
    for (JsonElement g : mSeed.getAsJsonArray("dict")) {
      JsonArray items = new JsonArray();
      for (JsonElement i : g.getAsJsonObject().getAsJsonArray("items")) {
        JsonObject item = new JsonObject();
        item.addProperty("key", str(i.getAsJsonObject(), "item_id"));
        item.addProperty("value", str(i.getAsJsonObject(), "item_name"));
        items.add(item);
      }
      groups.add(str(g.getAsJsonObject(), "group_name"), items);
    }
    groups.addProperty("user_id", uid);
    return ok(groups);
  }

  private JsonObject activeMonitoring(String uid) {
    JsonObject active = null;
    for (JsonObject r : table(uid, "monitoring").values()) {
      if ("1".equals(str(r, "status")) && (active == null || time(str(r, "bind_time"), 0) >= time(str(active, "bind_time"), 0))) {
        active = r;
      }
    }
    return active;
  }

  private JsonObject pushCgm(String uid, JsonElement content) {
    JsonArray duids = new JsonArray();
    if (content != null && content.isJsonArray()) {
      for (JsonElement e : content.getAsJsonArray()) {
        JsonObject kept = upsert(uid, "cgm", "duid", obj(e));
        if (kept != null) {
          duids.add(str(kept, "duid"));
        }
      }
    }
    JsonObject list = new JsonObject();
    list.add("duid_list", duids);
    return ok(list);
  }

  /** Soft delete: the reading stays, with status false, so a pull tells other devices. */
  private JsonObject deleteGlucose(String uid, JsonObject c) {
    JsonObject kept = table(uid, "glucose").get(str(c, "duid"));
    if (kept == null) {
      kept = upsert(uid, "glucose", "duid", c);
    }
    if (kept == null) {
      return fail(ERROR_INPUT, "缺少记录编号");
    }
    kept.addProperty("status", false);
    return stored(kept);
  }

  private JsonObject pushPlans(String uid, JsonElement content, boolean delete) {
    if (content == null || !content.isJsonArray()) {
      return fail(ERROR_INPUT, "缺少用药计划");
    }
    for (JsonElement e : content.getAsJsonArray()) {
      if (delete) {
        table(uid, "medical_plan").remove(str(obj(e), "duid"));
      } else if (upsert(uid, "medical_plan", "duid", obj(e)) == null) {
        return fail(ERROR_INPUT, "缺少记录编号");
      }
    }
    return ok(null);
  }

  private JsonObject pushExamine(String uid, JsonObject c) {
    JsonObject kept = keepPictures(upsert(uid, "examine", "duid", c), "images");
    if (kept == null) {
      return fail(ERROR_INPUT, "缺少记录编号");
    }
    long now = System.currentTimeMillis();
    mExamineChanged.put(uid + "/" + str(kept, "duid"), now);
    JsonObject content = new JsonObject();
    content.addProperty("update_time", new SimpleDateFormat(TIME).format(new Date(now)));
    return ok(content);
  }

  /**
   * Examinations changed after the given time, to the second as update_time is written (all of
   * them when it is empty): the app stores an upload's update_time so as not to pull it back.
   */
  private JsonArray changedExamines(String uid, String since) {
    long from = time(since, 0);
    List<JsonObject> hits = new ArrayList<>();
    for (JsonObject r : table(uid, "examine").values()) {
      if (mExamineChanged.get(uid + "/" + str(r, "duid")) / 1000 * 1000 > from) {
        hits.add(r);
      }
    }
    hits.sort(Comparator.comparingLong(r -> time(str(r, "done_date"), 0)));
    return array(hits);
  }

  private JsonArray foodTypes() {
    JsonArray types = new JsonArray();
    for (JsonElement t : mSeed.getAsJsonArray("food_types")) {
      JsonObject type = t.getAsJsonObject().deepCopy();
      type.add("food_list", foodsOfType(type.get("food_type_id").getAsInt(), 1, FOOD_PAGE));
      types.add(type);
    }
    return types;
  }

  private JsonArray foodPage(JsonObject c) {
    int from = c.has("from_index") ? c.get("from_index").getAsInt() : 1;
    int limit = c.has("limit") ? c.get("limit").getAsInt() : FOOD_PAGE;
    return foodsOfType(c.has("food_type_id") ? c.get("food_type_id").getAsInt() : 0, from, limit);
  }

  /** Foods of one type from the 1-based index fromIndex, at most limit of them. */
  private JsonArray foodsOfType(int typeId, int fromIndex, int limit) {
    JsonArray page = new JsonArray();
    int index = 0;
    for (JsonElement f : mSeed.getAsJsonArray("foods")) {
      if (f.getAsJsonObject().get("food_type_id").getAsInt() == typeId && ++index >= fromIndex && page.size() < limit) {
        page.add(f.deepCopy());
      }
    }
    return page;
  }

  /** Foods whose name contains the text; an exact match comes first, flagged is_exact_match. */
  private JsonArray searchFood(String name) {
    JsonArray hits = new JsonArray();
    if (name == null || name.trim().isEmpty()) {
      return hits;
    }
    for (JsonElement f : mSeed.getAsJsonArray("foods")) {
      String foodName = str(f.getAsJsonObject(), "food_name");
      if (foodName.contains(name.trim())) {
        JsonObject food = f.getAsJsonObject().deepCopy();
        if (foodName.equals(name.trim())) {
          food.addProperty("is_exact_match", true);
          JsonArray first = new JsonArray();
          first.add(food);
          first.addAll(hits);
          hits = first;
        } else {
          hits.add(food);
        }
      }
    }
    return hits;
  }

  /** {medicant_type, medicant:[{classification, items:[Medicine]}]} in the seed's order. */
  private JsonObject medicineHierarchy(int type) {
    Map<String, JsonArray> byClass = new LinkedHashMap<>();
    for (JsonElement m : mSeed.getAsJsonArray("medicines")) {
      if (m.getAsJsonObject().get("medicant_type").getAsInt() == type) {
        byClass.computeIfAbsent(str(m.getAsJsonObject(), "classification"), k -> new JsonArray()).add(medicine(m));
      }
    }
    JsonArray classes = new JsonArray();
    for (Map.Entry<String, JsonArray> e : byClass.entrySet()) {
      JsonObject classification = new JsonObject();
      classification.addProperty("classification", e.getKey());
      classification.add("items", e.getValue());
      classes.add(classification);
    }
    JsonObject hierarchy = new JsonObject();
    hierarchy.addProperty("medicant_type", type);
    hierarchy.add("medicant", classes);
    return hierarchy;
  }

  private JsonArray commonMedicines(int type) {
    JsonArray list = new JsonArray();
    for (JsonElement m : mSeed.getAsJsonArray("medicines")) {
      JsonObject medicine = m.getAsJsonObject();
      if (medicine.get("medicant_type").getAsInt() == type && medicine.get("common").getAsBoolean()) {
        list.add(medicine(m));
      }
    }
    return list;
  }

  private JsonArray searchMedicine(String uid, String name) {
    JsonArray hits = new JsonArray();
    List<JsonElement> all = new ArrayList<>();
    mSeed.getAsJsonArray("medicines").forEach(all::add);
    all.addAll(table(uid, "medicine").values());
    for (JsonElement m : all) {
      String medicineName = str(m.getAsJsonObject(), "medicant_name");
      if (name != null && !name.trim().isEmpty() && medicineName != null && medicineName.contains(name.trim())) {
        hits.add(medicine(m));
      }
    }
    return hits;
  }

  /** A catalogue medicine as the app's Medicine reads it. */
  private static JsonObject medicine(JsonElement seed) {
    JsonObject medicine = seed.getAsJsonObject().deepCopy();
    medicine.remove("classification");
    medicine.remove("common");
    if (!medicine.has("is_defined")) {
      medicine.addProperty("is_defined", false);
    }
    return medicine;
  }

  private JsonArray boundEquipment(String uid) {
    List<JsonObject> bound = new ArrayList<>();
    for (JsonObject b : table(uid, "equipment").values()) {
      if ("1".equals(str(b, "status"))) {
        bound.add(b);
      }
    }
    return array(bound);
  }

  private JsonObject bindEquipment(String uid, JsonObject c) {
    String typeId = str(c, "device_type_id");
    String serial = str(c, "serial_no");
    JsonObject type = null;
    for (JsonElement t : mSeed.getAsJsonArray("equipment_types")) {
      if (str(t.getAsJsonObject(), "device_type_id").equals(typeId)) {
        type = t.getAsJsonObject();
      }
    }
    if (type == null) {
      return fail(ERROR_NOT_FOUND, "未知的设备类型");
    }
    if (serial == null || serial.trim().isEmpty()) {
      return fail(ERROR_INPUT, "请输入产品序列号");
    }
    for (Map<String, LinkedHashMap<String, JsonObject>> kinds : mRecords.values()) {
      for (JsonObject b : kinds.getOrDefault("equipment", new LinkedHashMap<>()).values()) {
        if (serial.equals(str(b, "serial_no")) && "1".equals(str(b, "status"))) {
          return fail(ERROR_REFUSED, "该设备已被绑定");
        }
      }
    }
    JsonObject binding = type.deepCopy();
    binding.addProperty("device_id", mNextDeviceId++);
    binding.addProperty("serial_no", serial);
    binding.addProperty("status", 1);
    binding.addProperty("counter", 0);
    binding.addProperty("bind_time", new SimpleDateFormat(TIME).format(new Date()));
    table(uid, "equipment").put(str(binding, "device_id"), binding);
    return ok(binding);
  }

  private JsonObject unbindEquipment(String uid, JsonObject c) {
    for (JsonObject b : table(uid, "equipment").values()) {
      if ("1".equals(str(b, "status")) && (str(b, "device_id").equals(str(c, "device_id"))
          || str(b, "serial_no").equals(str(c, "serial_no")))) {
        b.addProperty("status", 2);
        b.addProperty("unbind_time", new SimpleDateFormat(TIME).format(new Date()));
        return ok(null);
      }
    }
    return fail(ERROR_NOT_FOUND, "未找到该设备的绑定");
  }

  // ---------------------------------------------------------------- the 8085 server

  private Reply server8085(String p, Map<String, String> f, String type, byte[] body) {
    String uid = mTokens.get(f.get("token"));
    switch (p) {
      case "/api/v1/userlog/create": {
        if (uid == null) {
          return json(200, fail(ERROR_TOKEN, "登录已失效，请重新登录"));
        }
        Map<String, Part> parts = multipart(type, body);
        Part file = parts.get("file");
        if (file == null) {
          return json(200, fail(ERROR_INPUT, "缺少日志文件"));
        }
        Part description = parts.get("description");
        mLogUploads.add(new LogUpload(uid, description == null ? null
            : new String(description.data, StandardCharsets.UTF_8), file.fileName, file.data));
        return json(200, ok(null));
      }
      case "/liferay/uploadOgmRecord/mobile": return uid == null ? libreError("登录已失效，请重新登录") : uploadOgm(uid, f);
      case "/liferay/queryOgmRecord/mobile": {
        if (uid == null) {
          return libreError(401, "登录已失效，请重新登录");
        }
        List<JsonObject> ongoing = new ArrayList<>();
        for (JsonObject r : table(uid, "ogm").values()) {
          if (!r.has("endTime")) {
            ongoing.add(r);
          }
        }
        ongoing.sort(Comparator.comparingLong((JsonObject r) -> time(str(r, "startTime"), 0)).reversed());
        return json(200, array(ongoing));
      }
      case "/api/agpService/book": return uid == null ? libreError("登录已失效，请重新登录") : book(uid, f);
      case "/api/agpService/list": return uid == null ? libreError(401, "登录已失效，请重新登录")
          : json(200, array(table(uid, "booking").values()));
      case "/api/agpService/downReport": {
        if (uid == null) {
          return json(200, fail(ERROR_TOKEN, "登录已失效，请重新登录"));
        }
        if (!table(uid, "booking").containsKey(f.get("serviceId"))) {
          return json(200, fail(ERROR_NOT_FOUND, "未找到该服务"));
        }
        JsonObject report = mGson.toJsonTree(f).getAsJsonObject();
        report.remove("token");
        report.addProperty("id", UUID.randomUUID().toString());
        upsert(uid, "report", "id", report);
        return json(200, ok(null));
      }
      case "/api/managegoal/query": return json(200, uid == null ? fail(ERROR_TOKEN, "登录已失效，请重新登录")
          : ok(array(goals(uid).values())));
      case "/api/managegoal/update": {
        if (uid == null) {
          return json(200, fail(ERROR_TOKEN, "登录已失效，请重新登录"));
        }
        JsonObject goal = goals(uid).get(f.get("itemId"));
        if (goal == null) {
          return json(200, fail(ERROR_NOT_FOUND, "未知的目标项"));
        }
        goal.addProperty("topValue", Float.parseFloat(f.get("topValue")));
        return json(200, ok(null));
      }
      case "/liferay/queryOgmRecordAGP": return agpPage(uid, f.get("ogmId"));
      default: return json(404, fail(ERROR_NOT_FOUND, "没有这个接口：" + p));
    }
  }

  /** Creates (with from), moves latestDataTime on, or ends (with to) one Libre/OGM record. */
  private Reply uploadOgm(String uid, Map<String, String> f) {
    String recordId = f.get("recordId");
    if (recordId == null || recordId.isEmpty()) {
      return libreError("缺少记录编号");
    }
    JsonObject record = table(uid, "ogm").get(recordId);
    if (record == null) {
      if (f.get("from") == null) {
        return libreError("记录不存在");
      }
      record = new JsonObject();
      record.addProperty("recordId", recordId);
      record.addProperty("userId", uid);
      record.addProperty("cgm_type_id", f.get("cgm_type_id"));
      record.addProperty("deviceSN", f.get("deviceSN"));
      record.addProperty("startTime", f.get("from"));
      table(uid, "ogm").put(recordId, record);
    } else if (record.has("endTime")) {
      return libreError("该记录已结束");
    }
    if (f.get("latestDataTime") != null) {
      record.addProperty("latestDataTime", f.get("latestDataTime"));
    }
    if (f.get("to") != null) {
      record.addProperty("endTime", f.get("to"));
    }
    return json(200, record);
  }

  private Reply book(String uid, Map<String, String> f) {
    String code = f.get("code") == null ? "" : f.get("code").trim();
    boolean known = false;
    for (JsonElement c : mSeed.getAsJsonArray("service_codes")) {
      known |= c.getAsString().equals(code);
    }
    if (!known) {
      return libreError("服务码无效");
    }
    if (mUsedServiceCodes.contains(code)) {
      return libreError("服务码已被使用");
    }
    if (f.get("serviceId") == null || time(f.get("startTime"), 0) == Long.MIN_VALUE) {
      return libreError("缺少服务编号或开始时间");
    }
    mUsedServiceCodes.add(code);
    JsonObject booking = new JsonObject();
    booking.addProperty("recordId", f.get("serviceId"));
    booking.addProperty("serviceId", f.get("serviceId"));
    booking.addProperty("userId", uid);
    booking.addProperty("code", code);
    booking.addProperty("startTime", f.get("startTime"));
    booking.addProperty("serviceType", f.get("serviceType"));
    booking.addProperty("cgmsType", f.get("cgmsType"));
    booking.addProperty("device", f.get("device"));
    booking.addProperty("bookTime", new SimpleDateFormat(TIME).format(new Date()));
    table(uid, "booking").put(f.get("serviceId"), booking);
    return json(200, booking);
  }

  private Reply libreError(String error) {
    return libreError(200, error);
  }

  private Reply libreError(int status, String error) {
    JsonObject body = new JsonObject();
    body.addProperty("error", error);
    return json(status, body);
  }

  private LinkedHashMap<String, JsonObject> goals(String uid) {
    LinkedHashMap<String, JsonObject> goals = table(uid, "goal");
    if (goals.isEmpty()) {
      for (JsonElement g : mSeed.getAsJsonArray("goals")) {
        JsonObject goal = g.getAsJsonObject().deepCopy();
        String itemId = str(goal, "itemId");
        goal.addProperty("userId", uid);
        goal.addProperty("tduid", UUID.nameUUIDFromBytes((uid + "-" + itemId).getBytes()).toString());
        goals.put(itemId, goal);
      }
    }
    return goals;
  }

  /** The AGP page of an OGM record (its readings) or a booked service (14 days from its start). */
  private Reply agpPage(String uid, String ogmId) {
    StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
        + "<title>动态血糖图谱(AGP)报告</title></head><body><h2>动态血糖图谱(AGP)报告</h2>");
    JsonObject record = uid == null ? null : table(uid, "ogm").get(ogmId);
    JsonObject booking = uid == null ? null : table(uid, "booking").get(ogmId);
    if (uid == null) {
      html.append("<p>登录已失效，请重新登录。</p>");
    } else if (record == null && booking == null) {
      html.append("<p>未找到该服务的记录。</p>");
    } else {
      long start = time(str(record != null ? record : booking, "startTime"), 0);
      long end = start + 14 * DAY;
      List<long[]> readings = new ArrayList<>(); // {time, value in 0.01 mmol/L}
      for (JsonObject r : table(uid, "cgm").values()) {
        long at = time(str(r, "cgms_time"), 0);
        boolean mine = record != null ? ogmId.equalsIgnoreCase(str(r, "bind_duid")) : at >= start && at < end;
        if (mine && r.has("cgms_value")) {
          readings.add(new long[]{at, Math.round(r.get("cgms_value").getAsDouble() * 100)});
        }
      }
      html.append("<p>编号：").append(ogmId).append("　开始：").append(str(record != null ? record : booking, "startTime"))
          .append("</p>");
      agpTables(html, readings);
    }
    byte[] body = html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
    return new Reply(200, "text/html; charset=utf-8", body);
  }

  private static void agpTables(StringBuilder html, List<long[]> readings) {
    if (readings.isEmpty()) {
      html.append("<p>暂无血糖数据。</p>");
      return;
    }
    double sum = 0;
    for (long[] r : readings) {
      sum += r[1] / 100.0;
    }
    html.append(String.format(Locale.ROOT, "<p>读数：%d　平均血糖：%.1f mmol/L</p>", readings.size(), sum / readings.size()));
  }

  // ---------------------------------------------------------------- WeChat /sns/ stand-in

  /** A sign-in stand-in: any code gets an access token; the openid is derived from the code. */
  private JsonObject wechat(String path, Map<String, String> q) {
    JsonObject answer = new JsonObject();
    String openId;
    switch (path) {
      case "oauth2/access_token":
        String code = q.get("code");
        // Here any non-empty code gets a token, and the same code works any number of times.
        // WeChat's own service accepts only a code it issued at sign-in, and only once.
        if (code == null || code.isEmpty()) {
          return wxError(40029, "invalid code");
        }
        return wxToken("openid_" + code, true);
      case "oauth2/refresh_token":
        openId = mWxRefreshTokens.get(q.get("refresh_token"));
        return openId == null ? wxError(40030, "invalid refresh_token") : wxToken(openId, false);
      // Every user gets the same nickname, sex, place and head image, whereas WeChat answers with
      // the account's own data.
      case "userinfo":
        openId = mWxTokens.get(q.get("access_token"));
        if (openId == null || !openId.equals(q.get("openid"))) {
          return wxError(40001, "invalid credential");
        }
        answer.addProperty("openid", openId);
        answer.addProperty("nickname", "微信用户");
        answer.addProperty("sex", 1);
        answer.addProperty("province", "广东");
        answer.addProperty("city", "深圳");
        answer.addProperty("country", "中国");
        answer.addProperty("headimgurl", baseUrl() + "/files/wx-head.png");
        answer.add("privilege", new JsonArray());
        answer.addProperty("unionid", openId.replace("openid_", "unionid_"));
        return answer;
      case "auth":
        openId = mWxTokens.get(q.get("access_token"));
        if (openId == null || !openId.equals(q.get("openid"))) {
          return wxError(40001, "invalid credential");
        }
        return wxError(0, "ok");
      default:
        return wxError(40066, "invalid url");
    }
  }

  private JsonObject wxToken(String openId, boolean withUnionId) {
    String access = "wxat_" + UUID.randomUUID().toString().replace("-", "");
    String refresh = "wxrt_" + UUID.randomUUID().toString().replace("-", "");
    // These tokens stay valid for as long as the server runs, although expires_in says 7200
    // seconds; WeChat's access tokens stop working after that time.
    mWxTokens.put(access, openId);
    mWxRefreshTokens.put(refresh, openId);
    JsonObject answer = new JsonObject();
    answer.addProperty("access_token", access);
    answer.addProperty("expires_in", 7200);
    answer.addProperty("refresh_token", refresh);
    answer.addProperty("openid", openId);
    answer.addProperty("scope", "snsapi_userinfo");
    if (withUnionId) {
      answer.addProperty("unionid", openId.replace("openid_", "unionid_"));
    }
    return answer;
  }

  private static JsonObject wxError(int code, String message) {
    JsonObject answer = new JsonObject();
    answer.addProperty("errcode", code);
    answer.addProperty("errmsg", message);
    return answer;
  }

  // ---------------------------------------------------------------- records

  private LinkedHashMap<String, JsonObject> table(String uid, String kind) {
    return mRecords.computeIfAbsent(uid, k -> new HashMap<>()).computeIfAbsent(kind, k -> new LinkedHashMap<>());
  }

  /** Stores the record under its client id (replacing an older one); null when it has no id. */
  private JsonObject upsert(String uid, String kind, String idKey, JsonObject record) {
    String id = str(record, idKey);
    if (id == null || id.isEmpty()) {
      return null;
    }
    JsonObject kept = record.deepCopy();
    for (String key : LOCAL_KEYS) {
      kept.remove(key);
    }
    for (String key : new String[]{"user_id", "uid"}) {
      if (kept.has(key)) {
        kept.addProperty(key, uid);
      }
    }
    table(uid, kind).put(id, kept);
    return kept;
  }

  /** Deleting a record the server does not hold succeeds too: either way it is gone. */
  private JsonObject remove(String uid, String kind, String id) {
    table(uid, kind).remove(id);
    return ok(null);
  }

  /** The answer to a push: success with {duid_list} of the stored record, or a failure. */
  private JsonObject stored(JsonObject kept) {
    if (kept == null) {
      return fail(ERROR_INPUT, "缺少记录编号");
    }
    JsonObject list = new JsonObject();
    JsonArray duids = new JsonArray();
    for (String key : new String[]{"duid", "meal_duid", "record_duid", "medicant_id", "id"}) {
      if (kept.has(key)) {
        duids.add(str(kept, key));
        break;
      }
    }
    list.add("duid_list", duids);
    return ok(list);
  }

  /** Records whose time lies in [from, to] (an empty or unreadable bound is open), oldest first. */
  private JsonArray inRange(String uid, String kind, String timeKey, String from, String to) {
    long start = time(from, 0);
    long end = time(to, 1) == Long.MIN_VALUE ? Long.MAX_VALUE : time(to, 1);
    List<JsonObject> hits = new ArrayList<>();
    for (JsonObject r : table(uid, kind).values()) {
      long at = time(str(r, timeKey), 0);
      if (at >= start && at <= end) {
        hits.add(r);
      }
    }
    hits.sort(Comparator.comparingLong(r -> time(str(r, timeKey), 0)));
    return array(hits);
  }

  /** Turns the base64 pictures under key into files on this server and keeps their URLs. */
  private JsonObject keepPictures(JsonObject record, String key) {
    if (record == null || !record.has(key) || !record.get(key).isJsonArray()) {
      return record;
    }
    JsonArray urls = new JsonArray();
    for (JsonElement picture : record.getAsJsonArray(key)) {
      String text = picture.getAsString();
      if (text.startsWith("http")) {
        urls.add(text);
        continue;
      }
      byte[] data = Base64.getMimeDecoder().decode(text);
      String name = UUID.randomUUID() + (isPng(data) ? ".png" : ".jpg");
      mFiles.put(name, data);
      urls.add(baseUrl() + "/files/" + name);
    }
    record.add(key, urls);
    return record;
  }

  // ---------------------------------------------------------------- helpers

  private static JsonObject ok(JsonElement content) {
    JsonObject answer = new JsonObject();
    answer.addProperty("success", true);
    if (content != null) {
      answer.add("content", content);
    }
    return answer;
  }

  private static JsonObject fail(int code, String description) {
    JsonObject error = new JsonObject();
    error.addProperty("code", code);
    error.addProperty("description", description);
    JsonObject answer = new JsonObject();
    answer.addProperty("success", false);
    answer.add("error", error);
    return answer;
  }

  private static JsonObject obj(JsonElement e) {
    return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
  }

  private static String str(JsonObject o, String key) {
    JsonElement e = o == null ? null : o.get(key);
    return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
  }

  private static JsonArray array(Iterable<JsonObject> items) {
    JsonArray array = new JsonArray();
    for (JsonObject item : items) {
      array.add(item.deepCopy());
    }
    return array;
  }

  /**
   * Milliseconds of "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd"; with end = 1 the
   * last millisecond of that second, minute or day. Long.MIN_VALUE when empty or unreadable.
   */
  private static long time(String text, int end) {
    if (text == null || text.isEmpty()) {
      return Long.MIN_VALUE;
    }
    for (int i = 0; i < TIME_FORMATS.length; i++) {
      SimpleDateFormat format = new SimpleDateFormat(TIME_FORMATS[i]);
      format.setLenient(false);
      ParsePosition position = new ParsePosition(0);
      Date date = format.parse(text.trim(), position);
      if (date != null && position.getIndex() == text.trim().length()) {
        return date.getTime() + end * TIME_UNITS[i];
      }
    }
    return Long.MIN_VALUE;
  }

  private static Map<String, String> form(String text) {
    Map<String, String> fields = new HashMap<>();
    if (text == null || text.isEmpty()) {
      return fields;
    }
    for (String pair : text.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    return fields;
  }

  /** The parts of a multipart/form-data body by name. */
  private static Map<String, Part> multipart(String type, byte[] body) {
    Map<String, Part> parts = new HashMap<>();
    Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
    if (!boundary.find()) {
      return parts;
    }
    byte[] delimiter = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
    byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
    int at = indexOf(body, delimiter, 0);
    while (at >= 0) {
      int start = at + delimiter.length;
      int next = indexOf(body, delimiter, start);
      int headEnd = indexOf(body, blank, start);
      if (next < 0 || headEnd < 0 || headEnd > next) {
        break;
      }
      String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
      Matcher name = Pattern.compile("(?<![a-z])name=\"([^\"]*)\"").matcher(head);
      Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
      if (name.find()) {
        parts.put(name.group(1), new Part(fileName.find() ? fileName.group(1) : null,
            Arrays.copyOfRange(body, headEnd + blank.length, Math.max(headEnd + blank.length, next - 2))));
      }
      at = next;
    }
    return parts;
  }

  private static int indexOf(byte[] data, byte[] pattern, int from) {
    outer:
    for (int i = from; i <= data.length - pattern.length; i++) {
      for (int j = 0; j < pattern.length; j++) {
        if (data[i + j] != pattern[j]) {
          continue outer;
        }
      }
      return i;
    }
    return -1;
  }

  private static boolean isPng(byte[] data) {
    return data.length > 4 && data[0] == (byte) 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
  }

  private static String hash(String password) {
    try {
      byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
      StringBuilder hex = new StringBuilder();
      for (byte b : digest) {
        hex.append(String.format("%02x", b));
      }
      return hex.toString();
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  /** The WeChat stand-in's avatar: a plain green square. */
  private static byte[] headImage() throws IOException {
    BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
    for (int x = 0; x < 64; x++) {
      for (int y = 0; y < 64; y++) {
        image.setRGB(x, y, 0x4CAF50);
      }
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(image, "png", out);
    return out.toByteArray();
  }

  private static String readSeed() throws IOException {
    return new String(Files.readAllBytes(Paths.get("stubs/seed.json")), StandardCharsets.UTF_8);
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[8192];
    for (int n; (n = in.read(buffer)) > 0; ) {
      out.write(buffer, 0, n);
    }
    return out.toByteArray();
  }

  private static void log(String message) {
    System.out.println("[ReplacementServer] " + message);
  }
}
