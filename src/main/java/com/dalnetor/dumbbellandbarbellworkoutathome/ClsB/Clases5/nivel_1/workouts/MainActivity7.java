/*
 * Sets up Weider workout screen 7 of Clases5 nivel_1 by filling the ClsM setup. info() opens the
 * Weider info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.Clase5ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity7 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider, R.drawable.clases_b_05, R.id.ejer7, 0);
        exercise(R.string.man_m8_9, R.string.Desc_man_m8_9, "man_m8_9.gif", "UdscXvRghac", R.string.man_m8_9, 35);
        // Pause_7 and Pause_8 follow this screen's number in the same way as the other nivel_1
        // screens. Clase5ActivityNivel_1 is the shared third argument.
        chain(Pause_7.class, Pause_8.class, Clase5ActivityNivel_1.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoWeider(this);
    }
}
