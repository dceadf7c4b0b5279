/*
 * Entreno_22 workout screen for view ejer19. Its data() and info() overrides have the same shape
 * as MainActivity20, which passes identical exercise() arguments.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.Clase10ActivityEntreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.pause.Pause_19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.pause.Pause_20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity19 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer19, 0);
        // barra_m9_10 fills both string parameters.
        exercise(R.string.barra_m9_10, R.string.Desc_barra_m9_10, "barra_m9_10.gif", "ochDgxyniyw", R.string.barra_m9_10, 35);
        // Pause_19 lists MainActivity18 and this class, and Pause_20 follows it here.
        // Clase10ActivityEntreno22 stays the third argument.
        chain(Pause_19.class, Pause_20.class, Clase10ActivityEntreno22.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno11(this);
    }
}
