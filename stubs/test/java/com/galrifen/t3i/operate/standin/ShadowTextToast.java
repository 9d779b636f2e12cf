// A Toast shadow for tests under Robolectric (named in src/test/resources/robolectric.properties).
// Robolectric's ShadowToast leaves getView() null; on a device with the app's targetSdk (below 30)
// a text toast holds the platform's layout: a LinearLayout around a TextView android.R.id.message.
// This shadow gives each text toast that view, as the device does; the rest is ShadowToast's.
package com.galrifen.t3i.operate.standin;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@Implements(Toast.class)
public class ShadowTextToast extends ShadowToast
{
    @Implementation
    protected static Toast makeText(Context context, int resId, int duration)
    {
        return makeText(context, context.getResources().getText(resId), duration);
    }

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration)
    {
        Toast toast = ShadowToast.makeText(context, text, duration);
        TextView message = new TextView(context);
        message.setId(android.R.id.message);
        message.setText(text);
        LinearLayout layout = new LinearLayout(context);
        layout.addView(message);
        toast.setView(layout);
        return toast;
    }
}
