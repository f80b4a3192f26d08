/*
 * Looks up a car's status from a FindCarStatusRequest and returns it wrapped in an untyped
 * ObjectResponse.
 */
package com.ellerix.paycenter.service;

import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.paycenter.domain.autopay.request.FindCarStatusRequest;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;

public interface IFindCarStatusService {

    /**
     * The declared exceptions are the ones java.beans introspection and reflective calls throw, so
     * every caller must handle all three.
     */
    ObjectResponse findCarStatus(FindCarStatusRequest request) throws IllegalAccessException, IntrospectionException, InvocationTargetException;
}
