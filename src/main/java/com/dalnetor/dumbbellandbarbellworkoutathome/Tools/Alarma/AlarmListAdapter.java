/*
 * Keeps the reminder list and the system alarms in step. Reminders live in the "AlarmMe"
 * preferences as a "count" plus "id", "title" and "date" keys suffixed with the list index. The
 * constructor reads them back and reschedules the ones still to come. add and delete change the
 * list, rewrite the file through save, and set or cancel the alarm. Each alarm fires a broadcast
 * to AlarmReceiver whose request code is the reminder's id.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Alarma;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnetor.dumbbellandbarbellworkoutathome.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved reminders, as the rows of AlarmMe's list. They are kept in the "AlarmMe" preferences.
 * The constructor loads them and schedules again every one still to come, which is all
 * BootCompletedReceiver needs after a reboot cleared the system's alarms.
 */
public class AlarmListAdapter extends BaseAdapter {

    private static final String PREFS = "AlarmMe";

    private Context mContext;
    private AlarmManager mAlarmManager;
    private List<Alarm> mList = new ArrayList<Alarm>();

    public AlarmListAdapter(Context context) {
        mContext = context;
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // With no saved count the loop does not run and the list starts empty.
        int count = prefs.getInt("count", 0);
        for (int i = 0; i < count; i++) {
            Alarm alarm = new Alarm(context);
            alarm.setId(prefs.getLong("id" + i, 0));
            alarm.setTitle(prefs.getString("title" + i, ""));
            alarm.setDate(prefs.getLong("date" + i, 0));
            mList.add(alarm);
            setAlarm(alarm);
        }
    }

    public void add(Alarm alarm) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Ids start at 1, and the counter is committed before use and never decreases, so a
        // deleted reminder's id is not handed out again and the pending intents stay distinct.
        long id = prefs.getLong("nextId", 1);
        prefs.edit().putLong("nextId", id + 1).commit();
        alarm.setId(id);
        mList.add(alarm);
        save();
        setAlarm(alarm);
        notifyDataSetChanged();
    }

    public void delete(int index) {
        Alarm alarm = mList.remove(index);
        // Cancelling works because getPendingIntent rebuilds an intent for the same receiver with
        // the same request code, the reminder's id.
        mAlarmManager.cancel(getPendingIntent(alarm));
        save();
        notifyDataSetChanged();
    }

    private void save() {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        // Only indices below the new count are written. After deleting one of three reminders,
        // slots 0 and 1 are rewritten with count 2, and the old slot-2 keys stay in the file
        // unread until a later save overwrites them.
        editor.putInt("count", mList.size());
        for (int i = 0; i < mList.size(); i++) {
            Alarm alarm = mList.get(i);
            editor.putLong("id" + i, alarm.getId());
            editor.putString("title" + i, alarm.getTitle());
            editor.putLong("date" + i, alarm.getDate());
        }
        editor.commit();
    }

    /**
     * A reminder whose time has passed is kept in the list but not scheduled.
     */
    private void setAlarm(Alarm alarm) {
        if (alarm.getDate() > System.currentTimeMillis()) {
            mAlarmManager.set(AlarmManager.RTC_WAKEUP, alarm.getDate(), getPendingIntent(alarm));
        }
    }

    private PendingIntent getPendingIntent(Alarm alarm) {
        Intent intent = new Intent(mContext, AlarmReceiver.class);
        alarm.toIntent(intent);
        // The id is cast to int for the request code. FLAG_UPDATE_CURRENT replaces the extras of
        // an existing pending intent with the same code.
        return PendingIntent.getBroadcast(mContext, (int) alarm.getId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Alarm getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list offers one, and inflates a new row only otherwise.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_alarm, parent, false);
        }
        Alarm alarm = mList.get(position);
        TextView titulo = (TextView) convertView.findViewById(R.id.titulo);
        TextView hora = (TextView) convertView.findViewById(R.id.hora);
        titulo.setText(alarm.getTitle());
        hora.setText(alarm.getDateTimeString());
        return convertView;
    }
}
