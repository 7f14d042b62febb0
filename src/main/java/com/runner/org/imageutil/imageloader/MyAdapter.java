/*
 * Fills each grid cell with the image at dirPath/item and a selection mark. A tap adds or removes
 * that full path in the static ImageValue.mSelectedImageNew collection, which every adapter
 * instance shares. Once the collection holds ImageValue.MAX paths, a further tap is refused with a
 * toast. Each accepted change rewrites the count shown in photo_choose_num.
 */
package com.runner.org.imageutil.imageloader;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.runner.org.R;
import com.runner.org.imageutil.ImageValue;
import com.runner.org.imageutil.utils.CommonAdapter;
import com.runner.org.imageutil.utils.ViewHolder;
import com.runner.org.util.base.BaseMethodUtil;

import java.util.List;

public class MyAdapter extends CommonAdapter<String> {
    /**
     * Directory prefix; joined with "/" and the item name, it forms the full path used both to
     * load the image and as the selection key.
     */
    private String mDirPath;
    private TextView photo_choose_num;

    public MyAdapter(Context context, List<String> mDatas, int itemLayoutId,
                     String dirPath, TextView photo_choose_num) {
        super(context, mDatas, itemLayoutId);
        this.mDirPath = dirPath;
        this.photo_choose_num = photo_choose_num;
    }

    @Override
    public void convert(final ViewHolder helper, final String item) {
        // 设置no_pic
        helper.setImageResource(R.id.id_item_image, R.mipmap.smallpanel);
        // The placeholder and the unselected mark are set first, together with the cleared filter
        // below, so the check at the end only has to apply the selected look.
        helper.setImageResource(R.id.id_item_select,
                R.mipmap.pictures_unselected);
        // 设置图片
        helper.setImageByUrl(R.id.id_item_image, mDirPath + "/" + item);

        final ImageView mImageView = (ImageView) helper.getView(R.id.id_item_image);
        final ImageView mSelect = (ImageView) helper.getView(R.id.id_item_select);

        mImageView.setColorFilter(null);
        // 设置ImageView的点击事件
        mImageView.setOnClickListener(new View.OnClickListener() {
            // 选择，则将图片变暗，反之则反之
            @Override
            public void onClick(View v) {
                // 已经选择过该图片
                if (ImageValue.mSelectedImageNew.contains(mDirPath + "/"
                        + item)) {
                    ImageValue.mSelectedImageNew.remove(mDirPath + "/" + item);
                    mSelect.setImageResource(R.mipmap.pictures_unselected);
                    mImageView.setColorFilter(null);
                } else {
                    // 未选择该图片
                    if (ImageValue.mSelectedImageNew.size() == ImageValue.MAX) {
                        BaseMethodUtil.getIns(mContext).showToastShort("最多选择" + ImageValue.MAX + "张");
                        return;
                    } else {
                        ImageValue.mSelectedImageNew.add(mDirPath + "/" + item);
                        mSelect.setImageResource(R.mipmap.pictures_selected);
                        mImageView.setColorFilter(Color
                                .parseColor("#77000000"));
                    }
                }
                photo_choose_num.setText(ImageValue.mSelectedImageNew.size()
                        + "");
            }

        });

        /**
         * 已经选择过的图片，显示出选择过的效果
         */
        if (ImageValue.mSelectedImageNew.contains(mDirPath + "/" + item)) {
            mSelect.setImageResource(R.mipmap.pictures_selected);
            mImageView.setColorFilter(Color
                    .parseColor("#77000000"));
        }

    }
}
