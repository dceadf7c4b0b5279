/*
 * Pause screen 23, between workout screens 22 and 23. data() hands ClsP the layout, image and view
 * id ejer23, the barra_m3_8 exercise data ending in 60, the linked classes and the close-dialog
 * layout. info() shows the info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.Clase11ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_23 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer23, 0);
        // The exercise matches Pause_22's, but the fifth argument is barra_m3_8 here. That matches
        // MainActivity22, the screen before, which also shows barra_m3_8.
        exercise(R.string.barra_m3_8, R.string.Desc_barra_m3_8, "barra_m3_8.gif", "s9szaaMkMdY", R.string.barra_m3_8, 60);
        chain(MainActivity22.class, MainActivity23.class, Clase11ActivityEntreno1.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno3(this);
    }
}
