/*
 * Wraps one shared OkHttp client to send asynchronous GET, POST, PUT and DELETE requests to the
 * app's server and to upload images, posting replies and transport failures to a NetCallBack on
 * the main thread through one Handler. The JSON-style methods attach the stored cookie, device
 * serial and token headers plus a client-type header, and log each request with the credentials
 * left out. Replies are judged by the body, not the HTTP status: only a returnCode of "200" counts
 * as success, and the callback then gets the returnData object as a JSON string. A GET made with
 * saveCookie true saves the reply's Set-Cookie value in a static field, and later requests send it
 * back. Requests carry a caller-supplied tag, so cancelCallWithTag can stop them as a group.
 */
package com.lorverex.smartSealForPhone.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lorverex.smartSealForPhone.application.SmartSeal;
import com.lorverex.smartSealForPhone.constants.UrlConstants;
import com.lorverex.smartSealForPhone.db.ImageBean;

import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OkHttpUtil {

    /**
     * Holds the raw Set-Cookie value saved by a GET made with saveCookie true. An empty string
     * means no cookie, and the Cookie header is then skipped. It is written on an OkHttp worker
     * thread and read by whichever thread starts the next request.
     */
    private static String session = "";

    /**
     * Built once when the class loads. The two helper methods it calls use no other static field,
     * so it does not depend on the fields declared below it. Only the read timeout is set here;
     * connect and write timeouts keep OkHttp's defaults. Every request in this class goes through
     * this client, so its dispatcher holds all the calls that cancelCallWithTag searches.
     */
    private static final OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
            .sslSocketFactory(createSSLSocketFactory(), createTrustManager())
            .readTimeout(25, TimeUnit.SECONDS)
            .build();//创建OkHttpClient对象
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/jpeg");
    public static int count = 0;
    /**
     * Bound to the main looper, so each Runnable posted here runs on the UI thread. Replies
     * arriving on OkHttp worker threads are routed through it before any NetCallBack method is
     * called.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 创建使用系统默认证书校验的SSLSocketFactory
     *
     * @return SSLSocketFactory
     */
    public static SSLSocketFactory createSSLSocketFactory() {

        // Stays null if getting or initialising the TLS context throws. The error is only printed,
        // so the caller receives null rather than an exception.
        SSLSocketFactory sslSocketFactory = null;

        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Uses the platform-default X509 trust manager from createTrustManager, so certificate
            // checks follow the device's installed CA store. The null key-manager argument means
            // no client certificate is offered.
            sslContext.init(null, new TrustManager[]{createTrustManager()},
                    new SecureRandom());
            sslSocketFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sslSocketFactory;
    }

    /**
     * Initialising the factory with a null KeyStore makes it load the platform's default trusted
     * certificates. The loop keeps the first X509TrustManager it finds. If there is none, or
     * anything throws, null is returned.
     */
    private static X509TrustManager createTrustManager() {
        X509TrustManager trustManager = null;
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) manager;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return trustManager;
    }

    /**
     * get方法异步请求
     *
     * @param url 请求地址（相对rootUrl的地址）
     */
    public static void getEnqueue(String url, final NetCallBack responseCallBack, Object tag) {
        // Prefixes the relative path with the server root and sends the stored headers without
        // saving a cookie. Any exception thrown while building or enqueueing the request, such as
        // one from an invalid URL, becomes onFailed("网络错误") on the main thread instead of reaching
        // the caller.
        try {
            getEnqueueWithHeader(UrlConstants.ROOTURL + url, responseCallBack, tag, true, false);
        } catch (Exception e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    responseCallBack.onFailed("网络错误");
                }
            });
        }
    }


    /**
     * Takes a full URL. When saveCookie is true, the reply's Set-Cookie header replaces the stored
     * session for all later requests from this class. Cookie, equipSN and Authorization are added
     * only when their stored values are non-empty; ClientType is always sent.
     */
    public static void getEnqueueWithHeader(final String url, final NetCallBack responseCallback, Object tag,
                                            boolean isWithHeader, final boolean saveCookie) {
        // With no usable network, the callback is called at once on the calling thread rather than
        // posted to the handler, and no request is created.
        if (isNetworkNotConnected(SmartSeal.getInstance())) {
            onNoNetwork(responseCallback);
            return;
        }
        Request.Builder builder = new Request.Builder()
                .url(url);

        if (!TextUtils.isEmpty(session)) {
            builder.addHeader("Cookie", session);
        }

        if (!TextUtils.isEmpty(SPUtil.getString("equipSN"))) {
            builder.addHeader("equipSN", SPUtil.getString("equipSN"));
        }
        if (!TextUtils.isEmpty(SPUtil.getString("token"))) {
            builder.addHeader("Authorization", SPUtil.getString("token"));
        }

        builder.addHeader("ClientType", "mobileApp");

        Request request = builder
                .tag(tag)
                .build();

        // Builds a log-only copy of the headers that leaves out Authorization and Cookie, so the
        // token and session never reach the log. The names are compared exactly as they were added
        // above.
        StringBuilder headerBuilder = new StringBuilder();
        headerBuilder.append("\n");
        Headers headers = request.headers();
        for (int i = 0; i < headers.size(); i++) {
            if (!TextUtils.equals("Authorization", headers.name(i)) && !TextUtils.equals("Cookie", headers.name(i))) {
                headerBuilder.append(headers.name(i));
                headerBuilder.append(":");
                headerBuilder.append(headers.value(i));
                headerBuilder.append("\n");
            }
        }

        LogUtil.d("GET_URL - " + url + "\nHEADER - " + headerBuilder.toString());
        //new call
        Call call = mOkHttpClient.newCall(request);
        //请求加入调度
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.d("GET_ERROR - " + url + "\n" + e.getMessage());
                // Calls stopped through cancelCallWithTag fail with these messages and are dropped
                // without notifying the callback, so a screen that cancelled its requests gets no
                // late onFailed. Every other failure is reported as a timeout. Only this GET path
                // filters them; the other request methods report cancelled calls as failures.
                if (TextUtils.equals(e.getMessage(), "Canceled") || TextUtils.equals(e.getMessage(), "Socket closed")) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        responseCallback.onFailed("网络超时");
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // A response body can be read only once, so it is kept in result and reused for
                // the log and for the JSON parsed later on the main thread.
                final String result = response.body().string();

                if (saveCookie) {
                    // The two-argument header() returns "" when the reply has no Set-Cookie, so
                    // such a reply clears the stored session. When several Set-Cookie headers
                    // arrive, only the last one is kept.
                    session = response.header("Set-Cookie", "");
                    LogUtil.d("获取到Cookie");
                }

                LogUtil.d("GET_RETURN - " + url + "\n" + result);
                //定义最终输出结果
                String returnCode = "404";
                String returnMsg = "网络超时";
                // Follows the same rules as parseResponse: if the body is not JSON, returnCode and
                // returnMsg keep their defaults and the reply reaches onFailed with the timeout
                // message.
                try {
                    returnCode = new JSONObject(result).getString("returnCode");
                    returnMsg = new JSONObject(result).getString("returnMsg");
                } catch (Exception ce) {
                    ce.printStackTrace();
                }
                // The cookie is saved above, before this check, so it is stored even when the
                // reply reports failure.
                if ("200".equals(returnCode)) {
                    //把返回结果交给主线程
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                responseCallback.onSucceed(new JSONObject(result).getJSONObject("returnData").toString());
                            } catch (JSONException e) {
                                responseCallback.onFailed("读取数据错误");
                            }
                        }
                    });
                } else {
                    final String finalMsg = returnMsg;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            responseCallback.onFailed(finalMsg);
                        }
                    });
                }
            }
        });
    }


    public static void postJsonEnqueueWithoutHeader(String url, Map<String, String> params, final NetCallBack responseCallback,
                                                    Object tag) {
        try {
            // Sends the JSON body with no Cookie, equipSN, Authorization or ClientType header.
            // Exceptions thrown while building the request become onFailed("网络错误") on the main
            // thread.
            postJsonEnqueueWithHeader(UrlConstants.ROOTURL + url, params, responseCallback, tag, false);
        } catch (Exception e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    responseCallback.onFailed("网络错误");
                }
            });
        }
    }

    public static void postJsonEnqueue(String url, Map<String, String> params, final NetCallBack responseCallback,
                                       Object tag) {
        try {
            // Works like postJsonEnqueueWithoutHeader but attaches the stored cookie, equipSN,
            // token and ClientType headers.
            postJsonEnqueueWithHeader(UrlConstants.ROOTURL + url, params, responseCallback, tag, true);
        } catch (Exception e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    responseCallback.onFailed("网络错误");
                }
            });
        }
    }

    public static void postJsonEnqueueWithoutBaseUrl(String url, Map<String, String> params, final NetCallBack responseCallback,
                                                     Object tag) {
        try {
            // Uses the URL as given, with no root prefix, and still attaches the stored headers.
            postJsonEnqueueWithHeader(url, params, responseCallback, tag, true);
        } catch (Exception e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    responseCallback.onFailed("网络错误");
                }
            });
        }
    }

    /**
     * Declared to throw so that errors while building the JSON reach the public wrappers, which
     * turn them into onFailed("网络错误"). params must be non-null because its entries are iterated.
     */
    private static void postJsonEnqueueWithHeader(final String url, Map<String, String> params, final NetCallBack responseCallback,
                                                  Object tag, boolean isWithHeader) throws Exception {
        if (isNetworkNotConnected(SmartSeal.getInstance())) {
            onNoNetwork(responseCallback);
            return;
        }

        JSONObject jsonParams = new JSONObject();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Each map value is sent as a JSON string. A null value removes that key from the
            // object, so {a=1, b=null} is sent as {"a":"1"}.
            jsonParams.put(entry.getKey(), entry.getValue());
        }

        // Used only for logging; the leading newline puts the JSON on its own log line. The actual
        // request body is built from jsonParams separately below.
        String bodyStr = "\n" + jsonParams.toString();

        Request.Builder builder = new Request.Builder();

        // When false, nothing is added, not even ClientType, so the request carries only OkHttp's
        // own headers.
        if (isWithHeader) {
            if (!TextUtils.isEmpty(session)) {
                builder.addHeader("Cookie", session);
            }

            if (!TextUtils.isEmpty(SPUtil.getString("equipSN"))) {
                builder.addHeader("equipSN", SPUtil.getString("equipSN"));
            }
            if (!TextUtils.isEmpty(SPUtil.getString("token"))) {
                builder.addHeader("Authorization", SPUtil.getString("token"));
            }

            builder.addHeader("ClientType", "mobileApp");
        }

        Request request = builder.url(url)
                .tag(tag)
                .post(RequestBody.create(JSON, jsonParams.toString()))
                .build();

        StringBuilder headerBuilder = new StringBuilder();
        headerBuilder.append("\n");
        Headers headers = request.headers();
        for (int i = 0; i < headers.size(); i++) {
            if (!TextUtils.equals("Authorization", headers.name(i)) && !TextUtils.equals("Cookie", headers.name(i))) {
                headerBuilder.append(headers.name(i));
                headerBuilder.append(":");
                headerBuilder.append(headers.value(i));
                headerBuilder.append("\n");
            }
        }

        LogUtil.d("POST_URL - " + url + "\nBODY - " + bodyStr + "\nHEADER - " + headerBuilder.toString());

        //new call
        Call call = mOkHttpClient.newCall(request);
        //请求加入调度
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Every transport failure on this path, including a call cancelled by tag, is
                // posted as "网络超时".
                LogUtil.d("POST_ERROR - " + url + "\n" + e.getMessage());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        responseCallback.onFailed("网络超时");
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Shares its reply handling with the PUT, DELETE and avatar uploads through
                // parseResponse.
                parseResponse(response, responseCallback, url);
            }
        });
    }


    /**
     * 上传头像文件
     *
     * @param url          路径
     * @param content      文件路径
     * @param responseCallback 返回回调
     */
    public static void postEnqueueUploadAvatarByFile(String url, String content,
                                                     final NetCallBack responseCallback) {
        // Sends the raw JPEG file as the whole body to a root-relative path, with none of the
        // stored cookie, serial or token headers and no tag. The file is opened only when OkHttp
        // writes the body, so a missing path ends in onFailure rather than in an exception here.
        if (isNetworkNotConnected(SmartSeal.getInstance())) {
            onNoNetwork(responseCallback);
            return;
        }

        final String fullUrl = UrlConstants.ROOTURL + url;

        Request request = new Request.Builder()
                .url(fullUrl)
                .header("Content-Type", "image/jpeg")
                .post(RequestBody.create(MEDIA_TYPE_JPEG, new File(content)))
                .build();

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.d("POST_ERROR - " + fullUrl + "\n" + e.getMessage());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        responseCallback.onFailed("网络超时");
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                parseResponse(response, responseCallback, fullUrl);
            }
        });
    }


    /**
     * 以文本请求体上传
     *
     * @param url          路径
     * @param content      文件二进制字符串
     * @param responseCallback 返回回调
     */
    public static void postEnqueueUploadAvatarByBody(String url, String content,
                                                     final NetCallBack responseCallback) {
        // Posts content as a UTF-8 plain-text body, exactly as given, again without the stored
        // headers or a tag.
        if (isNetworkNotConnected(SmartSeal.getInstance())) {
            onNoNetwork(responseCallback);
            return;
        }

        final String fullUrl = UrlConstants.ROOTURL + url;

        Request request = new Request.Builder()
                .url(fullUrl)
                .post(RequestBody.create(MediaType.parse("text/plain;charset=utf-8"), content))
                .build();

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.d("POST_ERROR - " + fullUrl + "\n" + e.getMessage());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        responseCallback.onFailed("网络超时");
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                parseResponse(response, responseCallback, fullUrl);
            }
        });
    }

    /**
     * 上传头像
     *
     * @param url     链接
     * @param content json字符串
     * @param responseCallback 返回回调
     */
    public static void postEnqueueUploadAvatarByJson(String url, String content, final NetCallBack responseCallback) {
        if (isNetworkNotConnected(SmartSeal.getInstance())) {
            onNoNetwork(responseCallback);
            return;
        }

        final String fullUrl = UrlConstants.ROOTURL + url;

        // Wraps content under a single "data" key, so the body is {"data":"..."}. A null content
        // removes the key, and {} is sent instead.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("data", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Request request = new Request.Builder()
                .url(fullUrl)
                .post(RequestBody.create(JSON, jsonObject.toString()))
                .build();

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.d("POST_ERROR - " + fullUrl + "\n" + e.getMessage());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        responseCallback.onFailed("网络超时");
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                parseResponse(response, responseCallback, fullUrl);
            }
        });
    }

    public static void putJsonEnqueue(String url, Map<String, String> params, final NetCallBack responseCallback,
                                      Object tag) {
        try {
            // Sends the params as a JSON body with PUT to a root-relative path. Any exception
            // thrown while building the request becomes onFailed("网络错误") on the main thread.
            putJsonEnqueueWithHeader(UrlConstants.ROOTURL + url, params, responseCallback, tag, false);
        } catch (Exception e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    responseCallback.onFailed("网络错误");
                }
            });
        }
    }

    /**
     * Unlike the POST path, this never attaches the session cookie. equipSN and Authorization are
     * added when they are stored, and ClientType is always added.
     */
    private static void putJsonEnqueueWithHeader(final String url, Map<String, String> params, final NetCallBack responseCallback,
                                                 Object tag, boolean isWithHeader) throws Exception {
        if (isNetworkNotConnected(SmartSeal.getInstance())) {
            onNoNetwork(responseCallback);
            return;
        }

        // paraString is only for the log and lists each param as key:value on its own line; for
        // example, {id=7} is logged as "\nid:7\n".
        StringBuilder paraString = new StringBuilder();

        paraString.append("\n");
        JSONObject jsonParams = new JSONObject();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            jsonParams.put(entry.getKey(), entry.getValue());
            paraString.append(entry.getKey());
            paraString.append(":");
            paraString.append(entry.getValue());
            paraString.append("\n");
        }

        LogUtil.d("要发送Cookie");
        Request.Builder builder = new Request.Builder()
                .url(url);

        if (!TextUtils.isEmpty(SPUtil.getString("equipSN"))) {
            builder.addHeader("equipSN", SPUtil.getString("equipSN"));
        }
        if (!TextUtils.isEmpty(SPUtil.getString("token"))) {
            builder.addHeader("Authorization", SPUtil.getString("token"));
        }

        builder.addHeader("ClientType", "mobileApp");

        Request request = builder
                .tag(tag)
                .put(RequestBody.create(JSON, jsonParams.toString()))
                .build();

        LogUtil.d("///////// " + url + "\nBODY - token");
        LogUtil.d("PUT_URL - " + url + "\nBODY - " + paraString.toString());

        //new call
        Call call = mOkHttpClient.newCall(request);
        //请求加入调度
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.d("PUT_ERROR - " + url + "\n" + e.getMessage());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        responseCallback.onFailed("网络超时");
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                parseResponse(response, responseCallback, url);
            }
        });
    }

    public static void deleteJsonEnqueue(String url, Map<String, String> params, final NetCallBack responseCallback,
                                         Object tag) {
        try {
            // Sends the params as a JSON body on a DELETE request, which OkHttp allows. Exceptions
            // thrown while building it end in onFailed("网络错误") on the main thread.
            deleteJsonEnqueueWithHeader(UrlConstants.ROOTURL + url, params, responseCallback, tag, false);
        } catch (Exception e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    responseCallback.onFailed("网络错误");
                }
            });
        }
    }

    /**
     * Builds the same headers as the PUT path, without the session cookie, and logs the params as
     * key:value lines in the same way.
     */
    private static void deleteJsonEnqueueWithHeader(final String url, Map<String, String> params, final NetCallBack responseCallback,
                                                    Object tag, boolean isWithHeader) throws Exception {
        if (isNetworkNotConnected(SmartSeal.getInstance())) {
            onNoNetwork(responseCallback);
            return;
        }

        StringBuilder paraString = new StringBuilder();

        paraString.append("\n");
        JSONObject jsonParams = new JSONObject();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            jsonParams.put(entry.getKey(), entry.getValue());
            paraString.append(entry.getKey());
            paraString.append(":");
            paraString.append(entry.getValue());
            paraString.append("\n");
        }

        LogUtil.d("要发送Cookie");
        Request.Builder builder = new Request.Builder()
                .url(url);

        if (!TextUtils.isEmpty(SPUtil.getString("equipSN"))) {
            builder.addHeader("equipSN", SPUtil.getString("equipSN"));
        }
        if (!TextUtils.isEmpty(SPUtil.getString("token"))) {
            builder.addHeader("Authorization", SPUtil.getString("token"));
        }

        builder.addHeader("ClientType", "mobileApp");

        Request request = builder
                .tag(tag)
                .delete(RequestBody.create(JSON, jsonParams.toString()))
                .build();

        LogUtil.d("DELETE_URL - " + url + "\nBODY - " + paraString.toString());

        //new call
        Call call = mOkHttpClient.newCall(request);
        //请求加入调度
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.d("DELETE_ERROR - " + url + "\n" + e.getMessage());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        responseCallback.onFailed("网络超时");
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                parseResponse(response, responseCallback, url);
            }
        });
    }

    /**
     * Cancels every queued and then every running call on the shared client whose request tag
     * equals the given tag. The tag must be non-null because equals is called on it. A cancelled
     * call's onFailure still runs: the GET path drops it silently, while the other methods post
     * "网络超时".
     */
    public static void cancelCallWithTag(Object tag) {
        for (Call call : mOkHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : mOkHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /**
     * Reads the whole body once and works out the outcome on the OkHttp worker thread, then posts
     * only the callback to the main thread.
     */
    private static void parseResponse(Response response, final NetCallBack responseCallback, String url) throws IOException {
        final String result = response.body().string();
        LogUtil.d("PARSE_RETURN - " + url + "\n" + result);

        //定义最终输出结果
        String returnCode = "404";
        String returnMsg = "网络超时";
        // returnCode is read first, so a body like {"returnCode":"200","returnData":{"id":1}} with
        // no returnMsg still succeeds: the exception for the missing returnMsg leaves returnCode
        // at "200". A body that is not JSON, such as an HTML error page, keeps the defaults "404"
        // and "网络超时" and fails with that message.
        try {
            returnCode = new JSONObject(result).getString("returnCode");
            returnMsg = new JSONObject(result).getString("returnMsg");
        } catch (Exception ce) {
            ce.printStackTrace();
        }
        // Only the exact text "200" counts as success. The HTTP status of the response is never
        // looked at.
        if ("200".equals(returnCode)) {
            //把返回结果交给主线程
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // returnData must be a JSON object; if it is missing, null or an array,
                        // getJSONObject throws and the callback gets "读取数据错误" instead. The object
                        // is serialised again, so the callback receives compact JSON rather than
                        // the raw body text.
                        responseCallback.onSucceed(new JSONObject(result).getJSONObject("returnData").toString());
                    } catch (JSONException e) {
                        responseCallback.onFailed("读取数据错误");
                    }
                }
            });
        } else {
            final String finalMsg = returnMsg;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    responseCallback.onFailed(finalMsg);
                }
            });
        }
    }

    /**
     * A NoNetCallBack gets its own onNoNetwork hook, and any other callback receives a fixed
     * onFailed message. It runs on whatever thread calls it: the caller's thread in every method
     * except the batch upload, which posts it to the main thread.
     */
    private static void onNoNetwork(NetCallBack callBack) {
        if (callBack instanceof NoNetCallBack) {
            ((NoNetCallBack) callBack).onNoNetwork();
        } else {
            callBack.onFailed("网络未连接，请检查网络设置");
        }
    }

    /**
     * 判断网络是否连接
     *
     * @param context Context
     */
    private static boolean isNetworkNotConnected(Context context) {
        // A null context, a null active network or an unavailable network all count as not
        // connected, so the request is refused rather than attempted. For example, with Wi-Fi and
        // mobile data both off, getActiveNetworkInfo returns null and this method returns true.
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null) {
                return !info.isAvailable();
            }
        }

        return true;
    }


    /**
     * A callback that implements this is told about a missing connection through onNoNetwork, and
     * onFailed is not called in that case.
     */
    public interface NoNetCallBack extends NetCallBack {
        void onNoNetwork();
    }

    /**
     * Each method of this class reports through these two hooks. onSucceed gets the returnData
     * object as a JSON string, or "" for a missing file in the batch upload, and onFailed gets a
     * message meant for the user.
     */
    public interface NetCallBack {
        void onSucceed(String data);

        void onFailed(String errorMsg);
    }

    /**
     * In the batch upload, percent is a fraction from 0 to 1, not 0 to 100; with 4 images, the
     * first finished upload reports 0.25.
     */
    public interface NetProgressCallback {
        void progress(float percent);
    }

    /**
     * Each image advances the shared static count exactly once on every path: no network, missing
     * file, transport failure, or any server reply, always on the main thread so that uploads
     * ending at once on different threads lose no step. Progress is count / images.size(); with 3
     * images, the second finished upload reports 2/3 ≈ 0.667. count only ever increases in this
     * class, so a new batch needs it set back to 0 first. An empty images list gives a division by
     * zero in float, which yields Infinity or NaN rather than an exception.
     */
    public static void postEnqueueUploadByFile(final List<ImageBean> images, final ImageBean imageBean, final String url, String formFieldName,
                                               String fileName, String path, final NetCallBack responseCallback, final NetProgressCallback netProgressCallback) {
        // Here onNoNetwork runs inside a posted Runnable on the main thread, while the other
        // request methods call it directly on the caller's thread.
        if (isNetworkNotConnected(SmartSeal.getInstance())) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    count++;
                    onNoNetwork(responseCallback);
                    netProgressCallback.progress(count * 1.0f / images.size());
                }
            });
            return;
        }

        // Only the file's existence is checked; the bytes sent come from imageBean.getValue(), not
        // from reading this path. A missing file is reported through onSucceed with empty data.
        File file = new File(path);
        if (!file.exists()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    count++;
                    responseCallback.onSucceed("");
                    netProgressCallback.progress(count * 1.0f / images.size());
                }
            });
            return;
        }

        // The multipart boundary is a fixed string. formFieldName and fileName are inserted
        // without quotes, so "file" and "a.jpg" give the header value "form-data;
        // name=file;filename=a.jpg".
        RequestBody fileBody = new MultipartBody.Builder("--------------520-13-14")
                .setType(MultipartBody.FORM)
                .addPart(Headers.of("Content-Disposition", "form-data; name=" + formFieldName + ";filename=" + fileName),
                        RequestBody.create(MediaType.parse("image/jpeg"), imageBean.getValue()))
                .build();

        // The url is used as given, with no root prefix, no stored headers and no tag.
        Request request = new Request.Builder()
                .url(url)
                .post(fileBody)
                .build();

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.d("POST_ERROR - " + url + "\n" + e.getMessage());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        count++;
                        responseCallback.onFailed("网络超时");
                        netProgressCallback.progress(count * 1.0f / images.size());
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String result = response.body().string();
                LogUtil.d("POST_RETURN - " + url + "\n" + result);

                //定义最终输出结果
                String returnCode = "404";
                String returnMsg = "网络超时";
                try {
                    returnCode = new JSONObject(result).getString("returnCode");
                    returnMsg = new JSONObject(result).getString("returnMsg");
                } catch (Exception ce) {
                    ce.printStackTrace();
                }
                if ("200".equals(returnCode)) {
                    //把返回结果交给主线程
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            count++;
                            // count is raised before the try, so a reply with returnCode "200" but
                            // no returnData object still advances progress exactly once, through
                            // the catch branch.
                            try {
                                responseCallback.onSucceed(new JSONObject(result).getJSONObject("returnData").toString());
                                netProgressCallback.progress(count * 1.0f / images.size());
                            } catch (JSONException e) {
                                responseCallback.onFailed("读取数据错误");
                                netProgressCallback.progress(count * 1.0f / images.size());
                            }
                        }
                    });
                } else {
                    final String finalMsg = returnMsg;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            count++;
                            responseCallback.onFailed(finalMsg);
                            netProgressCallback.progress(count * 1.0f / images.size());
                        }
                    });
                }
            }
        });
    }
}
