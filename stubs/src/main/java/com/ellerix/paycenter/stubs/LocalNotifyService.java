/**
 * Stand-in for the maker's web service that receives pay notices, which cannot be had: it keeps each
 * notice in memory, in the order received, where a test or a run reads them (getNotices), and logs it.
 */
package com.ellerix.paycenter.stubs;

import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.web.api.INotifyService;
import com.ellerix.web.api.request.Notification4PayRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Service
public class LocalNotifyService implements INotifyService {

    private static final Logger log = LoggerFactory.getLogger(LocalNotifyService.class);

    private final List<Notification4PayRequest> notices = new CopyOnWriteArrayList<>();

    @Override
    public ObjectResponse payNotify(Notification4PayRequest request) {
        log.info("<支付通知> {}", request);
        notices.add(request);
        return ResultTools.success();
    }

    public List<Notification4PayRequest> getNotices() {
        return new ArrayList<>(notices);
    }
}
