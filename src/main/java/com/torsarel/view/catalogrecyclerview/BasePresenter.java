/*
 * Holds the view passed to attachView until detachView sets it back to null.
 */
package com.torsarel.view.catalogrecyclerview;

public  abstract class BasePresenter {

    protected MvpView view ;

    void attachView(MvpView view){
        this.view = view;
    }

    void detachView(){
        view = null;
    }
}
