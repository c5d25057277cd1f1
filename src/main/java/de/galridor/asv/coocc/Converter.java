package de.galridor.asv.coocc;

/**
 * Turns the 4-byte values of the .idx and .bin files back into ints. The files hold each int in
 * four bytes, highest byte first, as DataOutputStream.writeInt writes it.
 */
public class Converter {

    /**
     * The & 0xff stops bytes above 127 from spreading their sign bits. Bytes 0, 0, 1, 0 give 256.
     */
    public static int bytesToInt(byte[] bytes, int offset) {
        return ((bytes[offset] & 0xff) << 24) | ((bytes[offset + 1] & 0xff) << 16)
                | ((bytes[offset + 2] & 0xff) << 8) | (bytes[offset + 3] & 0xff);
    }

    public static int bytesToInt(byte[] bytes) {
        return bytesToInt(bytes, 0);
    }
}
