/*
 * Posts JSON bodies built from parameter maps to URLs through one Volley request queue per
 * instance, reads the returned code/result envelope, and loads images into views, some through an
 * in-memory LRU bitmap cache. Callers construct it with a context and a tag and may then set
 * custom headers, a loading view and a failure callback. Those fields are read only when a request
 * runs or builds its headers, and each is optional. The three JSON senders differ in how they
 * drive the loading view and in what they pass to the VolleyCallback. Every JSON request and the
 * single-view image request carry the tag, so cancelRequest can drop them together.
 */
package com.lanbedor.logistics.truck.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.lanbedor.logistics.truck.view.LoadingView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：volley工具类
 */
public class VolleyTools {

    /**
     * Created by Volley.newRequestQueue in the constructor, so each VolleyTools owns a separate
     * queue, image loader and cache.
     */
    private RequestQueue mRequestQueue;
    private ImgCache mImgCache;
    private ImageLoader mImageLoader;
    private Context mContext;
    /**
     * Set on every JSON request and on requests from the three-argument displayImg; cancelRequest
     * cancels by this value, and Volley rejects cancelAll with a null tag.
     */
    private String TAG;
    /**
     * Merged after the default Content-Type in each getHeaders, so an entry with that key replaces
     * the default. The field is read when the headers are built, so swapping the map affects
     * requests that have not yet been sent.
     */
    private Map<String, String> mCusHearders;
    /**
     * Optional; when null, every loading-view step is skipped.
     */
    private LoadingView mLoadingView;
    /**
     * Optional; when null, failures end with a toast only.
     */
    private FailCallBack mFailCallBack;

    public VolleyTools(Context context, String activityTag) {
        mRequestQueue = Volley.newRequestQueue(context);
        mImgCache = new ImgCache();
        mImageLoader = new ImageLoader(mRequestQueue, mImgCache);
        this.mContext = context;
        this.TAG = activityTag;
    }

    /**
     * 自定义请求头
     *
     * @param cusHeaders
     */
    public void setCusHearders(Map<String, String> cusHeaders) {
        mCusHearders = cusHeaders;
    }

    /**
     * 设置加载进度条
     *
     * @param loadingView
     */
    public void setLoadView(LoadingView loadingView) {
        mLoadingView = loadingView;
    }

    /**
     * 设置失败请求回调函数
     *
     * @param failCallBack
     */
    public void setFailCallback(FailCallBack failCallBack) {
        this.mFailCallBack = failCallBack;
    }

    /**
     * 提交数据
     *
     * @param url
     * @param callBack
     */
    public void submitData(String url, HashMap<String, Object> params, VolleyCallback callBack) {

        // Uses isRead false, so a failure returns the view to LOAD_SUCCESS_MODE rather than
        // showing a failure state, and isBackground true with an empty loading message.
        sendRequest(false, true, "", url, params, callBack);
    }

    /**
     * 获取数据
     *
     * @param url
     * @param callBack
     */
    public void requestData(String url, HashMap<String, Object> params, VolleyCallback callBack) {
        // Uses isRead true, so any failure leaves the view in LOAD_FAIL_MODE, and passes
        // isBackground false with a loading message.
        sendRequest(true, false, "正在加载", url, params, callBack);
    }

