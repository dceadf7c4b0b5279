/*
 * Declares eight rows for training 13, all the same exercise z15 with 20, then gives chain M1 and
 * C6ActN2, as trainings 11 and 12 do.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent13;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.C6ActN2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent13.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Overview of training 13 of plan 6, level 2 (day 17): its exercises, settings and the 10-second start. Generated from the chain data.
 */
public class Clase6Nivel2Entreno13 extends ClsHome {

    @Override
    protected void data() {
        // Passes dia17 here, while training 12 passes dia15.
        screen(R.layout.activity_clase, R.drawable.clases_06, R.string.dia17, 0);
        // All eight calls pass identical arguments, with 20 where trainings 11 and 12 pass 40.
        // Changing the exercise means editing every one of these lines.
        row(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", 20);
        row(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", 20);
        row(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", 20);
        row(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", 20);
        row(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", 20);
        row(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", 20);
        row(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", 20);
        row(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", 20);
        chain(M1.class, C6ActN2.class);
    }
}
