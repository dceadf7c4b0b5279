package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen (M) of a chain, after Cls.Cls2.w.M1 (first), Cls.Cls2.w.M3 and
 * Cls.Cls5.w.M15 (last). The left arrow opens prev (on the first screen, where prev is null, the
 * close dialog); the right arrow and the end of the countdown open next. On the last screen
 * (next null) the right arrow is hidden and the end of the countdown shows "end".
 * A subclass gives data() and info(); other is the name of the exercise that comes next.
 */
public abstract class ClsM extends ClsScreen {

    @Override
    protected void markIcon(ImageView img) {
        img.setImageResource(R.drawable.ic_tool_8);
    }

    @Override
    protected void setUpArrows(ImageView left, ImageView right) {
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (prev == null) {
                    askClose();
                    isCanceled = true;
                } else {
                    go(prev, getResources().getString(R.string.pausa) + ejercicioName);
                }
            }
        });
        if (next == null) {
            right.setVisibility(View.GONE);
            return;
        }
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                go(next, getResources().getString(R.string.pausa) + ejercicioOther);
            }
        });
    }

    @Override
    protected void onCountdownFinish() {
        whistle();
        if (next == null) {
            // End of the chain: the screen stays, showing "end".
            timerView().setText(R.string.end);
            gifImageView.stopAnimation();
            if (sharedPref.getBoolean("voz", true)) {
                speak(getResources().getString(R.string.end));
            }
            return;
        }
        if (sharedPref.getBoolean("voz", true)) {
            speak(getResources().getString(R.string.pausa) + ejercicioOther);
        }
        // No transition animation, and this screen leaves the back stack.
        Intent intent = new Intent(this, next);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
}
