package com.belnonor.android.customcontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belnonor.android.powerestimator.R;

/**
 * Represents an edit field whose text is read and written as a String
 */
public class EditTextEx extends LinearLayout
{
	// Variables
	// ---------
	
	private EditText mEditText;
	
	// Constructors
	// ------------
	
	public EditTextEx(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		inflate(getContext(), R.layout.edit_text_ex, this);
		mEditText = (EditText)findViewById(R.id.ete_text);
	}
	
	// Methods
	// -------
	
	/**
	 * Returns the text typed so far
	 * @return
	 * 		The current text
	 */
	public String getText()
	{
		return mEditText.getText().toString();
	}
	
	/**
	 * Replaces the text
	 * @param text
	 * 		The text to be shown
	 */
	public void setText(String text)
	{
		mEditText.setText(text);
	}
	
	/**
	 * Places the cursor
	 * @param index
	 * 		The position of the cursor in the text
	 */
	public void setSelection(int index)
	{
		mEditText.setSelection(index);
	}
}
