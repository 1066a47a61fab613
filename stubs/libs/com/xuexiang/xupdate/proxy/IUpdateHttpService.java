// Stand-in for XUpdate (com.xuexiang.xupdate), not served here: the app's update HTTP service
// type; the stand-in never calls it, so it declares no methods.
package com.xuexiang.xupdate.proxy;

public interface IUpdateHttpService {
}
