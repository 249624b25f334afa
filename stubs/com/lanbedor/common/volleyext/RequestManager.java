/*
 * Stand-in for RequestManager of the maker's common library (com.lanbedor.common.volleyext),
 * which is not published: it holds one Volley request queue, made by the first init().
 */
package com.lanbedor.common.volleyext;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestManager {

	private static RequestQueue mRequestQueue;

	public static synchronized void init(Context context) {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
	}
}
