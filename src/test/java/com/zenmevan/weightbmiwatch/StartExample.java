/*
 * Resolves the requested activity class, prefixing the app package to a short name, and starts it
 * with Robolectric's full setup. It then forces the decor view to a fixed 480 by 800 layout, so
 * every screenshot has the same size, draws it into a bitmap of that size and writes it as a PNG.
 */
package com.zenmevan.weightbmiwatch;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example, not a test (surefire excludes it): starts the launcher activity Main, or the
 * activity named by -Dstart.activity, under Robolectric, draws its window into
 * target/screens/&lt;Activity&gt;.png and prints its title.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

  @Test
  public void start() throws Exception {
    String name = System.getProperty("start.activity", Main.class.getName());
    // Names that do not start with "com." are taken relative to the app package, for example
    // "Settings" or "bp.BloodPressure".
    if (!name.startsWith("com.")) {
      name = "com.zenmevan.weightbmiwatch." + name;
    }
    @SuppressWarnings("unchecked")
    Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
    Activity activity = Robolectric.buildActivity(cls).setup().get();
    View root = activity.getWindow().getDecorView();
    // EXACTLY specs fix the decor view at the bitmap's 480 by 800, before layout and drawing.
    root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    root.layout(0, 0, 480, 800);
    Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    File dir = new File("target/screens");
    // If the folder cannot be made, opening the output stream then fails with an exception.
    dir.mkdirs();
    File png = new File(dir, cls.getSimpleName() + ".png");
    try (FileOutputStream out = new FileOutputStream(png)) {
      // PNG is lossless, so the quality value of 100 has no effect.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Started " + cls.getSimpleName() + ": \"" + activity.getTitle() + "\" -> " + png);
  }
}
