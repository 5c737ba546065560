/*
 * Connects the Unity Ads SDK to native game code through one lazily created shared instance. init
 * stores the activity and GL surface, then starts the SDK with a listener. showRewardedVideoAd
 * uses the stored activity, so init must run first. It shows an ad on the UI thread when the
 * placement is ready. Every result reaches the native onVideoAdFinished on the GL thread.
 */
package com.utils;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.unity3d.ads.IUnityAdsListener;

public class UnityAds {
    private static UnityAds mInstance = null;

    public Activity mActivity = null;
    private GLSurfaceView mGLSurfaceView;

    boolean mTestMode = false;
    boolean mDebugMode = false;

    /**
     * Errors and finishes both end in the native callback, while ready and start events are only
     * logged.
     */
    private final IUnityAdsListener adsListener = new IUnityAdsListener() {
        @Override
        public void onUnityAdsError(com.unity3d.ads.UnityAds.UnityAdsError error, String message) {
            _log("onUnityAdsError: " + message);
            onVideoAdFinishedCb(false);
        }

        @Override
        public void onUnityAdsFinish(String placementId, com.unity3d.ads.UnityAds.FinishState result) {
            _log("onUnityAdsFinish: " + placementId + " - " + result);
            // The reward is true only for COMPLETED, so a skipped or errored finish state reports
            // false.
            onVideoAdFinishedCb(com.unity3d.ads.UnityAds.FinishState.COMPLETED == result);
        }

        @Override
        public void onUnityAdsReady( String placementId) {
            _log("onUnityAdsReady: " + placementId);
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            _log("onUnityAdsStart: " + placementId);
        }
    };

    private boolean mCanShowInterstitial = true;

    private void _log(String log) {
        if (mDebugMode) Log.i("game", "UnityAds - " + log);
    }

    /**
     * The check is not synchronized, and the first caller creates the instance.
     */
    public static UnityAds getInstance() {
        if (mInstance == null) {
            mInstance = new UnityAds();
        }
        return mInstance;
    }

    /**
     * Runs the native callback on the renderer thread through the surface's event queue. If init
     * never set a surface, the result is dropped.
     */
    private void onVideoAdFinishedCb(final boolean reward) {
        if (this.mGLSurfaceView != null) {
            this.mGLSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    onVideoAdFinished(reward);
                }
            });
        }
    }
    // video ad finished
    public native void onVideoAdFinished(boolean reward);

    public boolean hasCachedRewardedVideoAd(String placementId) {
        // Checking isInitialized first means a placement counts as not ready before the SDK has
        // started.
        boolean result = com.unity3d.ads.UnityAds.isInitialized() && com.unity3d.ads.UnityAds.isReady(placementId);
        _log("hasCachedRewardedVideoAd " + result);
        return result;
    }

    public void init(Activity _activity, GLSurfaceView _surface, String gameId) {
        _log("init - " + gameId);
        this.mActivity = _activity;
        this.mGLSurfaceView = _surface;
        try {
            // mTestMode is read here, so it only takes effect if set before init. A failure to
            // initialize is logged and not rethrown.
            com.unity3d.ads.UnityAds.initialize(this.mActivity, gameId, adsListener, mTestMode);
        } catch (Exception e) {
            _log("init - exception - " + e.toString());
        }
    }

    public void onResume() {

    }

    public void showRewardedVideoAd(String placementId) {
        _log("showRewardedVideoAd - 0");
        this.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    _log("showRewardedVideoAd - 1");
                    // When no ad is ready, the native side still gets a finish with reward false.
                    // An exception while showing is only logged and sends no callback.
                    if (hasCachedRewardedVideoAd(placementId)) {
                        _log("showRewardedVideoAd - 2");
                        com.unity3d.ads.UnityAds.show(mActivity, placementId);
                    } else {
                        onVideoAdFinishedCb(false);
                    }
                } catch (Exception e) {
                    _log("showRewardedVideoAd - exp: " + e.toString());
                }
            }
        });
    }
}
