/*
 * Sets up process-wide state when the application starts. onCreate publishes the instance and a
 * version string as statics, sets up preferences, then configures the scanner display, the X5 web
 * core, analytics and WeChat keys, the saved camera type and screen adaptation for the app's own
 * and the payment screens. Last, a worker thread fills a static map from county id to full address
 * name, read from the city.json asset. A Volley request queue is built lazily on first request and
 * reused after that.
 */
package com.welsatix.hotel.application;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import cn.addapp.pickers.entity.City;
import cn.addapp.pickers.entity.County;
import cn.addapp.pickers.entity.Province;
import cn.addapp.pickers.util.ConvertUtils;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.H5AuthActivity;
import com.alipay.sdk.app.H5PayActivity;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welsatix.hotel.utils.CommonUtils;
import com.welsatix.hotel.utils.PerferenceUtils;
import com.welsatix.hotel.utils.debug.LogUtil;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import me.jessyan.autosize.AutoSizeConfig;
import me.jessyan.autosize.external.ExternalAdaptInfo;
import me.jessyan.autosize.onAdaptListener;

// app入口
public class App extends Application {

    /**
     * Set at the start of onCreate and null before it, so code that runs earlier cannot use it.
     */
    public static App app;

    /*摄像头类型*/
    public static int type = 0;

    /**
     * The version name with a "v" prefix, so a version name of 1.0 gives "v1.0".
     */
    public static String appVersion;

    /**
     * Stays null until the first call to getRequestQueue.
     */
    private RequestQueue requestQueue;

    /**
     * One-slot holders for the province and city names at the current loop position, joined with
     * each county name in initAddressMap.
     */
    final String[] provinceName = new String[1];
    final String[] cityName = new String[1];
    final String[] countyName = new String[1];
    /**
     * County area id mapped to the joined province, city and county names; null or only partly
     * filled until the worker thread finishes.
     */
    public static HashMap<Object, Object> addressMap;
    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        appVersion = "v" + CommonUtils.getAppVersionName(this);
        // Must run before the preference read below, which goes through
        // PerferenceUtils.getInstance.
        init();
        ZXingLibrary.initDisplayOpinion(this);
        initX5Web();

        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "umeng",
                UMConfigure.DEVICE_TYPE_PHONE, "");
        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID",
                "YOUR_WECHAT_APP_SECRET");

        // Camera type saved under camera_type, defaulting to 0 when nothing is saved.
        type = PerferenceUtils.getInstance().getData("camera_type", 0);

        initAutoSize();
        // Only starts the worker thread; onCreate returns before the address map is filled.
        initAddressMap();
    }

    /**
     * 初始化共享文件存取
     */
    private void init() {
        //sharedPreference
        PerferenceUtils.init(this);
    }

    /**
     * The first call builds the queue with a TTHurlStack; later calls return that same queue.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this, new TTHurlStack());
        }
        return requestQueue;
    }

    /**
     * 初始化腾讯浏览器内核
     */
    private void initX5Web() {
        // Both callbacks only log or do nothing, so startup never waits for the X5 core.
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean arg0) {
                // x5內核初始化完成的回调
                Log.d("app", "onViewInitFinished is " + arg0);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        //x5内核初始化接口
        QbSdk.initX5Environment(getApplicationContext(), cb);
    }


    /**
     * 初始化地址库，获取地址id对应的地址详情
     */
    private void initAddressMap() {
        // Parsing runs off the thread that calls onCreate, so readers of addressMap must allow for
        // it not being ready yet.
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                List<Province> datas = new ArrayList<>();
                // A new, empty map is published before parsing, so readers may see entries arrive
                // one by one.
                addressMap = new HashMap<>();
                try {
                    // Reads the whole asset as text and parses it as a JSON array of provinces,
                    // each holding cities, which hold counties.
                    datas.addAll(JSON.parseArray(ConvertUtils.toString(getAssets().open("city.json")), Province.class));
                    for (int i = 0; i < datas.size(); i++) {
                        provinceName[0] = datas.get(i).getAreaName();
                        List<City> cities = datas.get(i).getCities();
                        for (int j = 0; j < cities.size(); j++) {
                            cityName[0] = cities.get(j).getAreaName();
                            List<County> counties = cities.get(j).getCounties();
                            for (int k = 0; k < counties.size(); k++) {
                                String countyId = counties.get(k).getAreaId();
                                countyName[0] = counties.get(k).getAreaName();
                                // Names are joined with no separator: province A, city B and
                                // county C under id 1 give the entry 1 to "ABC".
                                addressMap.put(countyId, provinceName[0] + cityName[0] + countyName[0]);
                            }
                        }
                    }
                    Log.i("", "");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * 屏幕适配
     */
    private void initAutoSize() {
        AutoSizeConfig.getInstance()
                //让框架支持自定义 Fragment 的适配参数
                .setCustomFragment(true)
                .setOnAdaptListener(new onAdaptListener() {
                    @Override
                    public void onAdaptBefore(Object target, Activity activity) {
                        LogUtil.d(String.format(Locale.ENGLISH, "%s onAdaptBefore!", target.getClass().getName()));
                    }

                    @Override
                    public void onAdaptAfter(Object target, Activity activity) {
                        LogUtil.d(String.format(Locale.ENGLISH, "%s onAdaptAfter!", target.getClass().getName()));
                    }
                });
        // Runs after the global settings above, adding per-activity settings for screens the app
        // does not define itself.
        customAdaptForExternal();
    }

    /**
     * 为支付宝中的 Activity 添加外部适配配置
     */
    private void customAdaptForExternal() {
        //支付宝
        Class<H5PayActivity> alipayH5 = H5PayActivity.class;
        Class<H5AuthActivity> alipayH5Auth = H5AuthActivity.class;
        // Both payment activities get the same external adaptation settings, applied by AutoSize
        // when they open.
        AutoSizeConfig.getInstance().getExternalAdaptManager()
                .addExternalAdaptInfoOfActivity(alipayH5, new ExternalAdaptInfo(true, 200))
                .addExternalAdaptInfoOfActivity(alipayH5Auth, new ExternalAdaptInfo(true, 200));
    }

}
