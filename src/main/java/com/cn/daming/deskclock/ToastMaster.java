package com.cn.daming.deskclock;

import android.widget.Toast;

/**
 * Keeps the last alarm toast so that a new one replaces it instead of queueing behind it.
 */
public class ToastMaster {
    private static Toast sToast;

    private ToastMaster() {
    }

    public static void setToast(Toast toast) {
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = toast;
    }
}
