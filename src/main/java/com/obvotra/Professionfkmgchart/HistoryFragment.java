/*
 * Shows a newest-first list of video call records read from the Historyvideo table of the local
 * SQLite database, and opens the call screen for a tapped row. reloadHistory clears and refills
 * historyItems, and the adapter holds that same list instance, so notifyDataSetChanged is enough
 * to show new rows. A tap stores the row's picture, name and table id in the selected fields,
 * checks camera permission on Android 6.0 and later, and starts Callvddetailbfact with request
 * code 102, either at once or after the permission dialog. The list is reloaded when that screen
 * returns result 12, when request code 10 returns, and when the tab becomes visible after the view
 * exists.
 */
package com.obvotra.Professionfkmgchart;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.obvotra.Professionfkmgchart.act.Callvddetailbfact;
import com.obvotra.Professionfkmgchart.utl.HistoryCalled;
import com.obvotra.Professionfkmgchart.utl.InitAdxadvice;
import com.obvotra.Professionfkmgchart.utl.Opratutil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Video call history
 */

public class HistoryFragment extends Fragment {

    private View rootView;
    private RecyclerView historyList;
    private HistoryAdapter historyAdapter;
    /**
     * The adapter receives this same instance, so clearing and adding here changes what the
     * RecyclerView shows without handing over a new list.
     */
    private List<HistoryCalled> historyItems = new ArrayList<>();

    public boolean refreshPending = false;


    /**
     * These hold the tapped row's values, because onRequestPermissionsResult gets no row data and
     * must repeat the launch from them.
     */
    public String selectedImageUrl;
    public String selectedName;
    public int selectedTableId;

