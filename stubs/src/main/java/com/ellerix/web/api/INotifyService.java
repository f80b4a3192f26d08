/** Stand-in for the maker's web service (com.ellerix.web), which cannot be had: it receives the pay notices; the bean is com.ellerix.paycenter.stubs.LocalNotifyService. */
package com.ellerix.web.api;

import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.web.api.request.Notification4PayRequest;

public interface INotifyService {

    ObjectResponse payNotify(Notification4PayRequest request);
}
