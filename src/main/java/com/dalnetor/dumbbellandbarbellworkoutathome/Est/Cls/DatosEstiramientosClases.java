/*
 * Holds a fixed catalogue of stretch classes, each stored as four Android resource ids: a name
 * string, a description string, a main image drawable and a premium badge drawable. EST is filled
 * once by the static initializer when the class first loads, and AdaptadorEstClases reads it for
 * both the row count and the binding. The order of the add calls sets each class's list position,
 * which is also the position AdaptadorEstClases.onItemClick maps to an activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls;

import com.dalnetor.dumbbellandbarbellworkoutathome.R;

import java.util.ArrayList;
import java.util.List;

public class DatosEstiramientosClases {

    /**
     * All four fields are resource ids, not text or images, and must be resolved through a Context
     * or a loader.
     */
    private int nombre;
    private int desc;
    private int image;
    private int premium;

    public DatosEstiramientosClases(int nombre, int desc, int image, int premium) {
        this.nombre = nombre;
        this.desc = desc;
        this.image = image;
        this.premium = premium;
    }

    public int getNombre() {
        return nombre;
    }
    public int getDesc() {return desc;}
    public int getImage() {
        return image;
    }
    public int getPremium() {return premium;}

    /**
     * The reference is final but the list itself can still be changed. Each add below becomes one
     * row, and the thirteen entries cover adapter positions 0 to 12.
     */
    public final static List<DatosEstiramientosClases> EST = new ArrayList<DatosEstiramientosClases>();

    static {
        // Every entry uses the same ic_tool_7 drawable as its premium badge.
        EST.add(new DatosEstiramientosClases(R.string.est_clases_01, R.string.Desc_est_clases_01,
                R.drawable.est_clases_01, R.drawable.ic_tool_7));

        EST.add(new DatosEstiramientosClases(R.string.est_clases_02, R.string.Desc_est_clases_02,
                R.drawable.est_clases_02, R.drawable.ic_tool_7));

        EST.add(new DatosEstiramientosClases(R.string.est_clases_03, R.string.Desc_est_clases_03,
                R.drawable.est_clases_03, R.drawable.ic_tool_7));

        EST.add(new DatosEstiramientosClases(R.string.est_clases_04, R.string.Desc_est_clases_04,
                R.drawable.est_clases_04, R.drawable.ic_tool_7));

        EST.add(new DatosEstiramientosClases(R.string.est_clases_05, R.string.Desc_est_clases_05,
                R.drawable.est_clases_05, R.drawable.ic_tool_7));

        EST.add(new DatosEstiramientosClases(R.string.est_clases_06, R.string.Desc_est_clases_06,
                R.drawable.est_clases_06, R.drawable.ic_tool_7));

        EST.add(new DatosEstiramientosClases(R.string.est_clases_07, R.string.Desc_est_clases_07,
                R.drawable.est_clases_07, R.drawable.ic_tool_7));

        EST.add(new DatosEstiramientosClases(R.string.est_clases_08, R.string.Desc_est_clases_08,
                R.drawable.est_clases_08, R.drawable.ic_tool_7));

        EST.add(new DatosEstiramientosClases(R.string.est_clases_09, R.string.Desc_est_clases_09,
                R.drawable.est_clases_09, R.drawable.ic_tool_7));

        EST.add(new DatosEstiramientosClases(R.string.est_clases_10, R.string.Desc_est_clases_10,
                R.drawable.est_clases_10, R.drawable.ic_tool_7));

        EST.add(new DatosEstiramientosClases(R.string.est_clases_11, R.string.Desc_est_clases_11,
                R.drawable.est_clases_12, R.drawable.ic_tool_7));

        EST.add(new DatosEstiramientosClases(R.string.est_clases_12, R.string.Desc_est_clases_12,
                R.drawable.est_clases_11, R.drawable.ic_tool_7));

        EST.add(new DatosEstiramientosClases(R.string.est_clases_13, R.string.Desc_est_clases_13,
                R.drawable.est_clases_13, R.drawable.ic_tool_7));


    }


}
