/*
 * Builds the overview screen for the Entreno_3 routine on top of ClsHome. data() passes a layout,
 * a banner and two string resources to screen(), adds four exercise rows, then names MainActivity1
 * and ClaseB_12Activity through chain().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.ClaseB_12Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Clase12ActivityEntreno3 extends ClsHome {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_weider, R.drawable.clases_b_03, R.string.dia3, R.string.musculo_12);
        // Each row repeats the name, description, gif and id string that the Entreno_3 screens
        // pass to exercise(). This row's man_m3_1 values appear in MainActivity2, and the rows end
        // with barra_m3_12 as in MainActivity14 and MainActivity15.
        row(R.string.man_m3_1, R.string.Desc_man_m3_1, "man_m3_1.gif", "HApp2x3oACg", 35);
        row(R.string.man_m3_6, R.string.Desc_man_m3_6, "man_m3_6.gif", "L47_4VQyXho", 35);
        row(R.string.barra_m3_1, R.string.Desc_barra_m3_1, "barra_m3_1.gif", "UXKtMxFOe6M", 35);
        row(R.string.barra_m3_12, R.string.Desc_barra_m3_12, "barra_m3_12.gif", "mIqi3sd2oDY", 35);
        // MainActivity1 is one of the Entreno_3 workout classes, and ClaseB_12Activity belongs to
        // the parent Clases12 package.
        chain(MainActivity1.class, ClaseB_12Activity.class);
    }
}
