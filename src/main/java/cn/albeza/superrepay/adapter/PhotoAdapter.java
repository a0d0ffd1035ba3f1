/*
 * Shows a grid of photo slots. A slot whose position has a path set through setPhoto shows that
 * file as a scaled bitmap and hides the add icon. Any other slot shows the item's placeholder
 * resource. The caption turns red for items whose state is "1".
 */
package cn.albeza.superrepay.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cn.albeza.superrepay.bean.TestInfo;
import cn.albeza.superrepay.common.BitmapUtils;
import cn.albeza.superrepay.oem.daydayrepay.R;

import com.ralmemex.android.adapter.BaseListAdapter;
import com.ralmemex.android.adapter.ViewHolder;

import java.util.HashMap;

public class PhotoAdapter extends BaseListAdapter<TestInfo> {

    /**
     * Keyed by adapter position, not by item, so a path stays with its slot index; setting the
     * same position again replaces its path.
     */
    private HashMap<Integer, String> photoPaths;

    public PhotoAdapter(Context context) {
        super(context);
        photoPaths = new HashMap<>();
    }

    public void setPhoto(int position, String path) {
        photoPaths.put(position, path);
        notifyDataSetChanged();
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_photo_girdview;
    }

    @Override
    public void convert(ViewHolder holder, TestInfo item, int position) {
        ImageView iv_add_photo1 = holder.getView(R.id.iv_add_photo1);
        ImageView iv_add_photo = holder.getView(R.id.iv_add_photo);
        if (photoPaths.containsKey(position)) {
            iv_add_photo1.setImageBitmap(BitmapUtils.loadScaledBitmap(photoPaths.get(position), 200));
            iv_add_photo.setVisibility(View.GONE);
        } else {
            iv_add_photo1.setImageResource(item.getmID());
            iv_add_photo.setVisibility(View.VISIBLE);
        }
        // state must be non-null because equals is called on it.
        if (item.getState().equals("1")) { //0为普通图片名称，1为警告图片名称
            holder.setTextAndColor(R.id.tv_fileName, item.getTextMsg(), R.color.text_red2);
        } else {
            holder.setTextAndColor(R.id.tv_fileName, item.getTextMsg(), R.color.color_ff999999);
        }
    }
}
