/*
 * Empty marker interface for views that presenters attach to.
 */
package com.torsarel.view.catalogrecyclerview;

public interface MvpView<V>{
}
