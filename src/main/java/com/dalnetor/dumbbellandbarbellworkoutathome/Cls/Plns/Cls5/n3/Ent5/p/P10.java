/*
 * Runs one timed exercise screen. onCreate fills the title, GIF, icons and info link, then hides
 * or loads the bottom banner depending on stored subscription flags. It then starts a countdown
 * that updates a text view and a progress bar and, at the end, may whistle and speak before
 * opening M10. The timers, button listeners and lifecycle callbacks share state through isPaused,
 * isCanceled, timeRemaining and resumeOnStart. Pausing only sets a flag, the continue button
 * builds a fresh timer from timeRemaining, and onStop/onStart pause and resume a running timer
 * across visibility changes. An interstitial ad is loaded at the end of onCreate and shown only on
 * the exit path, and only when the monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.C5N3E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.DialogInfoClases5Nivel3Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * One timed exercise of this workout: counts down 50 seconds, then opens M10, while left opens M9.
 * Timers read isPaused and isCanceled on each tick and cancel themselves, so a pause takes
 * effect on the next 100 ms tick.
 */
public class P10 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in both ad requests, the banner in setUpBottomBanner and the
     * interstitial in requestNewInterstitial.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Names the private preferences file that holds the subscription flags. It is separate from
     * the default shared preferences that hold the "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by every interruption: info, close, share, pause, back, left, right and onStop. Only the
     * continue handler clears it.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving this screen (left, right, exit from the close dialog). Together with
     * isPaused it makes a ticking timer cancel itself and stops onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    private int duration; //duration of timer in seconds
    /**
     * Updated only on ticks that pass the flag check, so after a pause it holds the last reported
     * millisUntilFinished, which is at most about one 100 ms tick above the real value. It stays 0
     * until the first such tick.
     */
    private long timeRemaining = 0; //used to save the time remaining if activity is paused
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was running; onStart clears it and resumes by clicking
     * continue.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private GifImageView gifImageView;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /*Método para obtener el valor*/
    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never stored reads as false, so a user with no saved flag is treated as
        // not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    /*Método para guardar el valor*/
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously, before this method returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Locks this screen to portrait orientation.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Info

        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Stops the GIF and raises isPaused before opening the info dialog. The running timer
        // cancels on its next tick, and the countdown restarts only through the continue button.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Context context = P10.this;
                new DialogInfoClases5Nivel3Entreno5(context);
            }
        });

        //Declarar ejercicios antes y despues
        ejercicio0Name = getResources().getString(R.string.z32);
        ejercicioName  = getResources().getString(R.string.z64);
        ejercicioDesc  = getResources().getString(R.string.Desc_z64);
        ejercicioGif   = "z64.gif";
        // Sent to DetailActCls as the "video" extra.
        ejercicioVideo = "kJTcAzsC1Go";

        //Título
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //IMAGEN
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory. On IOException the view stays empty and the rest
        // of onCreate still runs.
        InputStream inputStream;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //Icono ejercicios
        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN paints colorRojo over the icon's opaque pixels only, keeping its shape.
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Imagen de la rutina
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        //Info ejercicio
        final String title = ejercicioName;
        final String desc  = ejercicioDesc;
        final String gif   = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the detail screen leaves this timer paused. When this activity becomes
                // visible again, onStart does not resume it, because isPaused was already true
                // when onStop ran.
                Intent intent = new Intent(P10.this, DetailActCls.class);
                intent.putExtra("titulo",title);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        //PUBLI & Suscripción
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthlyId flag changes the outcome. When it is true the banner is hidden, and
        // the nested biyearly and yearly checks hide it again. When it is false the banner loads
        // whatever the other two flags say.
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

        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Timer
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 50 seconds, so the first timer gets 50 * 1000 = 50,000 ms.
        duration = Integer.parseInt("50");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain toward the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //Para el audio
        ttsManager = new TTSManager();
        // init runs here, before any initQueue call from the timers or buttons can happen.
        ttsManager.init(this);

        // Ticks every 100 ms. Each anonymous timer reads the shared flags itself rather than being
        // cancelled from outside.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Canceling from inside onTick is how every pause takes effect, so the flags are
                // honoured only on a tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates the seconds: 12,345 ms shows "12", and the last
                    // 999 ms show "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration * 10 = 500, giving 50,000 ms → 100, 25,000 ms → 50
                    // and 499 ms → 0, so the bar falls linearly from 100 to 0 over the full
                    // duration.
                    int progressTime = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressTime);

                    //This is used to save the time remaining if activity is paused
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {

                // Both settings default to true, so the whistle and spoken name play unless the
                // user has stored false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    final String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the activities below it in the task that
                // share its affinity, so M10 opens without this exercise in the back stack.
                finishAffinity();
            }

        }.start();

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Context context = P10.this;
                // The exit dialog opens first, then the GIF stops and isPaused is raised, so the
                // timer cancels itself on its next tick while the dialog is showing.
                new DialogCerrarRutina(context);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares plain text through a system chooser after pausing; the user resumes with
                // the continue button.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);

            }
        });

        //CONTINUAR
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the resume word before restarting, when voice is enabled.
                    final String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Reads the saved time before the new timer starts overwriting timeRemaining.
                long remaining = timeRemaining;

                // Cancels the old timer so two timers never tick and call onFinish together. The
                // old one has usually cancelled itself already, and cancelling again does no harm.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from the remaining time, but the progress math still
                // divides by the full duration. With 30,000 ms left, the bar resumes at 30,000 /
                // 500 = 60 instead of restarting at 100.
                countDownTimer = new CountDownTimer(remaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progressTime = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressTime);

                            //This is used to save the time remaining if activity is paused
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {

                        // This end-of-timer path copies the first timer's onFinish: whistle,
                        // spoken name, then M10 with finishAffinity. A change to one must be made
                        // in both.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P10.this, M10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();


            }
        });

        //PAUSA
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausing only stops the GIF and sets the flag; the timer stops on its next tick
                // and timeRemaining keeps the last value.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        //PREVIOS Y SIGUIENTES EJERCICIOS
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Raising both flags makes a pending tick cancel the timer and keeps onStop from
                // setting resumeOnStart while this activity finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }

                Intent intent = new Intent(P10.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() closes only this activity, unlike the timer's finishAffinity.
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skips the rest of the countdown and opens the same M10 as the timer's end, but
                // without the whistle, and with finish() rather than finishAffinity.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Create an ad.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a new ad after each one is closed, so a later show has content ready.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, even when the timer stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue listener. It speaks the resume word when voice is on,
            // clears both flags and builds a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is marked for resume. A user pause, or a screen being left, stays
        // as it is when the activity becomes visible again.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly instead of waiting for the next tick, so no tick runs while the
            // activity is not visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back opens the exit dialog and pauses instead of calling super.onBackPressed(), so back
     * never leaves this screen directly.
     */
    public void onBackPressed() {
        Context context = P10.this;
        new DialogCerrarRutina(context);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * An inner (non-static) class, so its listeners can reach the activity's finishAffinity,
     * startActivity, mInterstitialAd and isCanceled.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Uses the same no-title, cancelable, transparent window setup as the info dialog.
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            //Botón cerrar dialog
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //Botón salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Closes the activities that share this one's affinity in the task, then opens
                    // C5N3E5. This activity object is still alive at that point, so startActivity
                    // and the ad call still run.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E5.class));

                    // Only the monthlyId flag matters here: when it is true no ad is shown, and
                    // the nested checks take no action. When it is false the interstitial's show()
                    // is called.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }

                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Setting isCanceled keeps onStop from scheduling a resume as the activity
                    // finishes.
                    isCanceled = true;
                }
            });

            //Botón continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only dismisses the dialog. The timer stays paused until the main continue
                    // button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }

    /**
     * Called from onCreate only when the monthly flag is false. It loads the banner; both listener
     * callbacks are empty.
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

    public void onResume() {
        super.onResume();

        // The null check guards the AdView lifecycle calls. In this method and the two below, each
        // forwarding happens after the matching super call.
        if (mBottomBanner != null) mBottomBanner.resume();

    }

    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) mBottomBanner.pause();
    }

    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

    /**
     * Called once at the end of onCreate and again from onAdClosed after each shown ad.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
