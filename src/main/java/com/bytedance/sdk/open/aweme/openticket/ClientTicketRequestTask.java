/*
 * Gets a client ticket for a client key in two steps. First the host's OpenHostTicketService
 * supplies a client code through a callback. Then that code is sent to the server's ticket
 * endpoint with TicketGuardService headers, and generateTicketData turns the response headers into
 * the ticket. Companion.fetchClientTicket keeps one task per key in the static tasks map, so
 * callers with the same key share its callback queue and state flag. The caller that wins the
 * state change runs the whole chain on its own thread, then answers every queued callback.
 * Failures come back as OpenResult error codes, not exceptions.
 */
package com.bytedance.sdk.open.aweme.openticket;

import android.text.TextUtils;
import android.util.Pair;

import com.bytedance.android.sdk.bdticketguard.ProviderContent;
import com.bytedance.android.sdk.bdticketguard.ProviderRequest;
import com.bytedance.android.sdk.bdticketguard.TicketData;
import com.bytedance.android.sdk.bdticketguard.TicketGuardFramework;
import com.bytedance.android.sdk.bdticketguard.TicketGuardService;
import com.bytedance.sdk.open.aweme.commonbase.net.OpenNetworkManager;
import com.bytedance.sdk.open.aweme.core.OpenCallback;
import com.bytedance.sdk.open.aweme.core.OpenHostTicketService;
import com.bytedance.sdk.open.aweme.core.OpenResult;
import com.bytedance.sdk.open.aweme.core.OpenSdkTicketService;
import com.bytedance.sdk.open.aweme.core.OpenServiceManager;
import com.bytedance.sdk.open.aweme.core.net.OpenHostResponse;
import com.bytedance.sdk.open.aweme.core.net.OpenNetHeaders;
import com.bytedance.sdk.open.aweme.init.DouYinSdkContext;
import com.bytedance.sdk.open.aweme.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * clientTicket 请求，有相同的clientKey进行合并处理 request to get clientTicket and handle requests with the same clientKey by merging
 */
public final class ClientTicketRequestTask {

    /**
     * The fixed host is prepended to this path when the request URL is built in
     * requestClientTicket.
     */
    public static final String TICKET_PATH = "/passport/open/get_client_ticket/";
    public static final String TICKET_TYPE = "open_sdk_get_client_ticket";
    public static final String LOG_TAG = "ClientTicketRequestTask";

    /**
     * These are the only two values written to state: idle lets the next caller start a request,
     * and running makes callers just queue their callback.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_RUNNING = 1;

    public static final Companion Companion = new Companion();

    /**
     * 多应用获取clientTicket时使用，保存不同clientKey的task，避免重复请求
     * It is used when multiple apps obtain the clientTicket and saves tasks with different clientKeys to avoid duplicate requests
     */
    public static final ConcurrentHashMap<String, ClientTicketRequestTask> tasks = new ConcurrentHashMap<>(1);

    /**
     * 保存回调，请求成功或失败后，返回给调用方
     * The callback is saved and returned to the caller after the request succeeds or fails
     */
    public final ConcurrentLinkedQueue<OpenCallback<String>> callbacks = new ConcurrentLinkedQueue<>();

    /**
     * Changes from idle to running only through the STATE updater's compare-and-set. It is set
     * back to idle with a plain volatile write once the request finishes.
     */
    public volatile int state;
    /**
     * AtomicIntegerFieldUpdater requires the named field to be a non-static volatile int, so state
     * must keep that form.
     */
    static final AtomicIntegerFieldUpdater<ClientTicketRequestTask> STATE =
            AtomicIntegerFieldUpdater.newUpdater(ClientTicketRequestTask.class, "state");

    public static final class Companion {

        private Companion() {
        }

        /**
         * Example: two threads ask for key "A" at once. Both miss the map, but only the first
         * inside the lock creates and stores a task, and the second finds it on the re-check. A
         * null key would make ConcurrentHashMap throw NullPointerException. An empty key is stored
         * like any other key and fails later with 40004.
         */
        public final void fetchClientTicket(@NotNull String clientKey, @Nullable final OpenCallback<String> callback) {
            //clientKey为空也需要进行回调处理
            // Callbacks need to be processed if clientKey is empty

            ClientTicketRequestTask requestTask = tasks.get(clientKey);
            if (requestTask == null) {
                // The lock is only taken when the first lookup misses. The second lookup inside it
                // stops two threads that both missed from creating separate tasks for one key.
                synchronized (ClientTicketRequestTask.class) {
                    requestTask = tasks.get(clientKey);
                    if (requestTask == null) {
                        requestTask = new ClientTicketRequestTask();
                        tasks.put(clientKey, requestTask);
                    }
                }
            }

            if (requestTask == null) {
                LogUtils.info(LOG_TAG, "task == null. clientKey="+ clientKey + " ");
                if (callback != null){
                    callback.onFail(40001, "requestTask is null");
                }
                return;
            }

            // The task is used for this key from now on. The call blocks until the request ends
            // unless another caller's request is already running.
            requestTask.freshClientTicket(clientKey, callback);
        }
    }

