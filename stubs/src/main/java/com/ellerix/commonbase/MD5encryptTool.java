/** Stand-in for the maker's common library (com.ellerix.commonbase), which cannot be had: MD5 digests. */
package com.ellerix.commonbase;

import org.apache.commons.codec.digest.DigestUtils;

import java.nio.charset.StandardCharsets;

public class MD5encryptTool {

    /** UTF-8 字节的 MD5, 32 位大写十六进制 */
    public static String getMD5(String str) {
        return DigestUtils.md5Hex(str.getBytes(StandardCharsets.UTF_8)).toUpperCase();
    }
}
