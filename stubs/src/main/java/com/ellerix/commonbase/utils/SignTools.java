/** Stand-in for the maker's common library, which cannot be had: the name com.ellerix.commonbase.utils.SignTools that some files import; it is com.ellerix.commonbase.SignTools. */
package com.ellerix.commonbase.utils;

public class SignTools extends com.ellerix.commonbase.SignTools {
}
