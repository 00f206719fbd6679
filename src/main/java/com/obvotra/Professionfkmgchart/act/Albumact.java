/*
 * Shows the device's images in a four-column grid and returns the one the user taps to the
 * activity that started it. On creation it may load a banner ad, reads the optional "EnterName"
 * and "iD" extras, and queries the media store for image file paths, newest first. The adapter
 * binds each path through Glide. A tap sets either result 3 with "Tximg" or, when EnterName was
 * supplied, result 11 with "Uname" and the echoed "iD", then finishes. Analytics sessions are
 * paired in onResume and onPause, and the ad view is destroyed with the activity.
 */
package com.obvotra.Professionfkmgchart.act;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.obvotra.Professionfkmgchart.R;
import com.obvotra.Professionfkmgchart.utl.Datatype;
import com.obvotra.Professionfkmgchart.utl.Opratutil;
import com.obvotra.Professionfkmgchart.utl.Picturesmod;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class Albumact extends AppCompatActivity {

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    /**
     * Filled by loadPictures with Picturesmod items; bindItem casts each element back to
     * Picturesmod.
     */
    private List<Datatype> pictures = new ArrayList<>();
    private RequestOptions requestOptions = new RequestOptions();
    /**
     * Non-null only when the caller passed "EnterName"; its presence, not its value, chooses
     * result 11 over result 3.
     */
    private String enterName;
    /**
     * Caller-supplied position, returned unchanged as "iD" with result 11; it is 0 when absent.
     */
    private int messagePosition = 0;
    private AdView adView;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.selectimg);

        loadBannerAd();

        requestOptions = requestOptions.transform(new RoundedCorners(50));
        if (getIntent().getExtras() != null) {
            enterName = getIntent().getStringExtra("EnterName");
            messagePosition = getIntent().getIntExtra("iD", 0);
        }

        recyclerView = findViewById(R.id.select_list_view);
        recyclerView.setHasFixedSize(true);
        loadPictures();
    }

    public void exitact(View view) {
        finish();
    }

    /**
     * Clears the list and installs a new adapter on every call, so calling it again shows images
     * added since the last call.
     */
    public void loadPictures() {
        pictures.clear();
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        // Only the DATA column, the file path, is read; sorting by _ID descending puts the most
        // recently added images first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA},
                null,
                null,
                MediaStore.MediaColumns._ID + " DESC");
        // A null cursor or one with no rows leaves the list empty and the grid blank; both
        // branches close a non-null cursor.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                pictures.add(new Picturesmod(cursor.getString(0)));
                cursor.moveToNext();
            }
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }

        adapter = new PictureAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each onResume is matched by the onPause call below, so the analytics agent can bound the
        // time spent on this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    private void loadBannerAd() {
        // The banner is built only when at least one of the two ad flags is on; otherwise the
        // container is left as laid out.
        if (Opratutil.isPrimaryAdEnabled(getApplicationContext()) || Opratutil.isSecondaryAdEnabled(getApplicationContext())) {
            // Any earlier banner is destroyed first, so the activity holds a single AdView.
            if (adView != null) {
                adView.destroy();
                adView = null;
            }
            RelativeLayout adContainer = findViewById(R.id.banners_fb_one);
            adView = new AdView(this, "YOUR_FB_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);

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

            // Clearing the container before adding keeps exactly one banner view in it.
            adContainer.removeAllViews();
            adContainer.addView(adView);
            adView.loadAd();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroying the banner here pairs with its creation in loadBannerAd and drops the
        // reference.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    private class PictureAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem((PictureHolder) holder, position);
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }


        @NonNull
        public PictureHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pf_img, parent, false);
            return new PictureHolder(itemView);
        }

        public void bindItem(@NonNull PictureHolder holder, int position) {
            // Positions come from getItemCount, which is the list size, so each index is in range.
            final Picturesmod picture = (Picturesmod) pictures.get(position);
            // Disk and memory caches are bypassed, so each bind decodes the image file again.
            Glide.with(Albumact.this).load(picture.getContent())
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true))
                    .into(holder.imageView);

            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    // Example: started by Addfriendchart with no extras, enterName is null, so the
                    // path goes back as "Tximg" with code 3, which that activity's request-4
                    // handler accepts.
                    if (enterName == null) {
                        intent.putExtra("Tximg", picture.getContent());
                        setResult(3, intent);
                    } else {
                        intent.putExtra("Uname", picture.getContent());
                        intent.putExtra("iD", messagePosition);
                        setResult(11, intent);
                    }
                    finish();
                }
            });

        }

        @Override
        public int getItemCount() {
            return pictures.size();
        }

        /**
         * Holds the single ImageView of the pf_img item layout so binding does not look it up
         * again.
         */
        class PictureHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;

            PictureHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.imageView);
            }
        }
    }
}
