/*
 * Single shared manager that puts the FloatView on screen as an overlay window and passes new
 * values to it. On construction it checks the overlay permission; without it, no view is created
 * and a dialog offers the app-details and overlay-permission settings screens. The first
 * getInstance call must pass a real Activity, since later callers such as PingService pass null
 * and rely on the cached instance. showFloatViewOnWindow adds the view once and installs a drag
 * handler that moves the window by changing the shared mParams. SetFloatData updates the label,
 * and SetPingMessage appends a CSV row through LogWriter.
 */
package com.fenmera.tools.ping;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.fenmera.tools.NetUtils;

public class FloatViewManager {
    /**
     * Cached for the whole process; the Activity from the call that created it is kept until
     * showFloatViewOnWindow clears this field.
     */
    private static FloatViewManager instance;
    private Activity mContext;
    /**
     * True only when the overlay permission was already granted when the manager was built.
     */
    boolean Init = false;
    /**
     * SetFloatData calls handleMessage directly rather than sending the message, so this code runs
     * on the caller's thread; FloatView.SetPing then moves the update to the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 在接收到消息后更新Text文本内容; without overlay permission there is no view to update.
            if (mFloatView != null) {
                mFloatView.SetPing(msg.obj.toString());
            }
        }
    };
    private FloatView mFloatView;
    private WindowManager mWindowManager;
    WindowManager.LayoutParams mParams = null;

    /**
     * Without the permission, mFloatView and mWindowManager stay null, and the dialog is shown on
     * the UI thread because this constructor may run on another one.
     */
    private FloatViewManager(Activity context) {
        mContext = context;
        if(HasOverlayPermission())
        {
            mFloatView = new FloatView(mContext);
            mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Init=true;
        }
        else
        {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    String nameText = "com.taldaza.FenmeraMoba.TestNet需要悬浮窗权限，前往设置";
                    builder.setMessage(nameText)
                            .setNegativeButton("前往应用详情页", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                            Uri.fromParts("package", context.getPackageName(), null));
                                    // Both buttons use request code 10, so the activity cannot
                                    // tell from the code alone which settings screen has returned.
                                    context.startActivityForResult(intent, 10);
                                }
                            })
                            .setNeutralButton("前往悬浮窗权限页", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                            Uri.fromParts("package", context.getPackageName(), null));
                                    context.startActivityForResult(intent, 10);
                                }
                            });
                    AlertDialog dialog = builder.create();
                    dialog.show();//弹出窗体
                }
            });
        }
    }
    public void SetFloatData(String msg)
    {
        Message msgd = new Message();
        // what is never read by the handler; only obj is used.
        msgd.what = 1;
        msgd.obj = msg;
        handler.handleMessage(msgd);
    }
    public void SetPingMessage(String msg)
    {
        // On devices below API 26 nothing is logged at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The cellular level from NetUtils is replaced by the Wi-Fi level when the network
            // state reads "wifi" in any case; e.g. msg "t,35,40,41,38", level 3, state "WIFI"
            // gives the row "t,35,40,41,38,3,WIFI".
            int level = NetUtils.SignalLevel;
            if (NetUtils.getNetworkState(mContext).toLowerCase().equals("wifi")) {
                level = NetUtils.getNetworkWifiLevel(mContext);
            }
            // Passing null works only if LogWriter was created earlier with an Activity, because
            // the Activity is used only on first creation.
            LogWriter.Instance(null).PutData(msg + "," + level+","+NetUtils.getNetworkState(mContext));
        }
    }
    boolean HasOverlayPermission()
    {
        // Before API 23 the overlay permission is granted at install time, so true is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(mContext);
        }
         return true;
    }
    public static FloatViewManager getInstance(Activity activity) {
        if (instance == null) {
            Log.d("Showfloat", "getInstance: ");
            instance = new FloatViewManager(activity);
        }
        return instance;
    }
    private void SetPing(int num)
    {
        mFloatView.SetPing(""+num);
    }
    public static boolean ShowWindow(Activity activity) {
        // Creates the manager on the first call, then shows the view.
        return getInstance(activity).showFloatViewOnWindow();
    }
    public boolean showFloatViewOnWindow() {
         {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            // No view means the permission was missing at construction; clearing the singleton
            // makes the next getInstance build a new manager and check the permission again, e.g.
            // after the user comes back from settings.
            if (mFloatView == null) {
                instance = null;
                return false;
            }
            if (mFloatView.getParent() != null) {
                // Already shown: adding the same view again would throw.
                return true;
            }
            params.width = mFloatView.getFloatWidth();
            params.height = mFloatView.getFloatHeight();
            // 设置FLOAT VIEW在窗口中的位置
            params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            params.x = 0;
            params.y = 0;
            // type设置成 TYPE_SYSTEM_ALERT., FLAG_NOT_FOCUSABLE
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            // A non-focusable window lets key input and focus stay with the windows behind it.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            params.format = PixelFormat.RGBA_8888;
            // API 26 and above only accept TYPE_APPLICATION_OVERLAY for app overlays, so the
            // earlier assignment is replaced here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
            // Kept in a field so the touch handler changes the same params object the window was
            // added with.
            mParams = params;
            mWindowManager.addView(mFloatView,params);

            mFloatView.setOnTouchListener(new View.OnTouchListener() {
                private float initialTouchX, initialTouchY;
                private int initialX, initialY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        // The start position of both the window and the finger is recorded so that
                        // each move is applied relative to where the drag began.
                        case MotionEvent.ACTION_DOWN:
                            // 获取控件的当前位置
                            initialX = mParams.x;
                            initialY = mParams.y;
                            // 获取触摸点的初始位置
                            initialTouchX = event.getRawX();
                            initialTouchY = event.getRawY();
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            // 更新控件的位置
                            mParams.x = initialX + (int) (event.getRawX() - initialTouchX);
                            mParams.y = initialY + (int) (event.getRawY() - initialTouchY);
                            mWindowManager.updateViewLayout(mFloatView, mParams);
                            return true;
                    }
                    // Other actions, including ACTION_UP, are not consumed.
                    return false;
                }
            });
        }
        return true;
    }
}
