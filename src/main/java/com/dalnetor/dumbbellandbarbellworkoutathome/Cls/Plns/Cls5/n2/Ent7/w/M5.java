/*
 * Runs one timed exercise screen. It shows an exercise's title and looping GIF, counts down 40
 * seconds with a text and progress-bar display, and moves on to P6 when the count reaches zero.
 * The pause, continue, previous (P5) and next (P6) controls all work through the shared isPaused
 * and isCanceled flags, which the active timer checks on each tick and stops itself on, while
 * timeRemaining keeps the last ticked value so continue can start a fresh timer from there. onStop
 * and onStart reuse the same path to freeze and resume the countdown across backgrounding, and ads
 * are requested only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent7.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent7.C5N2E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent7.DialogInfoClases5Nivel2Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent7.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent7.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Its fields hold the countdown state shared by onCreate's listeners, the lifecycle callbacks and
 * the exit dialog.
 */
public class M5 extends AppCompatActivity {

    private GifImageView gifImageView;
    /**
     * Exercise length in seconds, set to 40 in onCreate; it scales both the timer length
     * (duration*1000 ms) and the progress divisor (duration*10).
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * isPaused makes the running timer stop at its next tick; isCanceled does the same and also
     * marks the screen as leaving, so onStop will not arm a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick; continue restarts from this value, and it stays 0 until
     * the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupted a live countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    /**
     * Private preferences file holding the subscription flags; mode 0 is MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private android.content.SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private android.content.SharedPreferences.Editor getPreferenceEditObject() {
        android.content.SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }

    /**
     * Returns false for any id that was never saved.
     */
    public boolean getSubscribeItemValueFromPref(String SubsItemId) {
        return getPreferenceObject().getBoolean(SubsItemId,false);
    }

