package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R6.R;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R2.R.Est2R2R7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Same stretches, series and title as Est2R2R7 (lists.tsv); only the level and the image are this
 * routine's.
 */
public class Est2R6R7 extends Est2R2R7 {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.t_level)).setText(R.string.est2_rutina_6);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.est2_rutina_6);
    }
}
