/*
 * Sets up the Clases5 nivel_2 superset routine screen on ClsHome. data() gives the header
 * resources, adds one row per exercise in a fixed order, and then names two classes through chain.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Clase5ActivityNivel_2 extends ClsHome {
    @Override
    protected void data() {
        // Takes two string ids, TipoRutina2 and its description, where the workout screens pass a
        // view id and 0.
        screen(R.layout.activity_clase_superset, R.drawable.clases_b_05, R.string.TipoRutina2, R.string.Desc_TipoRutina2);
        // Each row call passes a name string, a description string, a gif file named after that
        // string, another string and 35. The rows appear in the order the calls are made.
        row(R.string.barra_m8_2, R.string.Desc_barra_m8_2, "barra_m8_2.gif", "ePEQpEVbALU", 35);
        row(R.string.barra_m8_4, R.string.Desc_barra_m8_4, "barra_m8_4.gif", "MN_4wRthxnE", 35);
        row(R.string.man_m8_9, R.string.Desc_man_m8_9, "man_m8_9.gif", "UdscXvRghac", 35);
        row(R.string.man_m8_15, R.string.Desc_man_m8_15, "man_m8_15.gif", "ClC3hbqmor0", 35);
        // barra_m8_12 and barra_m8_8, in this row and the next, are the pair the nivel_2 pauses
        // switch between.
        row(R.string.barra_m8_12, R.string.Desc_barra_m8_12, "barra_m8_12.gif", "vxIsSxTHJj0", 35);
        row(R.string.barra_m8_8, R.string.Desc_barra_m8_8, "barra_m8_8.gif", "ZtCjsJIunA4", 35);
        row(R.string.man_m8_10, R.string.Desc_man_m8_10, "man_m8_10.gif", "Gxc29CO1BUQ", 35);
        row(R.string.man_m8_20, R.string.Desc_man_m8_20, "man_m8_20.gif", "nShd_9VIJBw", 35);
        // The MainActivity1 named here is the nivel_2 workout from the import, not the nivel_1
        // class with the same simple name. MainActivity is the app-level class from the root
        // package.
        chain(MainActivity1.class, MainActivity.class);
    }
}
