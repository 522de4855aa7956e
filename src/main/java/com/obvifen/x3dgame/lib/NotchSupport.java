package com.obvifen.x3dgame.lib;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * On Android 9 and later lays the window out into the display cutout and, once the window's
 * insets are known, reports the cutout's top inset in pixels. Without a cutout nothing is reported.
 */
public class NotchSupport {
    private static final NotchSupport instance = new NotchSupport();

    public static NotchSupport getInstance() {
        return instance;
    }

    public void notchsupport(Activity activity, Window window, final NotchSupportCallback callback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(lp);
        window.getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                DisplayCutout cutout = insets.getDisplayCutout();
                if (cutout != null) {
                    callback.cutoutLengthAndroidP(cutout.getSafeInsetTop());
                }
                return view.onApplyWindowInsets(insets);
            }
        });
    }
}
