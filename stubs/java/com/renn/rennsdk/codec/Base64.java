// Stand-in for the Renren SDK's Base64 codec: standard Base64 without line breaks, via java.util.Base64.
package com.renn.rennsdk.codec;

public class Base64 {
    public static byte[] encodeBase64(byte[] data) {
        return java.util.Base64.getEncoder().encode(data);
    }
}
