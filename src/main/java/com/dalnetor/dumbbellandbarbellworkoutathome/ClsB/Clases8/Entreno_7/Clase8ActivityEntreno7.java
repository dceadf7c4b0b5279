/*
 * Lists the exercises of Entreno_7 through ClsHome hooks: data() sets up the screen, adds one row
 * per exercise entry, and then names MainActivity1 and ClaseB_8Activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.ClaseB_8Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Clase8ActivityEntreno7 extends ClsHome {
    @Override
    protected void data() {
        // The workout and pause screens pass a view id and 0 here, but this call passes two string
        // resources, dia9 and musculo_2, after the layout and drawable.
        screen(R.layout.activity_clase_giantset, R.drawable.clases_b_02, R.string.dia9, R.string.musculo_2);
        row(R.string.barra_m2_1, R.string.Desc_barra_m2_1, "barra_m2_1.gif", "EsdA3JnQwq8", 35);
        row(R.string.barra_m2_4, R.string.Desc_barra_m2_4, "barra_m2_4.gif", "lnQN-X_h2qE", 35);
        row(R.string.barra_m2_9, R.string.Desc_barra_m2_9, "barra_m2_9.gif", "hd8D9jtXcjM", 35);
        // There are nine row calls in this order; man_m2_4 and man_m2_8 are each passed twice in a
        // row, and every row passes 35 as its last value.
        row(R.string.man_m2_4, R.string.Desc_man_m2_4, "man_m2_4.gif", "7dN7GGlBHP4", 35);
        row(R.string.man_m2_4, R.string.Desc_man_m2_4, "man_m2_4.gif", "7dN7GGlBHP4", 35);
        row(R.string.man_m2_5, R.string.Desc_man_m2_5, "man_m2_5.gif", "X7u6Itq9aTI", 35);
        row(R.string.man_m2_6, R.string.Desc_man_m2_6, "man_m2_6.gif", "OKmjt5j5oH4", 35);
        row(R.string.man_m2_8, R.string.Desc_man_m2_8, "man_m2_8.gif", "UsZvVJwWlQw", 35);
        row(R.string.man_m2_8, R.string.Desc_man_m2_8, "man_m2_8.gif", "UsZvVJwWlQw", 35);
        chain(MainActivity1.class, ClaseB_8Activity.class);
    }
}
