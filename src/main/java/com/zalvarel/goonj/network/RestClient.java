package com.zalvarel.goonj.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zalvarel.goonj.AppController;
import com.zalvarel.goonj.refactor.utils.Logger;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One plain HTTP request through the app's OkHttp client (so a 504 opens the geo screen here too).
 * The call runs in the background and the listener, which may be null, hears the answer on the
 * main thread: the body for a 2xx status, otherwise the status code and message.
 */
public class RestClient {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final String mUrl;
    private final String mMethod;
    private final JSONObject mBody;
    private final NetworkOperationListener mListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public RestClient(Context context, String url, String method, JSONObject body, NetworkOperationListener listener) {
        mUrl = url;
        mMethod = method;
        mBody = body;
        mListener = listener;
    }

    /**
     * Sends the request with its JSON body, if any.
     */
    public void executeReq() {
        RequestBody body = mBody == null ? null : RequestBody.create(JSON, mBody.toString());
        if (body == null && mMethod.equals("POST")) {
            body = RequestBody.create(JSON, "{}");
        }
        execute(new Request.Builder().url(mUrl).method(mMethod, body).build());
    }

    /**
     * The comedy service takes the same plain request.
     */
    public void executeComedyReq() {
        executeReq();
    }

    /**
     * Posts the params as form data to the given service, named only for the log.
     */
    public void execFormDataRequest(String service, Map<String, String> params) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.add(param.getKey(), param.getValue() == null ? "" : param.getValue());
        }
        new Logger().printConsoleLog(service + " form request: " + mUrl);
        execute(new Request.Builder().url(mUrl).post(form.build()).build());
    }

    private void execute(Request request) {
        AppController.getInstance().getInjectionRoot().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mMainHandler.post(() -> {
                    if (mListener != null) mListener.onFailed(0, e.getMessage());
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                String message = response.message();
                String body = response.body() == null ? "" : response.body().string();
                response.close();
                mMainHandler.post(() -> {
                    if (mListener == null) return;
                    if (code >= 200 && code < 300) mListener.onSuccess(body);
                    else mListener.onFailed(code, message);
                });
            }
        });
    }
}
