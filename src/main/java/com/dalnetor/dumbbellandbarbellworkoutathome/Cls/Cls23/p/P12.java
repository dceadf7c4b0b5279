/*
 * Sets up the Cls23 get-ready screen for step 12 via ClsP's data() and info() hooks, with the
 * Cls23 layout, image and dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.Cl23Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.DialogInfoClases23NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 12 of Cls.Cls23 (z17, 50 s), generated from the chain data.
 */
public class P12 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_23, R.id.ejer12, 0);
        exercise(R.string.z17, R.string.Desc_z17, "z17.gif", "mDIeogZ8SYQ", R.string.z32, 50);
        // M11 and M12 are the exercise screens on either side; P12 carries z17, the exercise M12
        // shows, and z32, the row-11 exercise of M11.
        chain(M11.class, M12.class, Cl23Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases23NoEquip(this);
    }
}
