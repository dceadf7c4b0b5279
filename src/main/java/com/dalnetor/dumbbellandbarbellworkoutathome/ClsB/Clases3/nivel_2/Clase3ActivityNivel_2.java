/*
 * Declares a ClsHome screen for the second level: data() passes a superset layout, the shared
 * image and two string resources to screen(), then adds eight row() entries and a two-class chain,
 * with the rows listing the exercises that the level's workout screens pair up.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Clase3ActivityNivel_2 extends ClsHome {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_superset, R.drawable.clases_b_03, R.string.TipoRutina2, R.string.Desc_TipoRutina2);
        // The rows form adjacent pairs that the workouts alternate between, as when MainActivity1
        // passes man_m3_2 with man_m3_3 as fifth argument and MainActivity2 passes the reverse;
        // row() takes the exercise arguments without that fifth resource, and every row ends in 35
        // like the workout screens.
        row(R.string.man_m3_2, R.string.Desc_man_m3_2, "man_m3_2.gif", "6cD9NJJ4Xmg", 35);
        row(R.string.man_m3_3, R.string.Desc_man_m3_3, "man_m3_3.gif", "rPsBQRtNnH4", 35);
        row(R.string.man_m3_24, R.string.Desc_man_m3_24, "man_m3_24.gif", "89Qpzf1X1Oc", 35);
        row(R.string.man_m3_15, R.string.Desc_man_m3_15, "man_m3_15.gif", "Fw7hQr0gPs0", 35);
        row(R.string.barra_m3_6, R.string.Desc_barra_m3_6, "barra_m3_6.gif", "NIODZmelDQI", 35);
        row(R.string.barra_m3_1, R.string.Desc_barra_m3_1, "barra_m3_1.gif", "UXKtMxFOe6M", 35);
        row(R.string.barra_m3_21, R.string.Desc_barra_m3_21, "barra_m3_21.gif", "c92QRrBHM30", 35);
        row(R.string.barra_m3_17, R.string.Desc_barra_m3_17, "barra_m3_17.gif", "Ty7tQLXEha4", 35);
        // MainActivity1 is the screen whose own chain has null first and this class third; this
        // chain has only two classes, unlike the three used by the level's other screens.
        chain(MainActivity1.class, MainActivity.class);
    }
}
