package com.obvotra.Professionfkmgchart;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.executor.GlideExecutor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.concurrent.ExecutorService;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Pictures as Glide loads them in the tests. */
final class Pictures {

    /** Glide loads on the calling thread, so a picture is set once the main looper is idle. */
    static void loadInline() {
        GlideExecutor inline = ReflectionHelpers.callConstructor(GlideExecutor.class,
                ClassParameter.from(ExecutorService.class, new InlineExecutorService()));
        Glide.tearDown();
        Glide.init(RuntimeEnvironment.getApplication(), new GlideBuilder()
                .setSourceExecutor(inline).setDiskCacheExecutor(inline).setAnimationExecutor(inline));
    }

    /** The list laid out 9000 px tall, with the pictures of all its rows loaded. */
    static RecyclerView list(Activity a, int id) {
        RecyclerView rv = a.findViewById(id);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 9000);
        rv.getViewTreeObserver().dispatchOnPreDraw();
        shadowOf(Looper.getMainLooper()).idle();
        return rv;
    }

    /** What Glide loaded into the view (a path, URI or drawable id), once the picture is shown. */
    static Object shown(ImageView view) {
        assertNotNull(view.getDrawable());
        return ReflectionHelpers.getField(view.getTag(), "model");
    }
}
