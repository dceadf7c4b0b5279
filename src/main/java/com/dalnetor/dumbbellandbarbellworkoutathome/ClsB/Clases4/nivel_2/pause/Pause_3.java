/*
 * Sets up pause 3 of level 2 in routine 4 for ClsP with the barra_m7_4 exercise, barra_m7_19 in
 * the fifth slot, and the workout steps numbered 2 and 3.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.Clase4ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_3 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_04, R.id.ejer3, 0);
        // 70 matches Pause_17 and Pause_21; the gif name repeats the title resource name, as in
        // the other screens' exercise calls.
        exercise(R.string.barra_m7_4, R.string.Desc_barra_m7_4, "barra_m7_4.gif", "Cav2_2N9-d8", R.string.barra_m7_19, 70);
        chain(MainActivity2.class, MainActivity3.class, Clase4ActivityNivel_2.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoSuperSet(this);
    }
}
