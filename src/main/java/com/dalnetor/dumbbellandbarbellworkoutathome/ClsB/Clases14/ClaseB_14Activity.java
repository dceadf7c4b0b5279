/*
 * Lists the eight exercises of the Clases14 routine for ClsHome. It passes a layout, an image, a
 * title and a description, then one row per exercise, then two classes to link to. Each row uses
 * the same name, description, gif and string that the routine's steps pass for that exercise.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class ClaseB_14Activity extends ClsHome {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_weider_varios_musculos, R.drawable.clases_b_14, R.string.clases_b_14, R.string.Desc_clases_b_14);
        // The rows follow the order the steps use: man_m1_1 in MainActivity2 and 3, then man_m2_1,
        // man_m6_3 and man_m7_1 (MainActivity10), then barra_m8_1 (MainActivity14 and 15),
        // barra_m9_1 (MainActivity16 to 18), barra_m1_2 (MainActivity19 to 21) and barra_m7_12
        // (MainActivity22 and 23).
        row(R.string.man_m1_1, R.string.Desc_man_m1_1, "man_m1_1.gif", "aVGlkS5OG_o", 35);
        row(R.string.man_m2_1, R.string.Desc_man_m2_1, "man_m2_1.gif", "EsdA3JnQwq8", 35);
        row(R.string.man_m6_3, R.string.Desc_man_m6_3, "man_m6_3.gif", "OARzmxR_B08", 35);
        row(R.string.man_m7_1, R.string.Desc_man_m7_1, "man_m7_1.gif", "yqgVG9zGJmY", 35);
        row(R.string.barra_m8_1, R.string.Desc_barra_m8_1, "barra_m8_1.gif", "EM6dZSEsgFk", 35);
        row(R.string.barra_m9_1, R.string.Desc_barra_m9_1, "barra_m9_1.gif", "BcYNMC6P5To", 35);
        row(R.string.barra_m1_2, R.string.Desc_barra_m1_2, "barra_m1_2.gif", "Pq9ggVDsro4", 35);
        row(R.string.barra_m7_12, R.string.Desc_barra_m7_12, "barra_m7_12.gif", "5pr-9FUZFX0", 35);
        // Only two classes are chained here, against three in every step screen, and the second is
        // the app's MainActivity.
        chain(MainActivity1.class, MainActivity.class);
    }
}
