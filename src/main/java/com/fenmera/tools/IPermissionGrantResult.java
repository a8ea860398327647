/*
 * Declares one callback that receives a count of granted permissions and a message.
 */
package com.fenmera.tools;

public interface IPermissionGrantResult {

    // 权限获取回调
    public void Callback(int userGrantCount,String message);
}
