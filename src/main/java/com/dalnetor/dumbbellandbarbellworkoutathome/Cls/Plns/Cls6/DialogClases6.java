package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.C6ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.C6ActN2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.C6ActN3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Level picker for plan 6: a close button and three level rows, each opening its own activity.
 */
public class DialogClases6 {

    /**
     * Building the object shows the dialog at once. The context must be an Activity, since a
     * Dialog needs its window token and startActivity from other contexts requires
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public DialogClases6(final Context context) {
        final Dialog dialog = new Dialog(context);
        // Window features must be requested before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // Transparent window so only the layout's own background and shape show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.dialog_nivel);

        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        LinearLayout levelFacil = dialog.findViewById(R.id.levelFacil);
        LinearLayout levelMedio = dialog.findViewById(R.id.levelMedio);
        LinearLayout levelDificil = dialog.findViewById(R.id.levelDificil);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        levelFacil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is not dismissed here.
                Intent intent = new Intent(context, C6ActN1.class);
                context.startActivity(intent);
            }
        });
        levelMedio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, C6ActN2.class);
                context.startActivity(intent);
            }
        });
        levelDificil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, C6ActN3.class);
                context.startActivity(intent);
            }
        });
        dialog.show();
    }
}
