/*
 * Lists the exercises of the Entreno_2 routine on one screen: data() sets the superset layout and
 * headings, adds one row per exercise in order, then chains MainActivity1 and ClaseB_12Activity.
 * Unlike the workout and pause screens it extends ClsHome and passes string resources to screen()
 * instead of a view id and 0, and it sets no closeLayout.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.ClaseB_12Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Clase12ActivityEntreno2 extends ClsHome {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_superset, R.drawable.clases_b_02, R.string.dia2, R.string.musculo_2);
        row(R.string.man_m2_2, R.string.Desc_man_m2_2, "man_m2_2.gif", "Vy5iwRwEq6g", 35);
        row(R.string.barra_m2_8, R.string.Desc_barra_m2_8, "barra_m2_8.gif", "4O2HCJJOR-8", 35);
        row(R.string.man_m2_9, R.string.Desc_man_m2_9, "man_m2_9.gif", "ZtcHYLIKiho", 35);
        // Same arguments as the line above, so man_m2_9 appears in two consecutive rows.
        row(R.string.man_m2_9, R.string.Desc_man_m2_9, "man_m2_9.gif", "ZtcHYLIKiho", 35);
        row(R.string.barra_m2_15, R.string.Desc_barra_m2_15, "barra_m2_15.gif", "MJ56DT34U64", 35);
        row(R.string.man_m2_1, R.string.Desc_man_m2_1, "man_m2_1.gif", "EsdA3JnQwq8", 35);
        row(R.string.man_m2_5, R.string.Desc_man_m2_5, "man_m2_5.gif", "X7u6Itq9aTI", 35);
        row(R.string.barra_m2_4, R.string.Desc_barra_m2_4, "barra_m2_4.gif", "lnQN-X_h2qE", 35);
        // MainActivity1 is also the first class Pause_2 chains.
        chain(MainActivity1.class, ClaseB_12Activity.class);
    }
}
