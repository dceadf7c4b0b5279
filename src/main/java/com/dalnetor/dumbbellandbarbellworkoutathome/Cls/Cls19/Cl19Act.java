/*
 * Passes ClsHome the Cls19 home screen with eight exercise rows, then M1 as the first exercise
 * screen together with MainActivity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls19;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls19.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Home of class 19: its exercises, settings and the 10-second start; back goes to where its list was opened.
 * Generated from the chain data.
 */
public class Cl19Act extends ClsHome {

    @Override
    protected void data() {
        screen(R.layout.activity_clase, R.drawable.clases_19, R.string.clases_19, R.string.Desc_clases_19);
        // All eight rows are identical: z15 with 20 seconds. Because of that, every neighbour name
        // that the Cls19 screens pass, in M2, M4, M6, P4 and P15, is also z15.
        row(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", 20);
        row(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", 20);
        row(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", 20);
        row(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", 20);
        row(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", 20);
        row(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", 20);
        row(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", 20);
        row(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", 20);
        chain(M1.class, MainActivity.class);
    }
}
