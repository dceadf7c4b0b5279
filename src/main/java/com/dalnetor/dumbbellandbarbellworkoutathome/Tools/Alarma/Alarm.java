package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Alarma;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;

import java.util.Date;

/**
 * One reminder: an id, a title and the time it goes off (milliseconds since the epoch). It travels
 * in intents as the extras written by toIntent and read by fromIntent.
 */
public class Alarm {

    private static final String EXTRA_ID = "com.dalnetor.dumbbellandbarbellworkoutathome.alarm.id";
    private static final String EXTRA_TITLE = "com.dalnetor.dumbbellandbarbellworkoutathome.alarm.title";
    private static final String EXTRA_DATE = "com.dalnetor.dumbbellandbarbellworkoutathome.alarm.date";

    private Context mContext;
    private long mId;
    private String mTitle;
    private long mDate;

    public Alarm(Context context) {
        mContext = context;
        mId = 0;
        mTitle = "";
        mDate = System.currentTimeMillis();
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public long getDate() {
        return mDate;
    }

    public void setDate(long date) {
        mDate = date;
    }

    /**
     * Date and time in the user's formats, as the list shows them.
     */
    public String getDateTimeString() {
        Date date = new Date(mDate);
        return DateFormat.getDateFormat(mContext).format(date) + " " + DateFormat.getTimeFormat(mContext).format(date);
    }

    public void toIntent(Intent intent) {
        intent.putExtra(EXTRA_ID, mId);
        intent.putExtra(EXTRA_TITLE, mTitle);
        intent.putExtra(EXTRA_DATE, mDate);
    }

    public void fromIntent(Intent intent) {
        mId = intent.getLongExtra(EXTRA_ID, 0);
        mTitle = intent.getStringExtra(EXTRA_TITLE);
        mDate = intent.getLongExtra(EXTRA_DATE, 0);
    }
}
