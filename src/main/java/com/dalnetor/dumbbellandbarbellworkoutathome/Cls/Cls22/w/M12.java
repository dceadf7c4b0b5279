/*
 * Configures one exercise step of the Cls22 workout by handing fixed resources to ClsM: data()
 * sets the screen, exercise and neighbours, and info() opens the Cls22 no-equipment dialog with
 * this activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.Cl22Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.DialogInfoClases22NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 12 of Cls.Cls22 (z74, 50 s), generated from the chain data.
 */
public class M12 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_22, R.id.ejer12, 0);
        exercise(R.string.z74, R.string.Desc_z74, "z74.gif", "RbeZLKiAk50", R.string.z76, 50);
        // P12 carries this same exercise and P13 has the next index; each M screen shown here
        // passes its own-index and next-index P class, always with Cl22Act last.
        chain(P12.class, P13.class, Cl22Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases22NoEquip(this);
    }
}
