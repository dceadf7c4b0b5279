/*
 * Describes the Cls4 home for ClsHome. It gives a header layout, image, title and description,
 * then fifteen exercise rows in workout order at 40 seconds each. It ends with a chain to the Cls4
 * M1 and MainActivity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Home of class 4: its exercises, settings and the 10-second start; back goes to where its list was opened.
 * Generated from the chain data.
 */
public class Cl4Act extends ClsHome {

    @Override
    protected void data() {
        screen(R.layout.activity_clase, R.drawable.clases_04, R.string.clases_04, R.string.Desc_clases_04);
        // Row order is the sequence the Cls4 screens follow. For example, M6 (z49) names z44, the
        // seventh row, and P7 for z44 names z49 as its predecessor.
        row(R.string.z03, R.string.Desc_z03, "z03.gif", "x08sjIS7Q-Y", 40);
        row(R.string.z28, R.string.Desc_z28, "z28.gif", "RpBphrBnkzM", 40);
        row(R.string.z37, R.string.Desc_z37, "z37.gif", "rOmAC7jScvU", 40);
        row(R.string.z39, R.string.Desc_z39, "z39.gif", "GzjEFH4ioqY", 40);
        row(R.string.z43, R.string.Desc_z43, "z43.gif", "4h8Kr1iYGqs", 40);
        row(R.string.z49, R.string.Desc_z49, "z49.gif", "P7nsub4t6AE", 40);
        // z44 comes after z49 here, so position in this list, not the resource number, decides the
        // workout order.
        row(R.string.z44, R.string.Desc_z44, "z44.gif", "47MsLuknI1w", 40);
        row(R.string.z62, R.string.Desc_z62, "z62.gif", "8bOE-awwvdc", 40);
        row(R.string.z70, R.string.Desc_z70, "z70.gif", "loYlX3awwt0", 40);
        row(R.string.z78, R.string.Desc_z78, "z78.gif", "P4JLDGwpY1w", 40);
        row(R.string.z88, R.string.Desc_z88, "z88.gif", "rOk4p4_Rjdc", 40);
        row(R.string.z93, R.string.Desc_z93, "z93.gif", "Q2eWSg5oHZw", 40);
        row(R.string.z95, R.string.Desc_z95, "z94.gif", "CtCXpxIJpZs", 40);
        row(R.string.z76, R.string.Desc_z76, "z76.gif", "5P_54Ds7-D4", 40);
        row(R.string.z77, R.string.Desc_z77, "z77.gif", "1uZfCPPS5Hk", 40);
        // Only two links are given here, unlike the exercise and get-ready screens, which pass
        // previous, next and Cl4Act.
        chain(M1.class, MainActivity.class);
    }
}
