/*
 * Builds the mode 5 home by giving ClsHome a header, fifteen exercise rows and, last, the first
 * screen class M1 and the list class Cl1Act. Each row repeats the title, description, gif name,
 * string and 40 that this mode's numbered screens pass to exercise(), and row n matches the
 * screens numbered n: row 6 is z32, as in P6 and M6.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.Cl1Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Home of mode 5 of class 1: its exercises, settings and the 10-second start; back goes to where its list was opened.
 * Generated from the chain data.
 */
public class C1ActM5 extends ClsHome {

    @Override
    protected void data() {
        screen(R.layout.activity_clase, R.drawable.clases_01, R.string.clases_01, R.string.cls1_modo_5);
        // The rows are kept in step with the screens by hand. Reordering or editing a row here
        // without the matching M and P classes makes the list and the screens disagree.
        row(R.string.z01, R.string.Desc_z01, "z01.gif", "qcRAk5ydfu0", 40);
        row(R.string.z07, R.string.Desc_z07, "z07.gif", "HPfyY8XATxo", 40);
        row(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", 40);
        row(R.string.z19, R.string.Desc_z19, "z19.gif", "huQF5U68EGE", 40);
        row(R.string.z22, R.string.Desc_z22, "z22.gif", "8DfxDglAL5Y", 40);
        row(R.string.z32, R.string.Desc_z32, "z32.gif", "PCZJbQdYpsI", 40);
        row(R.string.z83, R.string.Desc_z83, "z83.gif", "gRpViqO-H6M", 40);
        row(R.string.z41, R.string.Desc_z41, "z41.gif", "dfI5p6mjDFo", 40);
        row(R.string.z42, R.string.Desc_z42, "z42.gif", "KM56YRZ-RJ8", 40);
        row(R.string.z43, R.string.Desc_z43, "z43.gif", "4h8Kr1iYGqs", 40);
        row(R.string.z44, R.string.Desc_z44, "z44.gif", "47MsLuknI1w", 40);
        row(R.string.z48, R.string.Desc_z48, "z48.gif", "8BLeDR1QCwc", 40);
        row(R.string.z49, R.string.Desc_z49, "z49.gif", "P7nsub4t6AE", 40);
        row(R.string.z52, R.string.Desc_z52, "z52.gif", "E0H8ps7zvb8", 40);
        row(R.string.z53, R.string.Desc_z53, "z53.gif", "aKRixbyS1wE", 40);
        chain(M1.class, Cl1Act.class);
    }
}
