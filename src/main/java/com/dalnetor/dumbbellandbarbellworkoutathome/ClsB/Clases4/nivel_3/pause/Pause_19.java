/*
 * Fills in pause entry 19 of the level-3 giantset sequence through the data() and info() overrides
 * of ClsP.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.Clase4ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_19 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_04, R.id.ejer19, 0);
        // The last argument is 90, unlike the 10 of every other pause screen shown. The rest
        // matches MainActivity19 except the fifth key, which is barra_m7_16 instead of man_m7_21.
        exercise(R.string.man_m7_16, R.string.Desc_man_m7_16, "man_m7_16.gif", "6CIwDijVLuQ", R.string.barra_m7_16, 90);
        // This pause chains MainActivity18 and MainActivity19, following the N-1, N pattern.
        chain(MainActivity18.class, MainActivity19.class, Clase4ActivityNivel_3.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
