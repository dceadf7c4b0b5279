/*
 * Runs one timed exercise step of a workout sequence: it shows the exercise title and GIF, counts
 * down 40 seconds with a number and a progress bar, then announces the exercise and moves to M8.
 * The isPaused and isCanceled flags are shared by every timer and button. Each tick checks them
 * and cancels its own timer once either is set, while timeRemaining keeps the last tick so the
 * continue button can build a fresh timer from that point. onStop halts a running count and
 * onStart replays the continue click, and the exit dialog can leave for C4N2E7.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent7.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent7.C4N2E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent7.DialogInfoClases4Nivel2Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent7.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent7.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P8 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in every AdRequest built in this class, for both the banner and the
     * interstitial.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Created near the end of onCreate and reloaded after each close; it is shown only from the
     * exit dialog, when the stored monthly flag is false.
     */
    private InterstitialAd mInterstitialAd;

    private TextView textView;

    private AdView mBottomBanner;

    private SharedPreferences sharedPref;

    /**
     * Exercise length in seconds. It also scales the progress bar, because millis / (duration *
     * 10) maps the full span onto 0 to 100.
     */
    private int duration;

    private ProgressBar progressBar;

    private TTSManager ttsManager = null;

    /**
     * isPaused makes the next tick cancel the running timer, which then waits for the continue
     * button. isCanceled is set when the screen is being left, so onStop will not arrange an
     * automatic resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Last millisUntilFinished seen by a running tick. Continue restarts from this value, so it
     * can trail the true remainder by up to one tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, and cleared by onStart once it has used it.
     */
    private boolean resumeOnStart = false;

    /**
     * Preferences file that holds the subscription booleans, kept apart from the default
     * preferences that hold the sound and voice switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    String ejercicio0Name;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never stored, so a missing subscription record counts as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key_name) {
        return getPreferenceObject().getBoolean(key_name, false);
    }

    public void saveSubscribeItemValueToPref(String key_name,
                                             boolean key_value) {
        // commit() writes synchronously on the calling thread and returns whether the write
        // succeeded, which is ignored here.
        getPreferenceEditObject().putBoolean(key_name, key_value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The animation stops, and the next tick sees isPaused and cancels the timer, so
                // the count stays frozen until continuar is pressed.
                gifImageView.stopAnimation();

                isPaused = true;

                DialogInfoClases4Nivel2Entreno7 dializginf = new DialogInfoClases4Nivel2Entreno7(P8.this);
            }
        });

        // Spoken when the left arrow steps back to the previous screen.
        ejercicio0Name = getResources().getString(R.string.z102);

        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

        // ejer11 to ejer15 are removed from the layout, leaving ejer8 to ejer10; ejer8 receives
        // the tinted icon below.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole asset is read into memory before it is handed to the view. If it cannot be
        // opened, the exception is swallowed, the view stays empty and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejercicioIcon = findViewById(R.id.ejer8);
        ejercicioIcon.setImageResource(R.drawable.ic_ejercicios);
        ejercicioIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        // Copied into final locals so the anonymous click listener can capture them.
        final String titulo0 = ejercicioName;
        final String desc0 = ejercicioDesc;
        final String gif0 = ejercicioGif;
        final String video0 = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                isPaused = true;

                Intent intent = new Intent(P8.this, DetailActCls.class);
                intent.putExtra("titulo", titulo0);
                intent.putExtra("desc", desc0);
                intent.putExtra("gif", gif0);
                intent.putExtra("video", video0);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // If the monthly flag is true the banner is hidden, and the nested biyearly and yearly
        // checks only hide it again. If the monthly flag is false, the banner is loaded.
        boolean isSubscribedFromPref = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if(isSubscribedFromPref) {
            mBottomBanner.setVisibility(View.GONE);
            isSubscribedFromPref = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(isSubscribedFromPref) {
                mBottomBanner.setVisibility(View.GONE);
                isSubscribedFromPref = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if(isSubscribedFromPref) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the "pito" and "voz" switches read by the timers and buttons;
        // both count as true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(P8.this);
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar fill from the opposite side as it shrinks.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        this.ttsManager = new TTSManager();
        this.ttsManager.init(P8.this);

        // 40 seconds becomes 40000 milliseconds.
        long duracion = duration * 1000;
        countDownTimer = new CountDownTimer(duracion, 100) {

            public void onTick(long millisUntilFinished) {

                // Pausing works by cancelling, not suspending: once either flag is set, this timer
                // ends on its next tick and continuar must create a new one.
                if (!isPaused && !isCanceled) {

                    // Whole seconds rounded down, e.g. 39950 ms shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // With duration 40 the divisor is 400: 40000 ms gives 100, 10000 ms gives 25.
                    int progressbarfinal = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressbarfinal);

                    timeRemaining = millisUntilFinished;

                } else {

                    cancel();

                }
            }

            // Runs when the count reaches zero without being cancelled. The whistle and the spoken
            // name each depend on their preference switch, then the next screen opens.
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {

                    SoundPool.playWhistle(getApplicationContext());

                }

                if(sharedPref.getBoolean("voz", true)) {

                    String materia = ejercicioName;

                    ttsManager.initQueue(materia);

                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task with the
                // same affinity, so back navigation cannot return into the finished sequence.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog shows itself from its constructor; the count is paused while it is
                // open.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P8.this);

                gifImageView.stopAnimation();

                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                isPaused = true;

                // Sends plain text through the system chooser. The count stays paused when the
                // user returns and needs continuar to restart.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                isPaused = true;

                // Only speaks; the timer itself stops through isPaused on its next tick.
                if(sharedPref.getBoolean("voz", true)) {

                    String materia = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(materia);

                }

            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(sharedPref.getBoolean("voz", true)) {

                    String materia = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(materia);

                }

                // Clearing both flags before building the new timer lets its ticks run; cancelling
                // the old timer first keeps two timers from writing to the shared views and
                // fields.
                gifImageView.startAnimation();

                isPaused = false;

                isCanceled = false;

                long timeRemaininCount = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaininCount, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration is still 40, so the bar resumes on the same scale: 18000 ms
                            // remaining shows 45.
                            int progressbarfinal = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressbarfinal);
                            timeRemaining = millisUntilFinished;

                        } else {

                            cancel();

                        }
                    }

                    // Same ending as the first timer, so a resumed count leads to M8 just as an
                    // uninterrupted one does.
                    public void onFinish() {

                        String materia = ejercicioName;

                        if (sharedPref.getBoolean("pito", true)) {

                            SoundPool.playWhistle(getApplicationContext());

                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(materia);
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

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting both flags stops the timer on its next tick and keeps onStop from
                // arranging a resume. finish() removes only this activity, unlike the
                // finishAffinity used when the count ends.
                isPaused = true;

                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {

                    String materia = ejercicio0Name;

                    ttsManager.initQueue(materia);

                }

                Intent intent = new Intent(P8.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Skips ahead to M8 without waiting for the count, announcing this step's exercise
                // name as the timer's end would.
                isPaused = true;

                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {

                    String materia = ejercicioName;

                    ttsManager.initQueue(materia);

                }

                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // The listener below reloads after every close, so a fresh ad is requested each time one
        // is dismissed. The first load starts at the end of onCreate.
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
        // Runs on first start too, where resumeOnStart is still false and only the GIF starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replaying the continue click restarts the count from timeRemaining with the same
            // voice prompt the button gives.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A count that was already paused or cancelled is left alone, so returning to the screen
        // keeps it paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Exit confirmation dialog built and shown by its constructor; it uses the outer activity's
     * preferences, ad and flags.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back press dismisses the dialog, like the close and continue buttons; none of these
            // restart the count.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Dismissing leaves isPaused set, so the user must press continuar to resume.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // This closes the workout screens before C4N2E7 opens. The interstitial is
                    // shown only when the monthly flag is false, and isCanceled keeps onStop from
                    // arranging a resume.
                    finishAffinity();

                    Intent intent = new Intent(getApplicationContext(), C4N2E7.class);
                    startActivity(intent);

                    boolean isSubscribedFromPref = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if(isSubscribedFromPref) {
                        isSubscribedFromPref = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if(isSubscribedFromPref) {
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
                public void onClick(View view) {

                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {

        // Replaces the default back behaviour: the count pauses and the exit dialog decides
        // whether to leave.
        DialogCerrarRutina dialog = new DialogCerrarRutina(P8.this);

        gifImageView.stopAnimation();

        isPaused = true;

    }

    private void requestNewInterstitial() {
        // Called from onCreate and again from the interstitial's close listener.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        // Called from onCreate only when the monthly subscription flag is false.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            public void onAdLoaded() {
            }
            public void onAdClosed() {
            }
        });
    }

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

}
