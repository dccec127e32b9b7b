/*
 * Pairs a device panel's main and preview XmlContainers with their root XML nodes. Both container
 * setters release the held container when given null, and most accessors reach through a container
 * to its root BaseView. trigger and needRequery act on the main container and do nothing when it
 * is null.
 */
package com.garrevan.view.domain;

import android.view.View;
import android.view.ViewGroup;

import com.garrevan.view.core.XmlContainer;
import com.garrevan.view.widget.BaseView;

import org.w3c.dom.Node;

//panel好比ipad，panel的切换好比切换应用
public class DeviceView {

    private boolean isHTML5;

    public boolean isHTML5() {
        return isHTML5;
    }

    public void setIsHTML5(boolean html5) {
        this.isHTML5 = html5;
    }

    //预览界面
    private XmlContainer previewContainer;
    //panel界面
    private XmlContainer mainContainer;

    private Node mainRoot;

    private Node previewRoot;

    public XmlContainer getPreviewContainer() {
        return previewContainer;
    }

    public void setPreviewContainer(XmlContainer previewContainer) {
        // Null releases and clears the current container; null with nothing held does nothing; a
        // non-null value replaces the field without releasing the old one.
        if (previewContainer == null && this.previewContainer != null) {
            this.previewContainer.release();
            this.previewContainer = null;
        } else {
            this.previewContainer = previewContainer;
        }
    }

    public XmlContainer getMainContainer() {
        return mainContainer;
    }

    /**
     * Same release rule as setPreviewContainer, applied to the main container.
     */
    public void setMainContainer(XmlContainer mainContainer) {
        if (mainContainer == null && this.mainContainer != null) {
            this.mainContainer.release();
            this.mainContainer = null;
        } else {
            this.mainContainer = mainContainer;
        }
    }

    public Node getMainRoot() {
        return mainRoot;
    }

    public void setMainRoot(Node mainRoot) {
        this.mainRoot = mainRoot;
    }

    public Node getPreviewRoot() {
        return previewRoot;
    }

    public void setPreviewRoot(Node previewRoot) {
        this.previewRoot = previewRoot;
    }

    /**
     * False when there is no preview container or it has no root view.
     */
    public boolean hasPreview() {
        return this.previewContainer != null && this.previewContainer.getRoot() != null;
    }

    /**
     * Removes the preview root's view from its current parent so it can be added to another; needs
     * a preview container with a root.
     */
    public void initPreview() {
        BaseView v = this.previewContainer.getRoot();
        ViewGroup parent = ((ViewGroup)v.getView().getParent());
        if (parent != null) {
            parent.removeView(v.getView());
        }
    }

    public View getMainView() {
        return mainContainer.getRoot().getView();
    }

    public View getPreview() {
        // Null only when there is no preview container; a container without a root is not checked.
        return this.previewContainer == null ? null : previewContainer.getRoot().getView();
    }

    public void showMain() {
        this.mainContainer.getRoot().show();
    }

    public boolean hasShowPreview() {
        return this.previewContainer.getRoot().hasLayout();
    }

    public int getPreviewHeight() {
        return this.previewContainer.getRoot().getH();
    }

    public int getPreviewWith() {
        return this.previewContainer.getRoot().getW();
    }

    public void showPreview() {
        this.previewContainer.getRoot().show();
    }

    /**
     * 判断是否有定时器
     */
    public boolean needRequery() {
        // False when there is no main container.
        return (this.mainContainer != null) ? this.mainContainer.hasRunningTimer() : false;
    }

    /**
     * 触发条件执行
     * 
     * @param path
     */
    public void trigger(String path, String view) {
        // A null or "root" view name targets the root; any other name is looked up; nothing
        // happens without a main container or a match.
        BaseView v = null;
        if (this.mainContainer != null) {
            if (view == null || "root".equals(view)) {
                v = this.mainContainer.getRoot();
            } else {
                v = this.mainContainer.findView(view);
            }
        }
        if (v != null) {
            v.trigger(path);
        }
    }
    
    public boolean isAllowZoom() {
        return mainContainer.isAllowZoom();
    }

}
