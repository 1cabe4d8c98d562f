/*
 * Shows the result of a personal litigation check. initView attaches an empty sectioned adapter to
 * the list. initData then loads a cached head photo into face and posts the name and id from the
 * intent extras to the litigation endpoint. On a 200 reply, dealRes parses the JSON, fills the
 * summary views, shows face and adds one expandable section per record; on code 802 a dialog
 * offers a recharge and then closes the screen. The list must already have its adapter before a
 * reply arrives, so initView runs before initData.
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
import com.welsatix.hotel.mvp.presenter.BasePresenter;
import com.welsatix.hotel.network.HttpTools;
import com.welsatix.hotel.pcheck.event.UpdateUserInfo;
import com.welsatix.hotel.pcheck.model.Result03Entity;
import com.welsatix.hotel.pcheck.model.Result03Model;
import com.welsatix.hotel.pcheck.ui.result03.ExpandableContactsSection03;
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

public class Result03Activity extends BaseActivity implements ExpandableContactsSection03.ClickListener {

    /**
     * The same URL is registered with setUrlArrs in initView and used as the POST target in
     * gainData.
     */
    public static final String user_personLitigation = Constants.BASE_URL + "verify/personLitigation";

    /**
     * The list is bound here by ButterKnife, and initView also looks it up by the same id to
     * attach the adapter.
     */
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    /**
     * Created in initView and filled only by dealRes, so it stays empty until a successful reply.
     */
    private SectionedRecyclerViewAdapter sectionedAdapter;
    /**
     * Appended to the cache directory path from StorageUtils to locate the stored head photo read
     * in initData.
     */
    private static final String PHOTO_FILE_NAME = "photo_head.jpg";
    @BindView(R.id.iv_res)
    ImageView ivRes;
    @BindView(R.id.tv_res)
    TextView tvRes;
    @BindView(R.id.iv_header)
    ImageView ivHeader;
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
    @BindView(R.id.tv_pay_check)
    TextView tvPayCheck;
    @BindView(R.id.tv_check)
    TextView tvCheck;
    @BindView(R.id.tv_res_detail)
    TextView tvResDetail;
    @BindView(R.id.rl_last_content)
    RelativeLayout rlLastContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_result_03);
        ButterKnife.bind(this);
        ImmersionBar.with(this)
                .barColor(R.color.white)
                .statusBarDarkFont(true)
                .init();
        initView();
        initData();
    }

    @Override
    public void initView() {
        super.initView();
        tv_common_title.setText("核验结果");

        // presenter and requestQueue are inherited from BaseActivity.
        presenter = new BasePresenter(requestQueue, this);
        setUrlArrs(user_personLitigation);

        // The adapter exists before gainData starts the request, so dealRes can add sections to
        // it.
        sectionedAdapter = new SectionedRecyclerViewAdapter();

        RecyclerView recyclerView = findViewById(R.id.recyclerview);


        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(sectionedAdapter);

    }

    @Override
    public void initData() {
        super.initData();

        // If the photo file is missing, the exception is only printed and fis stays null, which is
        // what is then handed to decodeStream.
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(StorageUtils.getCacheFile(this) + PHOTO_FILE_NAME);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // face is kept for dealRes, which shows it in ivHeader once the reply arrives.
        face = BitmapFactory.decodeStream(fis);

        gainData();
    }

    private void gainData() {
        // The loading state entered here is left by loadingSuccess or loadingFailed in the
        // response handler.
        loading();
        // The activity must be started with extras that hold "name" and "id"; without an extras
        // bundle the calls below fail.
        Bundle bundle = this.getIntent().getExtras();
        RequestParams params = HttpTools.getParams();
        // With the JSON streamer, loopj sends the params as a JSON body instead of form fields.
        params.setUseJsonStreamer(true);
        params.put("certifyType", 0);
        params.put("name", bundle.getString("name"));
        params.put("cardNo", bundle.getString("id"));
        HttpTools.post(user_personLitigation, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                loadingSuccess();
                cancelWaitingDialog();
                // A null body only clears the loading and waiting state; nothing else is shown.
                if (bytes != null) {
                    String temp = new String(bytes);
                    ResultInfo info = ResultInfo.parse(temp);
                    // Posted for every non-null body, before resCode is checked, so user info is
                    // refreshed even for error codes.
                    EventBus.getDefault().post(new UpdateUserInfo());
                    if (200 == info.resCode) {//成功
                        // Hands over the raw text so dealRes can parse it again into the fuller
                        // Result03Model.
                        dealRes(temp);
                    } else if (802 == info.resCode) {
                        //弹框提示去充值；确定跳转去充值，之后关闭当前页。
                        shoDialogTip();
                    } else {
                        showToastFailure(info.msg);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // Network or HTTP failure: the loading state ends as failed and a fixed server
                // error message is shown.
                loadingFailed();
                Log.i("csi", "");
                showToastFailure("服务器异常,请稍后再试!");
            }
        });
    }

    private void shoDialogTip() {
        // The callback receives true for confirm and false for cancel.
        CommonDialog cusdialog = new CommonDialog(this, new CommonDialog.OnClickEvent() {
            @Override//true：确定   false：取消
            public void onClick(boolean flagResult) {
                if (flagResult) {
                    gotoActivity(Result03Activity.this, BalanceRechargeActivity.class);
                }
                // Either choice closes this screen; confirm first opens the recharge page.
                finish();
            }
        });
        cusdialog.show();
        // Not cancelable, so only one of the dialog's own buttons can close it.
        cusdialog.setCancelable(false);
        cusdialog.setTitle("余额不足，是否去充值？");
    }

    /**
     * 等比例缩放图片
     *
     * @param origin 原图
     * @return 新图
     */
    public static Bitmap zoomImage(Bitmap origin,
                                   double newWidth,
                                   double newHeight) {
        // Each axis is scaled on its own. For example, 400x300 resized to 200x150 gives 0.5 on
        // both axes, while 200x200 would give 0.5 and about 0.67 and distort the image.
        float width = origin.getWidth();
        float height = origin.getHeight();
        // 缩放比例
        float scaleWidth = (float) newWidth / width;
        float scaleHeight = (float) newHeight / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);// 使用后乘
        // The whole source rectangle is used with filtering on, and the result is a new bitmap
        // built through the matrix.
        return Bitmap.createBitmap(origin, 0, 0, (int) width,
                (int) height, matrix, true);
    }

    /**
     * 按比例压缩图片
     *
     * @param bitmap 源图片
     */
    private Bitmap imageZoom(Bitmap bitmap) {
        //mid：开始压缩
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //压缩格式jpg
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Compressing at quality 100 into memory is only done to measure the JPEG size in bytes.
        byte[] buffer = baos.toByteArray();//获到baos的长度即所占硬盘的大小
        // Integer division truncates to whole KB. For example, 20,479 bytes gives 19, so the
        // bitmap is returned unchanged.
        double mid = buffer.length / 1024;//kb
        //判断bitmap占用空间是否大于允许最大空间 如果大于则压缩 小于则不压缩
        if (mid > 20) {
            //获取bitmap大小 是允许最大大小的多少倍
            double i = mid / 20;
            //开始压缩 此处用到平方根 将宽带和高度压缩掉对应的平方根倍（这里唯一不好的就是图片的宽高可能会不太一致 压缩后可能会不清楚）
            bitmap = zoomImage(bitmap, bitmap.getWidth() / Math.sqrt(i),
                    bitmap.getHeight() / Math.sqrt(i));
        }
        return bitmap;
    }

    /**
     * Set by initData from the cached photo file and read by dealRes; it may be null if decoding
     * produced nothing.
     */
    private Bitmap face;

    /**
     * mid is the full JSON reply text that was already checked for resCode 200.
     */
    private void dealRes(String mid) {
        final Bundle bundle = this.getIntent().getExtras();

        tvResItemTitle.setText("核验项目：" + "个人涉诉查询");
        // Shows the time at which the reply is displayed, not a time taken from the reply.
        tvResItem1.setText("查询时间：" + timeStampToDateStr());
        ivHeader.setImageBitmap(face);

        // The parsed data and result are expected to be non-null; only lawSuitInfo may be null,
        // and null means no records.
        Result03Model rr = GsonUtil.fromJson(mid, Result03Model.class);
        String name = rr.getData().getResult().getName();
        String idcard = rr.getData().getResult().getIdcard();
        Result03Model.DataBean.ResultBean.LawSuitInfoBean lawSuitInfo = rr.getData().getResult().getLawSuitInfo();

        // num is the record count shown to the user; j is the running sequence number given to
        // each record, starting at 1.
        int num = 0;
        int j = 1;

        // With no records, items 2 and 3 show name and id, and item 4, the detail text and the
        // last content block are hidden.
        if (lawSuitInfo == null) {
            ivRes.setImageDrawable(getResources().getDrawable(R.mipmap.icon_p_success));
            tvRes.setText("无涉诉记录");

            tvResItem2.setText("姓名：" + name);
            tvResItem3.setVisibility(View.VISIBLE);
            tvResItem3.setText("身份证号：" + idcard);
            tvResItem4.setVisibility(View.GONE);
            tvResDetail.setVisibility(View.GONE);
            rlLastContent.setVisibility(View.GONE);
        } else {

            // With records, allList must be non-null. Item 2 shows the count, so name and id move
            // down to items 3 and 4.
            num = lawSuitInfo.getAllList().size();
            ivRes.setImageDrawable(getResources().getDrawable(R.mipmap.icon_p_failed));
            tvRes.setText("存在涉诉记录");

            tvResItem2.setText("记录条数：" + num + "条");
            tvResItem3.setVisibility(View.VISIBLE);
            tvResItem3.setText("姓名：" + name);
            tvResItem4.setVisibility(View.VISIBLE);
            tvResItem4.setText("身份证号：" + idcard);

        }

        if (lawSuitInfo != null) {
            List<Result03Model.DataBean.ResultBean.LawSuitInfoBean.AllListBean> allList = lawSuitInfo.getAllList();
            // Each record gets its own section holding a single entity, so every record can expand
            // or collapse on its own. Three records give sections numbered 1, 2 and 3 in list
            // order.
            for (int i = 0; i < allList.size(); i++) {
                List<Result03Entity> makeContacts = new ArrayList<>();
                Result03Entity result03Entity = new Result03Entity();
                result03Entity.setTitle(allList.get(i).getTitle());
                result03Entity.setContent(allList.get(i).getContent());
                result03Entity.setDataType(allList.get(i).getDataType());
                result03Entity.setMatchRatio(allList.get(i).getMatchRatio());
                result03Entity.setReviewTime(allList.get(i).getReviewTime());
                result03Entity.setXuhao(j++);
                makeContacts.add(result03Entity);

                // This activity is passed as the section's ClickListener, which routes header taps
                // to onHeaderRootViewClicked.
                sectionedAdapter.addSection(new ExpandableContactsSection03(makeContacts, this));
            }

        }

        // One full refresh after all sections are added, instead of notifying per section.
        sectionedAdapter.notifyDataSetChanged();

    }


    @OnClick({R.id.tv_pay_check, R.id.tv_check})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_pay_check:
                // Opens MainCheckActivity without finishing, so this result stays on the back
                // stack.
                gotoActivity(this, MainCheckActivity.class);
                break;
            case R.id.tv_check:
                finish();
                break;
        }
    }

    /**
     * Gives 24-hour time down to the minute.
     */
    public static final String FORMAT_24_MIU = "yyyy-MM-dd HH:mm";

    /**
     * Formats the current moment with the China locale; despite its name, it takes no timestamp
     * argument.
     */
    public static String timeStampToDateStr() {
        SimpleDateFormat formatter =
                new SimpleDateFormat(FORMAT_24_MIU, Locale.CHINA);
        Date date = new Date();
        String dateStr = formatter.format(date);
        return dateStr;
    }


    @Override
    public void onHeaderRootViewClicked(ExpandableContactsSection03 section) {
        // The section's own adapter lets the notify calls below use positions relative to this
        // section.
        final SectionAdapter sectionAdapter = sectionedAdapter.getAdapterForSection(section);
        final boolean oldState = section.isExpanded();
        // The count is read before the toggle and used as the number of rows to remove when
        // collapsing.
        final int contentItemsTotal = section.getContentItemsTotal();

        // Update section's state
        section.setExpanded(!oldState);

        // Call notifyHeaderChanged() to trigger a call to onBindHeaderViewHolder() that will update the
        // expanded/collapsed icon
        sectionAdapter.notifyHeaderChanged();
        // Collapsing removes content rows 0 to total-1 of the section; expanding reports all of
        // its items as inserted.
        if (oldState) {
            sectionAdapter.notifyItemRangeRemoved(0, contentItemsTotal);
        } else {
            sectionAdapter.notifyAllItemsInserted();
        }
    }

    @Override
    public void onItemRootViewClicked(ExpandableContactsSection03 section, int itemAdapterPosition) {
    }
}
