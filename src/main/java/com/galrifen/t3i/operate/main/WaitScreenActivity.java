package com.galrifen.t3i.operate.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.galrifen.t3i.operate.R;

public class WaitScreenActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait_screen);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_wait_screen, menu);
        return true;
    }

}
