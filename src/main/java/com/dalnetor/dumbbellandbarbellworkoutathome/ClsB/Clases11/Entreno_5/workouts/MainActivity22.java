/*
 * Sets up an exercise screen of the Clases11 Entreno_5 routine through ClsM's data() and info()
 * hooks. It sends the man_m8_1 resources, the ejer22 view id and the Pause_22/Pause_23 neighbours
 * to inherited calls, and opens DialogInfoClase16.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.Clase11ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.pause.Pause_22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.pause.Pause_23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity22 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_16, R.id.ejer22, 0);
        exercise(R.string.man_m8_1, R.string.Desc_man_m8_1, "man_m8_1.gif", "pepNEunDZx4", R.string.man_m8_1, 35);
        // Pause_22 lists this class second, matching Pause_22 here as the first neighbour, so both
        // files must change together if the order moves.
        chain(Pause_22.class, Pause_23.class, Clase11ActivityEntreno5.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase16(this);
    }
}
