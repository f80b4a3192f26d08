/** Stand-in for the maker's common library (com.ellerix.commonbase), which cannot be had: the message of each return code the code looks up. */
package com.ellerix.commonbase.constants;

import java.util.HashMap;
import java.util.Map;

public class CodeConstants {

    private static final Map<String, String> NAMES = new HashMap<>();

    static {
        NAMES.put("200", "成功");
        NAMES.put("400", "必填参数为空");
        NAMES.put("402", "参数错误");
        NAMES.put("404", "数据不存在");
        NAMES.put("405", "订单已存在");
        NAMES.put("500", "系统异常");
        NAMES.put("1100", "支付下单失败");
        NAMES.put("1200", "交易失败");
        NAMES.put("2001", "无感支付处理失败");
        NAMES.put("2002", "无感支付异常");
        NAMES.put("2006", "车场支付配置不存在");
        NAMES.put("2100", "无感支付扣费失败");
    }

    public static String getName(String code) {
        return NAMES.get(code);
    }
}
