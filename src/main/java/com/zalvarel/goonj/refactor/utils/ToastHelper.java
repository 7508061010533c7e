/*
 * Shows long-duration toasts using the Context given at construction, which is kept and reused for
 * each message.
 */
package com.zalvarel.goonj.refactor.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    private Context mContext;

    public ToastHelper(Context context) {
        this.mContext = context;
    }

    public void showToast(String msg){
        Toast.makeText(mContext,msg,Toast.LENGTH_LONG).show();
    }
}
