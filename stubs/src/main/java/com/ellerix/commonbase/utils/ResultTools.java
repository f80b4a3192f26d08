/** Stand-in for the maker's common library, which cannot be had: the name com.ellerix.commonbase.utils.ResultTools that some files import; it is com.ellerix.commonbase.ResultTools. */
package com.ellerix.commonbase.utils;

public class ResultTools extends com.ellerix.commonbase.ResultTools {
}
