/** Stand-in for the maker's common library, which cannot be had: the name com.ellerix.commonbase.utils.DateTools that some files import; it is com.ellerix.commonbase.DateTools. */
package com.ellerix.commonbase.utils;

public class DateTools extends com.ellerix.commonbase.DateTools {
}
