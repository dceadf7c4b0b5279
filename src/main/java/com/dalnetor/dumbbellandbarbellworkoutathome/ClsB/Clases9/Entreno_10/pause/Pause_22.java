/*
 * Provides ClsP with the Entreno_10 step with view id ejer22, linked to MainActivity21 and
 * MainActivity22. info() opens the routine's info dialog for this screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.Clase9ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_22 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer22, 0);
        // This pairs man_m3_25 as the first string with man_m3_10 as the fifth. They are rows
        // eight and seven, the last two rows that Clase9ActivityEntreno10 lists.
        exercise(R.string.man_m3_25, R.string.Desc_man_m3_25, "man_m3_25.gif", "J9K7aiY9dY0", R.string.man_m3_10, 60);
        chain(MainActivity21.class, MainActivity22.class, Clase9ActivityEntreno10.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno10(this);
    }
}
