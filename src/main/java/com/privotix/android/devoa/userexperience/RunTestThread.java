/*
 * Base thread for the UX tests. It keeps the Activity they report to and posts every progress
 * line, table change and highlight onto the UI thread with runOnUiThread. Each helper does nothing
 * when the activity is null.
 */
package com.privotix.android.devoa.userexperience;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

// Base thread for UX tests; forwards progress and table updates to the UI thread.

public class RunTestThread extends Thread {

	public Activity activity;
	
	public RunTestThread(Activity act)
	{
		super();
		activity = act;
	}
	
	/**
	 * Logs the thread id, name and current state.
	 */
	public void LogInfo()
	{
		Log.d("RunTestThread Info", Long.toString(getId()) + " - " + getName() + getState().toString());
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		
	}
		
	public void publishProgress(final String progress)
	{
		if (activity != null)
		{
			activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					RunUxTestActivity.AddToResultWindow(progress + "\n");
				}
			});
		}
	}
	
	/**
	 * The activity is cast to RunUxTestActivity inside the posted task, here and in ClearAllRows,
	 * so it must be that type or the task throws on the UI thread.
	 */
	public void AddRow(final String left, final String right, final boolean leftBold, final boolean rightBold)
	{
		if (activity != null)
		{
			activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					((RunUxTestActivity)activity).AddTableRow(left, right, leftBold, rightBold);
				}
			});
		}
	}
	
	public void ClearAllRows()
	{
		if (activity != null)
		{
			activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					((RunUxTestActivity)activity).ClearAllRows();
				}
			});
		}
	}
	public void HighlightTestblock(final UxTestConfig config)
	{
		if (activity != null)
		{
			activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					RunUxTestActivity.HighlightTestblock(config);
				}
			});
		}
	}

}
