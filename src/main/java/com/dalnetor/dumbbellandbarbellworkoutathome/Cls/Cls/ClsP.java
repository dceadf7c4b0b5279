package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen (P) of a chain, after Cls.Cls2.P.P4 and ClsB pause.Pause_N: it shows the
 * exercise that comes next under "preparate". The left arrow opens prev (the exercise before,
 * whose name is other); the right arrow and the end of the countdown open next, the end closing
 * the task below (finishAffinity). A subclass gives data() and info().
 */
public abstract class ClsP extends ClsScreen {

    @Override
    protected void markIcon(ImageView img) {
        img.setImageResource(R.drawable.ic_ejercicios);
        img.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected void setUpArrows(ImageView left, ImageView right) {
        TextView textPreparate = (TextView) findViewById(R.id.textPausa);
        textPreparate.setText(R.string.preparate);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces the previous exercise, because this button goes back to it.
                go(prev, ejercicioOther);
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                go(next, ejercicioName);
            }
        });
    }

    @Override
    protected void onCountdownFinish() {
        whistle();
        if (sharedPref.getBoolean("voz", true)) {
            speak(ejercicioName);
        }
        Intent intent = new Intent(this, next);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Closes this screen with the activities below it, so back from the exercise does not
        // return into the routine.
        finishAffinity();
    }
}
