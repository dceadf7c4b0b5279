/*
 * Holds a fixed, app-wide catalogue of supplement entries, each pairing a string resource id with
 * a drawable resource id. The static block fills the shared list once, when the class is first
 * loaded, in order from suplemento1 through suplemento29, so list index i holds entry i+1. Callers
 * read the ids through the two getters and resolve them into text and images themselves.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups;

import com.dalnetor.dumbbellandbarbellworkoutathome.R;

import java.util.ArrayList;
import java.util.List;

public class DatosSuplementos {

    /**
     * Shared by every caller and still mutable, because final only fixes the reference. Any add or
     * remove changes what all users of the list see.
     */
    public static final List<DatosSuplementos> gymtotal = new ArrayList<>();

    static {

        // The block adds 29 entries, at indexes 0 through 28. Each string id is paired with the
        // drawable on the same line, so reordering one column without the other mismatches names
        // and images.
        gymtotal.add(new DatosSuplementos(R.string.suplemento1, R.drawable.sua));
        gymtotal.add(new DatosSuplementos(R.string.suplemento2, R.drawable.sub));
        gymtotal.add(new DatosSuplementos(R.string.suplemento3, R.drawable.suc));
        gymtotal.add(new DatosSuplementos(R.string.suplemento4, R.drawable.sud));
        gymtotal.add(new DatosSuplementos(R.string.suplemento5, R.drawable.sue));
        gymtotal.add(new DatosSuplementos(R.string.suplemento6, R.drawable.suf));
        gymtotal.add(new DatosSuplementos(R.string.suplemento7, R.drawable.sug));
        gymtotal.add(new DatosSuplementos(R.string.suplemento8, R.drawable.suh));
        gymtotal.add(new DatosSuplementos(R.string.suplemento9, R.drawable.sui));
        gymtotal.add(new DatosSuplementos(R.string.suplemento10, R.drawable.suj));
        gymtotal.add(new DatosSuplementos(R.string.suplemento11, R.drawable.suk));
        gymtotal.add(new DatosSuplementos(R.string.suplemento12, R.drawable.sul));
        gymtotal.add(new DatosSuplementos(R.string.suplemento13, R.drawable.sum));
        gymtotal.add(new DatosSuplementos(R.string.suplemento14, R.drawable.sun));
        gymtotal.add(new DatosSuplementos(R.string.suplemento15, R.drawable.suo));
        gymtotal.add(new DatosSuplementos(R.string.suplemento16, R.drawable.sup));
        gymtotal.add(new DatosSuplementos(R.string.suplemento17, R.drawable.suq));
        gymtotal.add(new DatosSuplementos(R.string.suplemento18, R.drawable.sur));
        gymtotal.add(new DatosSuplementos(R.string.suplemento19, R.drawable.sus));
        gymtotal.add(new DatosSuplementos(R.string.suplemento20, R.drawable.sut));
        gymtotal.add(new DatosSuplementos(R.string.suplemento21, R.drawable.suu));
        gymtotal.add(new DatosSuplementos(R.string.suplemento22, R.drawable.suv));
        gymtotal.add(new DatosSuplementos(R.string.suplemento23, R.drawable.suw));
        gymtotal.add(new DatosSuplementos(R.string.suplemento24, R.drawable.sux));
        gymtotal.add(new DatosSuplementos(R.string.suplemento25, R.drawable.suy));
        gymtotal.add(new DatosSuplementos(R.string.suplemento26, R.drawable.suz));
        gymtotal.add(new DatosSuplementos(R.string.suplemento27, R.drawable.suza));
        gymtotal.add(new DatosSuplementos(R.string.suplemento28, R.drawable.suzb));
        gymtotal.add(new DatosSuplementos(R.string.suplemento29, R.drawable.suzc));

    }

    /**
     * Both fields hold resource ids rather than text or images, so they must be resolved through a
     * Context's resources before display.
     */
    private int name,idImage;

    /**
     * Neither id is checked here, so an invalid id only fails later, when it is resolved.
     */
    public DatosSuplementos(int name,int idImage) {
        this.name = name;
        this.idImage = idImage;
    }

    /**
     * Returns the string resource id, not the text itself.
     */
    public int getName() {
        return name;
    }

    public int getIdImage() {
        return idImage;
    }

}
