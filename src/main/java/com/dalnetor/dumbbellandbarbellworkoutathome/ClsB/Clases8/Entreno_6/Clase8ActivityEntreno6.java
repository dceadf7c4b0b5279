package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.ClaseB_8Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Clase8ActivityEntreno6 extends ClsHome {
    @Override
    protected void data() {
        // Here the third and fourth arguments are string resources, whereas the exercise and pause
        // screens pass a view id and 0.
        screen(R.layout.activity_clase_giantset, R.drawable.clases_b_01, R.string.dia7, R.string.musculo_1);
        // The first four values of each row recur unchanged in the exercise() calls of this
        // routine's screens. For example, man_m1_7 with tS0dRJl1nf0 recurs in MainActivity2, so
        // changing a resource means editing both places.
        row(R.string.man_m1_1, R.string.Desc_man_m1_1, "man_m1_1.gif", "aVGlkS5OG_o", 35);
        row(R.string.man_m1_7, R.string.Desc_man_m1_7, "man_m1_7.gif", "tS0dRJl1nf0", 35);
        row(R.string.man_m1_22, R.string.Desc_man_m1_22, "man_m1_22.gif", "CPpeyvKxMZY", 35);
        row(R.string.barra_m1_10, R.string.Desc_barra_m1_10, "barra_m1_10.gif", "yeTtpNDL0k8", 35);
        row(R.string.barra_m1_1, R.string.Desc_barra_m1_1, "barra_m1_1.gif", "0O0t3Ajkv4A", 35);
        row(R.string.barra_m1_9, R.string.Desc_barra_m1_9, "barra_m1_9.gif", "aQBhCmanBe8", 35);
        row(R.string.man_m1_16, R.string.Desc_man_m1_16, "man_m1_16.gif", "9JRRe3zgWZE", 35);
        row(R.string.man_m1_21, R.string.Desc_man_m1_21, "man_m1_21.gif", "HOXAjee0ASw", 35);
        row(R.string.man_m1_5, R.string.Desc_man_m1_5, "man_m1_5.gif", "UhgmoSGxTGU", 35);
        // Only two classes are passed here, against three in each exercise and pause screen.
        chain(MainActivity1.class, ClaseB_8Activity.class);
    }
}
