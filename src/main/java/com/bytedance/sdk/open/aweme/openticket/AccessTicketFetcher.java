/*
 * Fetches an access ticket for one client key and open id and passes the single result to every
 * waiting callback. Companion.request keeps one fetcher per key pair in TASKS. enqueue queues the
 * caller's callback and lets only the caller that wins the state flip run the fetch, on its own
 * thread. fetchAccessTicket first blocks for an access code from the host's ticket service.
 * requestAccessTicket then trades that code for a ticket over the network, using the ticket guard
 * service's provider headers, and stores it with TicketManager on success. Failures come back as
 * OpenResult error codes, not exceptions.
 */
package com.bytedance.sdk.open.aweme.openticket;

import android.text.TextUtils;
import android.util.Pair;

import com.bytedance.android.sdk.bdticketguard.ProviderContent;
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
import com.bytedance.sdk.open.aweme.core.net.OpenResponseBody;
import com.bytedance.sdk.open.aweme.init.DouYinSdkContext;
import com.bytedance.sdk.open.aweme.openticket.openmodel.AccessTicketData;
import com.bytedance.sdk.open.aweme.utils.LogUtils;

import kotlin.jvm.internal.Ref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import androidx.annotation.WorkerThread;

import org.json.JSONException;
import org.json.JSONObject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AccessTicketFetcher {

    public static final String TAG = "AccessTicketRequestTask";
    /**
     * One fetcher per "clientKey-openId" key, created in Companion.request. Concurrent requests
     * for the same pair therefore share one callback queue and one state flag.
     */
    public static final ConcurrentHashMap<String, AccessTicketFetcher> TASKS = new ConcurrentHashMap<>(1);

    public static final String GET_ACCESS_TICKET_TYPE = "open_sdk_get_access_ticket";
    public static final String ACCESS_TICKET_PATH = "/passport/open/get_access_ticket/";
    /**
     * Upper bound, in seconds, on how long fetchAccessTicket waits for the host to deliver an
     * access code.
     */
    public static final long TIMEOUT_SECONDS = 60;

    public static final int STATE_RUNNING = 1;
    public static final int SUCCESS_CODE = 0;
    /**
     * Performs the atomic compare-and-set on the state field without an AtomicInteger per
     * instance. The name string must match a field declared volatile int, or newUpdater throws
     * when the class is initialised.
     */
    static final AtomicIntegerFieldUpdater<AccessTicketFetcher> STATE =
            AtomicIntegerFieldUpdater.newUpdater(AccessTicketFetcher.class, "state");

    @NotNull
    public static final Companion Companion = new Companion();

    public final String clientKey;
    public final String openId;
    /**
     * Callbacks waiting for the current or next fetch. The queue is lock-free, so callers on other
     * threads can add to it while the running fetch drains it.
     */
    public final ConcurrentLinkedQueue<OpenCallback<AccessTicketData>> callbacks;
    /**
     * Holds STATE_RUNNING while enqueue is fetching and 0 otherwise. It is set by compareAndSet,
     * so of two callers on different threads only one fetches and the other only adds its callback.
     */
    public volatile int state;

    public static final class Companion {

        private Companion() {
        }

        /**
         * Joins the two ids with a dash, so "abc" and "u1" give "abc-u1", which request uses as
         * the TASKS key.
         */
        public final String buildTaskKey(String clientKey, String openId) {
            return clientKey + '-' + openId;
        }

        /**
         * 获取 access_ticket 实际实现
         */
        public final void request(@NotNull String clientKey, @NotNull String openId, @Nullable OpenCallback<AccessTicketData> callback) {
            // Double-checked creation: the unlocked get handles the common case. The second get,
            // inside the class lock, keeps two first callers for the same key from creating two
            // fetchers whose callbacks would be answered by separate fetches.
            String taskKey = this.buildTaskKey(clientKey, openId);
            AccessTicketFetcher fetcher = TASKS.get(taskKey);
            if (fetcher == null) {
                /**
                 * 资源竞争
                 */
                synchronized (AccessTicketFetcher.class) {
                    fetcher = TASKS.get(taskKey);
                    if (fetcher == null) {
                        fetcher = new AccessTicketFetcher(clientKey, openId);
                        TASKS.put(taskKey, fetcher);
                    }
                }
            }
            // The map is read again. If no fetcher is found, the callback is failed with 40001
            // rather than dropped; a null callback gets nothing.
            fetcher = TASKS.get(taskKey);
            if (fetcher == null) {
                LogUtils.info(TAG, "task == null. clientKey=" + clientKey + " openId=" + openId);
                if (callback != null) {
                    callback.onFail(40001, "requestTask is null");
                }
            } else {
                // The fetch runs synchronously inside enqueue. The caller that starts it blocks
                // until the result is in: up to the sixty-second access-code wait plus the network
                // call.
                fetcher.enqueue(callback);
            }
        }
    }

    public AccessTicketFetcher(@NotNull String clientKey, @NotNull String openId) {
        this.clientKey = clientKey;
        this.openId = openId;
        this.callbacks = new ConcurrentLinkedQueue<>();
    }

    /**
     * Queues the callback and, if no fetch for this pair is in progress, runs one on the calling
     * thread and answers every queued callback. A caller that finds a fetch already running
     * returns at once and is answered by that fetch's drain.
     */
    public final void enqueue(@Nullable OpenCallback<AccessTicketData> callback) {
        LogUtils.info(TAG, "start. clientKey=" + this.clientKey + " openId=" + this.openId);
        // the queue does not accept null elements
        if (callback != null) {
            this.callbacks.add(callback);
        }
        // The change from 0 to STATE_RUNNING succeeds for exactly one caller while the flag is 0;
        // every other caller only logs.
        if (!STATE.compareAndSet(this, 0, STATE_RUNNING)) {
            LogUtils.debug(TAG, "AccessTicketRequestTask is running");
        } else {
            OpenResult<AccessTicketData> result;
            try {
                result = this.fetchAccessTicket();
            } catch (Exception e) {
                LogUtils.error(TAG, e);
                result = new OpenResult<>(41102, e.getMessage());
            }
            // The flag is cleared before draining, so a caller arriving during the drain starts a
            // new fetch instead of waiting on one that has already finished.
            this.state = 0;
            LogUtils.info(TAG, "end. clientKey=" + this.clientKey + " openId=" + this.openId);
            // Every queued callback receives the same result, and a null message is passed on as
            // "". Each is taken off the queue as it is answered, so a callback added meanwhile is
            // answered once, here or by the fetch its caller started.
            OpenCallback<AccessTicketData> openCallback;
            while ((openCallback = callbacks.poll()) != null) {
                if (result.isSuccess()) {
                    openCallback.onSuccess(result.getData());
                } else {
                    openCallback.onFail(result.getErrCode(), result.getMsg() == null ? "" : result.getMsg());
                }
            }
        }
    }

    /**
     * Requires OpenHostTicketService (40003 if missing) and OpenSdkTicketService (40002 if
     * missing), checked in that order. It then gets an access code and exchanges it for a ticket,
     * returning an error result at each failed step instead of throwing.
     */
    public final OpenResult<AccessTicketData> fetchAccessTicket() {
        OpenHostTicketService hostTicketService = OpenServiceManager.getInst().getService(OpenHostTicketService.class);
        if (hostTicketService == null) {
            LogUtils.error(TAG, "hostTicketService is null");
            return new OpenResult<>(40003, "please implement OpenHostTicketService");
        }
        OpenSdkTicketService ticketService = OpenServiceManager.getInst().getService(OpenSdkTicketService.class);
        if (ticketService == null) {
            LogUtils.error(TAG, "sdkTicketService is null");
            return new OpenResult<>(40002, "please init sdk");
        } else {
            String accessCode;
            try {
                // The host answers through a callback, possibly on another thread. A one-count
                // latch and a one-slot array turn that into a blocking call:
                // RequestAccessCodeCallback fills the slot and counts the latch down.
                CountDownLatch requestAccessCodeCallbackLatch = new CountDownLatch(1);
                OpenResult<String>[] requestAccessCodeCallbackData = new OpenResult[]{null};
                LogUtils.info(TAG, "requestAccessCode start");
                RequestAccessCodeCallback mRequestAccessCodeCallback = new RequestAccessCodeCallback(requestAccessCodeCallbackData, requestAccessCodeCallbackLatch);
                hostTicketService.requestAccessCode(this.clientKey, this.openId, mRequestAccessCodeCallback);
                // await returns false after sixty seconds without a callback. That return value is
                // ignored; the still-empty slot reports the timeout below. An interrupt throws
                // InterruptedException, which the catch turns into 41102.
                requestAccessCodeCallbackLatch.await(TIMEOUT_SECONDS, TimeUnit.SECONDS);
                LogUtils.info(TAG, "requestAccessCode end");
                OpenResult<String> data = requestAccessCodeCallbackData[0];
                if (data == null) {
                    return new OpenResult<>(41102, "requestAccessCode timeout,please check requestAccessCode.");
                }
                // The code is read before the error check but used only when errCode is 0. A
                // success carrying a null or empty code is rejected below with 41102.
                accessCode = data.getData();
                if (data.getErrCode() != 0) {
                    return new OpenResult<>(data.getErrCode(), data.getMsg());
                }
            } catch (Exception e) {
                LogUtils.error(TAG, e);
                return new OpenResult<>(41102, "requestAccessCode " + e.getMessage());
            }
            if (TextUtils.isEmpty(accessCode)) {
                return new OpenResult<>(41102, "access_code is empty");
            } else {
                try {
                    return this.requestAccessTicket(this.clientKey, this.openId, accessCode);
                } catch (Exception e) {
                    LogUtils.error(TAG, e);
                    return new OpenResult<>(41102, e.getMessage());
                }
            }
        }
    }

    /**
     * Sends the access code with the ticket guard provider headers to ACCESS_TICKET_PATH. On
     * success, it passes the response headers to generateTicketData and stores the resulting
     * ticket with TicketManager.
     */
    @WorkerThread
    public final OpenResult<AccessTicketData> requestAccessTicket(String clientKey, String openId, String accessCode) throws JSONException {
        LogUtils.info(TAG, "requestAccessTicket start");
        if(TextUtils.isEmpty(clientKey)){
            LogUtils.error(TAG, "requestAccessTicket clientKey is empty");
            return new OpenResult<>(40004, "clientKey is empty");
        }
        TicketGuardService ticketGuardService = TicketGuardFramework.INSTANCE.getService();
        if (ticketGuardService == null) {
            LogUtils.error(TAG, "TicketGuardService is null");
            return new OpenResult<>(40002, "TicketGuardService is null");
        }
        // The request cert is wrapped in a holder so that AccessTicketProviderRequest can hand it
        // back as its extra.
        Ref.ObjectRef<String> cert = new Ref.ObjectRef<>();
        ProviderContent content = ticketGuardService.getProviderContent();
        cert.element = content.getRequestCert();
        List<Pair<String, String>> providerHeaders = content.getHeaders();
        if (providerHeaders == null) {
            LogUtils.error(TAG, "requestAccessTicket providerHeaders is null");
            return new OpenResult<>(41102, "providerHeaders is null");
        }
        // Taken before the headers are built, so the duration given to ticket guard covers header
        // copying as well as the network call.
        long requestStartTime = System.currentTimeMillis();
        Map<String, String> headers = new HashMap<>();
        // Null pairs are skipped, and a repeated header name keeps its last value.
        for (Pair<String, String> pair : providerHeaders) {
            if (pair != null) {
                headers.put(pair.first, pair.second);
            }
        }
        Map<String, String> param = new HashMap<>();
        param.put("access_code", accessCode);
        OpenHostResponse response = OpenNetworkManager.getInstance(DouYinSdkContext.inst().getContext()).request("https://open.example" + ACCESS_TICKET_PATH, headers, param, false);
        // A null or unsuccessful response, or one with no body, falls through to the final 40005
        // "response error".
        if (response != null && response.isSuccessful()) {
            OpenResponseBody body = response.body;
            if (body != null) {
                JSONObject jsonBody = body.jsonBody();
                if (jsonBody != null) {
                    String message = jsonBody.optString("message", "");
                    JSONObject dataMap = jsonBody.optJSONObject("data");
                    // Treated as a failure when message is not "success" or data is missing. With
                    // data, the server's error_code and description are returned; without it,
                    // 41102 carries the message.
                    if (!TextUtils.equals(message, "success") || dataMap == null) {
                        if (dataMap != null) {
                            String error_msg = dataMap.optString("description");
                            int error_code = dataMap.optInt("error_code");
                            LogUtils.error(TAG, "error_code=" + error_code + " error_msg=" + error_msg + " logid=" + response.headers.getLogId());
                            return new OpenResult<>(error_code, error_msg);
                        } else {
                            return new OpenResult<>(41102, message);
                        }
                    } else {
                        // Even with message "success", a nonzero error_code is a failure. optInt
                        // and optLong default to 0, so a missing error_code counts as success and
                        // a missing expire_time is stored as 0.
                        int error_code = dataMap.optInt("error_code");
                        String error_msg = dataMap.optString("description");
                        long expire_time = dataMap.optLong("expire_time");
                        if (error_code != 0) {
                            LogUtils.error(TAG, "error_code=" + error_code + " error_msg=" + error_msg + " logid=" + response.headers.getLogId());
                            return new OpenResult<>(error_code, error_msg);
                        } else {
                            List<Pair<String, String>> resultHeaders = new ArrayList<>();

                            // Every response header is copied, in order, into name/value pairs for
                            // ticket guard to build the ticket from.
                            for (OpenNetHeaders.Header header : response.headers.getHeaderList()) {
                                resultHeaders.add(new Pair<>(header.getName(), header.getValue()));
                            }
                            // The elapsed milliseconds: a start of 1000 and a current time of 1250
                            // give 250.
                            AccessTicketProviderRequest request = new AccessTicketProviderRequest(System.currentTimeMillis() - requestStartTime, cert);
                            TicketData ticket = ticketGuardService.generateTicketData(request, resultHeaders);
                            LogUtils.info(TAG, "requestAccessTicket success. hasTicket=" + (ticket != null && !TextUtils.isEmpty(ticket.getTicket())) + " expireTime=" + expire_time);
                            if (ticket != null && !TextUtils.isEmpty(ticket.getTicket())) {
                                String ticketValue = ticket.getTicket();
                                // Creation time in seconds: 12345678 ms becomes 12345 after
                                // integer division.
                                long createTime = System.currentTimeMillis() / 1000;
                                AccessTicketData data = new AccessTicketData(clientKey, openId, ticketValue, expire_time, createTime);
                                // Only a non-empty ticket is saved and returned; a null ticket or
                                // an empty ticket value gives 41102.
                                TicketManager.getInstance().saveAccessTicket(data);
                                return new OpenResult<>(0, "success", data);
                            } else {
                                return new OpenResult<>(41102, "ticket is empty");
                            }
                        }
                    }
                } else {
                    return new OpenResult<>(40005, "body is null");
                }
            }
        }

        LogUtils.error(TAG, "request  code to ticket error");
        return new OpenResult<>(40005, "response error");
    }


}
