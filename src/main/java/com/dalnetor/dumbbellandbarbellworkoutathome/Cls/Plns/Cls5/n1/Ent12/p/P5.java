/*
 * Runs one timed exercise step of a workout: it shows the exercise title and looping GIF, counts
 * down 40 seconds on a progress bar, then whistles and/or speaks through TTS according to the
 * "pito" and "voz" preferences and moves on to M5. One countdown at a time drives the screen. The
 * isPaused and isCanceled flags, shared by every button, the back key and the lifecycle methods,
 * make the running timer cancel itself on its next tick. timeRemaining lets the continue button
 * start a fresh timer where the last one stopped. onStop pauses a running countdown and onStart
 * resumes it through that same continue handler, while arrows jump to M4 or M5 and a banner ad
 * loads unless the monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.C5N1E12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.DialogInfoClases5Nivel1Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity for a single exercise; its state lives in fields that the anonymous listeners and
 * timers read and write on the UI thread.
 */
public class P5 extends AppCompatActivity {
    /**
     * Set by pause, info, share, close, back, the arrows and onStop; a tick that sees it true
     * cancels the timer instead of updating the views.
     */
    private boolean isPaused = false;
    /**
     * Marks the step as abandoned (arrows, exit button); together with isPaused it keeps onStop
     * from scheduling an automatic resume.
     */
    private boolean isCanceled = false;

    private GifImageView gifImageView;
    private AdView mBottomBanner;

    private int duration; //segundos
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;

    /**
     * Last millisecond value a live tick reported; the continue button builds its new timer from
     * this, so it stays 0 until the first tick arrives.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown; onStart consumes it once and resumes
     * the timer.
     */
    private boolean resumeOnStart = false;

    private TTSManager ttsManager = null;

    /**
     * Mode 0 passed with this name opens a private preferences file that holds the subscription
     * flags, separate from the default preferences used for sound and voice.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * A new lookup each call; no reference is cached in a field.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Missing keys read as false, so a subscription counts as absent until a true value has been
     * stored under its key.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously, so the flag is on disk before this returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    /**
     * Content of the current exercise; the info and detail screens and the end-of-timer speech all
     * read these.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Name spoken when the user goes back to M4.
     */
    String ejercicio0Name;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog freezes the GIF and sets isPaused, so the countdown stops at its
        // next tick and must be restarted with the continue button.
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel1Entreno12 dialogInfo = new DialogInfoClases5Nivel1Entreno12(P5.this);

            }
        });

        ejercicio0Name = getResources().getString(R.string.z01);

        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        // The asset file name loaded below and also handed to the detail screen.
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for the view; if the open or read throws
        // IOException, setBytes and startAnimation are skipped and setup continues.
        try {
            InputStream ins = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(ins);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints every opaque pixel of the icon solid red and keeps its shape.
        ejer5.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        ///////////////////////////////////////////////////////////////////////////////////ENVIAR



        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;


        // Tapping the info area pauses like the other buttons and passes the four exercise strings
        // to DetailActCls under the keys titulo, desc, gif and video.
        LinearLayout info = findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);

                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);

                startActivity(intent);


            }
        });

//////////////////////////////////////////////////////////////////////////////////P HOME
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The monthly key alone decides whether an ad loads: when it is false the banner is set up
        // whatever the other two keys hold, and when it is true the nested checks only repeat the
        // hiding.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }


        ///////////////////////////////////////////////////////////////////////////////////////////////////CHRONO

        TextView textPrepararSe = findViewById(R.id.textPausa);
        textPrepararSe.setText(R.string.preparate);

        // Default preferences hold the user's "pito" (whistle) and "voz" (voice) switches; both
        // default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // Parsed from a string into whole seconds; it sets the timer length and the progress scale
        // below.
        String NewDuration = "40";
        duration = Integer.parseInt(NewDuration);

        progressBar = findViewById(R.id.progressBar);
        // Flips the bar's drawing so the falling progress value empties toward the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first countdown starts straight away with duration * 1000 = 40000 ms and a 100 ms
        // interval.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long milliseconds) {

                // Reads as: neither flag set. Any pause or cancel makes the next tick stop this
                // timer, leaving timeRemaining at the last live value.
                if (!isPaused && !isCanceled == true) {
                    textView.setText(String.valueOf(milliseconds / 1000));
                    // Scales time left against the full duration: duration * 10 = 400, so 30000 ms
                    // gives 75 and 40000 ms gives 100.
                    int progress = (int) (milliseconds / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = milliseconds;

                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // At the natural end: optional whistle, optional spoken exercise name, an empty
                // bar, then M5 opens without a transition animation.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String EjercicioName = ejercicioName;
                    ttsManager.initQueue(EjercicioName);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                // Anula la transicion
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those beneath it in the task, so M5
                // becomes the only screen left.
                finishAffinity();
            }
        }.start();


        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon behaves like the back key: it shows the exit dialog and pauses
                // the GIF and the countdown.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P5.this);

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


                // Sharing pauses first, so the countdown does not run out while the chooser is in
                // front.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));


            }
        });
