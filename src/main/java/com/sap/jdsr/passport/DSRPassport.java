// Stand-in for the passport encoder of the com.sap.jdsr library (absent; see README): lays the fields its callers pass
// out in fixed-width binary form.
package com.sap.jdsr.passport;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import com.sap.jdsr.util.ConvertHelper;

/**
 * A tracing passport in its network form. Numbers are big-endian; strings are ASCII, cut to
 * their field and padded with blanks; a missing id is zeros.
 * <pre>
 * offset length field
 *      0      1 version
 *      1      2 length of the whole passport (218)
 *      3      2 trace flag
 *      5     32 component name
 *     37      2 service
 *     39     32 user id
 *     71     40 action
 *    111      2 action type
 *    113     32 previous component name
 *    145     32 transaction id
 *    177      3 client number
 *    180      2 component type
 *    182     16 root context id
 *    198     16 connection id
 *    214      4 connection counter
 * </pre>
 */
public class DSRPassport {

	private static final int LENGTH = 218;

	private final byte[] netPassport = new byte[LENGTH];

	public DSRPassport(int version, int traceFlag, String componentName, int service, String userId, String action,
			int actionType, String prevComponentName, String transactionId, String clientNumber, int componentType,
			byte[] rootContextId, byte[] connectionId, int connectionCounter) {
		ConvertHelper.int2OneByte(version, netPassport, 0);
		ConvertHelper.int2TwoByte(LENGTH, netPassport, 1);
		ConvertHelper.int2TwoByte(traceFlag, netPassport, 3);
		putString(componentName, 5, 32);
		ConvertHelper.int2TwoByte(service, netPassport, 37);
		putString(userId, 39, 32);
		putString(action, 71, 40);
		ConvertHelper.int2TwoByte(actionType, netPassport, 111);
		putString(prevComponentName, 113, 32);
		putString(transactionId, 145, 32);
		putString(clientNumber, 177, 3);
		ConvertHelper.int2TwoByte(componentType, netPassport, 180);
		putBytes(rootContextId, 182, 16);
		putBytes(connectionId, 198, 16);
		ConvertHelper.int2FourByte(connectionCounter, netPassport, 214);
	}

	/**
	 * @return the passport's bytes (a copy)
	 */
	public byte[] getNetPassport() {
		return netPassport.clone();
	}

	private void putString(String value, int index, int width) {
		Arrays.fill(netPassport, index, index + width, (byte) ' ');
		if (value != null) {
			byte[] bytes = value.getBytes(StandardCharsets.US_ASCII);
			System.arraycopy(bytes, 0, netPassport, index, Math.min(bytes.length, width));
		}
	}

	private void putBytes(byte[] value, int index, int width) {
		if (value != null) {
			System.arraycopy(value, 0, netPassport, index, Math.min(value.length, width));
		}
	}
}
