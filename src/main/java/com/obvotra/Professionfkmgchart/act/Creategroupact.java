/*
 * Lets the user name a new group, pick a picture and add members, then saves the group as one row
 * in WhatsChart. The table id arrives in the "tabid" extra. It names the group's Tbl and UTbl
 * tables and is passed on to Addgroupfriend. Members from Addgroupfriend and the picture from
 * Albumact come back through onActivityResult, which updates the member list and imagePath. The
 * save button then reads imagePath and the name field, returns result 1 and closes.
 */
package com.obvotra.Professionfkmgchart.act;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.ComponentCallbacks2;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.obvotra.Professionfkmgchart.R;
import com.obvotra.Professionfkmgchart.utl.Grouppeoplemod;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Creategroupact extends AppCompatActivity {
    /**
     * Each entry is cast to Grouppeoplemod when bound, so only that type may be added; the save
     * handler does not read this list.
     */
    private List<Object> members = new ArrayList<>();  // 这些对象代表群的其他人成员
    /**
     * Starts as an android.resource URI for the head_default drawable and is replaced by the
     * "Tximg" path from Albumact; this string is what the MsgPic column receives.
     */
    private String imagePath;
    private EditText nameInput;
    private ImageView groupImage;
    /**
     * Defaults to 0 when the starting intent has no "tabid" extra.
     */
    private int tableId;
    private RecyclerView.Adapter adapter;
    /**
     * Opened only inside the save handler and closed there again.
     */
    SQLiteDatabase database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_gp);
        tableId = getIntent().getIntExtra("tabid", 0);
        nameInput = findViewById(R.id.enterName);
        groupImage = findViewById(R.id.gPic);
        MemoryInfo memoryInfo = readMemoryInfo();
        // The check runs once at start; if the system already reports low memory, the activity
        // trims as at TRIM_MEMORY_COMPLETE.
        if (memoryInfo.lowMemory) {
            onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        }
        imagePath = "android.resource://" + getPackageName() + "/" + R.drawable.head_default;
        RecyclerView peopleList = findViewById(R.id.people_list);
        peopleList.setHasFixedSize(true);
        peopleList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GroupMemberAdapter();
        peopleList.setAdapter(adapter);
        findViewById(R.id.set_time_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the exact empty string is rejected; a name of spaces passes and is stored
                // as typed.
                if (!"".equals(nameInput.getText().toString())) {

                    database = openOrCreateDatabase("Professionfkmgchart.db", Context.MODE_PRIVATE, null);
                    // Both per-group tables are created before the group row is inserted. For
                    // tableId 7 they are Tbl7 and UTbl7.
                    database.execSQL("CREATE TABLE IF NOT EXISTS Tbl" + tableId + "(Uid INT,Msgfasong String,Datatype INT);");
                    database.execSQL("CREATE TABLE IF NOT EXISTS UTbl" + tableId + "(Uid INTEGER PRIMARY KEY AUTOINCREMENT,Uname String,PicUri String,isDel INT,unique(Uid));");
                    // The CREATE statements run before this try, so only the row insert is covered
                    // by the catch.
                    try {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        ContentValues groupValues = new ContentValues();
                        groupValues.put("MsgName", nameInput.getText().toString());
                        groupValues.put("TableID", tableId);
                        groupValues.put("MsgPic", imagePath);
                        groupValues.put("ActiveAgo", "Active now");
                        groupValues.put("isGroup", 1);
                        groupValues.put("ChatColor", "c0");
                        groupValues.put("LastMsgDate", format.format(new Date()));
                        groupValues.put("Status", "no");
                        groupValues.put("LastSeen", "seen");
                        // The row stores the typed name, the table id, the image path and
                        // the current local time as "yyyy-MM-dd HH:mm:ss".
                        database.insert("WhatsChart", null, groupValues);
                    } catch (SQLException e) {
                        Toast.makeText(Creategroupact.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    // The database is closed and result 1 returned even after the catch showed an
                    // error, so the result code alone does not tell the caller whether the row was
                    // written.
                    database.close();
                    setResult(1);
                    finish();
                } else {
                    Toast.makeText(Creategroupact.this, "Please Enter a Group'name.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sends the table id under "TblID" with request 1; a reply with result 1 adds exactly one
     * member in onActivityResult, so each tap adds at most one person.
     */
    public void addpeoples(View view) {
        Intent intent = new Intent(this, Addgroupfriend.class);
        intent.putExtra("TblID", tableId);
        startActivityForResult(intent, 1);
    }

    /**
     * Below Android M the permission is granted at install, so the method returns true without
     * asking.
     */
    private Boolean checkStoragePermission() {
        Boolean isGranted = true;
        // Check Build Version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (checkSelfPermission(permission[0]) == PackageManager.PERMISSION_GRANTED) {
                isGranted = true;
            } else { // Make Permission Request.
                // The request is answered later, so report false for now.
                ActivityCompat.requestPermissions(this, permission, 1);
                isGranted = false;
            }
        }
        return isGranted;
    }

    /**
     * When the permission must first be requested, nothing in this class reopens the album after
     * the user answers, so the user has to tap again.
     */
    public void groupimage(View view) {
        // Check Permission and start Album Act.
        if (checkStoragePermission()) startActivityForResult(new Intent(this, Albumact.class), 4);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 with result 1 is the Addgroupfriend reply; its "Usernm" and "PicUri" extras
        // become one entry and the whole list is rebound.
        if (requestCode == 1 && resultCode == 1) {
            members.add(new Grouppeoplemod(data.getStringExtra("Usernm"), data.getStringExtra("PicUri")));
            adapter.notifyDataSetChanged();
        }
        // Request 4 with result 3 is the Albumact reply; the path both replaces the picture to be
        // saved and is shown cropped to a circle.
        if (requestCode == 4 && resultCode == 3) {
            imagePath = data.getStringExtra("Tximg");
            Glide.with(this)
                    .load(imagePath)
                    .apply(RequestOptions.circleCropTransform())
                    .into(groupImage);
        }
    }

    /**
     * If the ActivityManager service is unavailable, the MemoryInfo keeps its defaults, so
     * lowMemory is false and onCreate skips its own trim; a background trim is requested here
     * instead.
     */
    private MemoryInfo readMemoryInfo() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        MemoryInfo memoryInfo = new MemoryInfo();
        if (activityManager != null) activityManager.getMemoryInfo(memoryInfo);
        else onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND);
        return memoryInfo;
    }

    @Override
    public void onLowMemory() {
        // Trims at TRIM_MEMORY_COMPLETE before the framework's own low-memory handling runs.
        onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        super.onLowMemory();
    }

    /**
     * A raw adapter over members; binding casts each holder to MemberHolder and each item to
     * Grouppeoplemod, so both must hold at every position.
     */
    private class GroupMemberAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindMember((MemberHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createMemberHolder(parent, viewType);
        }

        @NonNull
        public MemberHolder createMemberHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View rootView = layoutInflater.inflate(R.layout.people_list_gp_item, parent, false);
            MemberHolder holder = new MemberHolder(rootView);
            return holder;
        }

        public void bindMember(@NonNull Creategroupact.GroupMemberAdapter.MemberHolder memberHolder, int index) {
            // index is an adapter position, kept below members.size() by getItemCount.
            Grouppeoplemod member = (Grouppeoplemod) members.get(index);
            memberHolder.nameView.setText(member.getName());
            Glide.with(Creategroupact.this)
                    .load(member.getPicUri())
                    .apply(RequestOptions.circleCropTransform())
                    .into(memberHolder.avatarView);
        }

        @Override
        public int getItemCount() {
            return members.size();
        }

        class MemberHolder extends RecyclerView.ViewHolder {
            private ImageView avatarView;
            private TextView nameView;

            MemberHolder(View view) {
                super(view);
                this.nameView = view.findViewById(R.id.people_name);
                this.avatarView = view.findViewById(R.id.people_image);
            }
        }
    }
}
