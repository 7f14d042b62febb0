/*
 * Base receiver that unregisters itself when delivered to a finishing activity. Otherwise it
 * passes each broadcast, together with a pooled Message, to the subclass's onReceived.
 */
package com.runner.org.util.mine;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

public abstract class CcBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context,Intent intent){
		// Activity结束时注销广播
		if(context instanceof Activity && ((Activity)context).isFinishing()){
    		try{
    			// unregisterReceiver throws if this receiver is not registered with that context;
    			// that exception is ignored here.
    			context.unregisterReceiver(this);
    		}catch(Exception e){
    			
    		}
		}else{
				Message msg=Message.obtain();
        		onReceived(context, intent, msg);
		}
	}

	/**
	 * 接收到广播之前所做的操作(为避免页面跳转解析标志（action）后，页面销毁 intent中的bundle无法继续传递这个问题，应该把intent中的bundle先取出放在msg里在handleMessage里解析,如果不是复杂对象用msg.arg1,msg.arg2)
	 * @param context
	 * @param intent
	 * @param msg
	 */
    public abstract void onReceived(Context context, Intent intent, Message msg);

}
