/*
 * Builds the level-1 overview screen of routine 4: it lists four exercise rows and passes
 * MainActivity1, whose own chain call ends with this class, and MainActivity to chain.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Clase4ActivityNivel_1 extends ClsHome {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_weider, R.drawable.clases_b_04, R.string.TipoRutina1, R.string.Desc_TipoRutina1);
        // Row order matches the arrays in DialogInfoWeider, which repeat these titles, gif names
        // and the value 35 as text, so the two lists stay in step only if both are edited
        // together.
        row(R.string.man_m7_1, R.string.Desc_man_m7_1, "man_m7_1.gif", "yqgVG9zGJmY", 35);
        row(R.string.man_m7_4, R.string.Desc_man_m7_4, "man_m7_4.gif", "X-YRKOOHBUw", 35);
        row(R.string.barra_m7_12, R.string.Desc_barra_m7_12, "barra_m7_12.gif", "5pr-9FUZFX0", 35);
        row(R.string.barra_m7_9, R.string.Desc_barra_m7_9, "barra_m7_9.gif", "CpQdOYwppbw", 35);
        chain(MainActivity1.class, MainActivity.class);
    }
}
