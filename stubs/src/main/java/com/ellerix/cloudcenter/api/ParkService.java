/** Stand-in for the maker's cloud center (com.ellerix.cloudcenter), which cannot be had: its park service; the bean is com.ellerix.paycenter.stubs.LocalParkService. */
package com.ellerix.cloudcenter.api;

import com.ellerix.cloudcenter.domain.park.Park;
import com.ellerix.commonbase.domain.response.ObjectResponse;

import java.util.List;

public interface ParkService {

    ObjectResponse<Park> findByParkId(Long parkId);

    ObjectResponse<Park> findByParkCode(String parkCode);

    /** 某类型的全部车场 */
    ObjectResponse<List<Park>> parkListByType(Integer type);

    /** 车场所属集团的支付方式, PlatformPayType 的 code */
    ObjectResponse<String> selectGroupPayType(String parkCode);
}
