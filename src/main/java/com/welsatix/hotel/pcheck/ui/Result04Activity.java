/*
 * Shows the result of a personal business-registration lookup for the name and ID number passed in
 * the intent extras. onCreate binds the views, initView attaches three sectioned RecyclerView
 * adapters, and initData loads a cached face photo and then calls gainData, which posts the lookup
 * request. On a 200 response dealRes parses the JSON into Result04Model, fills the summary rows
 * and adds one expandable section per record to the executive, representative and shareholder
 * lists, hiding any list that has no records. Header clicks on a section toggle its expansion and
 * notify the adapter it belongs to. initView must run before initData, because the response
 * callback writes into the adapters that initView creates.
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

import androidx.annotation.NonNull;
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
import com.welsatix.hotel.pcheck.model.Result04Model;
import com.welsatix.hotel.pcheck.model.Result04_01Entity;
import com.welsatix.hotel.pcheck.model.Result04_02Entity;
import com.welsatix.hotel.pcheck.model.Result04_03Entity;
import com.welsatix.hotel.pcheck.ui.result03.ExpandableContactsSection03;
import com.welsatix.hotel.pcheck.ui.result04.ExpandableContactsSection04_01;
import com.welsatix.hotel.pcheck.ui.result04.ExpandableContactsSection04_02;
import com.welsatix.hotel.pcheck.ui.result04.ExpandableContactsSection04_03;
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

/**
 * Acts as the click listener for every expandable section it creates, so a section's header and
 * item taps come back to the handlers at the end of this class.
 */
