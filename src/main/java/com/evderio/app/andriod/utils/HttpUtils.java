/*
 * Runs server requests for activities. post makes a blocking HTTP POST and returns the body, while
 * webGet runs a caller-supplied Hessian call on a worker thread and routes the outcome back to the
 * calling thread. When the network is up, a Handler built on the calling thread first receives a
 * start signal (what 0), which may show a loading dialog. It then receives one result message
 * carrying either the returned text (what 1) or the thrown exception (what -1). The text is parsed
 * into Json, and its state decides between the success and failure listeners; exceptions become
 * readable messages through matchException.
 */
package com.evderio.app.andriod.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.caucho.hessian.client.HessianProxyFactory;
import com.evderio.app.andriod.R;
import com.evderio.app.andriod.db.dao.UserDao;
import com.evderio.app.andriod.vo.Json;
import com.evderio.app.andriod.vo.PhoneInfo;
import com.evderio.app.andriod.vo.User;
import com.evderio.app.andriod.widget.MyToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("ClickableViewAccessibility")
public final class HttpUtils {

    /**
     * One thread per pool, but each webGet call builds its own pool, so separate calls still run
     * in parallel.
     */
    private static final int MAX_THREAD_POOL = 1;
    private static ExecutorService mThreadPool;
    /**
     * Shared loading dialog: the first request that supplies loading text creates it, and it is
     * cleared when a request with loading text finishes.
     */
    private static AlertDialog myToast;
    /**
     * Cached tip dialog, rebuilt when the requesting activity changes.
     */
    private static MyTipDialog myTipDialog;
    public static final String TAG = HttpUtils.class.getSimpleName();

