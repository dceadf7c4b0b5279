/*
 * Static catalogue of the stretching routines, each entry holding resource ids for a name string,
 * a description string, a picture and a marker icon. The static block fills EST once, when the
 * class loads. AdaptadorEst reads it by index, so the order here decides which activity each row
 * opens: entry 0 goes to Est1R1Act and entry 13 to Est3R4Act.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est;

import com.dalnetor.dumbbellandbarbellworkoutathome.R;

import java.util.ArrayList;
import java.util.List;

public class DatosEstiramientos {

    /**
     * Public and mutable. AdaptadorEst's getItemCount and onItemClick both rely on these fourteen
     * entries in this order, so adding, removing or reordering entries has to be matched in its
     * switch.
     */
    public static final List<DatosEstiramientos> EST = new ArrayList<>();

    static {
        // All fourteen entries use the same premium icon, ic_tool_8.
        EST.add(new DatosEstiramientos(R.string.est1_rutina_1, R.string.Desc_est1_rutina_1, R.drawable.est1_rutina_1,R.drawable.ic_tool_8));
        EST.add(new DatosEstiramientos(R.string.est1_rutina_2, R.string.Desc_est1_rutina_2, R.drawable.est1_rutina_2,R.drawable.ic_tool_8));
        EST.add(new DatosEstiramientos(R.string.est1_rutina_3, R.string.Desc_est1_rutina_3, R.drawable.est1_rutina_3,R.drawable.ic_tool_8));
        EST.add(new DatosEstiramientos(R.string.est1_rutina_4, R.string.Desc_est1_rutina_4, R.drawable.est1_rutina_4,R.drawable.ic_tool_8));
        EST.add(new DatosEstiramientos(R.string.est2_rutina_1, R.string.Desc_est2_rutina_1, R.drawable.est2_rutina_1,R.drawable.ic_tool_8));
        EST.add(new DatosEstiramientos(R.string.est2_rutina_2, R.string.Desc_est2_rutina_2, R.drawable.est2_rutina_2,R.drawable.ic_tool_8));
        EST.add(new DatosEstiramientos(R.string.est2_rutina_3, R.string.Desc_est2_rutina_3, R.drawable.est2_rutina_3,R.drawable.ic_tool_8));
        EST.add(new DatosEstiramientos(R.string.est2_rutina_4, R.string.Desc_est2_rutina_4, R.drawable.est2_rutina_4,R.drawable.ic_tool_8));
        EST.add(new DatosEstiramientos(R.string.est2_rutina_5, R.string.Desc_est2_rutina_5, R.drawable.est2_rutina_5,R.drawable.ic_tool_8));
        EST.add(new DatosEstiramientos(R.string.est2_rutina_6, R.string.Desc_est2_rutina_6, R.drawable.est2_rutina_6,R.drawable.ic_tool_8));
        EST.add(new DatosEstiramientos(R.string.est3_rutina_1, R.string.Desc_est3_rutina_1, R.drawable.est3_rutina_1,R.drawable.ic_tool_8));
        EST.add(new DatosEstiramientos(R.string.est3_rutina_2, R.string.Desc_est3_rutina_2, R.drawable.est3_rutina_2,R.drawable.ic_tool_8));
        EST.add(new DatosEstiramientos(R.string.est3_rutina_3, R.string.Desc_est3_rutina_3, R.drawable.est3_rutina_3,R.drawable.ic_tool_8));
        EST.add(new DatosEstiramientos(R.string.est3_rutina_4, R.string.Desc_est3_rutina_4, R.drawable.est3_rutina_4,R.drawable.ic_tool_8));

    }

    /**
     * Stored as resource ids rather than text or bitmaps, and callers resolve them through Android
     * resources.
     */
    private int nombre;
    private int desc;
    private int image;
    private int premium;
    /**
     * Parameter order is name string, description string, picture drawable, premium drawable.
     */
    public DatosEstiramientos(int name, int desc, int image, int premium) {
        this.nombre = name;
        this.desc = desc;
        this.image = image;
        this.premium = premium;
    }
    public int getNombre() {
        return nombre;
    }
    public int getDesc() {
        return desc;
    }
    public int getImage() {
        return image;
    }
    public int getPremium() {
        return premium;
    }
}
