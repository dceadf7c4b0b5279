package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent4.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent4.C5N3E4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent4.DialogInfoClases5Nivel3Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent4.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent4.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Timed screen for one exercise: a 20-second countdown that moves to P7 when it finishes, with
 * arrows to P6 or P7, pause and resume, and an exit dialog.
 */
public class M6 extends AppCompatActivity {

    // Shared Preferences
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    private ProgressBar progressBar;

    // TTS object
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;

    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;
    private int duration;

    // AdMod Test DeviceID
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private TextView textView;

    private AdView mBottomBanner;

    /**
     * Mode 0 is MODE_PRIVATE. This store holds the subscription flags, while the "voz" and "pito"
     * switches are read from the default preferences in sharedPref.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously, so the flag is on disk before this returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value){
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );

        setContentView(R.layout.activity_clase_ejercicio_tabata);




        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel3Entreno4 dialogInfoClases = new DialogInfoClases5Nivel3Entreno4(M6.this);
            }
        });



        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";

        ejercicioNext = getResources().getString(R.string.z52); // Poner Siguiente Ejercicio


        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);  // Poner Imagen General


        TextView ejercicio = (TextView) findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);



        // GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Load the GIF
        InputStream inputStream = null;
        // The whole GIF asset is read into memory before it is shown. On an IOException the view
        // stays without an image and the rest of the screen still works.
        try {
            inputStream = getAssets().open(ejercicioGif);

            byte[] imageBytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(imageBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }


        // Info
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;


        // Poner Icon
        ImageView ejer6 = (ImageView) findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_tool_8);

        // INFO
        LinearLayout button_Info = (LinearLayout) findViewById(R.id.info);
        button_Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(M6.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });






        // Load saved preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds. Every timer and progress calculation below is derived from
        // this value.
        duration = Integer.parseInt("20");

        // Find views
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The flag is read from PREF_FILE under the key that SubsActivity defines. The banner is
        // requested only in the else branch.
        if(getSubscribeItemValueFromPref(com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity.monthlyId)){
            // Hide ad
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }



        // Handle confirm button click (start timer)

        ImageView start = (ImageView) findViewById(R.id.continuar);

        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long remaining = timeRemaining; // Resume from the remaining time
                // This starts a new timer from timeRemaining, which only the last tick before the
                // pause updated. Up to one 100 ms step can be lost on each pause and resume.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100){

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing does not stop the timer at once. It is cancelled on its next
                        // tick, within 100 ms, and the display keeps its last value.
                        if (!isPaused && !isCanceled) {

                            // Timer
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // progressBar
                            int progress = (int) (millisUntilFinished / (M6.this.duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                        } else {
                            cancel(); // Deten el temporizador si isPaused es verdadero
                        }

                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Check preferences to see if user wants voice or not
                if (sharedPref.getBoolean("voz", true)) {
                    // Speech defaults to on when "voz" has never been set. The same default
                    // applies to every spoken prompt in this screen.
                    String texto = getResources().getString(R.string.sn_weiter);
                    // Use TTS to vocalise text
                    ttsManager.initQueue(texto);
                }
            }
        });



        // Handle pause button click (pause timer)
        ImageView pause = (ImageView) findViewById(R.id.pausa);

        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Check preferences to see if user wants voice or not
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);

                    // Use TTS to vocalise text
                    ttsManager.initQueue(texto);
                }
                isPaused = true; // Establece isPaused en verdadero cuando se presiona el botón de pausa
            }
        });




        // Left
        ImageView left = (ImageView) findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Set isPaused to true to pause the timer
                isPaused = true;
                // isCanceled is set as well as isPaused, so the running countdown cancels itself
                // on its next tick and cannot reach onCountdownFinish after this screen has moved
                // on.
                isCanceled = true;
                // Check preferences to see if user wants voice or not
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa)+ejercicioName;
                    // Use TTS to vocalise text
                    ttsManager.initQueue(texto);
                }

                // Start previous ejercicio
                Intent intent = new Intent(M6.this, P6.class);
                startActivity(intent);

                // Remove activity transition to avoid screen flickering
                overridePendingTransition(0, 0);

                // Finishing here keeps exercises from piling up on the back stack.
                finish();
            }
        });



        // right
        ImageView right = (ImageView) findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Set isPaused to true to pause the timer
                isPaused = true;
                isCanceled = true;
                // Check preferences to see if user wants voice or not
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa)+ejercicioNext;
                    // Use TTS to vocalise text
                    ttsManager.initQueue(texto);
                }

                // Start next ejercicio
                Intent intent = new Intent(M6.this, P7.class);
                startActivity(intent);

                // Remove activity transition to avoid screen flickering
                overridePendingTransition(0, 0);

                finish();
            }
        });


        // Handle close button click (close activity)
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so creating the object is enough.
                DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(M6.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });



        // Handle share button click (share app link)
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;


                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String mensaje = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, mensaje);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // Progress bar object
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar empty in the opposite direction as the value
        // drops.
        progressBar.setRotation(180);



        // Text view object
        textView = (TextView) findViewById(R.id.timer);

        // Create an instance of TTSManager
        ttsManager = new TTSManager();
        // The listeners above only use ttsManager when clicked, after this assignment. The
        // countdown below is created only after textView, progressBar and ttsManager are set,
        // because its callbacks use them.
        ttsManager.init(M6.this);

        // 20 s becomes 20000 ms.
        long totalMillis = duration * 1000;
        // CountDownTimer class is responsible for processing the countdown

        countDownTimer = new CountDownTimer(totalMillis, 100){

            // Called on every 100ms, calculate % for progress bar and update its progress.
            // Also, update timer textview and set time remaining
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    // Integer division truncates, so 19999 ms shows "19" and the last second shows
                    // "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With a 20 s duration the divisor is 200: 20000 ms gives 100, 10000 ms gives
                    // 50 and anything under 200 ms gives 0. This scaling only yields 0 to 100
                    // because totalMillis is duration * 1000.
                    int progress = (int) (millisUntilFinished / (M6.this.duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                } else {
                    cancel(); // Deten el temporizador si isPaused es verdadero
                }
            }

            // When the countdown finishes, vocalise text and start new activity.
            // We close current activity to prevent wrap-around ejercicios (back press).
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

    }



    // animate the animation (gif)
    @Override
    protected void onStart() {
        // The animation follows visibility and restarts when the screen comes back.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    // stop animation (gif)
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Desplegar Menu de seguridad "Terminar Rutina"
        DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(M6.this);
        // Back opens the exit dialog instead of leaving, and the exercise pauses while it is open.
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Runs only when a countdown completes without being cancelled. The order is whistle, then
     * speech, then the switch to P7.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        //On va siffler s'il y a sonore allumé
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // Check preferences to see if user wants voice or not
        if (sharedPref.getBoolean("voz", true)) {
            String texto = getResources().getString(R.string.pausa)+ejercicioNext;
            // Use TTS to vocalise text
            ttsManager.initQueue(texto);
        }


        // Start next ejercicio
        Intent intent = new Intent(M6.this, P7.class);
        // Next exercise in the sequence. The right arrow opens the same screen.
        startActivity(intent);

        // Remove activity transition to avoid screen flickering
        overridePendingTransition(0, 0);

        // The screen closes so back does not return to an exercise that is already finished.
        finish();
    }


    // This is a confirmation dialog that is shown when user presses the close button.
    // Executing activity is closed if user exits the dialogue
    private class DialogCerrarRutina {
        /**
         * Transparent background with no title, so only the custom layout is visible. Tapping
         * outside, the close icon or "continue" only dismisses the dialog. The exercise stays
         * paused until start is pressed.
         */
        private DialogCerrarRutina(final Context mContext) {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView btnno = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnsi = (Button) dialog.findViewById(R.id.buttonSalir);
            Button button_continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            btnno.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnsi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Prevents the countdown from running onCountdownFinish while the activity is
                    // closing.
                    isCanceled = true;
                    // Closes every activity in this task below this one, then opens the C5N3E4
                    // screen as the new starting point.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E4.class));
                }
            });

            button_continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    // Initialise our Ad
    private void setUpBottomBanner() {

        // Only the device with DEVICE_ID receives test ads. Other devices get normal ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Optional
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Do something after loading ad if needed
            }

            @Override
            public void onAdClosed() {
                // Do something after ad has been closed if needed
            }
        });
        // Ad setup ends
    }

    // AdMob required lifecycle methods
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();}
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();}
    }
}
