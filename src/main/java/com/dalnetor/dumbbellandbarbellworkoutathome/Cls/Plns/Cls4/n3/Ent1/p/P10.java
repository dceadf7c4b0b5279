/*
 * Runs a single timed exercise screen. It shows the exercise's title and looping GIF, and counts
 * down 35 seconds with a text readout and a progress bar, then plays a whistle and speaks a name
 * if those settings allow it. When the countdown ends it moves on to M10. Pause, info, share and
 * close all set isPaused, which makes the next timer tick cancel the timer. The continue button
 * builds a fresh timer from timeRemaining, the last ticked value, and onStop and onStart reuse
 * that path to resume after the screen is hidden. Banner and interstitial ads appear only when the
 * monthly subscription flag stored in MyPrfDB is not set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.C4N3E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.DialogInfoClases4Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P10 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in both ad requests built by this activity.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Created and loaded in onCreate, reloaded each time it is closed, and shown only from the
     * exit button of DialogCerrarRutina.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Subscription flags live in this named file. The whistle and voice settings are read from the
     * default shared preferences instead, so the two are separate stores.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject()
    {
        // Mode 0 is Context.MODE_PRIVATE. The application context is used so the preferences do
        // not hold on to this activity.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    //Get the saved subscription status from SharedPreferences
    public boolean getSubscribeItemValueFromPref(String itemId)
    {
        // Defaults to false, so a key that was never saved counts as not subscribed.
        return getPreferenceObject().getBoolean(itemId, false);
    }

    //Save the subscription status to SharedPreferences
    public void saveSubscribeItemValueToPref(String itemId, boolean status)
    {
        // commit() writes synchronously and blocks until the value is stored.
        getPreferenceEditObject().putBoolean(itemId, status).commit();
    }

    /**
     * Created and initialised in onCreate, then used by every callback that speaks, so any voice
     * call made before onCreate runs would hit null.
     */
    private TTSManager ttsManager = null;
    /**
     * The shared stop signal. The countdown checks it on each tick, so setting it to true stops
     * the timer within about 100 ms, on the next tick.
     */
    private boolean isPaused = false;
    /**
     * Set by the navigation and exit paths. Like isPaused, it stops the timer on the next tick,
     * and it also blocks the automatic resume in onStop.
     */
    private boolean isCanceled = false;

    private SharedPreferences sharedPref;
    /**
     * Last millisecond value seen by onTick. The continue button restarts the countdown from here,
     * so a pause loses at most one 100 ms interval.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, and consumed once in onStart to resume
     * it.
     */
    private boolean resumeOnStart = false;
    /**
     * The full length in seconds. It is never changed after a resume, so progress stays relative
     * to the whole 35 seconds and not to the resumed slice.
     */
    private int duration;
    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Name spoken when going back to M9, the previous screen.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Orientation is locked to portrait, so rotation does not recreate the activity and
        // restart the countdown.
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the info dialog pauses both the GIF and the countdown. Nothing resumes
                // them when the dialog closes; the user must press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno1(P10.this);
            }
        });

        // The GIF asset name matches the exercise's string resource name plus .gif, the same
        // pairing used in the info dialog's row 10.
        ejercicio0Name = getResources().getString(R.string.z32);
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = ("z64.gif");
        ejercicioVideo = ("kJTcAzsC1Go");

        TextView titulo  = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView  = (GifImageView)findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is ignored and the screen runs without an
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ImageView ejer10  = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but fills it entirely with colorRojo.
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image  = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout linearLayoutInfo = findViewById(R.id.info);
        linearLayoutInfo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // DetailActCls receives the exercise through the extras titulo, desc, gif and
                // video. The countdown stays paused while it is open.
                Intent intent = new Intent (P10.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
                // Only the monthly flag decides the outcome, because the nested checks can only
                // set the same GONE visibility again. Without that flag the banner is loaded;
                // otherwise it is hidden.
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                        mBottomBanner.setVisibility(View.GONE);
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                            mBottomBanner.setVisibility(View.GONE);
                        }
                    }

                } else {
        setUpBottomBanner();
                }

        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The keys pito and voz read from here default to true, so the whistle and voice stay on
        // until a setting turns them off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String tiempo = "35";
        // 35 seconds, so the first timer runs for 35000 ms.
        duration = Integer.parseInt(tiempo);

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar empties toward the opposite side from its normal fill
        // direction.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long onSegundos = (duration*1000);

        // Ticks every 100 ms. The same tick and finish logic is rebuilt inside the continue
        // listener, so a change to one must be copied to the other.
        countDownTimer = new CountDownTimer(onSegundos, 100) {
            @Override
            public void onTick(long ms) {

                // Pausing or cancelling never touches the timer directly. The flag is noticed here
                // and the timer cancels itself, leaving timeRemaining at the previous tick's
                // value.
                if(isPaused || isCanceled) {
                    cancel();
                }
                else {
                    // Integer division truncates, so 34999 ms shows 34.
                    textView.setText(String.valueOf(ms / 1000));
                    // Divides by duration × 10, which maps the 35000 to 0 ms range onto 100 to 0.
                    // For example, 17500 / 350 gives 50.
                    int progress = (int) (ms / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = ms;

                }
            }

            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String mensaje = ejercicioName;
                    ttsManager.initQueue(mensaje);
                }
                // Resets the bar because the last tick before finishing can leave it just above
                // zero.
                progressBar.setProgress(0);
                Intent intent = new Intent (P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the same task. The
                // back buttons below use finish instead.
                finishAffinity();
            }
        }.start();

        final ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the confirm-exit dialog and pauses the countdown; the user resumes with
                // continue.
                new DialogCerrarRutina(P10.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        final ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text link through the system share chooser. The countdown stays
                // paused afterwards.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        final ImageView buttonContinuar = (ImageView)findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mensaje);
                }
                // Clears both flags before the new timer starts, so its first tick is not
                // cancelled straight away.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last ticked value. For example, a pause at 12000 ms restarts a
                // 12000 ms timer whose first progress value is 12000 / 350 = 34.
                long onSegundos = timeRemaining;

                // Cancels the old timer so two timers never write to the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(onSegundos, 100) {
                    @Override
                    public void onTick(long ms) {
                        if(isPaused || isCanceled) {
                            cancel();
                        }
                        else {
                            textView.setText(String.valueOf(ms / 1000));
                            int progress = (int) (ms / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = ms;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String mensaje = ejercicioName;
                            ttsManager.initQueue(mensaje);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent (P10.this, M10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            // Pausing only sets the flag. The timer stops itself on its next tick, and continue
            // picks up from timeRemaining.
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);
                }
            }
        });

        final ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the running timer cancels itself instead of reaching
                // onFinish and opening M10 while M9 opens.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String mensaje = ejercicio0Name;
                    ttsManager.initQueue(mensaje);
                }
                Intent intent = new Intent (P10.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish closes only this activity, unlike the finishAffinity used when the
                // countdown completes.
                finish();
            }
        });

        final ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            // Skips forward to M10, the same screen reached when the countdown finishes, but
            // without the whistle.
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String mensaje = ejercicioName;
                    ttsManager.initQueue(mensaje);
                }
                Intent intent = new Intent (P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Initialized the InterstitialAd object
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        //The AD unit id for the interstitial
        mInterstitialAd.setAdUnitId(getResources().
                getString(R.string.interstitial_ad_unit_id));

        // The returned value is ignored, so this line does not change what happens.
        mInterstitialAd.isLoaded();

        // in case an ad is closed by the user, it loads a new interstitial ad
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
        // Restarts the GIF each time the screen becomes visible, which undoes the stop in onStop.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler so resuming after the screen was hidden follows the same
            // path as a user resume, including the voice prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Auto-resume is armed only when the countdown was actually running. A manually paused
        // screen stays paused when the user comes back to it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly. It asks for confirmation through
        // DialogCerrarRutina and pauses the countdown.
        new DialogCerrarRutina(P10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * An inner class, so its listeners can call the activity's finishAffinity, startActivity and
     * preferences directly.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            final ImageView closeButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button exitButton = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button sigueButton = (Button) dialog.findViewById(R.id.buttonContinuar);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Closes this task's activities, then starts C4N3E1 as the screen that takes
                    // their place.
                    finishAffinity();
                    startActivity((new Intent(getApplicationContext(), C4N3E1.class)));
                    // The interstitial is shown only when the monthly flag is not set. The nested
                    // checks have empty bodies and change nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                                }
                            }

                    } else {
                    mInterstitialAd.show();
                    }
                    // Stops the countdown on its next tick so it cannot reach onFinish and open
                    // M10 after the user chose to exit.
                    isCanceled = true;
                }
            });
            sigueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog. The countdown stays paused until the continue
                    // button is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Both ad requests register DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both overrides only call their super methods, so the listener adds no behaviour of its
        // own.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded()
            {
                super.onAdLoaded();
            }
            @Override
            public void onAdClosed()
            {
                super.onAdClosed();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked for null because findViewById returns null if the layout lacks the banner id.
        // The banner is resumed, paused and destroyed even when it was hidden as a subscriber's.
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
     * Called once from onCreate and again after every close, which keeps the interstitial loaded
     * for the exit dialog.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
