/*
 * Reads a Chinese second-generation ID card through CsiIDCardActivity, using the IdentityCardZ
 * model with public fields, and then hands off to face verification. The prompt sound plays after
 * two seconds only when NFC is present and enabled, through a static handler that is cleared in
 * onDestroy. completedReadIDCard decodes the avatar bytes into livePhoto and fills in the views
 * with the card number masked. A failed read offers a retry dialog. The next-step button first
 * compares the booking name from the launch intent with the card name, then activates the SDK on a
 * background thread. Results from CheckActivity are passed back to the caller as in
 * ReadIDCardActivity.
 */
package com.welsatix.hotel.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.arcsoft.idcardveri.IdCardVerifyManager;
import com.welsatix.hotel.R;
import com.welsatix.hotel.dialog.CommonDialog;
import com.welsatix.hotel.srreader.CsiIDCardActivity;
import com.welsatix.hotel.utils.AuthTypeDataUtil;
import com.welsatix.hotel.utils.DtoDUtil;
import com.welsatix.yun.idcard.WelsatixService;
import com.gyf.immersionbar.ImmersionBar;
import com.renletro.icardreader.model.IdentityCardZ;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 注册二：扫描中国第二代居民身份证读取信息
 */
public class ReadIDCardActivity2 extends CsiIDCardActivity {

