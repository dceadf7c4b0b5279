package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R4.R;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R3.R.Est2R3R5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Same stretches, series and title as Est2R3R5 (lists.tsv); only the level and the image are this
 * routine's.
 */
public class Est2R4R5 extends Est2R3R5 {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.t_level)).setText(R.string.est2_rutina_4);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.est2_rutina_4);
    }
}
