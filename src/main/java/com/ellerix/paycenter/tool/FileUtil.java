/*
 * Downloads a URL to a local file through Hutool's HTTP utility.
 */
package com.ellerix.paycenter.tool;

import cn.hutool.http.HttpUtil;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {

    /** 下载网络文件到 path */
    public static void downloadNet(String url, String path) {
        HttpUtil.downloadFile(url, new File(path));
    }
}
