package com.ellerix.paycenter.service;

public interface INotificationService {

    /**
     * Sends one notification of the given type for a request number and time, returning the reply.
     */
    String doNotification(String requestNo, String requestTime, String notifyType) throws Exception;

}
