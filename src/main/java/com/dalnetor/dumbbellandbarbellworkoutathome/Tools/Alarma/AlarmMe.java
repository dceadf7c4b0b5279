/*
 * Lets the user create and remove time-of-day reminders. The add button turns the title field and
 * the 24-hour time picker into an Alarm for the next matching moment, then hands it to the list
 * adapter. A tap on a list row asks for confirmation before telling the same adapter to delete
 * that position. The adapter is created once in onCreate and backs the ListView, so both handlers
 * work on one list. On Android 13 and later the notification permission is requested at start,
 * without waiting for the answer.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Alarma;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dalnetor.dumbbellandbarbellworkoutathome.R;

import java.util.Calendar;

/**
 * Reminders: a title and a time set a reminder for the next time the clock shows that time; the
 * list shows the saved ones, and tapping one offers to delete it. When a reminder goes off,
 * AlarmReceiver opens AlarmNotification, which posts the notification.
 */
public class AlarmMe extends AppCompatActivity {

    /**
     * Set in onCreate and used by both click handlers, which read and change the list only through
     * it.
     */
    private AlarmListAdapter mAlarmListAdapter;
    private EditText titulo;
    private TimePicker hora;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_me);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar must come first, or getSupportActionBar returns null here; the up
        // arrow is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.recordatorios);

        // From Android 13 notifications need the user's permission.
        if (Build.VERSION.SDK_INT >= 33) {
            // No onRequestPermissionsResult is handled in this class, so reminders are saved
            // whether or not the user grants the permission.
            requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 0);
        }

        titulo = (EditText) findViewById(R.id.titulo);
        hora = (TimePicker) findViewById(R.id.hora);
        // This only changes how hours are displayed; getCurrentHour still returns 0 to 23, the
        // range HOUR_OF_DAY expects.
        hora.setIs24HourView(true);
        Button agregar = (Button) findViewById(R.id.agregar);
        ListView lista = (ListView) findViewById(R.id.lista);

        mAlarmListAdapter = new AlarmListAdapter(this);
        lista.setAdapter(mAlarmListAdapter);

        agregar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String texto = titulo.getText().toString().trim();
                // trim() makes a whitespace-only title count as empty; the error is shown on the
                // field and nothing is saved.
                if (texto.isEmpty()) {
                    titulo.setError(getString(R.string.campo_vacio));
                    return;
                }
                // Starts from now so the date is today and only the time of day is replaced; at
                // 18:30, picking 07:15 gives today 07:15:00.000.
                Calendar cuando = Calendar.getInstance();
                cuando.set(Calendar.HOUR_OF_DAY, hora.getCurrentHour());
                cuando.set(Calendar.MINUTE, hora.getCurrentMinute());
                // Zeroing seconds and milliseconds together with <= below means that picking the
                // current minute counts as past: at 18:30:20, picking 18:30 gives 18:30:00, which
                // is moved to tomorrow.
                cuando.set(Calendar.SECOND, 0);
                cuando.set(Calendar.MILLISECOND, 0);
                if (cuando.getTimeInMillis() <= System.currentTimeMillis()) {
                    // add() rolls over month and year ends, so 31 December becomes 1 January.
                    cuando.add(Calendar.DAY_OF_MONTH, 1);
                }
                Alarm alarm = new Alarm(AlarmMe.this);
                alarm.setTitle(texto);
                alarm.setDate(cuando.getTimeInMillis());
                mAlarmListAdapter.add(alarm);
                // Only the title is cleared; the picker keeps the last time for the next reminder.
                titulo.setText("");
            }
        });

        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // position is the row tapped when the dialog opened, and the OK handler deletes by
                // that same index.
                new AlertDialog.Builder(AlarmMe.this)
                        .setTitle(mAlarmListAdapter.getItem(position).getTitle())
                        .setMessage(R.string.eliminar)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mAlarmListAdapter.delete(position);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow simply closes this screen; other items get the default handling.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
