/** Stand-in for the maker's cloud center (com.ellerix.cloudcenter), which cannot be had: a park as ParkService answers it. */
package com.ellerix.cloudcenter.domain.park;

import lombok.Data;

import java.io.Serializable;

@Data
public class Park implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String parkCode;

    private String parkName;

    /** 车位数 */
    private Integer totalPark;
}
