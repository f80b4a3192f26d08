/*
 * Serializable Lombok data holder for tracking URLs, a landing page and nested image details.
 */
package com.ellerix.paycenter.domain.normalpay.response;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class YzAdvertResponse implements Serializable {

    private List<String> trackUrl;

    private String landingPage;

    private YzAdvertDetailResponse creativeImg;
}
