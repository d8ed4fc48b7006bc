// Stands in for the network inspector's NetworkActivity (the HTTP inspector whose "transactions"
// table in chucker.db LogFileHelper also reads), written from the debug screen's call
// getIntent(context, screen). It has one screen: the recorded requests, one a line (method, URL,
// response code), or a note that none are recorded.
package network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.TextView;

import java.io.File;

public class NetworkActivity extends Activity {
    private static final String EXTRA_SCREEN = "screen";

    public static Intent getIntent(Context context, int screen) {
        return new Intent(context, NetworkActivity.class).putExtra(EXTRA_SCREEN, screen);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(recordedRequests());
        setContentView(text);
    }

    private String recordedRequests() {
        File database = getDatabasePath("chucker.db");
        StringBuilder lines = new StringBuilder();
        if (database.exists()) {
            try (SQLiteDatabase db = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                 Cursor cursor = db.query("transactions", null, null, null, null, null, null)) {
                // Columns in the order LogFileHelper reads them: 5 method, 6 URL, 15 response code.
                while (cursor.moveToNext()) {
                    lines.append(cursor.getString(5)).append(' ').append(cursor.getString(6))
                            .append(" -> ").append(cursor.getInt(15)).append('\n');
                }
            }
        }
        return lines.length() == 0 ? "No requests recorded" : lines.toString();
    }
}
