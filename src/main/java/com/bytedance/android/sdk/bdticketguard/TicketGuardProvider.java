/*
 * A read-only content provider: only query answers, taking TicketGuard's static initFinished and
 * initResult as they stand at the moment of the call, and every write method leaves state
 * untouched.
 */
package com.bytedance.android.sdk.bdticketguard;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * Tells the app's other processes how ticket guard's init went in this one: init_status answers
 * one row of init_finish and init_result, each 1 or 0.
 */
public final class TicketGuardProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        // Returning true tells the platform the provider loaded; there is nothing to set up,
        // because all state lives in TicketGuard.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only the last path segment is compared, so any URI ending in init_status matches; other
        // URIs get a null cursor.
        if (!"init_status".equals(uri.getLastPathSegment())) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{"init_finish", "init_result"});
        cursor.addRow(new Object[]{TicketGuard.initFinished ? 1 : 0, TicketGuard.initResult ? 1 : 0});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
