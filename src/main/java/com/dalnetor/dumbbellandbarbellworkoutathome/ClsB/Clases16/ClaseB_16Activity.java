/*
 * Defines the class-16 entry screen on top of ClsHome. data() passes a layout, image, title and
 * description to screen(), adds eight exercises through row(), and ends with chain().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class ClaseB_16Activity extends ClsHome {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_weider_varios_musculos, R.drawable.clases_b_16, R.string.clases_b_16, R.string.Desc_clases_b_16);
        // Each row() call takes a title, description, gif name, token and 35. This is the shape of
        // exercise() in the step classes, minus its fifth string.
        row(R.string.man_m1_1, R.string.Desc_man_m1_1, "man_m1_1.gif", "aVGlkS5OG_o", 35);
        row(R.string.barra_m3_1, R.string.Desc_barra_m3_1, "barra_m3_1.gif", "UXKtMxFOe6M", 35);
        row(R.string.man_m6_3, R.string.Desc_man_m6_3, "man_m6_3.gif", "OARzmxR_B08", 35);
        row(R.string.barra_m7_14, R.string.Desc_barra_m7_14, "barra_m7_14.gif", "kP3lsV51r_w", 35);
        row(R.string.man_m3_6, R.string.Desc_man_m3_6, "man_m3_6.gif", "L47_4VQyXho", 35);
        row(R.string.barra_m9_4, R.string.Desc_barra_m9_4, "barra_m9_4.gif", "qIvyeeHmMRQ", 35);
        row(R.string.man_m2_1, R.string.Desc_man_m2_1, "man_m2_1.gif", "EsdA3JnQwq8", 35);
        row(R.string.man_m8_1, R.string.Desc_man_m8_1, "man_m8_1.gif", "pepNEunDZx4", 35);
        // Two classes are passed here, unlike the three in the step files: this routine's
        // MainActivity1 and the app's MainActivity.
        chain(MainActivity1.class, MainActivity.class);
    }
}
