/** Stand-in for the maker's common library (com.ellerix.commonbase), which cannot be had: the return codes the code names; their messages are in CodeConstants. */
package com.ellerix.commonbase.constants;

public enum CodeConstantsEnum {
    SUCCESS("200"),
    ERROR("500"),
    ERROR_404("404"),
    ERROR_405("405"),
    ERROR_1100("1100"),
    ERROR_2001("2001"),
    ERROR_2002("2002"),
    ERROR_2006("2006"),
    ERROR_2100("2100");

    private final String code;

    CodeConstantsEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
