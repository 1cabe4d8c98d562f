/*
 * Shows the outcome of a person check. On creation it decodes a cached face photo and posts the
 * name and card number from the launch intent as JSON to the loseCredit endpoint. A successful
 * reply either opens a recharge prompt or is parsed into summary text plus one expandable list
 * section per record. Each section's header click toggles that section and tells the sectioned
 * adapter which rows appeared or went away. The summary fields come from ButterKnife, so
 * setContentView and bind must run before any method touches them.
 */
package com.welsatix.hotel.pcheck.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welsatix.hotel.R;
import com.welsatix.hotel.bean.ResultInfo;
import com.welsatix.hotel.dialog.CommonDialog;
import com.welsatix.hotel.dialog.TipDialog;
import com.welsatix.hotel.mvp.presenter.BasePresenter;
import com.welsatix.hotel.network.HttpTools;
import com.welsatix.hotel.pcheck.event.UpdateUserInfo;
import com.welsatix.hotel.pcheck.model.Result02Entity;
import com.welsatix.hotel.pcheck.model.Result02Model;
import com.welsatix.hotel.pcheck.ui.result02.ExpandableContactsSection02;
import com.welsatix.hotel.utils.Constants;
import com.welsatix.hotel.utils.GsonUtil;
import com.welsatix.yun.idcard.StorageUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionAdapter;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class Result02Activity extends BaseActivity implements
        ExpandableContactsSection02.ClickListener {
    /**
     * Date pattern with a 24-hour clock and minute precision (no seconds), used by
     * timeStampToDateStr for the query time shown on screen.
     */
    public final static String FORMAT_24_MIU = "yyyy-MM-dd HH:mm";

    /**
     * Full URL of the check endpoint. It is final but assigned in the static block below, once the
     * class loads Constants.BASE_URL.
     */
    public static final String user_loseCredit;

    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.iv_res)
    ImageView ivRes;
    @BindView(R.id.tv_res)
    TextView tvRes;
    @BindView(R.id.tv_res_item_title)
    TextView tvResItemTitle;
    @BindView(R.id.tv_res_item1)
    TextView tvResItem1;
    @BindView(R.id.tv_res_item2)
    TextView tvResItem2;
    @BindView(R.id.tv_res_item3)
    TextView tvResItem3;
    @BindView(R.id.tv_res_item4)
    TextView tvResItem4;
    @BindView(R.id.tv_res_item5)
    TextView tvResItem5;
    @BindView(R.id.iv_header)
    ImageView ivHeader;
    @BindView(R.id.tv_pay_check)
    TextView tvPayCheck;
    @BindView(R.id.tv_check)
    TextView tvCheck;
    @BindView(R.id.tv_res_title)
    TextView tvResTitle;
    @BindView(R.id.rl_last_content)
    RelativeLayout rlLastContent;
    @BindView(R.id.tv_res_detail)
    TextView tvResDetail;

    static {
        user_loseCredit = Constants.BASE_URL + "verify/loseCredit";
    }

    /**
     * Photo decoded in initData and placed in ivHeader when results are rendered.
     */
    private Bitmap face;
    private SectionedRecyclerViewAdapter sectionedAdapter;
    /**
     * Appended to the cache location by plain string concatenation, so no path separator is added
     * here.
     */
    private static final String PHOTO_FILE_NAME = "photo_head.jpg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, because binding finds views inside the
        // content view.
        setContentView(R.layout.activity_check_result_02);
        ButterKnife.bind(this);
        ImmersionBar.with(this).barColor(R.color.white).statusBarDarkFont(true).init();
        // initView comes first so that sectionedAdapter exists before initData starts the request
        // whose reply fills it.
        initView();
        initData();
    }

    @Override
    public void initView() {
        super.initView();
        tv_common_title.setText("核验结果");
        // Registers the endpoint URL with the BaseActivity helpers.
        presenter = new BasePresenter(requestQueue, Result02Activity.this);
        setUrlArrs(user_loseCredit);
// setup adapters using sectionAdapter
        sectionedAdapter = new SectionedRecyclerViewAdapter();
        // Set up your RecyclerView with the SectionedRecyclerViewAdapter
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(sectionedAdapter);
    }

    @Override
    public void initData() {
        super.initData();
        FileInputStream fis = null;
        try {
            // A missing photo file is only printed; decoding below still runs, with fis left null.
            fis = new FileInputStream(StorageUtils.getCacheFile(Result02Activity.this) + PHOTO_FILE_NAME);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        face = BitmapFactory.decodeStream(fis);
        // The request starts after the photo is decoded, so face is already set when dealRes shows
        // it.
        gainData();
    }

    /**
     * Reads "name" and "id" from the launch intent extras and sends them as name and cardNo. The
     * extras bundle must be present, because getString is called on it directly.
     */
    private void gainData() {
        loading();
        Bundle bundle = getIntent().getExtras();
        RequestParams params = HttpTools.getParams();
        // With the JSON streamer on, loopj sends the params as a JSON body instead of form fields.
        params.setUseJsonStreamer(true);
        params.put("certifyType", 0);
        params.put("name", bundle.getString("name"));
        params.put("cardNo", bundle.getString("id"));
        HttpTools.post(user_loseCredit, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                loadingSuccess();
                cancelWaitingDialog();
                if (responseBody != null) {
                    final String json = new String(responseBody);
                    ResultInfo resultInfo = ResultInfo.parse(json);
                    // Posted for every non-null reply, before the result code is checked, so
                    // listeners refresh user info even when the recharge prompt follows.
                    EventBus.getDefault().post(new UpdateUserInfo());
                    // Result code "802" opens the recharge prompt instead of rendering results;
                    // any other code goes to dealRes.
                    if ("802".equals(resultInfo.code)) {
                        shoDialogTip();
                    } else {
                        dealRes(json);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[]
                    errorResponse, Throwable e) {
                // A transport or HTTP failure only shows a server-error toast; the screen stays
                // open with no results.
                loadingFailed();
                Log.i("csi", "");
                showToastFailure("服务器异常,请稍后再试!");
            }
        });
    }

    /**
     * Opens a modal dialog titled "insufficient balance, recharge?" that cannot be cancelled.
     * Confirming opens BalanceRechargeActivity. Both choices then finish this screen, so Back does
     * not return here.
     */
    private void shoDialogTip() {
        final CommonDialog tipDialog = new CommonDialog(this, new CommonDialog.OnClickEvent() {
            @Override
            public void onClick(boolean isOk) {
                if (isOk) {
                    gotoActivity(Result02Activity.this, BalanceRechargeActivity.class);
                }
                finish();
            }
        });
        tipDialog.show();
        tipDialog.setCancelable(false);
        tipDialog.setTitle("余额不足，是否去充值？");
    }

    public static Bitmap zoomImage(Bitmap bgimage, double newWidth,
                                   double newHeight) {
        // 获取这个图片的宽和高
        float width = bgimage.getWidth();
        float height = bgimage.getHeight();
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 计算宽高缩放率
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,
                (int) height, matrix, true);
        return bitmap;
    }

    private Bitmap imageZoom(Bitmap bitMap) {
        //图片允许最大空间   单位：KB
        double maxSize = 20.00;
        //将bitmap放至数组中，意在bitmap的大小（与实际读取的原文件要大）
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitMap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        //将字节换成KB
        double mid = b.length / 1024;
        //判断bitmap占用空间是否大于允许最大空间  如果大于则压缩
        if (mid > maxSize) {
            //获取bitmap大小 是允许最大大小的多少倍
            double i = mid / maxSize;
            //缩放图片 可将bitmap放大或缩小
            bitMap = zoomImage(bitMap, bitMap.getWidth() / Math.sqrt(i),
                    bitMap.getHeight() / Math.sqrt(i));
        }
        return bitMap;
    }

    /**
     * Fills the summary from the reply. A null result shows a TipDialog with the reply's code and
     * message, and closing that dialog finishes the screen. An empty record list shows the success
     * icon, "no judicial enforcement records", and the name and ID number in items 2 and 3, and
     * hides item 4 and the detail area. A non-empty list shows the failure icon, the record count
     * in item 2, the name in item 3 and the ID number in item 4. With 3 records, item 2 reads
     * "记录条数：3条".
     */
    private void dealRes(String json) {
        Bundle bundle = getIntent().getExtras();
        tvResItemTitle.setText("核验项目：被执行人查询");
        tvResItem1.setText("查询时间：" + timeStampToDateStr());
        ivHeader.setImageBitmap(face);
        // The whole reply is parsed again here into the typed model; the ResultInfo parse in
        // onSuccess only read the code.
        Result02Model result01Model = GsonUtil.fromJson(json, Result02Model.class);
        Result02Model.DataBeanX data = result01Model.getData();
        if (data.getResult() != null) {
            List<Result02Model.DataBeanX.ResultBean.DataBean> entityData = data.getResult().getData();
            String entityName = data.getResult().getEntityName();
            String entityNumber = data.getResult().getEntityNumber();
            if (entityData.size() == 0) {
                ivRes.setImageDrawable(getResources().getDrawable(R.mipmap.icon_p_success));
                tvRes.setText("无司法执行记录");
                tvResItem2.setVisibility(View.VISIBLE);
                tvResItem2.setText("姓名：" + entityName);
                tvResItem3.setVisibility(View.VISIBLE);
                tvResItem3.setText("身份证号：" + entityNumber);
                tvResItem4.setVisibility(View.GONE);
                tvResDetail.setVisibility(View.GONE);
                rlLastContent.setVisibility(View.GONE);
            } else {
                ivRes.setImageDrawable(getResources().getDrawable(R.mipmap.icon_p_failed));
                tvRes.setText("存在司法执行记录");
                tvResItem2.setText("记录条数：" + entityData.size() + "条");
                tvResItem3.setVisibility(View.VISIBLE);
                tvResItem3.setText("姓名：" + entityName);
                tvResItem4.setVisibility(View.VISIBLE);
                tvResItem4.setText("身份证号：" + entityNumber);
            }
        } else {
            TipDialog tipDialog = new TipDialog(this, new TipDialog.OnClickEvent() {
                @Override
                public void onClick(boolean isOk) {
                    finish();
                }
            });
            tipDialog.show();
            tipDialog.setContent("code:" + data.getCode() + data.getMsg());
            return;
        }

        List<Result02Model.DataBeanX.ResultBean.DataBean> entityData
                = result01Model.getData().getResult().getData();
        // Each record becomes a one-item list wrapped in its own section, numbered from 1: the
        // record at i = 0 gets xuhao 1, and i = 2 gets xuhao 3.
        for (int i = 0; i < entityData.size(); i++) {
            List<Result02Entity> contacts = new ArrayList<>();
            Result02Entity contact = new Result02Entity();
            contact.setAreaName(entityData.get(i).getAreaName());
            contact.setCaseCode(entityData.get(i).getCaseCode());
            contact.setCourtName(entityData.get(i).getCourtName());
            contact.setDuty(entityData.get(i).getDuty());
            contact.setLostType(entityData.get(i).getLostType());
            contact.setRegDate(entityData.get(i).getRegDate());
            contact.setDisruptTypeCommet(entityData.get(i).getDisruptTypeCommet());
            contact.setXuhao(i + 1);
            contacts.add(contact);
            sectionedAdapter.addSection(new ExpandableContactsSection02(contacts, this));
        }
        // The adapter is notified once, after every section has been added.
        sectionedAdapter.notifyDataSetChanged();
    }

    /**
     * The pay-check button opens MainCheckActivity and keeps this screen on the back stack; the
     * other button just closes this screen.
     */
    @OnClick({R.id.tv_pay_check, R.id.tv_check})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_pay_check:
                gotoActivity(Result02Activity.this, MainCheckActivity.class);
                break;
            case R.id.tv_check:
                finish();
                break;
        }
    }

    /**
     * 当前时间格式化为字符串
     */
    public static String timeStampToDateStr() {
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_24_MIU, Locale.CHINA);
        String result = sdf.format(new Date());
        return result;
    }

    @Override
    public void onItemRootViewClicked(ExpandableContactsSection02 section, int itemAdapterPosition) {

    }

    @Override
    public void onHeaderRootViewClicked(ExpandableContactsSection02 section) {
        SectionAdapter sectionAdapter = sectionedAdapter.getAdapterForSection(section);
        boolean sectionHadExpanded = section.isExpanded();
        int sizeOfSection = section.getContentItemsTotal();
        section.setExpanded(!sectionHadExpanded);
        sectionAdapter.notifyHeaderChanged();
        if (sectionHadExpanded) {
            sectionAdapter.notifyItemRangeRemoved(0, sizeOfSection);
        } else {
            sectionAdapter.notifyAllItemsInserted();
        }
    }

}
