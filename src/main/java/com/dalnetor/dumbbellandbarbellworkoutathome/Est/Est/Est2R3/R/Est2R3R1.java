package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R3.R;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R4.R.Est2R4R1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Same stretches, series and title as Est2R4R1 (the twin rule of lists.tsv); only the level and the
 * image are this routine's.
 */
public class Est2R3R1 extends Est2R4R1 {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.t_level)).setText(R.string.est2_rutina_3);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.est2_rutina_3);
    }
}
