/*
 * Shows the home screen of the check section: a three-image rotating banner, a toolbar that fades
 * in as the content scrolls, and eight tiles that open query screens. onCreateView inflates the
 * layout once and keeps it in viewRoot. It binds views and runs initView on every call, so
 * initView rebuilds the banner list from scratch each time. Seven tiles open ThreeElementsActivity
 * with a jump code in a Bundle, and the first tile opens ReadIDCardActivity.
 */
package com.welsatix.hotel.pcheck.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.welsatix.hotel.R;
import com.welsatix.hotel.fragment.base.BaseFragment;
import com.welsatix.hotel.pcheck.adapter.ImageAdapter;
import com.welsatix.hotel.pcheck.model.DataBean;
import com.welsatix.hotel.utils.Intents;
import com.welsatix.hotel.utils.TextSizeUtils;
import com.welsatix.hotel.utils.debug.LogUtil;
import com.gyf.immersionbar.ImmersionBar;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.transformer.RotateYTransformer;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HomeFragment extends BaseFragment {

    Unbinder unbinder;
    @BindView(R.id.banner)
    Banner banner;
    @BindView(R.id.scrollView)
    NestedScrollView scrollView;
    /**
     * Codes 0 to 6 are sent under the "jump" key by goActivity, one for each tile from rl_lock02
     * to rl_lock08.
     */
    private int JUMP_THREE_ELEMENTS = 0;
    private int JUMP_EXECUTED_PERSON = 1;
    private int JUMP_PERSONAL_LITIGATION = 2;
    private int JUMP_ADMINISTRATIVE_DISCLOSURE = 3;
    private int JUMP_FINANCIAL_BLACKLIST = 4;
    private int JUMP_OVERDUE_RECORDS = 5;
    private int JUMP_BAD_SOCIETY = 6;
    View viewRoot;
    /**
     * Locale.US fixes the decimal separator to a dot, so Float.parseFloat can read the formatted
     * text back. A default locale that uses a comma would make parseFloat throw.
     */
    DecimalFormat df = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.viewBar)
    View viewBar;
    /**
     * Holds the banner images and is passed straight to the ImageAdapter built in useBanner.
     */
    private List<DataBean> list = new ArrayList();


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A retained viewRoot is reused on a later onCreateView, so inflation and initData happen
        // only the first time, while binding and initView repeat on every call.
        if (viewRoot == null) {
            viewRoot = inflater.inflate(R.layout.fragment_pcheck_home, null);
            initData();
        }
        unbinder = ButterKnife.bind(this, viewRoot);
        initView();
        return viewRoot;
    }


    @Override
    public void initView() {
        super.initView();
        // Cleared first because initView runs on every onCreateView; without this the three images
        // would be appended again each time.
        list.clear();
        list.add(new DataBean(mContext.getDrawable(R.mipmap.icon_p_home)));
        list.add(new DataBean(mContext.getDrawable(R.mipmap.banner02)));
        list.add(new DataBean(mContext.getDrawable(R.mipmap.banner03)));
        useBanner();
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // Both thresholds are in pixels: standard is 50dp and maxHeight is 170dp. At density
            // 1, a scrollY below 50 hides the toolbar, 50 to 120 fades it, and anything above 120
            // shows it fully opaque.
            int standard = TextSizeUtils.Dp2Px(mContext, 50);
            int maxHeight = TextSizeUtils.Dp2Px(mContext, 170);
            if (scrollY < 0 || scrollY >= standard) {
                if (scrollY < standard || scrollY > (maxHeight - standard)) {
                    toolbar.setVisibility(View.VISIBLE);
                    toolbar.setAlpha(1.0f);
                } else {
                    toolbar.setVisibility(View.VISIBLE);
                    // The alpha is rounded to one decimal. At density 1, a scrollY of 110 gives
                    // (110-50)/(170-50) = 0.5.
                    float rate = Float.parseFloat(df.format((float) (scrollY - standard) / (float) (maxHeight - standard)));
                    toolbar.setAlpha(rate);
                    // Logs scrollY / maxHeight rather than the alpha just applied, so a scrollY of
                    // 110 logs about 0.6.
                    LogUtil.i("rate:"+Float.parseFloat(df.format((float) scrollY / (float) maxHeight)));
                }
            } else {
                toolbar.setAlpha(0.0f);
                toolbar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initImmersionBar() {
        super.initImmersionBar();
        ImmersionBar.with(this)
                .navigationBarColor(R.color.check_p_home_tag_color)
                .init();
    }

    /**
     * Wired through the view binding's eight debounced listeners. Each tile id maps to exactly one
     * branch, and any other id does nothing.
     */
    @OnClick({R.id.rl_lock01, R.id.rl_lock02, R.id.rl_lock03, R.id.rl_lock04, R.id.rl_lock05, R.id.rl_lock06, R.id.rl_lock07, R.id.rl_lock08})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_lock01:
                mContext.gotoActivity(mContext, ReadIDCardActivity.class);
                break;
            case R.id.rl_lock02:
                goActivity(JUMP_THREE_ELEMENTS);
                break;
            case R.id.rl_lock03:
                goActivity(JUMP_EXECUTED_PERSON);

                break;
            case R.id.rl_lock04:
                goActivity(JUMP_PERSONAL_LITIGATION);

                break;
            case R.id.rl_lock05:
                goActivity(JUMP_ADMINISTRATIVE_DISCLOSURE);

                break;
            case R.id.rl_lock06:
                goActivity(JUMP_FINANCIAL_BLACKLIST);

                break;
            case R.id.rl_lock07:
                goActivity(JUMP_OVERDUE_RECORDS);

                break;
            case R.id.rl_lock08:
                goActivity(JUMP_BAD_SOCIETY);

                break;
        }
    }

    /**
     * 界面跳转
     */
    private void goActivity(int i) {
        // Passes the code under the "jump" key to ThreeElementsActivity, which opens for all seven
        // query tiles.
        Bundle bundle = new Bundle();
        bundle.putInt("jump", i);
        Intents.getIntents().Intent(mContext, ThreeElementsActivity.class, bundle);
    }


    /**
     * 使用轮播图
     */
    public void useBanner() {

        // Builds a fresh adapter over list on each call, so the banner shows whatever list holds
        // at that moment.
        ImageAdapter imageAdapter = new ImageAdapter(list, mContext);
        banner.addBannerLifecycleObserver(mContext)//添加生命周期观察者
                .setAdapter(imageAdapter)
                .setIndicator(new CircleIndicator(mContext));
        banner.setPageTransformer(new RotateYTransformer());
    }
}
