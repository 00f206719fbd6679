/*
 * Shows the call history stored in the app's local SQLite database as a list, with the largest
 * call id first. Each row has the caller's name, a missed or incoming icon, the hour and minute of
 * the call, and a circular picture. loadHistory refills one list instance that the adapter also
 * holds, so a reload followed by notifyDataSetChanged updates the rows on screen. Tapping a row
 * logs an event, opens VoiceCallBefore with the entry's picture, name and table id, and shows an
 * ad. When that screen returns the expected result code, the history is read again.
 */
package com.obvotra.Professionfkmgchart;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.obvotra.Professionfkmgchart.act.VoiceCallBefore;
import com.obvotra.Professionfkmgchart.utl.HistoryCalled;
import com.obvotra.Professionfkmgchart.utl.InitAdxadvice;
import com.obvotra.Professionfkmgchart.utl.Opratutil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HistoryCallFragment extends Fragment {
    private RecyclerView recyclerView;
    /**
     * The same instance is handed to the adapter, so it must be cleared and refilled rather than
     * replaced.
     */
    private List<HistoryCalled> histories = new ArrayList<>();
    private HistoryAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View views = inflater.inflate(R.layout.histcall, null);
        recyclerView = views.findViewById(R.id.myhistcl_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Runs before the adapter exists, so the notify step inside loadHistory is skipped on this
        // first load.
        loadHistory();
        adapter = new HistoryAdapter(getContext(),histories);
        recyclerView.setAdapter(adapter);
        return views;
    }

    private void loadHistory() {
        histories.clear();
        // The database is opened fresh on every load and closed at the end of it.
        SQLiteDatabase db = getContext().openOrCreateDatabase("Professionfkmgchart.db", Context.MODE_PRIVATE, null);
        if (db != null) {
            // Creating the table here lets an empty install read with no error; unique(Callid)
            // rejects a second row with the same call id.
            db.execSQL("CREATE TABLE IF NOT EXISTS History (Callid INT,PicUri String,Uname String,Calltime String,Callstate INT,TableId INT,unique(Callid));");
            Cursor cursor = db.rawQuery("Select * from History order by Callid DESC", null);
            cursor.moveToFirst();
            cursor.moveToFirst();
            // On an empty table the cursor is already after the last row, so the loop adds
            // nothing.
            while (!cursor.isAfterLast()) {
                // Columns are read by position, in the table's declared order: Callid, PicUri,
                // Uname, Calltime, Callstate, TableId.
                histories.add(new HistoryCalled(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getInt(4), cursor.getInt(5)));
                cursor.moveToNext();
            }
            if (adapter!=null) {
                adapter.notifyDataSetChanged();
            }
            cursor.close();
            db.close();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0x65 is the request code passed to startActivityForResult when a row is clicked; the
        // list reloads only when that screen returns 0x0b.
        if (requestCode == 0x65 && resultCode == 0x0b) {
            loadHistory();
        }
    }

    public class HistoryAdapter extends RecyclerView.Adapter {
        private Context context;
        private List<HistoryCalled> items = new ArrayList<>();
        /**
         * Overwritten on every bind, so it holds whichever row was bound last.
         */
        int position;

        public HistoryAdapter(Context context, List<HistoryCalled> items) {
            this.items = items;
            this.context = context;
        }



        @NonNull
        @Override
        public CallViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View views = LayoutInflater.from(context).inflate(R.layout.history_called_item, null);
            // The view with this id starts hidden in every newly created row.
            views.findViewById(R.id.historycall_roots).setVisibility(View.GONE);
            return new CallViewHolder(views);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            this.position = position;
            ((CallViewHolder) holder).nameText.setText(items.get(position).getName());
            // A state of 0 shows the missed icon; any other value shows the incoming icon.
            if (items.get(position).getCallState()==0) {
                ((CallViewHolder) holder).stateImage.setImageResource(R.drawable.call_missed);
            }else {
                ((CallViewHolder) holder).stateImage.setImageResource(R.drawable.call_inc);
            }
            String time = items.get(position).getCallTime();
            // The stored time must match this pattern. A value ending in 09:05:00 is shown as
            // 9:05, because the hour is not zero-padded and the minutes are.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            try {
                Date date = sdf.parse(time);
                ((CallViewHolder) holder).timeText.setText(date.getHours()+":"+String.format(Locale.getDefault(), "%02d", date.getMinutes()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Caching is turned off in both memory and disk, so the picture is loaded again on
            // every bind and cropped to a circle.
            Glide.with(getContext()).load(items.get(position).getPicUri())
                    .apply(RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
                    .into(((CallViewHolder) holder).headImage);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Opratutil.logEvent(context, "click_btn","voice_item","home_page_three");
                    Intent intent = new Intent(getContext(), VoiceCallBefore.class);
                    // Uses the final position parameter captured for this row, not the adapter's
                    // position field.
                    intent.putExtra("bgImg",items.get(position).getPicUri());
                    intent.putExtra("name",items.get(position).getName());
                    intent.putExtra("tableId",items.get(position).getTableId());
                    startActivityForResult(intent,0x65);
                    // Called right after the activity is started.
                    InitAdxadvice.getInstance().showAd(context, "voice_item");
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Looks up the four row views once, so binding does not have to search for them again.
     */
    public class CallViewHolder extends RecyclerView.ViewHolder {
        private ImageView headImage;
        private ImageView stateImage;
        private TextView nameText;
        private TextView timeText;

        public CallViewHolder(View itemView) {
            super(itemView);
            headImage = itemView.findViewById(R.id.history_head_img);
            stateImage = itemView.findViewById(R.id.history_state);
            nameText = itemView.findViewById(R.id.history_name);
            timeText = itemView.findViewById(R.id.times_last);
        }
    }
}
