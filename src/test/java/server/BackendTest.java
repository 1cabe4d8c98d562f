package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The backend replacement through HTTP, as the app calls it. */
public class BackendTest {
  private static Backend backend;
  private static String cookie;

  @BeforeClass
  public static void start() throws Exception {
    File state = File.createTempFile("backend-state", ".json");
    Files.writeString(state.toPath(), "{\"users\":["
        + "{\"mobile\":\"13800000002\",\"password\":\"secret2\",\"state\":1,\"last\":0},"
        + "{\"mobile\":\"13800000003\",\"password\":\"secret3\",\"state\":1,\"last\":1}]}");
    backend = Backend.start(0, state);
  }

  @AfterClass
  public static void stop() { backend.stop(); }

  @Test
  public void registerLoginAndUserInfo() throws Exception {
    byte[] png = Base64.getDecoder().decode(call("sys/captcha.jpg", null, ""));
    assertEquals(120, ImageIO.read(new ByteArrayInputStream(png)).getWidth());
    String captcha = said("\\[captcha\\] (\\d{4})");
    assertEquals("图形验证码不正确", post("sys/sendCode", null, "{\"mobile\":\"13800000001\",\"codeType\":\"0\",\"captcha\":\"x\"}").get("msg").getAsString());
    call("sys/captcha.jpg", null, "");
    captcha = said("\\[captcha\\] (\\d{4})");
    ok(post("sys/sendCode", null, "{\"mobile\":\"13800000001\",\"codeType\":\"0\",\"captcha\":\"" + captcha + "\"}"));
    String sms = said("13800000001: 注册验证码 (\\d{6})");
    String md5 = Api.md5("abc123");
    ok(post("sys/register", null, "{\"mobile\":\"13800000001\",\"password\":\"" + md5
        + "\",\"codeType\":\"0\",\"messageCode\":\"" + sms + "\",\"userType\":\"0\"}"));
    assertEquals(500, code(post("sys/login", null, "{\"mobile\":\"13800000001\",\"password\":\"" + Api.md5("x") + "\"}")));
    String token = ok(post("sys/login", null, "{\"mobile\":\"13800000001\",\"password\":\"" + md5 + "\"}")).get("token").getAsString();
    JsonObject user = ok(post("sys/user/info", token, "{}")).getAsJsonObject("user");
    assertEquals("13800000001", user.get("username").getAsString());
    assertEquals(0, user.get("state").getAsInt());
    assertEquals(0, user.get("last").getAsInt());
  }

  @Test
  public void missingOrUnknownTokenGets401() throws Exception {
    assertEquals(401, code(post("sys/user/info", "nosuchtoken", "{}")));
    assertEquals(401, code(post("houseResources/queryHouseResourcesList", null, "{\"page\":\"1\",\"rows\":\"100\"}")));
  }

  @Test
  public void shopRoomTypeWithRoomsAndAnOrderReadBack() throws Exception {
    String token = login("13800000002", "secret2");
    ok(post("houseResources/saveHouseResources", token, "{\"name\":\"清远民宿\",\"fkDeptIdPS\":\"广东\",\"detailAddress\":\"北门街12号\"}"));
    int shop = ok(post("houseResources/queryHouseResourcesList", token, "{\"page\":\"1\",\"rows\":\"100\"}"))
        .getAsJsonArray("resultList").get(0).getAsJsonObject().get("id").getAsInt();
    ok(post("room/saveRoom", token, "{\"houseTypeSaveVO\":{\"fkHouseResources\":\"" + shop + "\",\"id\":null,\"name\":\"大床房\"},"
        + "\"roomSaveVOList\":[{\"fkHouseTypeId\":null,\"name\":\"101\"},{\"name\":\"102\"}]}"));
    JsonObject type = ok(post("//houseType/queryHouseTypeList%20", token, "{\"page\":\"1\",\"rows\":\"100\",\"fkHouseResources\":\"" + shop + "\"}"))
        .getAsJsonArray("resultList").get(0).getAsJsonObject();
    assertEquals("大床房", type.get("name").getAsString());
    JsonArray rooms = ok(post("room/queryRoomList", token, "{\"page\":\"1\",\"rows\":\"100\",\"fkHouseTypeId\":\"" + type.get("id") + "\"}"))
        .getAsJsonArray("resultList");
    assertEquals(2, rooms.size());
    int room = rooms.get(0).getAsJsonObject().get("id").getAsInt();
    String day = LocalDate.now().plusDays(2).toString(), next = LocalDate.now().plusDays(3).toString();
    String item = "[{\"certType\":\"0\",\"checkInTime\":\"" + day + " 14:00:00\",\"checkOutTime\":\"" + next + " 12:00:00\","
        + "\"fkHouseResourcesId\":" + shop + ",\"fkHouseTypeId\":\"" + type.get("id") + "\",\"fkRoomId\":" + room
        + ",\"img\":null,\"name\":\"张三\",\"no\":\"110101199003074514\",\"tel\":\"13700000000\",\"allowedEarlyCheckIn\":0,\"realType\":0,\"state\":1}]";
    String bathId = ok(post("passengerInfo/savePassengerReserveInfo", token, item)).get("bathId").getAsString();
    assertEquals("房间101在该时段已被预订或入住", post("passengerInfo/savePassengerReserveInfo", token, item).get("msg").getAsString());
    JsonObject guest = ok(post("passengerInfo/queryPassengerInfoList", token, "{\"page\":\"1\",\"rows\":\"100\",\"fkHouseResourcesId\":\""
        + shop + "\",\"bathId\":\"" + bathId + "\",\"checkInState\":0}")).getAsJsonArray("resultList").get(0).getAsJsonObject();
    assertEquals("张三", guest.get("name").getAsString());
    assertEquals("清远民宿 大床房 101", guest.get("houseName").getAsString());
    JsonObject grid = ok(post("passengerInfo/queryPassengerInfoList", token, "{\"page\":\"1\",\"rows\":\"100\",\"fkHouseResourcesId\":\"" + shop + "\"}"));
    assertEquals(1, grid.getAsJsonArray("resultList").size());
    assertEquals(2, grid.getAsJsonArray("resourcesRoomMergerEntityList").size());
    String early = "{\"allowedEarlyCheckIn\":1,\"bathId\":\"" + bathId + "\"}";
    ok(post("passengerInfo/modifyEarlyCheckInState", token, early));
    ok(post("passengerInfo/newIdentityInfo", token, "{\"bathId\":\"" + bathId + "\",\"id\":\"" + guest.get("id") + "\",\"realType\":\"0\"}"));
    assertEquals(819, code(post("passengerInfo/modifyEarlyCheckInState", token, early)));
  }

