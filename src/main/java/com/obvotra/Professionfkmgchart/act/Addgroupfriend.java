/*
 * Adds a member to a group by storing a name and avatar in a per-group member table and handing
 * them back to the calling activity. The group's number arrives as the "TblID" extra and selects
 * the table UTbl<number>, which is created on first save. The avatar defaults to a bundled
 * resource shown circle-cropped, and it changes when the picture picker returns code 3 for request
 * 4. Saving inserts the member row, then finishes with result code 1 and an intent carrying
 * "Usernm" and "PicUri".
 */
package com.obvotra.Professionfkmgchart.act;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.obvotra.Professionfkmgchart.R;

public class Addgroupfriend extends AppCompatActivity {
    private EditText nameInput;
    private ImageView avatarView;
    private String picUri;
    /**
     * Group number used in the member table's name; it stays 0 when the activity is started with
     * no extras, so members then go to UTbl0.
     */
    private int tableId = 0;

    String[] permissions = new String[]{
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    @Override
    protected void onCreate(Bundle bundle) {

        super.onCreate(bundle);
        setContentView(R.layout.add_chat_friend);
        nameInput = findViewById(R.id.set_new_people);
        avatarView = findViewById(R.id.set_touxiang);
        // default avatar from the app's resources
        picUri = "android.resource://" + getPackageName() + "/" + R.drawable.head_default;
        Glide.with(getApplicationContext()).load(picUri)
                .apply(RequestOptions.circleCropTransform())
                .into(avatarView);
        if (getIntent().getExtras() != null) {
            // If extras exist but hold no "TblID" key, the default 0 is used here as well.
            tableId = getIntent().getIntExtra("TblID", 0);
        }

        findViewById(R.id.save_new_people_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!"".equals(nameInput.getText().toString())) {
                    String name = nameInput.getText().toString();
                    SQLiteDatabase sqLiteDatabase = openOrCreateDatabase("Professionfkmgchart.db", Context.MODE_PRIVATE, null);

                    // Uid autoincrements, so each insert gets a fresh id and the same name can be
                    // added twice; isDel is not set by this insert and stays NULL for new rows.
                    sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS UTbl" + tableId
                            + "(Uid INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + "Uname String,"
                            + "PicUri String,"
                            + "isDel INT,"
                            + "unique(Uid));");
                    try {
                        ContentValues memberValues = new ContentValues();
                        memberValues.put("Uname", name);
                        memberValues.put("PicUri", picUri);
                        // The table name is built from the same tableId used in the CREATE
                        // statement just above, so the insert always targets the table that was
                        // ensured to exist.
                        sqLiteDatabase.insert("UTbl" + tableId, null, memberValues);
                    } catch (SQLException e) {
                        Toast.makeText(Addgroupfriend.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    sqLiteDatabase.close();

                    // This intent is not started; it only carries the result extras passed to
                    // setResult.
                    Intent intent = new Intent(Addgroupfriend.this, Creategroupact.class);
                    intent.putExtra("Usernm", name);
                    intent.putExtra("PicUri", picUri);

                    // Result code 1 with the name and avatar lets the caller add the member to its
                    // own list without reading the database.
                    setResult(1, intent);
                    finish();
                } else {
                    Toast.makeText(Addgroupfriend.this, "Please Enter a Friend's Name.", Toast.LENGTH_SHORT).show();
                }
            }

        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(0);
        finish();
    }

    public void exitact(View view) {
        finish();
    }

    public void addImage(View view) {
        if (checkStoragePermission()) {
            Intent intent = new Intent(this, Albumact.class);
            startActivityForResult(intent, 4);
        }


    }

    /**
     * Below Android 6.0 access is granted at install time, so true is returned. Otherwise a
     * missing grant starts a request with code 1 and returns false, leaving the picker for a later
     * tap.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 3 is what Albumact returns when it was not given an "EnterName" extra, with the
        // chosen path under "Tximg".
        if (requestCode == 4 && resultCode == 3) {
            picUri = data.getStringExtra("Tximg");
            Glide.with(getApplicationContext()).load(picUri)
                    .apply(RequestOptions.circleCropTransform())
                    .into(avatarView);
        }
    }

}
