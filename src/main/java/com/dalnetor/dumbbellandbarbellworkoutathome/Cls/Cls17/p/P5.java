/*
 * Runs one timed exercise step: it shows an exercise title and an animated GIF read from assets,
 * counts down 25 seconds on a text view and a progress bar, and then starts M5 after an optional
 * whistle and spoken exercise name. The fields isPaused, isCanceled and timeRemaining are shared
 * by the countdown callbacks and the button handlers. The handlers only set the flags, and the
 * running timer cancels itself on its next tick when it sees them; Continue then builds a new
 * timer from timeRemaining. onStop and onStart pause and resume a running countdown, and a bottom
 * banner ad loads unless a stored subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls17.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls17.Cl17Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls17.DialogInfoClases17NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls17.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls17.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {
    /**
     * Default shared preferences, read for the "pito" (whistle) and "voz" (voice) switches, both
     * treated as on when absent; this is a different file from PREF_FILE, which holds the
     * subscription flags.
     */
    private SharedPreferences sharedPref;
    String ejercicioGif;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicio0Name;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it also scales the progress value, so changing it changes both
     * the start time and the progress divisor.
     */
    private int duration;
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;
    private TTSManager ttsManager = null;

    // shared pref file
    public static final String PREF_FILE = "MyPrfDB";

    // Device id
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;
    /**
     * Read by every timer tick: once true, the running timer cancels itself on the next tick,
     * leaving timeRemaining at the last value it saw.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen through navigation or the exit dialog, so that onStop does not
     * mark the countdown for resuming.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was not paused; Continue restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so that onStart can restart that
     * countdown once.
     */
    private boolean resumeOnStart = false;


    /**
     * Mode 0 is MODE_PRIVATE; the application context is used, so the same file is shared across
     * activities.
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
     * A key that was never stored reads as false, so the user counts as not subscribed until a
     * flag has been saved.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously, so the value is on disk before the method returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    /**
     * Wires up the whole screen and starts the first countdown right away; every handler set here
     * shares the same flags and the countDownTimer field.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //ejercicio previo
        ejercicio0Name = getResources().getString(R.string.z84);


        // The title, description, GIF asset name and video id are all copied into the info
        // screen's intent below.
        ejercicioName = getResources().getString(R.string.z88);
        ejercicioDesc = getResources().getString(R.string.Desc_z88);
        ejercicioGif = "z88.gif";
        ejercicioVideo = "rOk4p4_Rjdc";

        // The layout is shared with other steps; here ejer8 through ejer15 are hidden and ejer5 is
        // set to the exercise icon tinted with colorRojo.
        ejer8 = findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);

        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);

        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);

        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView t = findViewById(R.id.titulo);
        t.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory for GifImageView; if it cannot be opened, the
            // exception is swallowed and the view stays empty while the timer still runs.
            final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView dumbell = findViewById(R.id.ejer5);
        dumbell.setImageResource(R.drawable.ic_ejercicios);
        dumbell.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagenEjercicio = findViewById(R.id.image);
        imagenEjercicio.setImageResource(R.drawable.clases_17);

        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout infoEjer = findViewById(R.id.info);
        // Opening the info screen pauses the countdown. Because isPaused is already true when
        // onStop runs, resumeOnStart is not set, so on return the user must press Continue.
        infoEjer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P5.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);

            }
        });

        // get bottom banner ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Check if it subscribed or not
        boolean monthlySubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        // Any one of the three subscription flags hides the banner; the ad is requested only when
        // all three are false or missing.
        if (monthlySubscribed) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            boolean biMonthlySubscribed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (biMonthlySubscribed) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                boolean yearlySubscribed = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (yearlySubscribed) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 25 seconds, which becomes 25000 ms below.
        duration = Integer.parseInt("25");
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so the falling progress value shrinks it from the
        // opposite end.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        int d = duration;
        // d * 1000 is int arithmetic before widening to long; at 25 seconds that is 25000.
        long milliseconds = d * 1000;

        ImageView buttonRules = findViewById(R.id.buttonInfoClases);
        buttonRules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Building the object is enough, since any dialog it shows would come from its
                // constructor; the countdown stays paused until Continue is pressed.
                DialogInfoClases17NoEquip dialogInfoNoEquip = new DialogInfoClases17NoEquip(P5.this);
            }
        });

        // start CountDownTimer for auto-start

        countDownTimer = new CountDownTimer(milliseconds, 100) {

            // Ticks every 100 ms. A paused or canceled state stops the timer from inside its own
            // callback instead of from the handlers that set the flags.
            public void onTick(long millisUntilFinished) {

                if (isPaused  || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration * 10 = 250, so 25000 ms left gives 100, 12500 gives
                    // 50, and values under 250 give 0, making the progress a percentage of the
                    // time left.
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                }
            }

            // Reached only if no tick saw a pause or cancel flag before the time ran out.
            public void onFinish() {

                // Both switches default to true, so the whistle and the voice play unless the user
                // has turned them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String txtVoz = ejercicioName;
                    ttsManager.initQueue(txtVoz);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the activities below it in the same task
                // affinity, so Back from M5 does not return here.
                finishAffinity();
            }
        }.start();


        //PANTALLA DE CIERRE
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog shows itself from its constructor; the countdown is paused while it
                // is open, and closing it without exiting leaves the countdown paused.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;



            }
        });

        //COMPARTIR APP
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));


            }
        });

        //BOTON CONTINUAR
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue is also triggered by onStart through performClick, so the spoken cue
                // plays on automatic resumes too.
                if (sharedPref.getBoolean("voz", true)) {
                    String txtVoz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(txtVoz);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is canceled first so that two timers cannot tick at once and both
                // reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The callbacks repeat the first timer's logic; progress keeps using the full
                // duration as its base, so resuming from 12000 ms shows 48 rather than restarting
                // at 100.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (isPaused  || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String txtVoz = ejercicioName;
                            ttsManager.initQueue(txtVoz);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P5.this, M5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();



            }
        });

        //BOTON PAUSA
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flags change here; the timer stops itself on its next tick, within
                // about 100 ms.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String txtVoz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txtVoz);
                }
            }
        });

        //atras

        ImageView previous = findViewById(R.id.left);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set before leaving so that the old timer cancels itself and its
                // onFinish cannot start M5 after M4 has been opened.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String txtVoz = ejercicio0Name;
                    ttsManager.initQueue(txtVoz);
                }
                Intent intent = new Intent(P5.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //adelante

        ImageView nextEjer = findViewById(R.id.right);
        nextEjer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips ahead without waiting for the countdown; setting the flags stops the
                // running timer from also starting M5 when it finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String txtVoz = ejercicioName;
                    ttsManager.initQueue(txtVoz);
                }
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs right after onCreate, when resumeOnStart is still false, so only the
        // GIF is started then.
        gifImageView.startAnimation();                //iniciar gif en primer plano

        // The flag is cleared before the click, so each interruption resumes the countdown only
        // once.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets marked for resuming; one paused by the
        // user stays paused after the app comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();                 //parar gif en segundo plano
    }

    /**
     * Back does not leave the screen: it pauses the countdown and opens the exit dialog instead.
     */
    public void onBackPressed() {

        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P5.this);
        gifImageView.stopAnimation();
        isPaused = true;



    }


    /**
     * Constructing it builds and shows a cancelable dialog with a transparent window background;
     * the close and continue buttons only dismiss it, and only the exit button leaves the
     * exercise.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            // boton de cerrar
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            // boton de salir
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);

            // boton de continuar
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            //boton no
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            //boton sí
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set so that the paused timer cannot restart, and Cl17Act is
                    // started after finish().
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Cl17Act.class));
                }
            });

            //boton continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    private void setUpBottomBanner() {
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device. e.g.
        // "Use AdRequest.Builder.addTestDevice("ABCDEF012345") to get test ads on this device."
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The request includes DEVICE_ID as a registered test device, so a device with that hashed
        // id gets test ads; the listener callbacks are empty.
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner is assigned in onCreate whether or not an ad was requested, so these
        // lifecycle calls also reach a hidden banner.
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
}
