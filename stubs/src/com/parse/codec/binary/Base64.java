// Stand-in for Parse's bundled copy of commons-codec's Base64 (no served jar holds it): the work
// is handed on to commons-codec.
package com.parse.codec.binary;

public class Base64 {
	public static byte[] decodeBase64(String base64String) {
		return org.apache.commons.codec.binary.Base64.decodeBase64(base64String);
	}

	public static byte[] encodeBase64(byte[] binaryData) {
		return org.apache.commons.codec.binary.Base64.encodeBase64(binaryData);
	}

	public static String encodeBase64String(byte[] binaryData) {
		return org.apache.commons.codec.binary.Base64.encodeBase64String(binaryData);
	}
}
