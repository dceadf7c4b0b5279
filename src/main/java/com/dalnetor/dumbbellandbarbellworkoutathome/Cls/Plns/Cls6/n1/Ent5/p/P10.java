/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise's name and looping
 * GIF, then counts down 60 seconds with a text readout and a progress bar; when time runs out it
 * whistles, speaks a name and replaces the task with M10. Pausing works through two flags,
 * isPaused and isCanceled: a tick that sees either one cancels its own timer, and the continuar
 * button builds a new timer from timeRemaining, the value the last tick stored. onStop and onStart
 * reuse that path, so a countdown interrupted by leaving the app resumes on return. Subscription
 * flags from a private preferences file decide whether banner and interstitial ads appear, while
 * the default preferences store holds the "voz" and "pito" sound switches.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.Clase6Nivel1Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.DialogInfoClases6Nivel1Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P10 extends AppCompatActivity {
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Default shared preferences, read for "voz", which gates spoken cues, and "pito", which gates
     * the whistle. Both read as true when unset.
     */
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. It is also the base of the progress divisor, duration * 10 ms
     * per progress step.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise. The running timer only notices it on its
     * next tick, within 100 ms, and cancels itself there.
     */
    private boolean isPaused = false;
    /**
     * Set by the navigation buttons and the exit dialog. Only continuar clears it, together with
     * isPaused.
     */
    private boolean isCanceled = false;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Private preferences file that holds the subscription booleans, kept apart from the default
     * store in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Milliseconds left as of the latest tick that ran while neither flag was set. It starts at 0,
     * and continuar restarts the countdown from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown. This lets onStart resume what
     * leaving the app paused, but not what the user paused.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is Context.MODE_PRIVATE. The application context is used, so the store is independent
     * of this activity instance.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a user with no stored flag counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item_key) {
        return getPreferenceObject().getBoolean(item_key, false);
    }

    /**
     * commit() writes synchronously and returns only after the write is done.
     */
    public void saveSubscribeItemValueToPref(String item_key, boolean value) {
        getPreferenceEditObject().putBoolean(item_key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked, so rotating the device cannot recreate the activity, which would run
        // onCreate again and start a new timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only pauses. The dialog has no link back to the timer, so the user resumes with
                // continuar afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno5(P10.this);
            }
        });

        // Name of the previous exercise, spoken by the left button before it opens M9.
        ejercicio0Name = getResources().getString(R.string.z32);
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        // Asset file name of the looping animation. It is also passed to DetailActCls as "gif".
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";

        TextView txtTitulo = findViewById(R.id.titulo);
        txtTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset can't be read the view stays empty, and the rest of onCreate, including the
        // timer, still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape from its alpha and fills it with colorRojo.
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies, so the anonymous listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout btnInfo = findViewById(R.id.info);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view1) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen opens on top. Since isPaused is already set, onStop does not
                // arm a resume, and the countdown stays paused until continuar.
                Intent intinfo = new Intent(P10.this, DetailActCls.class);
                intinfo.putExtra("titulo", titu);
                intinfo.putExtra("desc", des);
                intinfo.putExtra("gif", g);
                intinfo.putExtra("video", v);
                startActivity(intinfo);

            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Subscribers get no banner; everyone else gets one loaded
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // When the monthly flag is true the banner is hidden; the biyearly and yearly flags
            // are read only inside this branch. When it is false, setUpBottomBanner loads an ad.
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

        TextView chaTitulo = findViewById(R.id.textPausa);
        chaTitulo.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed from the literal "60", so the timer spans 60000 ms; sharedPref is not read for
        // this value.
        String defaultDuration = "60";
        duration = Integer.parseInt(defaultDuration);

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar empties from the opposite end to its unrotated direction
        // as progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        // One speech manager is set up here and reused by every spoken cue in this activity.
        this.ttsManager = new TTSManager();
        this.ttsManager.init(this);

        // Computed in int before widening to long: 60 * 1000 = 60000.
        long durationMillis = duration * 1000;

        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds, truncated: 59950 ms shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // minutes holds millisUntilFinished / 600, not minutes: 60000 gives 100 at the
                    // start, 45000 gives 75 and 599 gives 0.
                    int minutes = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(minutes);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Stops only this timer instance. timeRemaining keeps the previous tick's
                    // value, which is where continuar later resumes.
                    cancel();
                }
            }

            public void onFinish() {
                // The whistle and speech come before navigation. finishAffinity then closes this
                // activity and those below it in the task, so back cannot return to a finished
                // exercise.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }

                progressBar.setProgress(0);
                Intent intfin = new Intent(P10.this, M10.class);
                startActivity(intfin);
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        }.start();

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares its behaviour with onBackPressed: it opens the exit dialog and pauses,
                // and the timer stops on its next tick.
                new DialogCerrarRutina(P10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pauses before the system chooser covers the screen, so the countdown does not
                // run on behind it.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intshare = new Intent(android.content.Intent.ACTION_SEND);
                intshare.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intshare.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intshare, "Share with"));
            }
        });
        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // see them and cancel it at once.
                isPaused = false;
                isCanceled = false;
                // A fresh timer is created after the paused one is cancelled. It starts from the
                // last tick's value.
                long millis = timeRemaining;

                // Cancelling the old instance keeps two timers from ticking and both writing
                // timeRemaining, for example when onStart triggers this click.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // For example, a pause at timeRemaining 23400 restarts from 23400 ms, so the text
                // resumes near 23 and the bar near 39 (23400 / 600).
                countDownTimer = new CountDownTimer(millis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int minutes = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(minutes);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Like the first timer, this onFinish follows "voz" and "pito".
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }

                        progressBar.setProgress(0);
                        Intent intfin = new Intent(P10.this, M10.class);
                        startActivity(intfin);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView defaultPause = findViewById(R.id.pausa);
        defaultPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only sets the flag. The timer cancels itself on its next tick, so a paused
                // countdown needs continuar to restart.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With both flags set, the timer stops on its next tick and onStop does not arm a
                // resume as this screen goes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }
                // Uses finish(), not finishAffinity, so only this screen closes while M9 opens.
                Intent intfin = new Intent(P10.this, M9.class);
                startActivity(intfin);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView defaultList = findViewById(R.id.right);
        defaultList.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                // Same destination as a finished countdown, but without the whistle and with only
                // this screen finished.
                Intent intfin1 = new Intent(P10.this, M10.class);
                startActivity(intfin1);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Built on the application context. The listener requests a fresh ad each time one closes,
        // so the exit dialog's later show() has a new one loading.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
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

        // Restarts the animation and resumes a countdown that onStop paused. One the user paused
        // stays paused.
        gifImageView.startAnimation();

        // Runs after onStop paused a live countdown. performClick goes through the continuar path,
        // so the restart also speaks sn_weiter when "voz" is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The timer is cancelled right here, not on a later tick. timeRemaining keeps the last
        // tick's value for onStart to resume from.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly: it opens the same exit dialog as buttonClose and
        // pauses.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * A non-static inner class, so its listeners can call this activity's finishAffinity,
     * startActivity and preference helpers.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Closing through cerrar, continuar or the back key only dismisses the dialog. The
            // countdown stays paused until the activity's own continuar button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears this task's activities and starts Clase6Nivel1Entreno5. isCanceled
                    // then keeps the stopped timer from being resumed.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno5.class));
                    // The interstitial is shown only when the monthly flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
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
     * Loads the banner once per onCreate, with DEVICE_ID registered as a test device; its listener
     * callbacks have empty bodies.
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
        // Forwards the activity lifecycle to the banner view; this happens even when the view is
        // hidden for subscribers.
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
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /**
     * Builds a fresh request each time. It is called once at startup and again after every
     * interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
