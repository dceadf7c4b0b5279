/*
 * Configures one ClsP screen for nivel_3. data() passes a giant-set layout, view id ejer20, the
 * man_m8_8 exercise, a second string and three chained classes, and info() creates
 * DialogInfoGiantSet.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.Clase5ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_20 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_05, R.id.ejer20, 0);
        // man_m8_16 is the row just before man_m8_8 in Clase5ActivityNivel_3. The last argument is
        // 10, the value most pauses here use.
        exercise(R.string.man_m8_8, R.string.Desc_man_m8_8, "man_m8_8.gif", "kGWLLbB3Wy0", R.string.man_m8_16, 10);
        chain(MainActivity19.class, MainActivity20.class, Clase5ActivityNivel_3.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
