/*
 * Runs one timed exercise screen: it loads the exercise's title, description, asset GIF and video
 * id, plays the GIF and counts down 45 seconds on a text view and a progress bar. Pause, info,
 * share, close and back only set isPaused; the next timer tick sees the flag and cancels itself,
 * and continue rebuilds a timer from the saved timeRemaining. When a timer finishes, it whistles
 * and/or speaks according to the default shared preferences, then starts M2 and closes the task's
 * stack. onStop and onStart use resumeOnStart to pause a running countdown and resume it
 * automatically. Ads are shown unless the monthly subscription flag in PREF_FILE is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.p;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.Clase6Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.DialogInfoClases6Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {

    //Sounds
    private SharedPreferences sharedPref;
    /**
     * Created and initialised in onCreate; every spoken cue (resume, pause, exercise names) is
     * queued through it.
     */
    private TTSManager ttsManager = null;
    /**
     * Shared with the timer callbacks: any handler that sets it makes the next onTick cancel the
     * running timer, so time stops within one 100 ms interval.
     */
    private boolean isPaused = false;
    /**
     * Set only by the left and right buttons and the exit dialog; unlike isPaused, continue clears
     * it, and onStop will not schedule an automatic resume while it is true.
     */
    private boolean isCanceled = false;

    //Info Cls
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds; also used as the divisor that scales remaining milliseconds to
     * progress.
     */
    private int duration;
    /**
     * Milliseconds left at the last tick that ran; continue restarts from this value, so it must
     * be updated on every tick that is not cancelled.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a running countdown and the next onStart, which
     * consumes it.
     */
    private boolean resumeOnStart = false;

    //Ads
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;

    public static final String PREF_FILE = "MyPrfDB";

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    String ejercicio0Name;

    /**
     * Mode 0 is the same value as Context.MODE_PRIVATE, so this and the editor below open the same
     * private file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit();
    }

    /**
     * A missing key reads as false, so a device with no stored flag is treated as unsubscribed and
     * gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously on the calling thread.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private GifImageView gifImageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and pauses the countdown before constructing the info dialog; the
                // countdown resumes only through continue.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno1 dialogInfoFragment = new DialogInfoClases6Nivel1Entreno1(P2.this);
            }
        });

        //
        //EJERCICIOS//
        //
        ejercicio0Name = getResources().getString(R.string.z11);
        // Resource z15 is this screen's exercise, and z11 above is the name spoken when the user
        // moves back to M1.
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF asset is read fully into memory and handed to the view as bytes, then animated.
        byte[] imagenByte = null;
        try {
            // get input stream
            InputStream ims = getAssets().open(ejercicioGif);

            imagenByte = IOUtils.toByteArray(ims);

            gifImageView.setBytes(imagenByte);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        //ICONO ANIMACIÓN
        ImageView animacion = (ImageView) findViewById(R.id.ejer2);
        animacion.setImageResource(R.drawable.ic_ejercicios);
        int color1 = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        animacion.setColorFilter(color1, PorterDuff.Mode.SRC_IN);

        //IMAGE
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies let the anonymous click listener below capture the values that were just
        // assigned.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info2 = (LinearLayout) findViewById(R.id.info);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // DetailActCls receives the exercise through the extras "titulo", "desc", "gif"
                // and "video".
                Intent intent = new Intent(P2.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        // *** AdMob *** //

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Subscription
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Only the monthly flag decides: when it is true the banner is hidden (the inner
            // checks set the same GONE state again), and otherwise the banner ad is loaded.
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

        //
        //COUNTDOWN TIMER//
        //

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 45 seconds, which the timer turns into 45 * 1000 = 45000 ms.
        duration = Integer.parseInt("45"); /*TIEMPO EJERCICIO SEGUNDOS*/

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so the fill shrinks from the opposite side as
        // time runs out.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // The timer gets the total length in milliseconds and a 100 ms tick interval, and it
        // starts right away when the screen is created.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // A paused or cancelled state is checked here and not in the button handlers, so
                // the timer stops itself on the next tick while timeRemaining keeps the last value
                // it recorded.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 44999 ms shows as 44.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration * 10 = 450: 45000 ms gives 100, 22500 ms gives 50, and
                    // 449 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // The whistle ("pito") and voice ("voz") preferences both default to on when
                // unset.
                if (sharedPref.getBoolean("pito", true)) {

                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textFinish = ejercicioName;
                    ttsManager.initQueue(textFinish);
                }

                progressBar.setProgress(0);
                // Starts M2 first, then finishAffinity closes this activity and the activities
                // under it in the task with the same affinity, so back does not return here.
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }

        }.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor, so no reference is kept; the
                // countdown stays paused until continue is pressed.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser after pausing the
                // exercise.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Continue
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks the resume phrase, then clears both flags before the new timer exists, so
                // its first tick is not cancelled.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // A paused timer is never resumed; instead a new one is built from the
                // milliseconds left at the last tick, for example 30100 ms after pausing around
                // the 30-second mark.
                long valor = timeRemaining;

                // Cancels the old timer and starts a fresh one for the rest of the time.
                if (countDownTimer != null) {
                    // Cancelling first keeps two timers from driving the same views and both
                    // starting M2, which could happen if continue is pressed while a timer is
                    // still running.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(valor, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divides by the full duration, so progress continues on the
                            // same scale from the level where it stopped, not from 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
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
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P2.this, M2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        //Pause
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only sets the flag; the timer itself is cancelled by its next onTick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }

        });

        //
        //LEFT & RIGHT BOTONES//
        //

        // back button

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes any pending tick cancel the timer and stops onStop from
                // scheduling a resume while the next screen opens.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Going back announces the previous exercise's name (z11) before opening M1.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P2.this, M1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Skipping forward announces this exercise's name, the same cue the timer
                    // speaks when it ends, and opens M2.
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // *** AdMob *** //
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        // The interstitial is created with the application context and the ad unit id from
        // resources.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            // Each closed interstitial triggers a new load, so a fresh ad is ready for the next
            // exit.
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();

        //inicia gif
        gifImageView.startAnimation();
        // The flag is cleared before the simulated click, so a later onStart cannot resume twice;
        // the click restarts the countdown from timeRemaining and plays the spoken resume cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked for auto-resume, so a screen the user
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        //detiene gif
        gifImageView.stopAnimation();
    }

    //
    //ATRÁS//
    //
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks through the exit dialog.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds, wires and shows the exit confirmation dialog in its constructor; the close icon and
     * continue button just dismiss it, leaving the countdown paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears the task, starts Clase6Nivel1Entreno1, and shows the interstitial
                    // unless the monthly flag is true.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno1.class));

                    // Subscription
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the countdown as cancelled so that a pending tick stops it and onStop
                    // does not schedule a resume.
                    isCanceled = true;

                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    // *** AdMob *** //

    private void setUpBottomBanner() {

        // Every banner and interstitial request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {

            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the activity's resume, pause and destroy events on to the banner, which is
        // assigned in onCreate whether or not it is shown.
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
     * Called once at creation and again after every closed interstitial; each call replaces the
     * pending load with a new request.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();


        mInterstitialAd.loadAd(adRequest);
    }

}
