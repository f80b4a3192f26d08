/** Stand-in for the maker's common library (com.ellerix.commonbase), which cannot be had: string helpers. */
package com.ellerix.commonbase;

public class ToolsUtil {

    /** 非 null 且非空白 */
    public static boolean isNotNull(String str) {
        return str != null && !str.trim().isEmpty();
    }

    public static String toUpperCaseFirstOne(String str) {
        if (str == null || str.isEmpty() || Character.isUpperCase(str.charAt(0))) {
            return str;
        }
        return Character.toUpperCase(str.charAt(0)) + str.substring(1);
    }
}
