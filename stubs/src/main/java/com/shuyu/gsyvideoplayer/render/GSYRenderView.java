// Stand-in for GSYVideoPlayer's GSYRenderView (com.shuyu.gsyvideoplayer.render). The stand-in renders nothing.
package com.shuyu.gsyvideoplayer.render;

/**
 * 渲染层。替身不解码也不渲染，所以没有画面视图可重新布局。
 */
public class GSYRenderView {

    public void requestLayout() {
    }
}
