/*
 * Stand-in for OnBannerListener of the com.youth.banner 1.x carousel, which no registry serves:
 * told which page of the banner was tapped.
 */
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
