/*
 * Gives ClsP the values for a second-level screen: superset layout, shared image, view id ejer9, a
 * man_m3_24 exercise and its place between MainActivity8 and MainActivity9, with info() creating a
 * DialogInfoSuperSet.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.Clase3ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_9 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_03, R.id.ejer9, 0);
        // The pairing of man_m3_24 with man_m3_15 as fifth argument follows Clase3ActivityNivel_2,
        // where those two exercises are listed third and fourth; the closing 70 matches Pause_15.
        exercise(R.string.man_m3_24, R.string.Desc_man_m3_24, "man_m3_24.gif", "89Qpzf1X1Oc", R.string.man_m3_15, 70);
        chain(MainActivity8.class, MainActivity9.class, Clase3ActivityNivel_2.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoSuperSet(this);
    }
}
