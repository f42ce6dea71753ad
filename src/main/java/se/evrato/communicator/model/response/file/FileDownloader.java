/*
 * Downloads a remote file into a fixed folder on external storage and reports the outcome to a
 * listener. getInstance keeps one shared downloader built from the application context. download
 * wraps each request in a DownloadTask and runs it on that downloader's single worker thread, so
 * downloads run one after another in the order they are queued. Each task sends a GET through the
 * shared HTTP client, holds the whole body in memory, and writes it to disk unless cancelled.
 * onPostExecute then maps the DownloadResult to onResponse or onError.
 */
package se.evrato.communicator.model.response.file;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;

import se.evrato.communicator.http.HttpHelper;
import se.evrato.communicator.support.droidkit.os.CommunicatorSupportAsyncTask;
import se.evrato.communicator.support.droidkit.util.CommunicatorLogger;

/**Class for downloading files from remote server
 * 
 *
 */
public class FileDownloader  {

	private ExecutorService mExecutor;
	private static FileDownloader mInstance;
	private static HttpHelper.HttpClient mHttpClient;

	private FileDownloader(Context context){
		mExecutor = Executors.newSingleThreadExecutor();
		mHttpClient = HttpHelper.newHttpClient(context);
	}

	public static FileDownloader getInstance(Context context){
		if (mInstance == null){
			// Uses the application context, so the long-lived instance holds no reference to the
			// caller's Activity or Service.
			mInstance = new FileDownloader(context.getApplicationContext());
		}
		return mInstance;
	}

	/**Downloads file
	 * @param downloadUrl - url of file to download
	 * @param fileName - file name
	 * @param listener - listener, callback of download result
	 */
	public void download(String downloadUrl, String fileName, FileLoaderListener listener){
		DownloadTask task = new DownloadTask(downloadUrl, fileName, listener);
		// Returns at once; the result arrives later through the listener.
		task.executeOnExecutor(mExecutor);
	}

	private class DownloadTask extends CommunicatorSupportAsyncTask<Void, Integer, DownloadResult>{

		private String downloadUrl;
		private String fileName;
		private FileLoaderListener listener;

		public DownloadTask(String downloadUrl, String fileName, FileLoaderListener listener){
			this.downloadUrl = downloadUrl;
			this.fileName = fileName;
			this.listener = listener;
		}

		@Override
		protected DownloadResult doInBackground(Void... params) {
			try {
				File root = Environment.getExternalStorageDirectory();

				// Files land in <external storage>/pwc/docs/<fileName>; mkdirs creates any missing
				// parent folders.
				File dir = new File(root.getAbsolutePath() + "/pwc/docs");

				if (!dir.exists()){
					dir.mkdirs();
				}

				URL url = new URL(downloadUrl);

				File file = new File(dir, fileName);

				long startTime = System.currentTimeMillis();
				CommunicatorLogger.d(FileDownloader.class, "Download begining");
				CommunicatorLogger.d(FileDownloader.class, "Download url:" + url);
				CommunicatorLogger.d(FileDownloader.class, "Downloaded file name:"
						+ fileName);
				HttpGet get = new HttpGet(downloadUrl);

				/* Execute the GET request. */
				HttpResponse response = mHttpClient.execute(get);
				// An error page is not the file.
				if (response.getStatusLine().getStatusCode() >= 300) {
					// Any status of 300 or above, such as 404 or a 302 that was not followed, ends
					// here with CONNECTION_ERROR; the error body is consumed and any existing file
					// is left untouched.
					EntityUtils.consumeQuietly(response.getEntity());
					return new DownloadResult(DownloadStatus.CONNECTION_ERROR, null);
				}
				InputStream is = response.getEntity().getContent();

				BufferedInputStream bis = new BufferedInputStream(is);

				/*
				 * Read bytes to the Buffer until there is nothing more to read
				 * (-1) or the task is cancelled.
				 */
				ByteArrayBuffer baf = new ByteArrayBuffer(5000);
				// The whole body is held in memory; the buffer starts at 5000 bytes and grows as
				// bytes are appended.
				int current = 0;
				try {
					while ((current = bis.read()) != -1) {
						baf.append((byte) current);
						// Checked after every byte, so a cancel stops the read at once rather than
						// after the whole body.
						if (isCancelled())
							break;
					}
				} finally {
					// Closing the content hands the connection back to the shared client.
					bis.close();
				}

				// The file is opened only after the body has been fully read, so a cancelled
				// download leaves any earlier file with this name as it was.
				if (!isCancelled()) {
					/* Write the downloaded bytes to the file */

					FileOutputStream fos = new FileOutputStream(file);
					try {
						fos.write(baf.toByteArray());
						fos.flush();
					} finally {
						fos.close();
					}

					// Elapsed time uses integer division by 1000, so 1999 ms logs as 1 sec.
					CommunicatorLogger.d(FileDownloader.class,
							"Download ready in"
									+ ((System.currentTimeMillis() - startTime) / 1000)
									+ " sec");
					CommunicatorLogger.d(FileDownloader.class, "File: "
							+ file.getAbsolutePath() + " with size: " + file.length());
					
					return new DownloadResult(DownloadStatus.SUCCESS, file.getAbsolutePath());
				}else {
					return new DownloadResult(DownloadStatus.CANCELLED, null);
				}

			} catch (IOException e) {
				// Any I/O failure, including a malformed URL (MalformedURLException is an
				// IOException) or a failed write, is reported as CONNECTION_ERROR.
				CommunicatorLogger.d(FileDownloader.class, "Error: " + e, e);
				return new DownloadResult(DownloadStatus.CONNECTION_ERROR, null);
			}
		}
		@Override
		protected void onPostExecute(DownloadResult result) {
			// Only SUCCESS carries a path; CONNECTION_ERROR and CANCELLED both go to onError.
			switch (result.status) {
			case SUCCESS:
				listener.onResponse(result.filePath, result.status);
				break;
			default:
				listener.onError(result.status);
			}
		}
	}

	//class for storing file download result and path to resulted file
	private class DownloadResult{
		DownloadStatus status;
		String filePath;

		public DownloadResult(DownloadStatus status, String filePath) {
			this.status = status;
			this.filePath = filePath;
		}
	}

	public static enum DownloadStatus{
		SUCCESS("success"), CONNECTION_ERROR("connection_error"), CANCELLED("connection_error");

		private String[] mMessages;

		private DownloadStatus(String... message) {
			mMessages = message;
		}
	}

	/**
	 * Receives download outcomes; filePath is the absolute path of the written file.
	 */
	public static interface FileLoaderListener{
		void onResponse(String filePath, DownloadStatus status);
		void onError(DownloadStatus status);
	}
}
