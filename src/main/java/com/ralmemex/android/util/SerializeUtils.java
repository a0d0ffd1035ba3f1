/*
 * Turns an object graph into Java serialisation bytes and then into one line of Base64, and back
 * again. Both directions use NO_WRAP, so the string has no line breaks and decodes with the same
 * flag.
 */
package com.ralmemex.android.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Java serialisation to and from a Base64 string (for keeping objects in preferences).
 */
public class SerializeUtils {

    /**
     * null if the object cannot be serialised.
     */
    public static String serialize(Object object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            // close flushes the object stream; it has to run before toByteArray, or the last
            // buffered bytes would not be in the array.
            out.close();
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * null if the string is null or not a serialised object of a known class.
     */
    public static Object deserialize(String data) {
        if (data == null) {
            return null;
        }
        try {
            // Bad Base64, corrupt bytes or a class the app does not have all end in the catch
            // below and give null.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.NO_WRAP)));
            try {
                return in.readObject();
            } finally {
                // Closed in finally, so the stream is released even when readObject throws.
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
