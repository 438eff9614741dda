package com.belnonor.android.customcontrols;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view that displays simple subscript
 *
 * Example in xml:
 * <pre>
 * <RichTextView android:text="V_in" />
 * </pre>
 */
public class RichTextView extends TextView
{
	public RichTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Every underscore opens a subscript tag that is never closed, so all text after the first
		// one is lowered: "V_in" shows "in" as subscript.
		setRichText((String)super.getText());
	}
	
	public void setRichText(String text)
	{
		if (text != null && text.contains("_"))
		{
			setText(Html.fromHtml(text.replace("_", "<sub><small>")));
		}
		else
		{
			setText(text);
		}
	}
}
