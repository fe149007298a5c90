/*
 * Detects a device's SmartBar by asking the platform through reflection first and falling back to
 * known device names. It also hides the navigation bar through system UI flags.
 */
package com.norrono.library.util;

import android.os.Build;
import android.view.View;

import java.lang.reflect.Method;

/**
 * 魅族 SmartBar（虚拟按键栏）
 */
public class SmartBarUtil {

    public static boolean hasSmartBar() {
        try {
            // 新型号可用反射调用Build.hasSmartBar()
            Method method = Class.forName("android.os.Build").getMethod("hasSmartBar");
            return ((Boolean) method.invoke(null)).booleanValue();
        } catch (Exception e) {
            // Reached only when Build.hasSmartBar is absent or fails; mx2 gives true, and every
            // other device gives false.
            if (Build.DEVICE.equals("mx2")) {
                return true;
            } else if (Build.DEVICE.equals("mx") || Build.DEVICE.equals("m9")) {
                return false;
            }
        }
        return false;
    }

    /**
     * 通过系统UI标志隐藏导航栏
     */
    public static void hide(View decorView) {
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }
}
