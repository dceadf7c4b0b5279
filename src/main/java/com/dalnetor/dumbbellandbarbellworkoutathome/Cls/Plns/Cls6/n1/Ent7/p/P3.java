/*
 * Runs one 40-second exercise step. onCreate loads the exercise text and GIF, starts a countdown
 * that updates a seconds label and a progress bar every 100 ms, and wires the buttons. Pause,
 * info, share and close set isPaused, which makes the next tick cancel the timer while
 * timeRemaining keeps the last ticked value; the continue button then builds a fresh timer from
 * that value. onStop and onStart use the same flags, through resumeOnStart, to halt and restart a
 * running countdown. When time runs out or an arrow is pressed, whistle and voice cues follow the
 * default preferences and the next or previous screen opens, and a banner ad is shown unless a
 * stored subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent7.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent7.Clase6Nivel1Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent7.DialogInfoClases6Nivel1Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent7.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent7.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Screen for one timed exercise: it plays the exercise GIF from assets and counts down 40 seconds,
 * then opens M3. The left and right arrows open M2 and M3 right away. Pausing and cancelling work
 * through the isPaused and isCanceled flags, which each tick checks.
 */
public class P3 extends AppCompatActivity {

    /**
     * Name of the preferences file that holds subscription flags, read by getPreferenceObject and
     * written by saveSubscribeItemValueToPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TextView textView;

    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    /**
     * Countdown length in seconds; onTick also uses it to turn the remaining milliseconds into a
     * progress value.
     */
    private int duration;

    /**
     * Set by every control that interrupts or leaves the exercise; a tick that sees it cancels its
     * own timer, so the countdown stops at the next tick.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is left (arrows or the exit button); like isPaused it stops ticks,
     * and it also keeps onStop from scheduling an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick; the continue button starts its new timer
     * from this value. It stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop itself paused a running countdown, so onStart knows to resume it; a
     * pause made by the user leaves it false.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    // region Purchase



    private android.content.SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; the application context is used, so every screen reading
        // PREF_FILE reaches the same file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private android.content.SharedPreferences.Editor getPreferenceEditObject() {
        android.content.SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String subscribeName) {
        android.content.SharedPreferences pref = getPreferenceObject();

        // A flag that was never written reads as false, so an unknown subscription id counts as
        // not subscribed.
        Boolean subscribePref = pref.getBoolean(subscribeName, false);
        return subscribePref;
    }

    public void saveSubscribeItemValueToPref(String subscribeName, boolean value){
        android.content.SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(subscribeName, value);
        // commit writes synchronously and returns only after the value is stored, unlike apply.
        editor.commit();
    }

    // endregion


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before the info dialog opens; nothing here resumes, so the countdown
                // waits for the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno7(P3.this);
            }
        });


        // ejercicio0Name is spoken when going back with the left arrow; ejercicioName titles this
        // screen and is spoken when moving forward or when time runs out.
        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";

        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);

            // GifImageView takes raw bytes, so the whole asset is read into memory; if it can't be
            // opened the catch leaves the view without a GIF and the rest of the screen still
            // runs.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        ImageView ejercicios = (ImageView) findViewById(R.id.ejer3);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour with colorRojo.
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        LinearLayout lInfoGif = (LinearLayout) findViewById(R.id.info);

        lInfoGif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P3.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any one of the three stored subscription flags hides the banner; an ad is requested only
        // when all three read false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            // View advertisements.
            setUpBottomBanner();
        }


        TextView preparate = (TextView) findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 40 seconds, so the timer below runs 40 * 1000 = 40000 ms with a tick every 100 ms.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Inicia la barra de progreso al la inversa
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Initialised before the countdown starts, since onFinish and the buttons queue speech
        // through it.
        ttsManager = new TTSManager();
        ttsManager.init(P3.this);

        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates: 39950 ms shows 39, and the label reads 0 during
                    // the last second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 400, so the remaining milliseconds map onto 0 to 100: 40000
                    // gives 100, 20000 gives 50, 399 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // empieza nuevo ejercicio
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String message = ejercicioName;
                    ttsManager.initQueue(message);
                }

                progressBar.setProgress(0);
                Intent nuevoEjercicio = new Intent(P3.this, M3.class);
                P3.this.startActivity(nuevoEjercicio);
                P3.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so Back from M3 does not return here.
                P3.this.finishAffinity();
            }
        }.start();


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog offers only exit or dismiss; dismissing does not resume, so the timer
                // stays paused until continue is pressed.
                new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView shareImg = (ImageView) findViewById(R.id.buttonShare);
        shareImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Create the intent with the action 'ACTION_SEND'
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                // Start the chooser activity
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });


        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(message);
                }

                // Both flags are cleared before the new timer starts, otherwise its first tick
                // would cancel it.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long milisegundos = timeRemaining;

                // The old timer is cancelled first so two timers never tick together and both
                // write timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but started from the saved
                // remaining time: pausing at 25400 ms resumes with 25400 ms left, and the bar
                // continues from 25400 / 400 = 63.
                countDownTimer = new CountDownTimer(milisegundos, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // empieza nuevo ejercicio
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String message = ejercicioName;
                            ttsManager.initQueue(message);
                        }
                        progressBar.setProgress(0);
                        Intent nuevoEjercicio = new Intent(P3.this, M3.class);
                        P3.this.startActivity(nuevoEjercicio);
                        P3.this.overridePendingTransition(0, 0);
                        P3.this.finishAffinity();
                    }
                }.start();
            }
        });


        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pausing only sets the flag; the running timer cancels itself on its next tick
                // and timeRemaining keeps the value the continue button will use.
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);
                }
            }
        });


        ImageView izquierda = (ImageView) findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the running timer at its next tick and, through
                // isCanceled, keeps onStop from marking it for resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String message = ejercicio0Name;
                    ttsManager.initQueue(message);
                }
                Intent atras = new Intent(P3.this, M2.class);
                P3.this.startActivity(atras);
                P3.this.overridePendingTransition(0, 0);
                // Unlike onFinish, plain finish is used here, so activities below this one stay in
                // the back stack.
                P3.this.finish();
            }
        });


        ImageView derecha = (ImageView) findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String message = ejercicioName;
                    ttsManager.initQueue(message);
                }
                Intent adelanta = new Intent(P3.this, M3.class);
                P3.this.startActivity(adelanta);
                P3.this.overridePendingTransition(0, 0);
                P3.this.finish();
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // This restarts the animation and resumes a countdown that onStop paused. One the user
        // paused stays paused until the continue button is pressed.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Goes through the continue button's listener, so a resume after onStop starts from
            // timeRemaining and also speaks the continue phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is paused here; one already paused or cancelled
        // is left alone so onStart does not restart it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly instead of waiting for the next tick's flag check.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back opens the same exit dialog as the close button instead of leaving the screen.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building the object creates and shows the exit dialog; callers keep no reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // ColorDrawable(0) is fully transparent, so only the layout's own background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);


            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marks the run as ended so pending ticks cancel and onStop does not arrange a
                    // resume.
                    isCanceled = true;

                    P3.this.finish();
                    // finish only schedules the close of this activity, so the launch that follows
                    // still happens.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno7.class));
                }
            });


            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Sets up the bottom banner.
     */

    private void setUpBottomBanner(){
        // Builds a request that lists DEVICE_ID as a test device, then loads it into the banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    /** Called when returning to the activity. */
    @Override
    public void onResume() {
        super.onResume();
        // AdView.resume, pause and destroy follow the activity lifecycle; each call is guarded
        // against a null banner.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity. */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
