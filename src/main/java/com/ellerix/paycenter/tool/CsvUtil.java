/*
 * Reads a UTF-8 CSV file into beans through Hutool's CSV reader.
 */
package com.ellerix.paycenter.tool;

import cn.hutool.core.io.FileUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * CSV 工具
 */
public class CsvUtil {

    /** 首行为标题行, 按标题名填入 clazz 的同名属性, 每行一个对象 */
    public static <T> List<T> parseCsvToBean(File file, Class<T> clazz) {
        // The whole file is read into the returned list at once.
        return cn.hutool.core.text.csv.CsvUtil.getReader().read(FileUtil.getReader(file, StandardCharsets.UTF_8), clazz);
    }
}
