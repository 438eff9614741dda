/*
 * Lets the user pick a stored profile by name or delete one. onCreate queries every row of the
 * profile table and hands the cursor to ProfileCursorAdapter. Its bindView gives each row its
 * name, a delete button behind a confirmation dialog, and a click handler. A row click returns the
 * name in the result intent with RESULT_OK and finishes; leaving any other way keeps the
 * RESULT_CANCELED set in onCreate. A confirmed delete removes rows through a new writable
 * database, then requeries the adapter cursor so the list refreshes.
 */
package com.belnonor.android.powerestimator;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The activity to choose a profile
 */
public class ProfileActivity extends AppCompatActivity
{
	// Variables
	// ---------
	
	private ProfileCursorAdapter mAdapter;
	private MyDatabaseOpenHelper mDbHelper;
	
	// Methods
	// -------
	
	public class ProfileCursorAdapter extends CursorAdapter
	{
		public ProfileCursorAdapter(Cursor cursor)
		{
			// The true flag asks the adapter to requery the cursor automatically when its content
			// changes.
			super(ProfileActivity.this, cursor, true);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor)
		{
			TextView t = (TextView)view.findViewById(R.id.name);
			// Final so the listeners below capture it, making each row's buttons act on the name
			// bound to that row.
			final String name = cursor.getString(cursor.getColumnIndex("name"));
			t.setText(name);
			
			// Set on click listener for delete button
			view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Display delete confirmation dialog
					final Dialog confirmDialog = new Dialog(ProfileActivity.this);
					confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					confirmDialog.setContentView(R.layout.dialog_confirm);
					confirmDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					confirmDialog.setTitle(R.string.confirm);
					
					// Cancel button listener
					confirmDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							try
							{
								confirmDialog.dismiss();
							}
							catch (Exception e) {Log.w(ProfileActivity.this.getPackageName(), "Error dismissing dialog", e);}
						}
					});
					
					// OK button listener
					confirmDialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							try
							{
								confirmDialog.dismiss();
							}
							catch (Exception e) {Log.w(ProfileActivity.this.getPackageName(), "Error dismissing dialog", e);}
							
							// Delete profile
							SQLiteDatabase db = new MyDatabaseOpenHelper(ProfileActivity.this).getWritableDatabase();
							// Matches on name rather than _id, so every row sharing this name is
							// removed.
							db.delete("profile", "name=?", new String[] { name });
							db.close();
							
							// Update list
							mAdapter.getCursor().requery();
						}
					});
					
					confirmDialog.show();
				}
			});
			
			// Set color
			if (getString(R.string.defaultsettings).equals(name) || getString(R.string.lastsettings).equals(name)) // Check if pre-configured profile
			{
				// Both branches set the color and the delete visibility because row views are
				// reused across different names. The two built-in profiles show in blue and have
				// no delete button.
				t.setTextColor(getResources().getColor(R.color.blue));
				view.findViewById(R.id.delete).setVisibility(View.GONE);
			}
			else
			{
				// Set custom color
				t.setTextColor(getResources().getColor(android.R.color.white));
				view.findViewById(R.id.delete).setVisibility(View.VISIBLE);
			}
			
			// Set on click listener
			view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Set intent data
					Intent intent = new Intent();
					intent.putExtra("name", name);
					// The caller reads the chosen profile from the "name" extra.
					setResult(RESULT_OK, intent);
					finish();
				}
			});
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent)
		{
			return getLayoutInflater().inflate(R.layout.profile_item, parent, false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.profile);
		
		setSupportActionBar((Toolbar)findViewById(R.id.main_toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Get cursor from db
		mDbHelper = new MyDatabaseOpenHelper(this);
		Cursor c = mDbHelper.getReadableDatabase().query("profile", null, null, null, null, null, null);
		// Ties this cursor to the activity lifecycle, so the activity deactivates and requeries it
		// along with its own stop and restart.
		startManagingCursor(c);
		
		mAdapter = new ProfileCursorAdapter(c);
		((ListView)findViewById(R.id.list)).setAdapter(mAdapter);
		setResult(RESULT_CANCELED);
	}

	@Override
	protected void onDestroy()
	{
		// super closes the managed cursor first, then the database it reads from is closed.
		super.onDestroy();
		mDbHelper.close();
	}
}
