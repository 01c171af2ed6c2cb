/*
 * Holds one loaded native ad and routes its exposure, click and close events by the source type
 * set through setNativeType. onExposured is meant to run when the ad is shown: it installs a touch
 * listener on the position view that records down and up coordinates into the four float fields.
 * onClicked reads those fields for API-type ads after AntiCheat counts the request and allows it.
 * For the KS type, onExposured also binds the container to the KsNativeAd given to setKSData and
 * forwards its click and show callbacks to the listener set by registerNativeListener.
 */
package com.galtedor.adsdk.nativ;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.kwad.sdk.export.i.KsNativeAd;
import com.galtedor.adsdk.data.AdData;
import com.galtedor.adsdk.comm.AntiCheat;

import java.util.ArrayList;
import java.util.List;

public class NativeAdData extends AdData {

    public static final String TAG = "NativeAdData";

    // api广告
    public static final int NATIVE_TYPE_API = 0;
    // 优量汇广告
    public static final int NATIVE_TYPE_GDT_V1 = 1;
    // 头条广告
    public static final int NATIVE_TYPE_TT = 2;
    // 百度广告
    public static final int NATIVE_TYPE_BD = 3;
    // 优量汇广告（2.0）
    public static final int NATIVE_TYPE_GDT_V2 = 4;
    // 优量汇模板渲染
    public static final int NATIVE_TYPE_GDT_EXPRESS = 6;
    // 头条模板渲染
    public static final int NATIVE_TYPE_TT_EXPRESS = 7;
    // 快手广告
    public static final int NATIVE_TYPE_KS = 8;

    /**
     * Defaults to the API type, so an object whose type is never set takes the API branch in
     * onClicked and reports clicks to the base class.
     */
    private int mNativeType = NATIVE_TYPE_API;
    /**
     * Returned as is by getInteractType; nothing in this class writes it, so callers must fill it.
     */
    public int interact_type_ext;

    /**
     * Coordinates relative to the position view, written only by the touch listener from
     * calculateXY; they stay 0 until a touch arrives, so a click with no prior touch reports
     * zeros.
     */
    private float mDownX = 0;
    private float mDownY = 0;
    private float mUpX = 0;
    private float mUpY = 0;

    /**
     * Null until registerNativeListener runs; every callback checks for null, so earlier events
     * are dropped without error.
     */
    private NativeAdListener mListener;
    /**
     * Used only on the KS path of onExposured, so it must be set through setKSData before that
     * call for a KS-type ad.
     */
    private KsNativeAd mKSData;
    private Context mContext;

    /**
     * Passed to the base class in exposure and click reports; real_num goes only into the exposure
     * report.
     */
    public String p_app_id;
    public String p_pos_id;
    public int real_num;

    NativeAdData(Context context) {
        super(context);
        mContext = context;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return description;
    }

    public String getImgUrl() {
        return img_url;
    }

    public String getIconUrl() {
        return icon_url;
    }

    public int getInteractType() {
        return interact_type_ext;
    }

    public void setNativeType(int type) {
        mNativeType = type;
    }

    public int getNativeType() {
        return mNativeType;
    }

