/*
 * Hands ClsP the settings of step 4 in Cls11's p package, and builds DialogInfoClases11NoEquip
 * from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.Cl11Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.DialogInfoClases11NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 4 of Cls.Cls11 (z07, 40 s), generated from the chain data.
 */
public class P4 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_11, R.id.ejer4, 0);
        // z07 is the fourth row of Cl11Act and z03 the third, so the exercise named here is the
        // one before.
        exercise(R.string.z07, R.string.Desc_z07, "z07.gif", "HPfyY8XATxo", R.string.z03, 40);
        // M3 and M4 sit on either side of this step, one number below and at this class's own
        // number.
        chain(M3.class, M4.class, Cl11Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases11NoEquip(this);
    }
}
