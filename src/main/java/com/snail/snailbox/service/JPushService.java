/*
 * Subclasses the JPush common service without adding behaviour; everything is inherited.
 */
package com.snail.snailbox.service;

import cn.jpush.android.service.JCommonService;

public class JPushService extends JCommonService {
}
