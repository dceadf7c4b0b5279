/*
 * Runs a ten-second rest countdown between two exercises of a superset routine. It shows the next
 * exercise's title and animated GIF, then opens that exercise's screen. onCreate wires the views,
 * ads and a CountDownTimer. The timer and every button share the isPaused, isCanceled and
 * timeRemaining fields: pausing only sets flags and the next tick cancels the timer, while
 * continuing starts a fresh timer from the saved remaining time. onStop and onStart use
 * resumeOnStart to suspend a running countdown while the screen is hidden and restart it on
 * return, and ads appear only when none of the three stored subscription flags is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.pause;

import static com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity.biyearlyId;
import static com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity.monthlyId;
import static com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity.yearlyId;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.Clase3ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    /**
     * Preferences file holding one boolean per subscription id, opened with mode 0 (private) by
     * both helpers below.
     */
    public static final String PREF_FILE= "MyPrfDB";
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private AdView mBottomBanner;
    /**
     * Passed to every AdRequest this class builds through addTestDevice.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private InterstitialAd mInterstitialAd;
    /**
     * Returns a new editor on each call, so a value must be put and committed on the same returned
     * object.
     */
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Missing keys read as false, so a device with no stored purchase is treated as not subscribed
     * and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value){
        // commit() writes synchronously, and its success result is discarded.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    /**
     * ejercicioName is the exercise shown and spoken on the way forward to MainActivity2;
     * ejercicio0Name is spoken when going back to MainActivity1.
     */
    String ejercicioName, ejercicio0Name, ejercicioVideo, ejercicioGif, ejercicioDesc;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds; it also sets the divisor that maps milliseconds left to a 0-100
     * progress value.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the countdown; a running timer sees it on its next tick
     * and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen, so any queued tick stops the timer and a later onStop
     * does not arm resumeOnStart.
     */
    private boolean isCanceled = false;
    /**
     * Last milliseconds-left value seen by a tick; continuing restarts from here, so it is
     * accurate to one tick (100 ms).
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it had to halt a live countdown, so onStart resumes it; a countdown
     * the user paused stays paused.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The two names, description, GIF asset and video value below are fixed for this single
        // rest step.
        setContentView(R.layout.activity_clase_ejercicio_superset);
        ejercicio0Name = getResources().getString(R.string.man_m3_2);
        ejercicioName = getResources().getString(R.string.man_m3_3);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_3);
        ejercicioGif = "man_m3_3.gif";
        ejercicioVideo = "rPsBQRtNnH4";

        TextView ejer = findViewById(R.id.titulo);
        ejer.setText(ejercicioName);

        //gif imageview
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF asset is read whole into memory; an IOException leaves the view without
        // animation and the screen still loads.
        try {
            byte[] gifByteArray = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifByteArray);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // poner imagen ejercicio
        ImageView ejer_img = findViewById(R.id.ejer2);
        ejer_img.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's opaque pixels with the red color resource.
        ejer_img.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_03);

        // pasar datos a pantalla about
        final String title = ejercicioName;
        // Final copies so the anonymous listener below can capture them.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the rest, and it is not resumed on return,
                // because onStop does not arm resumeOnStart once isPaused is already true.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_2.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        //banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Any one of the three subscription flags hides the banner; an ad is requested only when
        // all three are false.
        if (getSubscribeItemValueFromPref(monthlyId)
                || getSubscribeItemValueFromPref(biyearlyId)
                || getSubscribeItemValueFromPref(yearlyId)) {
            // We have a subscription. we can hide ads.
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // fixed rest duration in seconds
        String standardRestDuration = "10";
        // 10 seconds becomes time = 10 * 1000 = 10000 ms below.
        duration = Integer.parseInt(standardRestDuration);

        progressBar = findViewById(R.id.progressBar);
        // Rotated so the bar visibly drains in the opposite direction as progress falls from 100
        // to 0.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Created once here and reused by every voice prompt on this screen.
        ttsManager.init(this);

        long time = duration * 1000;

        ImageView infoEjerc = findViewById(R.id.buttonInfoClases);
        infoEjerc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog also pauses the countdown; only the continue button resumes it.
                new DialogInfoSuperSet(Pause_2.this);
            }
        });

        // Ticks every 100 ms. Pausing never stops this timer directly: the flags are checked on
        // each tick, and the first tick after they are set cancels it, leaving timeRemaining at
        // the last shown value.
        countDownTimer = new CountDownTimer(time, 100) {

            public void onTick(long countUp) {

                if (!isPaused && !isCanceled) {

                    // Integer division truncates, so 9999 ms shows 9.
                    textView.setText(String.valueOf(countUp / 1000));
                    // The tick value is used as milliseconds left and divided by duration * 10 =
                    // 100: 10000 ms gives 100 and 4550 ms gives 45.
                    int progressPercent = (int) (countUp / (duration * 10));
                    progressBar.setProgress(progressPercent);
                    timeRemaining = countUp; // save the time remaining

                } else {

                    cancel();

                }
            }

            public void onFinish() {
                // Both sounds follow preference switches that count as on when never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent i = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those beneath it in the task, so back
                // from the next exercise cannot return to this rest screen.
                Pause_2.this.finishAffinity();
            }
        }.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog opens and the flag follows; the countdown stops on its next tick,
                // within 100 ms.
                new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the rest and sends the app's store link as plain text through the
                // system chooser.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The new timer is sized to what was left: paused at 6300 ms, it resumes as a 6300
                // ms countdown whose bar starts at 63.
                long newTimeRemaining = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps only one timer writing to the views and
                    // to timeRemaining, including when continue is pressed while already running.
                    countDownTimer.cancel();
                }
                // Same tick and finish behaviour as the first timer. duration is still 10, so
                // progress keeps scaling against the full rest length.
                countDownTimer = new CountDownTimer(newTimeRemaining, 100) {
                    @Override
                    public void onTick(long newTimeRemaining) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(newTimeRemaining / 1000));
                            int progressPercent = (int) (newTimeRemaining / (duration * 10));
                            progressBar.setProgress(progressPercent);
                            timeRemaining = newTimeRemaining; // save the time remaining
                        } else {
                            cancel();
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

                        Intent i = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        Pause_2.this.finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only flags the pause; the timer halts itself on its next tick.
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
                // Both flags are set so the running timer cancels on its next tick and onStop does
                // not arm a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent c = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(c);
                overridePendingTransition(0, 0);
                // finish() here, unlike finishAffinity when the rest completes, leaves the
                // activities below in the task.
                Pause_2.this.finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping forward announces the next exercise by name but plays no whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent c = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(c);
                overridePendingTransition(0, 0);
                Pause_2.this.finish();
            }
        });

        // Loaded on every visit, but shown only from the close dialog and only to users without a
        // subscription.
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloads after each close so a later show has an ad ready.
                requestNewInterstitial();
            }

        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, even if the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue button, which speaks its prompt if voice is on and starts a new
            // timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a live countdown is halted and marked for resuming; cancel is called directly
        // instead of waiting for the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the close dialog and pauses, like the close button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView salir = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button cerrar = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves the countdown paused; the user resumes with the continue
                    // button.
                    dialog.dismiss();
                }
            });

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the level's routine list, then shows the interstitial over it only
                    // when all three subscription flags are false.
                    startActivity(new Intent(getApplicationContext(), Clase3ActivityNivel_2.class));

                    // no interstitial for subscribers
                    if (!getSubscribeItemValueFromPref(monthlyId)
                            && !getSubscribeItemValueFromPref(biyearlyId)
                            && !getSubscribeItemValueFromPref(yearlyId)) {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown cancelled so a stray tick stops it and onStop cannot
                    // re-arm resumeOnStart.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    private void requestNewInterstitial() {
        // Both ad requests in this class register DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The banner is loaded before this listener is attached, and both callbacks do nothing.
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
        // mBottomBanner is looked up in onCreate even for subscribers, where it is only hidden, so
        // these lifecycle calls also reach a banner that never loaded.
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
