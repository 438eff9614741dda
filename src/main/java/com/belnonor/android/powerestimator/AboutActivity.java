package com.belnonor.android.powerestimator;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * The activity showing the app's name, its version and what it does
 */
public class AboutActivity extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.about);
		
		setSupportActionBar((Toolbar)findViewById(R.id.main_toolbar));
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
}