    /**
     * 广告展示后调用，用于上报曝光
     * @param view 广告容器
     * @param positionView 记录点击坐标的视图
     */
    public void onExposured(View view, View positionView) {
        Log.i(TAG, "onExposured, native type: " + mNativeType);
        // Runs for every type; a View holds one OnTouchListener, so calling this again on the same
        // view replaces the earlier recorder.
        calculateXY(positionView);
        switch (mNativeType) {
            case NATIVE_TYPE_API:
                break;
            case NATIVE_TYPE_GDT_V1:
                break;
            case NATIVE_TYPE_GDT_V2:
                break;
            case NATIVE_TYPE_TT:
                break;
            case NATIVE_TYPE_TT_EXPRESS:
                break;
            case NATIVE_TYPE_BD:
                break;
            case NATIVE_TYPE_GDT_EXPRESS:
                break;
            case NATIVE_TYPE_KS:
                // Only the position view is passed as clickable, not the whole container.
                List<View> clickViewList = new ArrayList<>();
                clickViewList.add(positionView);
                // The container must be a ViewGroup or this cast throws ClassCastException.
                mKSData.registerViewForInteraction((ViewGroup) view, clickViewList, new KsNativeAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, KsNativeAd ksNativeAd) {
                        if (ksNativeAd != null && mListener != null) {
                            mListener.onADClicked(mNativeType);
                        }
                        // Reports the KS click to the base class with zero size and coordinates,
                        // not the values the touch recorder stored.
                        onSDKClicked(0, 0, 0, 0, 0, 0, p_app_id, p_pos_id);
                    }

                    @Override
                    public void onAdShow(KsNativeAd ksNativeAd) {
                        if (ksNativeAd != null && mListener != null) {
                            mListener.onADExposed(mNativeType);
                        }
                    }
                });
                // Passes null as the download listener, so this class handles no download
                // callbacks from the KS ad.
                mKSData.setDownloadListener(null);
                break;
            default:
                break;
        }
        // Sent after the switch for every type, including KS, independent of whether the KS show
        // callback ever fires.
        super.onExposed(real_num, p_app_id, p_pos_id);
    }

    public void onClicked(View view) {
        Log.i(TAG, "onClicked, native type: " + mNativeType);
        // The request is counted before the check, so a click that is then refused still adds to
        // the AntiCheat tally.
        AntiCheat.getInstance().countRequest();
        boolean isValid = AntiCheat.getInstance().isAllowed();
        if (!isValid) {
            Log.i(TAG, "onClicked isValid false");
        } else {
            // Example: a 300x200 view tapped down at (120.7, 45.2) and up at (121.3, 46.9) is
            // reported as 300, 200, 120, 45, 121, 46, since the int casts truncate.
            int width = view.getWidth();
            int height = view.getHeight();
            Log.i(TAG, "view width: " + width + ", view height: " + height + ", down x: " + mDownX + ", down y: "
                + mDownY + ", up x: " + mUpX + ", up y: " + mUpY);
            // Only the API type forwards a click report; the other types log and stop here.
            switch (mNativeType) {
                case NATIVE_TYPE_API:
                    super.onClicked(width, height, (int) mDownX, (int) mDownY,
                            (int) mUpX, (int) mUpY, p_app_id, p_pos_id);
                    break;
                case NATIVE_TYPE_GDT_V1:
                    break;
                case NATIVE_TYPE_GDT_V2:
                    break;
                case NATIVE_TYPE_TT:
                    break;
                case NATIVE_TYPE_BD:
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Notifies the listener directly with the current type and sends no base-class exposure
     * report, unlike onExposured.
     */
    public void setExpressAdExposure() {
        if (mListener != null) {
            mListener.onADExposed(mNativeType);
        }
    }

    /**
     * Only forwards the close event to the listener; no state here changes.
     */
    public void setExpressAdCloseed() {
        if (mListener != null) {
            mListener.onADClosed(mNativeType);
        }
    }

    public void destroy() {
        switch (mNativeType) {
            case NATIVE_TYPE_API:
                break;
            case NATIVE_TYPE_GDT_V1:
                break;
            case NATIVE_TYPE_GDT_V2:
                break;
            case NATIVE_TYPE_TT:
                break;
            case NATIVE_TYPE_BD:
                break;
            default:
                break;
        }
    }

    public void resume() {
        switch (mNativeType) {
            case NATIVE_TYPE_API:
                break;
            case NATIVE_TYPE_GDT_V1:
                break;
            case NATIVE_TYPE_GDT_V2:
                break;
            case NATIVE_TYPE_TT:
                break;
            case NATIVE_TYPE_BD:
                break;
            default:
                break;
        }
    }
    private void calculateXY(View view){
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Only DOWN and UP are stored; MOVE and CANCEL leave the fields as they were, so a
                // cancelled gesture keeps the previous up values.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: // 按下处理
                        Log.i(TAG, "down" + " x: " + event.getX());
                        Log.i(TAG, "down" + " y: " + event.getY());
                        mDownX = event.getX();
                        mDownY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP: // 抬起处理
                        Log.i(TAG, "up" + " x: " + event.getX());
                        Log.i(TAG, "up" + " y: " + event.getY());
                        mUpX = event.getX();
                        mUpY = event.getY();
                        break;
                }
                return false; //此处必须返回false，否则OnClickListener获取不到监听
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null silences all later callbacks.
     */
    public void registerNativeListener(NativeAdListener listener) {
        mListener = listener;
    }

    public void setKSData(KsNativeAd data) {
        this.mKSData = data;
    }

    public interface NativeAdListener {
        /*
         * 广告点击回调
         */
        void onADClicked(int type);
        /*
         * 广告曝光回调
         */
        void onADExposed(int type);
        /**
         * 广告关闭回调
         */
        void onADClosed(int type);
    }
}
