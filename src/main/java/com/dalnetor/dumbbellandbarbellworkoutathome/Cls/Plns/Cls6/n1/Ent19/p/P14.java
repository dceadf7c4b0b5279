/*
 * Runs one timed exercise step of a workout. It shows the exercise title and an animated GIF read
 * from assets, counts down 40 seconds with a number and a progress bar, and then opens the next
 * step, M14. Every timer tick reads the shared flags isPaused and isCanceled. Pause, info, share,
 * close and back set those flags, so the running timer cancels itself on its next tick, and the
 * continue button builds a new timer from timeRemaining. onStop records that a running countdown
 * was interrupted, and onStart replays the continue button to resume it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.Clase6Nivel1Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.DialogInfoClases6Nivel1Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * One exercise screen whose countdown state is held in fields that the click handlers, the timer
 * callbacks and the lifecycle methods all share.
 */
public class P14 extends AppCompatActivity {
    private GifImageView gifImageView;
    /**
     * Milliseconds left on the current countdown, written on each tick and used as the starting
     * length of the timer that continue creates.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a live countdown was interrupted, so that onStart resumes only in
     * that case.
     */
    private boolean resumeOnStart = false;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Full exercise length in seconds; the progress formula always divides by this value, even
     * after a resume.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Paused stops the countdown but keeps the screen; continue clears it.
     */
    private boolean isPaused = false;
    /**
     * Canceled marks that the screen is leaving or moving to another step, so onStop will not
     * schedule a resume.
     */
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Display strings for this step; ejercicio0Name is spoken when going back to the previous
     * step.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    // subscription constants
    // constants to add to subscriptions preferences
    public static final String PREF_FILE = "MyPrfDB";



    /**
     * Mode 0 is private mode, so the subscription flags are read from this app's own PREF_FILE
     * store.
     */
    private SharedPreferences getPreferenceObject() {

        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Opens the same store as getPreferenceObject and returns a new editor on each call.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, which counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {

        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit writes synchronously; its boolean result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {

        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onCreate sets up views, strings, ads and the first timer, and starts the countdown
        // immediately.
        super.onCreate(savedInstanceState);
        setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btnInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        btnInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and pauses the countdown before the info dialog opens, so time
                // does not run while it is shown.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno19(P14.this);
            }
        });
        ejercicio0Name = getResources().getString(R.string.z83);
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";

        TextView titulo =(TextView) findViewById (R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);

        // GifImageView takes raw bytes, so the whole asset is read into memory first. If the asset
        // cannot be opened, the view just stays without animation.
        try {

            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        ImageView ejercicio = (ImageView) findViewById(R.id.ejer14);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);

        // SRC_IN tints only the icon's opaque pixels with the red colour resource.
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies are needed because the anonymous click listener below captures them.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P14.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);
            }
        });
        // Subscriptions
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is loaded only when the monthly flag is false; in every other case it is
        // hidden.
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            setUpBottomBanner();
        }else{
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        }
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed at 40 seconds, so the first timer runs 40000 ms with a tick every 100 ms.
        String time = "40";
        duration = Integer.parseInt(time);
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees mirrors it, so it drains from the opposite end as progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first countdown starts here, before any button can be pressed.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long l) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(l / 1000));
                    // Converts the milliseconds left to a share of the full length. With duration
                    // 40 the divisor is 400, so 40000 ms gives 100 and 20000 ms gives 50.
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;

                } else {
                    // A paused or canceled state cancels this timer instead of skipping the tick,
                    // so it never reaches onFinish; continue builds a replacement.
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // The whistle and voice options default to on when the key is missing.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String textoAVoz = ejercicioName;
                    ttsManager.initQueue(textoAVoz);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this task's activities, so the next step starts without
                // this screen behind it.
                finishAffinity();

            }
        }.start();

        //-----------------Navegacion-----------------

        ImageView btnClose = (ImageView) findViewById(R.id.buttonClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog shows it at once. The countdown pauses while the user
                // decides whether to leave.
                DialogCerrarRutina dialogCerrarRutina;
                dialogCerrarRutina = new DialogCerrarRutina(P14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView share = findViewById (R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // Shares a fixed store-link text through the system chooser.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        final ImageView click_continuar = (ImageView) findViewById(R.id.continuar);
        click_continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    final String textoAVoz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoAVoz);
                }
                // Continue resumes from the last ticked value by creating a new timer of
                // timeRemaining ms. Progress still divides by the full duration, so the bar picks
                // up where it stopped.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled so that two timers cannot both tick and both open
                // M14.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(l / 1000));
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;

                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String textoAVoz = ejercicioName;
                            ttsManager.initQueue(textoAVoz);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P14.this, M14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        // Pause only sets the flag; the running timer sees it within 100 ms and cancels itself,
        // and timeRemaining keeps the last value.
        final ImageView click_pause = (ImageView) findViewById(R.id.pausa);
        click_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String textoAVoz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoAVoz);
                }
            }
        });

        // Going back sets both flags so the timer stops and onStop does not schedule a resume,
        // then opens M13.
        final ImageView click_anterior = (ImageView) findViewById(R.id.left);
        click_anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String textoAVoz = ejercicio0Name;
                    ttsManager.initQueue(textoAVoz);
                }
                Intent intent = new Intent(P14.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike onFinish, this uses finish(), so only this screen closes.
                finish();

            }
        });

        // Skipping ahead opens M14 the same way onFinish does, but without the whistle and without
        // closing the rest of the task.
        final ImageView click_siguiente = (ImageView) findViewById(R.id.right);
        click_siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String textoAVoz = ejercicioName;
                    ttsManager.initQueue(textoAVoz);
                }
                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
        // Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is created and loaded on every visit, but the exit dialog shows it only
        // to users without the monthly flag.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loads a new ad after each close, so a later show has one ready.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load, so an ad may be ready by the time the user leaves.
        requestNewInterstitial();

    }

    /**
     * onStart restarts the GIF on every return to the foreground.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue reuses its full resume path, including the spoken prompt and the
            // new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * onStop acts only when a countdown is actually running. It marks the screen as paused and
     * cancels the timer so no ticks or navigation happen while it is hidden.
     */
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

    /**
     * Back does not close the screen directly; it opens the same confirm-exit dialog as the close
     * button and pauses the countdown.
     */
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina;
        dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a modal exit prompt in its constructor; callers keep no further use of the
     * instance.
     */
    private class DialogCerrarRutina {
        final Dialog dialog;

        private DialogCerrarRutina(final Context context) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Leaving opens this plan's overview screen and shows the interstitial when the
            // monthly flag is false.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno19.class));
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        mInterstitialAd.show();
                    }else {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    // Setting canceled before finishing keeps the paused timer stopped and stops
                    // onStop from scheduling a resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // Continue only closes the dialog; the countdown stays paused until the screen's own
            // continue button is pressed.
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
     * Builds a request that marks DEVICE_ID as a test device and loads it into the shared
     * interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Requests a banner with the same test-device setting; the listener callbacks are empty.
     */
    private void setUpBottomBanner() {


        AdRequest request = new AdRequest.Builder()

                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }

        });
    }
    /**
     * Passes the activity's resume to the banner so it can carry on its ad work.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner together with the activity.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner's resources when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
