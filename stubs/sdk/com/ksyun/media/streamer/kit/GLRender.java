// Stand-in for the KSYun streamer SDK's GL renderer, which the filters draw with. Nothing is drawn
// here: it is only handed to the filters.
package com.ksyun.media.streamer.kit;

public class GLRender {
}
