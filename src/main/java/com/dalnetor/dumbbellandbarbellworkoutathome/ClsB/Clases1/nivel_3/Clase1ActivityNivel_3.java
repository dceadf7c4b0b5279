/*
 * Builds the nivel_3 routine's home screen on ClsHome. data() sets the giantset layout, background
 * image, and TipoRutina3 title and description strings. It then registers nine exercise rows in
 * order and names the first nivel_3 workout screen and the top-level MainActivity for navigation.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Clase1ActivityNivel_3 extends ClsHome {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_giantset, R.drawable.clases_b_01, R.string.TipoRutina3, R.string.Desc_TipoRutina3);
        // Each row takes a name resource, its Desc_ counterpart, a gif named after the same stem,
        // an id string literal and 35. The barra_m1_7, barra_m1_2 and man_m1_4 rows are the
        // exercises the nivel_3 pause screens refer to.
        row(R.string.man_m1_1, R.string.Desc_man_m1_1, "man_m1_1.gif", "aVGlkS5OG_o", 35);
        row(R.string.man_m1_7, R.string.Desc_man_m1_7, "man_m1_7.gif", "tS0dRJl1nf0", 35);
        row(R.string.man_m1_22, R.string.Desc_man_m1_22, "man_m1_22.gif", "CPpeyvKxMZY", 35);
        row(R.string.barra_m1_2, R.string.Desc_barra_m1_2, "barra_m1_2.gif", "Pq9ggVDsro4", 35);
        row(R.string.man_m1_4, R.string.Desc_man_m1_4, "man_m1_4.gif", "LIIHDA4dnPM", 35);
        row(R.string.barra_m1_7, R.string.Desc_barra_m1_7, "barra_m1_7.gif", "ECw9noQZVXE", 35);
        row(R.string.man_m1_16, R.string.Desc_man_m1_16, "man_m1_16.gif", "9JRRe3zgWZE", 35);
        row(R.string.man_m1_21, R.string.Desc_man_m1_21, "man_m1_21.gif", "HOXAjee0ASw", 35);
        row(R.string.barra_m1_13, R.string.Desc_barra_m1_13, "barra_m1_13.gif", "MqrHz96JmvU", 35);
        // Takes two classes, where the exercise and pause screens pass three: MainActivity1 from
        // the nivel_3 workouts package and the app's top-level MainActivity.
        chain(MainActivity1.class, MainActivity.class);
    }
}
