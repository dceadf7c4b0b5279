/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF read from
 * assets, counts down 45 seconds on a text label and a progress bar, and then whistles, speaks the
 * exercise name and moves to M8. Button handlers, the two timer callbacks and the lifecycle
 * methods all share the isPaused, isCanceled and timeRemaining fields. Pausing only raises a flag
 * that the running timer notices on its next tick. Resuming builds a fresh timer from the
 * remaining time. Bottom-banner and interstitial ads are set up unless the monthly subscription
 * flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.C5N3E9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.DialogInfoClases5Nivel3Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each pause source (info, details, share, pause, close, back) sets isPaused, and only the
 * continuar handler clears it, so every pause lasts until that button is pressed or until onStart
 * clicks it programmatically.
 */
public class P8 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags; the "pito" and "voz"
     * settings are read from the default preferences instead.
     */
    public static final String PREF_FILE= "MyPrfDB";
    private TTSManager ttsManager = null;
    /**
     * Passed to every AdRequest built here as the test-device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;
    /**
     * Checked by each timer tick; once true, the next tick cancels the timer instead of updating
     * the display.
     */
    private boolean isPaused = false;
    /**
     * Set when this screen is leaving through left, right or the exit dialog, so onStop does not
     * arm an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; continuar restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only if the timer was running, and consumed by onStart to resume it.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key has never been stored, so a fresh install counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String pref_key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(pref_key, false);
    }
    public void saveSubscribeItemValueToPref(String pref_key, boolean pref_value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit() writes synchronously, so a read right after this call sees the new value.
        editor.putBoolean(pref_key, pref_value).commit();
    }
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno9(P8.this);
            }
        });

        // Spoken when the left button is pressed, before M7 opens.
        ejercicio0Name = getResources().getString(R.string.z102);
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        // Passed only to the detail screen as its "video" extra.
        ejercicioVideo = "rOmAC7jScvU";
        // Hides indicator slots ejer11 to ejer15 on the shared layout.
        ejer11 = (ImageView) findViewById(R.id.ejer11); ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12); ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13); ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14); ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15); ejer15.setVisibility(View.GONE);

        TextView titulo = (TextView) findViewById(R.id.titulo); titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);

            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Marks the ejer8 indicator with the exercise icon tinted with the red colour resource.
        ejer8 = (ImageView) findViewById(R.id.ejer8); ejer8.setImageResource(R.drawable.ic_ejercicios); ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image); image.setImageResource(R.drawable.clases_05);

        // Taken as final locals so the anonymous click listener below can capture them.
        final String exerciseTitle = ejercicioName;
        final String exerciseDesc = ejercicioDesc;
        final String gifFile = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent details = new Intent(P8.this, DetailActCls.class);

                details.putExtra("titulo", exerciseTitle);
                details.putExtra("desc", exerciseDesc);
                details.putExtra("gif", gifFile);
                details.putExtra("video", videoId);
                startActivity(details);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly key decides the outcome: when it is true the banner is hidden whatever
        // the nested biyearly and yearly checks return, and otherwise the banner is loaded.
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

        TextView textPausa = (TextView) findViewById(R.id.textPausa); textPausa.setText(R.string.preparate);

        // Default preferences hold the "pito" (whistle) and "voz" (voice) toggles, both treated as
        // on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("45");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees draws it flipped, so it visibly shrinks from the
        // opposite side as the progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 45 seconds give 45 * 1000 = 45000 ms, with a tick every 100 ms.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A tick that arrives after any handler has raised a flag skips the display
                // update, so timeRemaining keeps the last running value.
                if (! isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 450, so 45000 ms gives 100, 22500 ms gives 50, and 449 ms
                    // gives 0; the label shows whole seconds, so 44999 ms shows "44".
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // On finish, the whistle and the spoken exercise name each depend on their own
                // setting, and then M8 opens.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String n = ejercicioName;
                    ttsManager.initQueue(n);
                }
                progressBar.setProgress(0);

                Intent d = new Intent(P8.this, M8.class);
                startActivity(d);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task, not only
                // this screen.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog only pauses; if it is dismissed, the countdown stays stopped until
                // continuar is pressed.
                new DialogCerrarRutina(P8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text link through the system chooser and pauses the exercise
                // first.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also runs when onStart clicks this button programmatically, so the resume phrase
                // is spoken after returning to the app as well.
                if (sharedPref.getBoolean("voz", true)) {
                    String s = P8.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(s);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last recorded time, not from the full duration.
                long millisInFuture = timeRemaining;
                // Stopping the old timer first ensures only one timer can reach onFinish and start
                // M8.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This replacement timer repeats the first one's tick and finish logic and updates
                // the same shared fields.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (! isPaused && !isCanceled) {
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
                        // Like the first timer's, this finish path reads the "pito" and "voz"
                        // settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String n = ejercicioName;
                            ttsManager.initQueue(n);
                        }
                        progressBar.setProgress(0);
                        Intent d = new Intent(P8.this, M8.class);
                        startActivity(d);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops only the GIF directly; the timer stops on its next tick, within about 100
                // ms, when it sees isPaused.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String s = P8.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer stops on its next tick and onStop does not
                // schedule a resume for this leaving screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String n = ejercicio0Name;
                    ttsManager.initQueue(n);
                }
                // Unlike onFinish, only this activity is finished here, so the activities below it
                // stay in the task.
                Intent d = new Intent(P8.this, M7.class);
                startActivity(d);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String n = ejercicioName;
                    ttsManager.initQueue(n);
                }
                Intent d = new Intent(P8.this, M8.class);
                startActivity(d);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is requested at startup so that it is ready when the exit dialog calls
        // show().
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded(); mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Requests a new ad after each close so a later show() has one to display.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is started on every onStart, even while the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler so a resume after the app returns rebuilds the timer
            // from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets auto-resumed; one already paused by the
        // user stays paused after the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses instead of leaving the screen directly.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Loads an interstitial with the test-device id; the listener set in onCreate calls this again
     * after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the bottom banner; the callbacks set here are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
     * Forwards lifecycle calls to the banner, which is null-checked before each call.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit dialog in its constructor, so creating an instance is enough to
     * display it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialogCerrarRutina = new Dialog(context);
            dialogCerrarRutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be closed with back or a tap outside it, which leaves
            // the exercise paused.
            dialogCerrarRutina.setCancelable(true);
            dialogCerrarRutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogCerrarRutina.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialogCerrarRutina.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialogCerrarRutina.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialogCerrarRutina.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialogCerrarRutina.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Clears the task stack before starting C5N3E9, so leaving this way does not
                    // return to this screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E9.class));
                    // As with the banner, only the monthly flag matters: the interstitial is shown
                    // when that flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the screen as canceled so the onStop that follows does not arm an
                    // automatic resume.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialogCerrarRutina.dismiss();
                }
            });

            dialogCerrarRutina.show();
        }
    }
}
