package com.ellerix.paycenter.service;

public interface INotificationService {

    /**
     * Handles one notice: its content (or the order number it names), the pid and the park code; returns the reply.
     */
    String doNotification(String content, String pid, String parkCode) throws Exception;

}
