/*
 * Shows a full-screen launcher screen with two cards: one starts Welco_act and the other starts
 * Mesghome_act. onCreate sets the window flags and layout, requests the banner, then binds the
 * cards and loads their icons through Glide as android.resource URIs with rounded corners. The
 * banner AdView is kept in a field so loadBannerAd can replace an earlier one and onDestroy can
 * release it.
 */
package com.obvotra.Professionfkmgchart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.obvotra.Professionfkmgchart.utl.Opratutil;

public class Charthomes_at extends Activity {
    private String resourceUriPrefix;
    private ImageView whats_img,messager_img;
    private CardView  whats_chat,messager_chat;
    private AdView adView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.act_welcome);
        // Runs before the cards are bound; it only needs the banners_fb_one container, which
        // exists once the layout is set above.
        loadBannerAd();

        resourceUriPrefix="android.resource://"+getPackageName()+"/";
        whats_chat=findViewById(R.id.whats_chat);

        messager_chat=findViewById(R.id.messager_chat);
        whats_img=findViewById(R.id.whats_img);
        messager_img=findViewById(R.id.messager_img);

        // RoundedCorners(10) rounds the decoded bitmap with a 10-pixel corner radius; the second
        // card's icon uses the same transform.
        Glide.with(this).load(resourceUriPrefix+R.drawable.ic_launch_whats).
                apply(RequestOptions.bitmapTransform(new RoundedCorners(10))).into(whats_img);
        Glide.with(this).load(resourceUriPrefix+R.drawable.ic_launch_mesg).
                apply(RequestOptions.bitmapTransform(new RoundedCorners(10))).into(messager_img);

        whats_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    startActivity(new Intent(Charthomes_at.this, Welco_act.class));
            }
        });
        messager_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Charthomes_at.this,Mesghome_act.class));
            }
        });

    }

    private void loadBannerAd() {
        // The banner is requested when either Opratutil check returns true; when both are false no
        // AdView is created and adView stays null.
        if (Opratutil.isAdEnabled(getApplicationContext()) || Opratutil.isAdAllowed(getApplicationContext())) {

            // Destroys any earlier banner so a repeated call does not leave two live AdViews.
            if (adView != null) {
                adView.destroy();
                adView = null;
            }
            RelativeLayout adContainer = findViewById(R.id.banners_fb_one);
            // Request an ad
            adView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
            // Every callback is empty, so load errors, clicks and impressions change nothing on
            // this screen.
            adView.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                }

                @Override
                public void onAdLoaded(Ad ad) {


                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

            });
            // Emptying the container first means it holds only the banner created in this call.
            adContainer.removeAllViews();
            adContainer.addView(adView);
            adView.loadAd();

        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adView is null when no banner was requested; otherwise destroy releases it when the
        // activity ends.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }
}
