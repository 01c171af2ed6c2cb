package com.kwad.sdk.export.i;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Stand-in for the KS ad SDK's native ad, which is not served: only what NativeAdData calls.
 * Registering reports the ad as shown and makes each click view report its clicks.
 */
public class KsNativeAd {
    private Object downloadListener;

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews,
                                           final AdInteractionListener listener) {
        for (View clickView : clickViews) {
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onAdClicked(view, KsNativeAd.this);
                }
            });
        }
        listener.onAdShow(this);
    }

    public void setDownloadListener(Object listener) {
        downloadListener = listener;
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, KsNativeAd ad);

        void onAdShow(KsNativeAd ad);
    }
}
