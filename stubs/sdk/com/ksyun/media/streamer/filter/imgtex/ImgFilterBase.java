// Stand-in for the KSYun streamer SDK's ImgFilterBase: a filter in the streamer's image chain.
// Only beauty filters keep the beauty ratios.
package com.ksyun.media.streamer.filter.imgtex;

public abstract class ImgFilterBase {
    public interface OnErrorListener {
        void onError(ImgTexFilterBase filter, int what);
    }

    public void setGrindRatio(float ratio) {
    }

    public void setWhitenRatio(float ratio) {
    }

    public void setRuddyRatio(float ratio) {
    }
}
