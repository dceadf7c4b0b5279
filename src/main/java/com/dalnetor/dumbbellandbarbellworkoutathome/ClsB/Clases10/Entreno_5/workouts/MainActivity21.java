/*
 * Configures one workout screen of the Entreno_5 routine by overriding two hooks of ClsM. data()
 * hands the base class a layout, an exercise's resources and the neighbouring screen classes, and
 * info() opens the routine's info dialog. Nothing is computed here.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.Clase10ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.pause.Pause_21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.pause.Pause_22;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity21 extends ClsM {
    @Override
    protected void data() {
        // R.id.ejer21 carries the same number as the class, as every screen shown here does, so a
        // copied class needs its id changed too.
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer21, 0);
        // The fifth argument, man_m8_8, differs from the first and equals the first string
        // resource that MainActivity22 passes.
        exercise(R.string.man_m8_10, R.string.Desc_man_m8_10, "man_m8_10.gif", "Gxc29CO1BUQ", R.string.man_m8_8, 35);
        // Passes the pause class with this screen's number, then the next pause class, then the
        // routine home class.
        chain(Pause_21.class, Pause_22.class, Clase10ActivityEntreno5.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno1(this);
    }
}
