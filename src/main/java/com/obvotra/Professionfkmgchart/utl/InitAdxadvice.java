/*
 * Keeps one lazily created instance that queues loaded Google interstitial ads and shows the
 * oldest one. loadAd returns early when its unit id string is empty; otherwise it creates an
 * InterstitialAd whose listener appends it to adQueue once it has loaded. showAd shows and removes
 * index 0 and, when that ad is closed, calls loadAd to refill the queue. Both methods do nothing
 * unless Opratutil.isAdEnabled returns true.
 */
package com.obvotra.Professionfkmgchart.utl;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class InitAdxadvice {

    private static InitAdxadvice instance;
    /**
     * Loaded ads waiting to be shown, oldest first; only showAd removes them, always from index 0.
     */
    private ArrayList<InterstitialAd> adQueue = new ArrayList<>();
    InterstitialAd interstitialAd;

    public static InitAdxadvice getInstance() {
        if (instance == null) {
            instance = new InitAdxadvice();
        }

        return instance;
    }

    public void showAd(final Context context, final String from) {
        if (Opratutil.isAdEnabled(context)) {
            // An empty queue or a null head starts a load and shows nothing, so the request that
            // finds nothing queued is skipped, not retried.
            if (adQueue == null || adQueue.size() <= 0 || adQueue.get(0) == null) {
                loadAd(context);
                return;
            }
            final InterstitialAd ad = adQueue.get(0);
            Opratutil.logAdEvent(context, "ads_inters_adx", from, "show");
            ad.show();
            // Removed right after show so the same ad is not shown again; the listener set next
            // handles its later close and leave events.
            adQueue.remove(0);
            ad.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    loadAd(context);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    Opratutil.logAdEvent(context, "ads_inters_adx", from, "left");
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                }

            });
        }
    }

    public void loadAd(final Context context) {
        if(Opratutil.isAdEnabled(context)) {
            String id = "";
            if (TextUtils.isEmpty(id)) {
                return;
            } else {
                if (interstitialAd != null) {
                    interstitialAd = null;
                }
                interstitialAd = new InterstitialAd(context);
                // The listener adds this captured ad and not the field, which a later loadAd may
                // already have replaced.
                final InterstitialAd loading = interstitialAd;
                interstitialAd.setAdUnitId(id);
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        adQueue.add(loading);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }

                });
                interstitialAd.loadAd((new AdRequest.Builder()).build());
            }
        }
    }

}
