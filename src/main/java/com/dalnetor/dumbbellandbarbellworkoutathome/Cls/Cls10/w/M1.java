/*
 * Runs one timed exercise screen. It plays an exercise GIF from the app assets, counts down 40
 * seconds with a progress bar and spoken cues, and on finishing opens P2. The click handlers and
 * the lifecycle methods do not stop the countdown directly. They set the shared isPaused and
 * isCanceled flags, and the timer cancels itself on its next tick when it sees either one.
 * timeRemaining keeps the last tick, so continuar can rebuild the timer from that point. A banner
 * and an interstitial ad run unless the monthly subscription flag is stored in the private
 * preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.Cl10Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.DialogInfoClases10NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * A single-exercise activity whose countdown state lives in fields shared by the anonymous
 * listeners, the two timers and the lifecycle callbacks.
 */
public class M1 extends AppCompatActivity {

    /**
     * The default preferences, read for the "voz" (speech) and "pito" (whistle) switches. Both
     * default to true when unset. Subscription flags live separately in PREF_FILE.
     */
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;


    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by every interruption (info, pause, dialogs, share, back). The running timer polls it
     * each tick and cancels itself, so pausing takes effect within one 100 ms interval.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving the routine (back arrow, forward arrow, dialog exit). It also stops
     * onStop from scheduling an automatic resume. Only continuar clears it again.
     */
    private boolean isCanceled = false;
    String ejercicioName, ejercicioDesc, ejercicioGif,ejercicioVideo, ejercicioNext;
    /**
     * Exercise length in seconds. It sets the first timer's length (duration * 1000 ms) and scales
     * the progress value in both timers.
     */
    private int duration;
    /**
     * Last milliseconds-left value seen on a running tick. It stays 0 until the first tick, and
     * continuar starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart can resume it once.
     */
    private boolean resumeOnStart = false;


    /**
     * Private preference file holding one boolean per subscription id.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Returns false for any id that was never saved, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String skuId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(skuId, false);
    }
    /**
     * commit() writes synchronously, so the flag is on disk before this returns.
     */
    public void saveSubscribeItemValueToPref(String skuId, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(skuId, value);
        editor.commit();
    }

