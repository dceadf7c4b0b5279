/*
 * Builds the overview of training 20. data() gives screen() the activity_clase layout and the
 * dia26 string, adds ten 35-second rows in step order, and passes M1 and C6ActN3 to chain().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent20;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.C6ActN3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent20.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Overview of training 20 of plan 6, level 3 (day 26): its exercises, settings and the 10-second start. Generated from the chain data.
 */
public class Clase6Nivel3Entreno20 extends ClsHome {

    @Override
    protected void data() {
        screen(R.layout.activity_clase, R.drawable.clases_06, R.string.dia26, 0);
        // Row k is the exercise of Mk and Pk; for example, z55 in row 4 is the exercise of M4. Row
        // 10, z15, belongs to P15 rather than P10.
        row(R.string.z91, R.string.Desc_z91, "z91.gif", "z53Hkzkpvic", 35);
        row(R.string.z79, R.string.Desc_z79, "z79.gif", "p4_2zLcvmLY", 35);
        row(R.string.z74, R.string.Desc_z74, "z74.gif", "RbeZLKiAk50", 35);
        row(R.string.z55, R.string.Desc_z55, "z55.gif", "yadSyxuu0DA", 35);
        row(R.string.z63, R.string.Desc_z63, "z63.gif", "W-whbDygCLM", 35);
        row(R.string.z49, R.string.Desc_z49, "z49.gif", "P7nsub4t6AE", 35);
        row(R.string.z53, R.string.Desc_z53, "z53.gif", "aKRixbyS1wE", 35);
        row(R.string.z43, R.string.Desc_z43, "z43.gif", "4h8Kr1iYGqs", 35);
        row(R.string.z38, R.string.Desc_z38, "z38.gif", "8XToAM3I8YE", 35);
        // These ten rows reappear in the same order in DialogInfoClases6Nivel3Entreno20, which
        // must change whenever a row does.
        row(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", 35);
        chain(M1.class, C6ActN3.class);
    }
}
