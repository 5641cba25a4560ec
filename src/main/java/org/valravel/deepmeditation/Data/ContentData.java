/*
 * Reads a comma-separated list stored in the text column of content_lists2 for a list UID. It
 * returns either one random entry or a shuffled queue. Only the first row, by position, is used.
 * Empty text yields an empty string.
 */
package org.valravel.deepmeditation.Data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

import org.valravel.deepmeditation.AppClass;

public class ContentData {
    private Context cnx;
    private SQLiteDatabase db;

    public ContentData() {
        db = AppClass.applicationDatabase;
    }

    public static String getRandomItemFromList(String list_uid)
    {
        // Each entry is equally likely; for example, text a,b,c returns one of the three whole
        // entries.
        Cursor cursor = AppClass.applicationDatabase.rawQuery("SELECT * FROM content_lists2 WHERE uid = ? ORDER BY position ASC", new String[]{list_uid});
        String selected_item = "";

        if (cursor.moveToFirst()) {
            String combined = cursor.getString(cursor.getColumnIndexOrThrow("text"));

            if(!combined.equals(""))
            {
                String[] x = combined.split(",");
                ArrayList<String> y = new ArrayList<>(Arrays.asList(x));
                selected_item = y.get(new Random().nextInt(y.size()));
            }
        }
        cursor.close();
        return selected_item;
    }

    /**
     * Each entry must contain a dot, else b[1] throws. Only the part after the first dot is kept.
     * For example, x.a,y.b could give b,a, with a trailing comma.
     */
    public static String getShuffleQueueForList(String list_uid)
    {
        Cursor cursor = AppClass.applicationDatabase.rawQuery("SELECT * FROM content_lists2 WHERE uid = ? ORDER BY position ASC", new String[]{list_uid});
        String queue = "";
        if (cursor.moveToFirst()) {
            String combined = cursor.getString(cursor.getColumnIndexOrThrow("text"));

            if(!combined.equals(""))
            {
                String[] x = combined.split(",");
                ArrayList<String> y = new ArrayList<>(Arrays.asList(x));
                Collections.shuffle(y);

                for(int i=0;i<y.size();i++){
                    String a = y.get(i);
                    String[] b = a.split("\\.");
                    queue = queue + b[1] + ",";
                }
            }
        }
        cursor.close();
        return queue;
    }
}
