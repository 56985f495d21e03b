package com.sap.jdsr.util;

/**
 * Helper class for converting byte arrays to java data types and viceversa
 * 
 */
public class ConvertHelper {

	private static final char[] HEXCHARS = { '0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F' };
	private static final int HEXRADIX = HEXCHARS.length;

	/**
	 * copies least significant byte of 'value' into 'array' at index 'index'
	 * 
	 * @param value
	 * @param array
	 * @param index
	 */
	public static void int2OneByte(int value, byte[] array, int index) {
		// Only the low 8 bits are stored and higher bits are dropped, e.g. 300 (0x12C) is written
		// as 0x2C = 44.
		array[index] = (byte) (0x00FF & value);
	}

	/**
	 * Writes big-endian, high byte first, e.g. 0x1234 gives array[index]=0x12 and
	 * array[index+1]=0x34. Bits above 16 are dropped, and index+1 must be inside the array.
	 */
	public static void int2TwoByte(int value, byte[] array, int index) {
		array[index] = (byte) (0x00FF&(value>>8));
		array[index+1] = (byte) (0x00FF & value);
	}
	
	/**
	 * copies an int (4 bytes, 32 bit) into 'array' starting at index 'index'
	 * 
	 * @param value
	 * @param array
	 * @param index
	 */
	public static void int2FourByte(int value, byte[] array, int index) {
		// Big-endian: the most significant byte goes to 'index', the least significant to
		// 'index+3'. All four slots must exist.
		array[index] = (byte) (0x00FF & (value>>24));
		array[index+1] = (byte) (0x00FF & (value>>16));
		array[index+2] = (byte) (0x00FF & (value>>8));
		array[index+3] = (byte) (0x00FF & value);
	}

	/**
	 * returns int (width = one byte, positive) from array starting at index 'index'
	 * wraps two's complement byte values
	 *  
	 * @param array
	 * @param index
	 */
	public static int oneByte2Int(byte[] array, int index) {
		// Result is always in 0..255, e.g. byte 0xFF (-1) gives 255.
		int result = array[index];
		// negative byte values must now be interpreted unsigned byte
		if (result < 0)
			result = 256 + result;
		return result;
	}

	public static int twoByte2Int(byte[] array, int index) {
		int result = array[index];
		// negative byte values must now be interpreted unsigned byte
		if (result < 0)
			result = 256 + result;
		// Shifts the high byte into place, e.g. bytes 0x01,0x02 give 1*256+2 = 258. The result is
		// always in 0..65535.
		result *= 256;
		int tmp = array[index+1];
		if (tmp < 0)
			tmp = 256 + tmp;
		result += tmp;
		return result;
	}
	
	/**
	 * returns a positive int (= unsigned hex data) from array starting at index 'index'
	 * wraps two's complement byte values
	 * 
	 * @param array
	 * @param index
	 */
	public static int fourByte2Int(byte[] array, int index) {
		// With a first byte of 0x80 or above, the last multiply overflows 32 bits and the result
		// is that bit pattern read as a negative int, e.g. FF FF FF FF gives -1.
		int result = array[index];
		// negative byte values must now be interpreted unsigned byte
		if (result < 0)
			result = 256 + result;
		for (int i=1; i<4; i++) {
			result *= 256;
			int tmp = array[index+i];
			if (tmp < 0)
				tmp = 256 + tmp;
			result += tmp;
		}
		return result;
	}

	/**
	 * returns a string representation of all the bytes in the given byte array.
	 * Each byte is converted in two hex chars
	 *  
	 * @param bytes
	 * @return
	 */
	public static String byteArrayToHex(byte[] bytes) {
		// null gives null, and an empty array gives an empty string.
		if (bytes != null) {
			char[]	hexByte = new char[bytes.length*2];
			int hexIndex = 0;
			for (int i=0; i<bytes.length; i++, hexIndex++) {
				hexIndex = i*2;
				// Masking before the shift keeps sign extension out, so 'high' is always 0..15,
				// e.g. byte -1 becomes "FF".
				int high = (0xF0 & bytes[i]) >> 4;
				hexByte[hexIndex] = HEXCHARS[high];
				hexByte[hexIndex+1] = HEXCHARS[(0x0F&bytes[i])];
			}
			return new String(hexByte);
		}
		else
			return null;
	}

	/**
	 * inverse of byteArrayToHex()
	 * converts a string in hex from to a byte array.
	 * returns null, if string is not a valid hex dump
	 * 
	 * @param hex
	 * @return
	 */
	public static byte[] hexToByteArray(String hex) {
		// Upper-casing lets lowercase digits pass the lookup. A null argument throws
		// NullPointerException here.
		hex = hex.toUpperCase();
		int length = hex.length();
		// Sized for full pairs. An odd length is rejected after the loop, and an empty string
		// yields an empty array.
		byte[] bytes = new byte[length/2];
		char[] charArray = hex.toCharArray(); 
		int index = 0;
		int testindex = 0;
		int hexval = 0;
		for (int i = 0; i < length; i++) {
			int tempvalue = indexOfHex(charArray[i]);
			if (tempvalue<0) {
				// byte array is no valid hex dump
				return null;
			}
			else	
				if (testindex == 0) {
					testindex++;
					hexval = tempvalue;
				}
				else {
					hexval <<= 4;
					hexval |= tempvalue;
					bytes[index++] = (byte) hexval;
					testindex = 0;
				}
		}
		// A dangling half pair means odd length, so null is returned.
		if (testindex == 0)
			return bytes;
		else
			return null;
	}

	/**
	 * returns index of the given char in the array of hex characters; -1 if not a valid hex-char
	 * 
	 * @param test
	 * @return
	 */
	private static int indexOfHex(char test) {
		// Linear search over the 16 uppercase digits; lowercase chars return -1, so callers
		// upper-case first.
		for (int i=0; i<HEXRADIX; i++) {
			if (test==HEXCHARS[i])
				return i;
		}
		return -1;
	}

	/**
	 * format a traceid to java mobile traceid standard
	 * @param traceId traceId received from header sap-trace-id
	 * @return traceId formatted traceid or null in case of invalid traceid
	 */
	public static String formatTraceGuid(String traceId) {
		// Example: "ab12" becomes "AB12" followed by 28 zeros. A 40-char hex id keeps its first 32
		// chars. null, empty or any non-hex char in the first 32 gives null.
		if (traceId == null)
			return null;
		else {
			// cut traceId to at most 32 chars and check that all of them are hex chars
			int length = traceId.length();
			
			if (length == 0)
				return null;
			if (length > 32)
				traceId = traceId.substring(0, 32);
			traceId = traceId.toUpperCase();
			for (int i=0; i<traceId.length(); i++) {
				if (indexOfHex(traceId.charAt(i))==-1)
					return null;
			}
			
			// pad a shorter traceId with zeros up to 32 chars
			StringBuilder stringBuffer = new StringBuilder(traceId);
			// 'length' is the length before truncation, so padding happens only when the input had
			// fewer than 32 chars.
			if (length < 32) {
				for (int i=0; i<(32 - length); i++)
					stringBuffer.append("0");
			}
			return stringBuffer.toString();
		}
	}
}
