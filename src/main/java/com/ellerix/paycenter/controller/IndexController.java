/*
 * Serves the root path for any HTTP method, returning the constant text hello whatever the params
 * value.
 */
package com.ellerix.paycenter.controller;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class IndexController {

    @RequestMapping("/")
    public String index(@RequestParam(defaultValue = "首页跳转") String params) {
        return "hello";
    }


}
