/*
 * Contract for turning bytes into text and that text back into bytes.
 */
package app.crypto;

public interface BinaryTextCodec {
	String encode(byte[] binaryData);

	byte[] decode(String text);
}
