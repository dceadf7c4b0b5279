/*
 * Holds a fixed, ordered table of 24 class entries, each made of four resource ids, built once in
 * a static initializer into the public list EJER. Callers read entries through the getters.
 * Nothing here resolves the ids, so every value is an int from R that the caller turns into text
 * or images. The first five entries carry cls_free and the other nineteen cls_premium.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls;

import com.dalnetor.dumbbellandbarbellworkoutathome.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the class list, holding only resource ids: name and description strings, an image and
 * a badge drawable (FREE for the first five classes, PRO for those AdapterCls locks for
 * non-subscribers).
 */
public class DatosClases {

    /**
     * Resource ids for the class's name and description strings. The constructor stores them
     * without checks, so a wrong id only fails when a caller resolves it.
     */
    private int nombre;
    private int desc;
    /**
     * image is a drawable id for the class picture, and premium is the badge drawable id, not a
     * boolean flag.
     */
    private int image;
    private int premium;

    public DatosClases(int nombre, int desc, int image, int premium) {
        this.nombre = nombre;
        this.desc = desc;
        this.image = image;
        this.premium = premium;
    }

    /**
     * Getters return the stored ids unchanged, and with no setters an entry never changes after
     * construction.
     */
    public int getNombre() {
        return nombre;
    }
    public int getDesc() {return desc;}
    public int getImage() {
        return image;
    }
    public int getPremium() {return premium;}

    /**
     * Filled once when the class loads. AdapterCls maps positions to classes by this order:
     * position k opens Cl(k + 1)Act.
     */
    public final static List<DatosClases> EJER = new ArrayList<DatosClases>();

    static {
        // The static block runs once, when DatosClases is first used. Index k holds class k + 1,
        // so this first entry, index 0, is clases_01 with the cls_free badge.
        EJER.add(new DatosClases(R.string.clases_01, R.string.Desc_clases_01,
                R.drawable.clases_01, R.drawable.cls_free));

        EJER.add(new DatosClases(R.string.clases_02, R.string.Desc_clases_02,
                R.drawable.clases_02, R.drawable.cls_free));

        EJER.add(new DatosClases(R.string.clases_03, R.string.Desc_clases_03,
                R.drawable.clases_03, R.drawable.cls_free));

        EJER.add(new DatosClases(R.string.clases_04, R.string.Desc_clases_04,
                R.drawable.clases_04, R.drawable.cls_free));

        EJER.add(new DatosClases(R.string.clases_05, R.string.Desc_clases_05,
                R.drawable.clases_05, R.drawable.cls_free));

        // From index 5 on, every entry uses cls_premium. Moving or inserting an entry shifts every
        // later index, and with it which class a list position means.
        EJER.add(new DatosClases(R.string.clases_06, R.string.Desc_clases_06,
                R.drawable.clases_06, R.drawable.cls_premium));

        EJER.add(new DatosClases(R.string.clases_07, R.string.Desc_clases_07,
                R.drawable.clases_07, R.drawable.cls_premium));

        EJER.add(new DatosClases(R.string.clases_08, R.string.Desc_clases_08,
                R.drawable.clases_08, R.drawable.cls_premium));

        EJER.add(new DatosClases(R.string.clases_09, R.string.Desc_clases_09,
                R.drawable.clases_09, R.drawable.cls_premium));

        EJER.add(new DatosClases(R.string.clases_10, R.string.Desc_clases_10,
                R.drawable.clases_10, R.drawable.cls_premium));

        EJER.add(new DatosClases(R.string.clases_11, R.string.Desc_clases_11,
                R.drawable.clases_11, R.drawable.cls_premium));

        EJER.add(new DatosClases(R.string.clases_12, R.string.Desc_clases_12,
                R.drawable.clases_12, R.drawable.cls_premium));

        EJER.add(new DatosClases(R.string.clases_13, R.string.Desc_clases_13,
                R.drawable.clases_13, R.drawable.cls_premium));

        EJER.add(new DatosClases(R.string.clases_14, R.string.Desc_clases_14,
                R.drawable.clases_14, R.drawable.cls_premium));

        EJER.add(new DatosClases(R.string.clases_15, R.string.Desc_clases_15,
                R.drawable.clases_15, R.drawable.cls_premium));

        EJER.add(new DatosClases(R.string.clases_16, R.string.Desc_clases_16,
                R.drawable.clases_16, R.drawable.cls_premium));

        EJER.add(new DatosClases(R.string.clases_17, R.string.Desc_clases_17,
                R.drawable.clases_17, R.drawable.cls_premium));

        EJER.add(new DatosClases(R.string.clases_18, R.string.Desc_clases_18,
                R.drawable.clases_18, R.drawable.cls_premium));

        EJER.add(new DatosClases(R.string.clases_19, R.string.Desc_clases_19,
                R.drawable.clases_19, R.drawable.cls_premium));

        EJER.add(new DatosClases(R.string.clases_20, R.string.Desc_clases_20,
                R.drawable.clases_20, R.drawable.cls_premium));

        EJER.add(new DatosClases(R.string.clases_21, R.string.Desc_clases_21,
                R.drawable.clases_21, R.drawable.cls_premium));

        EJER.add(new DatosClases(R.string.clases_22, R.string.Desc_clases_22,
                R.drawable.clases_22, R.drawable.cls_premium));

        EJER.add(new DatosClases(R.string.clases_23, R.string.Desc_clases_23,
                R.drawable.clases_23, R.drawable.cls_premium));

        // Last entry, index 23, so EJER.size() is 24. final fixes only the list reference, and any
        // later add would extend the list.
        EJER.add(new DatosClases(R.string.clases_24, R.string.Desc_clases_24,
                R.drawable.clases_24, R.drawable.cls_premium));
    }
}
