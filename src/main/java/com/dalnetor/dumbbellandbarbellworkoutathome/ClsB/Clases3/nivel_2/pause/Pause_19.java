/*
 * Configures one second-level ClsP screen by passing the superset layout, shared image, view id
 * ejer19, a barra_m3_21 exercise and its neighbouring workouts to inherited helpers; info() builds
 * a DialogInfoSuperSet.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.Clase3ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_19 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_03, R.id.ejer19, 0);
        // The name, description, gif and string match MainActivity19's, but the fifth resource is
        // barra_m3_1 here while MainActivity19 passes barra_m3_17; the closing 95 matches
        // Pause_13.
        exercise(R.string.barra_m3_21, R.string.Desc_barra_m3_21, "barra_m3_21.gif", "c92QRrBHM30", R.string.barra_m3_1, 95);
        chain(MainActivity18.class, MainActivity19.class, Clase3ActivityNivel_2.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoSuperSet(this);
    }
}
