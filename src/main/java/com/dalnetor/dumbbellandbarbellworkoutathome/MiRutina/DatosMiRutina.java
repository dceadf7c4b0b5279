/*
 * Defines the fixed list of routine days, each a pair of a string resource id for the name and a
 * drawable id for the image. A static block fills MYRUTINA once, when the class is first used,
 * with seven entries in order. That order is the row order in the adapter and the position used to
 * pick each screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.MiRutina;

import com.dalnetor.dumbbellandbarbellworkoutathome.R;

import java.util.ArrayList;
import java.util.List;

public class DatosMiRutina {
    private int nombre;
    private int imagen;

    /**
     * The list is public and mutable, so adding, removing or reordering entries changes the row
     * count and which screen each row opens.
     */
    public static final List<DatosMiRutina>MYRUTINA=new ArrayList<>();

    static {

        MYRUTINA.add(new DatosMiRutina(R.string.dia1,R.drawable.dia1));
        MYRUTINA.add(new DatosMiRutina(R.string.dia2,R.drawable.dia2));
        MYRUTINA.add(new DatosMiRutina(R.string.dia3,R.drawable.dia3));
        MYRUTINA.add(new DatosMiRutina(R.string.dia4,R.drawable.dia4));
        MYRUTINA.add(new DatosMiRutina(R.string.dia5,R.drawable.dia5));
        MYRUTINA.add(new DatosMiRutina(R.string.dia6,R.drawable.dia6));
        MYRUTINA.add(new DatosMiRutina(R.string.dia7,R.drawable.dia7));
    }

    public DatosMiRutina(int nombre,int imagen) {

        this.nombre=nombre;
        this.imagen=imagen;

    }

    public int getNombre(){
        return nombre;
    }

    public int getImagen(){return imagen;}
}
