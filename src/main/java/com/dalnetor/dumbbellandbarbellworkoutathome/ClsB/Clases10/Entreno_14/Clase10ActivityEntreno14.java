/*
 * Declares the entry screen of a nine-exercise routine by passing a layout, header image, two
 * title strings and per-row data to the inherited screen, row and chain helpers inside data().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.ClaseB_10Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Clase10ActivityEntreno14 extends ClsHome {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_giantset, R.drawable.clases_b_03, R.string.dia19, R.string.musculo_12);
        // Rows come in three groups of three; the step screens repeat each group three times, so
        // steps 1–9 use rows 1–3, steps 10–18 use rows 4–6 and steps 19–27 use rows 7–9.
        row(R.string.man_m3_1, R.string.Desc_man_m3_1, "man_m3_1.gif", "HApp2x3oACg", 35);
        row(R.string.man_m3_7, R.string.Desc_man_m3_7, "man_m3_7.gif", "W3dWc1p_JFs", 35);
        row(R.string.man_m3_22, R.string.Desc_man_m3_22, "man_m3_22.gif", "N2RsY3175lM", 35);
        row(R.string.barra_m3_5, R.string.Desc_barra_m3_5, "barra_m3_5.gif", "_aokq5sk1fw", 35);
        row(R.string.barra_m3_11, R.string.Desc_barra_m3_11, "barra_m3_11.gif", "zaeHcX6VDFU", 35);
        row(R.string.barra_m3_8, R.string.Desc_barra_m3_8, "barra_m3_8.gif", "s9szaaMkMdY", 35);
        row(R.string.man_m3_16, R.string.Desc_man_m3_16, "man_m3_16.gif", "Uh-FSTBcqJU", 35);
        row(R.string.man_m3_21, R.string.Desc_man_m3_21, "man_m3_21.gif", "v7aAWNSzuS8", 35);
        row(R.string.man_m3_5, R.string.Desc_man_m3_5, "man_m3_5.gif", "i4hJLPsjNgU", 35);
        // The first argument is step 1 of this routine; every step and pause screen shown names
        // this class as the third argument of its own chain call.
        chain(MainActivity1.class, ClaseB_10Activity.class);
    }
}
