package com.belnonor.android.powerestimator;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.belnonor.android.powerestimator.data.Profile;
import com.belnonor.android.powerestimator.helper.Helper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class MyDatabaseOpenHelper extends SQLiteOpenHelper
{
	private Context mContext;
	
	public MyDatabaseOpenHelper(Context context)
	{
		// Database "estimator" at schema version 1; raising the version makes onUpgrade run
		// instead of onCreate.
		super(context, "estimator", null, 1);
		
		mContext = context;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Profiles are looked up by name, but name is not unique, so several rows may share a
		// name.
		db.execSQL("CREATE TABLE profile (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, profile TEXT)");
		
		// Create default profile(s)
		saveProfile(db, new Profile(mContext.getString(R.string.defaultsettings))); // Default
		// These two names are treated as built-in by ProfileActivity, which hides their delete
		// button.
		saveProfile(db, new Profile(mContext.getString(R.string.lastsettings))); // Last used
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Nothing to do right now
	}
	
	/**
	 * Stores the Java-serialized Profile as base64 text. Any error is only logged, so nothing is
	 * inserted. An existing name is not checked, so saving it again adds another row.
	 */
	public static void saveProfile(SQLiteDatabase db, Profile profile)
	{
		// Insert the new profile to the db
		try
		{
			ContentValues insertValues = new ContentValues();
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			
			oos.writeObject(profile); // Write it out to the stream
			oos.close();
			
			// Write the base64 encoded version to the db
			insertValues.put("profile", Helper.base64_encode(baos.toByteArray())); // Write to db for persistent storage
			insertValues.put("name", profile.name);
			
			db.insert("profile", null, insertValues); // Finally insert the new profile
		}
		catch (Exception e)
		{
			Log.e("MyDatabaseOpenHelper", "Error saving profile", e);
		}
	}
	
	/**
	 * Returns null when no row has this name or when reading or deserializing fails. With
	 * duplicate names the first row returned wins.
	 */
	public static Profile readProfile(SQLiteDatabase db, String name)
	{
		Profile profile = null;
		boolean profileLoaded = false;
		Cursor cursor = null;
		ObjectInputStream ois = null;
		
		try
		{
			cursor = db.query("profile", null, "name=?", new String[] { name }, null, null, null);
			
			if (cursor.moveToFirst())
			{
				// Get value from db
				ois = new ObjectInputStream(new ByteArrayInputStream(Helper.base64_decode(cursor.getString(cursor.getColumnIndex("profile")))));
				profile = (Profile)ois.readObject();
				profileLoaded = true;
			}
		}
		catch (Exception e)
		{
			Log.e("MyDatabaseOpenHelper", "Error reading profile", e);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
			if (ois != null)
			{
				try
				{
					ois.close();
				}
				catch (Exception e) {Log.e("MyDatabaseOpenHelper", "Error closing stream", e);}
			}
		}
		
		if (profileLoaded)
		{
			return profile;
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Rows are matched by name, so this cannot rename a profile, and it inserts nothing when no
	 * row has that name. All rows with the name are overwritten.
	 */
	public static void updateProfile(SQLiteDatabase db, Profile profile)
	{
		ObjectOutputStream oos = null;
		
		// Write data to the db
		try
		{
			ContentValues updateValues = new ContentValues();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			oos = new ObjectOutputStream(baos);
			oos.writeObject(profile); // Write it out to the stream
			
			// Write the base64 encoded version to the db
			updateValues.put("profile", Helper.base64_encode(baos.toByteArray())); // Write to db for persistent storage
			updateValues.put("name", profile.name);
			
			// Do the update
			db.update("profile", updateValues, "name=?", new String[] { profile.name });
		}
		catch (Exception e)
		{
			Log.e("MyDatabaseOpenHelper", "Error updating profile", e);
		}
		finally
		{
			if (oos != null)
			{
				try
				{
					oos.close();
				}
				catch (Exception e) {Log.e("MyDatabaseOpenHelper", "Error closing stream", e);}
			}
		}
	}
}
