/*
 * Runs one timed exercise step on screen. It shows an animated GIF from the assets, a title and a
 * 40-second countdown that updates a text timer and progress bar every 100 ms, and when the
 * countdown ends it can whistle and speak before it opens M8 and calls finishAffinity. The pause,
 * info, share, close and back actions set isPaused, so the next tick cancels the timer while
 * timeRemaining keeps the last value it recorded. The continue icon builds a new timer from that
 * remainder, and onStop and onStart use resumeOnStart to halt a running countdown and restart it
 * when the screen is shown again. Subscription flags read from a private preference file decide
 * whether the banner and the interstitial ads are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.C5N2E12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.DialogInfoClases5Nivel2Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Every timer, speech and navigation step is set up inside onCreate, and the only state held
 * between callbacks is the pause and cancel flags, the remaining time and the current timer.
 */
public class P8 extends AppCompatActivity {

    /**
     * Spoken by the left arrow before it opens M7, while ejercicioName is spoken whenever the
     * screen moves on to M8.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Length of the countdown in seconds; it is multiplied by 1000 for the timer and by 10 as the
     * divisor that turns remaining milliseconds into progress.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Read by every tick: once it is true, the running timer cancels itself on its next tick
     * instead of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set by the left and right arrows and by the exit button, so onStop does not arm a resume for
     * a screen that is leaving.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last active tick; it stays 0 until the first tick runs, and the
     * continue icon starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it halts a running countdown, and used once by onStart to restart
     * it.
     */
    private boolean resumeOnStart = false;

    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;

    /**
     * Passed to addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Holds the subscription flags; mode 0 is Context.MODE_PRIVATE, and this file is separate from
     * the default preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB"; //My Preference File

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key that was never saved, so a device with no stored flag counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes the change synchronously before it returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Stops the GIF and pauses the countdown before the
                                                    // info dialog is built with this activity as its
                                                    // context.
                                                    gifImageView.stopAnimation();
                                                    isPaused = true;
                                                    DialogInfoClases5Nivel2Entreno12 dialogInfo = new DialogInfoClases5Nivel2Entreno12(P8.this);
                                                }
                                            });

        ejercicio0Name = getResources().getString(R.string.z102);
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // GifImageView takes raw bytes, so the whole asset is read into memory before playback
            // starts.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's own colour with the colorRojo resource and keeps only the
        // icon's shape.
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final copies let the anonymous click listener below capture these values.
        final String titulo_click = ejercicioName;
        final String desc_click = ejercicioDesc;
        final String gif_click = ejercicioGif;
        final String video_click = ejercicioVideo;

        LinearLayout botonInfo = findViewById(R.id.info);
        botonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P8.this, DetailActCls.class);
                intent.putExtra("titulo", titulo_click);
                intent.putExtra("desc", desc_click);
                intent.putExtra("gif", gif_click);
                intent.putExtra("video", video_click);
                startActivity(intent);
            }
        });

        //BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // If the user has a subscription, do not show the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Only the monthly flag picks the branch: when it is true the banner is hidden, and
            // when it is false setUpBottomBanner loads it.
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

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 40 seconds, so the first timer runs for 40 × 1000 = 40000 ms.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite side as the progress value
        // drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Ticks every 100 ms, so a pause takes effect within about a tenth of a second.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division drops the fraction, so 12345 ms shows as 12.
                    textView.setText("" + (millisUntilFinished / 1000));
                    // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms gives
                    // 50 and 399 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The pause and cancel flags stop the countdown here and not in the click
                    // handlers; timeRemaining keeps the value from the last active tick.
                    cancel();
                }
            }

            public void onFinish() {

                // The "pito" and "voz" keys come from the default preferences and count as on when
                // they were never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishes this activity and those below it in the task that share its affinity,
                // so the next screen is left on its own.
                finishAffinity();
            }

        }.start();

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The dialog shows itself from its constructor;
                                                // pausing the countdown here means it stops on the
                                                // next tick.
                                                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P8.this);
                                                gifImageView.stopAnimation();
                                                isPaused = true;
                                            }
                                        }
        );

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a fixed plain-text message through the system chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces the resume before the timer restarts, when the "voz" setting is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false; // Reanudar el temporizador
                isCanceled = false; // Reiniciar la bandera de cancelación

                // Cancels any earlier timer first so that two timers never tick at once and
                // overwrite timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the last recorded remainder; for example, 23400 ms shows 23 and
                // gives progress 58.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + (millisUntilFinished / 1000));
                            // Divides by the full duration and not by the remainder, so the bar
                            // carries on from where it stopped instead of refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Does the same as the first timer's onFinish, so the step ends the same way
                    // whether or not it was paused.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P8.this, M8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the running timer cancels itself on its next tick and leaves
                // timeRemaining ready for the continue icon.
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
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel itself and keeps onStop from
                // arming a resume while the screen is leaving.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P8.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish closes only this activity, unlike the finishAffinity calls used when the
                // countdown ends.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes straight to the same screen that
                // onFinish opens.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // ANUNCIOS
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from a string resource, and a first load is requested at the end of
        // this setup.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a new ad after each one is closed, so a later show has one ready.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
        // ANUNCIOS

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click, so the timer that the click starts is rebuilt only
        // once.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Goes through the continue icon's handler, which also speaks its prompt and restarts
            // the GIF.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is armed for resume, so a user pause carries on
        // after the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Builds and shows the exit confirmation in its constructor, and callers do not keep the
     * instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses the dialog without clearing isPaused, so the
            // countdown stays paused until the continue icon is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir =  dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar =  dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Closes the task's activities, opens C5N2E12, and shows the interstitial only when
            // the monthly flag is false.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N2E12.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the run as cancelled, so the onStop that follows finishAffinity does
                    // not set resumeOnStart.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses the dialog only; the countdown stays paused until the continue
                    // icon is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving at once, and pauses the countdown
        // the same way the close icon does.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    private void setUpBottomBanner() {
        // budowany plik Request'a ktory bedzie posiadal wszystkie dodatkowe opcje oraz stan wybranych testowych urzadzen do reklam
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)        // pobieranie reklam testowych na ID urzadzenia
                .build();                                 // buduje zapytanie do reklamy.

        // pobiera reklama dla zapytania
        mBottomBanner.loadAd(adRequest);

        // listener zdarzen reklamy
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
        // The banner's resume, pause and destroy follow the activity's own lifecycle calls.
        super.onResume();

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
     * Builds a request with the same test device as the banner; it is called once during setup and
     * again after each interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