    /**
     * Starts true and becomes false only at the end of onCreateView, so setUserVisibleHint reloads
     * only once the view and adapter exist.
     */
    boolean loaded = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.ctfragment, null);
        historyList = rootView.findViewById(R.id.video_vall_rv_history);
        historyList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Runs before the adapter exists, so its notifyDataSetChanged is skipped by the null
        // check. The adapter is then built over the already filled list.
        reloadHistory();

        historyAdapter = new HistoryAdapter(getContext(), historyItems);
        // getItemId returns the position, so an id names a slot in the list, not a particular call
        // record.
        historyAdapter.setHasStableIds(true);
        historyList.setAdapter(historyAdapter);
        historyAdapter.setClickListener(new OnHistoryClickListener() {
            @Override
            public void onHistoryClick(String imageUrl, String name, int tableId) {

                selectedImageUrl = imageUrl;
                selectedName = name;
                selectedTableId = tableId;

                // From API 23 the camera permission is granted at run time and must be checked.
                // Below that it is granted at install, so the else branch launches directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // The request code 123 is the only case handled in
                        // onRequestPermissionsResult. The launch waits for that callback.
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 123);
                    } else {
                        Opratutil.logEvent(getContext(), "click_btn", "video_item", "home_page_two");
                        Intent intent = new Intent(getContext(), Callvddetailbfact.class);
                        intent.putExtra("bgImg", imageUrl);
                        intent.putExtra("name", name);
                        intent.putExtra("tableId", tableId);
                        // Request code 102 is paired with result code 12 in onActivityResult to
                        // trigger a reload after the call screen closes.
                        startActivityForResult(intent, 102);
                        InitAdxadvice.getInstance().showAd(getContext(), "video_item");
                    }
                } else {
                    Opratutil.logEvent(getContext(), "click_btn", "video_item", "home_page_two");
                    Intent intent = new Intent(getContext(), Callvddetailbfact.class);
                    intent.putExtra("bgImg", imageUrl);
                    intent.putExtra("name", name);
                    intent.putExtra("tableId", tableId);
                    startActivityForResult(intent, 102);
                    InitAdxadvice.getInstance().showAd(getContext(), "video_item");
                }
            }
        });
        // From here on, each time the tab becomes visible the history is queried again.
        loaded = false;
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !loaded) {
            reloadHistory();
        }
    }


    private void reloadHistory() {
        // The list is cleared first, so each call replaces the rows instead of appending
        // duplicates.
        historyItems.clear();
        // A NullPointerException, for example from getContext() while the fragment is not
        // attached, is caught and ignored. The list then stays empty, and the adapter is still
        // notified below.
        try {
            SQLiteDatabase sqLiteDatabase = getContext().openOrCreateDatabase("Professionfkmgchart.db", Context.MODE_PRIVATE, null);
            // The table is created if missing so the query below works on a fresh database. The
            // schema is the same as the one seedDatabase in Welco_act creates, so either side can
            // create it first.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS Historyvideo " +
                    "(Cvideoid INT," +
                    "PicUri String," +
                    "VideoUri String," +
                    "Uname String," +
                    "Calltime String," +
                    "Callstate INT," +
                    "TableId INT,unique(Cvideoid));");


            // The highest Cvideoid comes first. Ids are assigned as last id + 1 when seeding, so
            // newer records appear at the top.
            Cursor cursor = sqLiteDatabase.rawQuery("Select * from Historyvideo order by Cvideoid DESC", null);
            // On an empty result moveToFirst fails and isAfterLast is true, so the loop adds
            // nothing.
            cursor.moveToFirst();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Column indexes follow the CREATE TABLE order: 0 Cvideoid, 1 PicUri, 2 VideoUri,
                // 3 Uname, 4 Calltime, 5 Callstate, 6 TableId.
                HistoryCalled history = new HistoryCalled(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getInt(5), cursor.getInt(6), true);
                historyItems.add(history);
                cursor.moveToNext();
            }
            cursor.close();
            sqLiteDatabase.close();
        } catch (NullPointerException e) {

        }
        // This is null during the first load from onCreateView. On later loads it refreshes the
        // rows.
        if (historyAdapter != null) {
            historyAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 123:
                // grantResults can be empty when the request is interrupted, so the length is
                // checked before reading the first result.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Opratutil.logEvent(getContext(), "click_btn", "video_item", "home_page_two");
                    Intent intent = new Intent(getContext(), Callvddetailbfact.class);
                    intent.putExtra("bgImg", selectedImageUrl);
                    intent.putExtra("name", selectedName);
                    intent.putExtra("tableId", selectedTableId);
                    startActivityForResult(intent, 102);
                    InitAdxadvice.getInstance().showAd(getContext(), "video_item");
                } else {
                    // When permission is denied, only this message is shown and the call screen is
                    // not opened.
                    Toast.makeText(getContext(), "No camera permissions", Toast.LENGTH_LONG).show();
                }
        }
    }


    /**
     * Rows report taps through this interface, so the adapter does not need to know how the call
     * screen is started.
     */
    interface OnHistoryClickListener {
        void onHistoryClick(String imageUrl, String name, int tableId);
    }


    public class HistoryAdapter extends RecyclerView.Adapter<HistoryViewHolder> {
        /**
         * The initial empty list is replaced by the constructor argument, which is the fragment's
         * historyItems.
         */
        private List<HistoryCalled> items = new ArrayList<>();
        private Context context;
        private OnHistoryClickListener clickListener;


        public HistoryAdapter(Context context, List<HistoryCalled> items) {
            this.items = items;
            this.context = context;
        }


        @NonNull
        @Override
        public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.history_called_item, null);
            View view1 = view.findViewById(R.id.historycall_root);
            // Each new row hides historycall_root. onBindViewHolder never makes it visible again,
            // so that part stays hidden in every row.
            view1.setVisibility(View.GONE);
            HistoryViewHolder viewHolder = new HistoryViewHolder(view);
            return viewHolder;
        }


        /**
         * This field is overwritten on every bind. The click listener below captures the final
         * parameter of the same name, not this field.
         */
        int position;

        @Override
        public void onBindViewHolder(@NonNull HistoryViewHolder holder, final int position) {
            this.position = position;

            holder.nameText.setText(items.get(position).getUname());

            // A Callstate of 0 shows the missed icon, and any other value shows the incoming icon.
            // Seeded records use 1.
            if (items.get(position).getCallstate() == 0) {
                holder.stateIcon.setImageResource(R.drawable.call_missed);
            } else {
                holder.stateIcon.setImageResource(R.drawable.call_inc);
            }


            try {
                // The pattern matches the one Welco_act uses to write Calltime. A stored time of
                // 09:05:30 shows as "9:05": hours are not padded, while minutes are padded to two
                // digits. If parsing fails, the stack trace is printed and timeText keeps its
                // previous content.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date callDate = simpleDateFormat.parse(items.get(position).getCalltime());
                holder.timeText.setText(callDate.getHours() + ":" + String.format(Locale.getDefault(), "%02d", callDate.getMinutes()));
            } catch (ParseException e) {
                e.printStackTrace();
            }


            // Both disk and memory caching are turned off, so every bind loads the avatar again
            // and crops it to a circle.
            Glide.with(getContext())
                    .load(items.get(position).getPicUri())
                    .apply(RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
                    .into(holder.avatarView);

            // clickListener must be set before any row is tapped, or this throws. The row's data
            // is read by the bound position captured when this listener was made.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onHistoryClick(items.get(position).getPicUri(),
                            items.get(position).getUname(), items.get(position).getTableId());
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setClickListener(OnHistoryClickListener clickListener) {
            this.clickListener = clickListener;
        }
    }


    public class HistoryViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private ImageView stateIcon;
        private TextView nameText;
        private TextView timeText;


        public HistoryViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.history_head_imgs);
            stateIcon = itemView.findViewById(R.id.history_states);
            nameText = itemView.findViewById(R.id.history_names);
            timeText = itemView.findViewById(R.id.times_lasts);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a return from the call screen with result code 12 reloads for request 102. Any
        // result for request code 10 also reloads.
        if (requestCode == 102 && resultCode == 12) {
            reloadHistory();
        }
        if (requestCode == 10) {
            reloadHistory();
        }
    }
}
