package com.dalnetor.dumbbellandbarbellworkoutathome.Ent;

import com.dalnetor.dumbbellandbarbellworkoutathome.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the routine lists, holding only resource ids: name and description strings, an image
 * and a badge drawable. Fields are set once in the constructor and never change.
 */
public class DatosRutinas {

    private int nombre;
    private int desc;
    private int image;
    private int premium;

    public DatosRutinas(int nombre, int desc, int image, int premium) {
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
     * The routines, in the order AdaptadorRutinas.onItemClick maps positions to Rutina1..6Activity.
     * Rows 2, 3 and 5 are for subscribers, and carry the rutina_premium badge.
     */
    public final static List<DatosRutinas> EJER = new ArrayList<DatosRutinas>();

    /**
     * The 30-day plans, in the order AdaptadorPlanes maps positions to Rutina7..10Activity.
     */
    public final static List<DatosRutinas> PLANES = new ArrayList<DatosRutinas>();

    static {
        EJER.add(new DatosRutinas(R.string.rutina1, R.string.Desc_rutina1, R.drawable.rutina_1, R.drawable.espacio));
        EJER.add(new DatosRutinas(R.string.rutina2, R.string.Desc_rutina2, R.drawable.rutina_2, R.drawable.espacio));
        EJER.add(new DatosRutinas(R.string.rutina3, R.string.Desc_rutina3, R.drawable.rutina_3, R.drawable.rutina_premium));
        EJER.add(new DatosRutinas(R.string.rutina4, R.string.Desc_rutina4, R.drawable.rutina_4, R.drawable.rutina_premium));
        EJER.add(new DatosRutinas(R.string.rutina5, R.string.Desc_rutina5, R.drawable.rutina_5, R.drawable.espacio));
        EJER.add(new DatosRutinas(R.string.rutina6, R.string.Desc_rutina6, R.drawable.rutina_6, R.drawable.rutina_premium));

        PLANES.add(new DatosRutinas(R.string.rutina7, R.string.Desc_rutina7, R.drawable.rutina_7, R.drawable.espacio));
        PLANES.add(new DatosRutinas(R.string.rutina8, R.string.Desc_rutina8, R.drawable.rutina_8, R.drawable.espacio));
        PLANES.add(new DatosRutinas(R.string.rutina9, R.string.Desc_rutina9, R.drawable.rutina_9, R.drawable.espacio));
        PLANES.add(new DatosRutinas(R.string.rutina10, R.string.Desc_rutina10, R.drawable.rutina_10, R.drawable.espacio));
    }
}
