/*
 * Fills a grid cell for each photo requirement with a caption, an upload hint label and a
 * thumbnail. convert first picks the caption text, then uses the item's status string to set the
 * hint's visibility and the caption colour. Last it chooses the image source: a local file path
 * wins over the content string, which wins over the example drawable alone.
 */
package cn.albeza.superrepay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.albeza.superrepay.bean.ServerPhotoInfo;
import cn.albeza.superrepay.oem.daydayrepay.R;
import cn.albeza.superrepay.common.BitmapUtils;

import com.ralmemex.android.adapter.BaseListAdapter;
import com.ralmemex.android.adapter.ViewHolder;

public class PhotoUploadAdapter extends BaseListAdapter<ServerPhotoInfo.BodyBean.ItemPhotoBean> {


    public PhotoUploadAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_upload_photos_gv;
    }

    @Override
    public void convert(ViewHolder holder, ServerPhotoInfo.BodyBean.ItemPhotoBean item, int position) {

        // When the item name is null the caption view is not touched at all. An mri_id of "16"
        // gets the fixed caption "真人认证" instead of the server name.
        if (item.getItem_name() != null) {
            if (TextUtils.equals(item.getMri_id(),"16")){
                holder.setText(R.id.tv_photo_name,"真人认证");
            }else {
                holder.setText(R.id.tv_photo_name, item.getItem_name());
            }
        }

        TextView tv_status_state = holder.getView(R.id.tv_upload);
        TextView tv_photo_name = holder.getView(R.id.tv_photo_name);
        // Status "2" is the only value that always shows the hint and colours the caption with
        // R.color.hongse. "0", "1", null and unknown values hide the hint and use gray.
        if ("0".equals(item.getStatus())) {
            tv_status_state.setVisibility(View.GONE);
            tv_photo_name.setTextColor(context.getResources().getColor(R.color.gray));
        } else if ("1".equals(item.getStatus())) {
            tv_status_state.setVisibility(View.GONE);
            tv_photo_name.setTextColor(context.getResources().getColor(R.color.gray));

        } else if ("2".equals(item.getStatus())) {
            tv_status_state.setVisibility(View.VISIBLE);
            tv_photo_name.setTextColor(context.getResources().getColor(R.color.hongse));
        } else if ("-999".equals(item.getStatus())) {
            if (item.getFilaPath() == null) {
                tv_status_state.setVisibility(View.VISIBLE);
            } else {
                tv_status_state.setVisibility(View.GONE);
            }

            tv_photo_name.setTextColor(context.getResources().getColor(R.color.gray));
        } else {
            tv_status_state.setVisibility(View.GONE);
            tv_photo_name.setTextColor(context.getResources().getColor(R.color.gray));
        }

        // With no local file, an empty or null content string shows just the example drawable.
        // Otherwise loadImage receives both the content string and the example drawable.
        if (item.getFilaPath() == null) {
            if (TextUtils.isEmpty(item.getContent())) {
                holder.setImageResource(R.id.iv_demand, item.getExample_photo());
            } else {
                holder.loadImage(R.id.iv_demand, item.getContent(), item.getExample_photo());
            }
        } else {
            // A chosen local file is decoded through BitmapUtils.decodeSampledFile with 140 and
            // 140 as its size arguments.
            holder.setImageBitmap(R.id.iv_demand, BitmapUtils.decodeSampledFile(item.getFilaPath(), 140, 140));

        }


    }

}
