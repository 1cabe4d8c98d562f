/*
 * Banner adapter that shows one full-size, center-cropped ImageView per DataBean page.
 * onCreateHolder builds the view in code with no layout file, and onBindView only swaps its
 * drawable, so holders are reused across pages.
 */
package com.welsatix.hotel.pcheck.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsatix.hotel.pcheck.model.DataBean;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

/**
 * 首页轮播图：每页一张铺满的图片
 */
public class ImageAdapter extends BannerAdapter<DataBean, ImageAdapter.ImageHolder> {
    /**
     * Context used only to construct the image views.
     */
    private final Context context;

    public ImageAdapter(List<DataBean> datas, Context context) {
        super(datas);
        this.context = context;
    }

    @Override
    public ImageHolder onCreateHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        // MATCH_PARENT on both axes makes each image fill the whole banner page; CENTER_CROP fills
        // it without distortion by cropping the overflow.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ImageHolder(imageView);
    }

    @Override
    public void onBindView(ImageHolder holder, DataBean data, int position, int size) {
        // getImageUrl must yield a Drawable for setImageDrawable to accept it, so this adapter
        // loads nothing itself.
        holder.imageView.setImageDrawable(data.getImageUrl());
    }

    /**
     * The holder keeps the ImageView that is its root view, so binding needs no findViewById.
     */
    public static class ImageHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        ImageHolder(ImageView view) {
            super(view);
            imageView = view;
        }
    }
}
