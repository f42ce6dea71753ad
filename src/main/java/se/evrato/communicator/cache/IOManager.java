/*
 * Static helpers that store and load data in the app's private internal files directory. They
 * handle plain strings through a writer, Java-serialized objects through object streams, and
 * deletion by name. Failures are logged through CommunicatorLogger and swallowed. Writes therefore
 * report no result, and reads return null both for a missing file and for a failed read. Streams
 * are closed in finally blocks, and errors while closing are only printed.
 */
package se.evrato.communicator.cache;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;

import se.evrato.communicator.support.droidkit.util.CommunicatorLogger;

public class IOManager {
    private static final String TAG = IOManager.class.getSimpleName();

    public static void writeToFile(Context context, String filename, String data) {
        FileOutputStream fos = null;
        OutputStreamWriter outputStreamWriter = null;
        try {
            // MODE_PRIVATE creates the file or replaces an existing one, and keeps it private to
            // this app.
            fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
            outputStreamWriter = new OutputStreamWriter(fos);
            outputStreamWriter.write(data);
            outputStreamWriter.flush();
        } catch (Exception e) {
            CommunicatorLogger.e(TAG, "Failed writing to " + filename, e);
        } finally {
            try {
                // If openFileOutput threw, both streams are null here.
                if (outputStreamWriter != null) {
                    outputStreamWriter.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void writeObjectToFile(Context context, String filename, Object data) {
        FileOutputStream fos = null;
        ObjectOutputStream out = null;
        try {
            fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
            // data and every object it references must be Serializable; otherwise writeObject
            // throws and the failure is only logged.
            out = new ObjectOutputStream(fos);
            out.writeObject(data);
            out.flush();
        } catch (Exception e) {
            CommunicatorLogger.e(TAG, "Failed writing object to " + filename, e);
        } finally {
            // Errors from flushing or closing are caught separately so they never reach the
            // caller.
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static String readFromFile(Context context, String filename) {
        // getFileStreamPath resolves the name inside the private files directory, and the exists
        // check returns null early instead of letting openFileInput fail.
        File f = context.getFileStreamPath(filename);
        String ret = null;
        if (!f.exists()) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        BufferedInputStream bi = null;

        // Content is copied in chunks of up to 1024 bytes; a 2500-byte file could arrive as 1024,
        // 1024 and 452 bytes before read returns -1.
        byte[] buffer = new byte[1024];

        try {
            bi = new BufferedInputStream(context.openFileInput(filename));
            int bytesRead = -1;
            while ((bytesRead = bi.read(buffer)) != -1) {
                bytes.write(buffer, 0, bytesRead);
            }

            // The bytes are decoded at once, with the platform default charset they were written in.
            ret = bytes.toString();
        } catch (Exception e) {
            CommunicatorLogger.e(TAG, "Failed reading from " + filename, e);
        } finally {
            try {
                // bi is null if openFileInput threw.
                if (bi != null) {
                    bi.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    public static Object readObjectFromFile(Context context, String filename)
            throws IOException {
        // Paths are resolved through the application context, which shares the app's files
        // directory.
        context = context.getApplicationContext();
        File f = context.getFileStreamPath(filename);
        Object ret = null;
        if (!f.exists()) {
            return null;
        }

        FileInputStream fis = null;
        ObjectInputStream ois = null;

        try {
            fis = context.openFileInput(filename);
            ois = new ObjectInputStream(fis);

            // The object's class must be loadable and match the stream's serialVersionUID;
            // otherwise readObject throws, the error is logged and null is returned.
            ret = ois.readObject();
        } catch (Exception e) {
            CommunicatorLogger.e(TAG, "Failed reading object from " + filename, e);

        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (ois != null) {
                    ois.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return ret;
    }

    public static void deleteFile(Context context, String filename) {
        // Context.deleteFile returns false when nothing was deleted; that result is ignored, so
        // deleting a missing file does nothing and reports nothing.
        context.deleteFile(filename);
    }
}
