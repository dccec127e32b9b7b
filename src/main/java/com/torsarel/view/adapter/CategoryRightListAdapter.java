/*
 * Binds a sectioned list of CategorySection entries. Header rows show a section title, and item
 * rows show a category code plus an icon. The base section adapter picks the layout for each row
 * and calls convertHead for headers and convert for items, and each of these delegates to an
 * overridable method.
 */
package com.torsarel.view.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torsarel.R;
import com.torsarel.view.catalogrecyclerview.CategorySection;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Util;

import java.util.List;

public class CategoryRightListAdapter extends BaseSectionQuickAdapter<CategorySection, BaseViewHolder> {

    public CategoryRightListAdapter(List<CategorySection> data) {
        // Header rows use item_title and content rows use item_category_right_list; the base class
        // chooses between them for each entry.
        super(R.layout.item_category_right_list, R.layout.item_title, data);
    }

    @Override
    protected void convertHead(BaseViewHolder helper, CategorySection item) {
        convertHeader(helper, item);
    }

    protected void convertHeader(BaseViewHolder helper, CategorySection item) {
        String title = item.header;
        helper.setText(R.id.tv_title, title);
    }

    @Override
    protected void convert(BaseViewHolder helper, CategorySection item) {
        convertItem(helper, item);
    }

    protected void convertItem(BaseViewHolder helper, CategorySection item) {
        // The code, not the name, is the visible label; the name only selects the icon below.
        String tv = item.t.getCode();
        String prefix = item.getRootPreName();

        // strip the root prefix from the displayed name
        if (!TextUtils.isEmpty(prefix)) {
            // Every occurrence of the prefix is removed, not only a leading one; for example,
            // prefix "AB" turns "AB-12" into "-12".
            tv = tv.replace(prefix, "");
        }

        helper.setText(R.id.tv_category, tv);

        Drawable drawable = FileUtil.loadProductDrawable(item.t.getName());
        // With no drawable, the image view's background is left unchanged.
        if (drawable != null) {
            Util.setBackgroundCompatible(helper.getView(R.id.img_category), drawable);
        }

    }
}
