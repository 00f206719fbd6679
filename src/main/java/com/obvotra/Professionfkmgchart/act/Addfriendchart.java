/*
 * Collects a friend name and avatar and registers a new chat in the local SQLite database. The
 * avatar starts as a bundled default resource URI. It is replaced when the picture picker answers
 * request 4 with result code 3, and the chosen URI waits in picUri until saving. Saving reads the
 * last TableID in WhatsChart, creates a message table named after the next id, inserts the chat's
 * row into WhatsChart and finishes with result code 1.
 */
package com.obvotra.Professionfkmgchart.act;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.obvotra.Professionfkmgchart.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Addfriendchart extends AppCompatActivity {

    private EditText nameInput;
    private ImageView avatarView;
    /**
     * Avatar URI stored with the chat: a resource URI by default, or the "Tximg" path returned by
     * the picker.
     */
    private String picUri;

    /**
     * Runtime permission asked for before opening the picker; only the first entry is checked.
     */
    String[] permissions = new String[]{
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.add_chat_friend);
        // Keeps this dialog-style screen open when the user taps outside it.
        setFinishOnTouchOutside(false);
        nameInput = findViewById(R.id.set_new_people);
        avatarView = findViewById(R.id.set_touxiang);
        // default avatar from the app's resources
        picUri = "android.resource://" + getPackageName() + "/" + R.drawable.head_default;

        findViewById(R.id.save_new_people_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty name stops the save and shows a toast; any other text, including only
                // spaces, is accepted.
                if (!"".equals(nameInput.getText().toString())) {
                    SQLiteDatabase sqLiteDatabase = openOrCreateDatabase("Professionfkmgchart.db", Context.MODE_PRIVATE, null);
                    Cursor cursor = sqLiteDatabase.rawQuery("Select TableID from WhatsChart", null);
                    int tableId = 1;
                    // The new id is one more than the TableID on the cursor's last row. For
                    // example, a last TableID of 5 gives 6 and the table Tbl6, while an empty
                    // WhatsChart keeps the id at 1 and creates Tbl1.
                    cursor.moveToLast();
                    if (cursor.getCount() > 0) {
                        tableId = cursor.getInt(0) + 1;
                    }

                    // The per-chat table is created before the WhatsChart row that points to it
                    // through TableID; IF NOT EXISTS lets an existing table of that name be
                    // reused.
                    sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS Tbl"
                            + tableId
                            + "(Msgfasong String,RecvMsgs String,PicMsgs INT);");
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        ContentValues values1 = new ContentValues();
                        values1.put("MsgName", nameInput.getText().toString());
                        values1.put("TableID", tableId);
                        values1.put("MsgPic", picUri);
                        values1.put("ActiveAgo", "Active now");
                        values1.put("isGroup", 0);
                        values1.put("ChatColor", "c0");
                        // Last-message time is stored as text in yyyy-MM-dd HH:mm:ss, formatted
                        // with the device's default locale.
                        values1.put("LastMsgDate", sdf.format(new Date()));
                        values1.put("Status", "no");
                        values1.put("LastSeen", "seen");
                        sqLiteDatabase.insert("WhatsChart", null, values1);
                    } catch (SQLException e) {
                        Toast.makeText(Addfriendchart.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    cursor.close();
                    sqLiteDatabase.close();
                    // Result code 1 tells the caller that a chat was added.
                    setResult(1);
                    finish();
                } else {
                    Toast.makeText(Addfriendchart.this, "Please Enter a Friend's Name.", Toast.LENGTH_SHORT).show();
                }
            }

        });
    }


    public void addImage(View view) {
        if (checkStoragePermission()) {
            Intent intent = new Intent(this, Albumact.class);
            startActivityForResult(intent, 4);
        }


    }

    /**
     * Returns true at once below Android 6.0, where storage access is granted at install time.
     * Otherwise a missing grant starts a request with code 1 and returns false, so the picker
     * opens only on a later tap.
     */
    private Boolean checkStoragePermission() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (checkSelfPermission(permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            // all permissions granted
            return true;
        } else {
            ActivityCompat.requestPermissions(this, permissions, 1);
            return false;
        }
    }

    public void exitact(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(0);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 4 answered with code 3 is handled. Albumact returns code 3 when it was
        // started without an "EnterName" extra, and it then always attaches the "Tximg" path.
        if (requestCode == 4 && resultCode == 3) {
            picUri = data.getStringExtra("Tximg");
            Glide.with(getApplicationContext()).load(picUri)
                    .apply(RequestOptions.circleCropTransform())
                    .into(avatarView);
        }

    }

}
