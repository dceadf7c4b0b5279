/*
 * Runs a 60-second countdown before one exercise, showing its title, an animated GIF loaded from
 * assets, a reversed progress bar and the seconds left, then opens MainActivity14 when time runs
 * out. The isPaused and isCanceled flags are shared by every timer callback and button handler: a
 * tick that sees either flag set cancels its own timer, and timeRemaining keeps the last tick's
 * value. Continue, and onStart after a stop, build a fresh timer from that value. Banner and
 * interstitial ads load only when the monthly subscription flag in preferences is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.Clase10ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {

    /**
     * Both names come from the same string resource. The left arrow speaks ejercicio0Name; the
     * right arrow and the end of the countdown speak ejercicioName.
     */
    String ejercicioName, ejercicio0Name;
    String ejercicioDesc, ejercicioGif, ejercicioVideo;

    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back. The next tick then stops the timer, and onStop
     * will not schedule an automatic resume.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen by arrow or by the exit dialog, so no later tick updates the
     * views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran. Continue restarts from this value, so a pause
     * loses at most one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was running. onStart uses it to resume without the
     * user pressing continue.
     */
    private boolean resumeOnStart = false;
    private TextView textView;
    /**
     * Countdown length in seconds, used both for the start time and as the progress scale.
     */
    private int duration;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is MODE_PRIVATE. Subscription flags live in this file, not in the default preferences
     * held in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Missing keys read as false, so a user with no stored flag counts as not subscribed and gets
     * ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously, so the flag is on disk before this returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Default preferences hold the "pito" (whistle) and "voz" (voice) switches; both default to
     * true when unset.
     */
    private SharedPreferences sharedPref;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m9_3);
        ejercicioName = getResources().getString(R.string.man_m9_3);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_3);
        ejercicioGif = "man_m9_3.gif";
        ejercicioVideo = "zvabFPcYVcs";

        TextView texto = findViewById(R.id.titulo);
        texto.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be opened, the exception is swallowed and the view stays without an
        // animation while the rest of the screen still works.
        try {
            InputStream ourstream = this.getAssets().open(ejercicioGif);
            byte[] temparr = IOUtils.toByteArray(ourstream);
            gifImageView.setBytes(temparr);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView image = findViewById(R.id.ejer14);
        image.setImageResource(R.drawable.ic_ejercicios);
        image.setColorFilter(ContextCompat.getColor(
                getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView5 = findViewById(R.id.image);
        imageView5.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout sendInfo;
        sendInfo = findViewById(R.id.info);
        sendInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stopping the GIF and setting isPaused before opening the detail screen means
                // onStop will not set resumeOnStart, so the countdown stays paused on return until
                // continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_14.this,DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);

            }
        });

        //ADS
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true. The biyearly and yearly checks
        // run only inside that branch and also set GONE, so visibility depends on the monthly flag
        // alone.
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

        TextView descanso =  findViewById(R.id.textPausa);
        descanso.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String st100 = "60";
        // Parsing "60" gives 60 seconds; the same value drives the tick math below.
        duration = Integer.parseInt(st100);
        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar shrink from the opposite side as progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

            // The TTS manager must exist before any handler or timer callback calls initQueue on
            // it.
            ttsManager = new TTSManager();
            ttsManager.init(Pause_14.this);

        // 60 * 1000 = 60000 ms, computed in int and widened to long.
        long millisInFuture = duration * 1000;

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The dialog opens while the timer is flagged as paused, so the countdown does not
                // run behind it.
                new DialogInfoClase9Entreno6(Pause_14.this);

            }
        });

            // Ticks every 100 ms. This first timer is replaced, not reused, whenever continue is
            // pressed.
            countDownTimer = new CountDownTimer(millisInFuture, 100) {

                public void onTick(long millisUntilFinished) {

                    // Callbacks keep arriving after a flag is set, so each tick checks the flags
                    // and cancels the timer itself.
                    if (!isPaused && !isCanceled) {
                        // Integer division truncates, so 59999 ms shows "59" and 999 ms shows "0".
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Divisor is 60 * 10 = 600, so 60000 ms gives 100, 30000 ms gives 50 and
                        // 599 ms gives 0, a value from 100 down to 0.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    } else {
                        cancel();
                    }
                }

                public void onFinish() {
                    // The whistle follows "pito" here, as it does when a resumed countdown
                    // ends.
                    if (sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(getApplicationContext());
                    }
                    if (sharedPref.getBoolean("voz", true)) {
                        String mText10 = ejercicioName;
                        ttsManager.initQueue(mText10);
                    }
                    progressBar.setProgress(0);
                    // The next exercise screen opens without an animation, and finishAffinity then
                    // closes this activity and those beneath it in the task that share its
                    // affinity.
                    Intent intent = new Intent(Pause_14.this,MainActivity14.class);
                    Pause_14.this.startActivity(intent);
                    Pause_14.this.overridePendingTransition(0, 0);
                    Pause_14.this.finishAffinity();
                }

            }.start();

        ImageView cerrar;
        cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is created first, then the GIF stops and the countdown is flagged as
                // paused while the dialog is shown.
                new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share;
        share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing before the share chooser keeps onStop from arming an automatic resume
                // when the chooser covers this screen.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        ImageView continuar;
        continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also runs when onStart calls performClick, so an automatic resume announces the
                // same spoken prompt.
                if (sharedPref.getBoolean("voz", true)) {
                    String mText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mText);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Captured before the old timer is cancelled, so the new timer starts from the
                // last ticked value.
                final long milliSeconds = timeRemaining;
                // Cancelling first keeps two timers from both updating the text and progress bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it starts from the saved
                // remaining time, so progress continues from where it stopped, e.g. 30000 ms left
                // resumes the bar at 50.
                countDownTimer = new CountDownTimer(milliSeconds, 100) {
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
                            String mText10 = ejercicioName;
                            ttsManager.initQueue(mText10);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_14.this,MainActivity14.class);
                        Pause_14.this.startActivity(intent);
                        Pause_14.this.overridePendingTransition(0, 0);
                        Pause_14.this.finishAffinity();
                    }
                }.start();
            }
        });
        ImageView pause;
        pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only sets the flag; the running timer cancels itself on its next tick, within
                // 100 ms.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String mText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mText);
                }

            }
        });

        ImageView left;
        left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the current timer at its next tick and keeps onStop
                // from scheduling a resume for a screen that is finishing.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String mText10 = ejercicio0Name;
                    ttsManager.initQueue(mText10);
                }

                // Goes back to the previous exercise screen; finish closes only this activity,
                // unlike the finishAffinity used when the countdown ends.
                Intent intent = new Intent(Pause_14.this,MainActivity13.class);
                Pause_14.this.startActivity(intent);
                Pause_14.this.overridePendingTransition(0, 0);
                Pause_14.this.finish();
            }
        });

        ImageView right;
        right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mText10 = ejercicioName;
                    ttsManager.initQueue(mText10);
                }

                Intent intent = new Intent(Pause_14.this,MainActivity14.class);
                Pause_14.this.startActivity(intent);
                Pause_14.this.overridePendingTransition(0, 0);
                Pause_14.this.finish();
            }
        });

        //AD interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The isLoaded result is not used; the listener requests a fresh ad after each close so
        // that a later show has one ready.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Loads the first interstitial as soon as the screen is built, so the exit dialog can show
        // it.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF after onStop stopped it, even when the countdown itself stays paused.
        gifImageView.startAnimation();

        // Cleared before performClick so that a repeated start does not resume twice.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; if the user had already paused, the
        // screen comes back paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly as well as through the flag, so no tick runs while the activity is
            // stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog instead of leaving, and pauses the countdown while it is
        // open.
        new DialogCerrarRutina(Pause_14.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }
    /**
     * Each request is built fresh and registers DEVICE_ID as a test device.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows its dialog from the constructor, so callers only create an instance.
     * Closing the dialog by icon or continue leaves isPaused set; the user resumes with the
     * continue button.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a back press or outside tap dismisses it, the same as the close icon.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView icon = dialog.findViewById(R.id.buttonCerrar);
            Button dialogOne = dialog.findViewById(R.id.buttonSalir);
            Button dialogTwo = dialog.findViewById(R.id.buttonContinuar);

            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialogOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the routine screen before finishing, so the user lands there rather
                    // than on whatever lies beneath this activity.
                    startActivity(new Intent(getApplicationContext(),Clase10ActivityEntreno10.class));
                    // The interstitial shows only when the monthly flag is false; the inner reads
                    // do not change the outcome.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // Shown right after the new activity starts, so the ad appears over the
                        // routine screen.
                        mInterstitialAd.show();
                    }

                    // Setting this flag stops the countdown, and this screen is then finished.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            dialogTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }

    /**
     * Loads the banner only for non-subscribers. The listener callbacks are empty, so loading and
     * closing cause no extra work here.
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
        // The guard covers findViewById returning null, so lifecycle calls never reach a missing
        // banner.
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
