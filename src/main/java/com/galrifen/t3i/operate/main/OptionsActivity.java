/*
 * Builds a five-tab options screen in which each tab hosts its own options activity through an
 * Intent and shows only a scaled icon. The icon size is chosen from the display size before any
 * tab is built, and resize scales every drawable to that size. Tabs appear in the order they are
 * added.
 */
package com.galrifen.t3i.operate.main;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;

import com.galrifen.t3i.operate.R;

public class OptionsActivity extends TabActivity {
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_options);
		int screenwidth,screenheight,iconheight,iconwidth;
		TabHost tabHost = getTabHost();

		Display display = getWindowManager().getDefaultDisplay();
		final Point size = new Point();
		display.getSize(size);
		screenwidth = size.x;
		screenheight = size.y;
		
		// Both limits must be exceeded: a 1080x1920 display gets 62-pixel icons, while exactly
		// 480x800 gets 32.
		if((screenheight > 800) && (screenwidth > 480)){
			iconheight = 62;
	        iconwidth = 62;
	    }else{
	        iconheight = 32;
	        iconwidth = 32;
	    }

		// GENERAL OPTIONS
		TabHost.TabSpec generalOptionsSpec = tabHost.newTabSpec("General");
		generalOptionsSpec.setIndicator("Misc.");
		// This call replaces the "Misc." text indicator set just above, so this tab, like the
		// others, shows only its icon.
		generalOptionsSpec.setIndicator("", resize(R.drawable.t3i, iconheight, iconwidth));
		Intent generalOptionsIntent = new Intent(this,
				OptionsGeneralActivity.class);
		generalOptionsSpec.setContent(generalOptionsIntent);

		// RADAR OPTIONS
		TabHost.TabSpec radarOptionsSpec = tabHost.newTabSpec("Radar");
		radarOptionsSpec.setIndicator("", resize(R.drawable.radar,iconheight, iconwidth));
		Intent radarOptionsIntent = new Intent(this,
				OptionsRadarActivity.class);
		radarOptionsSpec.setContent(radarOptionsIntent);

		// THERMAL OPTIONS
		TabHost.TabSpec thermalOptionsSpec = tabHost.newTabSpec("Thermal");
		thermalOptionsSpec.setIndicator("", resize(R.drawable.temperature,iconheight, iconwidth));
		Intent thermalOptionsIntent = new Intent(this,
				OptionsThermalActivity.class);
		thermalOptionsSpec.setContent(thermalOptionsIntent);

		// MOISTURE OPTIONS
		TabHost.TabSpec moistureOptionsSpec = tabHost.newTabSpec("Moisture");
		moistureOptionsSpec.setIndicator("", resize(R.drawable.moisture,iconheight, iconwidth));
		Intent moistureOptionsIntent = new Intent(this,
				OptionsMoistureActivity.class);
		moistureOptionsSpec.setContent(moistureOptionsIntent);
		
		// Direct-MOISTURE OPTIONS
		TabHost.TabSpec directmoistureOptionsSpec = tabHost.newTabSpec("DirectMoisture");
		directmoistureOptionsSpec.setIndicator("", resize(R.drawable.moisturepercent,iconheight, iconwidth));
		Intent directmoistureOptionsIntent = new Intent(this,
				OptionsMoistureDirectActivity.class);
		directmoistureOptionsSpec.setContent(directmoistureOptionsIntent);

		// ADD THE TABS
		tabHost.addTab(generalOptionsSpec);
		tabHost.addTab(radarOptionsSpec);
		tabHost.addTab(thermalOptionsSpec);
		tabHost.addTab(moistureOptionsSpec);
		tabHost.addTab(directmoistureOptionsSpec);
	}
	
	/**
	 * The resource must be a BitmapDrawable, or the cast throws ClassCastException; the bitmap is
	 * scaled with filtering to the exact size given.
	 */
	private Drawable resize(int resId,int Width,int Height) {
	    Drawable image = getResources().getDrawable(resId);
	    Bitmap b = ((BitmapDrawable)image).getBitmap();
	    return new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(b, Width, Height, true));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_options, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The exit item closes this screen; other items go to the default handling.
		if (item.getItemId() == R.id.menu_options_exit) {
			this.finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

}
