// Stand-in for the image loader: a(activity) or b(context) starts a request, a(model) and a(options) set it, a(view) loads it at once with no cache.
package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.f.e;
import com.bumptech.glide.load.d.f.b;
import com.bumptech.glide.load.b.u;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class c_2 {
  private final Context context;
  private Object model;
  private e options = new e();

  private c_2(Context context) {
    this.context = context;
  }

  public static c_2 a(Activity activity) {
    return new c_2(activity);
  }

  public static c_2 b(Context context) {
    return new c_2(context);
  }

  public c_2 a(String model) {
    this.model = model;
    return this;
  }

  public c_2 a(Integer model) {
    this.model = model;
    return this;
  }

  public c_2 a(e options) {
    this.options = options;
    return this;
  }

  /** Decodes the model and sets it on the view; a source that can't be decoded shows the error drawable, or nothing. */
  public void a(ImageView view) {
    Bitmap bitmap;
    try {
      bitmap = decode();
    } catch (IOException | RuntimeException ex) {
      bitmap = null;
    }
    if (bitmap == null) {
      if (options.errorId != 0) {
        view.setImageResource(options.errorId);
      } else {
        view.setImageDrawable(null);
      }
      return;
    }
    u<BitmapDrawable> drawable = new b(context.getResources()).a(new u<>(transform(bitmap)), options);
    view.setImageDrawable(drawable.d());
  }

  private Bitmap decode() throws IOException {
    if (model instanceof Integer) {
      int id = (Integer) model;
      return id == 0 ? null : BitmapFactory.decodeResource(context.getResources(), id);
    }
    String source = (String) model;
    if (TextUtils.isEmpty(source)) {
      return null;
    }
    // android.resource://, content:// and file:// URIs, or a file path
    Uri uri = source.contains("://") ? Uri.parse(source) : Uri.fromFile(new File(source));
    try (InputStream in = context.getContentResolver().openInputStream(uri)) {
      return BitmapFactory.decodeStream(in);
    }
  }

  /** Round crop (a centred circle) or rounded corners, drawn through a shader into a new bitmap. */
  private Bitmap transform(Bitmap source) {
    boolean circle = options.circleCrop;
    if (!circle && options.corners == null) {
      return source;
    }
    int width = circle ? Math.min(source.getWidth(), source.getHeight()) : source.getWidth();
    int height = circle ? width : source.getHeight();
    BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    Matrix shift = new Matrix();
    shift.setTranslate((width - source.getWidth()) / 2f, (height - source.getHeight()) / 2f);
    shader.setLocalMatrix(shift);
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setShader(shader);
    Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(result);
    if (circle) {
      canvas.drawCircle(width / 2f, height / 2f, width / 2f, paint);
    } else {
      float radius = options.corners.radius;
      canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
    }
    return result;
  }
}
