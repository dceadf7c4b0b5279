/*
 * Builds the day-one list screen for class 8 on top of ClsHome. data() sets the layout, image, day
 * and muscle text resources, then adds eight exercise rows. Each row has a name, description,
 * animation file, string code and value. Last, it names the first workout screen and the class-8
 * activity one package up.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.ClaseB_8Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Clase8ActivityEntreno1 extends ClsHome {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_superset, R.drawable.clases_b_08, R.string.dia1, R.string.musculo_1);
        // The rows come in the pairs that the workout screens alternate between:
        // barra_m1_1/barra_m1_6, barra_m1_10/barra_m1_4, man_m1_4/man_m1_1 and
        // man_m1_10/man_m1_20. Every row passes 35, the same value the day's workout screens pass
        // to exercise().
        row(R.string.barra_m1_1, R.string.Desc_barra_m1_1, "barra_m1_1.gif", "0O0t3Ajkv4A", 35);
        row(R.string.barra_m1_6, R.string.Desc_barra_m1_6, "barra_m1_6.gif", "0TdbrRvlJA8", 35);
        row(R.string.barra_m1_10, R.string.Desc_barra_m1_10, "barra_m1_10.gif", "yeTtpNDL0k8", 35);
        row(R.string.barra_m1_4, R.string.Desc_barra_m1_4, "barra_m1_4.gif", "8MSIKTs9b24", 35);
        row(R.string.man_m1_4, R.string.Desc_man_m1_4, "man_m1_4.gif", "LIIHDA4dnPM", 35);
        row(R.string.man_m1_1, R.string.Desc_man_m1_1, "man_m1_1.gif", "aVGlkS5OG_o", 35);
        row(R.string.man_m1_10, R.string.Desc_man_m1_10, "man_m1_10.gif", "TwToX4YGBKE", 35);
        row(R.string.man_m1_20, R.string.Desc_man_m1_20, "man_m1_20.gif", "P_jkzJaUPWI", 35);
        // Only two classes are passed here, unlike the three on workout and pause screens. They
        // are MainActivity1 and ClaseB_8Activity, which sits in the parent Clases8 package.
        chain(MainActivity1.class, ClaseB_8Activity.class);
    }
}