    /**
     * Passed to addTestDevice in both the banner and interstitial requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking portrait keeps rotation from recreating the activity, which would rerun onCreate
        // and restart the 40-second countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        // The chained assignments fill the fields and also give the final locals that the info
        // listener captures. Java requires captured locals to be effectively final.
        final  String titulo = ejercicioName = getResources().getString(R.string.z01);
        final  String desc = ejercicioDesc = getResources().getString(R.string.Desc_z01);
        final  String gif = ejercicioGif = "z01.gif";
        final String video = ejercicioVideo = "qcRAk5ydfu0";
        // Name of the following exercise, appended to the spoken pause cue when moving on.
        ejercicioNext = getResources().getString(R.string.z07);

        //servicios
        ImageView ejer1 = findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        // These five exercise indicator slots are hidden on this screen.
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);


        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_10);

        TextView tit = (TextView) findViewById(R.id.titulo);
        tit.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF into memory. If the asset can't be opened, the catch skips both
            // setBytes and startAnimation, and the screen runs without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }


        // Descripcion *************************************************************************
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Stops the countdown on its next tick while keeping timeRemaining, so continuar
                // can pick up where the user left the screen.
                isPaused = true;

                Intent intent = new Intent(M1.this, DetailActCls.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });



        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 40, so the countdown lasts 40 seconds.
        duration = Integer.parseInt("40");

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Only pauses. The countdown stays stopped until the continuar button clears
                // isPaused.
                DialogInfoClases10NoEquip dialogAviso = new DialogInfoClases10NoEquip(M1.this);
            }
        });




        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true the banner is hidden whatever the
        // other flags hold. When it is false, setUpBottomBanner loads an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }


        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Resumes by building a new timer, since a cancelled timer is not restarted.
                // Clearing both flags first keeps the new timer's first tick from cancelling it.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // For example, pausing at 23,400 ms left gives a new 23,400 ms timer ticking every
                // 100 ms.
                long timerTime = timeRemaining;

                // Cancelling the previous timer first keeps two timers from ticking and writing
                // timeRemaining at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timerTime, 100) {
                    public void onTick(long millisUntilFinished) {

                        // The flags are checked on every tick because pausing never calls cancel()
                        // itself. This tick is where the stop actually happens.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + (millisUntilFinished / 1000));
                            // Maps the time left to 0–100. With duration 40 the divisor is 400, so
                            // 40,000 ms gives 100, 20,000 gives 50 and 399 gives 0.
                            final int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Updated only on live ticks, so the value saved at pause time is the
                            // last one shown.
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String w = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but this listener only runs after
                    // onCreate returns, so it is set by then.
                    ttsManager.initQueue(w);
                }
            }
        });

        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String p = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(p);
                }
                // The pause cue is queued first. The flag then stops the timer on its next tick.
                isPaused = true;
            }
        });


        ImageView buttonAtras = (ImageView) findViewById(R.id.left);
        buttonAtras.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting isCanceled as well means the dialog's continue button only closes the
                // dialog. The countdown stays stopped until continuar is pressed.
                DialogCerrarRutina dialogAviso = new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        ImageView buttonAdelante = (ImageView) findViewById(R.id.right);
        buttonAdelante.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags stop this countdown and keep onStop from scheduling a resume. This
                // activity is not finished, so returning to it shows it stopped.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String n = getResources().getString(R.string.pausa);
                    String o = ejercicioNext;
                    ttsManager.initQueue(n + o);
                }
                Intent k = new Intent(M1.this, P2.class);
                startActivity(k);
                // A zero transition makes the switch to the next screen instant.
                overridePendingTransition(0, 0);

            }
        });

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Unlike the back arrow, this leaves isCanceled false, so continuar behaves the
                // same but onStop treats the screen as merely paused.
                DialogCerrarRutina dialogAviso = new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pausing before the chooser opens means onStop finds the countdown already paused
                // and doesn't schedule an automatic resume.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees flips the bar, so it drains from the opposite end as progress falls
        // from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Set up before the first countdown starts, because finishing or pausing queues speech
        // through it.
        ttsManager.init(this);

        // 40 × 1000 = 40,000 ms, ticking every 100 ms. The timer body matches the one built by
        // continuar.
        long timerTime = duration * 1000;

        countDownTimer = new CountDownTimer(timerTime, 100) {
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + (millisUntilFinished / 1000));
                    final int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();


        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time the interstitial closes a new one is requested, so a later exit has a loaded
        // ad ready.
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
        // Restarts the GIF that onStop stopped, whether or not the countdown resumes.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continuar listener. That resumes from timeRemaining and speaks
            // the resume cue, just as if the user had tapped it.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown still running is interrupted and marked for resume. One the user
        // already paused stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The system back key opens the exit dialog instead of leaving. Only the dialog's exit
        // button finishes the activity.
        DialogCerrarRutina dialogAviso = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from onFinish of whichever timer is current. Unlike the forward arrow, it finishes
     * this activity after opening the next one.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String f = getResources().getString(R.string.pausa);
            String g = ejercicioNext;
            ttsManager.initQueue(f + g);
        }
        Intent i = new Intent(this, P2.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows a confirm-exit dialog entirely in its constructor. Callers don't need to
     * keep the instance.
     */
    private class DialogCerrarRutina {

        Dialog dialog;
        private DialogCerrarRutina(final Context context) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it just like the continue button,
            // leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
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

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit path: opens Cl10Act, shows the interstitial only when the monthly flag
                    // is false, marks the routine cancelled, then closes the dialog and this
                    // activity.
                    startActivity(new Intent(getApplicationContext(), Cl10Act.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        //Subscriber
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    }
                    else {
                        mInterstitialAd.show();
                    }

                    // Keeps onStop from scheduling an automatic resume while the activity is
                    // finishing.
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
     * Loads the bottom banner. It is called from onCreate only when the monthly subscription flag
     * is false.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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
        // Forwards the activity lifecycle to the banner, as the Mobile Ads AdView expects, so it
        // stops refreshing while the screen is paused and releases its resources on destroy.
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
     * Builds a fresh request each time. It runs once in onCreate and again after every
     * interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


}
