/** Stand-in for the maker's common library, which cannot be had: the name com.ellerix.commonbase.utils.JsonTools that some files import; it is com.ellerix.commonbase.JsonTools. */
package com.ellerix.commonbase.utils;

public class JsonTools extends com.ellerix.commonbase.JsonTools {
}