//////////////////////////////////////////////////////////////////////////////////////////CONTINUAR
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When voice is on, the resume phrase is spoken before the timer restarts.
                if (sharedPref.getBoolean("voz", true)) {
                    Resources res = getResources();
                    String Wieter = res.getString(R.string.sn_weiter);
                    ttsManager.initQueue(Wieter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Clears both flags and copies timeRemaining before replacing the timer; the old
                // one is cancelled so only one timer ticks at a time.
                long timeleft = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs only for the time that was left; its onTick and onFinish
                // repeat the first timer's logic.
                countDownTimer = new CountDownTimer(timeleft, 100) {

                    public void onTick(long milliseconds) {

                        if (!isPaused && !isCanceled == true) {
                            textView.setText(String.valueOf(milliseconds / 1000));
                            // Progress is still scaled by the full 40 s, so the bar carries on
                            // from where it stood: 20000 ms left gives 50.
                            int progress = (int) (milliseconds / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = milliseconds;

                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {


                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String EjercicioName = ejercicioName;
                            ttsManager.initQueue(EjercicioName);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P5.this, M5.class);
                        startActivity(intent);
                        // Anula la transicion
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
/////////////////////////////////////////////////////////////////////////////////////////PAUSA
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pause stops the GIF and sets the flag; the countdown cancels itself on its next
                // tick and is resumed only by the continue button.
                gifImageView.stopAnimation();
                isPaused = true;


                Resources res = getResources();

                if (sharedPref.getBoolean("voz", true)) {
                    String Pause = res.getString(R.string.sn_pause);
                    ttsManager.initQueue(Pause);
                }

            }
        });

///////////////////////////////////////////////////////////////////////////////ANTERIOR
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags stop the live timer at its next tick and keep onStop from scheduling
                // a resume for this screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String Ejer0Name = ejercicio0Name;
                    ttsManager.initQueue(Ejer0Name);
                }

                // Opens M4 and finishes only this activity, unlike the timer's end, which uses
                // finishAffinity.
                Intent intent = new Intent(P5.this, M4.class);
                startActivity(intent);
                // Anula la transicion
                overridePendingTransition(0, 0);
                finish();

            }
        });
////////////////////////////////////////////////////////////////SIGUIENTE
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skipping ahead stops the timer the same way as going back, but it speaks
                // ejercicioName before opening M5.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {


                    String Ejer2Name = ejercicioName;
                    ttsManager.initQueue(Ejer2Name);
                }

                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                // Anula la transicion
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    /**
     * Also runs right after onCreate, when resumeOnStart is still false and nothing is clicked.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();


        // Resumes through the continue button's handler, so the resume phrase is spoken and a new
        // timer starts from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resuming; one the user paused
        // stays paused when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // The animation stops here as well. A running countdown was paused above, so it cannot move
        // on to M5 while this screen is hidden.
        gifImageView.stopAnimation();

    }

    //Controlador del boton back
    @Override
    public void onBackPressed() {
        // Back never leaves directly: it shows the exit dialog and pauses, and dismissing the
        // dialog does not restart the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds and shows the exit dialog in its constructor; callers create an instance only for
     * that side effect and keep no reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {


            final Dialog dialog = new Dialog(context);


            // Quita title bar
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back closes it just like the two dismiss
            // buttons, with the timer left paused.
            dialog.setCancelable(true);

            // Color de fondo
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Inflado del layout
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            // These view ids must exist in dialog_cerrar_rutina, or the setOnClickListener calls
            // below throw NullPointerException.
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Exit marks the step cancelled, finishes this activity and opens the workout's
            // C5N1E12 screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N1E12.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            dialog.show();
        }
    }


    /////////////////////////////////////////////////////////////////////////////////PAra P Home
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    private void setUpBottomBanner() {
        // addTestDevice registers the device id constant as a test device for this ad request; the
        // banner then loads it.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so a successful or closed ad changes nothing on screen.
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
        // Forwards the activity's resume, pause and destroy to the AdView so the banner follows
        // the same lifecycle; the null check matters only if the layout lacks the banner view.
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
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
