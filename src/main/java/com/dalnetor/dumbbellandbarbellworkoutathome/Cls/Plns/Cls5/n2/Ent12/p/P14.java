/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF from assets,
 * counts down 40 seconds with a text readout and a progress bar, and when time runs out it
 * whistles, speaks the exercise name and moves on to M14. Pausing works through the shared
 * isPaused and isCanceled flags. Each timer checks them on every tick and cancels itself when
 * either is set, while timeRemaining keeps the last ticked value so the continue button can start
 * a fresh timer from there. onStop and onStart use resumeOnStart to pause and resume the countdown
 * as the screen leaves and regains view. Banner and interstitial ads are shown only when none of
 * three subscription flags is stored as true.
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P14 extends AppCompatActivity {
    /**
     * Registered as a test device on both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private preferences file that holds the subscription flags; it is a different
     * store from the default preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Default shared preferences, read for the "pito" whistle and "voz" voice switches, both of
     * which count as on when the key is absent.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Length of the countdown in seconds; it also sets the divisor used to scale the progress
     * value.
     */
    private int duration;
    private TextView textView;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    String ejercicioName, ejercicioGif, ejercicioVideo, ejercicio0Name, ejercicioDesc;
    private GifImageView gifImageView;
    /**
     * Set by every pause, navigation and dialog action; the running timer only notices it on its
     * next tick, then cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left, not just paused; like isPaused it stops the timer at
     * its next tick, and it keeps onStop from arming an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick; it starts at 0 and only onTick updates it, so it is
     * the time the continue button restarts from.
     */
    private long timeRemaining = 0;
    /**
     * Always the most recently started timer, because the continue button replaces it, so onStop
     * cancels that one.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so that onStart can resume it by clicking the
     * continue button.
     */
    private boolean resumeOnStart = false;

    /**
     * Built in onCreate and reloaded after each close; it is shown only from the close dialog's
     * exit button.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Absent keys read as false, so a subscription that was never stored counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously; its boolean result is dropped.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btn_info_ejercicio = (ImageView) findViewById(R.id.buttonInfoClases);
        btn_info_ejercicio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Stopping the GIF and setting isPaused halts the countdown at its next tick; it
                // only restarts when the continue button is tapped.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel2Entreno12(P14.this);
            }
        });

        // ejercicio0Name is spoken when going back to M13, and ejercicioName when going forward or
        // when the timer ends.
        ejercicio0Name = getResources().getString(R.string.z49);
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory because GifImageView takes raw bytes; if the asset
            // cannot be opened the exception is swallowed, the view stays empty, and later start
            // and stop calls still run.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour with the colorRojo resource.
        ejer14.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView clases = (ImageView) findViewById(R.id.image);
        clases.setImageResource(R.drawable.clases_05);

        // Final copies so that the click listener below can capture them.
        final String titleName = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        LinearLayout btn_info_clases = (LinearLayout) findViewById(R.id.info);
        btn_info_clases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P14.this, DetailActCls.class);
                // put "extras" into the bundle for access in the second
                // activity
                intent.putExtra("titulo", titleName);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                // start the activity from the context of the current activity
                startActivity(intent);
            }
        });

        // advert bottom banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Is the app currently subscribed?? If not, load and display ads
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            // No Ads!
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
            // No Ads!
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
            // No Ads!
            mBottomBanner.setVisibility(View.GONE);
            // App isn't currently subscribed.
            // Load and display ads
        } else {

            // Request ads
            setUpBottomBanner();

        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40, so the countdown runs 40 seconds, 40000 ms in total.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar mirrored, so its shrinking fill moves the other
        // way.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Created once and shared by both timers' finish callbacks and by every button that
        // speaks.
        ttsManager.init(P14.this);

        // Total of duration*1000 = 40000 ms with a 100 ms step; start() is called directly on the
        // new timer, so counting begins as soon as onCreate runs.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // Pausing is cooperative: the flag is seen here and the timer cancels itself,
                    // leaving timeRemaining at the previous tick's value.
                    cancel();
                } else {
                    // Whole seconds, truncated: 39999 ms shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration*10 = 400, which scales to 0..100: 40000 ms gives 100,
                    // 20000 gives 50 and 399 gives 0.
                    int value = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(value);
                    timeRemaining = millisUntilFinished;
                }

            }

            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioNameI = ejercicioName;
                    ttsManager.initQueue(ejercicioNameI);
                }

                progressBar.setProgress(0);
                // Advances to M14 without an animation; finishAffinity then closes this activity
                // and those beneath it in the task that share its affinity, so back does not
                // return here.
                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The constructor builds and shows the dialog, and the reference is not used
                // afterwards. Setting isPaused stops the timer at its next tick, and neither
                // dialog button restarts it.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens a chooser to share a fixed plain-text message; the timer stays paused
                // afterwards.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The resume phrase is spoken whenever this runs, including the programmatic click
                // from onStart.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioNameII = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioNameII);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Snapshot of the last ticked value, taken before the old timer is cancelled; if
                // no tick has run yet it is 0.
                long myTime = timeRemaining;

                // If continue is tapped while the timer is already running, no flag has stopped
                // the old timer, so it is cancelled here to keep two timers from counting at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(myTime, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still scaled by the full duration, not by myTime, so resuming at
                            // 20000 ms continues at 50 rather than jumping back to 100.
                            int value = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(value);
                            timeRemaining = millisUntilFinished;
                        }

                    }

                    // Same finish path as the first timer: whistle, spoken name, then on to M14.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioNameIII = ejercicioName;
                            ttsManager.initQueue(ejercicioNameIII);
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
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only pauses; the timer stops at its next tick and keeps timeRemaining for the
                // continue button.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioNameIIII = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicioNameIIII);
                }
            }
        });

        ImageView buttonBack = (ImageView) findViewById(R.id.left);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                // isCanceled stops the timer at its next tick, and together with isPaused it keeps
                // onStop from arming a resume while this activity closes.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioNameV = ejercicio0Name;
                    ttsManager.initQueue(ejercicioNameV);
                }
                // Goes back to M13; finish closes only this activity, unlike the finishAffinity
                // call used when time runs out.
                Intent intent = new Intent(P14.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonNext = (ImageView) findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioNameVI = ejercicioName;
                    ttsManager.initQueue(ejercicioNameVI);
                }
                // Skipping ahead goes to the same M14 as a finished countdown.
                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Prepare the Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        // Check the loading state of the ad
        mInterstitialAd.isLoaded();
        // After each interstitial is closed a fresh one is requested, so the next exit can show an
        // ad.
        mInterstitialAd.setAdListener(new AdListener() {


            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });

        // The first load starts here so that an ad may be ready by the time the exit button is
        // tapped.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the screen becomes visible, even while the timer stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's listener, reusing its rebuild of the timer
            // from timeRemaining and its spoken phrase.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is paused here; if the user had already paused or left,
        // resumeOnStart stays false and the screen comes back paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for the next tick, since the screen is no
            // longer visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back is replaced by the close dialog, so the system back press never leaves this screen
        // directly.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Requests sent from the listed test device are served test ads.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(request);
        // The listener is set after loadAd, and both of its callbacks are empty.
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
        // Forwards the lifecycle to the banner; it is assigned in onCreate even when it is hidden
        // for subscribers.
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
        // Releases the banner's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Uses the same test-device request as the banner.
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Confirmation dialog for leaving the routine. All of its work happens in the constructor,
     * which shows the dialog before returning.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context con) {

            final Dialog dialog = new Dialog(con);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so touching outside or pressing back dismisses it, and like the close
            // and continue buttons this leaves the countdown paused.
            dialog.setCancelable(true);
            ColorDrawable colorDrawable = new ColorDrawable(
                    Color.TRANSPARENT);
            // A transparent window background means only the layout's own shape is drawn.
            dialog.getWindow().setBackgroundDrawable(colorDrawable);
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // if button is clicked, close the custom dialog
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Finishes this activity and the ones beneath it that share its affinity, then
                    // opens C5N2E12; the application context only builds the intent, and
                    // startActivity is still called on this activity.
                    finishAffinity();
                    Context context = getApplicationContext();
                    Intent ir = new Intent(context, C5N2E12.class);
                    startActivity(ir);

                    // Is the app currently subscribed?? If not, load and
                    // display ads
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                        // No Ads!

                    } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                        // No Ads
                    } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                        // No Ads!
                        // App isn't currently subscribed.
                        // Load and display ads
                    } else {

                        // Show the Interstitial Ad

                        mInterstitialAd.show();

                    }

                    // Marks the screen as left so that onStop does not arm an automatic resume.
                    isCanceled = true;

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }
}
