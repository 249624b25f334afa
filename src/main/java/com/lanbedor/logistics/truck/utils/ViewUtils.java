/*
 * Detaches a view from its parent; a null view, or a parent that is not a ViewGroup, leaves
 * everything unchanged.
 */
package com.lanbedor.logistics.truck.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * 描述：View工具类
 */
public class ViewUtils {

    /**
     * 把自身从父View中移除
     */
    public static void removeSelfFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
