package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.android.volley.RequestQueue;
import com.welsatix.hotel.application.App;
import com.welsatix.hotel.utils.PerferenceUtils;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import cn.zelkova.lockprotocol.BleLockConnector;
import com.renletro.reader.AppSettings;
import com.renletro.reader.ReaderManagerService;
import com.renletro.reader.ReaderServerInfo;
import device.IdCard;
import device.IdReader;
import device.camera.CameraShadow;
import device.NfcTags;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;
import reader.DecodeServer;
import reader.ReaderDevices;
import server.Backend;

/**
 * Stand-in for the phone's screen and finger: starts the backend replacement on 127.0.0.1, points the
 * app's {@code server} setting at it, opens the manifest's launcher activity (or {@code -Dactivity=}) in
 * Robolectric's Android and plays a script of user actions, printing the screen after each step.
 * Activities that the app starts are followed as the phone would, and results are handed back on finish.
 *
 * <pre>
 * mvn -q test -Dtest=Device -Dsurefire.failIfNoSpecifiedTests=false -Dscript=FILE [-Dactivity=CLASS] [-Dstate=STATE.json]
 * </pre>
 *
 * Script lines: {@code tap ID|TEXT}, {@code type ID TEXT} (ID#N, TEXT#N: the N-th on screen; only views shown on the screen), {@code dialog positive|negative|neutral|TEXT},
 * {@code back} (the Back key, down and up), {@code wait} (until network replies have arrived), {@code shot FILE.png},
 * {@code open CLASS [KEY=TEXT|KEY:int=N|KEY:bool=B ...] [for=N]} (with those extras; for=N: for a result to the screen below, request code N), {@code show}, {@code # comment}. {@code camera TEXT|FILE.png} puts a QR code of TEXT (or the
 * image) before the camera for the next scan, and the image before the photo camera; {@code lock MAC [KEY|off]} brings a {@link DoorLock} with the key the
 * state file holds for it (or KEY, base64) within Bluetooth range, or takes it away; {@code nfc on} switches the phone's
 * NFC on in its settings (the ID-card reader's back end: {@link DecodeServer}), {@code nfc NAME NUMBER} lays
 * that person's ID card on it, {@code nfc mifare} a Mifare card; {@code bluetooth on|off} switches
 * the phone's Bluetooth; {@code pair} pairs the stand-in Bluetooth ID reader ({@link IdReader}) with the phone, {@code pair NAME NUMBER} with that person's ID card on it; {@code gps LAT LNG} gives the phone a position fix; {@code scroll ID} scrolls the view down by its height (a list loads its next page);
 * {@code type ID N} on a number wheel types N into the wheel's own field. {@code ID#N} or {@code TEXT#N} names the N-th such view (1-based,
 * in screen order: a grid cell, a list row); {@code pull ID} drags the view down with a finger (pull to refresh);
 * {@code sleep MS} lets MS milliseconds pass on the app's clock; {@code install PACKAGE} puts another app on the phone;
 * {@code fragment CLASS} shows a fragment that no screen hosts, alone in a plain FragmentActivity. In typed text {@code {captcha}} and {@code {sms}}
 * stand for the newest captcha and SMS code the backend printed (what the user reads off the picture or the phone).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Device {

  /** the Bluetooth address of the stand-in ID reader that {@code pair} pairs */
  private static final String READER_MAC = "20:16:05:17:00:3F";

  private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
  private final List<Integer> requestCodes = new ArrayList<>();
  private final AtomicInteger inFlight = new AtomicInteger();
  private volatile long lastNetworkEvent;
  private int toastsShown;
  private Application app;
  private Backend backend;
  private DecodeServer decodeServer;

  @Test
  public void run() throws Exception {
    String script = System.getProperty("script");
    String state = System.getProperty("state");
    backend = Backend.start(0, state == null || state.isEmpty() ? null : new File(state));
    try {
      app = RuntimeEnvironment.getApplication();
      // the user allows what the app asks for, as on the phone's permission dialog
      String[] asked = app.getPackageManager()
          .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
      if (asked != null) {
        shadowOf(app).grantPermissions(asked);
      }
      // the phone has NFC, switched off until the script switches it on in the phone's settings (nfc on)
      shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
      ShadowNfcAdapter.setNfcHardwareExists(true);
      // the backend's deployment path: paths the app writes with a leading '/' then arrive as
      // "/hotel-server//sys/...", which the JDK's server accepts ("//sys/..." it refuses)
      PerferenceUtils.getInstance().putData("server", "http://127.0.0.1:" + backend.port() + "/hotel-server/");
      say("backend on 127.0.0.1:" + backend.port());
      RequestQueue queue = ((App) app).getRequestQueue();
      queue.addRequestEventListener((request, event) -> {
        if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
          inFlight.incrementAndGet();
        } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
          inFlight.decrementAndGet();
        }
        lastNetworkEvent = System.currentTimeMillis();
      });

      String first = System.getProperty("activity", "");
      Intent start = first.isEmpty()
          ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
          : new Intent().setClassName(app, first);
      push(start, -1);
      if (!settle()) {
        return;
      }
      show();
      List<String> lines = script == null || script.isEmpty()
          ? new ArrayList<>() : Files.readAllLines(new File(script).toPath());
      for (String raw : lines) {
        String line = raw.trim();
        if (line.isEmpty() || line.startsWith("#")) {
          continue;
        }
        say("> " + line);
        step(line);
        if (!settle()) {
          break;
        }
        show();
      }
      say("done");
    } finally {
      backend.stop();
    }
  }

  private void step(String line) throws Exception {
    String[] parts = line.split("\\s+", 2);
    String arg = parts.length > 1 ? parts[1].trim() : "";
    switch (parts[0]) {
      case "tap":
        View target = find(arg);
        if (target == null) {
          throw new IllegalArgumentException("no view with id or text '" + arg + "'");
        }
        press(target);
        break;
      case "sleep": // the user waits: the app's timers and delayed work run, and the wall clock (System.currentTimeMillis) moves on as much
        long awake = System.currentTimeMillis() + Long.parseLong(arg);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(arg)));
        Thread.sleep(Math.max(0, awake - System.currentTimeMillis()));
        break;
      case "pull":
        drag(top().findViewById(app.getResources().getIdentifier(arg, "id", app.getPackageName())));
        break;
      case "type":
        String[] typed = arg.split("\\s+", 2);
        View field = find(typed[0]);
        field = field != null && field.getParent() instanceof NumberPicker ? (View) field.getParent() : field; // a wheel's shown value
        if (field instanceof NumberPicker) { // the finger taps the wheel's number, types, and moves on
          EditText input = field.findViewById(Resources.getSystem().getIdentifier("numberpicker_input", "id", "android"));
          input.setText(typed[1]);
          input.getOnFocusChangeListener().onFocusChange(input, false);
          break;
        }
        if (!(field instanceof TextView)) {
          throw new IllegalArgumentException("no text field '" + typed[0] + "'");
        }
        String text = typed.length > 1 ? typed[1] : "";
        for (String kind : new String[] {"captcha", "sms"}) {
          if (text.contains("{" + kind + "}")) { // the console is read only for a placeholder
            text = text.replace("{" + kind + "}", String.valueOf(backend.lastCode(kind)));
          }
        }
        ((TextView) field).setText(text);
        break;
      case "dialog":
        pressDialogButton(arg);
        break;
      case "back": // the Back key goes down and up in the open dialog, else the screen (their onKeyDown/onKeyUp run)
        Dialog dialog = dialog();
        Window.Callback focused = dialog != null ? dialog : top();
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
          focused.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, KeyEvent.KEYCODE_BACK, 0));
        }
        break;
      case "wait":
        waitForNetwork(arg.isEmpty() ? 15000 : Long.parseLong(arg));
        break;
      case "shot":
        say("wrote " + screenshot(new File(arg)));
        break;
      case "open":
        String[] words = arg.split("\\s+");
        Intent intent = new Intent().setClassName(app, words[0]);
        int forResult = -1;
        for (int i = 1; i < words.length; i++) {
          String[] extra = words[i].split("=", 2);
          if (extra[0].equals("for")) { // as the screen below starts it for a result with that request code
            forResult = Integer.parseInt(extra[1]);
            continue;
          }
          String[] key = extra[0].split(":", 2);
          String type = key.length > 1 ? key[1] : "string";
          if ("int".equals(type) || extra[1].startsWith("int:")) {
            extra[1] = extra[1].startsWith("int:") ? extra[1].substring(4) : extra[1];
            intent.putExtra(key[0], Integer.parseInt(extra[1]));
          } else if ("bool".equals(type)) {
            intent.putExtra(key[0], Boolean.parseBoolean(extra[1]));
          } else {
            intent.putExtra(key[0], extra[1]);
          }
        }
        int depth = stack.size();
        try {
          push(intent, forResult);
        } catch (RuntimeException e) {
          // as the phone would, the crashed screen goes away; the script goes on from the one below
          say("the activity crashed while opening: " + e);
          while (stack.size() > depth) {
            stack.remove(stack.size() - 1);
            requestCodes.remove(requestCodes.size() - 1);
          }
          if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).resume();
          }
        }
        break;
      case "show":
        break;
      case "install": // an app the phone has besides this one, e.g. Alipay (com.eg.android.AlipayGphone)
        if (arg.equals(WeChat.PACKAGE)) { // WeChat, which names its pay screen for the WeChat SDK
          WeChat.install(app);
          break;
        }
        PackageInfo other = new PackageInfo();
        other.packageName = arg;
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = arg;
        shadowOf(app.getPackageManager()).installPackage(other);
        break;
      case "fragment": // a fragment that no screen of the app hosts, shown alone in a plain FragmentActivity
        push(new Intent().setClassName(app, FragmentActivity.class.getName()), -1);
        ((FragmentActivity) top()).getSupportFragmentManager().beginTransaction()
            .add(android.R.id.content, (Fragment) Class.forName(arg).getDeclaredConstructor().newInstance()).commitNow();
        break;
      case "camera":
        File image = new File(arg);
        byte[] png = image.isFile() ? Files.readAllBytes(image.toPath()) : null;
        CaptureActivity.setCameraFrame(png != null ? BitmapFactory.decodeByteArray(png, 0, png.length)
            : CodeUtils.createImage(arg, 400, 400, null));
        if (png != null) { // the photo camera takes it too, until another image is held up
          CameraShadow.scene = BitmapFactory.decodeByteArray(png, 0, png.length);
        }
        break;
      case "lock":
        String[] lock = arg.split("\\s+");
        if (lock.length > 1 && lock[1].equals("off")) {
          BleLockConnector.attach(lock[0], null);
        } else {
          new DoorLock(lock[0], lock.length > 1 ? lock[1] : lockKey(lock[0])).attach();
        }
        break;
      case "gps": // the phone's position fix: LAT LNG
        String[] at = arg.split("\\s+");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(Double.parseDouble(at[0]));
        fix.setLongitude(Double.parseDouble(at[1]));
        fix.setAccuracy(10);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        break;
      case "pair": // in the phone's Bluetooth settings (Bluetooth on), the stand-in Bluetooth ID reader is paired
        IdReader idReader = new IdReader("S7E2A1003F", 4.05f);
        if (!arg.isEmpty()) { // NAME NUMBER: that person's ID card lies on the reader
          idReader.put(idCard(arg));
          startDecodeServer();
        }
        ReaderDevices.bluetooth(idReader, READER_MAC); // it answers the connection the app opens to it
        BluetoothDevice paired = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(READER_MAC);
        shadowOf(paired).setName("SR-ID-READER");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(List.of(paired)));
        break;
      case "bluetooth":
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(arg.equals("on"));
        break;
      case "nfc":
        if (!NfcAdapter.getDefaultAdapter(app).isEnabled()) { // the phone's NFC on
          ActivityController<? extends Activity> screen = stack.get(stack.size() - 1);
          screen.pause().stop(); // the phone's settings come over the screen, NFC is switched on, the user comes back
          ReaderDevices.nfc();
          screen.restart().resume();
        }
        startDecodeServer();
        if (arg.equals("mifare")) { // another kind of card (a Mifare Classic 1K)
          shadowOf(NfcAdapter.getDefaultAdapter(app)).dispatchTagDiscovered(NfcTags.mifareClassic(new byte[] {1, 2, 3, 4}));
        } else if (!arg.equals("on")) { // an ID card laid on the phone: NAME NUMBER
          shadowOf(NfcAdapter.getDefaultAdapter(app)).dispatchTagDiscovered(NfcTags.idCard(idCard(arg)));
        }
        break;
      case "scroll":
        View scrolled = find(arg);
        scrolled.scrollBy(0, scrolled.getHeight());
        break;
      default:
        throw new IllegalArgumentException("unknown command: " + line);
    }
  }

  /** the ID-card reader's decode server here, no management centre */
  private void startDecodeServer() throws IOException {
    if (decodeServer == null) {
      decodeServer = new DecodeServer(AppSettings.INSTANCE.getKey());
      ReaderManagerService.iniManager(app).intManagerHost(null, 0)
          .getManagerInfo().setServer(new ReaderServerInfo().host("127.0.0.1").port(decodeServer.decodePort));
      AppSettings.INSTANCE.hostAddresses.put("127.0.0.1:" + decodeServer.httpPort, "127.0.0.1"); // its result report
      AppSettings.defaultPort = decodeServer.httpPort;
    }
  }

  /** NAME NUMBER: that person's ID card, the rest of it the test person's */
  private static IdCard idCard(String person) {
    String[] p = person.split("\\s+");
    IdCard s = IdCard.sample();
    return new IdCard(p[0], s.sexCode, s.nationCode, p[1].substring(6, 14), s.address, p[1],
        s.authority, s.validFrom, s.validTo);
  }

  /**
   * Runs what is queued on the main looper and follows activities started or finished meanwhile;
   * false when the app has closed its last screen.
   */
  private boolean settle() {
    for (int round = 0; round < 20; round++) {
      // a finger is slower than a frame: let a few frames pass, so that layouts, posted work and scrolls run
      for (int frame = 0; frame < 6; frame++) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
        scrollsMoveOn();
      }
      boolean changed = false;
      ShadowActivity.IntentForResult started = shadowOf(top()).getNextStartedActivityForResult();
      Intent plain = shadowOf(app).getNextStartedActivity();
      if (started != null || plain != null) {
        Intent intent = started != null ? started.intent : plain;
        push(intent, started != null ? started.requestCode : -1);
        changed = true;
      }
      for (int i = stack.size() - 1; i >= 0; i--) {
        Activity activity = stack.get(i).get();
        if (activity.isFinishing() || activity.isDestroyed()) {
          pop(i);
          changed = true;
        }
      }
      if (stack.isEmpty()) {
        say("the app has closed its last screen");
        return false;
      }
      if (!changed) {
        return true;
      }
    }
    return true;
  }

  /** what drawing a frame does for a running scroll (a pager settling on the tab chosen); no frame is drawn here */
  private void scrollsMoveOn() {
    List<View> views = new ArrayList<>();
    Dialog dialog = dialog();
    if (dialog != null) {
      collect(dialog.getWindow().getDecorView(), views);
    }
    if (!stack.isEmpty()) {
      collect(top().getWindow().getDecorView(), views);
    }
    for (View view : views) {
      view.computeScroll();
    }
  }

  private void push(Intent intent, int requestCode) {
    ComponentName component = intent == null ? null : intent.getComponent();
    if (WeChat.receive(app, intent)) { // WeChat took the app's pay request and has answered the app
      say("WeChat answered the pay request");
      return;
    }
    // An implicit intent is not resolved here, even when one of the app's own screens would match
    // it, and no other app's screen opens; Android would start the matching activity.
    if (component == null || !component.getPackageName().equals(app.getPackageName())) {
      say("intent for another app, not followed: " + (intent == null ? null : intent.toUri(0)));
      return;
    }
    Class<? extends Activity> type;
    try {
      type = Class.forName(component.getClassName()).asSubclass(Activity.class);
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException("no activity " + component.getClassName(), e);
    }
    // Only the intent's CLEAR_TOP and SINGLE_TOP flags shape the stack. The manifest's launchMode
    // and SINGLE_TOP alone are not read, so a new instance always goes on top, where Android would
    // pass the intent to an existing singleTop or singleTask screen.
    if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
      for (int i = stack.size() - 1; i >= 0; i--) {
        if (stack.get(i).get().getClass() == type) { // the screens above it close; with SINGLE_TOP it takes the intent
          while (stack.size() > i + 1) {
            ActivityController<? extends Activity> above = stack.remove(stack.size() - 1);
            requestCodes.remove(requestCodes.size() - 1);
            if (!above.get().isDestroyed()) {
              above.pause().stop().destroy();
            }
          }
          if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            stack.get(i).restart().newIntent(intent).resume();
            return;
          }
          stack.remove(i).pause().stop().destroy();
          requestCodes.remove(i);
          break;
        }
      }
    }
    if (!stack.isEmpty()) {
      stack.get(stack.size() - 1).pause();
    }
    ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
    if (!stack.isEmpty()) {
      stack.get(stack.size() - 1).stop();
    }
    stack.add(controller);
    requestCodes.add(requestCode);
  }

  private void pop(int index) {
    ActivityController<? extends Activity> controller = stack.remove(index);
    int requestCode = requestCodes.remove(index);
    Activity finished = controller.get();
    boolean wasTop = index == stack.size();
    if (!finished.isDestroyed()) {
      controller.pause().stop().destroy();
    }
    // A result reaches only the screen below, and only when the finished screen was on top;
    // Android delivers it to the screen that asked, even when a screen under the top finishes.
    if (wasTop && !stack.isEmpty()) {
      ActivityController<? extends Activity> previous = stack.get(stack.size() - 1);
      if (requestCode >= 0) {
        ShadowActivity shadow = shadowOf(finished);
        shadowOf(previous.get()).callOnActivityResult(requestCode, shadow.getResultCode(), shadow.getResultIntent());
      }
      previous.restart().resume();
    }
  }

  private Activity top() {
    return stack.get(stack.size() - 1).get();
  }

  private Dialog dialog() {
    Dialog latest = ShadowDialog.getLatestDialog();
    return latest != null && latest.isShowing() ? latest : null;
  }

  /** A view of the open dialog, else of the current screen, by id name or by its text. */
  private View find(String key) {
    Dialog dialog = dialog();
    View found = dialog == null ? null : find(dialog.getWindow().getDecorView(), key);
    // With a dialog open, a view of the screen under it is still found; on a phone a modal dialog
    // takes those touches.
    return found != null ? found : find(top().getWindow().getDecorView(), key);
  }

  private View find(View root, String key) {
    // KEY#N: the N-th such view (rows of a list share their ids and texts)
    int nth = 1;
    if (key.matches(".+#\\d+")) {
      nth = Integer.parseInt(key.substring(key.lastIndexOf('#') + 1));
      key = key.substring(0, key.lastIndexOf('#'));
    }
    int id = app.getResources().getIdentifier(key, "id", app.getPackageName());
    List<View> views = new ArrayList<>();
    collect(root, views);
    List<View> onScreen = new ArrayList<>();
    for (boolean byId : new boolean[] {true, false}) {
      for (View view : views) {
        if (byId ? id != 0 && view.getId() == id
            : view instanceof TextView && key.equals(String.valueOf(((TextView) view).getText()).replace('\n', ' ').trim())) { // as printed
          // only what a finger reaches: shown, where it lands inside the screen (a pager's other pages, a list's
          // rows out of sight are clipped off)
          View target = clickable(view);
          // A view under another one that covers it still counts; a real finger lands on the view
          // drawn on top.
          if (view.isShown() && target.getGlobalVisibleRect(new Rect())) {
            onScreen.add(target);
          }
        }
      }
      if (!onScreen.isEmpty()) {
        break;
      }
    }
    return nth <= onScreen.size() ? onScreen.get(nth - 1) : null;
  }

  /** A text inside a clickable row is tapped through the row, as a finger would. */
  private View clickable(View view) {
    View candidate = view;
    while (!candidate.isClickable() && candidate.getParent() instanceof View
        && !(candidate.getParent() instanceof AdapterView)) {
      candidate = (View) candidate.getParent();
    }
    return candidate.isClickable() || candidate.getParent() instanceof AdapterView ? candidate : view;
  }

  /** the key the lock service holds for the lock mac (what the lock was provisioned with), from the state file */
  private static String lockKey(String mac) throws IOException {
    String state = System.getProperty("state", "");
    if (!state.isEmpty() && new File(state).isFile()) {
      for (JsonElement lock : JsonParser.parseString(new String(Files.readAllBytes(new File(state).toPath()),
          StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("locks")) {
        if (mac.equalsIgnoreCase(lock.getAsJsonObject().get("mac").getAsString())) {
          return lock.getAsJsonObject().get("key").getAsString();
        }
      }
    }
    throw new IllegalArgumentException("no key for lock " + mac + " in the state file: give it as lock MAC KEY");
  }

  /** a finger pressing the view and moving down by half the screen, then lifting */
  private void drag(View view) throws ReflectiveOperationException {
    if (view == null) {
      throw new IllegalArgumentException("no such view to pull");
    }
    long start = SystemClock.uptimeMillis();
    float x = view.getWidth() / 2f;
    float distance = view.getResources().getDisplayMetrics().heightPixels / 2f;
    view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, 1, 0));
    for (int step = 1; step <= 10; step++) {
      view.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 20, MotionEvent.ACTION_MOVE, x, 1 + distance * step / 10, 0));
    }
    view.dispatchTouchEvent(MotionEvent.obtain(start, start + 220, MotionEvent.ACTION_UP, x, 1 + distance, 0));
    if (view instanceof SwipeRefreshLayout && ((SwipeRefreshLayout) view).isRefreshing()) {
      // pulled far enough: the layout tells its listener when its spinner animation ends, in View.onAnimationEnd,
      // which Robolectric's animation runner never calls; the driver hands on that end
      Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
      listener.setAccessible(true);
      ((SwipeRefreshLayout.OnRefreshListener) listener.get(view)).onRefresh();
    }
  }

  private void pressDialogButton(String which) {
    Dialog dialog = dialog();
    if (dialog == null) {
      throw new IllegalStateException("no dialog is open");
    }
    int button = "positive".equals(which) ? AlertDialog.BUTTON_POSITIVE
        : "negative".equals(which) ? AlertDialog.BUTTON_NEGATIVE
        : "neutral".equals(which) ? AlertDialog.BUTTON_NEUTRAL : 0;
    View view = null;
    if (button != 0 && dialog instanceof AlertDialog) {
      view = ((AlertDialog) dialog).getButton(button);
    } else if (button != 0 && dialog instanceof androidx.appcompat.app.AlertDialog) {
      view = ((androidx.appcompat.app.AlertDialog) dialog).getButton(button);
    }
    if (view == null) {
      view = find(dialog.getWindow().getDecorView(), which);
    }
    if (view == null) {
      throw new IllegalArgumentException("the dialog has no button '" + which + "'");
    }
    press(view);
  }

  /**
   * A row of a list (a dialog's items) is picked through its list, a view with a click listener is clicked, any
   * other view (a switch) is touched at its centre by a finger that lifts a moment later.
   */
  private static void press(View view) {
    if (view.getParent() instanceof AdapterView) {
      AdapterView<?> list = (AdapterView<?>) view.getParent();
      int position = list.getPositionForView(view);
      list.performItemClick(view, position, list.getItemIdAtPosition(position));
    } else if (!view.hasOnClickListeners() && !(view instanceof CompoundButton)) {
      long down = SystemClock.uptimeMillis();
      float x = view.getWidth() / 2f;
      float y = view.getHeight() / 2f;
      view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
      view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
    } else {
      // performClick runs the click listener without a touch, so an OnTouchListener or pressed
      // state on the view is skipped, unlike a real tap.
      view.performClick();
    }
  }

  /** Idles the main looper until no request is in flight and nothing has moved for a short while. */
  private void waitForNetwork(long timeoutMillis) throws InterruptedException {
    long deadline = System.currentTimeMillis() + timeoutMillis;
    long quietSince = System.currentTimeMillis();
    while (System.currentTimeMillis() < deadline) {
      // the app's clock runs with the wall clock while the user waits (animations, timers)
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
      boolean quiet = inFlight.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
      if (!quiet) {
        quietSince = System.currentTimeMillis();
      } else if (System.currentTimeMillis() - Math.max(quietSince, lastNetworkEvent) > 500) {
        return;
      }
      Thread.sleep(20);
    }
    say("still waiting for the network after " + timeoutMillis + " ms");
  }

  private void show() {
    Activity activity = top();
    say("activity: " + activity.getClass().getName());
    texts(activity.getWindow().getDecorView(), "  ");
    Toast toast = ShadowToast.getLatestToast();
    if (toast != null && ShadowToast.shownToastCount() > toastsShown) {
      toastsShown = ShadowToast.shownToastCount();
      String text = ShadowToast.getTextOfLatestToast();
      if (text == null && toast.getView() != null) {
        List<String> parts = new ArrayList<>();
        List<View> views = new ArrayList<>();
        collect(toast.getView(), views);
        for (View view : views) {
          if (view instanceof TextView) {
            parts.add(String.valueOf(((TextView) view).getText()));
          }
        }
        text = String.join(" ", parts);
      }
      say("toast: " + text);
    }
    Dialog dialog = dialog();
    if (dialog != null) {
      say("dialog: " + dialog.getClass().getName());
      texts(dialog.getWindow().getDecorView(), "  ");
    }
  }

  private void texts(View root, String indent) {
    List<View> views = new ArrayList<>();
    collect(root, views);
    for (View view : views) {
      if (view instanceof WebView && view.isShown()) {
        say(indent + name(view) + ": (page) " + ((WebView) view).getUrl());
      }
      String state = view instanceof Checkable ? (((Checkable) view).isChecked() ? "[x]" : "[ ]") : "";
      if (!(view instanceof TextView) && !state.isEmpty() && view.isShown()) {
        say(indent + name(view) + ": " + state);
      }
      if (!(view instanceof TextView) || !view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
        continue;
      }
      TextView text = (TextView) view;
      String value = (state + " " + String.valueOf(text.getText()).replace('\n', ' ')).trim();
      if (view instanceof EditText && value.isEmpty() && text.getHint() != null) {
        value = "(" + text.getHint() + ")";
      }
      if (!value.isEmpty()) {
        say(indent + name(view) + ": " + value);
      }
    }
  }

  private String name(View view) {
    int id = view.getId();
    if (id == View.NO_ID) {
      return "-";
    }
    try {
      return app.getResources().getResourceEntryName(id);
    } catch (RuntimeException e) {
      return Integer.toString(id);
    }
  }

  private static void collect(View view, List<View> into) {
    into.add(view);
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        collect(group.getChildAt(i), into);
      }
    }
  }

  /** Draws the screen, and the open dialog centred over it, into a PNG. */
  private File screenshot(File out) throws Exception {
    View decor = top().getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
        Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    canvas.drawColor(Color.WHITE);
    decor.draw(canvas);
    Dialog dialog = dialog();
    if (dialog != null) {
      View window = dialog.getWindow().getDecorView();
      canvas.drawColor(0x66000000);
      canvas.save();
      // The dialog is drawn centred whatever its window gravity; Android places it by that
      // gravity.
      canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
      window.draw(canvas);
      canvas.restore();
    }
    File parent = out.getAbsoluteFile().getParentFile();
    if (parent != null) {
      parent.mkdirs();
    }
    try (FileOutputStream stream = new FileOutputStream(out)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
    }
    return out;
  }

  private static void say(String text) {
    System.out.println("[device] " + text);
  }
}
