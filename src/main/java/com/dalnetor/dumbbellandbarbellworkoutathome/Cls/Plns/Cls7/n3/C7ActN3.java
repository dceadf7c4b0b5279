/*
 * Gives ClsHome the level 3 page of plan 7. screen() receives the layout, the plan image, the plan
 * title and the hard-level label, and each row() adds one exercise in order. chain() receives the
 * first exercise screen M1 and MainActivity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Level 3 of plan 7: its training: its exercises, settings and the 10-second start. Generated from the chain data.
 */
public class C7ActN3 extends ClsHome {

    @Override
    protected void data() {
        screen(R.layout.activity_clase, R.drawable.clases_07, R.string.planes_07, R.string.levelDificil);
        // The rows keep the same exercise order as DialogInfoClases7Nivel3 and the numbered
        // screens. Row 2 (z15) is P2's exercise, and row 10 (z63) is P10's. Each row passes 50
        // seconds, the value in the level 3 dialog and get-ready screens shown.
        row(R.string.z02, R.string.Desc_z02, "z02.gif", "sNKyT22Drak", 50);
        row(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", 50);
        row(R.string.z52, R.string.Desc_z52, "z52.gif", "E0H8ps7zvb8", 50);
        row(R.string.z44, R.string.Desc_z44, "z44.gif", "47MsLuknI1w", 50);
        row(R.string.z23, R.string.Desc_z23, "z23.gif", "hovRGLJPQtU", 50);
        row(R.string.z38, R.string.Desc_z38, "z38.gif", "8XToAM3I8YE", 50);
        row(R.string.z78, R.string.Desc_z78, "z78.gif", "P4JLDGwpY1w", 50);
        row(R.string.z93, R.string.Desc_z93, "z93.gif", "Q2eWSg5oHZw", 50);
        row(R.string.z88, R.string.Desc_z88, "z88.gif", "rOk4p4_Rjdc", 50);
        row(R.string.z63, R.string.Desc_z63, "z63.gif", "W-whbDygCLM", 50);
        row(R.string.z45, R.string.Desc_z45, "z45.gif", "Gd_n6VHpwJQ", 50);
        row(R.string.z55, R.string.Desc_z55, "z55.gif", "yadSyxuu0DA", 50);
        row(R.string.z39, R.string.Desc_z39, "z39.gif", "GzjEFH4ioqY", 50);
        row(R.string.z75, R.string.Desc_z75, "z75.gif", "sFNgGBd9M7w", 50);
        // z49 is row 15, the last position of the level.
        row(R.string.z49, R.string.Desc_z49, "z49.gif", "P7nsub4t6AE", 50);
        // The numbered screens name their neighbour exercises from this row order. Reordering or
        // adding rows means updating those screens and the level 3 dialog arrays to match.
        chain(M1.class, MainActivity.class);
    }
}