    /**
     * 普通请求
     */
    public void sendRequest(String url, HashMap<String, Object> params, VolleyCallback callBack) {

        // This variant checks connectivity first and never touches the loading view.
        if(!NetUtils.networkIsConnect(mContext)) {
            UIUtils.showToastSafe("网络连接不可用,请检查网络设置");

            if(mFailCallBack !=null) {
                mFailCallBack.failCallback();
            }
            return;
        }
        JSONObject jsonParam = new JSONObject(params);
        LogUtils.e("URL="+url);
        LogUtils.e("params="+jsonParam.toString());
        JsonRequest<JSONObject> jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, url, jsonParam,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtils.e("response="+response);
                        try {
                            int code = response.getInt("code");
                            // Success needs both the success code and a "result" key. getString
                            // hands over the value's text form; for example, a nested object
                            // arrives as its JSON text.
                            if(code == Constant.LOAD_SUCCESS_CODE && response.has("result")) {

                                String resultString = response.getString("result");
                                callBack.callback(Constant.LOAD_SUCCESS_CODE, resultString);
                            }else {
                                // Any other case passes the real code and the whole response text.
                                // With the success code but no "result", the callback gets the
                                // success code and the full JSON, and the message toast below is
                                // skipped because the code matches.
                                callBack.callback(code, response.toString());
                                if(response.has("message") && code != Constant.LOAD_SUCCESS_CODE){

                                    String message = response.optString("message");
                                    // Empty messages and this one specific message are not
                                    // toasted.
                                    if(!TextUtils.isEmpty(message) && !message.equals("该手机号已经注册")) {
                                        UIUtils.showToastSafe(message);
                                    }
                                }
                            }
                        }catch (JSONException e) {
                            // Reached when "code" is missing or not a number; the VolleyCallback
                            // is not called, only the failure callback.
                            e.printStackTrace();
                            UIUtils.showToastSafe("数据解析错误,请稍后再试...");
                            if(mFailCallBack !=null) {
                                mFailCallBack.failCallback();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport and HTTP errors skip the VolleyCallback entirely.
                UIUtils.showToastSafe("网络错误,请稍后再试...");
                if(mFailCallBack !=null) {
                    mFailCallBack.failCallback();
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                // A fresh map on each call, so custom headers never accumulate across requests.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json;charset=UTF-8");
                if(mCusHearders !=null) {
                    headers.putAll(mCusHearders);
                }
                return headers;
            }
        };

        jsonObjectRequest.setTag(TAG);
        getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * 登陆请求
     */
    public void loginRequest(String url, HashMap<String, Object> params, VolleyCallback callBack) {

        // Connectivity is checked before the loading view is shown, so offline the view is never
        // displayed.
        if(!NetUtils.networkIsConnect(mContext)) {
            UIUtils.showToastSafe("网络连接不可用,请检查网络设置");

            if(mFailCallBack !=null) {
                mFailCallBack.failCallback();
            }
            return;
        }
        if(mLoadingView !=null) {
            mLoadingView.setLoadingMsg("正在登陆");
            mLoadingView.showLoadView(Constant.LOAD_LOADING_MODE,true);
        }
        JSONObject jsonParam = new JSONObject(params);
        LogUtils.e("URL="+url);
        JsonRequest<JSONObject> jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, url, jsonParam,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtils.e("response="+response);
                        // Switched to LOAD_SUCCESS_MODE before parsing, whatever the outcome.
                        if(mLoadingView !=null) {
                            mLoadingView.showLoadView(Constant.LOAD_SUCCESS_MODE,true);
                        }
                        try {

                            int code = response.getInt("code");
                            // Login success does not require "result" and passes the whole
                            // response text.
                            if(code == Constant.LOAD_SUCCESS_CODE) {

                                callBack.callback(Constant.LOAD_SUCCESS_CODE, response.toString());
                            }else {
                                // A failed login reads "msg" rather than "message". The
                                // VolleyCallback is not called, and the failure callback runs here
                                // only when offline.
                                if(response.has("msg")){
                                    UIUtils.showToastSafe(response.optString("msg"));
                                }
                            }

                        }catch (JSONException e) {
                            e.printStackTrace();
                            UIUtils.showToastSafe("数据解析错误,请重试");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A network error reaches neither callback; only the view and a toast change.
                if(mLoadingView !=null) {
                    mLoadingView.showLoadView(Constant.LOAD_SUCCESS_MODE,true);
                }
                UIUtils.showToastSafe("网络错误，请稍后再试");
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json;charset=UTF-8");
                if(mCusHearders !=null) {
                    headers.putAll(mCusHearders);
                }
                return headers;
            }
        };

        jsonObjectRequest.setTag(TAG);
        getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * 数据请求
     *
     * @param url
     * @param callBack
     */
    public void sendRequest(boolean isRead,boolean isBackground, String startMsg, String url, HashMap<String, Object> params, VolleyCallback callBack) {
        // Shown before the connectivity check, so offline the view appears and is switched away at
        // once.
        if(mLoadingView !=null) {
            mLoadingView.setLoadingMsg(startMsg);
            mLoadingView.showLoadView(Constant.LOAD_LOADING_MODE,isBackground);
        }

        if(!NetUtils.networkIsConnect(mContext)) {
            UIUtils.showToastSafe("网络连接不可用,请检查网络设置");
            if(mLoadingView !=null) {
                // On failure, isRead picks LOAD_FAIL_MODE and otherwise LOAD_SUCCESS_MODE. The success
                // path always uses LOAD_SUCCESS_MODE.
                mLoadingView.showLoadView(isRead ? Constant.LOAD_FAIL_MODE : Constant.LOAD_SUCCESS_MODE,isBackground);
            }
            if(mFailCallBack !=null) {
                mFailCallBack.failCallback();
            }
            return;
        }
        JSONObject jsonParam = new JSONObject(params);
        LogUtils.e("URL="+url);
        LogUtils.e("params="+jsonParam.toString());
        JsonRequest<JSONObject> jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, url, jsonParam,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtils.e("response="+response);
                        try {
                            // A missing or non-numeric "code" throws into the catch below.
                            int code = response.getInt("code");
                            if(code == Constant.LOAD_SUCCESS_CODE && response.has("result")) {
                                if(mLoadingView !=null) {
                                    // On success the view is switched before the callback runs; on
                                    // the other branch the callback runs first.
                                    mLoadingView.showLoadView(Constant.LOAD_SUCCESS_MODE,isBackground);
                                }
                                String resultString = response.getString("result");
                                callBack.callback(Constant.LOAD_SUCCESS_CODE, resultString);
                            }else {
                                callBack.callback(code, response.toString());

                                if(mLoadingView !=null) {
                                    mLoadingView.showLoadView(isRead ? Constant.LOAD_FAIL_MODE : Constant.LOAD_SUCCESS_MODE,isBackground);
                                }

                                if(response.has("message") && code != Constant.LOAD_SUCCESS_CODE){

                                    String message = response.optString("message");
                                    if(!TextUtils.isEmpty(message) && !message.equals("该手机号已经注册")) {
                                        UIUtils.showToastSafe(message);
                                    }
                                }
                            }
                        }catch (JSONException e) {
                            // The VolleyCallback is skipped here; the failure callback runs after
                            // the view and toast are updated.
                            e.printStackTrace();
                            if(mLoadingView !=null) {
                                mLoadingView.showLoadView(isRead ? Constant.LOAD_FAIL_MODE : Constant.LOAD_SUCCESS_MODE,isBackground);
                            }
                            UIUtils.showToastSafe("数据解析错误,请稍后再试...");
                            if(mFailCallBack !=null) {
                                mFailCallBack.failCallback();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UIUtils.showToastSafe("网络错误,请稍后再试...");
                if(mLoadingView !=null) {
                    mLoadingView.showLoadView(isRead ? Constant.LOAD_FAIL_MODE : Constant.LOAD_SUCCESS_MODE,isBackground);
                }
                if(mFailCallBack !=null) {
                    mFailCallBack.failCallback();
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json;charset=UTF-8");
                if(mCusHearders !=null) {
                    headers.putAll(mCusHearders);
                }
                return headers;
            }
        };

        jsonObjectRequest.setTag(TAG);
        getRequestQueue().add(jsonObjectRequest);

    }


    /**
     * 取消请求
     */
    public void cancelRequest() {
        // Cancels only requests carrying this instance's tag that are still pending in its own
        // queue.
        getRequestQueue().cancelAll(TAG);
    }

    /**
     * 展示图片
     * @param target
     * @param url
     */
    public void displayImg(final ImageView target, String url, final int defaultImg) {

        // Bypasses ImgCache. Width and height of 0 decode the image at full size as ARGB_8888. On
        // error, the default resource is set.
        ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                target.setImageBitmap(response);
            }
        }, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                target.setImageResource(defaultImg);
            }
        });

        imageRequest.setTag(TAG);
        getRequestQueue().add(imageRequest);
    }

    /**
     * 展示图片
     * @param target
     * @param url
     */
    public void displayImg(ImageView target, String url, int onLoading, int loadFaile) {

        // Goes through the ImageLoader, so a bitmap already in ImgCache is served without a
        // request; onLoading shows while pending and loadFaile on error.
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(target, onLoading, loadFaile);
        getImageLoader().get(url, listener);
    }

    /**
     * 展示图片
     * @param target
     * @param url
     */
    public void displayImg(ImageView target, String url, int onLoading, int loadFaile, int maxWidth, int maxHeight) {

        ImageLoader.ImageListener listener = ImageLoader.getImageListener(target, onLoading, loadFaile);
        // maxWidth and maxHeight limit the decoded size; the image loader keys cached bitmaps by
        // size as well as URL.
        getImageLoader().get(url, listener, maxWidth, maxHeight);
    }

    /**
     * 清理图片缓存
     */
    public void clearCache() {
        // Evicts all entries without recycling them.
        getImageCache().clearCache();
    }

    public void removeCache(String url) {
        // Recycles the removed bitmap, so it must no longer be displayed anywhere.
        getImageCache().removeCache(url);
    }

    private RequestQueue getRequestQueue() {

        return mRequestQueue;
    }

    private ImgCache getImageCache() {
        return mImgCache;
    }

    private ImageLoader getImageLoader() {
        return mImageLoader;
    }

    /**
     * 描述：图片LRU缓存机制
     */
    private class ImgCache implements ImageLoader.ImageCache {

        /**
         * Keyed by the strings ImageLoader passes to getBitmap and putBitmap.
         */
        private LruCache<String ,Bitmap> mCache;

        public ImgCache() {

            // One tenth of the maximum heap in bytes, which matches sizeOf counting bytes; for
            // example, a 256 MB heap gives about 25.6 MB of bitmaps.
            int maxSize = (int) (Runtime.getRuntime().maxMemory() / 10);
            mCache = new LruCache<String, Bitmap>(maxSize) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Bytes in the pixel rows; a 100x100 ARGB_8888 bitmap has 400 row bytes,
                    // giving 40,000.
                    return value.getRowBytes() * value.getHeight();
                }
            };
        }

        public void removeCache(String url) {
            // Empty keys are ignored, and a miss returns null, so recycle is never called on it.
            if(!TextUtils.isEmpty(url) && mCache !=null) {
                Bitmap removeValue = mCache.remove(url);
                if(removeValue !=null) {
                    removeValue.recycle();
                }
            }
        }

        public void clearCache() {

            // Skipped when the cache is already empty.
            if(mCache!=null && mCache.size() >0) {
                mCache.evictAll();
            }
        }
        @Override
        public Bitmap getBitmap(String s) {
            // Returns null for an empty key, which ImageLoader treats as a miss and fetches over
            // the network.
            return !TextUtils.isEmpty(s) && mCache !=null ? mCache.get(s) : null;
        }

        @Override
        public void putBitmap(String s, Bitmap bitmap) {
            // Bitmaps with empty keys are not stored, so each such load is fetched again.
            if(!TextUtils.isEmpty(s) && mCache !=null) {

                mCache.put(s, bitmap);
            }
        }
    }

    /**
     * 描述：请求回调函数
     */
    public interface VolleyCallback{
        /**
         * Receives either the success code with the "result" text, or the server's code with the
         * whole response text; loginRequest passes the full text on success.
         */
        void callback(int code, String resultString);
    }

    /**
     * 网络请求失败回调
     */
    public interface FailCallBack {
        /**
         * Called when the device is offline, when the response cannot be parsed and on network
         * errors in both sendRequest variants; loginRequest calls it only when offline.
         */
        void failCallback();
    }
}
