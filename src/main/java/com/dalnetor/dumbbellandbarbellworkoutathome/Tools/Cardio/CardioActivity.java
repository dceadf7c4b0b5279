/*
 * Runs a stopwatch on a Chronometer measured against elapsedRealtime. The corriendo flag keeps
 * start and pause from acting twice, and pausa carries the counted time across a pause. Start sets
 * the base so the display resumes from pausa, and pause stores how far it had got. Reset moves the
 * base to now and clears pausa without changing whether the stopwatch runs.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Cardio;

import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;

import androidx.appcompat.widget.Toolbar;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsAds;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Stopwatch: start runs it on from where it stopped, pause stops it, reset puts it back to zero.
 */
public class CardioActivity extends ClsAds {

    private Chronometer cronometro;
    /**
     * True between start and pause; it guards both buttons so repeated taps change nothing.
     */
    private boolean corriendo;
    // Time already counted when the stopwatch was paused.
    private long pausa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cardio);

        setUpBanner();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.cronometro);

        cronometro = (Chronometer) findViewById(R.id.cronometro);
        Button start = (Button) findViewById(R.id.buttonStart);
        Button pausar = (Button) findViewById(R.id.buttonPausa);
        Button reiniciar = (Button) findViewById(R.id.buttonReiniciar);

        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!corriendo) {
                    // The base is set back by the time already counted: with 40 s counted, base =
                    // now - 40000 ms, so the display shows 00:40 and counts up from there.
                    cronometro.setBase(SystemClock.elapsedRealtime() - pausa);
                    cronometro.start();
                    corriendo = true;
                }
            }
        });
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (corriendo) {
                    cronometro.stop();
                    // Saves the time shown so far; the paused gap itself is left out because the
                    // next start recomputes the base from this value.
                    pausa = SystemClock.elapsedRealtime() - cronometro.getBase();
                    corriendo = false;
                }
            }
        });
        reiniciar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While running, the display restarts from 00:00 and keeps counting; while paused,
                // it shows 00:00, and pausa = 0 makes the next start begin from zero.
                cronometro.setBase(SystemClock.elapsedRealtime());
                pausa = 0;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen; other items go to the default handling.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
