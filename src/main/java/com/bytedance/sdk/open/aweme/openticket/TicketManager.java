/*
 * Keeps two kinds of tickets in private SharedPreferences and turns them into signed request
 * headers through TicketGuard. Client tickets are stored as plain strings under the clientKey, and
 * access tickets are stored as JSON under clientKey--openId. When a stored ticket is missing or
 * unusable, the fresh* methods call the asynchronous fetchers and block on a CountDownLatch until
 * their callback fires. The header methods then ask TicketGuardService for headers, trying up to
 * three times. The singleton reads its context from DouYinSdkContext, and init sets up
 * TicketGuardFramework, whose service the header lookups use.
 */
package com.bytedance.sdk.open.aweme.openticket;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;

import com.bytedance.android.sdk.bdticketguard.ConsumerRequest;
import com.bytedance.android.sdk.bdticketguard.ILogger;
import com.bytedance.android.sdk.bdticketguard.IMonitor;
import com.bytedance.android.sdk.bdticketguard.TicketGuardFramework;
import com.bytedance.android.sdk.bdticketguard.TicketGuardInitParam;
import com.bytedance.android.sdk.bdticketguard.TicketGuardService;
import com.bytedance.sdk.open.aweme.commonbase.OpenEvent;
import com.bytedance.sdk.open.aweme.commonbase.net.OpenNetworkManager;
import com.bytedance.sdk.open.aweme.core.OpenCallback;
import com.bytedance.sdk.open.aweme.core.OpenResult;
import com.bytedance.sdk.open.aweme.core.api.OpenApiFactoryManager;
import com.bytedance.sdk.open.aweme.init.DouYinSdkContext;
import com.bytedance.sdk.open.aweme.openticket.openmodel.AccessTicketData;
import com.bytedance.sdk.open.aweme.utils.LogUtils;
import com.bytedance.sdk.open.aweme.utils.OpenUtils;
import com.bytedance.sdk.open.aweme.utils.ThreadUtils;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketManager {

    /**
     * sp name
     */
    public static final String CLIENT_TICKET_SP_NAME = "dy_open_client_ticket_sp";

    /**
     * sp name
     */
    public static final String ACCESS_TICKET_SP_NAME = "dy_open_access_ticket_sp";

    /**
     * log tag
     */
    public static final String TAG = "TicketManager";

    /**
     * client ticket sp data
     */
    public final SharedPreferences clientTicketPrefs;

    /**
     * 登录 sp
     */
    public final SharedPreferences accessTicketPrefs;

    /**
     * instance
     */
    public static volatile TicketManager instance;

    /**
     * 构造函数，初始化 sharedPreferences
     */
    private TicketManager() {
        // Both stores are opened once here, so DouYinSdkContext must already hold a Context when
        // getInstance() is first called; MODE_PRIVATE keeps the files readable only by this app.
        clientTicketPrefs = DouYinSdkContext.inst().getContext().getSharedPreferences(
                CLIENT_TICKET_SP_NAME, Context.MODE_PRIVATE);
        // Access tickets live in a separate file from client tickets, so keys or removals in one
        // store cannot collide with the other.
        accessTicketPrefs = DouYinSdkContext.inst().getContext().getSharedPreferences(
                ACCESS_TICKET_SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 生成 ticket 实例，单例
     *
     * @return TicketManager
     */
    public static TicketManager getInstance() {
        // Double-checked locking: the unsynchronized check avoids taking the lock once the
        // instance exists, and the volatile field makes a fully built instance visible to other
        // threads.
        if (instance == null) {
            synchronized (TicketManager.class) {
                // Checked again under the lock so that two threads which both saw null create only
                // one instance.
                if (instance == null) {
                    instance = new TicketManager();
                }
            }
        }
        return instance;
    }

    /**
     * 根据 clientKey 刷新客户端凭证，阻塞当前线程直到拿到结果
     *
     * @param clientKey 应用对应的 ClientKey
     * @return 错误码 + 错误信息
     */
    public OpenResult<String> freshClientTicket(String clientKey) {
        try {
            // A one-element array lets the anonymous callback hand its result back, since captured
            // locals must be effectively final.
            final OpenResult<String>[] resultRef = new OpenResult[]{null};
            // The latch starts at 1, so the first onSuccess or onFail releases the waiting thread.
            final CountDownLatch countDownLatch = new CountDownLatch(1);

            /**< 换取 ClientTicket */
            ClientTicketRequestTask.Companion.fetchClientTicket(clientKey, new OpenCallback<String>() {
                /**
                 * 实现 OpenCallback 处理客户端凭证的回调函数
                 * @param ticket 凭证
                 */
                @Override
                public void onSuccess(String ticket) {
                    resultRef[0] = new OpenResult<>(0, "success", ticket);
                    countDownLatch.countDown();
                }

                /**
                 * 实现 OpenCallback 处理客户端凭证回调失败的方法
                 * @param errCode  错误码
                 * @param errMsg   错误信息
                 */
                @Override
                public void onFail(int errCode, String errMsg) {
                    resultRef[0] = new OpenResult<>(errCode, errMsg);
                    countDownLatch.countDown();
                }
            });
            // Blocks the calling thread with no timeout until the fetch calls back. An interrupt
            // throws InterruptedException, which the catch below turns into 41002. Because of this
            // wait, the method must not run on the main thread.
            countDownLatch.await();
            /**
             * 获取客户端凭证结果
             */
            if (resultRef[0] == null) {
                // Guards against a latch released with no result. 41002 is also the failure code
                // of getHeaderForCTKWithRefresh.
                return new OpenResult<>(41002, "freshClientTicket exception");
            }

            /**< 判断客户端凭证是否调用成功 */
            if (resultRef[0].isSuccess()) {
                /**< 存储客户端凭证 */
                saveClientTicket(clientKey, resultRef[0].getData());
            }
            // Only a successful fetch is saved before returning, so a failed refresh leaves any
            // previously stored ticket in place. On failure the caller gets the fetcher's own code
            // and message.
            return resultRef[0];
        } catch (Exception e) {
            LogUtils.error(TAG, e);
            // Any exception from starting the fetch or waiting on the latch is returned as 41002
            // with the exception message rather than thrown.
            return new OpenResult<>(41002, e.getMessage());
        }
    }

    /**
     * 获取客户端凭证。
     * <p>
     * 成功：
     *      本地存在客户端凭证或刷新成功 {@link OpenCallback#onSuccess(Object)}
     * 失败：
     *      clientKey 为空或刷新客户端凭证失败 {@link OpenCallback#onFail(int, String)}
     */
    @WorkerThread
    public void getClientTicket(final String clientKey, final OpenCallback<String> openCallback) {
        /**
         * 异步执行任务
         */
        ThreadUtils.execute(new Runnable() {
            /**
             * 此处为线程体
             */
            @Override
            public void run() {

                // Every outcome below goes through this wrapper, which logs failures and tolerates
                // a null caller callback.
                OpenCallback<String> openCallbackWrapper = createLoggingCallback(openCallback);

                // A null or empty clientKey fails with 40004 before any storage read or network
                // fetch.
                if (TextUtils.isEmpty(clientKey)) {
                    LogUtils.error(TAG, "clientKey is empty");
                    openCallbackWrapper.onFail(40004,
                            "clientKey is empty");
                    return;
                }
                // getLocalClientTicket returns "" when nothing is stored, which isEmpty treats
                // like a missing ticket. Stored client tickets are reused with no expiry check
                // here.
                String localClientTicket = getLocalClientTicket(clientKey);
                if (!TextUtils.isEmpty(localClientTicket)) {
                    LogUtils.debug(TAG, "local clientTicket is exist");
                    openCallbackWrapper.onSuccess(localClientTicket);
                    return;
                }
                // Blocks this pool thread until the fetch finishes. On success freshClientTicket
                // has already saved the new ticket, so the next call takes the cached branch
                // above.
                OpenResult<String> result = freshClientTicket(clientKey);
                // freshClientTicket as shown returns a non-null result on every path, so this
                // branch is only a guard.
                if (result == null) {
                    openCallbackWrapper.onFail(40001,
                            "freshClientTicketV2 error");
                    return;
                }
                if (result.isSuccess()) {
                    openCallbackWrapper.onSuccess(result.getData());
                } else {
                    // Failures keep the fetcher's code, or 41002 from freshClientTicket itself.
                    openCallbackWrapper.onFail(result.getErrCode(), result.getMsg());
                }
            }
        });
    }

    /**
     * 默认在本线程调用
     */
    @WorkerThread
    @NonNull
    public OpenResult<AccessTicketData> freshAccessTicket(String clientKey, String openId) {
        // Same blocking pattern as freshClientTicket, but this method does not store the fetched
        // ticket itself and reports its own failures as 41102.
        try {
            LogUtils.debug(TAG, "freshAccessTicket start");

            final OpenResult<AccessTicketData>[] resultRef = new OpenResult[]{null};
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            AccessTicketFetcher.Companion.request(clientKey, openId, new OpenCallback<AccessTicketData>() {
                @Override
                public void onSuccess(AccessTicketData data) {
                    resultRef[0] = new OpenResult<>(0, "success", data);
                    countDownLatch.countDown();
                }

                @Override
                public void onFail(int errCode, String errMsg) {
                    resultRef[0] = new OpenResult<>(errCode, errMsg);
                    countDownLatch.countDown();
                }
            });
            // Waits with no timeout; an InterruptedException lands in the catch below as 41102.
            countDownLatch.await();
            if (resultRef[0] == null) {
                return new OpenResult<>(41102, "freshAccessTicket exception");
            }
            LogUtils.debug(TAG, "freshAccessTicket end");
            // Success carries the fetched AccessTicketData; failure carries the fetcher's code and
            // message.
            return resultRef[0];
        } catch (Exception e) {
            LogUtils.error(TAG, e);
            return new OpenResult<>(41102, e.getMessage());
        }
    }

    /**
     * 获取登录凭证，用于操作用户资源
     * <p>
     * 成功：
     *      登录凭证存在本地并且还没过期，或重新获取成功 {@link OpenCallback#onSuccess(Object)}
     *
     * 失败：
     *      1. clientKey 或 openId 为空 {@link OpenCallback#onFail(int, String)}
     *      2. 重新获取登录凭证失败 {@link OpenCallback#onFail(int, String)}
     */
    public void getAccessTicket(final String clientKey, final String openId,
                                final OpenCallback<AccessTicketData> openCallback) {
        // The checks and any refresh run on a ThreadUtils worker, so the callback is invoked on
        // that thread, not the caller's. A null callback is allowed, and every outcome is then
        // dropped.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Each id is checked separately so that the 40004 message names which one is
                // empty.
                if (TextUtils.isEmpty(clientKey)) {
                    LogUtils.error(TAG, "clientKey is empty");
                    if (openCallback != null) {
                        openCallback.onFail(40004, "clientKey is empty");
                    }
                    return;
                }
                if (TextUtils.isEmpty(openId)) {
                    LogUtils.error(TAG, "openId is empty");
                    if (openCallback != null) {
                        openCallback.onFail(40004, "openId is empty");
                    }
                    return;
                }
                AccessTicketData localAccessTicketData = loadAccessTicket(clientKey, openId);

                // loadAccessTicket already returns null for missing, unparseable or incomplete
                // records, and isValid() then decides whether a stored ticket can be reused
                // without a fetch.
                if (localAccessTicketData != null
                        && !TextUtils.isEmpty(localAccessTicketData.getTicket())
                        && localAccessTicketData.isValid()) {
                    LogUtils.debug(TAG, "local clientTicket is exist");
                    if (openCallback != null) {
                        openCallback.onSuccess(localAccessTicketData);
                    }
                    return;
                }
                // Reached when nothing usable is stored; this blocks the worker thread until the
                // fetch returns.
                OpenResult<AccessTicketData> openResult = freshAccessTicket(clientKey, openId);

                // freshAccessTicket is @NonNull and as shown returns non-null on every path, so
                // this branch is only a guard.
                if (openResult == null) {
                    if (openCallback != null) {
                        openCallback.onFail(40001, "initAccessTicket error");
                    }
                    return;
                }
                if (openResult.isSuccess()) {
                    if (openCallback != null) {
                        openCallback.onSuccess(openResult.getData());
                    }
                } else {
                    if (openCallback != null) {
                        openCallback.onFail(openResult.getErrCode(), openResult.getMsg());
                    }
                }
            }
        });
    }

    /**
     * 根据传入的参数获取请求时对应的加签和设置 Header，
     * 成功则返回对应的加签和该Ticket对应的Header，
     * 失败返回错误码和错误信息
     *
     * @param clientKey 应用对应的 ClientKey
     * @param openId    对应的 Open ID
     * @param path      请求路径
     */
    @WorkerThread
    @NonNull
    public OpenResult<List<Pair<String, String>>> getHeaderForAct(String clientKey, String openId, String path) {
        // Goes through the refresh path, so this may block on a network fetch. On failure it can
        // delete the stored ticket and report an event.
        return getHeaderForActWithRefresh(clientKey, openId, path);
    }

    /**
     * 传入的参数至 TicketGuard 获取对应的加签和该 Ticket 对应的 Header
     *
     * @param data   AccessTicketData
     * @param path   请求路径
     *
     * @return 成功返回对应的加签和该 Ticket 对应的 Header
     */
    public List<Pair<String, String>> getConsumerHeaders(AccessTicketData data, String path) throws JSONException {
        // Each failed precondition returns null instead of throwing, and
        // getHeaderForActWithRefresh treats null as a reason to refresh.
        LogUtils.info(TAG, "getConsumerHeaders, ticketData=", data);
        if (data == null) {
            LogUtils.info(TAG, "getConsumerHeaderForAct fail. ticketData is empty");
            return null;
        }
        if (TextUtils.isEmpty(data.getClientKey()) || TextUtils.isEmpty(data.getOpenId())) {
            LogUtils.info(TAG, "getConsumerHeaderForAct fail. openId or clientKey is empty");
            return null;
        }
        // An invalid ticket is rejected here even when the caller already checked, because
        // getHeaderForActWithRefresh also passes freshly fetched data that it has not checked.
        if (!data.isValid()) {
            LogUtils.info(TAG, "getConsumerHeaderForAct fail, ticket is invalid. ExpireTime=",
                    data.getExpireTime(), "currentTime=", System.currentTimeMillis());
            return null;
        }
        // The request path becomes TicketGuard's client data, and TicketGuard is asked up to 3
        // times.
        List<Pair<String, String>> consumerHeaders = queryConsumerHeaders(data.getTicket(), path, 3);
        LogUtils.info(TAG, "getConsumerHeaders end. consumerHeaders=", consumerHeaders);
        return consumerHeaders;
    }

    /**
     * 传入的参数至 TicketGuard 获取对应的加签和该 Ticket 对应的 Header
     *
     * @param ticketKey 对应的Ticket
     * @param clientData 请求路径
     * @param retryTime 最多尝试次数
     *
     * @return 成功返回对应的加签和该 Ticket 对应的 Header
     */
    public List<Pair<String, String>> queryConsumerHeaders(final String ticketKey, final String clientData,
                                          int retryTime) throws JSONException {
        // With no service available, the method returns null at once without any attempt.
        TicketGuardService ticketGuardService = TicketGuardFramework.INSTANCE.getService();
        if (ticketGuardService == null) {
            LogUtils.error(TAG, "TicketGuardService is null");
            return null;
        }
        // Attempts run back to back with no delay, and a retryTime of 0 or less skips the loop and
        // returns null. A JSONException from the service leaves the loop at once and reaches the
        // caller.
        for (int i = 0; i < retryTime; i++) {
            // A new ConsumerRequest is built for each attempt, carrying the same ticket and client
            // data each time.
            List<Pair<String, String>> consumerHeaders = ticketGuardService.getConsumerHeaders(
                    new ConsumerRequest() {
                        /**
                         * ticketKey
                         */
                        @Override
                        @NonNull
                        public String getTicketKey() {
                            // getTicketKey() hands TicketGuard the ticket and getClientData() hands it the client data,
                            // which every caller here sets to the request path.
                            return ticketKey;
                        }

                        /**
                         * clientData
                         */
                        @Override
                        @NonNull
                        public String getClientData() {
                            return clientData;
                        }
                    });
            // The first non-null list wins, even an empty one. For example, with retryTime 3 and
            // answers null, null, then a list, that list is returned on the third try.
            if (consumerHeaders != null) {
                return consumerHeaders;
            }
        }
        LogUtils.error(TAG, "getConsumerHeaders fail");
        return null;
    }

    /**
     * 上报获取客户端凭证 Header 的结果
     */
    public final void reportHeaderEvent(int errCode, String msg, String path) {
        // Sent by getHeaderForCTKWithReport after every lookup, so a success shows as err_code 0
        // with err_msg "success".
        OpenEvent openEvent = new OpenEvent.Builder("dysdk_client_ticket_header_event")
                .addParam("err_code", errCode)
                .addParam("err_msg", msg)
                .addParam("path", path)
                        .build();
        openEvent.report();
    }

    /**
     * 初始化 TicketGuard 及相关组件
     */
    public void init(Context context) {
        LogUtils.info(TAG, "init start");
        OpenApiFactoryManager.getInst().registerOpenApiFactory(new DouYinTicketApiFactory());
        // TicketGuard gets a monitor, a logger and the application context through getMonitor(),
        // getLogger() and getContext().
        TicketGuardFramework.init(new TicketGuardInitParam() {

            /**
             * IMonitor 用于实现事件的上报
             */
            @Override
            public IMonitor getMonitor() {
                // A new monitor object is created on each getMonitor() call. Events are reported
                // only while OpenUtils.isMonitorEnabled() is true at report time.
                return new IMonitor() {
                    /**
                     * 上报事件
                     * @param event  事件名
                     * @param jsonObject  事件参数JSONObject
                     */
                    @Override
                    public void report(String event, JSONObject jsonObject) {
                        if (OpenUtils.isMonitorEnabled()) {
                            new OpenEvent.Builder(event).build().report();
                        }
                    }
                };
            }

            /**
             * ILogger 用于打印日志
             */
            @Override
            public ILogger getLogger() {
                return new ILogger() {

                    /**
                     * 日志打印
                     * @param tag 日志tag
                     * @param msg 日志内容
                     */
                    @Override
                    public void log(String tag, String msg) {
                        // TicketGuard's own tag is kept, and all of its messages are logged at
                        // info level.
                        LogUtils.info(tag, msg);
                    }
                };
            }

            /**
             * 传递 Application Context
             */
            @Override
            public Context getContext() {
                // Returns the application context, which outlives any Activity passed to init, so
                // the context handed to TicketGuard is not a short-lived one.
                return context.getApplicationContext();
            }
        });

        OpenNetworkManager.registerHandler(new TicketInterceptor());
        LogUtils.info(TAG, "init end");
    }

    /**
     * 移除 ClientTicket
     *
     * @param clientKey 应用对应的 ClientKey。如果 clientKey 为空，则不进行清空调用
     */
    public void removeClientTicket(String clientKey) {
        // A null or empty clientKey is a logged no-op.
        if (TextUtils.isEmpty(clientKey)) {
            LogUtils.error(TAG, "clientKey is empty");
            return;
        }
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following getLocalClientTicket already sees the removal.
        clientTicketPrefs.edit().remove(clientKey).apply();
        LogUtils.info(TAG, "removeClientTicket, client_key=", clientKey);
    }

    /**
     * 存储登录凭证
     *
     * @param accessTicketData 凭证数据
     */
    public void saveAccessTicket(AccessTicketData accessTicketData) {
        if (accessTicketData == null) {
            LogUtils.error(TAG, "saveAccessTicket accessTicketData is null");
            return;
        }
        try {
            // The key comes from the data's own clientKey and openId, so it matches the key
            // loadAccessTicket(clientKey, openId) builds later.
            String key = buildAccessKey(accessTicketData.getClientKey(), accessTicketData.getOpenId());
            String ticketJsonStr = AccessTicketJson.INSTANCE.toJson(accessTicketData);
            accessTicketPrefs.edit().putString(key, ticketJsonStr).apply();
            LogUtils.info(TAG, "saveAccessTicket key=", key);
        } catch (Exception e) {
            // Any exception while building the key, serializing or saving is logged and swallowed,
            // and nothing is thrown to the caller.
            LogUtils.error(TAG, "saveAccessTicket", e);
        }
    }

    /**
     * 存储客户端凭证
     *
     * @param clientKey 应用对应的 ClientKey
     * @param ticket 凭证
     */
    public final void saveClientTicket(String clientKey, String ticket) {
        // No clientKey check here; freshClientTicket calls this only after a successful fetch for
        // that same key.
        clientTicketPrefs.edit().putString(clientKey, ticket).apply();
        LogUtils.info(TAG, "saveClientTicket,client_key=", clientKey);
    }

    /**
     * 清除该用户的凭证数据:移除 key，Access Ticket
     *
     * @param clientKey 应用对应的 ClientKey
     * @param openId 对应的 Open ID
     */
    public void removeAccessTicket(String clientKey, String openId) {
        if (TextUtils.isEmpty(clientKey)) {
            LogUtils.error(TAG, "clientKey is empty");
            return;
        }
        if (TextUtils.isEmpty(openId)) {
            LogUtils.error(TAG, "openId is empty");
            return;
        }
        // Errors during removal are logged, and the info log below still runs.
        try {
            String key = buildAccessKey(clientKey, openId);
            accessTicketPrefs.edit().remove(key).apply();
        } catch (Exception e) {
            LogUtils.error(TAG, "removeAccessTicket", e);
        }
        LogUtils.info(TAG, "removeAccessTicket client_key=", clientKey, " open_id=", openId);
    }

    /**
     * 本地获取 ClientTicket
     *
     * 对于 ClientTicket 是会存在磁盘上的。
     *
     * @param clientKey 应用对应的 ClientKey
     * @return 以 String 返回本地保存的 ClientTicket
     */
    public String getLocalClientTicket(String clientKey) {
        if (TextUtils.isEmpty(clientKey)) {
            LogUtils.error(TAG, "clientKey is empty");
            return null;
        }
        // Returns "" when no ticket is stored and null when clientKey is empty. getClientTicket
        // checks the value with TextUtils.isEmpty, which treats both as absent.
        return clientTicketPrefs.getString(clientKey, "");
    }

    /**
     * 获取 json 数据之后，填装数据给 AccessTicketData
     *
     * @param clientKey String
     * @param openId String
     * @return AccessTicketData
     */
    public AccessTicketData loadAccessTicket(String clientKey, String openId) {
        if (TextUtils.isEmpty(clientKey)) {
            LogUtils.error(TAG, "clientKey is empty");
            return null;
        }
        if (TextUtils.isEmpty(openId)) {
            LogUtils.error(TAG, "openId is empty");
            return null;
        }
        String key = buildAccessKey(clientKey, openId);
        // A null default tells a missing entry apart from a stored value.
        String ticketSpString = accessTicketPrefs.getString(key, null);
        if (ticketSpString == null) {
            LogUtils.error(TAG, "getAccessTicket fail, ticketSpString == null. clientKey=",
                    clientKey, " openId=", openId);
            return null;
        }

        AccessTicketData accessTicketData =
                AccessTicketJson.INSTANCE.fromJson(ticketSpString);
        // A null result from AccessTicketJson is treated as no stored ticket.
        if (accessTicketData == null) {
            LogUtils.error(TAG, "getAccessTicket fail, accessTicketData == null. clientKey=",
                    clientKey, " openId=", openId);
            return null;
        }
        // Records missing the ticket, clientKey or openId are rejected. Expiry is not checked
        // here, so callers still call isValid().
        if (TextUtils.isEmpty(accessTicketData.getTicket())
                || TextUtils.isEmpty(accessTicketData.getClientKey())
                || TextUtils.isEmpty(accessTicketData.getOpenId())) {
            LogUtils.error(TAG, "getAccessTicket fail. getTicket=", accessTicketData.getTicket());
            return null;
        }
        return accessTicketData;
    }

    /**
     * 生成登录凭证在 sp 中的 key
     */
    public final String buildAccessKey(String clientKey, String openId) {
        // For example, clientKey "abc" and openId "u1" give the key "abc--u1". saveAccessTicket,
        // loadAccessTicket and removeAccessTicket all build their keys this way.
        return clientKey + "--" + openId;
    }

    /**
     * 获取客户端凭证的Header。
     *
     * @param clientKey 应用对应的 ClientKey
     * @param path 请求路径
     * @return 成功返回 Header，clientKey 为空或获取失败时返回 null
     */
    public List<Pair<String, String>> getHeaderForCTK(String clientKey,
                                                             String path) throws JSONException {
        if (TextUtils.isEmpty(clientKey)) {
            LogUtils.error(TAG, "getConsumerHeaderForClientTicket clientKey is empty");
            return null;
        }
        // A missing ticket reads as "" and is passed to TicketGuard as is;
        // getHeaderForCTKWithRefresh is the method that skips this lookup for an empty ticket.
        String ticket = clientTicketPrefs.getString(clientKey, "");
        List<Pair<String, String>> consumerHeaders = queryConsumerHeaders(ticket, path, 3);
        return consumerHeaders;
    }

    /**
     * 获取客户端凭证的 Header，本地凭证不可用时会刷新凭证，
     * 成功则返回对应的加签和该 Ticket 对应的 Header，
     * 失败返回错误码和错误信息
     *
     * @param clientKey 应用对应的 ClientKey
     * @param path 请求路径
     */
    @WorkerThread
    @NonNull
    public final OpenResult<List<Pair<String, String>>> getHeaderForCTKWithRefresh(String clientKey, String path) {
        LogUtils.info(TAG, "getHeaderForCTKtWithRefresh, clientKey=", clientKey, " path=", path);
        // An empty clientKey fails with 40004 before any storage read or fetch.
        if (TextUtils.isEmpty(clientKey)) {
            LogUtils.error(TAG, "clientKey is empty");
            return new OpenResult<>(40004, "clientKey is empty");
        }
        String ticket = clientTicketPrefs.getString(clientKey, "");
        // A stored ticket is tried first. A null header list or an exception falls through to
        // refreshing rather than failing.
        if (!TextUtils.isEmpty(ticket)) {
            try {
                List<Pair<String, String>> consumerHeaders = getHeaderForCTK(clientKey, path);
                if (consumerHeaders != null) {
                    return new OpenResult<>(0, "success", consumerHeaders);
                }
            } catch (Exception e) {
                LogUtils.error(TAG, e);
            }
        }
        try {
            // freshClientTicket saves the new ticket with apply(), which updates the in-memory
            // preferences at once, so getHeaderForCTK below reads the new value.
            OpenResult<String> openResult = freshClientTicket(clientKey);
            // A failed refresh returns the fetcher's code and message unchanged, instead of the
            // 41002 below.
            if (!openResult.isSuccess()) {
                return new OpenResult<>(openResult.getErrCode(), openResult.getMsg());
            }
            List<Pair<String, String>> consumerHeaders = getHeaderForCTK(clientKey, path);
            if (consumerHeaders != null) {
                return new OpenResult<>(0, "success", consumerHeaders);
            }
        } catch (Exception e) {
            LogUtils.error(TAG, e);
        }
        // Reached when headers are still null after a successful refresh, or when an exception was
        // thrown.
        return new OpenResult<>(41002,
                "get consumer header error");
    }

    /**
     * 获取客户端凭证的 Header 并上报结果，
     * 成功则返回对应的加签和该 Ticket 对应的 Header，
     * 失败返回错误码和错误信息
     *
     * @param clientKey 应用对应的 ClientKey
     * @param path 请求路径
     */
    @WorkerThread
    @NonNull
    public OpenResult<List<Pair<String, String>>> getHeaderForCTKWithReport(String clientKey, String path) {
        // Every result, success or failure, is reported with its code and message, for example 0
        // with "success" or 40004 with "clientKey is empty".
        OpenResult<List<Pair<String, String>>> openResult = getHeaderForCTKWithRefresh(clientKey, path);
        reportHeaderEvent(openResult.getErrCode(), openResult.getMsg(), path);
        return openResult;
    }

    /**
     * 获取请求时对应的加签和设置 Header，
     * 如果凭证不存在或无效则会发起凭证请求，
     * 成功则返回对应的加签和该 Ticket 对应的 Header，
     * 失败时清除本地凭证，上报事件并返回错误码和错误信息。
     *
     * @param clientKey 应用对应的 ClientKey
     * @param openId 对应的 Open ID
     * @param path 请求路径
     */
    @WorkerThread
    @NonNull
    public final OpenResult<List<Pair<String, String>>> getHeaderForActWithRefresh(String clientKey, String openId,
                                                                              String path) {
        LogUtils.info(TAG, "getHeaderForActWithRefresh, client_key=",
                clientKey, " openId=", openId, "path=", path);
        // Empty ids fail with 40004 before any storage read, fetch, removal or report.
        if (TextUtils.isEmpty(clientKey)) {
            LogUtils.error(TAG, "clientKey is empty");
            return new OpenResult<>(40004, "clientKey is empty");
        }
        if (TextUtils.isEmpty(openId)) {
            LogUtils.error(TAG, "openId is empty");
            return new OpenResult<>(40004, "openId is empty");
        }
        AccessTicketData accessTicketData = loadAccessTicket(clientKey, openId);
        // A stored, valid ticket is tried first. Null headers or an exception fall through to a
        // refresh.
        if (accessTicketData != null && accessTicketData.isValid()) {
            try {
                List<Pair<String, String>> consumerHeaders = getConsumerHeaders(accessTicketData, path);
                if (consumerHeaders != null) {
                    return new OpenResult<>(0, "success", consumerHeaders);
                }
            } catch (Exception e) {
                LogUtils.error(TAG, e);
            }
        }
        try {
            // The fetched ticket is used directly below and is not saved by this method.
            OpenResult<AccessTicketData> openResult = freshAccessTicket(clientKey, openId);
            if (!openResult.isSuccess()) {
                // A failed fetch returns here with its own code, so the stored ticket is not
                // removed and no empty-header event is sent.
                return new OpenResult<>(openResult.getErrCode(), openResult.getMsg());
            }
            // Fetched data goes through getConsumerHeaders, which still returns null for missing
            // ids or an invalid ticket.
            List<Pair<String, String>> consumerHeaders = getConsumerHeaders(openResult.getData(), path);
            if (consumerHeaders != null) {
                return new OpenResult<>(0, "success", consumerHeaders);
            }
        } catch (Exception e) {
            LogUtils.error(TAG, e);
        }
        LogUtils.error(TAG, "get consumer header error");
        // Reached only when headers are still null after a successful fetch, or when an exception
        // was thrown. The stored ticket is then deleted so that later calls cannot reuse it.
        removeAccessTicket(clientKey, openId);
        reportAccessTicketHeadEmpty(clientKey, openId, path);
        // 41102 is also freshAccessTicket's failure code.
        return new OpenResult<>(41102,
                "get consumer header error");
    }

    /**
     * 上报登录凭证 Header 为空事件
     */
    public final void reportAccessTicketHeadEmpty(String clientKey, String openId, String path) {
        // Records which user, app and path got no header.
        OpenEvent openEvent = new OpenEvent.Builder("dysdk_access_ticket_head_empty")
                .addParam("open_id", openId)
                .addParam("client_key", clientKey)
                .addParam("path", path)
                .build();
        openEvent.report();
    }

    /**
     * 包装回调，失败时打印日志
     */
    public final OpenCallback<String> createLoggingCallback(OpenCallback<String> openCallback) {
        // The wrapper passes results through unchanged and logs only failures. A null openCallback
        // turns both calls into no-ops apart from that log.
        return new OpenCallback<String>() {
            @Override
            public void onSuccess(String o) {
                if (openCallback != null) {
                    openCallback.onSuccess(o);
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                LogUtils.error(TAG, "errCode=" + errCode + " msg=" + errMsg);
                if (openCallback != null) {
                    openCallback.onFail(errCode, errMsg);
                }
            }
        };
    }
}