    /**
     * Example: thread 1 adds callback c1, changes state from 0 to 1 and starts the request. Thread
     * 2 adds c2, fails the compare-and-set and returns at once. When the request ends, thread 1
     * answers both c1 and c2 with the same result. The callback is queued before the state check
     * so the losing caller is still answered.
     */
    public final void freshClientTicket(final String clientKey, OpenCallback<String> callback) {
        LogUtils.info(LOG_TAG, "start. clientKey=" + clientKey);
        // With a null callback the call can still start a request, but nobody is told its result.
        if (callback != null) {
            callbacks.add(callback);
        }

        // Only the caller that moves the task from idle to running makes the request.
        if (!STATE.compareAndSet(this, STATE_IDLE, STATE_RUNNING)) {
            LogUtils.debug(LOG_TAG, "freshClientTicket is running");
            return;
        }

        OpenResult<String> result;

        // This runs synchronously on the calling thread. It can wait up to 100 seconds for the
        // client code, plus the network request.
        try {
            result = requestClientCodeThenTicket(clientKey);
        } catch (Exception e) {
            // 可能抛出异常，捕获避免影响回调
            // May throw an exception, catch it to avoid affecting the callback
            result = new OpenResult<>(41002, e.getMessage());
        }
        // Exceptions are caught above, so this line is reached on every path and the task cannot
        // stay running. A later call can then start a fresh request.
        state = STATE_IDLE;

        LogUtils.info(LOG_TAG, "end. clientKey=" + clientKey);
        // Every queued callback gets the same result. Null data or message becomes an empty
        // string, so callbacks never receive null. Each is taken off the queue as it is answered,
        // so a callback added meanwhile is answered once, here or by the request its caller started.
        OpenCallback<String> oneCallback;
        while ((oneCallback = callbacks.poll()) != null) {
            if (result.isSuccess()) {
                oneCallback.onSuccess(result.getData() == null ? "" : result.getData());
            } else {
                oneCallback.onFail(result.getErrCode(), result.getMsg() == null ? "" : result.getMsg());
            }
        }
    }

    /**
     * The outcomes are: 40003 or 40002 when a required service is not registered, 41001 for any
     * failure getting the client code, otherwise the result of requestClientTicket, or 41002 if
     * that throws. sdkTicketService is only checked for presence.
     */
    public final OpenResult<String> requestClientCodeThenTicket(final String clientKey) {
        OpenHostTicketService hostTicketService = OpenServiceManager.getInst().getService(OpenHostTicketService.class);
        if (hostTicketService == null) {
            LogUtils.error(LOG_TAG, "hostTicketService is null");
            return new OpenResult<>(40003, "please implement OpenHostTicketService");
        }

        OpenSdkTicketService sdkTicketService = OpenServiceManager.getInst().getService(OpenSdkTicketService.class);
        if (sdkTicketService == null) {
            LogUtils.error(LOG_TAG, "sdkTicketService is null");
            return new OpenResult<>(40002, "please init sdk");
        }

        //get client code
        String clientCode;
        try {
            LogUtils.info(LOG_TAG, "requestClientCode start");
            // 异步回调等待处理
            // Asynchronous callback wait handling
            final CountDownLatch latch = new CountDownLatch(1);
            // The host answers through a callback, so ResultCallback writes the result into this
            // one-element array and releases the latch this thread waits on.
            final OpenResult<String>[] results = new OpenResult[]{null};
            hostTicketService.requestClientCode(clientKey, new ResultCallback(results, latch));
            // The boolean from await is not read. Instead, a result still missing after the wait
            // is treated as the timeout below.
            latch.await(100, TimeUnit.SECONDS);
            LogUtils.info(LOG_TAG, "requestClientCode end");
            if (results[0] == null) {
                return new OpenResult<>(41001, "requestClientCode timeout, please check requestClientCode.");
            }
            // Any non-zero error code from the host is passed through to the callers unchanged,
            // together with its message.
            if (results[0].getErrCode() != 0) {
                return new OpenResult<>(results[0].getErrCode(), results[0].getMsg());
            }

            clientCode = results[0].getData();

        } catch (Exception e) {
            LogUtils.error(LOG_TAG, e);
            return new OpenResult<>(41001, "requestClientCode " + e.getMessage());
        }

        // 拿到code往服务端请求ticket
        // Get the code to request the ticket from the server
        if (TextUtils.isEmpty(clientCode)) {
            return new OpenResult<>(41001, "client_code is empty");
        } else {
            try {
                return requestClientTicket(clientKey, clientCode);
            } catch (Exception e) {
                LogUtils.error(LOG_TAG, e);
                return new OpenResult<>(41002, e.getMessage());
            }
        }
    }

