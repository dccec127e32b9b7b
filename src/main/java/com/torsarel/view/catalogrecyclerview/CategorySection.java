/*
 * Grid entry for the category list. The two-argument constructor uses the category code as header
 * text and keeps the category in its own field, while the one-argument one stores it as the item
 * t.
 */
package com.torsarel.view.catalogrecyclerview;

import com.chad.library.adapter.base.entity.SectionEntity;
import com.garrevan.lib.category.Category;

public class CategorySection extends SectionEntity<Category> {
    private Category category;

    public CategorySection(boolean isHeader, Category category) {
        super(isHeader, category.getCode());
        this.category = category;
    }

    public CategorySection(Category category) {
        super(category);
    }

    private String rootPreName;

    public void setRootPreName(String rootPreName) {
        this.rootPreName = rootPreName;
    }

    public String getRootPreName() {
        return rootPreName;
    }

    /**
     * Null for entries made with the one-argument constructor.
     */
    public Category getCategory() {
        return category;
    }
}
