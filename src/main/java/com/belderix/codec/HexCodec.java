package com.belderix.codec;

/**
 * Hex text to bytes.
 */
public class HexCodec {

    /** "0a1b" gives {0x0a, 0x1b}; two hex digits per byte. */
    public static byte[] toBytes(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }
}
