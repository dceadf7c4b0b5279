/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF from assets,
 * then counts down 40 seconds on a text label and a progress bar. Pausing only sets the isPaused
 * flag, and the running timer cancels itself on its next tick. The continue button starts a fresh
 * timer from the saved timeRemaining. When the countdown ends, or the user taps next, the activity
 * plays an optional whistle and speech and moves to the M9 screen; previous goes to M8. The close
 * and back actions both open an exit dialog, and subscription flags decide whether the banner ad
 * is shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.P;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.Cl2Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.DialogInfoClases2NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P9 extends AppCompatActivity {
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private AdView mBottomBanner;
    /**
     * Name of the private preferences file read by the subscription lookups below; it is separate
     * from the default preferences that hold the "pito" and "voz" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Full countdown length in seconds, used both to build the first timer and to scale the
     * progress bar on every tick.
     */
    private int duration;
    private TextView textView;
    /**
     * Set by pause, info, share, close and back, and by onStop; each timer checks it on its next
     * tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through previous, next or the exit dialog, so that no later tick keeps
     * running the old countdown.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond value seen by an unpaused tick; the continue button restarts the countdown
     * from here.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it stopped a countdown that was running, so onStart can resume that
     * countdown and not one the user paused.
     */
    private boolean resumeOnStart = false;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file can only be read through this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key has never been saved, so the user counts as not subscribed by
     * default.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit() writes to storage synchronously before returning, unlike apply().
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The previous exercise's name is kept only so it can be spoken when the user taps the
        // previous arrow.
        ejercicio0Name = getResources().getString(R.string.z52);
        ejercicioName = getResources().getString(R.string.z60);
        ejercicioDesc = getResources().getString(R.string.Desc_z60);
        ejercicioGif = "z60.gif";
        ejercicioVideo = "dfI5p6mjDFo";

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory and handed to the GIF view; if an IOException
        // occurs, the screen carries on without the animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer = findViewById(R.id.ejer9);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        final ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_02);

        // Final copies let the anonymous click listener below read these values.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        final LinearLayout seeVideo = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown through isPaused; nothing here resumes
        // it, so the user has to press continue when they come back.
        seeVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                isPaused = true;

                Intent ejercicioScreen = new Intent(P9.this, DetailActCls.class);
                ejercicioScreen.putExtra("titulo", titulo1);
                ejercicioScreen.putExtra("desc", desc1);
                ejercicioScreen.putExtra("gif", gif1);
                ejercicioScreen.putExtra("video", video1);
                startActivity(ejercicioScreen);
            }
        });

        //AdBanner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // A true value for any one of the three subscription keys hides the banner; only when all
        // three are false is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        final TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        // The sound and voice switches ("pito", "voz") are read from the default preferences, and
        // both are treated as on when they have never been set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill from the opposite side, so it visually
        // drains as the remaining time drops.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds times 1000 gives 40000 ms for the first countdown.
        final long timer = duration * 1000;

        final ImageView info = findViewById(R.id.buttonInfoClases);
        // The info dialog is shown by its constructor, so creating it is enough; the countdown
        // stays paused afterwards.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;

                DialogInfoClases2NoEquip dialogo1 = new DialogInfoClases2NoEquip(P9.this);
            }
        });

        // First countdown over the full duration, built with a 100 ms tick interval; it starts as
        // soon as the activity is created.
        countDownTimer = new CountDownTimer(timer, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // This check is how pausing works: no other code stops this timer, so a pause
                // takes effect on the next tick after the flag is set.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 maps the remaining time to 0..100; with 40 s, 40000
                    // ms gives 100, 20000 gives 50 and 399 gives 0.
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));

                    // Only updated while running, so after a pause it holds the value from the
                    // last unpaused tick, up to one interval earlier than the moment of the tap.
                    timeRemaining = millisUntilFinished;
                }
            }

            //Sonar un pito y empezar el siguiente ejercicio al acabar el timer
            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                // The next exercise's screen is opened with its animation suppressed, so the
                // routine looks like one continuous screen.
                Intent ejer2 = new Intent(P9.this, com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.w.M9.class);
                startActivity(ejer2);
                overridePendingTransition(0,0);
                // finishAffinity closes every activity in this task below the current one as well,
                // so back navigation cannot return to earlier exercises.
                finishAffinity();
            }
        }.start();

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogo = new DialogCerrarRutina(P9.this);

                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        final ImageView continuar = findViewById(R.id.continuar);
        // Resuming replaces the timer and does not restart it: any old timer is cancelled, and a
        // new one is built from timeRemaining with the same tick and finish logic as the first.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                isPaused = false;

                // Both flags have to be cleared before the new timer starts, or its first tick
                // would see them and cancel at once.
                isCanceled=false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // If the countdown had reached 23500 ms when paused, this timer runs 23500 ms, so
                // the label shows 23 and the bar starts at 58.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent ejer2 = new Intent(P9.this, com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.w.M9.class);
                        startActivity(ejer2);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView stop = findViewById(R.id.pausa);
        // Pausing only stops the GIF and raises the flag; the timer instance stays alive until its
        // next tick cancels it.
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        final ImageView anterior = findViewById(R.id.left);
        // Setting isCanceled as well as isPaused makes sure the countdown left behind by finish()
        // stops on its next tick and does not fire onFinish.
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Going back to the previous screen uses plain finish(), unlike the timer's end,
                // so the rest of the task is kept.
                Intent ejer1 = new Intent(P9.this, com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.w.M8.class);
                startActivity(ejer1);
                overridePendingTransition(0,0);
                finish();
            }
        });

        final ImageView siguiente = findViewById(R.id.right);
        // Skipping ahead speaks this screen's exercise name before opening the next screen, the
        // same as the timer's onFinish does.
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent ejer1 = new Intent(P9.this, com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.w.M9.class);
                startActivity(ejer1);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // On the first start the flag is false, so this only runs after onStop paused a countdown
        // that was running.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by simulating a tap on continue, which also speaks the resume phrase when
            // voice is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown that is already paused or cancelled is left alone, so onStart will not
        // resume something the user paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //Alerta(Dialogo) para terminar la rutina y salir de ella si se toca el boton Atras
    @Override
    public void onBackPressed() {
        // The dialog shows itself from its constructor, and super.onBackPressed is not called, so
        // back never leaves the screen directly.
        DialogCerrarRutina dialogo = new DialogCerrarRutina(this);

        gifImageView.stopAnimation();

        isPaused = true;
    }

    /**
     * addTestDevice registers DEVICE_ID with the ads library as a test device for this request.
     */
    private void setUpBottomBanner() {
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

        // The banner field is assigned in onCreate even when the banner is hidden, so these
        // lifecycle calls still reach the hidden AdView.
        if(mBottomBanner != null) {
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

    //Dialogo para terminar la rutina y salir de ella
    private class DialogCerrarRutina {

        /**
         * Builds the exit dialog and shows it immediately, so callers only have to create an
         * instance; its buttons work on the outer activity's fields.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialogStart = new Dialog(context);
            dialogStart.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogStart.setCancelable(true);
            // The transparent window background lets the layout's own shape show without the
            // default dialog frame.
            dialogStart.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialogStart.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonCerrar = dialogStart.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialogStart.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialogStart.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogStart.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown as cancelled before finishing, so a timer still running
                    // stops on its next tick and does not move on to the next exercise.
                    isCanceled = true;

                    finish();

                    // The exit opens Cl2Act; cancelling the dialog only dismisses it, and the
                    // countdown stays paused until continue is pressed.
                    startActivity(new Intent(getApplicationContext(), Cl2Act.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogStart.dismiss();
                }
            });

            dialogStart.show();
        }
    }
}
