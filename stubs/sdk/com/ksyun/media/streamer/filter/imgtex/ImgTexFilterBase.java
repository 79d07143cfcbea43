// Stand-in for the KSYun streamer SDK's ImgTexFilterBase: a filter that works on textures.
package com.ksyun.media.streamer.filter.imgtex;

public abstract class ImgTexFilterBase extends ImgFilterBase {
}
