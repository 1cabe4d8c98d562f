/*
 * Reads a Chinese second-generation ID card over NFC by overriding the hooks of IDCardActivity,
 * then hands the holder's data to a face-verification page. onCreate runs in this order: it loads
 * the prompt sound, initialises WelsatixService, binds the views and registers the progress and
 * failure callback. Progress callbacks move the bar toward MAX_INDEX. completedReadIDCard stores
 * the card in chinaIDCard and fills in the card views. The next-step button activates the
 * verification SDK on a background thread and, for one result code, starts CheckActivity with
 * request 1000. onActivityResult passes that page's 2000 or 2001 result back to this activity's
 * caller, adding the name and card number.
 */
package com.welsatix.hotel.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.nfc.Tag;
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
import com.welsatix.hotel.utils.AuthTypeDataUtil;
import com.welsatix.hotel.utils.DtoDUtil;
import com.welsatix.yun.idcard.WelsatixService;
import com.welsatix.yun.idcard.nfc.ChinaIDCard;
import com.welsatix.yun.idcard.nfc.CsiResultCallback;
import com.welsatix.yun.idcard.nfc.IDCardActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 注册二：扫描中国第二代居民身份证读取信息
 */
public class ReadIDCardActivity extends IDCardActivity {

    /**
     * Holds the last card passed to completedReadIDCard. activeService and onActivityResult both
     * dereference it, so they depend on a completed read having happened first.
     */
    private ChinaIDCard chinaIDCard;
    /**
     * Top of the progress bar. Success callbacks feed currentIndex into the bar, and a completed
     * read sets the bar straight to this value.
     */
    private int MAX_INDEX = 44;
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
    private SoundPool soundPool;
    private int music_fail;
    private int music_success;
    /**
     * A single thread, so SDK activation never blocks the UI thread and repeated button presses
     * run one after another instead of in parallel.
     */
    private ExecutorService activeService = Executors.newSingleThreadExecutor();
    private TextView tv_tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_idcard);
        // The handler plays music_success from soundPool, so initVoice has to run before initView
        // posts the delayed message.
        initVoice();//声音
        WelsatixService.init(this);

        initView();
        initData();
    }

    private void initView() {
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

        pbProgress.setProgress(0);
        pbProgress.setMax(MAX_INDEX);
        // Message 0 reaches the handler two seconds later and plays the read-card prompt once.
        handler.sendEmptyMessageDelayed(0, 2000);


        findViewById(R.id.btn_next_step).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty name field is taken as proof that completedReadIDCard has already
                // filled chinaIDCard; only then is activation attempted.
                if(!TextUtils.isEmpty(tvName.getText())){
                    activeService();
                }else{
                    Toast.makeText(ReadIDCardActivity.this,"请先扫描身份证！",Toast.LENGTH_SHORT).show();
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

    private void initData() {
        //判断是否具备NFC功能
        NfcAdapter nfcAdapter = ((NfcManager) getSystemService(Context.NFC_SERVICE)).getDefaultAdapter();
        // When NFC is missing or disabled, the activity only shows a toast; setup continues and
        // the callback below is still registered.
        if (nfcAdapter==null || !nfcAdapter.isEnabled()){
            Toast.makeText(ReadIDCardActivity.this,"请检查是否具备NFC功能或开启NFC功能！",Toast.LENGTH_SHORT).show();
        }
        //读取进度与读取失败的回调
        setCsiResultCallback(new CsiResultCallback() {
            @Override
            public void success(ChinaIDCard idcard, int currentIndex) {
                // Only the progress index is used here. The card data reaches the views through
                // completedReadIDCard instead.
                setIdCardView(null, currentIndex);
            }

            @Override
            public void failed(int errorCode, String errorMessage) {
                Toast.makeText(ReadIDCardActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                // After a failed read the bar resets to zero and the error message appears in red
                // in the tip line.
                pbProgress.setProgress(0);
                tv_tip.setText(errorMessage);
                tv_tip.setTextColor(getResources().getColor(R.color.red5));
            }
        });
    }

    /**
     * Only message code 0 is handled: it plays the loaded sample once at full left and right
     * volume, with priority 0, no loop and normal rate.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                soundPool.play(music_success, 1, 1, 0, 0, 1);
            }
        }
    };

    private void setIdCardView(ChinaIDCard idCard, int currentIndex) {
        pbProgress.setProgress(currentIndex);
    }

    @Override
    protected void startReadIDCard() {
        super.startReadIDCard();
        soundPool.stop(music_success);
        // The tip-line changes are posted with runOnUiThread, so they run on the main thread
        // whichever thread calls this hook.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_tip.setVisibility(View.VISIBLE);
                tv_tip.setTextColor(getResources().getColor(R.color.green));
                tv_tip.setText("读取中,请勿移动身份证..");
            }
        });
    }

    @Override
    protected void completedReadIDCard(final ChinaIDCard idCard) {
        super.completedReadIDCard(idCard);
        // The card is saved before the UI work is posted, so the button and result handlers can
        // later read its name, number and photo.
        chinaIDCard = idCard;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_tip.setText("身份证读取成功!");
                tv_tip.setTextColor(getResources().getColor(R.color.green));
                rlIdcardFront.setBackgroundResource(R.mipmap.idcard_front1);
                rlIdcardBack.setBackgroundResource(R.mipmap.idcard_back1);
                rlIdcardFrontText.setVisibility(View.VISIBLE);
                rlIdcardBackText.setVisibility(View.VISIBLE);
                tvName.setText(idCard.getName());
                tvGender.setText(idCard.getGender());
                tvNation.setText(idCard.getNation());
                tvBirthday.setText(idCard.getBirthday());
                tvAddress.setText(idCard.getAddress());
                tvCardNum.setText(idCard.getCardNum());
                ivPhoto.setImageBitmap(idCard.getPhoto());
                cardbitmap =idCard.getPhoto();
                tvRegistInstitution.setText(idCard.getRegistInstitution());
                // Validity is shown as start and end joined by a hyphen; a start of "A" and an end
                // of "B" shows as "A-B".
                tvValidDate.setText(idCard.getValidStartDate() + "-" + idCard.getValidEndDate());
                // Sets the bar to full no matter which progress index arrived last.
                pbProgress.setProgress(MAX_INDEX);
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1000 is the CheckActivity launch in activeService. Result codes 2000 and 2001
        // are both passed back unchanged, carrying that page's extras plus name and cardNum. Any
        // other result, or null data, leaves this activity open.
        if (requestCode == 1000 && resultCode == 2000 && data != null) {
            Bundle b = data.getExtras();
            Intent intent = new Intent();
            b.putString("name", chinaIDCard.getName());
            b.putString("cardNum", chinaIDCard.getCardNum());
            intent.putExtras(b);
            setResult(2000, intent);
            finish();
        } else if (requestCode == 1000 && resultCode == 2001 && data != null) {
            Bundle b = data.getExtras();
            Intent intent = new Intent();
            b.putString("name", chinaIDCard.getName());
            b.putString("cardNum", chinaIDCard.getCardNum());
            intent.putExtras(b);
            setResult(2001, intent);
            finish();
        }
    }

    @Override
    protected void onTagDiscovered(Tag tag) {
        super.onTagDiscovered(tag);
    }

    public void initVoice() {
        //第一个参数指定SoundPool对象的最大并发流数
        //第二个参数指定音频流的类型
        //第三个参数指定声音的品质
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        // load returns a sample ID, which the handler later passes to play.
        music_success = soundPool.load(getApplicationContext(), R.raw.readidcard, 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /***
     * 激活人证核验SDK，已激活时进入核验页面
     */
    private void activeService(){
        activeService.execute(new Runnable() {
            @Override
            public void run() {
                // The activation call blocks this executor thread, and its integer result picks
                // one of the three branches below.
                int activeResult = IdCardVerifyManager.getInstance().active(ReadIDCardActivity.this,
                        "YOUR_APP_ID",
                        "YOUR_SDK_KEY");
                Log.i("", "active result: " + activeResult);
                // On 90114, the photo goes into DtoDUtil under the auth-type key plus "idCardIMG"
                // rather than into the intent. The name and card number ("no") are added to the
                // extras this activity was launched with. Request code 1000 ties the launch to
                // onActivityResult.
                if (activeResult == 90114) {
                    Bundle b = ReadIDCardActivity.this.getIntent().getExtras();
                    Intent intent = new Intent(ReadIDCardActivity.this, CheckActivity.class);
                    DtoDUtil.putData(AuthTypeDataUtil.getKey() + "idCardIMG", chinaIDCard.getPhoto());
                    b.putString("name", chinaIDCard.getName());
                    b.putString("no", chinaIDCard.getCardNum());
                    intent.putExtras(b);
                    startActivityForResult(intent, 1000);
                } else if (activeResult == 0) {
                    // Toasts are posted back to the main thread because this code runs on the
                    // executor thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ReadIDCardActivity.this, "初始化成功!", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Any other result is shown as a failure toast with the raw code
                            // appended, e.g. a result of 7 shows "初始化失败:7".
                            Toast.makeText(ReadIDCardActivity.this, "初始化失败:" + activeResult, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }


    private Bitmap cardbitmap;
}
