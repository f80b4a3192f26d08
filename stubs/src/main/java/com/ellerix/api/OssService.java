/** Stand-in for the maker's file service (com.ellerix.api.OssService), which cannot be had: files by path; the bean is com.ellerix.paycenter.stubs.LocalOssService. */
package com.ellerix.api;

import com.ellerix.commonbase.domain.response.ObjectResponse;

public interface OssService {

    /** 文件内容 */
    ObjectResponse<byte[]> getOSS2Bytes(String path);
}
