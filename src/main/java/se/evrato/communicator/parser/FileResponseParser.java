/*
 * Saves an HTTP response body to the file mFileName in folder mDir and returns it as a
 * FileResponse. The body is read through the progress-reporting entity set up by
 * AbsResponseParser, held in memory in full, then written to disk in one call. Error responses are
 * not parsed and yield null.
 */
package se.evrato.communicator.parser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.util.ByteArrayBuffer;

import se.evrato.communicator.Request;
import se.evrato.communicator.model.response.FileResponse;
import se.evrato.communicator.model.response.Response;
import se.evrato.communicator.model.response.file.FileDownloader;
import se.evrato.communicator.support.droidkit.util.CommunicatorLogger;

public class FileResponseParser extends AbsResponseParser
		{

	private final String mFileName;
	private final String mDir;
	
	public FileResponseParser(String fileName, String dir) {
		mFileName = fileName;
		mDir = dir;
	}

    @Override
    public <T extends Response, E extends Response> T parse(Request.Future<T, E> requestFuture,
            HttpResponse httpResponse) throws IOException {
    	try {
			// mkdirs creates any missing parents; a folder that cannot be made surfaces later as a
			// FileNotFoundException when the file is opened.
			File dir = new File(mDir);

			if (!dir.exists()){
				dir.mkdirs();
			}
			
			long startTime = System.currentTimeMillis();
			CommunicatorLogger.d(FileDownloader.class, "Download begining");
			
			InputStream is = httpResponse.getEntity().getContent();

			BufferedInputStream bis = new BufferedInputStream(is);

			File file = new File(dir, mFileName);

			/*
			 * Read bytes to the Buffer until there is nothing more to read
			 * (-1).
			 */
			ByteArrayBuffer baf = new ByteArrayBuffer(5000);
			// The whole body is buffered before the file is opened, so a read failure leaves no
			// new file behind.
			int current = 0;
			try {
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
			} finally {
				bis.close();
			}

				/* Write the downloaded bytes to the file */

				FileOutputStream fos = new FileOutputStream(file);
				try {
					fos.write(baf.toByteArray());
					fos.flush();
				} finally {
					fos.close();
				}

				CommunicatorLogger.d(FileDownloader.class, "Download ready in"
						+ ((System.currentTimeMillis() - startTime) / 1000)
						+ " sec");
				CommunicatorLogger.d(FileDownloader.class, "File: " + file.getAbsolutePath() + " with size: " + file.length());
				// Unchecked cast: the caller's response class must accept a FileResponse.
				return (T) new FileResponse(file);
			
				
		} catch (FileNotFoundException e) {
			// This catch must stay before the IOException one, because FileNotFoundException is a
			// subclass of IOException.
			e.printStackTrace();
			throw e;
		}catch (IllegalStateException e) {
			e.printStackTrace();
			// Any I/O or state error is logged and thrown, so the request reports it.
			throw new IOException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
    }

    @Override
    public <T extends Response, E extends Response> E parseError(Request.Future<T, E> requestFuture,
            HttpResponse httpResponse) throws IOException {
        // Error bodies are not read; callers receive null for the error response.
        return null;
    }



}