    /**
     * Returns 40004 for an empty key and 40002 without a TicketGuardService. Otherwise it requests
     * the ticket with the code as the client_code query value and maps the JSON reply to an
     * OpenResult. A ticket is returned only when message is "success", data.error_code is 0 and a
     * non-empty ticket is produced.
     */
    public final OpenResult<String> requestClientTicket(final String clientKey, String code) throws JSONException {
        LogUtils.info(LOG_TAG, "requestClientTicket start");
        if (TextUtils.isEmpty(clientKey)) {
            LogUtils.error(LOG_TAG, "requestClientTicket clientKey is empty");
            return new OpenResult<>(40004, "clientKey is empty");
        }

        TicketGuardService service = TicketGuardFramework.INSTANCE.getService();
        if (service == null) {
            LogUtils.error(LOG_TAG, "TicketGuardService is null");
            return new OpenResult<>(40002, "TicketGuardService is null");
        }

        // requestCert is kept for later, when it becomes the extra value of the
        // ClientKeyProviderRequest that is passed to generateTicketData.
        ProviderContent providerContent = service.getProviderContent();
        String requestCert = providerContent.getRequestCert();
        List<Pair<String, String>> providerHeaders = providerContent.getHeaders();
        if (providerHeaders == null) {
            LogUtils.error(LOG_TAG, "requestClientTicket providerHeaders is null");
            return new OpenResult<>(41002, "providerHeaders is null");
        }

        // Null pairs are skipped. If two headers share a name, the later one overwrites the
        // earlier one in the map.
        Map<String, String> headMap = new HashMap<String, String>();
        for (Pair<String, String> pair : providerHeaders) {
            if (pair != null) {
                headMap.put(pair.first, pair.second);
            }
        }

        Map<String, String> query = new HashMap<String, String>();
        query.put("client_code", code);
        OpenHostResponse response = OpenNetworkManager.getInstance(DouYinSdkContext.inst().getContext()).request("https://open-client.douyin.com" + TICKET_PATH, headMap, query, false);

        // A missing response, a non-successful status or a missing body all end up at the 40005
        // "response error" result at the end.
        if (response != null && response.isSuccessful() && response.body != null) {
            JSONObject info = response.body.jsonBody();
            if (info == null) {
                return new OpenResult<>(40005, "body is null");
            }
            String message = info.optString("message", "");
            JSONObject dataObj = info.optJSONObject("data");
            // optInt returns 0 when error_code is absent, so a "success" message with data but no
            // error_code goes on to build the ticket.
            if (TextUtils.equals(message, "success") && dataObj != null) {
                int errorCode = dataObj.optInt("error_code");
                String errorMsg = dataObj.optString("description");
                if (errorCode != 0) {
                    LogUtils.error(LOG_TAG, "error_code=" + errorCode + " error_msg=" + errorMsg + " logid=" + response.headers.getLogId());
                    return new OpenResult<>(errorCode, errorMsg);
                }
                // Every response header is passed on in its original order, because
                // generateTicketData derives the ticket from these headers.
                List<Pair<String, String>> httpEntityHeaders = new ArrayList<Pair<String, String>>();
                for (OpenNetHeaders.Header header : response.headers.getHeaderList()) {
                    httpEntityHeaders.add(new Pair<>(header.getName(), header.getValue()));
                }

                ProviderRequest providerRequest = new ClientKeyProviderRequest(requestCert);
                TicketData ticketData = service.generateTicketData(providerRequest, httpEntityHeaders);
                LogUtils.info(LOG_TAG, "requestClientTicket success");

                // A null TicketData or an empty ticket becomes 41002, so a success result always
                // carries a non-empty ticket.
                if (ticketData == null || TextUtils.isEmpty(ticketData.getTicket())) {
                    return new OpenResult<>(41002, "ticket is empty");
                }
                return new OpenResult<>(0, "success", ticketData.getTicket());
            } else if (dataObj != null) {
                final String errMsg = dataObj.optString("description");
                final int errCode = dataObj.optInt("error_code");
                LogUtils.error(LOG_TAG, "error_code=" + errCode + " error_msg=" + errMsg + " logid=" + response.headers.getLogId());
                return new OpenResult<>(errCode, errMsg);
            } else {
                // Without a data object, the top-level message, which is "" when absent, becomes
                // the error text under 41002.
                return new OpenResult<>(41002, message);
            }
        }
        LogUtils.error(LOG_TAG, "request client code to ticket error");
        return new OpenResult<>(40005, "response error");
    }
}