    /**
     * Set in completedReadIDCard and read by the next-step handler, activeService and
     * onActivityResult.
     */
    private IdentityCardZ chinaIDCard;
    private ProgressBar pbProgress;
    private RelativeLayout rlIdcardFront;
    private RelativeLayout rlIdcardBack;
    private RelativeLayout rlIdcardFrontText;
    private RelativeLayout rlIdcardBackText;
    private TextView tvName;
    private TextView tvGender;
    private TextView tvNation;
    private TextView tvBirthday;
    private TextView tvAddress;
    private TextView tvCardNum;
    private TextView tvRegistInstitution;
    private TextView tvValidDate;
    private ImageView ivPhoto;
    private String Tag = "WelsatixService";
    //声明一个SoundPool
    private static SoundPool soundPool;
    private static int music_fail;
    private static int music_success;
    private ExecutorService activeService = Executors.newSingleThreadExecutor();
    private TextView tv_tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_idcard);
        ImmersionBar.with(this).barColor(R.color.white).statusBarDarkFont(true).init();
        // The handler has to exist before initData, which posts the delayed sound message to it.
        handler = new MyHandler(this);
        initVoice();//声音
        WelsatixService.init(this);

        initView();
        initData();
    }

    @Override
    public void initView() {
        // Hides the header inherited from CsiIDCardActivity.
        fl_common_head.setVisibility(View.GONE);
        pbProgress = (ProgressBar) findViewById(R.id.register21_pb_progress);
        rlIdcardFront = (RelativeLayout) findViewById(R.id.register21_rl_idcard_front);
        rlIdcardBack = (RelativeLayout) findViewById(R.id.register21_rl_idcard_back);
        rlIdcardFrontText = (RelativeLayout) findViewById(R.id.register21_rl_idcard_front_text);
        rlIdcardBackText = (RelativeLayout) findViewById(R.id.register21_rl_idcard_back_text);
        tvName = (TextView) findViewById(R.id.register21_tv_name);
        tvGender = (TextView) findViewById(R.id.register21_tv_gender);
        tvNation = (TextView) findViewById(R.id.register21_tv_nation);
        tvBirthday = (TextView) findViewById(R.id.register21_tv_birthday);
        tvAddress = (TextView) findViewById(R.id.register21_tv_address);
        tvCardNum = (TextView) findViewById(R.id.register21_tv_cardNum);
        tvRegistInstitution = (TextView) findViewById(R.id.register21_tv_registInstitution);
        ivPhoto = (ImageView) findViewById(R.id.register21_iv_image);
        tvValidDate = (TextView) findViewById(R.id.register21_tv_validDate);
        tv_tip = (TextView) findViewById(R.id.tv_tip);

        findViewById(R.id.btn_next_step).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(tvName.getText())){
                    // The booking name comes from the launch intent's "name" extra.
                    String name = getIntent().getExtras().getString("name");
                    if(!TextUtils.isEmpty(name)) {
                        //比较预订姓名与身份证姓名的首尾字
                        String n1 = name.substring(0, 1);
                        String n2 = name.substring(name.length() - 1);
                        String m = chinaIDCard.name.substring(0,1);
                        String m2 = chinaIDCard.name.substring(chinaIDCard.name.length()-1);
                        if ((n1 + n2).equals(m + m2)) {
                            activeService();
                        } else {
                            Toast.makeText(ReadIDCardActivity2.this, "预订信息和身份证信息不符！", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        // With no booking name the comparison is skipped and activation starts
                        // directly.
                        activeService();
                    }
                }else{
                    Toast.makeText(ReadIDCardActivity2.this,"请先扫描身份证！",Toast.LENGTH_SHORT).show();
                }

            }
        });

        findViewById(R.id.tv_title_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        //判断是否具备NFC功能
        NfcAdapter nfcAdapter = ((NfcManager) getSystemService(Context.NFC_SERVICE)).getDefaultAdapter();
        if (nfcAdapter==null || !nfcAdapter.isEnabled()){
            Toast.makeText(ReadIDCardActivity2.this,"请检查是否具备NFC功能或开启NFC功能！",Toast.LENGTH_SHORT).show();
        }else {
            // The prompt sound is scheduled only in this branch, so a device without working NFC
            // gets the toast and no sound.
            handler.sendEmptyMessageDelayed(0, 2000);
        }
    }

    private MyHandler handler;


    /**
     * A static nested class keeps no implicit reference to the activity; handleMessage only
     * touches the static sound fields.
     */
    private static class MyHandler extends Handler {

        public MyHandler(ReadIDCardActivity2 activity) {
            weak = new WeakReference<>(activity);
        }

        private WeakReference<ReadIDCardActivity2> weak;

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                soundPool.play(music_success, 1, 1, 0, 0, 1);
            }
        }
    }

    @Override
    protected void completedReadIDCard(IdentityCardZ idCard) {
        super.completedReadIDCard(idCard);
        chinaIDCard = idCard;
        // livePhoto is what activeService stores for the check page. The same bytes are decoded a
        // second time for the on-screen image.
        livePhoto = BitmapFactory.decodeByteArray(idCard.avatar, 0, idCard.avatar.length);
        // Views are updated directly here, without runOnUiThread, so this hook must be called on
        // the main thread.
        tv_tip.setText("身份证读取成功!");
        tv_tip.setTextColor(getResources().getColor(R.color.green));
        rlIdcardFront.setBackgroundResource(R.mipmap.idcard_front1);
        rlIdcardBack.setBackgroundResource(R.mipmap.idcard_back1);
        rlIdcardFrontText.setVisibility(View.VISIBLE);
        rlIdcardBackText.setVisibility(View.VISIBLE);
        tvName.setText(idCard.name);
        tvGender.setText(idCard.sex);
        tvNation.setText(idCard.ethnicity);
        tvBirthday.setText(idCard.birth);
        tvAddress.setText(idCard.address);

        // Only the first two and last two characters are shown, with fifteen asterisks between
        // them: "ABCDEFGHIJKLMNOPQR" displays as "AB***************QR". The full number stays in
        // chinaIDCard.cardNo and is still passed on.
        String text = idCard.cardNo;
        String st1 = text.substring(0,2);
        String st2 = text.substring(text.length()-2);
        tvCardNum.setText(st1+"***************"+st2);
        ivPhoto.setImageBitmap(BitmapFactory.decodeByteArray(idCard.avatar, 0, idCard.avatar.length));
        tvRegistInstitution.setText(idCard.authority);
        // The validity period is shown exactly as the reader supplies it.
        tvValidDate.setText(idCard.period);
    }

    @Override
    protected void failedReadIDCard(String errorMessage) {
        super.failedReadIDCard(errorMessage);
        // The error appears in red in the tip line. The dialog then offers a retry: confirming
        // calls readIDCardNFC, while declining leaves the error showing.
        tv_tip.setVisibility(View.VISIBLE);
        tv_tip.setTextColor(getResources().getColor(R.color.red5));
        tv_tip.setText(errorMessage);


        CommonDialog dialog = new CommonDialog(this, new CommonDialog.OnClickEvent() {
            @Override
            public void onClick(boolean isDetermine) {
                if(isDetermine){
                    readIDCardNFC();
                }
            }
        });
        dialog.show();
        // The title and confirm text are set on the dialog after show.
        dialog.setTitle("读取身份证失败是否继续读取？");
        dialog.setDefine("确定");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Same relay as in ReadIDCardActivity: results 2000 and 2001 from request 1000 go back to
        // the caller with name and cardNum added. Any other result, or null data, leaves this
        // activity open.
        if (requestCode == 1000 && resultCode == 2000 && data != null) {
            Bundle b = data.getExtras();
            Intent intent = new Intent();
            b.putString("name", chinaIDCard.name);
            b.putString("cardNum", chinaIDCard.cardNo);
            intent.putExtras(b);
            setResult(2000, intent);
            finish();
        } else if (requestCode == 1000 && resultCode == 2001 && data != null) {
            Bundle b = data.getExtras();
            Intent intent = new Intent();
            b.putString("name", chinaIDCard.name);
            b.putString("cardNum", chinaIDCard.cardNo);
            intent.putExtras(b);
            setResult(2001, intent);
            finish();
        }
    }

    public void initVoice() {
        //第一个参数指定SoundPool对象的最大并发流数
        //第二个参数指定音频流的类型
        //第三个参数指定声音的品质
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        music_success = soundPool.load(getApplicationContext(), R.raw.readidcard, 1);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending delayed sound message so it cannot fire once the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    /***
     * 激活人证核验SDK，已激活时进入核验页面
     */
    private void activeService(){
        activeService.execute(new Runnable() {
            @Override
            public void run() {
                int activeResult = IdCardVerifyManager.getInstance().active(ReadIDCardActivity2.this,
                        "YOUR_APP_ID",
                        "YOUR_SDK_KEY");
                Log.i("", "active result: " + activeResult);
                // On 90114, the decoded livePhoto is stored for CheckActivity under the auth-type
                // key plus "idCardIMG". Name and card number are added to the launch extras as
                // "name" and "no".
                if (activeResult == 90114) {
                    Bundle b = ReadIDCardActivity2.this.getIntent().getExtras();
                    Intent intent = new Intent(ReadIDCardActivity2.this, CheckActivity.class);
                    DtoDUtil.putData(AuthTypeDataUtil.getKey() + "idCardIMG", livePhoto);
                    b.putString("name", chinaIDCard.name);
                    b.putString("no", chinaIDCard.cardNo);
                    intent.putExtras(b);
                    startActivityForResult(intent, 1000);
                } else if (activeResult == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ReadIDCardActivity2.this, "初始化成功!", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else if(activeResult==90122){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ReadIDCardActivity2.this, "当前系统版本暂不支持!", Toast.LENGTH_SHORT).show();
                        }
                    });
                }else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ReadIDCardActivity2.this, "初始化失败:" + activeResult, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    private Bitmap livePhoto;
}
