/*
 * Shows a level picker dialog for the seventh class, with a close icon and three level rows that
 * each open the matching level activity. The constructor builds the dialog, wires its listeners
 * and shows it in one step, so creating an instance is the only call needed and the object keeps
 * nothing afterwards.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.Clase7ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.Clase7ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.Clase7ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class DialogClases7 {
    /**
     * The passed context must be able to start activities. The intents carry no new-task flag, so
     * an Activity context is the expected caller.
     */
    public DialogClases7(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape show in place of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina);

        // Every id looked up here must exist in the layout. A missing one makes findViewById
        // return null, and setting its listener would then throw.
        ImageView cerrarButton = dialog.findViewById(R.id.buttonCerrar);

        LinearLayout levelFacilLayout = dialog.findViewById(R.id.levelFacil);
        LinearLayout levelMedioLayout = dialog.findViewById(R.id.levelMedio);
        LinearLayout levelDificilLayout = dialog.findViewById(R.id.levelDificil);

        cerrarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Picking a level starts its activity but leaves the dialog open. It closes only through
        // the close icon or a cancel.
        levelFacilLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, Clase7ActivityNivel_1.class);
                context.startActivity(intent);
            }
        });

        levelMedioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, Clase7ActivityNivel_2.class);
                context.startActivity(intent);
            }
        });

        levelDificilLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, Clase7ActivityNivel_3.class);
                context.startActivity(intent);
            }
        });

        // Mostrar el diálogo
        dialog.show();
    }
}