  @Test
  public void paidCheckChargesTheBalanceAndAShortBalanceGets802() throws Exception {
    String token = login("13800000003", "secret3");
    JsonObject data = ok(post("verify/threeItems", token, "{\"certifyType\":0,\"name\":\"张三\",\"cardNo\":\"110101199003074514\"}"))
        .getAsJsonObject("data");
    assertEquals("身份核验一致", data.get("resultMsg").getAsString());
    assertEquals(0, ok(post("sys/user/info", token, "{}")).getAsJsonObject("user").get("last").getAsInt());
    String person = "{\"certifyType\":0,\"name\":\"李四\",\"cardNo\":\"441802198511123025\"}";
    assertEquals(802, code(post("verify/loseCredit", token, person)));
    String orderNo = ok(post("orderInfo/saveOrderInfo", token, "{\"transType\":0,\"paymentType\":1,\"totalAmt\":10,\"fkProductId\":1001}"))
        .getAsJsonObject("result").get("orderNo").getAsString();
    assertEquals(0, ok(post("sys/user/info", token, "{}")).getAsJsonObject("user").get("last").getAsInt());
    for (int i = 0; i < 2; i++) ok(post("orderInfo/confirmOrder", token, "{\"transType\":\"0\",\"paymentType\":\"1\",\"orderNo\":\"" + orderNo + "\"}"));
    assertEquals(10, ok(post("sys/user/info", token, "{}")).getAsJsonObject("user").get("last").getAsInt());
    JsonObject found = ok(post("verify/loseCredit", token, person)).getAsJsonObject("data");
    assertEquals(1, found.getAsJsonObject("result").getAsJsonArray("data").size());
    assertEquals(8, ok(post("sys/user/info", token, "{}")).getAsJsonObject("user").get("last").getAsInt());
  }

  private static String login(String mobile, String password) throws Exception {
    return ok(post("sys/login", null, "{\"mobile\":\"" + mobile + "\",\"password\":\"" + Api.md5(password) + "\"}")).get("token").getAsString();
  }

  private static JsonObject ok(JsonObject answer) {
    assertEquals(answer.toString(), 200, code(answer));
    return answer;
  }

  private static int code(JsonObject answer) { return answer.get("code").getAsInt(); }

  private static JsonObject post(String path, String token, String body) throws Exception {
    return JsonParser.parseString(call(path, token, body)).getAsJsonObject();
  }

  private static String call(String path, String token, String body) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.port() + "/hotel-server/" + path).openConnection();
    c.setRequestMethod("POST");
    c.setDoOutput(true);
    c.setRequestProperty("Content-Type", "application/json");
    if (token != null) c.setRequestProperty("token", token);
    if (cookie != null) c.setRequestProperty("Cookie", cookie);
    try (OutputStream o = c.getOutputStream()) { o.write(body.getBytes(StandardCharsets.UTF_8)); }
    assertEquals(200, c.getResponseCode());
    String set = c.getHeaderField("Set-Cookie");
    if (set != null) cookie = set.split(";")[0];
    return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
  }

  /** the first group of the newest console line that matches */
  private static String said(String regex) {
    List<String> lines;
    synchronized (backend.console) { lines = List.copyOf(backend.console); }
    for (int i = lines.size() - 1; i >= 0; i--) {
      Matcher m = Pattern.compile(regex).matcher(lines.get(i));
      if (m.find()) return m.group(1);
    }
    throw new AssertionError("nothing printed like " + regex);
  }
}
