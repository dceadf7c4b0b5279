/*
 * Supplies one ClsM workout screen. data() passes the superset layout, view id ejer21, the
 * man_m8_10 exercise with man_m8_20 fifth, and a three-class chain, and info() builds
 * DialogInfoSuperSet.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.Clase5ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.pause.Pause_21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.pause.Pause_22;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity21 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_05, R.id.ejer21, 0);
        exercise(R.string.man_m8_10, R.string.Desc_man_m8_10, "man_m8_10.gif", "Gxc29CO1BUQ", R.string.man_m8_20, 35);
        // Pause_22 chains MainActivity21 and MainActivity22 back, so this screen and that pause
        // each name the other.
        chain(Pause_21.class, Pause_22.class, Clase5ActivityNivel_2.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoSuperSet(this);
    }
}
