/*
 * Lists the ten exercises of training Ent7 for ClsHome: screen() sets layout, image and title,
 * each row() adds name, description, GIF, identifier and seconds, and chain() gives the starting
 * step and one more class.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent7;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.C6ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent7.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Overview of training 7 of plan 6, level 1 (day 9): its exercises, settings and the 10-second start. Generated from the chain data.
 */
public class Clase6Nivel1Entreno7 extends ClsHome {

    @Override
    protected void data() {
        // The title is R.string.dia9; the trailing 0 differs from the 11 that every Ent7 step
        // class passes in its own screen() call.
        screen(R.layout.activity_clase, R.drawable.clases_06, R.string.dia9, 0);
        // The step classes follow this row order, so reordering rows means relinking them: M2
        // shows z15 and names z32, and M3 shows z32 and names z38.
        row(R.string.z11, R.string.Desc_z11, "z11.gif", "FgA3zq0ygXE", 35);
        row(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", 35);
        row(R.string.z32, R.string.Desc_z32, "z32.gif", "PCZJbQdYpsI", 35);
        row(R.string.z38, R.string.Desc_z38, "z38.gif", "8XToAM3I8YE", 35);
        row(R.string.z39, R.string.Desc_z39, "z39.gif", "GzjEFH4ioqY", 35);
        row(R.string.z43, R.string.Desc_z43, "z43.gif", "4h8Kr1iYGqs", 35);
        row(R.string.z49, R.string.Desc_z49, "z49.gif", "P7nsub4t6AE", 35);
        row(R.string.z74, R.string.Desc_z74, "z74.gif", "RbeZLKiAk50", 35);
        row(R.string.z75, R.string.Desc_z75, "z75.gif", "sFNgGBd9M7w", 35);
        row(R.string.z99, R.string.Desc_z99, "z99.gif", "eEH107-AsGI", 35);
        // Starts at Ent7's M1; C6ActN1 is also the second class passed by the Ent8 and Ent9
        // overviews.
        chain(M1.class, C6ActN1.class);
    }
}