    /**
     * commit writes synchronously, so a read right after sees the new value.
     */
    public void saveSubscribeItemValueToPref(String SubsItemId, boolean value) {
        getPreferenceEditObject().putBoolean(SubsItemId, value).commit();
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
                gifImageView.stopAnimation();
                isPaused = true;
                // Stops the GIF and pauses the countdown before the info dialog appears; nothing
                // here resumes them, so the user has to press continue.
                new DialogInfoClases5Nivel2Entreno7(M5.this);
            }
        });

        // Content for this screen; ejercicioNext names the exercise that is announced when moving
        // forward.
        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";
        ejercicioNext = getResources().getString(R.string.z43);

        // Hides the exercise slots ejer11 to ejer15 in the shared layout.
        ejer11 = findViewById(R.id.ejer11);ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);ejer15.setVisibility(View.GONE);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView nameTextView = findViewById(R.id.titulo);
        nameTextView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for GifImageView; if opening fails, the exception
        // is swallowed and the view stays blank.
        try { InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation(); } catch (IOException ignored) { }

        // Puts the icon on the ejer5 slot.
        ImageView ejer1 = findViewById(R.id.ejer5);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        // Copies taken here, so the info listener sends the values as they are at creation.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses first, so the countdown stops within one tick while the detail screen is
                // in front.
                Intent intent = new Intent(M5.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Default preferences hold the voice ("voz") and whistle ("pito") switches, kept apart
        // from the MyPrfDB subscription file.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 40 seconds; for example, near the start the progress is 40000 / 400 = 100.
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // When the monthly flag is true, the banner is hidden and no ad is requested; otherwise
        // setUpBottomBanner loads one.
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

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restart path used by the continue button and by onStart. The flags are cleared
                // before the new timer starts, because a timer started while either flag is set
                // would cancel itself on its first tick.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any timer still alive, so two timers never write timeRemaining at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining; for example, 23450 ms left shows "23" and a progress
                // of 23450 / 400 = 58, because long division truncates.
                countDownTimer = new CountDownTimer(timeRemaining, 100){
                    public void onTick(long millisUntilFinished) {
                        // The controls never cancel a timer directly; each tick checks the flags
                        // and stops itself, so a pause takes effect within one 100 ms interval.
                        if (isPaused||isCanceled){
                            cancel();
                        }else {
                            textView.setText("" + millisUntilFinished / 1000);

                            float progress = millisUntilFinished / (duration*10);
                            progressBar.setProgress((int)progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Voice prompts default to on when the voz key has never been set.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn);
                }

                // Only the flag is set here; the running timer notices it on its next tick, and
                // timeRemaining keeps the value from the last tick.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled as well keeps onStop from scheduling a resume after finish.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String añ = ejercicioName;
                    // Speaks the pausa string followed by this exercise's name.
                    ttsManager.initQueue(pausa+añ);
                }

                // Opens P5 with no transition animation and finishes this screen.
                Intent intent = new Intent(M5.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                // Same as the left control, but speaks ejercicioNext and opens P6, matching what
                // onCountdownFinish does.
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String añ = ejercicioNext;
                    ttsManager.initQueue(pausa+añ);
                }

                Intent intent = new Intent(M5.this, P6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses, so the countdown stays frozen while the exit dialog is open.
                new DialogCerrarRutina(M5.this);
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

                // Offers a plain-text link through the system share chooser, with the countdown
                // paused first.
                String link = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, link);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // The progress bar and timer text are bound before the first timer starts, because onTick
        // writes to both; the 180-degree rotation reverses the bar's visual direction.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Created before any voice prompt can run; the listeners above read ttsManager only when
        // clicked.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration is an int, so 40 * 1000 is computed as an int before widening to 40000 ms.
        long sec = duration * 1000;
        // The first countdown starts immediately in onCreate, with a 100 ms tick interval.
        countDownTimer = new CountDownTimer(sec, 100){

            public void onTick(long millisUntilFinished) {
                if (isPaused||isCanceled){
                    cancel();
                }else {
                    textView.setText("" + millisUntilFinished / 1000);

                    float progress = millisUntilFinished / (duration*10);
                    progressBar.setProgress((int)progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // The interstitial reloads after every close, so one is ready the next time the exit
        // dialog's Salir button shows it; the first load is requested at the end of onCreate.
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
        // Restarts the GIF each time the screen becomes visible, including after onStop stopped
        // it.
        gifImageView.startAnimation();
        // Resumes only a countdown that onStop interrupted, so a user pause stays paused. The
        // click goes through the continue listener, so the voice prompt plays too if it is
        // enabled.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown that is already paused or cancelled is left as it is, so returning to the
        // screen does not resume it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here, while timeRemaining keeps the last tick for onStart to
            // resume from.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of finishing, with the countdown paused in the
        // meantime.
        new DialogCerrarRutina(M5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called by whichever timer reaches zero. It clears the bar, plays the whistle and speaks the
     * next exercise if their preferences allow, then replaces this screen with P6.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String añ = ejercicioNext;
            ttsManager.initQueue(pausa+añ);
        }

        Intent intent = new Intent(this, P6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the bottom banner with a request tagged for DEVICE_ID; both listener callbacks are
     * empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Load ads into Banner Ads
        mBottomBanner.loadAd(adRequest);
        // Set the AdListener.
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
        // Forwards lifecycle events to the banner, which is still bound even when hidden.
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

    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    /**
     * Builds a fresh request for each load; it is called once at start and again after each
     * interstitial close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Exit confirmation dialog, built and shown entirely in its constructor; no reference is kept,
     * so each call creates a new dialog.
     */
    private class DialogCerrarRutina  {
        private DialogCerrarRutina (Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Closing or continuing only dismisses the dialog; the countdown stays paused until
            // the continue button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens C5N2E7, shows the interstitial unless the monthly flag is set, then
                    // marks the screen cancelled and finishes it.
                    startActivity(new Intent(getApplicationContext(), C5N2E7.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    // isCanceled keeps onStop from arming a resume for a screen that is finishing.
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
}
