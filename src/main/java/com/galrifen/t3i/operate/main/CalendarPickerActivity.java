/*
 * Lets the user pick a date and hands it back to the caller. Done returns RESULT_OK with the
 * calendar's selected date under "DATE", while Cancel just finishes.
 */
package com.galrifen.t3i.operate.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CalendarView;

import com.galrifen.t3i.operate.R;

public class CalendarPickerActivity extends Activity {
	Button donebutton;
	Button cancelbutton;
    CalendarView calendar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendarpicker);
		
		donebutton = (Button) findViewById(R.id.CalendarPicker_Button_Done);
		cancelbutton = (Button) findViewById(R.id.CalendarPicker_Button_Cancel);
		calendar = (CalendarView) findViewById(R.id.calendarView1);
		donebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent resultIntent = new Intent();
				// CalendarView.getDate gives the selection as milliseconds since the epoch, so the
				// caller reads a long extra.
				resultIntent.putExtra("DATE", calendar.getDate());
				setResult(Activity.RESULT_OK, resultIntent);
				finish();
			}
		});
		
		cancelbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing without setResult leaves the caller with the default RESULT_CANCELED
				// and no data.
				finish();
			}
		});
	}

}
