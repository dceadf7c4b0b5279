/*
 * Entry screen of the fourth giant-set session. data() gives the ClsHome base class a header, one
 * row per exercise, and the two classes it links to. The workout steps cycle through the rows in
 * groups of three. For example, steps 19, 20 and 21 use the exercises of rows 7, 8 and 9, and step
 * 22 starts that group again.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.ClaseB_13Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Clase13ActivityEntreno4 extends ClsHome {
    @Override
    protected void data() {
        // Unlike the step screens, the last two arguments are string ids rather than a view id and
        // 0. The drawable matches the one every Entreno_4 step uses.
        screen(R.layout.activity_clase_giantset, R.drawable.clases_b_04, R.string.dia4, R.string.musculo_7);
        // Each row repeats the title, description, gif name, identifier string and 35 that the
        // matching workout step passes, minus the next-exercise id. For example, the man_m7_16 row
        // matches MainActivity19.
        row(R.string.man_m7_1, R.string.Desc_man_m7_1, "man_m7_1.gif", "yqgVG9zGJmY", 35);
        row(R.string.man_m7_7, R.string.Desc_man_m7_7, "man_m7_7.gif", "bvKir2bya_U", 35);
        row(R.string.man_m7_22, R.string.Desc_man_m7_22, "man_m7_22.gif", "CoQBvYXcNzs", 35);
        row(R.string.barra_m7_12, R.string.Desc_barra_m7_12, "barra_m7_12.gif", "5pr-9FUZFX0", 35);
        row(R.string.barra_m7_5, R.string.Desc_barra_m7_5, "barra_m7_5.gif", "uzgmDpCYrDU", 35);
        row(R.string.barra_m7_16, R.string.Desc_barra_m7_16, "barra_m7_16.gif", "_tMmqWRR9jo", 35);
        row(R.string.man_m7_16, R.string.Desc_man_m7_16, "man_m7_16.gif", "6CIwDijVLuQ", 35);
        row(R.string.man_m7_21, R.string.Desc_man_m7_21, "man_m7_21.gif", "M5423gYBkpU", 35);
        row(R.string.man_m7_5, R.string.Desc_man_m7_5, "man_m7_5.gif", "KkApch9gRe4", 35);
        // MainActivity1 comes from this session's workouts package; ClaseB_13Activity sits one
        // package up.
        chain(MainActivity1.class, ClaseB_13Activity.class);
    }
}
