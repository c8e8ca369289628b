package com.telrania.photoPop.collage.models;

import android.content.Context;

import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

/**
 * The effects of the effects screen: each type is a tone curve read from its curve file
 * (assets/&lt;name&gt;.acv, the name being the type's name without "ACV_", in lower case).
 */
public class GPUImageFilterTools {

    public enum FilterType {
        ACV_FUGU, ACV_DANHUANG, ACV_DANLAN, ACV_GAOLENG, ACV_HUAIJIU, ACV_JIAOPIAN, ACV_KEAI,
        ACV_LOMO, ACV_MORENJIAQIANG, ACV_NUANXIN, ACV_QINGXIN, ACV_RIXI, ACV_WENNUAN,
        ACV_CURVES01, ACV_CURVES02, ACV_CURVES03, ACV_AQUA, ACV_ARROW, ACV_BERRY, ACV_GREEN,
        ACV_MIXED, ACV_YELLOW, ACV_ZEEBRA;

        /** The curve file in assets, e.g. "fugu.acv" for ACV_FUGU. */
        public String getCurveFile() {
            // ROOT locale keeps the lower-casing the same on every device language; ACV_CURVES01
            // gives "curves01.acv".
            return name().substring("ACV_".length()).toLowerCase(java.util.Locale.ROOT) + ".acv";
        }
    }

    /** A tone curve filter with the curves of the type's file; a missing file leaves it neutral. */
    public static GPUImageFilter createFilterForType(final Context context, final FilterType type) {
        GPUImageToneCurveFilter filter = new GPUImageToneCurveFilter();
        try {
            filter.setFromCurveFileInputStream(context.getAssets().open(type.getCurveFile()));
        } catch (IOException e) {
            // Only IOException is caught; the filter is then returned with its default curves.
            e.printStackTrace();
        }
        return filter;
    }

    /** Holds the filter being shown; the tone curves have no strength to adjust. */
    public static class FilterAdjuster {
        private final GPUImageFilter filter;

        public FilterAdjuster(final GPUImageFilter filter) {
            this.filter = filter;
        }
    }
}
