/*
 * Reads every row of the UTbl table for the group given in "TblID" and lists each member's name
 * and picture. Column 1 is read as the name and column 2 as the picture URI. That matches the
 * Uname and PicUri order of the UTbl schema that Creategroupact creates. Tapping a row returns its
 * list position and closes; a table with no rows shows the empty-state text.
 */
package com.obvotra.Professionfkmgchart.act;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.obvotra.Professionfkmgchart.R;
import com.obvotra.Professionfkmgchart.utl.Datatype;
import com.obvotra.Professionfkmgchart.utl.Grouppeoplemod;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the members stored for one group and returns the index of the one tapped, with result 10.
 */
public class Grouppeopleact extends AppCompatActivity {
    /**
     * Filled once in onCreate and never changed afterwards, so the adapter's count is fixed once
     * it is set.
     */
    private List<Datatype> people = new ArrayList<>();
    private TextView emptyView;
    /**
     * 0 when the intent has no extras, so the query then reads UTbl0.
     */
    private int tableId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_one_user);
        emptyView = findViewById(R.id.EmptyText);
        if (getIntent().getExtras() != null) {
            tableId = getIntent().getIntExtra("TblID", 0);
        }
        RecyclerView peopleList = findViewById(R.id.select_list_view);
        peopleList.setHasFixedSize(true);
        peopleList.setLayoutManager(new LinearLayoutManager(this));
        SQLiteDatabase database = openOrCreateDatabase("Professionfkmgchart.db", Context.MODE_PRIVATE, null);
        // Select * returns columns in table order, so getString(1) and getString(2) rely on Uname
        // and PicUri being the second and third columns; rows are read whatever their isDel value.
        Cursor gpMemberCursor = database.rawQuery("Select * from UTbl" + tableId, null);
        // On an empty result isAfterLast is already true after moveToFirst, so no entry is added.
        for (gpMemberCursor.moveToFirst(); !gpMemberCursor.isAfterLast(); gpMemberCursor.moveToNext()) {
            people.add(new Grouppeoplemod(gpMemberCursor.getString(1), gpMemberCursor.getString(2)));
        }
        gpMemberCursor.close();
        // The cursor and database are closed before the adapter is set; binding uses only the
        // strings already read into people.
        database.close();
        // The empty text is shown but never hidden again, which fits because the list does not
        // change after this point.
        if (people.size() < 1) emptyView.setVisibility(View.VISIBLE);
        peopleList.setAdapter(new PeopleSelectAdapter());
    }

    private class PeopleSelectAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindPerson((PeopleSelectHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createPersonHolder(parent, viewType);
        }

        @NonNull
        public PeopleSelectHolder createPersonHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View rootView = layoutInflater.inflate(R.layout.select_people_gp_item, parent, false);
            PeopleSelectHolder holder = new PeopleSelectHolder(rootView);
            return holder;
        }

        public void bindPerson(@NonNull final Grouppeopleact.PeopleSelectAdapter.PeopleSelectHolder selectHolder, int index) {
            Grouppeoplemod person = (Grouppeoplemod) people.get(index);
            selectHolder.nameView.setText(person.getName());
            Glide.with(Grouppeopleact.this)
                    .load(person.getPicUri())
                    .apply(RequestOptions.circleCropTransform())
                    .into(selectHolder.avatarView);
            selectHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    // The value is the position in this list, not the row's Uid column; position 0
                    // is the first row the cursor returned.
                    intent.putExtra("Uid", selectHolder.getAdapterPosition());
                    setResult(10, intent);
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return people.size();
        }

        class PeopleSelectHolder extends RecyclerView.ViewHolder {
            private View rootView;
            private ImageView avatarView;
            private TextView nameView;

            PeopleSelectHolder(View view) {
                super(view);
                this.rootView = view;
                this.nameView = view.findViewById(R.id.people_name);
                this.avatarView = view.findViewById(R.id.people_image);
            }
        }
    }
}
