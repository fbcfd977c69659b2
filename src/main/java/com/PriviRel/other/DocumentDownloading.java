/*
 * Downloads one tender document to external storage and opens it. Constructing the object fixes
 * the target file and starts Download at once; doInBackground returns a result code, and
 * onPostExecute either opens the file or shows a toast for that code. openFile finds the MIME type
 * from the file's extension and starts a viewer only if one is installed. The file field is shared
 * by the download and openFile.
 */
package com.PriviRel.other;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads url into PriviRel/<tcNo>/<tcNo><fileExtension> on external storage as soon as it is
 * constructed, then opens the file with a viewer for its type.
 */
public class DocumentDownloading {

	private Activity activity;
	private File file;

	/**
	 * Constructing is enough to start the download; the caller need not keep the object.
	 */
	public DocumentDownloading(Activity activity, String tcNo, String fileExtension, String url) {
		this.activity = activity;
		File folder = new File(Environment.getExternalStorageDirectory(), "PriviRel/" + tcNo);
		// fileExtension is appended as is and should include its dot: tcNo "T100" with ".pdf"
		// gives PriviRel/T100/T100.pdf.
		file = new File(folder, tcNo + fileExtension);
		new Download().execute(url);
	}

	private class Download extends AsyncTask<String, Void, String> {

		CustomeProgressGif cpg = new CustomeProgressGif(activity);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			cpg.Show();
		}

		@Override
		protected String doInBackground(String... params) {
			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				// The result strings are codes that onPostExecute matches; null stands for any
				// network or write failure.
				return "CardNot";
			}
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
				connection.setReadTimeout(60000);
				connection.setConnectTimeout(60000);
				connection.connect();
				// A reply other than 200 returns null, which shows the network error toast.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					connection.disconnect();
					return null;
				}
				// Content length is turned into whole kilobytes, e.g. 5,000,000 bytes gives 4882;
				// an unknown length of -1 divides to 0, so only a figure of 0 or less from
				// MemoryStatus stops it.
				if (connection.getContentLength() / 1024 >= MemoryStatus.getAvailableExternalMemorySize()) {
					connection.disconnect();
					return "memoryNot";
				}
				// Creates the missing folder chain; if that fails, opening the output stream
				// throws, which is caught and returns null.
				file.getParentFile().mkdirs();
				// The nested finally blocks close the file, then the input, then the connection,
				// even when a read or write fails midway.
				try {
					InputStream in = connection.getInputStream();
					try {
						FileOutputStream out = new FileOutputStream(file);
						try {
							byte[] buffer = new byte[1024];
							int count;
							while ((count = in.read(buffer)) != -1) {
								out.write(buffer, 0, count);
							}
						} finally {
							out.close();
						}
					} finally {
						in.close();
					}
				} finally {
					connection.disconnect();
				}
				return "success";
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			cpg.Dismiss();
			// An unknown or null code falls through to the network error toast.
			if ("success".equals(result)) {
				openFile();
			} else if ("CardNot".equals(result)) {
				Toast.makeText(activity, "Please Insert SD/Memory Card for Downloading Doc", Toast.LENGTH_LONG).show();
			} else if ("memoryNot".equals(result)) {
				Toast.makeText(activity, "Memory is not available", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(activity, "Network Error or Server Busy, try after sometime", Toast.LENGTH_LONG).show();
			}
		}
	}

	private void openFile() {
		// The extension is read from the file URI, e.g. T100.pdf gives pdf, and MimeTypeMap maps
		// it to application/pdf; an unmapped extension stops here with a toast.
		String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		if (mimeType == null) {
			Toast.makeText(activity, "File formate is not supported.", Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), mimeType);
		// Checks for a matching viewer first, because startActivity with no match would throw.
		if (activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
			Toast.makeText(activity, "No application found to open this file.", Toast.LENGTH_LONG).show();
		} else {
			activity.startActivity(intent);
		}
	}
}
