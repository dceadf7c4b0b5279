/*
 * Sets up a man_m9_10 pause screen of Entreno_2 through the ClsP data() and info() hooks. It
 * supplies the layout, the image, the view id ejer21, the exercise strings and assets, the linked
 * workout screens and the close layout, and info() builds DialogInfoClase9Entreno2.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.Clase11ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_21 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer21, 0);
        // Here the fifth argument equals the title, since MainActivity20 and MainActivity21 both
        // show man_m9_10. As in every pause screen here, the last value is 60.
        exercise(R.string.man_m9_10, R.string.Desc_man_m9_10, "man_m9_10.gif", "8xUcnn-GH7U", R.string.man_m9_10, 60);
        chain(MainActivity20.class, MainActivity21.class, Clase11ActivityEntreno2.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno2(this);
    }
}
