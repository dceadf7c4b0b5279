/*
 * Builds the Ent5 start page for dia6 from fifteen rows at 40 seconds each, against eight rows on
 * the Ent3 and Ent4 pages. The first eight rows repeat Ent3's exercises in the same order, and
 * seven more follow. The chain then starts at Ent5's M1, with C6ActN2 as the second link.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.C6ActN2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Overview of training 5 of plan 6, level 2 (day 6): its exercises, settings and the 10-second start. Generated from the chain data.
 */
public class Clase6Nivel2Entreno5 extends ClsHome {

    @Override
    protected void data() {
        // dia6 is a string resource; the M and P screens use ids such as ejer1 and ejer15 in this
        // slot, numbered by row.
        screen(R.layout.activity_clase, R.drawable.clases_06, R.string.dia6, 0);
        // 40 matches the seconds passed by Ent5's M screens; its P screens pass 60 instead.
        row(R.string.z11, R.string.Desc_z11, "z11.gif", "FgA3zq0ygXE", 40);
        row(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", 40);
        row(R.string.z78, R.string.Desc_z78, "z78.gif", "P4JLDGwpY1w", 40);
        row(R.string.z01, R.string.Desc_z01, "z01.gif", "qcRAk5ydfu0", 40);
        row(R.string.z38, R.string.Desc_z38, "z38.gif", "8XToAM3I8YE", 40);
        row(R.string.z73, R.string.Desc_z73, "z73.gif", "CfPpScpPQVc", 40);
        row(R.string.z102, R.string.Desc_z102, "z102.gif", "qWGC6RQJqGk", 40);
        row(R.string.z37, R.string.Desc_z37, "z37.gif", "rOmAC7jScvU", 40);
        // Rows 9 to 15 go past the Ent3 list; z55 (row 12) and z75 (row 15) are what P12 and P15
        // show.
        row(R.string.z32, R.string.Desc_z32, "z32.gif", "PCZJbQdYpsI", 40);
        row(R.string.z64, R.string.Desc_z64, "z64.gif", "kJTcAzsC1Go", 40);
        row(R.string.z33, R.string.Desc_z33, "z33.gif", "R4repvKqAmw", 40);
        row(R.string.z55, R.string.Desc_z55, "z55.gif", "yadSyxuu0DA", 40);
        row(R.string.z49, R.string.Desc_z49, "z49.gif", "P7nsub4t6AE", 40);
        row(R.string.z43, R.string.Desc_z43, "z43.gif", "4h8Kr1iYGqs", 40);
        row(R.string.z75, R.string.Desc_z75, "z75.gif", "sFNgGBd9M7w", 40);
        chain(M1.class, C6ActN2.class);
    }
}
