/*
 * Runs one timed exercise screen: it shows the exercise title, an animated GIF from assets and a
 * 40-second countdown with a text readout and a progress bar, then whistles, announces the next
 * exercise by text-to-speech and moves to P5. The flags isPaused and isCanceled are shared by
 * every handler. Buttons and lifecycle callbacks set them, and each timer tick checks them and
 * cancels its own timer once either is true, so a pause takes effect on the next tick. Resuming
 * builds a fresh timer from timeRemaining, which holds the last value a running tick stored. The
 * left and right buttons jump to P4 or P5, and a bottom banner ad loads unless a subscription flag
 * is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.Clase6Nivel2Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.DialogInfoClases6Nivel2Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M4 extends AppCompatActivity {
    /**
     * Preferences file that holds only the subscription flags; the voz and pito sound switches are
     * read from the default preferences in sharedPref instead.
     */
    public  static final String  PREF_FILE  = "MyPrfDB";
    public  static final String  DEVICE_ID  = "899ABEC6DA55F3824DEA401D5FBA9793";
    private SharedPreferences    sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share and close actions and by onStop; a tick that sees it true
     * cancels its own timer.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the exercise; like isPaused it makes the next tick cancel the timer, and
     * the continuar handler clears both flags.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; it starts at 0, only ticks write
     * it, and continuar restarts from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it halted a running timer, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    /**
     * Length of the exercise in seconds; it sets both the starting time and the scale of the
     * progress bar.
     */
    private int duration;
    private GifImageView gifImageView;
    private AdView mBottomBanner;

    //Todo 1: Get Preference instance
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    //Todo 2: Get Preference Editor instance
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }


    //Todo 3: Fetch Subscription from Preference
    public boolean getSubscribeItemValueFromPref(String itemValue) {
        SharedPreferences pref = getPreferenceObject();
        // Returns false when the key was never written, so an unknown plan counts as not
        // subscribed.
        return pref.getBoolean(itemValue, false);
    }


    //Todo 4: Write Subscription to Shared Preference
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously; its boolean result is not checked.
        editor.putBoolean(itemName, value).commit();
    }
    String ejercicioName;
    String ejercicioNext;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);


        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stops the GIF and sets isPaused, so the running timer cancels at its next tick
                // while the info dialog is shown; the dialog object is not kept.
                gifImageView.stopAnimation();

                isPaused = true;

                DialogInfoClases6Nivel2Entreno1 dialogInfoClases = new DialogInfoClases6Nivel2Entreno1(M4.this);
            }
        });
        // Data Ejercicio

        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        ejercicioNext = getResources().getString(R.string.z38);
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory and handed to the GIF view; an IOException is
            // caught and ignored, so the rest of onCreate still runs.
            InputStream imageStream = getAssets().open(ejercicioGif);
            byte[] imageBytes = IOUtils.toByteArray(imageStream);
            gifImageView.setBytes(imageBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so that the anonymous listener below can capture them.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView info = findViewById(R.id.ejer4);
        info.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoL = findViewById(R.id.info);
        infoL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Detener la animación del gif
                gifImageView.stopAnimation();

                isPaused = true;

                // Passes the title, description, GIF asset name and video id to DetailActCls as
                // string extras.
                Intent intent = new Intent(M4.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        // sonido del Pito

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 40 seconds.
        duration = Integer.parseInt("40");


        // permanent banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Verificar Suscripción

        //Todo 6: 1)Check if item is Already subscribed, if It is subscribed
        // value is 'true' else 'false'
        //2)If Monthly, Biyearly or Yearly Item is Subscribed, don't show Banner
        boolean isMonthlySubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        boolean isBiyearlySubscribed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
        boolean isYearlySubscribed = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
        if (isMonthlySubscribed || isBiyearlySubscribed || isYearlySubscribed) {
            mBottomBanner.setVisibility(View.GONE); //hide Bottom Banner
        } else {
            setUpBottomBanner();
        }

        ImageView videoButton = findViewById(R.id.continuar);

        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Reanudar el temporizador
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved remainder; for example, if the last unpaused tick saw
                // 23400 ms, the new timer runs for 23400 ms.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Update the text view with the remaining time
                        if (!isPaused && !isCanceled) {
                            // Whole seconds, truncated: 39950 ms shows 39.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Update the progress bar based on the remaining time
                            int progress = (int) ((millisUntilFinished / (duration * 10)));
                            progressBar.setProgress(progress);
                            // Guardar el tiempo restante antes de cancelar el temporizador
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Stops this timer; timeRemaining keeps the value of the last unpaused
                            // tick.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();


                // Iniciar Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but clicks only arrive after
                    // onCreate has returned.
                    ttsManager.initQueue(sn_weiter);
                }


            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);

        // Detener TimerCountDown
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();


                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                // Only the flag changes here; the timer keeps running until its next tick sees the
                // flag and cancels itself.
                isPaused = true;

            }
        });

        ImageView buttonLeft = findViewById(R.id.left);

        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Cancelar el temporizador
                isPaused = true;
                // Both flags are set so that a tick of the still-running timer cancels it instead
                // of updating the views.
                isCanceled = true;

                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejName = ejercicioName;
                    // Announces pausa followed by this exercise's own name, whereas the right
                    // button and onCountdownFinish announce ejercicioNext.
                    ttsManager.initQueue(pausa + ejName);
                }

                Intent intent = new Intent(M4.this, P4.class);
                startActivity(intent);
                // Passing 0 and 0 turns off the transition animation; finish removes this screen
                // so that going back does not return to it.
                overridePendingTransition(0, 0);
                  finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);

        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejName = ejercicioNext;
                    ttsManager.initQueue(pausa + ejName);
                }

                Intent intent = new Intent(M4.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                  finish();

            }
        });

        /////// Cerrar
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog builds and shows itself in its constructor; the returned object is
                // not kept.
                DialogCerrarRutina videoDialog = new DialogCerrarRutina(M4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text share of a link to the app, sent through a chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });

        // referenciar el timer
        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees, so the bar empties in the reverse direction as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Configurar TTSManager
        ttsManager = new TTSManager();
        // Created after the listeners are registered but before any of them can fire.
        ttsManager.init(this);


        // set up Tiempo

        long durationInMs = duration * 1000;
        // Same tick and finish logic as the continuar timer, starting from the full 40000 ms (40 ×
        // 1000, computed in int and then widened to long).
        countDownTimer = new CountDownTimer(durationInMs, 100) {
            public void onTick(long millisUntilFinished) {
                // Update the text view with the remaining time
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Update the progress bar based on the remaining time
                    int progress = (int) ((millisUntilFinished / (duration * 10)));
                    progressBar.setProgress(progress);
                    // Guardar el tiempo restante antes de cancelar el temporizador
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            // Cleared before the click so that the resume happens once per stop; performClick runs
            // the continuar handler, which rebuilds the timer from timeRemaining.
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is stopped and marked for resume; if the user had already paused,
        // returning to the screen leaves it paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
            // super is not called, so back never closes the screen directly; it pauses and asks
            // through the dialog instead.
            DialogCerrarRutina videoDialog = new DialogCerrarRutina(M4.this);
            gifImageView.stopAnimation();
            isPaused = true;
    }

    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // pito
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());

        }

        // pronunciar el ejercicio siguiente si está habilitado el botón de voz
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejName = ejercicioNext;
            ttsManager.initQueue(pausa + ejName);
        }


        // Ends on P5 in the same way as the right button; no flags are needed because this timer
        // has already finished.
        Intent intent = new Intent(this, P5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
          finish();

    }

    // all ads management

    private void setUpBottomBanner() {
        //bottom banner code
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // addTestDevice marks DEVICE_ID as a test device for this request; both listener callbacks
        // are empty.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {
            }
        });
        //end bottom banner code
    }

    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate, so these checks only guard against findViewById
        // having returned null.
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
        super.onDestroy();

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Its only work is done in its constructor, which builds, wires and shows an exit confirmation
     * dialog; as an inner class it reads and writes M4's fields.
     */
    private class DialogCerrarRutina {


        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back dismisses the dialog.
            dialog.setCancelable(true);
            // Transparent window background so that only the layout's own drawing shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing leaves isPaused set and the GIF stopped; the continuar button is
                    // what resumes the timer.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // finishAffinity closes this activity and those below it in the task that
                    // share its affinity, then Clase6Nivel2Entreno1 is started fresh.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno1.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same as the close icon: it only dismisses, so the exercise stays paused
                    // until continuar is tapped.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
