/*
 * Holds the fixed catalogue of tool entries, each pairing a string resource id for the name with a
 * drawable resource id for the icon. AdaptadorMas reads EJER for its row count and bindings, and
 * its click switch depends on this list's order.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Tools;

import com.dalnetor.dumbbellandbarbellworkoutathome.R;

import java.util.ArrayList;
import java.util.List;

public class DatosMas {

    /**
     * Filled once by the static block when the class loads; the list stays mutable, and any
     * reordering would change which screen each row opens.
     */
    public static final List<DatosMas> EJER = new ArrayList<DatosMas>();
    private int nombre;
    private int imagen;

    public DatosMas(int nombre, int imagen) {
        this.nombre = nombre;
        this.imagen = imagen;
    }

    public int getNombre() {
        return nombre;
    }

    public int getImagen() {
        return imagen;
    }

    static {

        // The index here is the adapter row; for example, index 1 is the row whose tap opens
        // AlarmMe.
        EJER.add(new DatosMas(R.string.calorias, R.drawable.ic_tool_1));
        EJER.add(new DatosMas(R.string.recordatorios, R.drawable.ic_tool_2));
        EJER.add(new DatosMas(R.string.percent_grasa, R.drawable.ic_tool_3));
        EJER.add(new DatosMas(R.string.tips, R.drawable.ic_tool_4));
        EJER.add(new DatosMas(R.string.suplementos, R.drawable.ic_tool_5));
        EJER.add(new DatosMas(R.string.medidas, R.drawable.ic_tool_6));
        EJER.add(new DatosMas(R.string.cronometro, R.drawable.ic_tool_7));
    }
}
