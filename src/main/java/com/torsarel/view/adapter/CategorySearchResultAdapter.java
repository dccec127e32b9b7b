/*
 * Shows each Category as a row with an icon looked up by the category's name and a label showing
 * its code. convert only delegates to the overridable convertResult.
 */
package com.torsarel.view.adapter;

import android.graphics.drawable.Drawable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torsarel.R;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Util;
import com.garrevan.lib.category.Category;

import java.util.List;

public class CategorySearchResultAdapter extends BaseQuickAdapter<Category, BaseViewHolder> {
    public CategorySearchResultAdapter(List<Category> data) {
        super(R.layout.item_category_search_result, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Category item) {
        convertResult(helper, item);
    }

    protected void convertResult(BaseViewHolder helper, Category item) {
        Drawable drawable = FileUtil.loadProductDrawable(item.getName());
        // Without a drawable, the image view's background stays as it was.
        if (drawable != null) {
            Util.setBackgroundCompatible(helper.getView(R.id.img_category), drawable);
        }

        // The label is the code, not the name used for the icon.
        helper.setText(R.id.tv_category_name, item.getCode());
    }
}
