/*
 * Runs one timed exercise step. It shows the exercise title, a GIF loaded from assets and a
 * 45-second countdown with a progress bar, then opens M6 when the countdown ends. The controls
 * (pause, continue, back, forward, info, detail, share and close) all work through the isPaused
 * and isCanceled flags, which every timer tick checks before it updates the screen. Continue
 * builds a new timer from timeRemaining, and onStop/onStart pause and resume a running countdown
 * through resumeOnStart. Subscription booleans in the "MyPrfDB" preferences decide whether ads
 * load, and the close dialog can show an interstitial ad.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.Clase6Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.DialogInfoClases6Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    /**
     * Created and initialised in onCreate; it speaks exercise names and the pause and continue
     * phrases only when the "voz" preference is true.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, detail, share, close, back and onStop. While it is true, the next tick
     * cancels the running timer instead of updating the screen.
     */
    private boolean isPaused = false;
    /**
     * Set by back, forward and the exit button. Like isPaused, it makes the next tick cancel the
     * timer, but here the activity is being left rather than paused.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Milliseconds left, as of the last tick that ran unpaused; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the timer was actually running, so onStart resumes only countdowns
     * the user had not paused.
     */
    private boolean resumeOnStart = false;
    /**
     * Length of the step in seconds; it is also the divisor in the progress calculation.
     */
    private int duration;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private InterstitialAd mInterstitialAd;
    /**
     * Private preferences file holding the subscription flags, keyed by product id. It is separate
     * from the default preferences that hold "pito" and "voz".
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any product id that was never stored, so a fresh install counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String productID) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(productID, false);
    }

    public void saveSubscribeItemValueToPref(String productID, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(productID, value);
        // commit writes synchronously, so the value can be read back right after this call
        // returns.
        editor.commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView clickInfo = findViewById(R.id.buttonInfoClases);
        clickInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused before opening the info dialog means the
                // next tick cancels the timer; the user resumes with the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno11 dialogInfoClases = new DialogInfoClases6Nivel1Entreno11(P6.this);
            }
        });
        // ejercicio0Name is spoken when stepping back to M5; ejercicioName is spoken when this
        // step ends or the user steps forward to M6.
        ejercicio0Name = getResources().getString(R.string.z43);
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into a byte array for the view. On IOException the view gets
        // no image and setup carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}
        // Tints the sixth step marker red with SRC_IN, so the icon's shape keeps only the colour.
        ImageView ejerPrimero = findViewById(R.id.ejer6);
        ejerPrimero.setImageResource(R.drawable.ic_ejercicios);
        ejerPrimero.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        int media = R.drawable.clases_06;
        image.setImageResource(media);
        // Final local copies so the anonymous detail listener below can capture them.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout clickMas = findViewById(R.id.info);
        clickMas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Hands the title, description, GIF asset name and video id to DetailActCls under
                // the keys "titulo", "desc", "gif" and "video".
                Intent intent = new Intent(P6.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the banner. When it is true the banner is GONE whatever
        // the bi-yearly and yearly flags hold; when it is false an ad request is made.
        boolean subscribedMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (subscribedMonthly) {
            mBottomBanner.setVisibility(View.GONE);
            boolean subscribedBiYearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (subscribedBiYearly) {
                mBottomBanner.setVisibility(View.GONE);
                boolean subscribedYearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (subscribedYearly) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        final TextView textSalir = findViewById(R.id.textPausa);
        textSalir.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String duracionString = "45";
        // Fixed at 45 seconds, giving 45000 ms for the timer below.
        duration = Integer.parseInt(duracionString);
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes its fill run in the opposite direction as it
        // empties.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        int milliseconds = duration * 1000;
        // Ticks every 100 ms, so a pause or cancel takes effect within about one tick.
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates the seconds, e.g. 44999 ms shows as 44.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining time onto 0–100: with duration 45 the divisor is 450, so
                    // 45000 ms gives 100 and 22500 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer cancels itself here, and timeRemaining keeps the value from the
                    // last unpaused tick.
                    this.cancel();
                }
            }
            @Override
            public void onFinish() {
                // "pito" and "voz" both default to true when they are unset.
                boolean pitoValue = sharedPref.getBoolean("pito", true);
                if (pitoValue){
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean vozValue = sharedPref.getBoolean("voz", true);
                if (vozValue) {
                    String comenzamos = ejercicioName;
                    ttsManager.initQueue(comenzamos);
                }
                progressBar.setProgress(0);
                // The next screen opens with no transition animation. finishAffinity then closes
                // this activity and the ones below it that share its affinity, so only M6 remains
                // from this stack.
                Intent cambioIntent = new Intent(P6.this, M6.class);
                startActivity(cambioIntent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        countDownTimer.start();
        ImageView clickSalir = findViewById(R.id.buttonClose);
        clickSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses behind the close dialog; dismissing the dialog does not resume, only the
                // continue button does.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView clickShare = findViewById(R.id.buttonShare);
        clickShare.setOnClickListener(new View.OnClickListener() {
            // Pauses the step and opens a system chooser that shares a plain-text body.
            public void onClick(View v) {
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        ImageView clickContinue = findViewById(R.id.continuar);
        clickContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the continue phrase, restarts the GIF and clears both flags, so the new
                // timer's ticks are allowed to run.
                boolean vozValue = sharedPref.getBoolean("voz", true);
                if (vozValue) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes the countdown from where it was paused
                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps two timers from ticking and navigating
                    // at once.
                    countDownTimer.cancel();
                }
                // The new timer starts from the saved timeRemaining rather than the full duration.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is still the full duration, so the bar continues from
                            // where it stopped: resuming at 20000 ms shows 20000 / 450 = 44.
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }
                    // Same end-of-step behaviour as the first timer: whistle, spoken name, reset
                    // bar, then M6 with the stack cleared.
                    public void onFinish() {
                        boolean pitoValue = sharedPref.getBoolean("pito", true);
                        if (pitoValue){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String comenzamos = ejercicioName;
                            ttsManager.initQueue(comenzamos);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P6.this, M6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        ImageView clickPause = findViewById(R.id.pausa);
        clickPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer sees it on its next tick and
                // cancels itself.
                isPaused = true;
                boolean vozValue = sharedPref.getBoolean("voz", true);
                if (vozValue) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });
        ImageView clickLeft = findViewById(R.id.left);
        clickLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the running timer at its next tick, because the
                // activity is about to close.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intentLeft = new Intent(P6.this, M5.class);
                startActivity(intentLeft);
                overridePendingTransition(0, 0);
                // Unlike the end of the countdown, only this activity is finished, so the screens
                // below it stay on the back stack.
                finish();
            }
        });
        ImageView clickRight = findViewById(R.id.right);
        clickRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String comenzamos = ejercicioName;
                    ttsManager.initQueue(comenzamos);
                }
                // Goes to the same next step as the end of the countdown, but through the plain
                // finish() path.
                Intent intentLeft = new Intent(P6.this, M6.class);
                startActivity(intentLeft);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Built with the application context. The close listener requests a new ad each time one
        // is dismissed, so another can be loaded for the next exit.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first load happens here, at the end of onCreate.
        requestNewInterstitial();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible, including after any pause.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by running the continue handler, which also speaks the continue phrase when
            // "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; a step the user paused stays paused on
        // return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave the step. It pauses and asks through the close dialog instead.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Its constructor builds and shows the close-confirmation dialog; it keeps no state of its
     * own.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing the dialog by the X, the continue button or touching outside leaves
            // isPaused set, so the countdown waits for the screen's continue button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exits to the Clase6Nivel1Entreno11 screen after clearing this stack. An
                    // interstitial is shown only when the monthly flag is false, and isCanceled
                    // stops the paused timer from acting again.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno11.class));
                    boolean monthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if(monthly){
                        boolean biyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if(biyearly){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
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
    /**
     * Builds a request that registers a test device id and loads the interstitial with it;
     * onAdClosed calls this again.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";
    private void setUpBottomBanner() {
        // Uses the same test device id as the interstitial request. The listener callbacks below
        // do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {}
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // Guarded because findViewById can return null; the banner is paused and resumed along
        // with the activity.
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
}
