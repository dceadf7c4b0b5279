/*
 * Builds Cls10's list screen by handing ClsHome a header, ten row() entries and, through chain(),
 * the class M1 and MainActivity. The rows' order and values are repeated by
 * DialogInfoClases10NoEquip and by the step screens in p and w, so they all change together.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Home of class 10: its exercises, settings and the 10-second start; back goes to where its list was opened.
 * Generated from the chain data.
 */
public class Cl10Act extends ClsHome {

    @Override
    protected void data() {
        screen(R.layout.activity_clase, R.drawable.clases_10, R.string.clases_10, R.string.Desc_clases_10);
        // Positions count from one. For example, z43 is the tenth row, and P15 shows it with
        // R.id.ejer10.
        row(R.string.z01, R.string.Desc_z01, "z01.gif", "qcRAk5ydfu0", 40);
        row(R.string.z07, R.string.Desc_z07, "z07.gif", "HPfyY8XATxo", 40);
        row(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", 40);
        row(R.string.z19, R.string.Desc_z19, "z19.gif", "huQF5U68EGE", 40);
        row(R.string.z22, R.string.Desc_z22, "z22.gif", "8DfxDglAL5Y", 40);
        row(R.string.z32, R.string.Desc_z32, "z32.gif", "PCZJbQdYpsI", 40);
        row(R.string.z34, R.string.Desc_z34, "z34.gif", "3HQdnyGzHEU", 40);
        row(R.string.z41, R.string.Desc_z41, "z41.gif", "dfI5p6mjDFo", 40);
        row(R.string.z42, R.string.Desc_z42, "z42.gif", "KM56YRZ-RJ8", 40);
        row(R.string.z43, R.string.Desc_z43, "z43.gif", "4h8Kr1iYGqs", 40);
        // MainActivity takes the slot that Cl1Act fills in C1ActM7's list.
        chain(M1.class, MainActivity.class);
    }
}
