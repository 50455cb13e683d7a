/*
 * Declares the ticket operations the SDK relies on: setting up the guard, reading and removing
 * client and access tickets, and building name-value header lists that sign a request for a path.
 * Two of the three header methods wrap their result in OpenResult.
 */
package com.bytedance.sdk.open.aweme.core;

import android.content.Context;
import android.util.Pair;

import java.util.List;

import org.json.JSONException;

public interface OpenSdkTicketService {
    void initTicketGuard(Context context);

    void enableDefaultTicketGuard();

    String getAccessTicket(String clientKey, String openId);

    String getClientTicket(String clientKey);

    void removeAccessTicket(String clientKey, String openId);

    void removeClientTicket(String clientKey);

    OpenResult<List<Pair<String, String>>> getHeaderForAct(String clientKey, String openId, String path);

    /**
     * Unlike the two OpenResult variants, this one reports failure by throwing JSONException.
     */
    List<Pair<String, String>> getHeaderForCTK(String clientKey, String path) throws JSONException;

    OpenResult<List<Pair<String, String>>> getHeaderForCTKWithRefresh(String clientKey, String path);
}
