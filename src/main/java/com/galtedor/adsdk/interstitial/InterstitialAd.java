/*
 * Public entry point for interstitial ads. The constructor creates one InterstitialAdImpl, and
 * every method passes straight to it. loadAd must have delivered an ad before show has an image to
 * display, and after destroy, show can no longer open the popup.
 */
package com.galtedor.adsdk.interstitial;

import android.content.Context;

public class InterstitialAd {
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;    // 高度自适应

    public static final String TAG = "InterstitialAd";   // log tag
    private InterstitialAdImpl mIAI;

    public InterstitialAd(Context ctx, String appId, String codeId, int width, int height) {
        mIAI = new InterstitialAdImpl(ctx, appId, codeId, width, height);
    }

    public void loadAd() {
        mIAI.loadAd();
    }

    public void show() {
        mIAI.show();
    }

    public void close() {
        mIAI.close();
    }

    public void destroy() {
        mIAI.destroy();
    }

    public void setADListener(InterstitialAdListener lst) {
        mIAI.setAdListener(lst);
    }

    public interface InterstitialAdListener {
        void onNoAD();

        void onADReceive();

        /**
         * Receives -1 for timeouts and failed loads, a server ret code, or 100503 when no queued
         * source had an ad.
         */
        void onADError(int i);

        void onADClicked();
    }

}
