/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF from assets,
 * then counts down 40 seconds, updating a seconds label and a reversed progress bar every 100 ms.
 * When the count reaches zero it can play a whistle and speak the exercise name, depending on the
 * "pito" and "voz" preferences, then opens M8 and finishes this activity's affinity. The pause,
 * continue, info, share, close, back, previous and next controls coordinate through the shared
 * flags isPaused and isCanceled, plus timeRemaining and timerGeneration. A running timer checks
 * these on each tick, and any newer timer supersedes older ones. A bottom banner is loaded only
 * when the monthly subscription flag is false, and an interstitial may be shown when the user
 * leaves through the close dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.C1ActM7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.DC1ActM7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P8 extends AppCompatActivity {

    public static final String PREF_FILE = "MyPrfDB";
    // Id de tu dispositivo, para los test.
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE. Subscription flags live in this named file, separate from
     * the default preferences read into sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key has never been stored, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }

    /**
     * commit() writes synchronously on the calling thread, and its boolean result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * These fields are filled in onCreate from string resources and fixed literals. ejercicioName0
     * is only spoken when moving back to M7.
     */
    String ejercicioName, ejercicioName0, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Length of the first countdown in seconds. Resumed timers still divide by it, so progress
     * stays scaled to the full exercise.
     */
    private int duration;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Set by onStop only when the timer was running, so onStart knows to restart it. A timer the
     * user paused stays paused after returning.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Last millisUntilFinished seen by a live tick. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    /**
     * Counter that each timer copies on creation. A timer whose copy no longer matches treats
     * itself as stale.
     */
    private int timerGeneration = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName0 = getResources().getString(R.string.z22);
        ejercicioName = getResources().getString(R.string.z23);
        ejercicioDesc= getResources().getString(R.string.Desc_z23);
        ejercicioGif= "z23.gif";
        ejercicioVideo= "hovRGLJPQtU";

        // Set name
        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // If the asset cannot be opened or read, the exception is swallowed and the view is
            // left without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView img8 = findViewById(R.id.ejer8);
        img8.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's colour with colorRojo while keeping its alpha shape.
        img8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_01);

        // Final copies are needed so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout linearInfo = (LinearLayout)findViewById(R.id.info);
        linearInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Pausing before opening the detail screen means the countdown stops at its next
                // tick and stays stopped on return, because onStop sees isPaused already set.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent8 = new Intent(P8.this, DetailActCls.class);
                intent8.putExtra("titulo", title);
                intent8.putExtra("desc", desc);
                intent8.putExtra("gif", gifName);
                intent8.putExtra("video", videoId);
                startActivity(intent8);

            }});


        final ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Constructing the DC1ActM7 object is all that happens here. The countdown stays
                // paused until continue is pressed.
                new DC1ActM7(P8.this);
            }});

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is loaded only when the monthly flag is false. When it is true, the nested
        // checks only hide the view again.
        if (this.getSubscribeItemValueFromPref(SubsActivity.monthlyId )) {
            mBottomBanner.setVisibility(View.GONE);
            if (this.getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (this.getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner(); }

        // This local shadows the field of the same name. It shows the "get ready" text, while the
        // field assigned below to R.id.timer is the label the timers write to.
        TextView textView = (TextView)findViewById(R.id.textPausa);
        textView.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("40");

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains in the opposite direction as
        // progress falls.
        progressBar.setRotation(180);
        this.textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 s becomes 40000 ms, ticking every 100 ms.
        int durationMillis = duration * 1000;
        new CountDownTimer(durationMillis, 100) {
            // The first timer captures generation 0. A later continue press raises the counter,
            // and this timer then cancels itself on its next tick.
            private final int myGeneration = timerGeneration;

            @Override
            public void onTick(long millisUntilFinished) {
                // The label truncates to whole seconds, so 39950 ms shows "39". Progress is ms /
                // (40*10): 40000 gives 100 and 20000 gives 50. timeRemaining is saved so continue
                // can restart from here.
                if (!isPaused && !isCanceled && myGeneration == timerGeneration) {
                    P8.this.textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A pause, a cancel or a newer generation makes the timer stop itself at the
                    // next tick rather than at the moment of the click.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Only the generation is checked here, so a superseded timer that reaches zero
                // does not open M8 a second time.
                if (myGeneration != timerGeneration) {
                    return;
                }
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext()); }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio); }
                progressBar.setProgress(0);
                Intent input44 = new Intent(P8.this, M8.class);
                startActivity(input44);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so going back from M8 does not return here.
                finishAffinity();
            }
        }.start();

        final ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // The dialog is shown first and the timer is then flagged to stop. Dismissing the
                // dialog does not clear isPaused, so the user must press continue to resume.
                new DialogCerrarRutina(P8.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }

        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text ACTION_SEND opened through a chooser, so the user picks the target
                // app each time.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id="
                                + "com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }

        });

        // Continuar
        final ImageView go = (ImageView)findViewById(R.id.continuar);
        go.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // The spoken cue plays before the timer restarts, and only when the "voz"
                // preference is true (the default).
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text); }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // A new timer is started from the last remaining time rather than resuming the old
                // one; raising timerGeneration makes any older timer cancel itself on its next
                // tick.
                long remainingDuration = timeRemaining;
                timerGeneration++;
                // Same tick and finish logic as the first timer. Progress is still divided by the
                // full duration, so resuming at 20000 ms shows 50 rather than 100.
                new CountDownTimer(remainingDuration, 100) {
                    private final int myGeneration = timerGeneration;

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled && myGeneration == timerGeneration) {
                            P8.this.textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (myGeneration != timerGeneration) {
                            return;
                        }
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext()); }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }
                        progressBar.setProgress(0);
                        Intent input44 = new Intent(P8.this, M8.class);
                        startActivity(input44);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }

        });

        // Pausa
        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Only the flag and animation change here. The running timer sees isPaused on its
                // next tick, cancels itself, and leaves timeRemaining at the last ticked value.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text); }

            }

        });

        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Setting isCanceled as well as isPaused means the old timer stops even though
                // this activity is finished right after.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName0;
                    ttsManager.initQueue(ejercicio);
                }

                // Moves to the previous step, M7, without an animation. finish() removes only this
                // activity, unlike the finishAffinity used when the countdown completes.
                Intent mainIntent = new Intent(P8.this, M7.class);
                startActivity(mainIntent);
                overridePendingTransition(0, 0);
                P8.this.finish();
            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                // Skips ahead to M8 the same way the finished countdown does, but with finish()
                // instead of finishAffinity().
                Intent mainIntent = new Intent(P8.this, M8.class);
                startActivity(mainIntent);
                overridePendingTransition(0, 0);
                P8.this.finish();
            }
        });

        // Built on the application context. The listener below reloads an ad after each one is
        // closed, so a later show() can use a fresh ad.
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });

        // The first load starts here, so an ad may be ready by the time the close dialog's exit
        // button calls show().
        requestNewInterstitial();

    }

    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start. Only a timer that was interrupted by onStop is resumed,
        // by simulating a click on continue.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // A timer that was already paused or cancelled is left alone, so leaving and returning
        // does not resume it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly. It opens the same confirmation dialog as the close button and
     * pauses the countdown.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(P8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance creates and shows the dialog at once. The instance itself is not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses the dialog just like the
            // close and continue buttons, leaving the timer paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The exit path opens C1ActM7. It shows the interstitial only when the monthly
                    // flag is false, then sets isCanceled so the paused timer never restarts, and
                    // finishes this activity.
                    startActivity(new Intent(getApplicationContext(), C1ActM7.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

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
     * Registers DEVICE_ID as a test device in the request and loads the banner. The listener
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

    /**
     * Forwards the activity lifecycle to the banner: resume here, pause in onPause, and destroy in
     * onDestroy.
     */
    @Override
    public void onResume() {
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
     * Each call loads a new interstitial with the same test-device request as the banner. It is
     * called once from onCreate and again after every ad close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
