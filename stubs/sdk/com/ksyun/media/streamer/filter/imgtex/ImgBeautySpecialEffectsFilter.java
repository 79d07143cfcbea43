// Stand-in for the KSYun streamer SDK's ImgBeautySpecialEffectsFilter: keeps its effect type; it
// draws nothing.
package com.ksyun.media.streamer.filter.imgtex;

import android.content.Context;

import com.ksyun.media.streamer.kit.GLRender;

public class ImgBeautySpecialEffectsFilter extends ImgTexFilterBase {
    private final int type;

    /**
     * render and context are ignored.
     */
    public ImgBeautySpecialEffectsFilter(GLRender render, Context context, int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
