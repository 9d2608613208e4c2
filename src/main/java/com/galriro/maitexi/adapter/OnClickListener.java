/*
 * Callback that adapters use to hand a row's view, position and data to their host.
 */
package com.galriro.maitexi.adapter;

import android.view.View;

public interface OnClickListener {
    enum Type {
        POST, GET, type_1, type_2, type_3, type_4, type_5, type_6, type_7, type_8
    }

    void callback(View view, Object object, Type type, Object... args);
}
