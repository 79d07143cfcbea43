// Stand-in for the KSYun streamer SDK's ImgBeautyProFilter: keeps its grind, whiten and ruddy
// ratios; it draws nothing.
package com.ksyun.media.streamer.filter.imgtex;

import android.content.Context;

import com.ksyun.media.streamer.kit.GLRender;

public class ImgBeautyProFilter extends ImgTexFilterBase {
    private float grindRatio;
    private float whitenRatio;
    private float ruddyRatio;

    /**
     * render and context are ignored, and all three ratios start at 0.
     */
    public ImgBeautyProFilter(GLRender render, Context context) {
    }

    @Override
    public void setGrindRatio(float ratio) {
        grindRatio = ratio;
    }

    @Override
    public void setWhitenRatio(float ratio) {
        whitenRatio = ratio;
    }

    @Override
    public void setRuddyRatio(float ratio) {
        ruddyRatio = ratio;
    }

    public float getGrindRatio() {
        return grindRatio;
    }

    public float getWhitenRatio() {
        return whitenRatio;
    }

    public float getRuddyRatio() {
        return ruddyRatio;
    }
}
