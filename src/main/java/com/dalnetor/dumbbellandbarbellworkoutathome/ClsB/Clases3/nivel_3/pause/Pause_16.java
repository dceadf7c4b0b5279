/*
 * Sets up pause 16 of Clases3 level 3 with barra_m3_5, as MainActivity16 shows, and with
 * barra_m3_8, MainActivity15's exercise, as fifth resource. Its trailing number is 70, the only
 * such value among the pause classes shown, which otherwise pass 90 or 10.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.Clase3ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_16 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_03, R.id.ejer16, 0);
        exercise(R.string.barra_m3_5, R.string.Desc_barra_m3_5, "barra_m3_5.gif", "_aokq5sk1fw", R.string.barra_m3_8, 70);
        // Listed second in MainActivity15's chain and first in MainActivity16's, then the level
        // activity.
        chain(MainActivity15.class, MainActivity16.class, Clase3ActivityNivel_3.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
