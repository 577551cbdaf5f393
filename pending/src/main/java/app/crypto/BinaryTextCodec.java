package app.crypto;

/**
 * Two-way mapping between text and bytes: encode yields bytes, decode yields text.
 */
public interface BinaryTextCodec {
	byte[] encode(String text);

	String decode(byte[] binaryData);
}
