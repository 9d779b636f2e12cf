/*
 * Converts objects to and from byte arrays with standard Java serialization, logging any failure
 * and returning null instead of throwing.
 */
package com.galrifen.t3i.operate.main;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class Serializer {

    public static byte[] serializeObject(Object o)
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream() ;
        try
        {
            ObjectOutput out = new ObjectOutputStream(bos) ;
            out.writeObject(o);
            // Closing flushes the ObjectOutputStream's buffered data into bos; reading bos before
            // that could give incomplete bytes.
            out.close();
            return bos.toByteArray();
        } catch (IOException ioe)
        {
            Log.e("serializeObject","error", ioe);
            return null;
        }
    }

    public static Object deserializeObject(byte[] b)
    {
        try
        {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b));
            // A null result means either a failed read or a serialized null, and callers cannot
            // tell the two apart.
            Object object = in.readObject();
            in.close();

            return object;
        }
        catch(ClassNotFoundException cnfe)
        {
            Log.e("deserializeObject","class not found error", cnfe);
            return null;
        }
        catch(IOException ioe)
        {
            Log.e("deserializeObject","io error", ioe);
            return null;
        }
    }

}
