/*
 * Lists the eight exercises of the Entreno_9 routine and links into its first workout step. Every
 * MainActivityN and Pause_N below reuses one row's string, gif name and key, and names this class
 * as its last chain entry, so reordering or editing a row here means editing those screens too.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.ClaseB_13Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Clase13ActivityEntreno9 extends ClsHome {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_weider_dos_musculos, R.drawable.clases_b_09, R.string.dia13, R.string.musculo_22);
        // The first four rows use m2 ids and the last four use m9 ids, matching musculo_2 and
        // musculo_9 here.
        muscles(R.string.musculo_2, R.string.musculo_9);
        // Each gif name is the title's resource name plus ".gif", and 35 also appears as the
        // trailing value in every workout step.
        row(R.string.man_m2_1, R.string.Desc_man_m2_1, "man_m2_1.gif", "EsdA3JnQwq8", 35);
        row(R.string.barra_m2_3, R.string.Desc_barra_m2_3, "barra_m2_3.gif", "HTWaWHZBueY", 35);
        row(R.string.man_m2_5, R.string.Desc_man_m2_5, "man_m2_5.gif", "X7u6Itq9aTI", 35);
        row(R.string.barra_m2_17, R.string.Desc_barra_m2_17, "barra_m2_17.gif", "bH4BnTbBrf0", 35);
        row(R.string.man_m9_3, R.string.Desc_man_m9_3, "man_m9_3.gif", "zvabFPcYVcs", 35);
        row(R.string.barra_m9_8, R.string.Desc_barra_m9_8, "barra_m9_8.gif", "ZKWJK4TNk4k", 35);
        row(R.string.man_m9_10, R.string.Desc_man_m9_10, "man_m9_10.gif", "8xUcnn-GH7U", 35);
        row(R.string.barra_m9_1, R.string.Desc_barra_m9_1, "barra_m9_1.gif", "BcYNMC6P5To", 35);
        // Unlike the step screens, chain gets only two classes here: MainActivity1, then
        // ClaseB_13Activity.
        chain(MainActivity1.class, ClaseB_13Activity.class);
    }
}
