package com.ue.oa.module.connection.sangfor;

import android.content.Intent;

/**
 * [功    能]  双因子认证公共方法
 * @see com.ue.oa.module.connection.sangfor.SangforVPNAuth
 * @see com.ue.oa.module.connection.sangfor.SangforMyActivity
 * @see com.ue.oa.module.connection.sangfor.SangforVPNManager
 *
 */
public interface SimAuthable {
    
    /**
     * 双因子认证 onActivityResult 复用函数
     * 
     * @param requestCode 请求码
     * @param resultCode 返回码
     * @param data 携带的数据
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data);
    
}
