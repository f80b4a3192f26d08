/**
 * Stand-in for the maker's common library (com.ellerix.commonbase), which cannot be had: pay types.
 * The *_PAY codes are what ParkService.selectGroupPayType answers for a park; the NO_SEN_* codes are
 * the noSenseType of a no-sense (autopay) request.
 */
package com.ellerix.commonbase.constants;

public enum PlatformPayType {
    WX_ALI_PAY("1"),
    CCB_PAY("2"),
    ABC_PAY("3"),
    PARKING_PAY("4"),
    YZ_PAY("5"),
    GS_PAY("6"),
    FJ_PAY("7"),
    NO_SEN_UNION_PAY("11"),
    NO_SEN_ABC_PAY("12"),
    NO_SEN_CCB_PAY("13"),
    NO_SEN_GANSU_PAY("14"),
    NO_SEN_ZFB_PAY("15");

    private final String code;

    PlatformPayType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
