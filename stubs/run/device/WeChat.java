package device;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import java.util.function.Consumer;

/**
 * Stand-in for the WeChat app ({@code com.tencent.mm}) as a payment service. Put on the phone with {@link #install},
 * it has a pay screen and names it in its meta-data, where the WeChat SDK looks for it; {@link #receive} takes the pay request
 * the SDK sent there ({@link PayReq} in the intent) and answers the paying app's {@code .wxapi.WXPayEntryActivity}
 * with a {@link PayResp}, sent through the SDK's own {@link MMessageActV2}. The answer is unpaid (the user cancelled,
 * {@code ERR_USER_CANCEL}) unless a test has set the next one with {@link #setNextResult}; a request that fails the
 * SDK's own argument check is answered {@code ERR_COMM}. No signature of WeChat's is made: the app creates its API
 * without the signature check.
 */
public final class WeChat {

  public static final String PACKAGE = ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME;
  /** the meta-data key in which the SDK finds WeChat's pay screen */
  private static final String PAY_ENTRY_KEY = "com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME";

  private static Integer nextErrCode;
  private static Consumer<PayReq> nextNotice;

  private WeChat() {
  }

  /** puts WeChat on the phone */
  public static void install(Context phone) {
    PackageInfo weChat = new PackageInfo();
    weChat.packageName = PACKAGE;
    weChat.applicationInfo = new ApplicationInfo();
    weChat.applicationInfo.packageName = PACKAGE;
    weChat.applicationInfo.metaData = new Bundle();
    weChat.applicationInfo.metaData.putString(PAY_ENTRY_KEY, WeChat.class.getName());
    ActivityInfo payScreen = new ActivityInfo();
    payScreen.packageName = PACKAGE;
    payScreen.name = WeChat.class.getName();
    payScreen.applicationInfo = weChat.applicationInfo;
    payScreen.exported = true;
    weChat.activities = new ActivityInfo[] {payScreen};
    shadowOf(phone.getPackageManager()).installPackage(weChat);
  }

  /** the answer to the next payment, e.g. ERR_OK; notice(request) runs first, as WeChat tells the merchant's server */
  public static synchronized void setNextResult(int errCode, Consumer<PayReq> notice) {
    nextErrCode = errCode;
    nextNotice = notice;
  }

  /** WeChat takes an intent sent to its pay screen and answers the app that sent it; false for any other intent */
  public static synchronized boolean receive(Context phone, Intent intent) {
    ComponentName to = intent == null ? null : intent.getComponent();
    if (to == null || !PACKAGE.equals(to.getPackageName()) || !WeChat.class.getName().equals(to.getClassName())) {
      return false;
    }
    PayReq req = new PayReq();
    req.fromBundle(intent.getExtras());
    PayResp resp = new PayResp();
    resp.errCode = !req.checkArgs() ? BaseResp.ErrCode.ERR_COMM
        : nextErrCode != null ? nextErrCode : BaseResp.ErrCode.ERR_USER_CANCEL;
    if (resp.errCode == BaseResp.ErrCode.ERR_OK && nextNotice != null) {
      nextNotice.accept(req);
    }
    nextErrCode = null;
    nextNotice = null;
    resp.transaction = req.transaction;
    resp.prepayId = req.prepayId;
    resp.extData = req.extData;
    Bundle answer = new Bundle();
    resp.toBundle(answer);
    answer.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
    MMessageActV2.Args args = new MMessageActV2.Args();
    String app = intent.getStringExtra(ConstantsAPI.APP_PACKAGE);
    args.targetPkgName = app;
    args.targetClassName = app + ".wxapi.WXPayEntryActivity";
    args.bundle = answer;
    return MMessageActV2.send(new ContextWrapper(phone) {
      @Override
      public String getPackageName() {
        return PACKAGE;
      }
    }, args);
  }
}
