package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The whole state of the backend replacement (stands in for the app's own backend database).
 * Field names follow the app's JSON names; the state file is this object as JSON (Gson), so a
 * hand-written file may hold only a few lists, e.g. {@code {"users":[{"mobile":"13800000001",
 * "password":"secret1","state":1,"last":20}],"activationCodes":["A1B2C3"]}} (a plain password is
 * hashed with MD5 on load, as the app sends it hashed).
 */
final class Db {
  static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().setPrettyPrinting().create();

  int seq = 1000;
  List<User> users = new ArrayList<>();
  Map<String, Token> tokens = new LinkedHashMap<>();
  List<Shop> shops = new ArrayList<>();
  List<HouseType> types = new ArrayList<>();
  List<Room> rooms = new ArrayList<>();
  List<Order> orders = new ArrayList<>();
  List<Passenger> passengers = new ArrayList<>();
  List<Lock> locks = new ArrayList<>();
  List<Grant> grants = new ArrayList<>();
  List<IdAuth> auths = new ArrayList<>();
  List<Fwxxba> records = new ArrayList<>();
  List<Product> products = new ArrayList<>();
  List<PayOrder> payOrders = new ArrayList<>();
  List<Verify> verifies = new ArrayList<>();
  List<AppVersion> appVersions = new ArrayList<>();
  List<Feedback> feedbacks = new ArrayList<>();
  /** real-name activation (invitation) codes not yet used; none unless a state file names them */
  List<String> activationCodes = new ArrayList<>();
  /** unified social credit codes (tyshxydm) whose legal person confirmed the phone */
  Set<String> confirmedBusinesses = new LinkedHashSet<>();

  /** captcha text per client key, SMS code per "kind|mobile": never saved */
  transient Map<String, String> captchas = new LinkedHashMap<>();
  transient Map<String, Code> codes = new LinkedHashMap<>();

  static final class User {
    int userId; String mobile; String password; int userType;
    int state; // real-name attestation: 0 none, 1 verified, 2 failed
    double last; // balance
    String realName, cardNo, vipEndTime, createTime;
  }
  static final class Token { int userId; long expire; } // expire: epoch ms, 0 = never
  static final class Code { String code; long expire; }
  static final class Shop {
    int id, userId, versionOptimizedLock;
    String name, fkDeptIdPS, fkDeptIdUS, fkDeptIdAS, detailAddress;
    int fkDeptIdP, fkDeptIdU, fkDeptIdA;
    double latitude, longitude;
  }
  static final class HouseType { int id, fkHouseResources, versionOptimizedLock; String name; }
  static final class Room {
    int id, fkHouseTypeId, versionOptimizedLock, relevenceState; String name, fkWyfbm;
  }
  static final class Order {
    int id, userId, shopId, typeId, roomId, checkInState, allowedEarlyCheckIn;
    String bathId, checkInTime, checkOutTime, scene, createTime, realCheckOutTime;
  }
  static final class Passenger {
    int id, realType, state, checkInState;
    String bathId, name, no, tel, certType, img, comment;
  }
  static final class Lock { String mac; int fkHouseResourcesId, fkRoomId, lockType; String key; }
  static final class Grant {
    int id, openType, state; String mac, passwordCmd, startTime, endTime, useName, remarks, bathId, createTime;
  }
  static final class IdAuth {
    int id, dnId, fkHouseResourcesId; String mac, useName, no, certType, startTime, endTime, authType, remarks;
  }
  static final class Fwxxba { int id, fkHourseResources, versionOptimizedLock; Map<String, String> f = new LinkedHashMap<>(); }
  static final class Product {
    int productId; String productName, commet, group, verifyType; double price, value; int days;
  }
  static final class PayOrder {
    String orderNo, comment, createTime, payTime; int userId, fkProductId, paymentType, transType, status;
    double totalAmt; Integer verifyInfoId;
  }
  static final class Verify {
    int id, userId, certifyType, status; String type, name, cardNo, orderNo, resultCode, resultMsg, createTime;
    double price;
  }
  static final class AppVersion { int versionCode; String versionName, downloadUrl, updateContent; int isForce; }
  static final class Feedback { int id, userId; String content, contact, createTime; }

  int next() { return ++seq; }

  static Db load(File file) throws IOException {
    Db db = file != null && file.isFile()
        ? GSON.fromJson(Files.readString(file.toPath(), StandardCharsets.UTF_8), Db.class) : new Db();
    if (db == null) db = new Db();
    db.captchas = new LinkedHashMap<>();
    db.codes = new LinkedHashMap<>();
    for (User u : db.users) {
      if (u.userId == 0) u.userId = db.next();
      if (u.password != null && !u.password.matches("[0-9a-fA-F]{32}")) u.password = Api.md5(u.password);
      if (u.password != null) u.password = u.password.toLowerCase();
    }
    if (db.products.isEmpty()) db.seedProducts();
    if (db.appVersions.isEmpty()) {
      AppVersion v = new AppVersion();
      v.versionCode = 1; v.versionName = "1.0"; v.downloadUrl = ""; v.updateContent = "";
      db.appVersions.add(v);
    }
    int max = db.seq;
    for (User x : db.users) max = Math.max(max, x.userId);
    for (Shop x : db.shops) max = Math.max(max, x.id);
    for (HouseType x : db.types) max = Math.max(max, x.id);
    for (Room x : db.rooms) max = Math.max(max, x.id);
    for (Order x : db.orders) max = Math.max(max, x.id);
    for (Passenger x : db.passengers) max = Math.max(max, x.id);
    for (Grant x : db.grants) max = Math.max(max, x.id);
    for (IdAuth x : db.auths) max = Math.max(max, x.id);
    for (Fwxxba x : db.records) max = Math.max(max, x.id);
    for (Verify x : db.verifies) max = Math.max(max, x.id);
    db.seq = max;
    return db;
  }

  void save(File file) throws IOException {
    if (file == null) return;
    File tmp = new File(file.getAbsoluteFile().getParentFile(), file.getName() + ".tmp");
    Files.writeString(tmp.toPath(), GSON.toJson(this), StandardCharsets.UTF_8);
    Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
  }

  /** the products the app lists: group 1 balance top-ups, 2 membership, 3 the price of each check */
  private void seedProducts() {
    product(1001, "充值10元", "1", 10, 10, 0, null, "到账10元");
    product(1002, "充值50元", "1", 50, 50, 0, null, "到账50元");
    product(1003, "充值100元", "1", 100, 100, 0, null, "到账100元");
    product(2001, "季度会员", "2", 99, 0, 90, null, "99元/季");
    product(2002, "年度会员", "2", 365, 0, 365, null, "365元/年");
    product(3001, "身份三要素核验", "3", 1, 0, 0, "threeItems", "1元/次");
    product(3002, "重点人员核查", "3", 2, 0, 0, "blackList", "2元/次");
    product(3003, "被执行人查询", "3", 2, 0, 0, "loseCredit", "2元/次");
    product(3004, "个人涉诉查询", "3", 3, 0, 0, "personLitigation", "3元/次");
    product(3005, "个人工商查询", "3", 3, 0, 0, "personBusiness", "3元/次");
  }

  private void product(int id, String name, String group, double price, double value, int days, String verifyType, String commet) {
    Product p = new Product();
    p.productId = id; p.productName = name; p.group = group; p.price = price; p.value = value;
    p.days = days; p.verifyType = verifyType; p.commet = commet;
    products.add(p);
  }
}
