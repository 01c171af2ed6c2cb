package com.galtedor.adsdk.nativ;

import android.content.Context;

import java.util.List;

/**
 * Thin public front for NativeAdImpl. Every call is forwarded to the single instance built in the
 * constructor.
 */
public class NativeAd {

    private NativeAdImpl mNAI;

    /**
     * These match ViewGroup.LayoutParams WRAP_CONTENT (-2) and MATCH_PARENT (-1), so they can be
     * passed straight into layout params.
     */
    public static final int AUTO_HEIGHT = -2;        //自适应高度
    public static final int FULL_WIDTH = -1;        //填满父容器的宽度

    public static final String TAG = "NativeAd";

    /**
     * 构造方法，用于加载广告
     * @param context 上下文
     * @param appid 流量主ID
     * @param posid 广告位ID
     * @param adType 广告类型
     * @param count 广告数量
     * @param actualCount 实际获取的广告数量
     * @param listener NativeAdListener实现类实例
     */
    public NativeAd(Context context, String appid, String posid, int adType, int count, int actualCount, NativeAdListener listener) {
        mNAI = new NativeAdImpl(context, appid, posid, actualCount, adType, count, listener);
    }

    /**
     * 构造方法，用于加载广告
     * @param context 上下文
     * @param appid 流量主ID
     * @param posid 广告位ID
     * @param count 广告数量
     * @param adType 广告类型
     * @param listener NativeAdListener实现类实例
     */
    public NativeAd(Context context, String appid, String posid, int count, int adType, NativeAdListener listener) {
        mNAI = new NativeAdImpl(context, appid, posid, count, adType, listener);
    }

    /**
     * 广告加载
     */
    public void loadAd() {
        mNAI.loadAd();
    }


    /**
     * 信息流广告监听器
     */
    public interface NativeAdListener {
        /**
         * 广告加载完成
         */
        void onADLoaded(List<NativeAdData> adList);

        /**
         * 广告加载错误
         */
        void onADError(int error);

        /**
         * 无广告
         */
        void onNoAD();
    }
}