public class Result04Activity extends BaseActivity implements ExpandableContactsSection03.ClickListener,
        ExpandableContactsSection04_01.ClickListener, ExpandableContactsSection04_02.ClickListener,
        ExpandableContactsSection04_03.ClickListener {

    @BindView(R.id.iv_header)
    ImageView ivHeader;
    @BindView(R.id.tv_res)
    TextView tvRes;
    @BindView(R.id.recyclerview02) RecyclerView recyclerview02;
    @BindView(R.id.recyclerview) RecyclerView recyclerview;
    @BindView(R.id.recyclerview03) RecyclerView recyclerview03;
    @BindView(R.id.tv_pay_check) TextView tvPayCheck;
    @BindView(R.id.tv_check) TextView tvCheck;
    /**
     * Decoded in initData from the cached photo file and shown in ivHeader by dealRes; it stays
     * null if the file is missing or cannot be decoded.
     */
    private Bitmap face;

    /**
     * Endpoint for the lookup; gainData posts to it and initView also passes it to setUrlArrs.
     */
    public static final String user_personBusiness = Constants.BASE_URL + "verify/personBusiness";
    @BindView(R.id.iv_res)
    ImageView ivRes;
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
    @BindView(R.id.rl_buss_info)
    RelativeLayout rllBussInfo;
    @BindView(R.id.rl_list01)
    RelativeLayout rlList01;
    @BindView(R.id.rl_list02)
    RelativeLayout rlList02;
    @BindView(R.id.rl_list03) RelativeLayout rlList03;
    /**
     * These three headings are hidden together with their lists in dealRes: tvDagdaddg with
     * rlList01, tvJklds with rlList02 and tvDagdag with rlList03.
     */
    @BindView(R.id.tv_dagdaddg) TextView tvDagdaddg;
    @BindView(R.id.tv_jklds) TextView tvJklds;
    @BindView(R.id.tv_dagdag) TextView tvDagdag;

    /**
     * Feeds R.id.recyclerview and receives the ExpandableContactsSection04_01 sections; the 03 and
     * 04_01 header handlers both look sections up here.
     */
    private SectionedRecyclerViewAdapter sectionedAdapter;
    private SectionedRecyclerViewAdapter sectionedAdapter02;
    private SectionedRecyclerViewAdapter sectionedAdapter03;

    /**
     * Appended directly to the cache path string in initData, with no separator added here.
     */
    private static final String PHOTO_FILE_NAME = "photo_head.jpg";


    /**
     * Shows the loading state, then sends the name and ID number from the extras with certifyType
     * 0; the response drives every later UI change on this screen.
     */
    private void gainData() {
        loading();
        Bundle extras = getIntent().getExtras();
        RequestParams params = HttpTools.getParams();

        // With the JSON streamer on, loopj sends the parameters as a JSON body rather than as a
        // form-encoded one.
        params.setUseJsonStreamer(true);
        params.put("certifyType", 0);
        params.put("name", extras.getString("name"));
        params.put("cardNo", extras.getString("id"));

        HttpTools.post(user_personBusiness, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                loadingSuccess();
                cancelWaitingDialog();
                // A null body ends the loading state but leaves the result views unfilled.
                if (null != responseBody) {
                    String res = new String(responseBody);
                    ResultInfo resultInfo = ResultInfo.parse(res);
                    // Posted for every parsed response, whatever its resCode, before the code is
                    // checked.
                    EventBus.getDefault().post(new UpdateUserInfo());
                    // 200 passes the raw string to dealRes, which parses it again into the fuller
                    // Result04Model; 802 opens the recharge dialog; any other code shows the
                    // server's msg as a toast.
                    if (200 == resultInfo.resCode) {
                        dealRes(res);
                    } else if (802 == resultInfo.resCode) {
                        shoDialogTip();
                    } else {
                        showToastFailure(resultInfo.msg);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network or HTTP failures show the failed-loading state and a fixed toast; no
                // result views are filled.
                loadingFailed();
                Log.i("csi", "");
                showToastFailure("服务器异常,请稍后再试!");
            }
        });
    }

    /**
     * 余额不足提示dialog
     */
    private void shoDialogTip() {
        // Either button closes this screen; the confirm button first opens
        // BalanceRechargeActivity, so finish runs after the new activity has been started.
        CommonDialog dialog = new CommonDialog(this, new CommonDialog.OnClickEvent() {
            @Override
            public void onClick(boolean isSure) {
                if(isSure){
                    gotoActivity(Result04Activity.this, BalanceRechargeActivity.class);
                }
                finish();
            }
        });
        dialog.show();
        // Not cancelable, so the back key cannot dismiss the dialog without reaching the listener
        // above.
        dialog.setCancelable(false);
        dialog.setTitle("余额不足，是否去充值？");
    }

    /**
     * Scales by separate x and y factors so the result is about newWidth by newHeight; for
     * example, 400x300 scaled to 200x150 gives factors 0.5 and 0.5.
     */
    public static Bitmap zoomImage(Bitmap bitmap, double newWidth, double newHeight) {
        // 获取这个图片的宽和高
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();

        // 计算宽高缩放率
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);
        // Applies the matrix to the whole source rectangle with filtering on, so the output is a
        // new bitmap of the scaled size, rounded to whole pixels.
        Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, (int) width, (int) height, matrix, true);
        return bitmap2;
    }

    /* 图片压缩*/
    private Bitmap imageZoom(Bitmap bitMap) {
        //图片允许最大空间 单位：KB
        double maxSize = 20.00;
        //将bitmap放至数组中，意在bitmap的大小（与实际读取的原文件要大）
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Encodes at quality 100 only to measure the byte count; the encoded bytes are then
        // discarded and the method returns a bitmap, not JPEG data.
        bitMap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // b.length / 1024 is integer division before widening to double, so 20,479 bytes give 19
        // and 20,500 bytes give 20, neither of which shrinks the image; at 80 KB the ratio i is 4
        // and both sides are divided by sqrt(4) = 2, cutting the pixel area to a quarter.
        byte[] b = baos.toByteArray();
        //将字节换成KB
        double mid = b.length / 1024;
        //判断bitmap占用空间是否大于允许最大空间  如果大于则压缩 小于则不压缩
        if (mid > maxSize) {
            //获取bitmap大小 是允许最大大小的多少倍
            double i = mid / maxSize;
            //开始压缩  此处用到平方根 将宽带和高度压缩掉对应的平方根倍（这里唯一不好的就是图片的精度可能会影响）
            return zoomImage(bitMap, bitMap.getWidth() / Math.sqrt(i),
                    bitMap.getHeight() / Math.sqrt(i));
        }
        // Images of 20 KB or less after truncation come back as the same instance, unscaled.
        return bitMap;
    }

    /**
     * Fills the whole result screen from the 200 response; it assumes the
     * getData().getResult().getData() chain and all three record lists are present.
     */
    private void dealRes(String json) {

        Bundle extras = getIntent().getExtras();
        Result04Model resultInfo04 = GsonUtil.fromJson(json, Result04Model.class);
        // Every list and the res flag come from this one nested result object.
        Result04Model.DataBeanX.ResultBean.DataBean  data = resultInfo04.getData().getResult().getData();

        List<Result04Model.DataBeanX.ResultBean.DataBean.ExecutiveInfoBean> executiveInfo = data.getExecutiveInfo();
        List<Result04Model.DataBeanX.ResultBean.DataBean.RepresentativeInfoBean> representativeInfo = data.getRepresentativeInfo();
        List<Result04Model.DataBeanX.ResultBean.DataBean.ShareholderInfoBean> shareholderInfo = data.getShareholderInfo();

        tvResItemTitle.setText("核验项目：个人工商查询");
        tvResItem1.setText("查询时间：" +timeStampToDateStr());
        // A null face clears the header image instead of showing a photo.
        ivHeader.setImageBitmap(face);

        // Total record count across the three lists, shown only on the success layout; for
        // example, 2 executive, 1 representative and 0 shareholder records give 3.
        int xzgs = executiveInfo.size() + representativeInfo.size() + shareholderInfo.size();
        //核验失败
        if ("0".equals(resultInfo04.getData().getResult().getRes())) {
            // Taken only when res is the string "0"; a null or any other res falls to the success
            // layout. Here the name fills item2, the ID number moves up to item3, item4 is hidden
            // and the business block is hidden.
            ivRes.setImageDrawable(getResources().getDrawable(R.mipmap.icon_p_failed));
            tvRes.setText("无相关工商记录");
            tvResItem2.setText("姓名：" + extras.getString("name"));
            tvResItem3.setVisibility(View.VISIBLE);
            tvResItem3.setText("身份证号：" + extras.getString("id"));
            tvResItem4.setVisibility(View.GONE);

            rllBussInfo.setVisibility(View.GONE);

        } else {
            // Success layout: item2 holds the count, so the name and ID number move down to item3
            // and item4, and the business block is shown.
            ivRes.setImageDrawable(getResources().getDrawable(R.mipmap.icon_p_success));
            tvRes.setText("存在相关工商信息");

            tvResItem2.setText("记录条数：" + xzgs + "条");
            tvResItem3.setVisibility(View.VISIBLE);
            tvResItem3.setText("姓名：" + extras.getString("name"));
            tvResItem4.setVisibility(View.VISIBLE);
            tvResItem4.setText("身份证号：" + extras.getString("id"));
            rllBussInfo.setVisibility(View.VISIBLE);
        }

        // Each record becomes its own section that holds a one-element list, so each record
        // expands and collapses on its own; Xuhao is the 1-based position in the server list.
        if(executiveInfo.size() != 0) {
            for(int i=0; i < executiveInfo.size(); i++) {
                List<Result04_01Entity> entities = new ArrayList<>();
                Result04_01Entity rpcEntity = new Result04_01Entity();
                rpcEntity.setEntName(executiveInfo.get(i).getEntName());
                rpcEntity.setCreditCode(executiveInfo.get(i).getCreditCode());
                rpcEntity.setRegNo(executiveInfo.get(i).getRegNo());
                rpcEntity.setEntType(executiveInfo.get(i).getEntType());
                rpcEntity.setRegCapital(executiveInfo.get(i).getRegCapital());
                rpcEntity.setEntStatus(executiveInfo.get(i).getEntStatus());
                rpcEntity.setIndCatName(executiveInfo.get(i).getIndCatName());
                rpcEntity.setRegOrgProvince(executiveInfo.get(i).getRegOrgProvince());
                rpcEntity.setRegCapCurrency(executiveInfo.get(i).getRegCapCurrency());
                rpcEntity.setPosition(executiveInfo.get(i).getPosition());
                rpcEntity.setXuhao(i + 1);
                entities.add(rpcEntity);
                // Passing this as the listener routes the section's header taps to the 04_01
                // handler below.
                sectionedAdapter.addSection(new ExpandableContactsSection04_01(entities, this));
            }
        } else {
            // With no executive records, both the heading and its list container are hidden.
            tvDagdaddg.setVisibility(View.GONE);
            rlList01.setVisibility(View.GONE);
        }

        // Same one-section-per-record build as above, with the person name in place of the
        // position field.
        if(representativeInfo.size() != 0) {
            for(int i=0; i < representativeInfo.size(); i++) {
                List<Result04_02Entity> entities = new ArrayList<>();
                Result04_02Entity elEntity = new Result04_02Entity();

                elEntity.setEntName(representativeInfo.get(i).getEntName());
                elEntity.setCreditCode(representativeInfo.get(i).getCreditCode());
                elEntity.setRegNo(representativeInfo.get(i).getRegNo());
                elEntity.setEntType(representativeInfo.get(i).getEntType());
                elEntity.setRegCapital(representativeInfo.get(i).getRegCapital());

                elEntity.setEntStatus(representativeInfo.get(i).getEntStatus());
                elEntity.setIndCatName(representativeInfo.get(i).getIndCatName());
                elEntity.setRegOrgProvince(representativeInfo.get(i).getRegOrgProvince());
                elEntity.setRegCapCurrency(representativeInfo.get(i).getRegCapCurrency());
                elEntity.setPersonName(representativeInfo.get(i).getPersonName());
                elEntity.setXuhao(i + 1);
                entities.add(elEntity);
                sectionedAdapter02.addSection(new ExpandableContactsSection04_02(entities, this));
            }
        } else {
            // With no representative records, the container and its heading are hidden.
            rlList02.setVisibility(View.GONE);
            tvJklds.setVisibility(View.GONE);
        }


        // Shareholder records also carry the fund form, subscribed amount and fund ratio.
        if (shareholderInfo.size() != 0) {
            for(int i = 0; i < shareholderInfo.size(); i++) {
                List<Result04_03Entity> entities = new ArrayList<>();
                Result04_03Entity theEntity = new Result04_03Entity();

                theEntity.setEntName(shareholderInfo.get(i).getEntName());
                theEntity.setCreditCode(shareholderInfo.get(i).getCreditCode());
                theEntity.setRegNo(shareholderInfo.get(i).getRegNo());
                theEntity.setEntType(shareholderInfo.get(i).getEntType());
                theEntity.setRegCapital(shareholderInfo.get(i).getRegCapital());

                theEntity.setEntStatus(shareholderInfo.get(i).getEntStatus());
                theEntity.setIndCatName(shareholderInfo.get(i).getIndCatName());
                theEntity.setRegOrgProvince(shareholderInfo.get(i).getRegOrgProvince());
                theEntity.setRegCapCurrency(shareholderInfo.get(i).getRegCapCurrency());
                theEntity.setPersonName(shareholderInfo.get(i).getPersonName());
                theEntity.setFundForm(shareholderInfo.get(i).getFundForm());

                theEntity.setSubFundAmount(shareholderInfo.get(i).getSubFundAmount());
                theEntity.setFundRatio(shareholderInfo.get(i).getFundRatio());
                theEntity.setXuhao(i + 1);
                entities.add(theEntity);
                sectionedAdapter03.addSection(new ExpandableContactsSection04_03(entities, this));
            }

        } else {
            // With no shareholder records, the container and its heading are hidden.
            rlList03.setVisibility(View.GONE);
            tvDagdag.setVisibility(View.GONE);
        }

        // Sections were added after the adapters were attached in initView, so a full refresh is
        // needed before the lists show them.
        sectionedAdapter.notifyDataSetChanged();
        sectionedAdapter02.notifyDataSetChanged();
        sectionedAdapter03.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_result_04);
        // Binding has to follow setContentView, since the generated binding searches the window's
        // decor view for each id.
        ButterKnife.bind(this);
        ImmersionBar.with(this).barColor(R.color.white).statusBarDarkFont(true).init();
        // initView creates the adapters before initData starts the request whose callback fills
        // them.
        initView();
        initData();
    }

    @Override
    public void initView() {
        super.initView();
        tv_common_title.setText("核验结果");
        presenter = new BasePresenter(requestQueue, this);
        setUrlArrs(user_personBusiness);
        sectionedAdapter = new SectionedRecyclerViewAdapter();
        // Looks up the same view that ButterKnife already bound to the recyclerview field.
        RecyclerView this_recyclerView = findViewById(R.id.recyclerview);
        this_recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this_recyclerView.setAdapter(sectionedAdapter);

        sectionedAdapter02 = new SectionedRecyclerViewAdapter();
        recyclerview02.setLayoutManager(new LinearLayoutManager(this));
        recyclerview02.setAdapter(sectionedAdapter02);

        sectionedAdapter03 = new SectionedRecyclerViewAdapter();
        recyclerview03.setLayoutManager(new LinearLayoutManager(this));
        recyclerview03.setAdapter(sectionedAdapter03);
    }

    @Override
    public void initData() {
        super.initData();
        // If the photo file is missing, the stack trace is printed, fis stays null, decodeStream
        // returns null, and the request is still sent without a face.
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(StorageUtils.getCacheFile(this) + PHOTO_FILE_NAME);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        face = BitmapFactory.decodeStream(fis);
        // Called after the face is decoded, so dealRes can show it.
        gainData();
    }


    /**
     * The first button opens MainCheckActivity and keeps this screen on the back stack; the second
     * only closes this screen.
     */
    @OnClick({R.id.tv_pay_check04, R.id.tv_check04})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_pay_check04:
                gotoActivity(this, MainCheckActivity.class);
                break;
            case R.id.tv_check04:
                finish();
                break;
        }
    }

    public static final String FORMAT_24_MIU = "yyyy-MM-dd HH:mm";

    /**
     * Formats the current time, not a passed-in timestamp, to minute precision on a 24-hour clock.
     */
    public static String timeStampToDateStr() {
        SimpleDateFormat format = new SimpleDateFormat(FORMAT_24_MIU, Locale.CHINA);
        return format.format(new Date());
    }

    /**
     * The 03 sections are looked up in sectionedAdapter. The count is read before the toggle so
     * that, on collapse, the removal range covers the rows that were on screen; on expand, all of
     * the content items are announced as inserted.
     */
    @Override
    public void onHeaderRootViewClicked(@NonNull ExpandableContactsSection03 section) {
        SectionAdapter sectionAdapter = sectionedAdapter.getAdapterForSection(section);

        boolean wasExpanded = section.isExpanded();
        int previousContentItemsTotal = section.getContentItemsTotal();

        section.setExpanded(!wasExpanded);
        sectionAdapter.notifyHeaderChanged();

        if (wasExpanded) {
            sectionAdapter.notifyItemRangeRemoved(0 , previousContentItemsTotal);
        } else {
            sectionAdapter.notifyAllItemsInserted();
        }
    }

    /**
     * Item taps are ignored; only headers react.
     */
    @Override
    public void onItemRootViewClicked(@NonNull ExpandableContactsSection03 section, int itemAdapterPosition) {

    }

    /**
     * Same toggle as above for executive records, using sectionedAdapter, to which dealRes added
     * every 04_01 section.
     */
    @Override
    public void onHeaderRootViewClicked(@NonNull ExpandableContactsSection04_01 section) {
        SectionAdapter sectionAdapter = sectionedAdapter.getAdapterForSection(section);
        boolean wasExpanded = section.isExpanded();
        int previousContentItemsTotal = section.getContentItemsTotal();

        section.setExpanded(!wasExpanded);
        sectionAdapter.notifyHeaderChanged();

        if (wasExpanded) {
            sectionAdapter.notifyItemRangeRemoved(0, previousContentItemsTotal);
        } else {
            sectionAdapter.notifyAllItemsInserted();
        }
    }

    @Override
    public void onItemRootViewClicked(@NonNull ExpandableContactsSection04_01 section, int itemAdapterPosition) {

    }

    /**
     * Representative sections live in sectionedAdapter02, so the lookup must use that adapter and
     * not the first one.
     */
    @Override
    public void onHeaderRootViewClicked(@NonNull ExpandableContactsSection04_02 section) {
        SectionAdapter sectionAdapter = sectionedAdapter02.getAdapterForSection(section);
        boolean wasExpanded = section.isExpanded();
        int previousContentItemsTotal = section.getContentItemsTotal();

        section.setExpanded(!wasExpanded);
        sectionAdapter.notifyHeaderChanged();

        if (wasExpanded) {
            sectionAdapter.notifyItemRangeRemoved(0, previousContentItemsTotal);
        } else {
            sectionAdapter.notifyAllItemsInserted();
        }
    }

    @Override
    public void onItemRootViewClicked(@NonNull ExpandableContactsSection04_02 section, int itemAdapterPosition) {

    }

    /**
     * Shareholder sections live in sectionedAdapter03; the toggle and notifications match the
     * other handlers.
     */
    @Override
    public void onHeaderRootViewClicked(@NonNull ExpandableContactsSection04_03 section) {
        SectionAdapter sectionAdapter = sectionedAdapter03.getAdapterForSection(section);
        boolean wasExpanded = section.isExpanded();
        int previousContentItemsTotal = section.getContentItemsTotal();

        section.setExpanded(!wasExpanded);
        sectionAdapter.notifyHeaderChanged();

        if (wasExpanded) {
            sectionAdapter.notifyItemRangeRemoved(0, previousContentItemsTotal);
        } else {
            sectionAdapter.notifyAllItemsInserted();
        }
    }

    /**
     * Shareholder item taps do nothing.
     */
    @Override
    public void onItemRootViewClicked(@NonNull ExpandableContactsSection04_03 section, int itemAdapterPosition) {

    }
}
