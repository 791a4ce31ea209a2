package com.mitetra.convertermp3.testing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Test provider standing in for MediaStore ("media") or contacts ("com.android.contacts"): a
 * query answers the rows put for the longest matching uri prefix; updates and inserts are kept
 * for the test to read.
 */
public class RowsProvider extends ContentProvider {
    private static final Map<String, Object[][]> TABLES = new LinkedHashMap<String, Object[][]>();
    public static final List<Uri> updatedUris = new ArrayList<Uri>();
    public static final List<ContentValues> updates = new ArrayList<ContentValues>();
    public static final List<ContentValues> inserts = new ArrayList<ContentValues>();

    /** Registers the provider for an authority, forgetting what an earlier test put. */
    public static void install(String authority) {
        TABLES.clear();
        updatedUris.clear();
        updates.clear();
        inserts.clear();
        Robolectric.setupContentProvider(RowsProvider.class, authority);
    }

    /** Rows answered for uris starting with {@code uri}: the first row holds the column names. */
    public static void put(Uri uri, String[] columns, Object[]... rows) {
        Object[][] table = new Object[rows.length + 1][];
        table[0] = columns;
        System.arraycopy(rows, 0, table, 1, rows.length);
        TABLES.put(uri.toString(), table);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String best = null;
        for (String prefix : TABLES.keySet()) {
            if (uri.toString().startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                best = prefix;
            }
        }
        if (best == null) {
            return new MatrixCursor(projection == null ? new String[] {"_id"} : projection);
        }
        Object[][] table = TABLES.get(best);
        MatrixCursor cursor = new MatrixCursor((String[]) table[0]);
        for (int i = 1; i < table.length; i++) {
            cursor.addRow(table[i]);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        inserts.add(values);
        return Uri.withAppendedPath(uri, String.valueOf(inserts.size()));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        updatedUris.add(uri);
        updates.add(values);
        return 1;
    }
}
