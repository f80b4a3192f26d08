/** Stand-in for the maker's common library (com.ellerix.commonbase), which cannot be had: unique ids. */
package com.ellerix.commonbase;

import java.util.UUID;

public class UUIDTools {

    private static final char[] CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".toCharArray();

    /** 32 位无连字符 UUID */
    public static String getUuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** 8 位短 UUID: UUID 的每 4 位十六进制取一个字母或数字 */
    public static String generateShortUuid() {
        String uuid = getUuid();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            int x = Integer.parseInt(uuid.substring(i * 4, i * 4 + 4), 16);
            sb.append(CHARS[x % CHARS.length]);
        }
        return sb.toString();
    }
}
