package com.galrifen.t3i.operate.main.online;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.galrifen.t3i.operate.R;
import com.galrifen.t3i.operate.main.MagicCodeActivity;
import com.galrifen.t3i.operate.main.WelcomeActivity;
import com.galrifen.t3i.operate.main.contentprovider.ttcontentproviderhelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MagicCodeTest extends Online {

    private static String day(int fromToday) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + fromToday * 86400000L));
    }

    private MagicCodeActivity openFromHome() {
        registered();
        Activity home = Robolectric.setupActivity(WelcomeActivity.class);
        shadowOf(home).clickMenuItem(R.id.MENU_MAGICCODE);
        return Robolectric.buildActivity(MagicCodeActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    @Test
    public void anExpiredCodeIsDeletedAndOneValidTomorrowIsListed() {
        ttcontentproviderhelper.AddMagicCode("T3I1234", "Expired", "D1A0FF", day(-1), 1L);
        ttcontentproviderhelper.AddMagicCode("T3I1234", "Valid", "D2B1", day(1), 2L);

        ListView codes = openFromHome().findViewById(R.id.Magic_Code_ListView_Codes);

        assertEquals(1, codes.getAdapter().getCount());
        assertEquals("Valid", ((Map<?, ?>) codes.getAdapter().getItem(0)).get("title"));
        assertEquals(1, ttcontentproviderhelper.GetMagicCodes("T3I").size());
    }
}
