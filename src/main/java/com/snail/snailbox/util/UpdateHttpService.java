package com.snail.snailbox.util;

import com.xuexiang.xupdate.proxy.IUpdateHttpService;

/**
 * 版本更新的网络请求
 */
public class UpdateHttpService implements IUpdateHttpService {
}
