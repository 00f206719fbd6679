/*
 * Shows the chat list screen: a support Fragment that reads chats from the local SQLite database
 * Professionfkmgchart.db and lists them in a RecyclerView, with a floating button that slides a
 * small create menu open and closed. onCreateView looks up the views, then calls loadChatList,
 * which rebuilds the shared items list from the WhatsChart table and installs a fresh
 * ChartAdapter. For each chat it reads the newest row of that chat's Tbl table to build a preview
 * line, and for group chats also a picture from its UTbl table. Every activity started here uses
 * request code 10, and onActivityResult reloads the list for that code, so returning from any chat
 * or create screen refreshes the rows. The static menuExpanded flag and the expandAnimator field
 * are shared between the button handler, expandMenu, collapseMenu and setUserVisibleHint.
 */
package com.obvotra.Professionfkmgchart;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.obvotra.Professionfkmgchart.act.Addfriendchart;
import com.obvotra.Professionfkmgchart.act.Creategroupact;
import com.obvotra.Professionfkmgchart.act.FakeChatGroupNew;
import com.obvotra.Professionfkmgchart.act.Fdsingchart_act;
import com.obvotra.Professionfkmgchart.utl.Datatype;
import com.obvotra.Professionfkmgchart.utl.InitAdxadvice;
import com.obvotra.Professionfkmgchart.utl.MsgsListGroup;
import com.obvotra.Professionfkmgchart.utl.Opratutil;
import com.obvotra.Professionfkmgchart.utl.Thingsiglist;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChartFragment extends Fragment {

    private FloatingActionButton createFab;
    private LinearLayout createMenuLayout;
    private LinearLayout createChartLayout;
    private LinearLayout createGroupLayout;

    /**
     * Static and package-visible, so it is shared by every instance; set to true each time a list
     * row is clicked, just before the chat screen is opened.
     */
    static boolean openedFromItem = true;
    /**
     * Cleared and refilled by loadChatList and read by position in ChartAdapter; bindHolder casts
     * an entry to Thingsiglist when its type code is 1 and to MsgsListGroup when it is 2.
     */
    private List<Datatype> items = new ArrayList<>();
    private RecyclerView chatRecycler;
    private RecyclerView.Adapter adapter;

    /**
     * Static, so the open or closed state of the create menu is shared across instances; set by
     * expandMenu, collapseMenu and the two menu item clicks.
     */
    static boolean menuExpanded = false;
    /**
     * Stays true until onCreateView has looked up the views; setUserVisibleHint checks it because
     * collapseMenu dereferences createMenuLayout, which is still null before then.
     */
    private boolean viewNotReady = true;
    /**
     * Holds the last expand animation so that collapseMenu can cancel it before shrinking the
     * menu.
     */
    private ValueAnimator expandAnimator;

    /**
     * Read from Welco_act's static field when the fragment object is constructed, not when its
     * view is created.
     */
    private Context appContext = Welco_act.appContext;

    /**
     * Views are looked up before loadChatList runs because loadChatList configures chatRecycler at
     * its end. Inflating with a null root means the layout attributes of the XML root are not
     * resolved against a parent.
     */
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View chartView = inflater.inflate(R.layout.mgfragment, null);

        chatRecycler = chartView.findViewById(R.id.my_recycleview);
        createFab = chartView.findViewById(R.id.chart_creat);

        createChartLayout = chartView.findViewById(R.id.create_chart);
        createMenuLayout = chartView.findViewById(R.id.create_ll);
        createGroupLayout = chartView.findViewById(R.id.create_group);

        // Cleared only after every view lookup, so a later setUserVisibleHint(false) can call
        // collapseMenu without hitting null views.
        viewNotReady = false;
        loadChatList();
        setupClickListeners(chartView);

        return chartView;
    }

    /**
     * Wires the two menu entries and the floating button. Both menu entries start an activity with
     * request code 10 and then hide the menu at once, without an animation.
     */
    private void setupClickListeners(View chartView) {
        createChartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 10 makes onActivityResult reload the list when Addfriendchart
                // returns.
                Intent addFriendIntent = new Intent(getContext(), Addfriendchart.class);
                startActivityForResult(addFriendIntent, 10);
                createMenuLayout.setVisibility(View.GONE);
                menuExpanded = false;
            }
        });
        createGroupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works out the TableID for a new group: it moves to the last row the query
                // returns and adds one, and it falls back to 1 when WhatsChart has no rows. For
                // example, a last TableID of 4 gives 5. The table already exists here because
                // loadChatList creates it during onCreateView.
                SQLiteDatabase chatDb;
                chatDb = getContext().openOrCreateDatabase("Professionfkmgchart.db", Context.MODE_PRIVATE, null);
                Cursor groupCursor = chatDb.rawQuery("Select TableID from WhatsChart", null);
                groupCursor.moveToLast();
                int groupTableId;
                // moveToLast fails on an empty cursor, so the count check is what keeps getInt
                // from being read on no row.
                if (groupCursor.getCount() > 0) {
                    groupTableId = groupCursor.getInt(0) + 1;
                } else {
                    groupTableId = 1;
                }
                groupCursor.close();
                chatDb.close();
                Intent groupIntent = new Intent(getContext(), Creategroupact.class);
                // The computed id is handed to Creategroupact under the key tabid.
                groupIntent.putExtra("tabid", groupTableId);
                startActivityForResult(groupIntent, 10);
                createMenuLayout.setVisibility(View.GONE);
                menuExpanded = false;
            }
        });
        createFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before expanding, the height is forced to 0 and the layout is made visible, so
                // expandMenu's height check passes and the slide starts from nothing.
                if (!menuExpanded) {
                    createMenuLayout.getLayoutParams().height = 0;
                    createMenuLayout.setVisibility(View.VISIBLE);
                    expandMenu();
                } else {
                    collapseMenu();
                }
            }
        });
    }

    /**
     * Grows the menu height from 0 to 120 times the value Opratutil.getDensity returns, over 200
     * ms. For example, a density of 2 gives a final height of 240 pixels. If the menu is not at
     * height 0, nothing is animated and only the flag is set.
     */
    private void expandMenu() {
        if (createMenuLayout.getLayoutParams().height == 0) {
            final ValueAnimator slideAnimator = ValueAnimator.ofFloat(0, 120 * Opratutil.getDensity(getActivity()));
            slideAnimator.setDuration(200);
            slideAnimator.setRepeatCount(0);
            slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(final ValueAnimator animation) {
                    float animatedValueOfFloat = (float) animation.getAnimatedValue();
                    // Each frame truncates the animated float to whole pixels and writes it into
                    // the layout params; requestLayout is needed for the new height to be applied
                    // on screen.
                    createMenuLayout.getLayoutParams().height = (int) animatedValueOfFloat;
                    createMenuLayout.requestLayout();
                }
            });
            slideAnimator.start();
            expandAnimator = slideAnimator;
        }
        menuExpanded = true;
    }

    /**
     * Called from the floating button and when the fragment stops being visible. The flag is
     * cleared even when the menu was already at height 0 and no animation runs.
     */
    private void collapseMenu() {
        if (expandAnimator != null) {
            expandAnimator.cancel();
        }
        if (createMenuLayout.getLayoutParams().height != 0) {
            // A running expansion is cancelled above and this starts from the current height, so a
            // collapse during an expansion shrinks from where the menu is. The layout stays VISIBLE
            // at height 0 afterwards.
            final ValueAnimator slideAnimator = ValueAnimator.ofFloat(createMenuLayout.getLayoutParams().height, 0);
            slideAnimator.setDuration(150);
            slideAnimator.setRepeatCount(0);
            slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(final ValueAnimator animation) {
                    float animatedValueOfFloat = (float) animation.getAnimatedValue();
                    createMenuLayout.getLayoutParams().height = (int) animatedValueOfFloat;
                    createMenuLayout.requestLayout();
                }
            });
            slideAnimator.start();
        }
        menuExpanded = false;
    }

    /**
     * Collapses the create menu when the fragment is hidden, for example when the user pages away
     * from it. This only happens after onCreateView has run.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            if (!viewNotReady) {
                collapseMenu();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads whatever the resultCode is, so a cancelled return also refreshes the list.
        if (requestCode == 10) {
            loadChatList();
        }
    }

    /**
     * Rebuilds items from the database. It first makes sure WhatsChart exists and has the newer
     * columns, then reopens the database and walks the chats newest first. Rows with isGroup 0
     * become Thingsiglist entries and all others become MsgsListGroup entries. Finally it attaches
     * a new ChartAdapter, so every reload rebinds the whole list.
     */
    private void loadChatList() {
        Cursor chatCursor;
        SQLiteDatabase chatDb;
        // Clearing first keeps repeated reloads from onActivityResult from adding duplicate rows.
        items.clear();
        chatDb = getContext().openOrCreateDatabase("Professionfkmgchart.db", Context.MODE_PRIVATE, null);
        if (chatDb != null) {
            chatDb.execSQL("CREATE TABLE IF NOT EXISTS WhatsChart(MsgName String,TableID INT,MsgPic String,ActiveAgo String,isGroup INT,ChatColor String,LastMsgDate String,Status String,LastSeen String,unique(TableID));");
            // This query is only used for its column metadata; getColumnIndex returns -1 for a
            // missing column, and this works even when the table has no rows.
            chatCursor = chatDb.rawQuery("Select * from WhatsChart Limit 1", null);
            int lastSeenCol = chatCursor.getColumnIndex("LastSeen");
            // older tables lack the last-message columns
            if (lastSeenCol == -1) {
                @SuppressLint("SimpleDateFormat")
                SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                // Existing rows get the current time, in the same yyyy-MM-dd HH:mm:ss format that
                // bindDateAndText parses, as their LastMsgDate.
                String lastMessageDate = mDateFormat.format(new Date());
                chatDb.execSQL("ALTER TABLE WhatsChart ADD COLUMN LastMsgDate String DEFAULT '" + lastMessageDate + "'");
                chatDb.execSQL("ALTER TABLE WhatsChart ADD COLUMN Status String DEFAULT 'no'");
                chatDb.execSQL("ALTER TABLE WhatsChart ADD COLUMN LastSeen String DEFAULT 'seen'");
            }
            chatCursor.close();
            chatDb.close();
            chatDb = getContext().openOrCreateDatabase("Professionfkmgchart.db", Context.MODE_PRIVATE, null);
            chatDb.execSQL("CREATE TABLE IF NOT EXISTS WhatsChart(MsgName String,TableID INT,MsgPic String,ActiveAgo String,isGroup INT,ChatColor String,LastMsgDate String,Status String,LastSeen String,unique(TableID));");
            // LastMsgDate is text in a fixed-width, zero-padded format, so sorting it as a string
            // descending gives newest first.
            chatCursor = chatDb.rawQuery("Select * from WhatsChart order by LastMsgDate DESC", null);
            chatCursor.moveToFirst();
            while (!chatCursor.isAfterLast()) {
                // The index-based reads follow the column order of the CREATE statement: 0
                // MsgName, 1 TableID, 2 MsgPic, 3 ActiveAgo, 4 isGroup, 6 LastMsgDate and 8
                // LastSeen. For a migrated table, the three added columns land at 6 to 8.
                if (chatCursor.getInt(4) == 0) {
                    String lastMessage = null;
                    // Each one-to-one chat keeps its messages in Tbl followed by its TableID (for
                    // example Tbl7), with columns Msgfasong, RecvMsgs and PicMsgs. The table is
                    // created if missing so the query below cannot fail for a new chat.
                    chatDb.execSQL("CREATE TABLE IF NOT EXISTS Tbl" + chatCursor.getInt(1)
                        + "(Msgfasong String,RecvMsgs String,PicMsgs INT);");
                    // The highest rowid is the most recently inserted message, which is used as
                    // the preview.
                    Cursor tableChartCursor = chatDb.rawQuery("Select * from Tbl" + chatCursor.getInt(1) + " order by rowid DESC LIMIT 1", null);
                    tableChartCursor.moveToFirst();
                    if (!tableChartCursor.isAfterLast()) {
                        // A non-null first column marks a message from the local user, so the
                        // preview starts with You. Column 2 is a kind code. Codes 0 and 6 show the
                        // text, while 1, 3, 4 and 5 show the photo, sticker, voice and removed
                        // notes. Any other code leaves lastMessage null, and bindDateAndText then
                        // shows R.string.hi.
                        if (tableChartCursor.getString(0) != null) {
                            if (tableChartCursor.getInt(2) == 0) {
                                lastMessage = "You: " + tableChartCursor.getString(0);//you:
                            } else if (tableChartCursor.getInt(2) == 1) {
                                lastMessage = "You sent a photo.";//you sent a photo.
                            } else if (tableChartCursor.getInt(2) == 3) {
                                lastMessage = "You sent a sticker.";//you sent a sticker.
                            } else if (tableChartCursor.getInt(2) == 4) {
                                lastMessage = "You sent a voice clip.";//you sent a voice clip.
                            } else if (tableChartCursor.getInt(2) == 5) {
                                lastMessage = "You removed a message.";//you removed a message.
                            } else if (tableChartCursor.getInt(2) == 6) {
                                lastMessage = "You: " + tableChartCursor.getString(0);//you:
                            }
                            tableChartCursor.close();
                            items.add(new Thingsiglist(chatCursor.getString(0),
                                chatCursor.getInt(1),
                                chatCursor.getString(2),
                                chatCursor.getString(3),
                                lastMessage,
                                chatCursor.getString(6),
                                chatCursor.getString(8)));
                        } else {
                            // Otherwise a non-null second column is a received message. The notes
                            // for received media use the chat's MsgName as the sender.
                            if (tableChartCursor.getString(1) != null) {
                                if (tableChartCursor.getInt(2) == 0) {
                                    lastMessage = tableChartCursor.getString(1);
                                } else if (tableChartCursor.getInt(2) == 1) {
                                    lastMessage = chatCursor.getString(0) + " sent a photo.";//sender sent a photo.
                                } else if (tableChartCursor.getInt(2) == 3) {
                                    lastMessage = chatCursor.getString(0) + " sent a sticker.";//sender sent a sticker.
                                } else if (tableChartCursor.getInt(2) == 4) {
                                    lastMessage = chatCursor.getString(0) + " sent a voice clip.";//sender sent a voice clip.
                                } else if (tableChartCursor.getInt(2) == 5) {
                                    lastMessage = chatCursor.getString(0) + " removed a message.";//sender removed a message.
                                } else if (tableChartCursor.getInt(2) == 6) {
                                    lastMessage = tableChartCursor.getString(1);
                                }
                                tableChartCursor.close();
                                items.add(new Thingsiglist(chatCursor.getString(0),
                                    chatCursor.getInt(1),
                                    chatCursor.getString(2),
                                    chatCursor.getString(3),
                                    lastMessage,
                                    chatCursor.getString(6),
                                    chatCursor.getString(8)));
                            } else {
                                // When both message columns are null, the chat gets no entry at
                                // all and is left out of the list.
                                tableChartCursor.close();
                            }
                        }
                    } else {
                        // An empty message table still lists the chat, with an empty preview that
                        // bindDateAndText turns into R.string.hi.
                        tableChartCursor.close();
                        items.add(new Thingsiglist(chatCursor.getString(0),
                            chatCursor.getInt(1),
                            chatCursor.getString(2),
                            chatCursor.getString(3),
                            "",
                            chatCursor.getString(6),
                            chatCursor.getString(8)));
                    }
                } else {
                    String lastMessage = null;
                    // Group chats use the same Tbl-plus-TableID naming but with columns Uid,
                    // Msgfasong and Datatype. TableID is unique in WhatsChart and isGroup picks
                    // the schema, so the two layouts never meet in one table.
                    chatDb.execSQL("CREATE TABLE IF NOT EXISTS Tbl" + chatCursor.getInt(1)
                        + "(Uid INT,Msgfasong String,Datatype INT);");
                    Cursor chartUserCursor = chatDb.rawQuery("Select * from Tbl" + chatCursor.getInt(1) + " order by rowid DESC LIMIT 1",
                        null);
                    chartUserCursor.moveToFirst();
                    if (!chartUserCursor.isAfterLast()) {
                        // A Uid of -1 marks the local user. Datatype 1 shows the text, and 3, 6, 4
                        // and 5 map to the photo, sticker, voice and removed notes in the order
                        // they are tested.
                        if (chartUserCursor.getInt(0) == -1) {
                            if (chartUserCursor.getInt(2) == 1) {
                                lastMessage = "You: " + chartUserCursor.getString(1);//you:
                            } else if (chartUserCursor.getInt(2) == 3) {
                                lastMessage = "You sent a photo.";//you sent a photo.
                            } else if (chartUserCursor.getInt(2) == 6) {
                                lastMessage = "You sent a sticker.";//you sent a sticker.
                            } else if (chartUserCursor.getInt(2) == 4) {
                                lastMessage = "You sent a voice clip.";//you sent a voice clip.
                            } else if (chartUserCursor.getInt(2) == 5) {
                                lastMessage = "You removed a message.";//you removed a message.
                            } else if (chartUserCursor.getInt(2) == 6) {
                                lastMessage = "You: " + chartUserCursor.getString(0);//you:
                            }
                            chartUserCursor.close();
                            // UTbl followed by the TableID holds the group's members. The PicUri
                            // of the most recently inserted member becomes the entry's small
                            // picture, or an empty string when the group has no members.
                            chatDb.execSQL("CREATE TABLE IF NOT EXISTS UTbl" + chatCursor.getInt(1)
                                + "(Uid INTEGER PRIMARY KEY AUTOINCREMENT,Uname String,PicUri String,isDel INT,unique(Uid));");
                            Cursor userCursor = chatDb.rawQuery("Select * from UTbl" + chatCursor.getInt(1) + " order by rowid DESC LIMIT 1"
                                , null);
                            userCursor.moveToFirst();
                            String userPicUri = "";
                            if (!userCursor.isAfterLast()) {
                                userPicUri = userCursor.getString(2);//uri
                            }
                            userCursor.close();
                            items.add(new MsgsListGroup(chatCursor.getString(0),
                                chatCursor.getInt(1),
                                chatCursor.getString(2),
                                userPicUri,
                                chatCursor.getString(3),
                                lastMessage,
                                chatCursor.getString(6),
                                chatCursor.getString(8)));
                        } else if (chartUserCursor.getInt(0) > -1) {
                            if (chartUserCursor.getInt(2) == 2) {
                                lastMessage = chartUserCursor.getString(1);
                            } else if (chartUserCursor.getInt(2) == 4) {
                                lastMessage = chatCursor.getString(0) + " sent a photo.";//sender sent a photo.
                            } else if (chartUserCursor.getInt(2) == 7) {
                                lastMessage = chatCursor.getString(0) + " sent a sticker.";//sender sent a sticker.
                            } else if (chartUserCursor.getInt(2) == 4) {
                                lastMessage = chatCursor.getString(0) + " sent a voice clip.";//sender sent a voice clip.
                            } else if (chartUserCursor.getInt(2) == 5) {
                                lastMessage = chatCursor.getString(0) + " removed a message.";//sender removed a message.
                            } else if (chartUserCursor.getInt(2) == 6) {
                                lastMessage = chartUserCursor.getString(1);
                            }
                            chartUserCursor.close();
                            chatDb.execSQL("CREATE TABLE IF NOT EXISTS UTbl" + chatCursor.getInt(1)
                                + "(Uid INTEGER PRIMARY KEY AUTOINCREMENT,Uname String,PicUri String,isDel INT,unique(Uid));");
                            Cursor userCursor = chatDb.rawQuery("Select * from UTbl" + chatCursor.getInt(1) + " order by rowid DESC LIMIT 1"
                                , null);
                            userCursor.moveToFirst();
                            String userPicUri = "";
                            if (!userCursor.isAfterLast()) {
                                userPicUri = userCursor.getString(2);//uri
                            }
                            userCursor.close();
                            items.add(new MsgsListGroup(chatCursor.getString(0),
                                chatCursor.getInt(1),
                                chatCursor.getString(2),
                                userPicUri,
                                chatCursor.getString(3),
                                lastMessage,
                                chatCursor.getString(6),
                                chatCursor.getString(8)));
                        }
                    } else {
                        // An empty group message table still lists the group, with an empty
                        // preview and the member picture.
                        chartUserCursor.close();
                        chatDb.execSQL("CREATE TABLE IF NOT EXISTS UTbl" + chatCursor.getInt(1)
                            + "(Uid INTEGER PRIMARY KEY AUTOINCREMENT,Uname String,PicUri String,isDel INT,unique(Uid));");
                        Cursor userCursor = chatDb.rawQuery("Select * from UTbl" + chatCursor.getInt(1) + " order by rowid DESC LIMIT 1"
                            , null);
                        userCursor.moveToFirst();
                        String userPicUri = "";
                        if (!userCursor.isAfterLast()) {
                            userPicUri = userCursor.getString(2);//uri
                        }
                        userCursor.close();
                        items.add(new MsgsListGroup(chatCursor.getString(0),
                            chatCursor.getInt(1),
                            chatCursor.getString(2),
                            userPicUri,
                            chatCursor.getString(3),
                            "",
                            chatCursor.getString(6),
                            chatCursor.getString(8)));
                    }
                }

                chatCursor.moveToNext();
            }
            chatCursor.close();
            chatDb.close();
        }
        // These lines run on every reload, even when the database could not be opened; in that
        // case the adapter is simply built over the cleared list.
        chatRecycler.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        chatRecycler.setLayoutManager(layoutManager);
        adapter = new ChartAdapter();
        chatRecycler.setAdapter(adapter);
    }

    /**
     * Reads the fragment's items list directly. An item's type code is used as the view type, and
     * that same code decides both the layout and which views ItemHolder looks up.
     */
    private class ChartAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemViewType(int position) {
            Datatype typeOfItem = items.get(position);
            return typeOfItem.getTypeCode();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createHolder builds nothing but ItemHolder instances.
            ItemHolder itemHolderType = (ItemHolder) holder;
            bindHolder(itemHolderType, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                          int viewType) {
            return createHolder(parent, viewType);
        }

        @NonNull
        public ItemHolder createHolder(@NonNull ViewGroup parent, int code) {
            LayoutInflater viewCreator = LayoutInflater.from(parent.getContext());
            ItemHolder elementItem;
            switch (code) {
                case 1:
                    elementItem = new ItemHolder(viewCreator.inflate(R.layout.mnlist_sl_item, parent,
                        false), code);
                    break;
                case 2:
                    elementItem = new ItemHolder(viewCreator.inflate(R.layout.main_gp_itemroot, parent,
                        false), code);
                    break;
                default:
                    elementItem = new ItemHolder(viewCreator.inflate(R.layout.mnlist_sl_item, parent,
                        false), code);
                    break;
            }
            return elementItem;
        }

        /**
         * Fills a row according to its type code and sets a click listener that opens the matching
         * chat screen with the TableId extra. Request code 10 makes onActivityResult reload the
         * list when that screen returns.
         */
        public void bindHolder(@NonNull ItemHolder holder, int position) {
            final int itemType = getItemViewType(position);
            switch (itemType) {
                case 1:
                    Thingsiglist msgItem = (Thingsiglist) items.get(position);
                    holder.nameText.setText(msgItem.getName());
                    String lastMsg = msgItem.getLastMsg();
                    bindDateAndText(holder, msgItem.getLastMsgDate(), lastMsg);
                    // Skipping both the disk and memory caches makes Glide load the picture again
                    // on every bind, so an image replaced at the same source shows up at once.
                    Glide.with(getContext())
                        .load(msgItem.getPic())
                        .apply(RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
                        .into(holder.avatarImage);
                    // Only the exact text Active now shows the online marker; any other ActiveAgo
                    // value hides it.
                    if ((msgItem.getActiveAgo()).equals("Active now")) {
                        holder.onlineIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.onlineIcon.setVisibility(View.GONE);
                    }
                    holder.rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openedFromItem = true;
                            // Logs the click through Opratutil and, after starting the chat, calls
                            // InitAdxadvice showAd with the same home_friend key.
                            Opratutil.logEvent(getContext(), "click_btn", "home_friend", "chartsig_show_in");
                            Intent openChat = new Intent(getContext(), Fdsingchart_act.class);
                            openChat.putExtra("TableId", msgItem.getTableId());
                            startActivityForResult(openChat, 10);
                            InitAdxadvice.getInstance().showAd(getContext(), "home_friend");
                        }
                    });
                    break;
                case 2:
                    MsgsListGroup groupItem = (MsgsListGroup) items.get(position);
                    holder.nameText.setText(groupItem.getName());
                    Glide.with(getContext())
                        .load(groupItem.getPic())
                        .apply(RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
                        .into(holder.avatarImage);
                    // In the group layout the onlineIcon slot shows the member picture, falling
                    // back to R.drawable.blank when that picture is empty or null; the separate
                    // activeIcon carries the Active now marker.
                    if (("").equals(groupItem.getUserPic()) || (null == groupItem.getUserPic())) {
                        Glide.with(getContext())
                            .load(R.drawable.blank)
                            .apply(RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
                            .into(holder.onlineIcon);
                    } else {
                        Glide.with(getContext())
                            .load(groupItem.getUserPic())
                            .apply(RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
                            .into(holder.onlineIcon);
                    }
                    if ((groupItem.getActiveAgo()).equals("Active now")) {
                        holder.activeIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.activeIcon.setVisibility(View.GONE);
                    }
                    bindDateAndText(holder, groupItem.getLastMsgDate(), groupItem.getLastMsg());
                    holder.rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openedFromItem = true;
                            Opratutil.logEvent(getContext(), "click_btn", "home_group", "chartgop_show_in");
                            Intent openChartGroup = new Intent(getContext(), FakeChatGroupNew.class);
                            openChartGroup.putExtra("TableId", groupItem.getTableId());
                            startActivityForResult(openChartGroup, 10);
                            InitAdxadvice.getInstance().showAd(getContext(), "home_group");
                        }
                    });
                    break;
                default:
                    break;
            }
        }

        /**
         * Chooses the date label. A different year gives MMM d, yyyy. The same year and month
         * gives the time when the day of the month is today, the weekday name when today is less
         * than the stored day plus 6, and MMM d otherwise. A different month in the same year
         * gives MMM d. For example, stored day 10 with today 14 gives the weekday (14 < 16), while
         * today 20 gives MMM d.
         */
        private void bindDateAndText(ItemHolder holder, String date, String chatMessage) {
            @SuppressLint("SimpleDateFormat")
            SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            @SuppressLint("SimpleDateFormat")
            SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
            @SuppressLint("SimpleDateFormat")
            SimpleDateFormat monthFormat = new SimpleDateFormat("MM", Locale.getDefault());
            try {
                // Parsing the single-field strings again yields Dates that carry only the year or
                // month, so equals compares just that field. The month test is only reached once
                // the years match.
                Date dateObj = mDateFormat.parse(date);
                String fDate = yearFormat.format(dateObj);
                String nowYear = yearFormat.format(new Date());
                Date fyear = yearFormat.parse(fDate);
                Date nowyear1 = yearFormat.parse(nowYear);
                String storedMonth = monthFormat.format(dateObj);
                String nowMonth = monthFormat.format(new Date());
                Date fMonth = monthFormat.parse(storedMonth);
                Date nowMonth1 = monthFormat.parse(nowMonth);
                // different year
                if (!fyear.equals(nowyear1)) {
                    @SuppressLint("SimpleDateFormat") SimpleDateFormat dayYear = new SimpleDateFormat("MMM d, yyyy"
                        , Locale.getDefault());
                    String dateyear = dayYear.format(dateObj);
                    Date d99 = dayYear.parse(dateyear);
                    holder.dateText.setText(String.format(" %s", dayYear.format(d99)));
                } else if (fMonth.equals(nowMonth1)) { // same month
                    @SuppressLint("SimpleDateFormat") SimpleDateFormat dayFormat = new SimpleDateFormat("d", Locale.getDefault());
                    Date MyDateInDayFormat = dayFormat.parse(dayFormat.format(dateObj));
                    Date today = dayFormat.parse(dayFormat.format(new Date()));
                    String myNewDate = dayFormat.format(today);
                    if (Integer.parseInt(myNewDate) == Integer.parseInt(dayFormat.format(MyDateInDayFormat))) { // today
                        // The device's 24-hour setting picks HH:mm or hh:mm a.
                        if (android.text.format.DateFormat.is24HourFormat(getContext())) {
                            @SuppressLint("SimpleDateFormat") SimpleDateFormat newFormatHourMin = new SimpleDateFormat("HH:mm", Locale.getDefault());
                            Date formatDateHourMin = mDateFormat.parse(mDateFormat.format(dateObj));
                            holder.dateText.setText(String.format(" %s", newFormatHourMin.format(formatDateHourMin)));
                        } else {
                            @SuppressLint("SimpleDateFormat") SimpleDateFormat newFormatHourMin = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                            Date formatDateHourMin = mDateFormat.parse(mDateFormat.format(dateObj));
                            holder.dateText.setText(String.format(" %s", newFormatHourMin.format(formatDateHourMin)));
                        }
                    } else {
                        if (Integer.parseInt(myNewDate) < (Integer.parseInt(dayFormat.format(MyDateInDayFormat)) + 6)) {
                            // weekday name for recent days (eg. Fri)
                            @SuppressLint("SimpleDateFormat") SimpleDateFormat dayFormat2 = new SimpleDateFormat("E"
                                , Locale.getDefault());
                            String dateee = dayFormat2.format(dateObj);
                            Date d9 = dayFormat2.parse(dateee);
                            String next6DaysDate = dayFormat2.format(d9);
                            holder.dateText.setText(String.format(" %s", next6DaysDate));
                        } else {
                            @SuppressLint("SimpleDateFormat") SimpleDateFormat dayMonth = new SimpleDateFormat("MMM d"
                                , Locale.getDefault());
                            String dateDayMonth = dayMonth.format(dateObj);
                            Date d9 = dayMonth.parse(dateDayMonth);
                            holder.dateText.setText(String.format(" %s", dayMonth.format(d9)));
                        }
                    }
                } else {
                    @SuppressLint("SimpleDateFormat") SimpleDateFormat dayMonth = new SimpleDateFormat("MMM d", Locale.getDefault());
                    // current year, few months ago
                    String datemon = dayMonth.format(dateObj);
                    Date d9 = dayMonth.parse(datemon);
                    holder.dateText.setText(String.format(" %s", dayMonth.format(d9)));
                }
                // The post delays the padding change until after layout, when dateText has a
                // measured width.
                holder.dateText.post(new PaddingRunnable(holder));
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Both an empty and a null preview fall back to R.string.hi.
            if (!("").equals(chatMessage) && (null != chatMessage)) {
                holder.messageText.setText(chatMessage);
            } else {
                holder.messageText.setText(R.string.hi);
            }
        }

        /**
         * Caches the row's views. Both layouts share the ids used here, except that activeIcon (id
         * online) exists only for code 2. For any other code every field stays null.
         */
        class ItemHolder extends RecyclerView.ViewHolder {

            private View rootView;
            private TextView dateText;
            private TextView messageText;
            private ImageView onlineIcon;
            private ImageView avatarImage;
            private TextView nameText;

            private ImageView activeIcon;

            ItemHolder(final View itemView, int code) {
                super(itemView);
                rootView = itemView;
                if (code == 1) {
                    this.nameText = itemView.findViewById(R.id.MsgName);
                    this.messageText = itemView.findViewById(R.id.msgId);
                    this.dateText = itemView.findViewById(R.id.dateId);
                    this.avatarImage = itemView.findViewById(R.id.SendPicImg);
                    this.onlineIcon = itemView.findViewById(R.id.onlineImg);
                }
                if (code == 2) {
                    this.nameText = itemView.findViewById(R.id.MsgName);
                    this.avatarImage = itemView.findViewById(R.id.SendPicImg);
                    this.onlineIcon = itemView.findViewById(R.id.onlineImg);
                    this.activeIcon = itemView.findViewById(R.id.online);
                    this.messageText = itemView.findViewById(R.id.msgId);
                    this.dateText = itemView.findViewById(R.id.dateId);
                }
            }
        }

        /**
         * Adds right padding to the message text equal to the date's measured width plus 30
         * pixels, so the message does not run under the date. The left padding is kept, while the
         * top and bottom padding are set to 0.
         */
        class PaddingRunnable implements Runnable {
            final ItemHolder holder;

            PaddingRunnable(ItemHolder holder) {
                this.holder = holder;
            }


            @Override
            public void run() {
                holder.messageText.setPadding(holder.messageText.getPaddingLeft(),
                    0, holder.dateText.getWidth() + 30, 0);
            }
        }
    }
}
