/*
 * Runs one timed exercise step of a workout: it shows the exercise's name and looping GIF, counts
 * down 40 seconds on a text field and a progress bar, then plays a whistle, speaks the exercise
 * name and moves on to M4. Pause, info, share, close and back only set the isPaused or isCanceled
 * flags, and the running timer's next tick cancels itself; Continue builds a fresh timer from
 * timeRemaining. onStop and onStart use resumeOnStart to suspend and then resume a running
 * countdown. Ads are loaded only when the monthly subscription flag in "MyPrfDB" is not set, while
 * the whistle and voice follow the "pito" and "voz" keys in the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.C5N2E13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.DialogInfoClases5Nivel2Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Workout step screen with its own countdown; the left and right arrows jump to M3 and M4 without
 * waiting for the timer.
 */
public class P4 extends AppCompatActivity {

    private AdView mBottomBanner;
    private ProgressBar progressBar;
    /**
     * Countdown length in whole seconds, also the divisor base for the progress value.
     */
    private int duration;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private TextView textView;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    /**
     * Set by every pause-like action; checked on each tick, so the timer stops itself within one
     * 100 ms tick instead of being cancelled at once.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen so that no later tick updates this screen's views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; Continue restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop suspended a countdown that was running, telling onStart to resume it.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Subscription flags live in the private "MyPrfDB" file (mode 0), apart from the default
     * preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so ads are shown until a purchase flag is
     * written.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        // commit writes to disk before returning; its success value is ignored.
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced, so a rotation never recreates the activity and restarts the timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClses = findViewById(R.id.buttonInfoClases);
        buttonInfoClses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is shown by its constructor; the countdown stays paused until
                // Continue is pressed.
                new DialogInfoClases5Nivel2Entreno13(P4.this);
            }
        });

        /* Seccion inicio */
        ejercicio0Name = getResources().getString(R.string.z23);
        /* Fin seccion inicio */

        /* Seccion Ejercicios*/
        ejercicioName = getResources().getString(R.string.z59);
        ejercicioDesc = getResources().getString(R.string.Desc_z59);
        ejercicioGif = "z59.gif";
        ejercicioVideo = "diViHOkOZyg";

