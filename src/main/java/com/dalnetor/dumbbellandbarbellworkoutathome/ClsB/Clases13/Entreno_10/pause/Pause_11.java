/*
 * Runs a 60-second countdown screen shown before the next workout exercise: it shows the exercise
 * title and animated GIF, and when the countdown ends it plays a whistle, speaks the exercise name
 * and opens the next workout screen. isPaused and isCanceled are shared between the button
 * handlers and the countdown's onTick, which cancels itself on the first tick after either flag is
 * set. timeRemaining carries the last ticked value so the continuar button can rebuild the
 * countdown from where it stopped. onStop and onStart pair up through resumeOnStart so that a
 * countdown still running when the screen is hidden resumes when it comes back. An ad banner is
 * shown unless one of three subscription flags is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.Clase13ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_11 extends AppCompatActivity {

    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Spoken by the left button before it returns to MainActivity10; the other name fields are
     * spoken on finish and by the right button.
     */
    String ejercicio0Name;
    //nuevo timer
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * isPaused stops the countdown at its next tick; isCanceled also marks that the screen is
     * being left, and either flag keeps onStop from arming an automatic resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Last millisUntilFinished seen by a running tick, in milliseconds; the continuar button
     * restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, and consumed once by the next
     * onStart.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //PREFERENCE BLOCK =================================================================================================
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Subscription flags live in this private file, separate from the default preferences that
     * hold the whistle and voice settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor = getPreferenceObject().edit();
        return editor;
    }

    /**
     * A SKU that was never saved reads as false, so the banner is shown by default.
     */
    public boolean getSubscribeItemValueFromPref(String itemSku) {
        return getPreferenceObject().getBoolean(itemSku, false);
    }

    /**
     * commit() writes synchronously, so the value is on disk before this returns.
     */
    public void saveSubscribeItemValueToPref(String itemSku, boolean value) {
        getPreferenceEditObject().putBoolean(itemSku, value).commit();
    }
    //END PREFERENCE BLOCK =================================================================================================



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientation is fixed, so a rotation never recreates the activity and restarts the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        // Both names come from the same string resource, so back and next announce the same text.
        ejercicio0Name = getResources().getString(R.string.barra_m3_9);
        ejercicioName = getResources().getString(R.string.barra_m3_9);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_9);
        ejercicioGif = "barra_m3_9.gif";
        ejercicioVideo = "zQdnfZpEVho";


        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);


        // The GIF asset is read fully into memory and handed to the view as bytes; if the asset
        // can't be opened, the view simply stays empty and setup continues.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        //colorear icono circulo de la parte superior=======

        ImageView imgCircle = findViewById(R.id.ejer11);
        imgCircle.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour with the red resource colour.
        imgCircle.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //icono foto principal ejercicio=====
        ImageView imgClases = findViewById(R.id.image);
        imgClases.setImageResource(R.drawable.clases_b_09);


        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // info button opens the exercise detail screen
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing here means the countdown cancels on its next tick; because isPaused is
                // already true, onStop won't arm a resume, so on return the user must press
                // continuar.
                isPaused = true;
                Intent myIntent = new Intent(Pause_11.this, DetailActCls.class);
                myIntent.putExtra("titulo", title);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                Pause_11.this.startActivity(myIntent);
            }
        });

        //ocultar o mostrar banner =============================================================================================================================

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        //update mAdView (hide or visible)
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    // Reached only when none of the monthly, biyearly or yearly flags is stored as
                    // true.
                    setUpBottomBanner();
                }
            }
        }



        //inicializar ProgressBarAnimation ========================================================================================================================
        TextView tvPausa = (TextView) findViewById(R.id.textPausa);
        tvPausa.setText(R.string.preparate);

        // Holds the user's "pito" (whistle) and "voz" (voice) switches, both read with true as the
        // default.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String editTextValue = "60";

        // The countdown length in seconds; everything below, including the progress scaling,
        // depends on it.
        duration = Integer.parseInt(editTextValue);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite direction as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The TTS manager is set up before the countdown starts because onFinish and the buttons
        // queue speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 seconds times 1000 gives 60000 ms.
        final long millisInFuture = duration * 1000;

        //dialogo boton informacion clase
        ImageView btnInfo = findViewById(R.id.buttonInfoClases);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only the dialog is built here; the countdown stays paused until the continuar
                // button rebuilds it.
                DialogInfoClase9Entreno3 dialodInfo = new DialogInfoClase9Entreno3(Pause_11.this);
            }
        });

        // Ticks every 100 ms; a pause is applied lazily by cancelling inside onTick rather than at
        // the moment the button is pressed.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // If the user has clicked on pause button, the cancel the countdown timer and return to this method
                if (isPaused || isCanceled) {
                    cancel();
                    // If not paused, continue to display timer and progress on the UI
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Converts the remaining milliseconds to a percentage of the duration: with
                    // duration 60 the divisor is 600, so 60000 ms gives 100, 30000 gives 50 and
                    // 600 gives 1.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved only on unpaused ticks, so it holds the time left at the last tick
                    // before a pause.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // es para la voz girando
                if (sharedPref.getBoolean("voz", true)) {
                    //obtener las palabras del audio
                    String sn_go = ejercicioName;
                    ttsManager.initQueue(sn_go);
                }

                progressBar.setProgress(0);

                Intent siguiente = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(siguiente);

                overridePendingTransition(0, 0);//transicion de activity
                // finishAffinity closes this screen and the activities below it in the task, so
                // back from MainActivity11 won't return here.
                finishAffinity();

            }
        }.start();


        //END ProgressBarAnimation ========================================================================================================================



        //buttonCerrar dialog confirmacion=========================
        ImageView btnClose = findViewById(R.id.buttonClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the dialog pauses the countdown; leaving the routine or resuming is
                // decided by the dialog's buttons.
                DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(Pause_11.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                // The chooser lets the user pick a sharing app; the countdown was paused first, so
                // it doesn't run while that app is in front.
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });
        //continuar ==================================================================

        ImageView btnContinuar = findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //siguiente TTS palabra
                if (sharedPref.getBoolean("voz", true)) {
                    //obtener las palabras del audio
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }

                // Restarts the GIF that pause, info, share or close stopped.
                gifImageView.startAnimation(); //iniciar gif

                isPaused = false;
                isCanceled = false;

                // resume the countdown from the remaining time
                long millisInFuture = timeRemaining;

                // The old timer is cancelled so that two timers never update the same views and
                // flags.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first countdown, but it starts from
                // timeRemaining instead of the full duration.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // If the user has clicked on pause button, the cancel the countdown timer and return to this method
                        if (isPaused || isCanceled) {
                            cancel();
                            // If not paused, continue to display timer and progress on the UI
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // es para la voz girando
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            //obtener las palabras del audio
                            String sn_go = ejercicioName;
                            ttsManager.initQueue(sn_go);
                        }

                        progressBar.setProgress(0);

                        Intent siguiente = new Intent(Pause_11.this, MainActivity11.class);
                        startActivity(siguiente);

                        overridePendingTransition(0, 0);//transicion de activity
                        finishAffinity();

                    }
                }.start();


            }
        });

        //PAUSAR =============================================================================
        ImageView btnPausar = findViewById(R.id.pausa);
        // Pause doesn't cancel the timer directly; the running timer sees isPaused within about
        // 100 ms and cancels itself, leaving timeRemaining at its last value.
        btnPausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;


                if (sharedPref.getBoolean("voz", true)) {
                    //obtener las palabras del audio
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }


            }
        });



        //anterior ejercicio =============================================
        ImageView btnLeft = findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the countdown stops and onStop, which runs as this screen
                // leaves, doesn't arm a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    //obtener las palabras del audio
                    String sn_go = ejercicio0Name;
                    ttsManager.initQueue(sn_go);
                }

                Intent siguiente = new Intent(Pause_11.this, MainActivity10.class);
                startActivity(siguiente);
                overridePendingTransition(0, 0);//transicion de activity


                // Only this activity is finished here, unlike the countdown's finish path, which
                // uses finishAffinity.
                finish();

            }
        });
        //Siguiente ejercicio  =============================================
        ImageView btnRight = findViewById(R.id.right);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    //obtener las palabras del audio
                    String sn_go = ejercicioName;
                    ttsManager.initQueue(sn_go);
                }

                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);//transicion de activity
                // Skipping ahead opens the same screen the countdown would open, without the
                // whistle.
                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after onCreate as well, so the GIF restarts each time the screen becomes visible,
        // including the first time.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler to resume: it speaks the resume word when voice is on
            // and rebuilds the countdown from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is stopped and marked for resume; an already
        // paused or cancelled one stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the confirmation dialog instead of leaving, and pauses the countdown the same
        // way the close button does.
        DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(Pause_11.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    //banner botton=================================================

    private void setUpBottomBanner() {

        // The request is tagged with a test-device id before it is built and loaded.
        final AdRequest adRequestBotton = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequestBotton);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }

        });

    }

    //BANER FIN=================================================

    // adview attributes========================================
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's pause, resume and destroy lifecycle to the banner so it can stop
        // and release its work.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Destroy the AdView.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // fin adview ========================================

    //buttonCerrar dialog confirmacion=========================


    private class DialogCerrarRutina {
        /**
         * Builds and shows the confirmation dialog in its constructor; callers only construct it
         * and keep no reference.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent background lets the layout's own shape and corners show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCloseDialog = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            //button close
            buttonCloseDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //button salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // isCanceled is set first so the countdown stays stopped and onStop, which
                    // runs as this screen finishes, doesn't arm a resume; then the routine screen
                    // is opened.
                    isCanceled = true;
                    Pause_11.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno10.class));
                }
            });

            //button continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the dialog doesn't resume anything; the countdown stays paused until
                    // the main continuar button is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


}
