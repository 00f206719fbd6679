/*
 * Shows one image and returns it to the activity that opened this one. onCreate reads the "img"
 * path, the "isgroup" flag and the "isimg" flag from the starting intent and loads the image with
 * Glide. recerve and send are click handlers that differ only in the result code they set, 113 or
 * 114, and both finish the activity.
 */
package com.obvotra.Professionfkmgchart;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.obvotra.Professionfkmgchart.act.FakeChatGroupNew;
import com.obvotra.Professionfkmgchart.act.Fdsingchart_act;

public class ExhibitImg extends AppCompatActivity {

    private ImageView imageView;
    private String imgpath,isGroup;
    private boolean isImage;
    private RequestOptions requestOptions=new RequestOptions();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exhibitimg);

        // A touch outside the window does not finish the activity, so it closes only through a
        // button or back.
        this.setFinishOnTouchOutside(false);
        imageView=findViewById(R.id.img_exhibit);
        imgpath=getIntent().getStringExtra("img");
        isGroup=getIntent().getStringExtra("isgroup");
        // isimg defaults to true, so an intent without it is loaded as a file path or URI.
        isImage=getIntent().getBooleanExtra("isimg",true);

        // Disk and memory caches are both skipped, so each opening decodes imgpath afresh. In the
        // other branch imgpath is a drawable name looked up in this package, e.g. "ic_pen"
        // resolves to that drawable's id.
        if(isImage)  Glide.with(getApplicationContext()).load(imgpath).apply(requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
                .into(imageView);
        else Glide.with(getApplicationContext()).load(getResources().getIdentifier(imgpath,"drawable",
                ExhibitImg.this.getPackageName())).into(imageView);

    }

    public void recerve(View view) {

        // Without an "isgroup" extra no result is set, so the caller receives the default
        // cancelled result.
        if(isGroup!=null) {
            Intent intent;
            // Only the string "0" selects Fdsingchart_act; any other value, such as "1", selects
            // FakeChatGroupNew. setResult delivers the intent to whichever activity started this
            // one.
            if (isGroup.equals("0")) intent = new Intent(ExhibitImg.this, Fdsingchart_act.class);
            else intent = new Intent(ExhibitImg.this, FakeChatGroupNew.class);
            intent.putExtra("img", imgpath);
            // Code 113 tells the caller this button was used; send returns 114 with the same "img"
            // extra.
            setResult(113, intent);
        }
        finish();
    }

    public void send(View view) {
        if(isGroup!=null) {
            Intent intent;
            if (isGroup.equals("0")) intent = new Intent(ExhibitImg.this, Fdsingchart_act.class);
            else intent = new Intent(ExhibitImg.this, FakeChatGroupNew.class);
            intent.putExtra("img", imgpath);
            setResult(114, intent);
        }
        finish();
    }
}