        ejer11 = findViewById(R.id.ejer11);
        // Exercise marks 11 to 15 are hidden, so this workout shows fewer marks than the layout
        // holds.
        ejer11.setVisibility(View.GONE);

        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);
        /* Fin seccion Ejercicios*/

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory before being handed to the view; if the
            // asset can't be opened, the view stays empty and no animation runs.
            InputStream imageStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(imageStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        ImageView ejercicios = findViewById(R.id.ejer4);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView clase = findViewById(R.id.image);
        clase.setImageResource(R.drawable.clases_05);
        // Final copies are needed because the anonymous listener below captures them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P4.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true; the inner checks only hide it
        // again, and any other case loads a banner ad.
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

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed from the text "40", giving a 40 second countdown.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar fills from the opposite side and visually drains as the
        // progress value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        /* SECCION DEL TIMER*/
        long durationInMilliNSeconds = duration * 1000;
        // Ticks every 100 ms for duration * 1000 ms, that is 40000 ms here.
        countDownTimer = new CountDownTimer(durationInMilliNSeconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A tick that finds either flag set cancels this timer, leaving timeRemaining at
                // the last value shown.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39950 ms shows as 39 and the display reaches
                    // 0 during the final second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // ms / (duration * 10) maps the countdown to 100 down to 0: 40000 / 400 = 100
                    // at start, 20000 / 400 = 50 halfway.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both sound settings default to true when never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String estadoInicio = ejercicioName;
                    ttsManager.initQueue(estadoInicio);
                }
                progressBar.setProgress(0);
                Intent start = new Intent(P4.this, M4.class);
                startActivity(start);
                overridePendingTransition(0, 0);
                // Clears this activity and the ones below it in the task that share its affinity,
                // so back from M4 does not return to this step.
                finishAffinity();
            }
        }.start();
        /* FIN SECCION DEL TIMER*/

        /* Button cerrar*/
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before the flags are set; the countdown halts on its next
                // tick.
                new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });
        /* Fin Button cerrar*/

        /* Button compartir*/
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing leaves the screen, so the countdown is paused first and must be resumed
                // with Continue.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String sendText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, sendText);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        /* Fin Button compartir*/

        /* Boton Continuar*/
        ImageView b10 = findViewById(R.id.continuar);
        b10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue also runs from onStart through performClick, so the spoken prompt is
                // heard on returning to the app too.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continues from the last stored tick; after 12.3 s of a 40 s run, timeRemaining
                // is near 27700 and the bar starts again near 69.
                long durationInMilliSeconds = timeRemaining;
                if (countDownTimer != null) {
                    // Any older timer is cancelled first, so a tap while already running restarts
                    // from timeRemaining instead of adding a second countdown.
                    countDownTimer.cancel();
                }
                // Replaces the field so that onStop cancels this new timer rather than the first
                // one.
                countDownTimer = new CountDownTimer(durationInMilliSeconds, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // This resumed timer's finish step announces the exercise name and moves to
                        // M4, following the "pito" and "voz" preferences like the first timer.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String estadoInicio = ejercicioName;
                            ttsManager.initQueue(estadoInicio);
                        }
                        progressBar.setProgress(0);
                        Intent start = new Intent(P4.this, M4.class);
                        startActivity(start);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        /* Fin Boton Continuar*/

        /* Boton Pausa*/
        ImageView b11 = findViewById(R.id.pausa);
        b11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the timer cancels itself on its next tick and keeps
                // timeRemaining for Continue.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });
        /* Fin Boton Pausa*/

        /* Button Left */
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Canceling as well as pausing keeps the old timer from reaching onFinish and
                // opening M4 after leaving.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // The previous step announces the name held in ejercicio0Name, not this step's
                    // exercise.
                    String estadoInicio = ejercicio0Name;
                    ttsManager.initQueue(estadoInicio);
                }
                Intent start = new Intent(P4.this, M3.class);
                startActivity(start);
                overridePendingTransition(0, 0);
                // Unlike onFinish, only this activity is finished, so screens below it stay on the
                // back stack.
                finish();
            }
        });
        /* Fin Button Left */

        /* Button Right */
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String estadoInicio = ejercicioName;
                    // Skipping forward announces this step's exercise name and opens the same M4
                    // screen the timer's end leads to.
                    ttsManager.initQueue(estadoInicio);
                }
                Intent start = new Intent(P4.this, M4.class);
                startActivity(start);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        /* Fin Button Right */

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time an interstitial is closed, a new one is requested so a later show has an ad
        // ready.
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
        // The animation follows visibility. A countdown paused by onStop is resumed here.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the Continue listener, restarting from timeRemaining and restoring
            // the flags.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running is marked for resume; one the user paused stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled at once here because ticks would otherwise keep running while
            // the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; leaving goes through the
        // dialog's exit button.
        new DialogCerrarRutina(P4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog in its constructor; it keeps no state beyond the listeners
     * it attaches.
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
            Button quedar = dialog.findViewById(R.id.buttonContinuar);
            // The close icon and the stay button both only dismiss, leaving the countdown paused.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The exit button clears this task's stack and opens the workout overview
                    // C5N2E13.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N2E13.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // The interstitial is shown only when the monthly flag is not set.
                        mInterstitialAd.show();
                    }
                    // Stops any further tick updates on this screen after leaving.
                    isCanceled = true;

                }
            });
            quedar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Registers DEVICE_ID as a test device on the request before loading it into the single
     * interstitial instance.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest1 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest1);
    }

    /**
     * Loads one banner request with the same test device; the listener callbacks do nothing.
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
        // The banner is assigned in onCreate before any lifecycle call; these checks guard the
        // forwarded pause, resume and destroy calls to it.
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
