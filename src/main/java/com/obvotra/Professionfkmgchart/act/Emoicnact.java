/*
 * Shows twelve emoticon drawables in a grid and returns the one tapped by its resource name, such
 * as "emot5". If the intent carried an "EnterName" extra, the choice goes back as "Uname" together
 * with the "iD" position and result 11. Otherwise it goes back as "Emotpath" with result 8. Screen
 * visits are reported to Umeng analytics in onResume and onPause.
 */
package com.obvotra.Professionfkmgchart.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.obvotra.Professionfkmgchart.R;
import com.obvotra.Professionfkmgchart.utl.Opratutil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class Emoicnact extends AppCompatActivity {

    private List<Integer> emoticonIds = new ArrayList<>();
    /**
     * Non-null only when launched with an "EnterName" extra; whether it is null decides which
     * result a tap sends.
     */
    private String enterName;
    private int messagePosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emotdata);
        Opratutil.logEvent(this, "click_btn", "emjoy", "emoicnact_in");
        if (getIntent().getExtras() != null) {
            enterName = getIntent().getStringExtra("EnterName");
            messagePosition = getIntent().getIntExtra("iD", 0);
        }
        RecyclerView emojiesList = findViewById(R.id.emoticon_list);
        emojiesList.setHasFixedSize(true);
        // Twelve items over three columns give four rows.
        emojiesList.setLayoutManager(new GridLayoutManager(this, 3));
        // Looks up emot1 through emot12 by name; getIdentifier gives 0 for a name that has no
        // drawable.
        for (int i = 1; i < 13; i++) {
            emoticonIds.add(getResources().getIdentifier("emot" + i, "drawable", getPackageName()));
        }
        emojiesList.setAdapter(new EmoticonAdapter(emoticonIds));
    }

    public void emotback(View view) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    class EmoticonAdapter extends RecyclerView.Adapter {

        private List<Integer> emoticonIds;

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindEmoticon((EmoticonHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createEmoticonHolder(parent, viewType);
        }

        /**
         * Receives the activity's own emoticonIds, which are filled before the adapter is set.
         */
        EmoticonAdapter(List<Integer> emoticonIds) {
            this.emoticonIds = emoticonIds;
        }

        @NonNull
        public EmoticonHolder createEmoticonHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.pfemot, parent, false);
            return new EmoticonHolder(view);
        }

        public void bindEmoticon(@NonNull final Emoicnact.EmoticonAdapter.EmoticonHolder emotholder, int position) {
            // Loaded with both disk and memory caching off, so each bind decodes the drawable
            // again.
            Glide.with(getApplicationContext())
                    .load(emoticonIds.get(position))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).skipMemoryCache(true))
                    .into(emotholder.emoticonView);
            emotholder.emoticonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    if (enterName == null) {
                        // Adding 1 maps the zero-based position back to the drawable name, so
                        // position 4 returns "emot5".
                        intent.putExtra("Emotpath", "emot" + (emotholder.getAdapterPosition() + 1));
                        setResult(8, intent);
                    } else {
                        intent.putExtra("Uname", "emot" + (emotholder.getAdapterPosition() + 1));
                        intent.putExtra("iD", messagePosition);
                        setResult(11, intent);
                    }
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return emoticonIds.size();
        }

        class EmoticonHolder extends RecyclerView.ViewHolder {
            ImageView emoticonView;

            EmoticonHolder(View view) {
                super(view);
                emoticonView = view.findViewById(R.id.imageView);
            }
        }
    }
}
