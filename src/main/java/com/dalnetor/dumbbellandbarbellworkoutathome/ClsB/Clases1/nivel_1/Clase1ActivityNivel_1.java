/*
 * Fills the data hooks of ClsHome for level 1 of the first program: the weider layout, header
 * clases_b_01 and four exercise rows, each with the value 35. It then links MainActivity1 and the
 * app's MainActivity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Clase1ActivityNivel_1 extends ClsHome {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_weider, R.drawable.clases_b_01, R.string.TipoRutina1, R.string.Desc_TipoRutina1);
        // DialogInfoWeider repeats these four names, gif files and 35 values, so a change here
        // must be made there too.
        row(R.string.man_m1_1, R.string.Desc_man_m1_1, "man_m1_1.gif", "aVGlkS5OG_o", 35);
        row(R.string.man_m1_4, R.string.Desc_man_m1_4, "man_m1_4.gif", "LIIHDA4dnPM", 35);
        row(R.string.barra_m1_4, R.string.Desc_barra_m1_4, "barra_m1_4.gif", "8MSIKTs9b24", 35);
        row(R.string.barra_m1_10, R.string.Desc_barra_m1_10, "barra_m1_10.gif", "yeTtpNDL0k8", 35);
        chain(MainActivity1.class, MainActivity.class);
    }
}
