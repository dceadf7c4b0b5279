/*
 * Supplies one ClsM workout screen. data() passes the superset layout, view id ejer2, the
 * barra_m8_4 exercise with barra_m8_2 fifth, and three chained classes, and info() builds
 * DialogInfoSuperSet.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.Clase5ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity2 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_05, R.id.ejer2, 0);
        // MainActivity4 makes this same call. MainActivity6 keeps barra_m8_4 as the exercise but
        // pairs it with man_m8_9 instead of barra_m8_2.
        exercise(R.string.barra_m8_4, R.string.Desc_barra_m8_4, "barra_m8_4.gif", "MN_4wRthxnE", R.string.barra_m8_2, 35);
        chain(Pause_2.class, Pause_3.class, Clase5ActivityNivel_2.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoSuperSet(this);
    }
}
