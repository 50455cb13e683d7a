/*
 * Builds content URIs under the authority that ProviderAuthority gives for the context, and
 * queries them with the context's ContentResolver.
 */
package com.bytedance.android.sdk.bdticketguard;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Asks TicketGuardProvider, in the app's main process, for ticket guard's state.
 */
public final class StatusClient {
    private final Context context;

    public StatusClient(Context context) {
        this.context = context;
    }

    public Uri buildUri(String path, String query) {
        Uri.Builder builder = new Uri.Builder().scheme("content")
                .authority(ProviderAuthority.getProviderAuthority(context)).path(path);
        if (query != null) {
            // encodedQuery takes the string as it is, so the caller must pass an already encoded
            // query. A null query leaves the URI without one.
            builder.encodedQuery(query);
        }
        return builder.build();
    }

    public Cursor query(Uri uri) {
        // Projection, selection and sort order are all null, so the provider decides what columns
        // and rows come back.
        return context.getContentResolver().query(uri, null, null, null, null);
    }
}
