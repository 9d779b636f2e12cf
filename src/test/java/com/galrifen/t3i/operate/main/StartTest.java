/*
 * Opens the launcher under Robolectric with native graphics, checks that it shows the
 * not-connected status and a visible connect button, then lays the whole window out at a fixed 480
 * by 800, draws it into a bitmap and walks the view tree to print every visible text.
 */
package com.galrifen.t3i.operate.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrifen.t3i.operate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the launcher opens under Robolectric. Also the README's start command: it prints what
 * the home screen shows and writes target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherShowsHomeScreen() throws Exception {
        // setupActivity runs create, start and resume, so the layout is inflated before any view
        // is looked up.
        WelcomeActivity home = Robolectric.setupActivity(WelcomeActivity.class);
        TextView status = (TextView) home.findViewById(R.id.DeviceStatus);
        assertEquals(home.getString(R.string.Not_Connected), status.getText().toString());
        // isShown is true only when the view and every ancestor are visible and attached, so a
        // hidden parent fails this too.
        assertTrue(home.findViewById(R.id.btnConnect).isShown());

        View root = home.getWindow().getDecorView();
        // EXACTLY specs force the decor view to 480 by 800 whatever its content wants; without
        // measure and layout the views would have zero size and draw nothing.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            // PNG is lossless, so the quality of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen shows:");
        print(root);
        System.out.println("Screenshot: target/home.png");
    }

    /**
     * Depth first, so texts print in layout order; Buttons extend TextView and are listed too.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown())
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
