/*
 * Collects the device log with logcat and hands it to a share chooser as a plain-text bug report.
 * sendBugreport stores its arguments in static fields, builds the ACTION_SEND intent, then starts
 * CollectLogTask on the singleton mThis. The task first shows a cancelable progress dialog and
 * reads logcat output in the background. Back on the main thread, it trims the text, prepends a
 * header with app, version, device and kernel details, and opens the chooser. The static fields
 * are read only when the task finishes, so they hold whatever the latest sendBugreport call set.
 */
package com.privaren.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EasyBugreport 
{
	//=====================================================
	// constant
	//=====================================================
	private static final String TAG = "EasyBugreport";
	
	//=====================================================
	// instance 
	//=====================================================
	final int MAX_LOG_MESSAGE_LENGTH = 100000;
	
	private ProgressDialog mProgressDialog;
	/**
	 * Single enclosing instance. CollectLogTask is an inner class, so it needs one to be created
	 * and to reach the dialog methods and MAX_LOG_MESSAGE_LENGTH.
	 */
	private static final EasyBugreport mThis = new EasyBugreport();

	//=====================================================
	// static data
	//=====================================================
	static Context 			mContext = null;
	static String 			mAppName = new String();
	static String 			mReceiver = new String();
	static String 			mProgressMsg = new String();
	static String 			mSendDialogTitle = new String();
	static String 			mMailContent = new String();
	private static Intent 	mSendIntent;
	private static CollectLogTask mCollectLogTask;
	
	//=====================================================
	// class: collect log
	//=====================================================
	private class CollectLogTask extends AsyncTask<ArrayList<String>, Void, StringBuilder>
	{
		@Override
		protected void onPreExecute() {
			// Runs on the main thread before doInBackground, so the dialog is up before any log is
			// read.
			_showProgressDialog(mProgressMsg);
		}

		@Override
		protected StringBuilder doInBackground(ArrayList<String>... params)
		{
			final StringBuilder log = new StringBuilder();
			// logcat -d dumps the log and exits; the arguments come from _collectAndSendLog.
			ArrayList<String> commandLine = new ArrayList<String>();
			commandLine.add("logcat");
			commandLine.add("-d");
			// The first list, if given, is appended after -d. _collectAndSendLog passes -v time,
			// which gives logcat -d -v time with timestamped lines.
			if (params != null && params.length > 0) {
				commandLine.addAll(params[0]);
			}
			try {
				// Output is read until end of stream, and each line gets back the newline that
				// readLine strips.
				Process process = Runtime.getRuntime().exec(commandLine.toArray(new String[0]));
				BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
				try {
					String line;
					while ((line = reader.readLine()) != null) {
						log.append(line).append("\n");
					}
				} finally {
					reader.close();
				}
			} catch (IOException e) {
				// No logcat here: the report goes out with what was read, and its head.
				EasyUtility.EULog.e(TAG, "CollectLogTask: " + e);
			}
			return log;
		}
		
		@Override
		protected void onPostExecute(StringBuilder log)
		{
			if (log != null) {
				// Keeps only the last MAX_LOG_MESSAGE_LENGTH characters. With 130000 characters
				// nLen is 30000 and the first 30000 are deleted; with 80000, max(-20000, 0) is 0
				// and nothing is cut.
				int nLen = Math.max(log.length() - MAX_LOG_MESSAGE_LENGTH, 0);
				if (nLen > 0) {
					log.delete(0, nLen);
				}
				
				// attach head
				String strHead = String.format(
						"%s\n\n\n============\n%s: %s\nDevice:%s\nFirmware:%s\nKernel:%s\nBuild:%s\n\n", 
						mMailContent,
						mAppName, getVersionNumber(mContext),
						Build.MODEL, 
						Build.VERSION.RELEASE, 
						_getFormattedKernelVersion(),
						Build.DISPLAY);				
				// Inserting the newline first and then the head at index 0 gives the order head,
				// blank separator, log.
				log.insert(0, "\n");
				log.insert(0, strHead);

				mSendIntent.putExtra(Intent.EXTRA_TEXT, log.toString());
				// Not reached after the dialog cancels the task, because a cancelled AsyncTask
				// skips onPostExecute.
				mContext.startActivity(Intent.createChooser(mSendIntent, 
						String.format("%s: %s", mAppName, mSendDialogTitle)));
			}

			_dismissProgressDialog();
		}
	}
	
	//=====================================================
	// operation
	//=====================================================
	public static void sendBugreport(Context context, 
			String strAppName,
			String strProgressMsg,
			String strSendDialogTitle,
			String strMailContent,
			String strReceiver) {
		
		mContext = context;
		mAppName = strAppName;
		mProgressMsg = strProgressMsg;
		mSendDialogTitle = strSendDialogTitle;
		mReceiver = strReceiver;
		mMailContent = strMailContent;
		
		// A fresh intent is built on each call. EXTRA_TEXT is added later in onPostExecute, once
		// the log is ready.
		mSendIntent = new Intent(Intent.ACTION_SEND);
		mSendIntent.putExtra(Intent.EXTRA_SUBJECT, 
				String.format("%s (%s) Bugreport",
				strAppName,
				getVersionNumber(context)));
		// plain-text type
		mSendIntent.setType("text/plain");
		// target email address
		String[] emails = {strReceiver};
		mSendIntent.putExtra(Intent.EXTRA_EMAIL, emails);

		_collectAndSendLog();
    }
	
	public static String getVersionNumber(Context context) {
    	String versionNumber = "?";
    	try {
        	// Reads the versionName of this app's own package. If the lookup throws
        	// NameNotFoundException, "?" is kept.
        	final PackageInfo ai = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    		versionNumber = ai.versionName;
    	} catch (PackageManager.NameNotFoundException e) {
    		EasyUtility.EULog.e(TAG, Log.getStackTraceString(e));
    	}
    	
    	return versionNumber;
	}
	
	private static void _collectAndSendLog()
	{
		ArrayList<String> commandLine = new ArrayList<String>();
		commandLine.add("-v");
		commandLine.add("time");

        // execute must be called on the main thread. The returned task is kept so the dialog's
        // cancel listener can stop it.
        mCollectLogTask = (CollectLogTask) mThis.new CollectLogTask().execute(commandLine);
	}
	
	private void _showProgressDialog(String message)
	{
		// Each call builds a new dialog on mContext. Setting it cancelable lets back dismiss it,
		// and the listener then stops the collect task.
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage(message);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				_cancellCollectTask();
			}
		});
		mProgressDialog.show();
	}
	
	private void _dismissProgressDialog()
	{
		// Acts only while the dialog is showing.
		if(mProgressDialog != null && mProgressDialog.isShowing())
    	{
			mProgressDialog.dismiss();
			mProgressDialog = null;
    	} 
	}
	
	private void _cancellCollectTask()
	{
		if (mCollectLogTask != null) {
			// Only a running task is cancelled. cancel(true) may interrupt the reading thread, and
			// clearing the field makes a later cancel do nothing.
			if (mCollectLogTask.getStatus() == AsyncTask.Status.RUNNING) {
				mCollectLogTask.cancel(true);
				mCollectLogTask = null;
			}
		}
	}
    
    private static String _getFormattedKernelVersion()
    {
        String procVersionStr;

        try {
            // Only the first line of /proc/version is read. A failure to open or read it returns
            // N/A through the catch.
            BufferedReader reader = new BufferedReader(new FileReader("/proc/version"), 256);
            try {
                procVersionStr = reader.readLine();
            } finally {
                reader.close();
            }

            final String PROC_VERSION_REGEX =
                "\\w+\\s+" + /* ignore: Linux */
                "\\w+\\s+" + /* ignore: version */
                "([^\\s]+)\\s+" + /* group 1: 2.6.22-omap1 */
                "\\(([^\\s@]+(?:@[^\\s.]+)?)[^)]*\\)\\s+" + /* group 2: (xxxxxx@xxxxx.constant) */
                "\\([^)]+\\)\\s+" + /* ignore: (gcc ..) */
                "([^\\s]+)\\s+" + /* group 3: #26 */
                "(?:PREEMPT\\s+)?" + /* ignore: PREEMPT (optional) */
                "(.+)"; /* group 4: date */

            Pattern p = Pattern.compile(PROC_VERSION_REGEX);
            Matcher m = p.matcher(procVersionStr);

            // A line that does not fit the pattern gives N/A rather than a partial result.
            if (!m.matches()) {
                return "N/A";
            } else if (m.groupCount() < 4) {
                return "N/A";
            } else {
                // The result spans three lines: the release, then builder and build number
                // separated by a space, then the rest of the line.
                return (new StringBuilder(m.group(1)).append("\n")
                        .append(m.group(2)).append(" ").append(m.group(3))
                        .append("\n")
                        .append(m.group(4))).toString();
            }
        } catch (IOException e) {
        	EasyUtility.EULog.e("EasyBugreport", Log.getStackTraceString(e));
            return "N/A";
        }
    }
}
