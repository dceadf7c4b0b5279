/*
 * Runs one timed exercise screen of a workout: it shows the exercise title and animated GIF, then
 * counts down 50 seconds with a progress bar, and when time runs out it whistles and speaks the
 * exercise name (as the "pito" and "voz" preferences allow) and replaces itself with M2. A
 * CountDownTimer drives the display and records timeRemaining on every running tick, while the
 * continue button builds a fresh timer from that value. onStop and onStart use resumeOnStart to
 * halt a running countdown and later resume it through the continue button's click. The left and
 * right arrows jump to M1 or M2, and the close dialog can end the routine and return to
 * Clase6Nivel2Entreno9. Ads are displayed only when none of the three subscription flags in the
 * MyPrfDB preferences is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent9.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent9.Clase6Nivel2Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent9.DialogInfoClases6Nivel2Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent9.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent9.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {

    /**
     * Loaded in onCreate and reloaded after every close; shown only from the exit button of the
     * close dialog, and only for users without a subscription.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Passed as the test device to both the interstitial and the banner ad requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    /**
     * Pausing and leaving stop a running CountDownTimer only through isPaused and isCanceled. The
     * timer checks them on its next tick and cancels itself, so stopping can lag by up to 100 ms.
     * Continue and onStop cancel it directly.
     */
    private boolean isPaused = false;
    /**
     * Countdown length in seconds; it also scales the progress bar in every onTick, so a resumed
     * timer is still measured against the full length.
     */
    private int duration;
    /**
     * Last remaining time in milliseconds seen by a running tick; continue restarts from it, and
     * it stays 0 until the first tick records a value.
     */
    private long timeRemaining = 0;
    /**
     * Replaced by a new instance on each continue; the old one is cancelled first.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was running, and consumed once by the next onStart.
     */
    private boolean resumeOnStart = false;
    /**
     * Default preferences holding the "pito" and "voz" switches, kept apart from the subscription
     * flags in PREF_FILE.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by the arrow buttons and the dialog's exit button, and cleared only by continue.
     */
    private boolean isCanceled = false;

    /**
     * Name of the private preferences file that stores the subscription flags.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private GifImageView gifImageView;

    /**
     * ejercicio0Name is spoken only when the left arrow is used; the other four describe this
     * exercise and go to the detail screen.
     */
    String ejercicioName, ejercicioGif, ejercicioDesc, ejercicioVideo, ejercicio0Name;


    /**
     * Mode 0 is private mode; the file is looked up again on each call.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * A missing key reads as false, so an unknown subscription id counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItem) {
        return getPreferenceObject().getBoolean(subscribeItem, false);
    }

    /**
     * commit writes synchronously before returning; its success result is ignored.
     */
    public void saveSubscribeItemValueToPref(String subscribeItem, boolean value) {
        getPreferenceEditObject().putBoolean(subscribeItem, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and sets isPaused so the countdown cancels itself; the dialog
                // object is built with this activity and not kept.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno9 dialogInfoClases6Nivel2Entreno9 = new DialogInfoClases6Nivel2Entreno9(P2.this);
            }
        });

        // z11 names the exercise reached by the left arrow; z15 is the exercise shown here.
        ejercicio0Name = getResources().getString(R.string.z11);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        // Hides five image views of this layout that this screen does not use.
        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory; an IOException leaves the view without an
            // animation and setup goes on.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and fills it with the red color.
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView ejercicioImagen = (ImageView) findViewById(R.id.image);
        ejercicioImagen.setImageResource(R.drawable.clases_06);

        // Final locals captured by the listener below, which sends them as extras.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout buttonInfo = (LinearLayout) findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives the keys titulo, desc, gif and video.
                final Intent intent = new Intent(P2.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        //Admob

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any one of the three flags hides the banner; otherwise the banner is requested. The
        // interstitial further down is loaded in both cases.
        Boolean subs_1 = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        Boolean subs_2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
        Boolean subs_3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
        if (subs_1 == true || subs_2 == true || subs_3 == true) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 50 seconds, so progressTime below is 50 * 1000 = 50 000 ms, computed in int before
        // widening to long.
        duration = Integer.parseInt("50");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated by 180 degrees, so the bar is drawn mirrored as it empties.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        //voz
        ttsManager = new TTSManager();
        // Initialised here, before any timer callback or button can queue speech.
        ttsManager.init(this);

        long progressTime = duration * 1000;

        // Ticks every 100 ms; each tick either updates the display or, once a flag is set, cancels
        // the timer.
        countDownTimer = new CountDownTimer(progressTime, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates to whole seconds, e.g. 49 950 ms shows "49" and
                    // 999 ms shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Divides by duration * 10 = 500, so 50 000 ms gives 100, 25 000 ms gives 50
                    // and anything under 500 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Recorded only on running ticks, so a pause keeps the last value for
                    // continue.
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }
            }

            public void onFinish() {

                // Both switches default to true when never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName1 = ejercicioName;
                    ttsManager.initQueue(ejercicioName1);
                }

                progressBar.setProgress(0);
                final Intent intent = new Intent(P2.this,
                        M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishes this activity and those below it in the task with the same affinity, so
                // back from M2 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same effect as the back button: confirmation dialog, GIF stopped, countdown
                // paused.
                new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Opens a chooser to share the store link as plain text; the countdown pauses
                // meanwhile.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(s);
                }

                // Both flags must be cleared before the new timer starts, or its first tick would
                // see them and cancel it.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Progress is still scaled by the full duration, e.g. 20 000 ms left starts the
                // bar near 40.
                long progressTime = timeRemaining;

                // Cancelling first keeps two timers from ticking at once and each reaching
                // onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer in onCreate.
                countDownTimer = new CountDownTimer(progressTime, 100) {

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

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName1 = ejercicioName;
                            ttsManager.initQueue(ejercicioName1);
                        }

                        progressBar.setProgress(0);
                        final Intent intent = new Intent(P2.this,
                                M2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the flag is set here; the timer cancels itself on its next tick and
                // timeRemaining keeps its last value.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String zpause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(zpause);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // isCanceled is set as well as isPaused, so the running timer cancels itself on its
                // next tick after this screen is left.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }

                // Uses finish rather than finishAffinity, so only this screen leaves the task.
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

                // Skips the rest of the countdown to M2 as onFinish does, but without the whistle
                // and closing only this activity.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }

                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The listener requests a fresh ad after each close so the next show has one ready.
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

        // onStart and onStop start and stop the GIF. onStop also pauses a running countdown,
        // which resumes here; a countdown the user paused stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Runs the continue handler: a new timer from timeRemaining, plus the spoken continue
            // phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; one the user paused or that was cancelled
        // stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the confirmation dialog instead of leaving, and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the dialog inside its constructor; callers do not keep the instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses it; like the close and continue buttons this does
            // not resume the countdown, which waits for the continue button.
            dialog.setCancelable(true);
            // Transparent window background so only the layout's own shape is visible.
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

                    // Ends this task's activities and opens the plan screen Clase6Nivel2Entreno9.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno9.class));

                    // The interstitial is shown only when all three subscription flags are false.
                    Boolean subs_1 = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (subs_1 == true) {
                    } else {
                        Boolean subs_2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (subs_2 == true) {
                        } else {
                            Boolean subs_3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            if (subs_3 == true) {
                            } else {
                                mInterstitialAd.show();
                            }
                        }
                    }

                    // Without this flag a timer still ticking would reach onFinish and open M2
                    // after the routine was left.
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
     * Used for the first load in onCreate and again after each interstitial close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only for users without a subscription; the listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest mBottomBannerAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(mBottomBannerAdRequest);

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

        // The banner comes from the layout in onCreate; the check skips it only if that view is
        // absent.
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
