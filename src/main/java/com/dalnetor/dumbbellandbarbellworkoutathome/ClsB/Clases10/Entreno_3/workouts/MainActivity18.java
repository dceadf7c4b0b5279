/*
 * Configures the Entreno_3 workout screen between Pause_18 and Pause_19. It is the last shown
 * barra_m9_4 screen and passes the value 35, with DialogInfoClase16 opened from info.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.Clase10ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.pause.Pause_18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.pause.Pause_19;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity18 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_16, R.id.ejer18, 0);
        // The fifth argument, man_m2_1, differs from the exercise shown. It equals the exercise
        // string of MainActivity20, unlike MainActivity16 and MainActivity17, which repeat
        // barra_m9_4.
        exercise(R.string.barra_m9_4, R.string.Desc_barra_m9_4, "barra_m9_4.gif", "qIvyeeHmMRQ", R.string.man_m2_1, 35);
        // Pause_18 is also the second argument of MainActivity17, which links the two screens
        // through that step.
        chain(Pause_18.class, Pause_19.class, Clase10ActivityEntreno3.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase16(this);
    }
}
