package com.torsarel.view.catalogrecyclerview;

import com.garrevan.lib.category.Category;

/**
 * Callback from the right list to its host.
 */
public interface CategoryCallback {
    /**
     * 右侧列表项被点击
     * @param category 某分类
     */
    void onCategoryClicked(Category category);

    /**
     * 右侧列表发生滚动时，改变左侧列表
     * @param category 某分类
     */
    void onCategoryChanged(Category category);
}
