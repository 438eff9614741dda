package com.belnonor.android.powerestimator;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * The activity showing some formulas that are used to make the calculations
 */
public class FormulasActivity extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.formulas);
		
		// The toolbar has to be installed first, because getSupportActionBar() returns it only
		// after this call.
		setSupportActionBar((Toolbar)findViewById(R.id.main_toolbar));
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
}
