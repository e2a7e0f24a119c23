/*
 * In-memory ContentProvider that tests register under an authority through ShadowContentResolver.
 * Each URI path is its own table of ContentValues rows, created on first use. insert copies the
 * values and returns the URI with the new row count appended. query returns a MatrixCursor over
 * the rows, filtered only when the selection is exactly one column=value pair. delete and update
 * change nothing and report 0 rows.
 */
package com.cyvitro.hudlite.util;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The phone's media store or contacts for tests: rows inserted per path, read back with a "column=value" selection. */
public class TableProvider extends ContentProvider {
    /**
     * Keyed by path alone; each registered provider has its own map, so equal paths under
     * different authorities do not share rows.
     */
    private final Map<String, List<ContentValues>> tables = new HashMap<>();

    public static void register(String authority) {
        ShadowContentResolver.registerProviderInternal(authority, new TableProvider());
    }

    private List<ContentValues> table(Uri uri) {
        // Even a query creates an empty table, so an unknown path reads as no rows rather than an
        // error.
        if (!tables.containsKey(uri.getPath())) tables.put(uri.getPath(), new ArrayList<ContentValues>());
        return tables.get(uri.getPath());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        List<ContentValues> rows = table(uri);
        if (projection == null) {
            Set<String> cols = new LinkedHashSet<>();
            for (ContentValues v : rows) cols.addAll(v.keySet());
            // With no projection, the columns are every key seen, in first-seen order across the
            // rows. An empty table gives a cursor with no columns.
            projection = cols.toArray(new String[0]);
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        // matches() needs the whole selection to be word=word, as in "is_music=1". Spaces, "?"
        // placeholders or AND make it fail, and then every row is returned; args are never
        // substituted.
        Matcher m = Pattern.compile("(\\w+)=(\\w+)").matcher(selection == null ? "" : selection);
        boolean filter = m.matches();
        for (ContentValues v : rows) {
            // Values are compared as strings: an Integer 3 gives "3". A row without the column
            // gives null and is skipped.
            if (filter && !m.group(2).equals(v.getAsString(m.group(1)))) continue;
            Object[] row = new Object[projection.length];
            // Columns a row lacks come back as null.
            for (int i = 0; i < row.length; i++) row[i] = v.get(projection[i]);
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        table(uri).add(new ContentValues(values));
        // The id is the new table size, so the first row inserted at a path gets id 1.
        return ContentUris.withAppendedId(uri, table(uri).size());
    }

    @Override
    public boolean onCreate() { return true; }

    @Override
    public String getType(Uri uri) { return null; }

    @Override
    public int delete(Uri uri, String selection, String[] args) { return 0; }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
