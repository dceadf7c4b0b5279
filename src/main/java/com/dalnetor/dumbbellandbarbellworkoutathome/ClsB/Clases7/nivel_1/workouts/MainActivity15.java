/*
 * Sets up a workout screen for ClsM whose data() passes 0 and null where its sibling classes pass
 * a string resource and a second pause class; info() builds DialogInfoWeider.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.Clase7ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.pause.Pause_15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity15 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider, R.drawable.clases_b_07, R.id.ejer15, 0);
        exercise(R.string.man_m6_8, R.string.Desc_man_m6_8, "man_m6_8.gif", "YarHC7Evw_U", 0, 35);
        // Only Pause_15 is linked here; the second slot, which the other workout classes fill with
        // Pause_N+1, is null.
        chain(Pause_15.class, null, Clase7ActivityNivel_1.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoWeider(this);
    }
}
