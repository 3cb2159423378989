/*
 * A full-screen viewer that pages through the images passed in FILE_LIST, starting at INDEX, with
 * a title showing the current position.
 */
package com.example.localalbum.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.localalbum.common.LocalImageHelper;
import com.lorverex.smartSealForPhone.R;
import com.lorverex.smartSealForPhone.activity.TitleBarActivity;
import com.lorverex.smartSealForPhone.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 查看大图：FILE_LIST 图片列表，INDEX 打开时显示第几张
 */
public class PagerView extends TitleBarActivity {

    private final List<LocalImageHelper.LocalFile> files = new ArrayList<>();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager_view);

        Object list = getIntent().getSerializableExtra("FILE_LIST");
        // Anything other than a List leaves the viewer empty; the cast is unchecked, so the
        // elements are assumed to be LocalFile.
        if (list instanceof List) {
            files.addAll((List<LocalImageHelper.LocalFile>) list);
        }
        int index = getIntent().getIntExtra("INDEX", 0);
        // An out-of-range start falls back to the first page; for example, INDEX 5 with 3 images
        // opens image 1.
        if (index < 0 || index >= files.size()) {
            index = 0;
        }

        ViewPager viewPager = findViewById(R.id.vp_pager_view);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return files.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page is a fresh ImageView loaded from the original uri, and the view itself
                // is returned as the page key, which is why isViewFromObject compares by identity
                // and destroyItem removes it directly.
                ImageView imageView = new ImageView(PagerView.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageUtil.loadImage(files.get(position).getOriginalUri(), imageView, R.drawable.iv_default);
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle(position);
            }
        });
        viewPager.setCurrentItem(index, false);
        // Called directly so the title is set for the starting page even when no page change is
        // reported for it.
        showTitle(index);
    }

    private void showTitle(int position) {
        if (files.isEmpty()) {
            setTitleBarText("查看图片");
        } else {
            // Position is zero-based, so the first image shows as 1 of n.
            setTitleBarText(String.format(Locale.CHINA, "查看图片（%d/%d）", position + 1, files.size()));
        }
    }
}
