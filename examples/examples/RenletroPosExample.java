/*
 * Exercises four groups of service clients in a fixed order, each against terminal objects the
 * program builds and registers through SystemServices. Clients reach their services over binders
 * obtained by bindService() or by service name, and many callback results are read only after
 * SystemServices.idle() or the main looper has run, so listeners are set before the events they
 * should catch. The terminal objects double as fixtures: cards, barcodes and tracks are put into
 * them directly, and their recorded output is read back. One WeiposService instance is shared by
 * the second and fourth groups.
 */
package examples;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.landicorp.android.mastercontroller.MasterControllerService;
import com.renletro.aidl.ServiceProvider;
import com.renletro.aidl.Stub;
import com.renletro.am.CpuCardHandle;
import com.renletro.as.CardOptions;
import com.renletro.as.CardResponse;
import com.renletro.beep.BeepServiceStub;
import com.renletro.beep.IBeepService;
import com.renletro.bizprovider.BizProviderEventCallbackStub;
import com.renletro.bizprovider.BizProviderServiceStub;
import com.renletro.bizprovider.IBizProviderService;
import com.renletro.cardreader.CoreCallback;
import com.renletro.client.WeiposSdk;
import com.renletro.exception.PermissionException;
import com.renletro.idcardreader.IdcardReaderProvider;
import com.renletro.ipc.BizManagerStub;
import com.renletro.led.LedLightBinder;
import com.renletro.led.LedLightService;
import com.renletro.magnetic.MagneticBinder;
import com.renletro.magnetic.MagneticService;
import com.renletro.masterclient.MasterControllerClient;
import com.renletro.payment.PaymentProvider;
import com.renletro.photo.PhotographBinder;
import com.renletro.photo.PhotographCallbackHelper;
import com.renletro.printer.PrinterProvider;
import com.renletro.printer.PrintParams;
import com.renletro.psam.PSAMProvider;
import com.renletro.sam.PsamBinder;
import com.renletro.sam.PsamResponse;
import com.renletro.sam.PsamService;
import com.renletro.scancode.ScanCodeProvider;
import com.renletro.scancode.ScanListenerStub;
import com.renletro.sdk.BizResultListener;
import com.renletro.sdk.DataChannelCallback;
import com.renletro.sdk.DataResultListener;
import com.renletro.sdk.ExtendedService;
import com.renletro.sdk.FontFamily;
import com.renletro.sdk.FontSize2;
import com.renletro.sdk.FontWeight;
import com.renletro.sdk.ProviderCallback;
import com.renletro.sdk.ProviderListener;
import com.renletro.sdk.SdkListener;
import com.renletro.sdk.SdkService;
import com.renletro.sonar.SonarBinder;
import com.renletro.usercard.UserCardListener;
import com.renletro.usercard.UserCardManager;
import com.start.smartpos.SmartPosService;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import cn.weipass.service.WeiposService;
import device.IsoCard;
import device.SystemServices;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** com.renletro POS service clients against stand-in terminal services: Start smart-POS, WangPOS, Landi. */
public class RenletroPosExample {

    /**
     * SELECT_0015 selects the 0015 file the PSAM and user cards are given; READ_BINARY then reads
     * the selected file, including after PsamService.selectFile.
     */
    static final String SELECT_0015 = "00A40000020015";
    static final String READ_BINARY = "00B0000000";