    /**
     * Sends a POST without writing a body. Returns the body text for status 200; any other status
     * disconnects and returns null, and an IOException shows a toast and returns null.
     */
    public final static String post(final Context context, String url) {
        try {
            URL u = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) u.openConnection();
            conn.setConnectTimeout(5000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);
            if (conn != null) {
                // getResponseCode is the call that actually sends the request and waits for the
                // reply.
                if (conn.getResponseCode() == 200) {
                    return MyShell.getDataByInputStream(conn.getInputStream());
                } else if (conn != null) {
                    conn.disconnect();
                }
            }
        } catch (IOException e) {
            // callers post from worker threads, and a toast needs the main looper
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    Toast.makeText(context, context.getString(R.string.network_connecting_error),
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
        return null;
    }

    /**
     * 根据实际情况，处理请求成功后的返回结果
     *
     */
    public interface OnSuccessListener {
        /**
         * Called on the handler's thread, only when the reply's state is 1.
         */
        void onSuccess(Json json);
    }

    /**
     * 根据实际情况，处理请求失败后的返回结果
     *
     */
    public interface OnFailureListener {
        /**
         * Receives a matched network message, the reply's error text or the disconnected-network
         * text.
         */
        void onFailure(String error);
    }

    /**
     * 回调请求数据
     *
     */
    public interface OnWebGetListener {
        /**
         * Runs on the worker thread with the shared factory, whose headers are already set; the
         * returned text is parsed as Json, and any exception goes to the failure path.
         */
        String onWebGet(HessianProxyFactory factory) throws Exception;
    }

    public static void webGet(Activity activity, OnWebGetListener webGetListener,
                              OnSuccessListener successListener, OnFailureListener failureListener) {
        // Error dialogs are shown, but no loading dialog, since loadingText is null.
        webGet(activity, true, null, webGetListener, successListener, failureListener);
    }

    public static void webGet(Activity activity, String loadingText, OnWebGetListener webGetListener,
                              OnSuccessListener successListener, OnFailureListener failureListener) {
        webGet(activity, true, loadingText, webGetListener, successListener, failureListener);
    }

    public static void webGet(Activity activity, OnWebGetListener webGetListener,
                              OnSuccessListener successListener) {
        webGet(activity, true, null, webGetListener, successListener, null);
    }

    public static void webGet(Activity activity, boolean isAutoDialog, OnWebGetListener webGetListener,
                              OnSuccessListener successListener) {
        webGet(activity, isAutoDialog, null, webGetListener, successListener, null);
    }

    /**
     * 异步请求webHessian
     *
     * @param activity        activity
     * @param isAutoDialog    显示报错
     * @param webGetListener  回调请求数据
     * @param successListener 请求成功回调
     * @param failureListener 请求失败回调
     */
    public final static void webGet(Activity activity, boolean isAutoDialog, OnWebGetListener webGetListener,
                                    OnSuccessListener successListener, OnFailureListener failureListener) {
        webGet(activity, isAutoDialog, null, webGetListener, successListener, failureListener);
    }

    public final static void webGet(Activity activity, String loadingText, OnWebGetListener webGetListener,
                                    OnSuccessListener successListener) {
        webGet(activity, true, loadingText, webGetListener, successListener, null);
    }

    public static void webGet(Activity activity, boolean isAutoDialog, String loadingText, OnWebGetListener webGetListener,
                              OnSuccessListener successListener, OnFailureListener failureListener) {
        // Each call creates a new single-thread pool and stores it in the shared field; the pool
        // is shut down once its request is handed over, so its thread ends with the request.
        mThreadPool = Executors.newFixedThreadPool(MAX_THREAD_POOL);
        // Handler() binds to the calling thread's Looper, so webGet must be called from a thread
        // that has one; every listener and dialog call below runs there.
        Handler mHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    // Only the first concurrent request with loading text creates the dialog;
                    // later ones reuse it.
                    if (myToast == null && loadingText != null) {
                        myToast = MyToast.makeProgressbarText(activity, loadingText, false);
                        if (!myToast.isShowing()) {
                            myToast.show();
                        }
                    }
                } else {
                    // The tip dialog belongs to the activity that made the request.
                    if (myTipDialog == null || myTipDialog.getActivity() != activity) {
                        myTipDialog = new MyTipDialog(activity);
                    }
                    // A request without loading text never hides the dialog, even one shown by
                    // another request.
                    if (myToast != null && loadingText != null) {
                        myToast.hide();
                        myToast = null;
                    }
                    // The failure listener runs before the dialog is shown, and both get the same
                    // message.
                    if (msg.what == -1) {
                        Exception e = (Exception) msg.obj;
                        String error = matchException(e, activity);
                        if (failureListener != null) {
                            failureListener.onFailure(error);
                        }
                        if (isAutoDialog) {
                            myTipDialog.makeDialog(error).show();
                        }
                    } else if (msg.obj != null) {
                        Json json = JSONUtils.toBean(msg.obj.toString(), Json.class);
                        if (json != null && json.getState() != null && json.getState().intValue() == 1) {
                            successListener.onSuccess(json);
                        } else if (json != null && json.getState() != null && json.getState().intValue() == -1) {
                            if (isAutoDialog) {
                                // Unlike the exception path, this builds a new tip dialog instead
                                // of reusing myTipDialog.
                                new MyTipDialog(activity).makeDialog(json.getError()).show();
                            }
                            if (failureListener != null) {
                                failureListener.onFailure(json.getError());
                            }
                        }
                    }
                }
            }
        };

        // A networkState at or below 0 counts as no connection; only the failure listener hears of
        // it, with no dialog.
        if (NetworkUtils.networkState(activity) <= 0) {
            if (failureListener != null) {
                failureListener.onFailure(activity.getString(R.string.network_disconnected));
            }
        } else {
            mThreadPool.execute(new Runnable() {
                public void run() {
                    // The result message is obtained before the try so the finally block can
                    // always send it.
                    Message msg = mHandler.obtainMessage();
                    // getInstance() gives this worker thread an empty header map, so headers set
                    // on other threads do not carry into this request.
                    HessianProxyEnhanceFactory factory = HessianProxyEnhanceFactory.getInstance();
                    try {
                        Message initmsg = mHandler.obtainMessage();
                        initmsg.what = 0;
                        mHandler.sendMessage(initmsg);
                        // These settings change the single shared factory instance.
                        factory.setHessian2Reply(false);
                        factory.setOverloadEnabled(true);
                        if (factory.getHeader("platform") == null) {
                            factory.addHeader("platform", "andriod:" + new PhoneInfo().getDeviceName());
                        }
                        if (factory.getHeader("uid") == null) {
                            try {
                                // A failed user lookup is ignored and the request goes out without
                                // uid; an id of 0 also counts as no user.
                                UserDao dao = new UserDao(activity, 1);
                                User user = dao.get();
                                if (user != null && user.getId() != 0) {
                                    factory.addHeader("uid", "" + user.getId());
                                }
                            } catch (Exception e) {
                            }
                        }
                        // Blocks this worker thread until the remote call returns.
                        String str = webGetListener.onWebGet(factory);
                        msg.obj = str;
                        msg.what = 1;

                    } catch (Exception e) {
                        msg.what = -1;
                        msg.obj = e;
                        if (mThreadPool != null) {
                            mThreadPool.shutdown();
                        }
                    } finally {
                        // Exactly one result message is sent, with what set to 1 or -1.
                        mHandler.sendMessage(msg);
                    }
                }
            });
            // shutdown lets the task already submitted finish, after which the pool's thread ends.
            mThreadPool.shutdown();
        }
    }

    /**
     * Matches on message text, not exception type, and checks the java.net names before
     * HessianProxy, so a message naming both maps to the network text. Unmatched messages are
     * returned unchanged, and a null message gives "".
     */
    private final static String matchException(Exception e, Activity activity) {
        String msg, error = "";
        msg = e.getMessage();
        if (e != null && msg != null) {
            if (msg.contains("java.net.SocketTimeoutException")) {
                error = activity.getString(R.string.network_connect_timeout);
            } else if (msg.contains("java.net.SocketException")) {
                error = activity.getString(R.string.network_unable_to_connect_to_server);
            } else if (msg.contains("java.net.ConnectException")) {
                error = activity.getString(R.string.network_unable_to_connect_to_server);
            } else if (msg.contains("java.net.NoRouteToHostException")) {
                error = activity.getString(R.string.network_unable_to_connect_to_server);
            } else if (msg.contains("java.net.UnknownHostException")) {
                error = activity.getString(R.string.network_connecting_error);
            } else if (msg.contains("HessianProxy")) {
                error = activity.getString(R.string.network_busy);
            } else {
                return msg;
            }
        }
        return error;
    }
}
