/*
 * Lets the user pick a scene from a list and returns its choice to the calling activity. In
 * onCreate a cursor over all scenes from Scenes feeds a SceneAdapter, which inflates one row per
 * scene and binds it to a VolumeModeButtonH. Tapping a row's button puts that scene's mID in the
 * result under "_id", sets RESULT_OK and finishes. The activity owns the cursor from onCreate
 * until onDestroy closes it.
 */
package com.privaren.scenetimer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;

import com.privaren.ui.VolumeModeButtonH;
import com.privaren.volume.util.Scenes;

public class ModeSelector extends Activity
{
	private LayoutInflater mFactory = null;
	
	private Cursor mCursor = null;

	private ListView mScenesList = null;
	
	private SceneAdapter mSceneAdapter = null;
	
	/**
	 * Cleared at the end of onCreate so that the first onResume skips a redundant refresh. It is
	 * set again after each resume, so every later resume refreshes the list.
	 */
	private boolean mNeedUpdateUI = true;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mode_selector);
		
		mFactory = LayoutInflater.from(this);
		
		mCursor = Scenes.getScenesCursor(getContentResolver());

		mSceneAdapter = new SceneAdapter(this, mCursor);
		
		mScenesList = (ListView) findViewById(R.id.lv_scenemode);

		mScenesList.setAdapter(mSceneAdapter);
		mScenesList.setVerticalScrollBarEnabled(true);		
		mScenesList.setItemsCanFocus(false);
		
		mNeedUpdateUI = false;
	}

	@Override
	protected void onDestroy()
	{
		// The adapter still holds this cursor, so it must not be used after this point.
		mCursor.close();
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (mNeedUpdateUI)
		{
			mSceneAdapter.notifyDataSetChanged();
		}
		mNeedUpdateUI = true;
	}

	/**
	 * 场景列表的 Adapter，点击某个场景后将其 _id 作为结果返回
	 */
	private class SceneAdapter extends CursorAdapter
	{
		public SceneAdapter(Context context, Cursor cursor)
		{
			super(context, cursor);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent)
		{
			View ret = mFactory.inflate(R.layout.mode_item, parent, false);
			return ret;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor)
		{
			// Reads the scene from the row the adapter has already moved the cursor to.
			final Scenes.SceneInfo si = Scenes.importFromCursor(cursor, 0);			
			VolumeModeButtonH vmb = (VolumeModeButtonH)view.findViewById(R.id.vmb_scene);			
			vmb.setSceneInfo(si);
			// The listener captures this row's SceneInfo, so each button returns its own id. A
			// recycled row view gets its previous listener replaced here.
			vmb.setOnClickListener(new View.OnClickListener()
			{					
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent();					
					intent.putExtra("_id", si.mID);
					setResult(RESULT_OK, intent);
					finish();					
				}
			});			
		}
	}	
}
