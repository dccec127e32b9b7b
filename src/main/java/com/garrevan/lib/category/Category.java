/*
 * Models one node of a category tree, with display strings, a model id, a parent link and an
 * optional list of children. The three find methods walk the tree depth-first from the category
 * passed in, testing each child before descending into it, and return the first match or null.
 * Searches and addChild lock each children list they touch, so a search holds the lock of every
 * list on its current path. addChild and setChildren never set the parent link; callers keep it
 * consistent.
 */
package com.garrevan.lib.category;

import com.garrevan.base.util.Log;

import java.util.List;

public class Category {

    private String name;
    private String code;
    private String label;
    private String modelId;
    /**
     * Back-reference to the enclosing node; it is only stored and returned here.
     */
    private Category parent;

    private String subtitle;
    private String remark;
    private String url;
    /**
     * Null means no list at all; an empty list still makes hasChildren true and keeps the node
     * from counting as a leaf in findLeafBySuffix.
     */
    private List<Category> children;
    private String icon;

    private String tag;

    //用于区分是文件夹还是功能点, 1为文件夹
    public int type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public String getCode() {
        return code;
    }

    public void setCode(String value) {
        this.code = value;
    }


    public String getLabel() {
        return label;
    }

    public void setLabel(String value) {
        this.label = value;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Category getParent() {
        return this.parent;
    }

    public void setParent(Category value) {
        this.parent = value;
    }


    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public void setChildren(List<Category> children) {
        this.children = children;
    }

    public List<Category> getChildren() {
        return children;
    }

    public boolean hasChildren() {
        return children != null;
    }

    //根据key找到节点
    public Category findNodeByKey(String key, Category category) {
        if (category.children != null) {
            synchronized (category.children) {
                for (Category child : category.children) {
                    if (key.equals(child.getLabel() + child.getSubtitle() + child.getRemark() + child.getUrl())) {
                        return child;
                    }
                    Category item = child.findNodeByKey(key, child);
                    if (item != null) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    //根据key找到 最后的一个Category节点
    public Category findLeafBySuffix(String suffix, Category category) {
        if (category.children != null) {
            synchronized (category.children) {
                for (Category child : category.children) {
                    if (child.getChildren() == null && suffix.endsWith(child.getSubtitle() + child.getRemark() + child.getUrl())) {
                        return child;
                    }
                    Category item = child.findLeafBySuffix(suffix, child);
                    if (item != null) {
                        return item;
                    }
                }
            }
        }
        return null;
    }


    public Category findChildByModelId(String modelId, Category category) {
        // A null modelId or category gives null, and any exception during the walk is logged and
        // also gives null, so a miss and a failure look the same to the caller.
        try {
            if (modelId == null || category == null) {
                return null;
            }

            if (category.children != null) {
                synchronized (category.children) {
                    for (Category child : category.children) {
                        if (modelId.equals(child.getModelId())) {
                            return child;
                        }
                        Category item = child.findChildByModelId(modelId, child);
                        if (item != null) {
                            return item;
                        }
                    }
                }
            }

        } catch (Exception e) {
            Log.e("Category", "findChildByModelId error : " + e.getMessage());
        }
        return null;
    }

    /**
     * Does nothing while children is null; setChildren must supply a list first.
     */
    public void addChild(Category child) {
        if (children != null) {
            synchronized (children) {
                this.children.add(child);
            }
        }
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isFolder() {
        return type == 1;
    }

}
