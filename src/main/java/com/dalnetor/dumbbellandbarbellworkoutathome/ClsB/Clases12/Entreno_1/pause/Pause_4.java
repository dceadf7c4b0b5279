/*
 * Runs a 70-second preparation countdown before the next giant-set exercise, showing that
 * exercise's title and looping GIF, then opens MainActivity4 when the count reaches zero. onCreate
 * wires everything up: it builds a CountDownTimer whose ticks update a seconds counter and a
 * progress bar. Every pause source (the pause button, info, share, the close dialog, back and
 * onStop) sets isPaused, and the running timer cancels itself on its next tick. The continuar
 * button rebuilds the timer from timeRemaining, and onStart clicks it again when onStop
 * interrupted a running count. The left and right arrows skip to MainActivity3 or MainActivity4,
 * and ads are shown unless the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.Clase12ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;


    /**
     * Name of the preferences file that holds one boolean per subscription id. It is separate from
     * the default preferences, which hold the "pito" and "voz" switches.
     */
    public static final String PREF_FILE = "MyPrfDB"; // Guardados Suscripcion
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";


    // Ejercicio Individual
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. It also scales the progress math, so changing it still lets the
     * bar start at its full value.
     */
    private int duration;
    /**
     * Every tick checks both isPaused and isCanceled, and either one makes the running timer
     * cancel itself. isCanceled marks a one-way exit (the arrows or leaving the routine), while
     * continuar clears isPaused again.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the last milliseconds seen by a running tick. continuar restarts from here, so the
     * count resumes where it stopped rather than from 70 s.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart restarts just those counts and not
     * ones the user paused on purpose.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;




    /**
     * Mode 0 is Context.MODE_PRIVATE, and each call fetches the same named file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor = getPreferenceObject().edit();
        return editor;
    }

    /**
     * Returns false for any id never saved, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String id) {
        return getPreferenceObject().getBoolean(id, false);
    }

    /**
     * commit() writes synchronously on the calling thread, and its result is ignored.
     */
    public void saveSubscribeItemValueToPref(String id, boolean value) {
        getPreferenceEditObject().putBoolean(id, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // ejercicio0Name is spoken only when going back with the left arrow. ejercicioName is
        // shown, spoken on finish or on the right arrow, and passed to the detail screen.
        ejercicio0Name = getResources().getString(R.string.man_m1_22);
        ejercicioName = getResources().getString(R.string.man_m1_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_1);
        ejercicioGif = "man_m1_1.gif";
        ejercicioVideo = "aVGlkS5OG_o";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and handed to the view. If the asset can't be
        // opened, the exception is swallowed and the screen shows no animation while the timer
        // still runs.
        InputStream inputStream = null; // Leer archivo gif desde assets
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejercicios  = (ImageView) findViewById(R.id.ejer4);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios .setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagenGiantset = (ImageView) findViewById(R.id.image);
        imagenGiantset.setImageResource(R.drawable.clases_b_01);

        // These are final copies so the anonymous click listener below can capture them.
        final String titulo1 = ejercicioName;
        final String  desc = ejercicioDesc;
        final String  gif= ejercicioGif;
        final String  video = ejercicioVideo;

        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On return from DetailActCls, onStop had already seen isPaused as true, so
                // resumeOnStart stays false and the user must press continuar to go on.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_4.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. If it is true the banner is hidden and the nested
        // checks set the same GONE state again; if it is false a banner ad is loaded whatever the
        // other two flags hold.
        boolean isPremium = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isPremium == true) {
            mBottomBanner.setVisibility(View.GONE);
            boolean isPremium2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isPremium2 == true) {
                mBottomBanner.setVisibility(View.GONE);
                boolean isPremium3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isPremium3 == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        final TextView textPausa =  findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The default preferences are read later: "pito" gates the whistle and "voz" gates every
        // ttsManager call. Both count as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("70");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain toward the opposite end as the progress
        // value falls.
        progressBar.setRotation(180);
        textView =  findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_4.this);


        // 70 * 1000 gives 70000 ms; the int product is widened to long after multiplying.
        long millis = duration * 1000;

        final ImageView buttonInfoClases =  (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoGiantSet dialogInfo = new DialogInfoGiantSet(Pause_4.this);

            }
        });


        // Ticks every 100 ms. The timer built in continuar repeats this same tick and finish
        // logic, so any change to it has to be made in both places.
        countDownTimer = new CountDownTimer(millis, 100) {
            public void onTick(long millisUntilFinished) {
                // The click handlers only set flags. The timer stops itself here on its next tick,
                // leaving timeRemaining at the last running value.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration*10 is 700, so 70000 ms gives 100, 35000 ms gives 50, and the value
                    // reaches 0 at the end. The seconds text uses integer division, so 69999 ms
                    // shows 69.
                    int progress = (int) ((millisUntilFinished) / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            // Plays the whistle and speaks the next exercise name when their switches are on, then
            // opens MainActivity4. finishAffinity closes this activity and those below it with the
            // same affinity, so back cannot return to this pause.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text =  ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();


        // Opens the confirm dialog and pauses the count. Dismissing the dialog leaves the count
        // paused until continuar is pressed.
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                    gifImageView.stopAnimation();
                    isPaused = true;

                    // Shares plain text through the system chooser. Because isPaused is already
                    // set, onStop schedules no resume, and the count stays paused when the user
                    // returns.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    String ShareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, ShareBody);
                    startActivity(Intent.createChooser(intent, "Share with"));
                }
        });


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Speaks the resume phrase if voice is on, restarts the GIF, clears both flags and
                // replaces the timer with one starting from the stored remaining time.
                if (sharedPref.getBoolean("voz", true)) {
                    String textWeiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textWeiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Captured in a final local so the new timer starts from the value saved by the
                // last running tick.
                final long remaining = timeRemaining;
                // Cancelling the previous timer first keeps only one timer driving the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) ((millisUntilFinished) / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text =  ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Only pauses here; the timer object is left to cancel itself on its next tick.
                gifImageView.stopAnimation();
                isPaused  = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textPause);
                }

            }
        });

        final ImageView left =  (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Setting isCanceled as well as isPaused stops the abandoned timer and keeps
                // onStop from scheduling a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text =  ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Uses finish() rather than finishAffinity(), so activities below this one stay in
                // the back stack, unlike the timer's own finish.
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text =  ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Goes to the same target as the timer's finish, but without the whistle and
                // closing only this activity.
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Built with the application context. The listener below loads a fresh ad each time one is
        // closed, and requestNewInterstitial starts the first load.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        if (mInterstitialAd.isLoaded()) {
        } else {
        }
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs right after onCreate, when resumeOnStart is still false, so the first
        // start only starts the GIF.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continuar restarts the timer from timeRemaining and speaks the resume
            // phrase again if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is stopped and marked for resume. A count already paused or
        // canceled is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // The dialog shows itself from its constructor. Back never finishes the activity directly;
        // only the dialog's exit button does.
        DialogCerrarRutina dialogInfo = new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Banner lifecycle calls are forwarded so the AdView pauses, resumes and releases along
        // with the activity.
        if (mBottomBanner != null) mBottomBanner.destroy();
    }


    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();

    }


    /**
     * Builds and shows a confirm-exit dialog in its constructor, and callers keep no reference to
     * it. It is cancelable, so a tap outside or back dismisses it, just like the close and
     * continue buttons, and in each case the count stays paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes to Clase12ActivityEntreno1, then dismisses the dialog and finishes this
                    // activity. Only isCanceled below keeps the timer from later opening
                    // MainActivity4.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno1.class));

                    // An interstitial is shown on exit only when the monthly flag is false; users
                    // with that flag set leave without one.
                    boolean isPremium = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (isPremium == true) {
                        boolean isPremium2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (isPremium2 == true) {
                            boolean isPremium3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            if (isPremium3 == true) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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


    /**
     * Both ad requests register DEVICE_ID as a test device, so the ads SDK serves test ads on a
     * device whose id matches.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The listener callbacks are empty, so loading the banner has no further effect in this
     * activity.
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
}
