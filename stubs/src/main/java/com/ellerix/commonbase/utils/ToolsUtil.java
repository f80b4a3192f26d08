/** Stand-in for the maker's common library, which cannot be had: the name com.ellerix.commonbase.utils.ToolsUtil that some files import; it is com.ellerix.commonbase.ToolsUtil. */
package com.ellerix.commonbase.utils;

public class ToolsUtil extends com.ellerix.commonbase.ToolsUtil {
}
