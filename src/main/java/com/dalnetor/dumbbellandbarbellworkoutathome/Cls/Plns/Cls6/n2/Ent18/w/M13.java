/*
 * Runs one timed step of a workout. It shows the exercise's name and an animated GIF read from
 * assets, counts down 35 seconds with a progress bar and a seconds label, and on finish plays a
 * whistle, speaks the next exercise's name and moves on to P14. The pause, continue, previous and
 * next buttons share the isPaused, isCanceled and timeRemaining fields with the timer's tick
 * callback, which cancels itself once either flag is set and otherwise records the time left so
 * continue can restart from it. onStop and onStart use resumeOnStart to stop a running countdown
 * while the screen is hidden and resume it when it returns. Banner and interstitial ads run only
 * when none of three subscription flags in the MyPrfDB preferences is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.Clase6Nivel2Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.DialogInfoClases6Nivel2Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M13 extends AppCompatActivity {

    /**
     * Subscription flags live in the private "MyPrfDB" file, opened in mode 0. The voice and
     * whistle switches read later come from the default preferences instead.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    /**
     * A name that was never stored reads as false, so an absent subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String name) {
        boolean isSubed = getPreferenceObject().getBoolean(name, false);
        return isSubed;
    }
    /**
     * commit writes synchronously, so the value is stored by the time this returns.
     */
    public void saveSubscribeItemValueToPref(String name, boolean isSubscribed) {
        getPreferenceEditObject().putBoolean(name, isSubscribed).commit();
    }

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds. It also scales the progress bar, as the tick callbacks show.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while neither paused nor canceled. Continue
     * restarts the timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so that onStart knows to resume
     * it.
     */
    private boolean resumeOnStart = false;
    public static final String PREF_FILE = "MyPrfDB";
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opening the info dialog sets isPaused, so the timer cancels itself on its next tick.
        // Only the continue button restarts it.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases6Nivel2Entreno18 DialogInfoClases = new DialogInfoClases6Nivel2Entreno18(M13.this);
            }
        });

        // These five values fix which exercise this screen shows and which name is announced as
        // the next one.
        ejercicioName = getResources().getString(R.string.z45);
        ejercicioDesc = getResources().getString(R.string.Desc_z45);
        ejercicioGif = "z45.gif";
        ejercicioVideo = "Gd_n6VHpwJQ";
        ejercicioNext= getResources().getString(R.string.z33);

        ImageView imageSet = (ImageView) findViewById(R.id.image);
        imageSet.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be opened or read, the empty catch leaves the view without an
        // animation and setup goes on.
        InputStream stream = null;
        try {
            stream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(stream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        // Final copies let the anonymous click listener below capture the current values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer = (ImageView) findViewById(R.id.ejer13);
        ejer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    // The detail screen gets the title, description, GIF file name and video id
                    // under the keys titulo, desc, gif and video.
                    Intent intent = new Intent(M13.this, DetailActCls.class);
                    intent.putExtra("titulo", titu);
                    intent.putExtra("desc", des);
                    intent.putExtra("gif", g);
                    intent.putExtra("video", v);
                    startActivity(intent);
                }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length is fixed at 35 seconds, so the first countdown runs for 35000 ms.
        String tiempoEjercicio = "35";
        duration =  Integer.parseInt(tiempoEjercicio);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner. An ad is requested only when
        // all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }  else {
            // run banner ad
            setUpBottomBanner();

        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are cleared before the new timer is built. If isPaused were still
                // true, the new timer's first tick would cancel it at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long time;
                time = timeRemaining;
                // The old timer is cancelled first so that two timers never tick at the same time
                // and both write timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved remainder with 100 ms ticks. After a pause at 20000 ms,
                // this resumes at 20000.
                countDownTimer = new CountDownTimer(time, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division floors the label, so 34999 ms shows as 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With a duration of 35 the divisor is 350: 35000 ms gives 100 and
                            // 17500 ms gives 50. The bar therefore shows the percent of time left.
                            int progIn = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progIn);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // "voz" defaults to true, so prompts are spoken unless the user turns them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String ready = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ready);

                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only sets the flag. The timer stops at its next tick, within about 100 ms,
                // and timeRemaining keeps the value from the tick before that.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String ready = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ready);
                }
                isPaused = true;
            }
        });

        ImageView leftArrow = (ImageView) findViewById(R.id.left);
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well stops the timer at its next tick. It also keeps
                // onStop from arming resumeOnStart while this screen finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String pro = ejercicioName;
                    ttsManager.initQueue(text + pro);
                }
                // Goes to the previous step, P13, with no transition animation. finish removes
                // this screen from the back stack.
                Intent intent = new Intent(M13.this, P13.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView rightArrow = (ImageView) findViewById(R.id.right);
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(text + next);
                }
                // Skips ahead to P14, the same destination onCountdownFinish uses.
                Intent intent = new Intent(M13.this, P14.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView ic = (ImageView)findViewById(R.id.buttonClose);
        ic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's constructor builds and shows it. Because isPaused is set here,
                // dismissing the dialog leaves the countdown stopped until continue is pressed.
                DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(M13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;

                // Sends plain text through the system chooser, so the user picks the target app.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so its filled part is drawn from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The click listeners above use ttsManager only when clicked. Clicks can only come after
        // onCreate, by which time this assignment has run.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long time;
        // 35 × 1000 = 35000 ms for the first run.
        time = duration * 1000;
        // Uses the same tick logic as the continue handler: cancel itself when paused or canceled,
        // otherwise update the label, the bar and timeRemaining.
        countDownTimer = new CountDownTimer(time, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progIn = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progIn);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // The close listener requests a fresh ad after each close, so one can be loaded before the
        // next show.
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
        // The GIF animates on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        // Resuming goes through performClick to reuse the continue handler. That handler restarts
        // from timeRemaining and also speaks its prompt when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted here. A screen that was already paused or
        // canceled stays as it was when it comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is assigned in onCreate, so it is set by the time onStop runs.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once. It opens the exit confirmation and pauses the countdown.
        DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(M13.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds and shows a confirmation dialog in its constructor; callers do not keep the instance.
     * The close and continue buttons only dismiss it, and the exit button leaves the workout.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context1) {
            final Dialog dialog = new Dialog(context1);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView btnclose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnsalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btncontinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            btnclose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btnsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit opens the Clase6Nivel2Entreno18 screen and shows the interstitial only
                    // to users with no subscription flag set.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno18.class));
                    // Check if user is subbed
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled before finish keeps onStop from arming resumeOnStart.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            btncontinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called from onFinish of whichever timer reaches zero. The whistle is gated by "pito" and the
     * spoken prompt by "voz"; both default to true. The prompt is the pausa string followed by the
     * next exercise's name.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String pro = ejercicioNext;
            ttsManager.initQueue(text + pro);
        }
        Intent intent = new Intent(M13.this, P14.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * This id is passed to every ad request built here, for the banner and the interstitial alike.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Loads the banner. The listener's callbacks are empty, so load and close events have no
     * effect here.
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

    /**
     * Lifecycle events are passed on to the banner view whenever one exists.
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
     * Releases the banner when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Called once in onCreate and again after each interstitial close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
