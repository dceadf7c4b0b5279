/*
 * Shows a timed rest screen before one workout exercise, with the exercise title, an animated GIF,
 * a detail link, an optional ad banner, a voice prompt and a 60-second countdown. When the
 * countdown ends it plays a whistle and speaks the exercise name, depending on user settings, then
 * opens MainActivity9 and closes the activities beneath it. The isPaused and isCanceled flags,
 * timeRemaining and countDownTimer are shared by the timer callbacks, the buttons and the
 * lifecycle methods. Pausing only sets a flag that makes the next tick cancel the timer, and
 * resuming builds a fresh timer from the last recorded remaining time.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.Clase9ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {
    String ejercicioName;

    String ejercicio0Name;

    /**
     * Milliseconds left as of the most recent accepted tick; the continue button and onStart
     * restart the countdown from this value.
     */
    private long timeRemaining = 0;  // Agregado para almacenar el tiempo restante
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop when the countdown was still running, so that onStart resumes it
     * automatically.
     */
    private boolean resumeOnStart = false;
    /**
     * Default app preferences holding the "pito" (whistle) and "voz" (voice) switches, both read
     * with a default of true; subscription flags live in the separate PREF_FILE store.
     */
    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;


    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private GifImageView gifImageView;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private TTSManager ttsManager = null;

    private boolean isPaused = false;

    private boolean isCanceled = false;


    // Variables para las Preferencias

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, which counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    /**
     * commit writes synchronously, so the value is on disk before this returns.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is locked to portrait, which also avoids the activity being recreated by
        // rotation while the timer runs.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        // Both name fields get the same string resource; the left button speaks the first and the
        // right button and timer end speak the second.
        ejercicio0Name = getResources().getString(R.string.barra_m8_9);
        ejercicioName = getResources().getString(R.string.barra_m8_9);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_9);
        ejercicioGif = "barra_m8_9.gif";
        ejercicioVideo = "psuFzZ1UwhE";

        //TITULOOO
        final TextView txt_titulo = findViewById(R.id.titulo);
        txt_titulo.setText(ejercicioName);

        // MOSTRATR GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read from the assets folder into a byte array. If the asset cannot be opened,
        // the exception is swallowed and the view stays empty while the screen keeps working.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }




        ImageView ejer_icon = findViewById(R.id.ejer9);
        ejer_icon.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its pixels with the red colour resource,
        // tinting it.
        ejer_icon.setColorFilter(ContextCompat.getColor(this.getApplicationContext(),


                R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //IMAGEN DE LA CLASE
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        //INFO

        final String titulo;
        // Final locals copy the detail values so the anonymous click listener below can capture
        // them.
        final String desc;
        final String gif;
        final String video;

        titulo = ejercicioName;
        desc = ejercicioDesc;
        gif = ejercicioGif;
        video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);

        // Opening the detail screen stops the GIF and sets isPaused, so the countdown cancels
        // itself on its next tick and must be resumed with the continue button.
        info.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_9.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);


            }
        });


        // ADMOB
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //Activamos o Quitamos Banner dependiendo de la Suscripcion

        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // If any of the monthly, biyearly or yearly subscription flags is true the banner is
            // hidden and never loaded; ads are requested only when all three are false.
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            // Check For Biyearly Item
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // Check For Yearly Item
            mBottomBanner.setVisibility(View.GONE);
        } else {
            // Load Ads If user not subscribed
            setUpBottomBanner();
        }



        // FIN ADMOB


        /// CONTATOR DE TIEMPO Y TEXTO ///

        // Tiempo
        TextView text = (TextView) findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        // Shared Preferences

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this); // No tocar


        // Rest length in seconds; it sets the total countdown, 60 × 1000 = 60000 ms, and the
        // divisor used for the progress percentage.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors it, so the shrinking progress value is drawn
        // from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);




        ///  FUNCIÓN VOZ
        ttsManager = new TTSManager();

        // The speech manager is initialised here, before any timer callback or button can queue
        // speech through it.
        ttsManager.init(this);


        ///  PROMTT DE PREPARAR //
        long cuentaAtras = (duration ) * 1000;


        /// BOTON INFO CLASE ///
        ImageView info_clase = findViewById(R.id.buttonInfoClases);
        // Like the other info button, this pauses the countdown before showing the class
        // information dialog.
        info_clase.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {


                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase9Entreno11(Pause_9.this);

            }
        });

        ///// COUNT DOWN TIMER /////
        countDownTimer = new CountDownTimer(cuentaAtras, 100) {
            // Ticks are requested every 100 ms, and each accepted tick updates the label, the bar
            // and timeRemaining together.
            @Override // Contador de tiempo

            public void onTick(long millisUntilFinished) {
                    // Any pause or cancel request takes effect here: the first tick after the flag
                    // is set stops the timer instead of updating the display.
                    if (!isPaused && !isCanceled) { // Agregar una verificación para el estado de cancelación
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Dividing by duration × 10 maps milliseconds onto 0 to 100; for example
                        // 30000 / (60 × 10) = 50, and the full 60000 gives 100.
                        int percentage = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(percentage);
                        // Saved so that a later resume continues from this point rather than from
                        // the full duration.
                        timeRemaining = millisUntilFinished;
                    } else {
                        cancel();
                    }
                }





            @Override
            public void onFinish() {

                // The whistle and the spoken exercise name each follow their own setting, so
                // either, both or neither may play.
                boolean whistle = sharedPref.getBoolean("pito", true);
                if (whistle) {
                    SoundPool.playWhistle(getApplicationContext());     // el SoundPool es para el pito

                }


                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {

                    String ejercicio = ejercicioName ;
                    ttsManager.initQueue(ejercicio);
                }


                progressBar.setProgress(0);

                // The next screen is opened with no transition animation, so the switch looks
                // instantaneous.
                Intent nextWSlideIntent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(nextWSlideIntent);
                Pause_9.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so back from
                // the next screen does not return here.
                finishAffinity();

            }
        }.start();


        ///  BOTON CERRAR RUTINA - SALIR TODAS ACTIVITIES REFRESH MAIN ACTIVITY - Y CERRAR DIALOGO CERRAR ACTIVITY ///
        ImageView Bstop = findViewById(R.id.buttonClose);
        // Both the close button and the back button open the exit dialog and pause the countdown.
        Bstop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new DialogCerrarRutina(Pause_9.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        // BOTON COMPARTIR
        ImageView Bshare = findViewById(R.id.buttonShare);
        // Sharing pauses the countdown and opens the system chooser with a plain-text message
        // holding the app's store listing.
        Bshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;


                // Compartir
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });


        ////   BOTON CONTINUAR   ////
        ImageView continuar = findViewById(R.id.continuar);
        // Resumes the rest period by clearing both flags and starting a new timer for the saved
        // remaining time. The callbacks of the new timer repeat the original ones, so the display
        // and end-of-rest behaviour stay identical.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {

                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Read before the old timer is cancelled so the value cannot change while the new
                // timer is being set up.
                long remainingTime = timeRemaining;

                // Cancelling any earlier timer keeps two timers from ticking at the same time and
                // both firing onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) { // Agregar una verificación para el estado de cancelación
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int percentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percentage);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        boolean whistle = sharedPref.getBoolean("pito", true);
                        if (whistle) {
                            SoundPool.playWhistle(getApplicationContext());     // el SoundPool es para el pito

                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio =  ejercicioName ;
                            ttsManager.initQueue(ejercicio);
                        }

                        progressBar.setProgress(0);

                        Intent nextWSlideIntent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(nextWSlideIntent);
                        Pause_9.this.overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();


            }
        });

/// PAUSA ///
        ImageView pausa = findViewById(R.id.pausa);
        // Pausing stops the animation and sets the flag; the timer itself is cancelled by its own
        // next tick.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {

                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }


            }
        });


        /// IZQUIERDA ///
        ImageView left = findViewById(R.id.left);
        // Going back sets isCanceled as well as isPaused, so no stale tick can update this screen.
        // It then announces the previous exercise, opens MainActivity8 and finishes only this
        // activity.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true; // Establecer el estado de cancelación

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {

                    String ejercicio = ejercicio0Name ;
                    ttsManager.initQueue(ejercicio);
                }



                Intent nextWSlideIntent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(nextWSlideIntent);
                Pause_9.this.overridePendingTransition(0, 0);
                finish();


            }
        });


        /// DERECHA ///
        ImageView right = findViewById(R.id.right);
        // Skipping forward does what the timer's end does, minus the whistle and the progress
        // reset, and uses finish rather than finishAffinity.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                isPaused = true;
                isCanceled = true; // Establecer el estado de cancelación

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {

                    String ejercicio = ejercicioName ;
                    ttsManager.initQueue(ejercicio);
                }



                Intent nextWSlideIntent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(nextWSlideIntent);
                Pause_9.this.overridePendingTransition(0, 0);
                finish();


            }
        });


    }



// LÓGICA GIF

    @Override
    protected void onStart() {
        super.onStart();

        gifImageView.startAnimation();
        // The flag is cleared before the programmatic click so the resume runs once per stop; the
        // click also speaks the resume prompt when voice is enabled.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for automatic resume; one paused or
        // cancelled by the user stays stopped after the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }



/// LÓGICA CERRAR RUTINA - SABER CUANDO CLICAMOS EL BOTON BACK DE LA TABLET - CERRAR DIALOGO CERRAR RUTINA - SALIR TODAS ACTIVITIES - REFRESH MAIN ACTIVITY ///

    @Override
    public void onBackPressed() {

        // The back key never leaves directly; it opens the exit dialog and pauses the countdown.
        new DialogCerrarRutina( Pause_9.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds and shows the exit confirmation dialog entirely in its constructor, so creating an
     * instance is enough to display it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means the back key or a tap outside dismisses the dialog, with the same
            // effect as the close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);


            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }


            });

            // Leaving marks the countdown as cancelled, finishes this screen and opens the class
            // screen for this workout.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    isCanceled = true;

                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno11.class));
                }
            });

            // Dismissing leaves the countdown paused; the user resumes it with the screen's
            // continue button.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();


                }
            });

            dialog.show();
        }


    }


    //ADMOB

    private void setUpBottomBanner() {

        // The request registers the device ID constant as a test device before loading the banner;
        // the attached listener ignores both load and close events.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }

        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Each lifecycle call is forwarded to the banner only when the reference is non-null,
        // matching pause, resume and release of the ad view to the activity's own lifecycle.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }


}
