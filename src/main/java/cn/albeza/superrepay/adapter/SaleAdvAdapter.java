/*
 * Supplies a ViewPager with banner pages. Each page inflates an image view whose height is
 * computed once from the screen width, then loads the banner's image URL or a bundled fallback
 * image. Tapping a page opens WebViewActivity with a title and url in a Bundle. setBanners
 * replaces and addBanners appends to the same list, and both refresh the pager.
 */
package cn.albeza.superrepay.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.albeza.superrepay.common.ScreenSize;
import cn.albeza.superrepay.model.BannerInfo;
import cn.albeza.superrepay.oem.daydayrepay.R;
import cn.albeza.superrepay.ui.WebViewActivity;

import com.ralmemex.android.util.ActivityLauncher;
import com.ralmemex.android.util.DensityUtils;
import com.ralmemex.android.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SaleAdvAdapter extends PagerAdapter {

    private Context context;
    /**
     * Created empty in the constructor and afterwards only changed in place.
     */
    private List<BannerInfo.DataBeanX.DataBean> banners;

    private int imageHeight;

    public SaleAdvAdapter(Context context) {
        this.context = context;
        if (banners == null) {
            banners = new ArrayList<>();
        }
        ScreenSize screenSize = new ScreenSize(context);
        // Takes the screen width minus 24dp and scales it by 210/720. For example, a 1080px-wide
        // screen where 24dp is 72px gives (1080 − 72) × 210 / 720 = 294px. Multiplying before
        // dividing keeps integer precision.
        imageHeight = (screenSize.getScreenWidth() - DensityUtils.dp2px(24.0F, context)) * 210 / 720;
    }

    /**
     * Clears first, then delegates to addBanners, which makes the single refresh.
     */
    public void setBanners(List<BannerInfo.DataBeanX.DataBean> banners) {
        this.banners.clear();
        addBanners(banners);
    }

    /**
     * Unlike the other adapters this has no null check, so the argument must be a non-null list.
     */
    public void addBanners(List<BannerInfo.DataBeanX.DataBean> banners) {
        this.banners.addAll(banners);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    /** Every page is built again after setBanners, so none keeps an earlier list's image. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page is matched by its root view, which is the object instantiateItem returns.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.sale_viewpager_item, container, false);
        ImageView imageView = inflate.findViewById(R.id.iv_sale_adv);

        //根据屏幕大小动态设置banner的高度
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.height = imageHeight;
        imageView.setLayoutParams(layoutParams);

        // With no image URL, positions 0 and 1 fall back to the two bundled banner images, and
        // later positions get no image set.
        if (TextUtils.isEmpty(banners.get(position).getImageUrl())){
            if (position == 0) {
                imageView.setImageResource(R.drawable.banner);
            } else if (position == 1) {
                imageView.setImageResource(R.drawable.banner_02);
            }
        } else {
            ImageLoader.load(banners.get(position).getImageUrl(), imageView);
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the banner at tap time, using the position captured when the page was
                // built. An empty link sends positions 0 and 1 to built-in title and URL strings,
                // matching the image fallback above.
                String httpUrl = banners.get(position).getHttpUrl();
                Bundle bundle = new Bundle();
                if (TextUtils.isEmpty(httpUrl)) {
                    if (position == 0) {
                        bundle.putString("title", context.getString(R.string.banner_one));
                        bundle.putString("url", context.getString(R.string.banner_one_url));
                    } else if (position == 1) {
                        bundle.putString("title", context.getString(R.string.banner_two));
                        bundle.putString("url", context.getString(R.string.banner_two_url));
                    }
                } else {
                    bundle.putString("title", banners.get(position).getBannerName());
                    bundle.putString("url", banners.get(position).getHttpUrl());
                }

                ActivityLauncher.launch(context, WebViewActivity.class, bundle, -1);
            }
        });
        // The page adds itself to the container, as PagerAdapter expects, and returns that same
        // view so isViewFromObject can match it.
        container.addView(inflate);
        return inflate;
    }
}
