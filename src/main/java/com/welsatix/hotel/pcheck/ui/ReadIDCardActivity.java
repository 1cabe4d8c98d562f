/*
 * Drives an NFC read of a Chinese ID card, with the card reading handled by the IDCardActivity
 * base class and this screen handling only feedback and display. onCreate prepares the prompt
 * sound and initialises WelsatixService. It then finds the views and registers a result callback.
 * The startReadIDCard and completedReadIDCard hooks switch the tip text and fill the card fields
 * on the main thread. Progress reports from the callback move a bar whose maximum is MAX_INDEX. A
 * stored "nfc_tip" flag decides whether a one-time tip overlay covers the read panel until its
 * button is pressed.
 */
package com.welsatix.hotel.pcheck.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welsatix.hotel.R;
import com.welsatix.hotel.utils.UserUtils;
import com.welsatix.yun.idcard.WelsatixService;
import com.welsatix.yun.idcard.nfc.ChinaIDCard;
import com.welsatix.yun.idcard.nfc.CsiResultCallback;
import com.welsatix.yun.idcard.nfc.IDCardActivity;
import com.gyf.immersionbar.ImmersionBar;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReadIDCardActivity extends IDCardActivity {
    private TextView tvName,tvGender,tvNation,tvBirthday,tvAddress,tvCardNum,tvRegistInstitution,tvValidDate;
    /**
     * Upper bound of the progress bar; callback progress values are drawn against it, and a
     * finished read sets the bar to exactly this value so it shows full.
     */
    private int MAX_INDEX=44;
    private ImageView ivPhoto;
    private ProgressBar pbProgress;
    private RelativeLayout rlIdcardFront,rlIdcardBack,rlIdcardFrontText,rlIdcardBackText;
    private Bitmap cardbitmap;
    private String Tag="WelsatixService";
    private SoundPool soundPool;
    private int music_success,music_fail;
    private ExecutorService activeService;
    {
        activeService = Executors.newSingleThreadExecutor();
    }
    private TextView tv_tip;
    @BindView(R.id.rl_nfc_tip)
    RelativeLayout rlNfcTip;
    @BindView(R.id.rl_shadow)
    RelativeLayout rlShadow;
    @BindView(R.id.ll_nfc_read)
    LinearLayout llNfcRead;
    /**
     * Preferences file "activity_welcome" that remembers whether the NFC tip has been dismissed;
     * initView reads it and onViewClicked writes it.
     */
    private SharedPreferences shared;
    /**
     * True once the user has dismissed the NFC tip on an earlier visit; it is read only once, in
     * initView.
     */
    private boolean isTip = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_idcard);
        ButterKnife.bind(this);
        ImmersionBar.with(this).barColor(R.color.white)
                .statusBarDarkFont(true).init();
        // initVoice must run before initView, because initView queues the message whose handler
        // plays music_success.
        initVoice();
        WelsatixService.init(this);
        initView();
        initData();
    }

    private void initView() {
        pbProgress = findViewById(R.id.register21_pb_progress);
        rlIdcardFront = findViewById(R.id.register21_rl_idcard_front);
        rlIdcardBack = findViewById(R.id.register21_rl_idcard_back);
        rlIdcardFrontText = findViewById(R.id.register21_rl_idcard_front_text);
        rlIdcardBackText = findViewById(R.id.register21_rl_idcard_back_text);
        tvName = findViewById(R.id.register21_tv_name);
        tvGender = findViewById(R.id.register21_tv_gender);
        tvNation = findViewById(R.id.register21_tv_nation);
        tvBirthday = findViewById(R.id.register21_tv_birthday);
        tvAddress = findViewById(R.id.register21_tv_address);
        tvCardNum = findViewById(R.id.register21_tv_cardNum);
        tvRegistInstitution = findViewById(R.id.register21_tv_registInstitution);
        ivPhoto = findViewById(R.id.register21_iv_image);
        tvValidDate = findViewById(R.id.register21_tv_validDate);
        tv_tip = findViewById(R.id.tv_tip);
        pbProgress.setProgress(0);
        // Setting the max here fixes the scale for every later setProgress call, from 0 (empty) up
        // to MAX_INDEX (full).
        pbProgress.setMax(MAX_INDEX);
        // Plays the prompt sound once, 2 seconds after the screen opens; the delay leaves time for
        // the asynchronous SoundPool load started in initVoice to finish, since play on a sample
        // that is not yet loaded produces no sound.
        handler.sendEmptyMessageDelayed(0,2000);
        // The title view acts as a back button and simply closes the screen.
        findViewById(R.id.tv_title_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        shared = getSharedPreferences("activity_welcome",Activity.MODE_PRIVATE);
        isTip = shared.getBoolean("nfc_tip",false);
        // With the flag set, the shadow and tip are hidden and the read panel is shown at once;
        // otherwise the tip covers the screen and the read panel stays hidden until onViewClicked.
        if(isTip){
            rlShadow.setVisibility(View.GONE);
            rlNfcTip.setVisibility(View.GONE);
            llNfcRead.setVisibility(View.VISIBLE);
        }else {
            rlShadow.setVisibility(View.VISIBLE);
            rlNfcTip.setVisibility(View.VISIBLE);
            llNfcRead.setVisibility(View.GONE);
        }
    }

    private void initData() {
        // getDefaultAdapter returns null on devices without NFC, so a missing adapter and a
        // disabled one lead to the same warning; the callback below is still registered either
        // way.
        NfcAdapter nfcManager = ((NfcManager) getSystemService(Context.NFC_SERVICE)).getDefaultAdapter();
        if (nfcManager==null||!nfcManager.isEnabled()) {
            Toast.makeText(ReadIDCardActivity.this,"请检查是否具备NFC功能或开启NFC功能！",Toast.LENGTH_SHORT).show();
        }
        setCsiResultCallback(new CsiResultCallback() {
            @Override
            public void success(ChinaIDCard idCard, int progress) {
                // Only the progress value is passed on; the card fields are filled later in
                // completedReadIDCard.
                setIdCardView(null,progress);
            }

            @Override
            public void failed(int msgWhat, String erroMsg) {
                Toast.makeText(ReadIDCardActivity.this,erroMsg,Toast.LENGTH_SHORT).show();
                // A failure empties the progress bar and turns the tip red with the error text, so
                // the next attempt starts from zero; the same text is also shown as a toast.
                pbProgress.setProgress(0);
                tv_tip.setText(erroMsg);
                tv_tip.setTextColor(getResources().getColor(R.color.red5));
            }
        });
    }

    /**
     * Applies just the progress value; the card argument is not read here.
     */
    private void setIdCardView(ChinaIDCard idCard,int progress) {
        pbProgress.setProgress(progress);
    }

    @Override
    protected void startReadIDCard() {
        super.startReadIDCard();
        soundPool.stop(music_success);
        // The tip changes are posted with runOnUiThread, so they run on the main thread whichever
        // thread calls this hook.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_tip.setVisibility(View.VISIBLE);
                tv_tip.setTextColor(getResources().getColor(R.color.green));

                tv_tip.setText("读取中,请勿移动身份证..");
            }
        });
    }

    /**
     * Last card passed to completedReadIDCard; it is kept after its values have been copied into
     * the views.
     */
    private ChinaIDCard chinaIDCard;

    @Override
    protected void completedReadIDCard(ChinaIDCard chinaIDCard) {
        super.completedReadIDCard(chinaIDCard);
        this.chinaIDCard = chinaIDCard;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_tip.setText("身份证读取成功!");
                tv_tip.setTextColor(getResources().getColor(R.color.green));

                rlIdcardFront.setBackgroundResource(R.mipmap.idcard_front1);
                rlIdcardBack.setBackgroundResource(R.mipmap.idcard_back1);
                rlIdcardFrontText.setVisibility(View.VISIBLE);
                rlIdcardBackText.setVisibility(View.VISIBLE);

                tvName.setText(chinaIDCard.getName());
                tvGender.setText(chinaIDCard.getGender());
                tvNation.setText(chinaIDCard.getNation());
                tvBirthday.setText(chinaIDCard.getBirthday());
                tvAddress.setText(chinaIDCard.getAddress());
                tvCardNum.setText(chinaIDCard.getCardNum());
                ivPhoto.setImageBitmap(chinaIDCard.getPhoto());
                cardbitmap = chinaIDCard.getPhoto();
                tvRegistInstitution.setText(chinaIDCard.getRegistInstitution());
                // The validity period is shown as the start and end values joined by a hyphen.
                tvValidDate.setText(chinaIDCard.getValidStartDate() + "-" + chinaIDCard.getValidEndDate());

                // Forces the bar to full, whatever progress value was last reported.
                pbProgress.setProgress(MAX_INDEX);
                // The name and card number are also passed to UserUtils.setIDInfo, in addition to
                // being shown in the views.
                UserUtils.setIDInfo(chinaIDCard.getName(),chinaIDCard.getCardNum());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onTagDiscovered(Tag tag) {
        // Only forwards the discovered tag to IDCardActivity.
        super.onTagDiscovered(tag);
    }

    /**
     * 初始化语音
     */
    public void initVoice() {
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);//参数1：允许多少个声音流 参数2：声音流类型 参数3：声音的质量
        music_success = soundPool.load(getApplicationContext(), R.raw.readidcard, 1);
    }

    /**
     * 声音开始
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 0:
                    // Plays at volume 1 on both channels, priority 0, no loop and normal rate, so
                    // the sample plays once.
                    soundPool.play(music_success, 1, 1, 0, 0, 1);
            }
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @OnClick(R.id.btn_submit)
    public void onViewClicked() {
        // Dismisses the tip overlay, reveals the read panel, then saves "nfc_tip" as true so
        // initView skips the tip on later visits.
        rlShadow.setVisibility(View.GONE);
        rlNfcTip.setVisibility(View.GONE);
        llNfcRead.setVisibility(View.VISIBLE);
        SharedPreferences.Editor edit = shared.edit();
        edit.putBoolean("nfc_tip",true);
        // commit writes synchronously, so the flag is stored before this method returns.
        edit.commit();
    }
}
