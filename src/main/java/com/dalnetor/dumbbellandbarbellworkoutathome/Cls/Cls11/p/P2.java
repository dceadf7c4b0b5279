/*
 * Hands ClsP the settings of step 2 in Cls11's p package, with its neighbouring exercise classes,
 * and builds DialogInfoClases11NoEquip from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.Cl11Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.DialogInfoClases11NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 2 of Cls.Cls11 (z02, 40 s), generated from the chain data.
 */
public class P2 extends ClsP {

    @Override
    protected void data() {
        // The last argument is 0 here, as on the Cls1 screens, not the 11 used by Cls10.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_11, R.id.ejer2, 0);
        // z01, the first row, is named as the exercise before z02. M1 shows z01 and names z02
        // after it.
        exercise(R.string.z02, R.string.Desc_z02, "z02.gif", "sNKyT22Drak", R.string.z01, 40);
        chain(M1.class, M2.class, Cl11Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases11NoEquip(this);
    }
}
