/*
 * Static helpers for byte order, byte-array packing and temperature units. The hton methods
 * reorder a value's bytes only on a little-endian platform, the byte-array methods use big-endian
 * order, and the rest convert between Celsius and Fahrenheit.
 */
package com.galrifen.t3i.operate.main;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Converter {
    public static short hton(short value) {
        ByteOrder bo = ByteOrder.nativeOrder();
        if(bo==ByteOrder.LITTLE_ENDIAN) {
            // On a little-endian platform the two bytes swap; for example, 0x1234 becomes 0x3412.
            return (short)((0x0000FF00 & value) >> 8 | (0x000000FF & value) << 8);
        }
        return value;
    }
    public static byte[] hton_bytes(short value) {
        // Built from shifts, so the result is {high, low} on any platform; for example, 0x1234
        // gives {0x12, 0x34}.
        return new byte[] {(byte) ((value >> 8) & 0xFF), (byte) (value & 0xFF)};
    }
    public static int hton(int value) {
        ByteOrder bo = ByteOrder.nativeOrder();
        int result = value;
        if(bo==ByteOrder.LITTLE_ENDIAN) {
            // Example: 0x11223344 becomes 0x44332211. The top byte uses >>> so its sign bit does
            // not spread.
            result = (value & 0xFF000000) >>> 24
                    | (value & 0x00FF0000) >> 8
                    | (value & 0x0000FF00) << 8
                    | (value & 0x000000FF) << 24;
        }
        return result;
    }
    public static byte[] hton_bytes(int value) {        
        byte[] arr = new byte[4];
        arr[0] = (byte) (value >>> 24);
        arr[1] = (byte) (value >>> 16);
        arr[2] = (byte) (value >>> 8);
        arr[3] = (byte) value;
        
        return arr;
    }
    public static long hton(long value) {
    	ByteOrder bo = ByteOrder.nativeOrder();
        if(bo==ByteOrder.LITTLE_ENDIAN) {
        	return (value & 0xFF00000000000000L) >>> 56
            | (value & 0x00FF000000000000L) >> 40
            | (value & 0x0000FF0000000000L) >> 24
            | (value & 0x000000FF00000000L) >> 8 
            | (value & 0x00000000FF000000L) << 8
            | (value & 0x0000000000FF0000L) << 24
        	| (value & 0x000000000000FF00L) << 40
        	|(value & 0x00000000000000FFL) << 56;
        }
        return value;    	
    }
    public static byte[] hton_bytes(long value) {        
        byte[] b = new byte[8];
    	// On little-endian, swapping and then writing in native order cancel out; on big-endian
    	// neither step changes anything. Either way the bytes come out most significant first.
    	value = hton(value);
    	ByteBuffer buf = ByteBuffer.wrap(b).order(ByteOrder.nativeOrder());
    	buf.putLong(value);    	
    	return b;
    }
    public static float bytearray2float(byte bb[]){
        // Reads four big-endian bytes starting at index 2, so bb needs at least 6 bytes.
        ByteBuffer buf = ByteBuffer.wrap(bb, 2, 4);
        return buf.getFloat();
    }
    public static byte[] InttoByteArray(int iSource) {
        return ByteBuffer.allocate(4).putInt(iSource).array();
    }
    public static int IntfromByteArray(byte[] bytes, int offset) {
        int result = 0;
        try {
            // The first byte is left unmasked because its sign lands in the top bits anyway; for
            // example, {0,0,1,2} at offset 0 gives 258.
            result = bytes[offset + 0] << 24 | (bytes[offset + 1] & 0xFF) << 16 | (bytes[offset + 2] & 0xFF) << 8 | (bytes[offset + 3] & 0xFF);
        } catch (Exception ex) {
            // A short array, a bad offset or a null array all give 0, which looks the same as a
            // real zero.
            result = 0;
        }
        return result;
    }   
    public static byte[] float2ByteArray (float value) { 
        return ByteBuffer.allocate(4).putFloat(value).array();
    }
    public static byte[] long2ByteArray (long value) { 
        return ByteBuffer.allocate(8).putLong(value).array();
    }
    public static short ByteArray2Short (byte[] value) {
    	return ByteBuffer.wrap(value).order(ByteOrder.BIG_ENDIAN).asShortBuffer().get();
    }
    public static byte[] Short2ByteArray (short value) {    	
    	byte[] bytes = new byte[2];
    	ByteBuffer.wrap(bytes).order(ByteOrder.BIG_ENDIAN).asShortBuffer().put(value);
		return bytes;
    }
    public static float Celcius2Fahrenheit(float celciusVal){
        // Example: 100 gives 212.
        return (9 * celciusVal) / 5 + 32;
    }
    public static float celciusToFahrenheit(float degCelcius) {
        return (9 * degCelcius / 5) + 32;
    }

    public static float fahrenheitToCelcius(float degFahrenheit) {
        // Example: 212 gives 100.
        return ((degFahrenheit - 32) * 5) / 9;
    }
}
