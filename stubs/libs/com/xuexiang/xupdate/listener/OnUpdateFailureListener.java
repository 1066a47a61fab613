// Stand-in for XUpdate (com.xuexiang.xupdate), not served here: update failure callback.
package com.xuexiang.xupdate.listener;

import com.xuexiang.xupdate.entity.UpdateError;

public interface OnUpdateFailureListener {
    void onFailure(UpdateError error);
}
