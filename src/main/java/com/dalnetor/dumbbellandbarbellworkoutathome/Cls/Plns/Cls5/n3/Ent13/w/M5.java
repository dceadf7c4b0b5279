/*
 * Runs one timed exercise step of a workout: it shows the exercise title, an animated GIF read
 * from assets and a 40-second countdown with a progress bar, and speaks cues through
 * text-to-speech when the "voz" preference is on. The countdown state lives in this activity's
 * fields: the timer reads isPaused and isCanceled on every tick, and timeRemaining records where
 * the continue button should restart a fresh timer. When the countdown ends or the right arrow is
 * pressed the activity opens P6, the left arrow opens P5, and the exit button of the close dialog
 * returns to C5N3E13. Subscription flags kept in a separate preference file decide whether the
 * bottom banner loads and whether an interstitial is shown on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.C5N3E13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.DialogInfoClases5Nivel3Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {

    private GifImageView gifImageView;
    /**
     * Texts for the current exercise, filled in onCreate; ejercicioNext is the name spoken when
     * moving forward to P6.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Set by pause, info, share, close and back; a running timer reads it on its next tick and
     * cancels itself, so no handler has to hold the timer.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen, so the timer stops and onStop skips its resume
     * bookkeeping.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    /**
     * Milliseconds left as of the last tick; the continue button builds its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart can restart it from
     * timeRemaining.
     */
    private boolean resumeOnStart = false;
    /**
     * Private file (mode 0) holding the subscription flags, kept apart from the default
     * preferences that store "voz" and "pito".
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A product id that was never saved reads as false, so the user is treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String productId){
        return getPreferenceObject().getBoolean(productId, false);
    }
    /**
     * commit writes synchronously, so a later read in the same process sees the new value.
     */
    public void saveSubscribeItemValueToPref(String productId, boolean value){
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }
    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is fixed, so a rotation cannot recreate the activity and restart the countdown
        // from the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The info dialog pauses the GIF and the countdown; nothing here resumes them, so
                // the user has to press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel3Entreno13 dialogInfoClases = new DialogInfoClases5Nivel3Entreno13(M5.this);
            }
        });


        // The local copies below are captured by the info click listener and passed to the detail
        // screen.
        ejercicioName = getResources().getString(R.string.z38);
        String titulo = ejercicioName;
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        String desc = ejercicioDesc;
        ejercicioGif = "z38.gif";
        String gif = ejercicioGif;
        ejercicioVideo = "8XToAM3I8YE";
        String video = ejercicioVideo;
        ejercicioNext = getResources().getString(R.string.z28);

        // Only the sixteen-exercise slots 11 to 15 are hidden for this routine; the remaining
        // slots keep their layout state.
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView tituloService = findViewById(R.id.titulo);
        tituloService.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The asset is read fully into memory before the view animates it; on an IOException the
        // view stays empty and the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new LinearLayout.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent div = new Intent(M5.this, DetailActCls.class);
                div.putExtra("titulo", titulo);
                div.putExtra("desc", desc);
                div.putExtra("gif", gif);
                div.putExtra("video", video);
                startActivity(div);
            }
        });


        // Default preferences hold the voice ("voz") and whistle ("pito") switches, both treated
        // as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds; it sets the initial timer length and is the divisor in the
        // progress formula.
        duration = Integer.parseInt("40");
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // The banner is hidden exactly when the monthly flag is true; the biyearly and yearly
        // checks only run inside that branch and set the same visibility, so with the monthly flag
        // false the banner loads.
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
        continuar.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both flags before building the new timer, since a timer cancels itself on
                // any tick where either one is set.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // resume the countdown from where it was paused
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer counts down only the stored remainder, so the progress bar keeps
                // the same scale: 14000 ms left restarts at 14 seconds and progress 35.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing is cooperative: the handlers only set flags, and the timer stops
                        // itself here within one 100 ms tick.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // remaining time as a percentage of the full duration
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Saved only on ticks that run while the timer is active, so it holds
                            // the last value shown before a pause.
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String teString = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but this listener only reads it on
                    // a click, after initialization.
                    ttsManager.initQueue(teString);
                }
            }
        });
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String teString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(teString);
                }
                // Setting isPaused here also makes onStop skip the automatic resume, so a paused
                // exercise stays paused after returning from the background.
                isPaused = true;
            }
        });
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new ImageView.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both flags are set before finish so the running timer cancels itself and onStop
                // does not mark it for resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // The spoken cue joins the pause string with the current exercise name.
                    String teString = getResources().getString(R.string.pausa);
                    teString += ejercicioName;
                    ttsManager.initQueue(teString);
                }
                // No animation and finish keep a single exercise screen in the back stack while
                // stepping backward to P5.
                Intent div = new Intent(M5.this, P5.class);
                startActivity(div);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new ImageView.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Forward navigation speaks the same cue as a natural finish, naming the next
                    // exercise before opening P6.
                    String teString = getResources().getString(R.string.pausa);
                    teString += ejercicioNext;
                    ttsManager.initQueue(teString);
                }
                Intent div = new Intent(M5.this, P6.class);
                startActivity(div);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog object shows itself in its constructor, so the reference is not used
                // afterwards.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(sendIntent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes the shrinking progress drain from the opposite
        // end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // TTS is set up before the first timer starts, because onCountdownFinish may speak through
        // it.
        ttsManager = new TTSManager();
        ttsManager.init(M5.this);

        // Ticks every 100 ms over duration * 1000 ms; with duration 40 the total is 40000 ms, the
        // text shows millisUntilFinished / 1000 (39999 ms shows 39) and progress is
        // millisUntilFinished / 400, so 20000 ms left gives 50.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // An interstitial is loaded up front so it is ready when the exit button of the close
        // dialog calls show.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        String interstitialAdId = getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(interstitialAdId);
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Each closed interstitial triggers a new load, so a later show has a fresh ad to
                // display.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }
    /**
     * Confirmation dialog for leaving the routine: close and continue only dismiss it, leaving the
     * countdown paused, while exit returns to the routine screen.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            dialog.getWindow().setBackgroundDrawable(colorDrawable);
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new ImageView.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonExit.setOnClickListener(new Button.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The routine screen starts before the interstitial is shown; non-subscribers,
                    // judged by the monthly flag alone, get the ad.
                    startActivity(new Intent(getApplicationContext(), C5N3E13.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the timer canceled so that neither its next tick nor onStop resumes
                    // the countdown after finish.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new Button.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first, where resumeOnStart is still false and only
        // the GIF is started.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler so the resumed timer starts from timeRemaining
            // with the same voice cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume; a user-paused or canceled one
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
        // Back opens the close confirmation instead of leaving right away, pausing the GIF and
        // countdown while it is shown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from whichever timer reaches zero; it empties the bar, plays the whistle and speaks
     * the next exercise name when enabled, then replaces this screen with P6.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String teString = getResources().getString(R.string.pausa);
            teString += ejercicioNext;
            ttsManager.initQueue(teString);
        }
        startActivity(new Intent(M5.this, P6.class));
        overridePendingTransition(0, 0);
        finish();
    }
    private void setUpBottomBanner() {

        // The same request setup as requestNewInterstitial; the banner is only loaded for users
        // whose monthly flag is false.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdClosed() {
            }
            public void onAdLoaded() {
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate; the checks guard the banner calls against it
        // being absent from the layout.
        if (this.mBottomBanner != null) {
            this.mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (this.mBottomBanner != null) {
            this.mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.mBottomBanner != null) {
            this.mBottomBanner.destroy();
        }
    }
    /**
     * Loads into the single shared interstitial; called once from onCreate and again after each
     * close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
