// Stand-in for the KSYun streamer SDK's filter manager: keeps the streamer's ordered filter chain.
package com.ksyun.media.streamer.filter.imgtex;

import java.util.ArrayList;
import java.util.List;

public class ImgTexFilterMgt {
    private final List<ImgFilterBase> filters = new ArrayList<>();
    /**
     * Only stored: no filter runs here, so this listener is never called.
     */
    private ImgFilterBase.OnErrorListener onErrorListener;

    public List<ImgFilterBase> getFilters() {
        return filters;
    }

    public void setOnErrorListener(ImgFilterBase.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public ImgFilterBase.OnErrorListener getOnErrorListener() {
        return onErrorListener;
    }

    /** The chain becomes this one filter; null clears it. */
    public void setFilter(ImgFilterBase filter) {
        // Only the list changes; no filter is connected into an image pipeline as the SDK does.
        filters.clear();
        if (filter != null) {
            filters.add(filter);
        }
    }

    /** The chain becomes these filters, in order. */
    public void setFilter(List<ImgFilterBase> list) {
        filters.clear();
        for (ImgFilterBase filter : list) {
            if (filter != null) {
                filters.add(filter);
            }
        }
    }

    /** Puts replacement where old is in the chain; a null replacement removes old. */
    public void replaceFilter(ImgFilterBase old, ImgFilterBase replacement) {
        int i = filters.indexOf(old);
        if (i < 0) {
            return;
        }
        if (replacement == null) {
            filters.remove(i);
        } else {
            filters.set(i, replacement);
        }
    }

    /** Puts added into the chain just before existing. */
    public void addFilterBefore(ImgFilterBase existing, ImgFilterBase added) {
        int i = filters.indexOf(existing);
        if (i >= 0 && added != null) {
            filters.add(i, added);
        }
    }
}
