/*
 * Builds a row from three strings read from XML attributes. The constructor stores the title,
 * shortcut and value; init then inflates the row layout into this view, and update copies the
 * strings into its child views. Each setter stores the new state and calls update, so the children
 * keep matching the fields. The background is yellow while a warning is set and white otherwise.
 * Clicks on the inner row view go to a single listener kept by the overridden setOnClickListener,
 * with this ValueLine as the source.
 */
package com.belnonor.android.customcontrols;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnonor.android.powerestimator.R;

/**
 * Represents a line with a title, shortcut and a value
 */
public class ValueLine extends LinearLayout implements View.OnClickListener
{
	// Variables
	// ---------
	
	private String mTitle;
	private String mShortcut;
	private String mValue;
	private boolean mShowWarning;
	private OnClickListener listener;
	
	// Constructors
	// ------------
	
	public ValueLine(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ValueLine, 0, 0);
		
		try
		{
			mTitle = a.getString(R.styleable.ValueLine_title);
			mShortcut = a.getString(R.styleable.ValueLine_shortcut);
			mValue = a.getString(R.styleable.ValueLine_value);
		}
		finally
		{
			// Recycled in finally so the typed array is released even if reading an attribute
			// throws.
			a.recycle();
		}
		
		// Must run after the fields are read, since update pushes them into the inflated children.
		init();
	}
	
	// Methods
	// -------
	
	private void init()
	{
		inflate(getContext(), com.belnonor.android.estimator.R.layout.value_line, this);
		findViewById(com.belnonor.android.estimator.R.id.value_line).setOnClickListener(this);
		update();
	}
	
	/**
	 * Returns the current set value
	 * @return
	 * 		The current set value
	 */
	public String getValue()
	{
		return mValue;
	}

	/**
	 * Sets the value to be shown
	 * @param value
	 * 		The value to be set
	 */
	public void setValue(String value)
	{
		mValue = value;
		update();
	}
	
	public void setShowWarning(boolean warning)
	{
		mShowWarning = warning;
		update();
	}
	
	/**
	 * Updates all the elements
	 */
	private void update()
	{
		((TextView)findViewById(com.belnonor.android.estimator.R.id.vl_title)).setText(mTitle);
		((RichTextView)findViewById(com.belnonor.android.estimator.R.id.vl_shortcut)).setRichText(mShortcut);
		((TextView)findViewById(com.belnonor.android.estimator.R.id.vl_value)).setText(mValue);
		setBackgroundColor((mShowWarning) ? Color.YELLOW : Color.WHITE);
	}

	@Override
	public void onClick(View v)
	{
		if (listener != null)
		{
			listener.onClick(this);
		}
	}
	
	@Override
	public void setOnClickListener(OnClickListener l)
	{
		listener = l;
	}
}
