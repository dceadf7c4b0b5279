/*
 * Sets up the sixth Cls24 exercise screen through ClsM. It uses the shared exercise layout, the
 * Cls24 image, view id ejer6 and exercise z55 at 50 seconds. It links to P6, P7 and Cl24Act, and
 * info() opens the Cls24 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.Cl24Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.DialogInfoClases24NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 6 of Cls.Cls24 (z55, 50 s), generated from the chain data.
 */
public class M6 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_24, R.id.ejer6, 0);
        // Arguments run as title, description, GIF file name, identifier string, a second title
        // resource (z56 here) and the seconds value.
        exercise(R.string.z55, R.string.Desc_z55, "z55.gif", "yadSyxuu0DA", R.string.z56, 50);
        chain(P6.class, P7.class, Cl24Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases24NoEquip(this);
    }
}
