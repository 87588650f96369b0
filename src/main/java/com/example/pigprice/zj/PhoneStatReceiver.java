/*
 * On each broadcast it receives, removes the overlay text view it added last time and, unless the
 * intent's phone-state extra is idle, adds a new full-screen system-overlay TextView through the
 * window manager. It also prints the msg extra and inflates a layout.
 */
package com.example.pigprice.zj;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.pigprice.R;

public class PhoneStatReceiver extends BroadcastReceiver{
 
        // 悬浮窗口：每次广播都是新的接收器对象，留在静态变量中，下次广播时才能移除
        private static TextView tv;
 
        private WindowManager wm;
 
        @Override
        public void onReceive(Context context, Intent intent) {
                String msg = intent.getStringExtra("msg");
                System.out.println("msg=========================="+msg);
                // The window service is taken from the application context.
                wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                // A full-screen system overlay that is not focusable, so it never takes key input.
                params.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
                params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL  ;  
                params.width = WindowManager.LayoutParams.FILL_PARENT;
                params.height = WindowManager.LayoutParams.FILL_PARENT;
                params.format = PixelFormat.RGBA_8888;
                
                // Removal runs before the idle check, so an idle broadcast still clears a window
                // left by an earlier one.
                if (tv != null) {
                        wm.removeView(tv);
                        tv = null;
                }
                // 通话结束：不再显示
                if (TelephonyManager.EXTRA_STATE_IDLE.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
                        return;
                }
                tv = new TextView(context);
                
                tv.setText("这是悬浮窗口，\n来电号码：\n保密");
                 // Its reference stays in the static field so the next broadcast can remove it.
                 wm.addView(tv, params);
 
LayoutInflater inflater = LayoutInflater.from(context);
                                //这里加载自定义的布局
System.out.println("1111111111111111111111111111");
LinearLayout layout = (LinearLayout) inflater
        .inflate(R.layout.login_dialog, null);
System.out.println("22222222222222222222222222222");

      
        }
 
}
