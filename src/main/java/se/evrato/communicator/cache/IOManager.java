package se.evrato.communicator.cache;

import android.content.Context;

import java.io.BufferedInputStream;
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

    /**
     * Text is written with the platform default charset; data is only in app-private storage
     * because of MODE_PRIVATE.
     */
    public static void writeToFile(Context context, String filename, String data) {
        FileOutputStream fos = null;
        OutputStreamWriter outputStreamWriter = null;
        try {
            fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
            outputStreamWriter = new OutputStreamWriter(fos);
            outputStreamWriter.write(data);
            outputStreamWriter.flush();
        } catch (Exception e) {
        } finally {
            try {
                // If openFileOutput threw, both streams are null here and this close throws
                // NullPointerException, which the IOException catch does not handle.
                outputStreamWriter.close();
                fos.close();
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
            out = new ObjectOutputStream(fos);
            out.writeObject(data);
            out.flush();
        } catch (Exception e) {
            CommunicatorLogger.e(TAG, "Failed writing object to " + filename, e);
        } finally {
            try {
                // Closing out also closes fos, so the second close is on an already-closed stream.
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
        File f = context.getFileStreamPath(filename);
        String ret = null;
        if (!f.exists()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();

        BufferedInputStream bi = null;

        byte[] buffer = new byte[1024];

        try {
            bi = new BufferedInputStream(context.openFileInput(filename));
            int bytesRead = -1;
            while ((bytesRead = bi.read(buffer)) != -1) {
                // Each 1024-byte chunk is decoded on its own, so a multi-byte character split
                // across chunks is decoded wrongly.
                sb.append(new String(buffer, 0, bytesRead));
            }

            ret = sb.toString();
        } catch (Exception e) {
        } finally {
            try {
                // bi is null if openFileInput threw, making this close throw NullPointerException.
                bi.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    public static Object readObjectFromFile(Context context, String filename)
            throws IOException {
        // Switches to the application context so a short-lived context passed in is not used for
        // file access.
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
        context.deleteFile(filename);
    }
}