    /**
     * The order carries shared state: wangPos() registers the WeiposService on which
     * weipassPeripherals() later looks up its binders.
     */
    public static void main(String[] args) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        startSmartPos(ctx);
        WeiposService wui = new WeiposService(ctx.getCacheDir());
        wangPos(ctx, wui);
        landi(ctx);
        weipassPeripherals(wui);
    }

    static void say(String what, Object result) {
        System.out.println("  " + what + " -> " + result);
    }

    /**
     * Lists a Bundle's entries with sorted keys, such as {a=1, b=2}; bundle must not be null,
     * since keySet() is called unguarded.
     */
    static String show(Bundle bundle) {
        StringBuilder s = new StringBuilder("{");
        for (String key : new java.util.TreeSet<>(bundle.keySet()))
            s.append(s.length() > 1 ? ", " : "").append(key).append('=').append(bundle.get(key));
        return s.append('}').toString();
    }

    static String apdu(byte[] response) {
        return IsoCard.hex(response);
    }

    static void startSmartPos(Context ctx) throws Exception {
        System.out.println("== Start smart-POS service (bindService com.start.smartpos.AIDL_SERVICE)");
        SmartPosService pos = new SmartPosService();
        SystemServices.bind(SmartPosService.ACTION, SmartPosService.PACKAGE, pos);
        // A one-element array lets the anonymous connection store the binder, because captured
        // locals must be effectively final.
        ServiceProvider[] bound = new ServiceProvider[1];
        ctx.bindService(new Intent(SmartPosService.ACTION).setPackage(SmartPosService.PACKAGE), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                bound[0] = Stub.asInterface(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        SystemServices.idle();
        // bound[0] is read only after the idle() above; it holds null until onServiceConnected has
        // run.
        ServiceProvider sp = bound[0];
        // Go by the declared types below, not the getter names: getPrintService() yields the
        // payment client, getCardReader() the printer, getPosService() the PSAM,
        // getPeripheralService() the scanner and getMemoryService() the ID-card reader.
        say("bound; security module on this terminal", sp.getSecurityService());

        PaymentProvider payment = sp.getPrintService();
        // Amounts are in cents: 26800 is 268.00, the 5000 refund is 50.00, and the 30000 refund is
        // 300.00, more than the order's 268.00.
        String order = "{\"orderNo\":\"R302-0815\",\"amount\":26800}";
        say("pay 268.00, cardholder does not confirm", payment.pay(order));
        // The same order is paid twice; only the second call follows approveNextPayment().
        pos.payment.approveNextPayment();
        say("pay 268.00, cardholder confirms", payment.pay(order));
        say("refund 50.00", payment.refund("{\"orderNo\":\"R302-0815\",\"amount\":5000}"));
        say("refund 300.00", payment.refund("{\"orderNo\":\"R302-0815\",\"amount\":30000}"));
        say("settle", payment.settle("{}"));

        PrinterProvider printer = sp.getCardReader();
        printer.printText(new PrintParams(PrintParams.ALIGN_CENTER, 2), "Welsatix Hotel");
        printer.printFormatted(new PrintParams(PrintParams.ALIGN_LEFT, 1), "Room 302\t2 nights\t268.00");
        printer.printBarcode(new PrintParams(PrintParams.ALIGN_CENTER, 1), "R302-0815");
        printer.printImage(new PrintParams(PrintParams.ALIGN_CENTER, 1), Bitmap.createBitmap(96, 48, Bitmap.Config.ARGB_8888));
        // This call passes null print parameters and text outside ASCII; its return value is
        // printed.
        say("print a barcode of non-ASCII text", printer.printBarcode(null, "房间"));
        printer.cutPaper();
        System.out.println("  printer paper:");
        // The printer's recorded lines are read back only after cutPaper().
        for (String line : pos.printer.lines)
            System.out.println("    |" + line);
        say("images kept by the printer", pos.printer.images.size());

        // The card goes into slot 0 only, so powering slot 1 exercises the empty-slot answer.
        pos.psam.insert(0, new IsoCard("3B6800000073C84013009000").put("0015", "0102030405060708"));
        PSAMProvider psam = sp.getPosService();
        say("PSAM slot 1 (empty) power on", psam.powerOn(1));
        say("PSAM slot 0 power on", psam.powerOn(0));
        say("PSAM ATR", apdu(psam.getAtr(0)));
        say("PSAM SELECT 0015", apdu(psam.transmit(0, IsoCard.hex(SELECT_0015))));
        say("PSAM READ BINARY", apdu(psam.transmit(0, IsoCard.hex(READ_BINARY))));

        ScanCodeProvider scanner = sp.getPeripheralService();
        ScanListenerStub listener = new ScanListenerStub() {
            @Override
            public void onScanResult(int result, String code) {
                say("scan result", result + " " + code);
            }
        };
        pos.scanner.present("6901234567892");
        say("start scan", scanner.startScan(listener, 5000));
        say("start scan, nothing in front", scanner.startScan(listener, 5000));
        say("scan state", scanner.getScanState());
        // The five-second looper run spans the 5000 ms timeout both scans were given; scan
        // outcomes are printed only through the listener.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        // The card fields go into a Bundle under these keys; the readIdCard call below asks for
        // two of them, comma-separated.
        Bundle card = new Bundle();
        card.putString("name", "测试");
        card.putString("sex", "女");
        card.putString("nation", "汉");
        card.putString("birth", "19900307");
        card.putString("idNo", "000000199003070000");
        card.putString("address", "示例市示例路1号");
        IdcardReaderProvider idReader = sp.getMemoryService();
        say("ID reader status, no card", idReader.getStatus());
        // Status is read before and after the card and a 1024-byte photo are placed in the reader.
        pos.idCardReader.place(card, new byte[1024]);
        say("ID reader status, card placed", idReader.getStatus());
        say("reader info", show(idReader.getReaderInfo()));
        say("basic info", show(idReader.readBasicInfo()));
        say("read name,idNo", show(idReader.readIdCard("name,idNo")));
        say("photo bytes", idReader.readPhoto().getByteArray("photo").length);

        CoreCallback ic = sp.getCoreCallback();
        say("IC card power on, slot empty", ic.powerOn());
        // The IC card is inserted only after the first powerOn, which therefore meets an empty
        // slot; 2FE2 holds 20 hex digits, the 10 bytes READ BINARY asks for with Le 0A.
        pos.icCard.insert(new IsoCard("3B9F95801FC38031E073FE211B63").put("2FE2", "98681031221354657608"));
        say("IC card power on", ic.powerOn());
        say("SELECT 2FE2 (ICCID)", apdu(ic.transmit(IsoCard.hex("00A40000022FE2"))));
        say("READ BINARY", apdu(ic.transmit(IsoCard.hex("00B000000A"))));
        say("unknown instruction", apdu(ic.transmit(IsoCard.hex("00CA9F7F00"))));
    }

    static void wangPos(Context ctx, WeiposService wui) throws Exception {
        System.out.println("== WangPOS WUI service (ServiceManager \"WeiposService\")");
        // The service is registered under its name before the SDK is initialised, and
        // SystemServices.idle() runs before the first SDK call.
        SystemServices.add(WeiposService.NAME, wui);
        SdkService sdk = WeiposSdk.getInstance();
        sdk.init(ctx, new SdkListener() {
            @Override
            public void onConnected() {
                say("SdkListener", "connected");
            }

            @Override
            public void onDisconnected() {
                say("SdkListener", "disconnected");
            }

            @Override
            public void onError(String message) {
                say("SdkListener error", message);
            }
        });
        SystemServices.idle();
        say("version", sdk.getVersion());

        ExtendedService print = sdk.getService();
        // Session text is counted in wui.printer.queued before close(), and the lines in
        // wui.printer.printed are read after it.
        print.startSession("Welsatix Hotel", FontFamily.DEFAULT, FontSize2.LARGE, FontWeight.BOLD);
        print.startSession("Room 302  2 nights  268.00", FontFamily.MONOSPACE, FontSize2.SMALL, FontWeight.NORMAL);
        say("queued before close()", wui.printer.queued.size());
        print.close();
        for (String line : wui.printer.printed)
            System.out.println("    |" + line);
        // A session with null text is started after close(); whatever it posts is run by the
        // idle() that follows.
        print.startSession(null, FontFamily.DEFAULT, FontSize2.SMALL, FontWeight.NORMAL);
        SystemServices.idle();

        // The SDK is cast to WeiposSdk for getModule() and getWposService(); each module is cast
        // to the class it is looked up by.
        WeiposSdk weipos = (WeiposSdk) sdk;
        DataChannelCallback channel = (DataChannelCallback) weipos.getModule(DataChannelCallback.class);
        // The listener is set before the "service_biz" invoke, so whatever that call reports
        // through the data channel is printed.
        channel.setListener(new DataResultListener() {
            @Override
            public void onAuth(String message) {
                say("data channel message", message);
            }

            @Override
            public void onInfo(String data) {
                say("data channel data", data);
            }

            @Override
            public void onError(String message) {
                say("data channel error", message);
            }
        });
        BizManagerStub.asInterface(weipos.getWposService().getService("service_biz"))
                .invoke(ctx.getPackageName(), "checkout R302".getBytes(StandardCharsets.UTF_8), null);
        SystemServices.idle();

        com.renletro.sdk.BizCallback biz = (com.renletro.sdk.BizCallback) weipos.getModule(com.renletro.sdk.BizCallback.class);
        // As with the data channel, this listener is in place before wui.bizInvoke.respond()
        // answers this package with transaction T0001, a null error and the payload "paid".
        biz.setListener(new BizResultListener() {
            @Override
            public void onResponse(String transId, String errInfo, byte[] data) {
                say("business response " + transId, new String(data, StandardCharsets.UTF_8) + ", error " + errInfo);
            }

            @Override
            public void onResult(boolean ok, String message) {
                say("business subscription", ok + " " + message);
            }
        });
        wui.bizInvoke.respond(ctx.getPackageName(), "T0001", null, "paid".getBytes(StandardCharsets.UTF_8));
        SystemServices.idle();

        ProviderListener provider = (ProviderListener) weipos.getModule(ProviderListener.class);
        provider.setListener(new ProviderCallback() {
            @Override
            public void onProvide(List services, int count) {
                say("provided services (" + count + ")", services);
            }

            @Override
            public void onError(String message) {
                say("provider error", message);
            }
        });
        // A separate idle() runs between setting the provider listener and the provider's invoke.
        SystemServices.idle();
        wui.provider.invoke(1, "room-service", new HashMap<>(), "com.example.roomservice", "orders to the room");
        SystemServices.idle();

        com.renletro.sdk.PhotographService camera =
                (com.renletro.sdk.PhotographService) weipos.getModule(com.renletro.sdk.PhotographService.class);
        // A null image prints the error instead of a byte count.
        camera.setListener((code, image, error) -> say("photo", code + ", " + (image != null ? image.length + " bytes" : error)));
        wui.camera.shutter(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 0x10});
        SystemServices.idle();

        com.renletro.sdk.SonarService sonar =
                (com.renletro.sdk.SonarService) weipos.getModule(com.renletro.sdk.SonarService.class);
        sonar.setListener(data -> say("sonar heard", new String(data, StandardCharsets.UTF_8)));
        wui.sonar.hear("pair:R302".getBytes(StandardCharsets.UTF_8));
        SystemServices.idle();
    }

    static void landi(Context ctx) throws Exception {
        System.out.println("== Landi master controller (ServiceManager \"masterCtlService\") and user card");
        // The constructor takes "123456", the password the second lookupCard passes, and the
        // USERCARD permission the second connect asks for; the first connect asks for the PIN pad
        // instead, and a PermissionException from it is caught.
        MasterControllerService master = new MasterControllerService("123456", "landi.permission.USERCARD");
        SystemServices.add(MasterControllerService.NAME, master);
        MasterControllerClient controller = MasterControllerClient.getInstance();
        try {
            controller.connectWithPermissions(ctx, new String[]{"landi.permission.PINPAD"});
        } catch (PermissionException e) {
            say("connect asking for the PIN pad", e.getClass().getSimpleName());
        }
        say("connect asking for the user card", controller.connectWithPermissions(ctx, new String[]{"landi.permission.USERCARD"}));

        UserCardManager cards = UserCardManager.getInstance();
        cards.startListening(new UserCardListener() {
            @Override
            public void onSwipeCard(int result, Bundle extras) {
                // KEY_WATR and RESULT_CARD_INSERTED are used unqualified, so they are members this
                // anonymous class gets from UserCardListener.
                say("card presented, ATR", apdu(extras.getByteArray(KEY_WATR)));
            }

            @Override
            public void onSearchResult(int result, Bundle extras) {
                say("search result", result == RESULT_CARD_INSERTED ? "RESULT_CARD_INSERTED" : result);
            }
        });
        // The card is inserted after startListening(), so the listener is registered when it
        // arrives.
        master.insertCard(new IsoCard("3B6A00000031C173C84000009000").put("0015", "A1B2C3D4"));
        say("open USERCARD with a wrong password", cards.lookupCard("000000"));
        // The successful lookup is cast to CpuCardHandle; one CardResponse is reused for power-on
        // and both APDUs, and its data is printed after each call.
        CpuCardHandle handle = (CpuCardHandle) cards.lookupCard("123456");
        CardResponse response = new CardResponse();
        handle.powerOn(response, new CardOptions());
        say("power on, ATR", apdu(response.getData()));
        handle.exchangeApdu(IsoCard.hex(SELECT_0015), response);
        say("SELECT 0015", apdu(response.getData()));
        handle.exchangeApdu(IsoCard.hex(READ_BINARY), response);
        say("READ BINARY", apdu(response.getData()));
        // Teardown runs inner to outer: the card is powered off, listening stopped, then the
        // controller disconnected.
        handle.powerOff();
        cards.stopListening();
        say("disconnect", controller.disconnect());
    }

    static void weipassPeripherals(WeiposService wui) throws Exception {
        System.out.println("== WangPOS peripheral services answering their clients");
        IBeepService beep = BeepServiceStub.asInterface(wui.getService("service_beep"));
        // beep is called without arguments, with 200 and 100, and with zeros; wui.beeper.sounded
        // then shows what the service recorded.
        say("beep()", beep.beep());
        say("beep(200, 100)", beep.beep(200, 100));
        say("beep(0, 0)", beep.beep(0, 0));
        say("buzzer sounded", wui.beeper.sounded);

        LedLightService leds = LedLightBinder.asInterface(wui.getService("service_led"));
        leds.setLed(3, true);
        // Only LED 3 was switched on; LED 4 is checked as the untouched case.
        say("LED 3 on, LED 4 on", leds.isLedOn(3, 0, 0) + ", " + leds.isLedOn(4, 0, 0));

        MagneticService magnetic = MagneticBinder.asInterface(wui.getService("service_magnetic"));
        // readData() comes before init(); the swipe then supplies two tracks and null for the
        // third, so track 3 is printed raw rather than decoded as ASCII.
        say("read before init", magnetic.readData());
        magnetic.init("swipe");
        wui.magnetic.swipe("%B4111111111111111^TEST/CARD^30121010000000000000?", ";4111111111111111=30121010000000000?", null);
        say("track 2", new String(magnetic.readBlock((byte) 2), StandardCharsets.US_ASCII));
        say("track 3", magnetic.readBlock((byte) 3));

        PsamService psam = PsamBinder.asInterface(wui.getService("service_psam"));
        // The card gets both an application entry and a 0015 file; slot, application and file are
        // chosen in that order before the transmit.
        wui.psam.insert(0, new IsoCard("3B6800000073C84013009000").put("A0000003330101", "").put("0015", "1122334455"));
        psam.setSlot((byte) 0);
        psam.setApp("A0000003330101");
        psam.selectFile("0015");
        PsamResponse read = psam.transmit(IsoCard.hex(READ_BINARY));
        // The status word is printed in lowercase hex without leading zeros.
        say("PSAM READ BINARY", IsoCard.hex(read.data) + " sw " + Integer.toHexString(read.sw));

        com.renletro.photo.PhotographService camera = PhotographBinder.asInterface(wui.getService("service_photograph"));
        camera.setPreview(true);
        camera.setCallback(new PhotographCallbackHelper() {
            @Override
            public void onResult(int retCode, String extra) {
                // Only the part after the last '/' is shown, so "/cache/p.jpg" prints as "p.jpg";
                // extra must not be null.
                say("camera callback", retCode + " " + extra.substring(extra.lastIndexOf('/') + 1));
            }
        });
        wui.camera.shutter(new byte[]{1, 2, 3});

        com.renletro.sonar.SonarService sonar = SonarBinder.asInterface(wui.getService("service_sonar"));
        // One message is sent before start() and one after; the printed count and started flag
        // show which of them the service kept.
        sonar.sendData("before start".getBytes(StandardCharsets.UTF_8));
        sonar.start();
        sonar.sendData("room 302".getBytes(StandardCharsets.UTF_8));
        say("sonar sent", wui.sonar.sent.size() + " message(s), started " + wui.sonar.started);

        IBizProviderService provider = BizProviderServiceStub.asInterface(wui.getService("service_biz_provider"));
        provider.register("com.example.kiosk", new BizProviderEventCallbackStub() {
            @Override
            public void onEvent(List services, int count) {
                say("kiosk sees " + count + " service(s)", services);
            }

            @Override
            public void onEvent(String error) {
                say("kiosk error", error);
            }
        });
        // invoke uses an empty service name, then call() targets the same kiosk package; the final
        // idle() runs whatever these post.
        provider.invoke(1, "", new HashMap<>(), "com.example.kiosk", "no name");
        provider.call("com.example.kiosk", 3);
        SystemServices.idle();
    }
}
