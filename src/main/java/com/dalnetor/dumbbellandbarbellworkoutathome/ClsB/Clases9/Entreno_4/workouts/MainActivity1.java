/*
 * Runs one timed exercise screen. It shows the exercise title and a GIF read from assets, counts
 * 35 seconds down on a text timer and progress bar, then opens the pause screen and finishes. Two
 * shared flags, isPaused and isCanceled, control every CountDownTimer: each tick cancels the timer
 * when either flag is set, and otherwise stores the remaining milliseconds in timeRemaining so the
 * continue button can start a new timer from that point. onStop pauses a running countdown and
 * sets resumeOnStart, which onStart acts on by clicking continue. A bottom banner and an
 * interstitial ad are used unless the monthly subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.workouts;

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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.Clase9ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    /**
     * Bottom banner ad; it is hidden for subscribers and loaded only for non-subscribers, and the
     * lifecycle overrides below forward resume, pause and destroy to it.
     */
    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;

    /**
     * Both flags are read on every timer tick; setting either one stops the countdown at the next
     * tick, within about 100 ms.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Exercise length in seconds; it drives both the initial timer length and the progress-bar
     * scale.
     */
    private int duration;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Spoken after the pause phrase whenever the screen moves on to the pause activity.
     */
    String ejercicioNext;

    /**
     * Last remaining time seen by a running tick, in milliseconds; continue starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so that onStart can resume it.
     */
    private boolean resumeOnStart = false;

    /**
     * Subscription flags live in this private preferences file, separate from the default
     * preferences that hold the "voz" and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private GifImageView gifImageView;

    private InterstitialAd mInterstitialAd;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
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
     * Returns false when the key has never been stored, so a missing subscription flag counts as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String pref_name) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(pref_name, false);
    }

    public void saveSubscribeItemValueToPref(String pref_name, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously on the calling thread; its boolean result is not checked.
        editor.putBoolean(pref_name, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Portrait is forced, so rotating the device does not recreate the activity and restart
        // the countdown.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

            ejercicioName = getResources().getString(R.string.man_m7_1);
            ejercicioDesc = getResources().getString(R.string.Desc_man_m7_1);
            ejercicioGif ="man_m7_1.gif";
            ejercicioVideo = "yqgVG9zGJmY";

            ejercicioNext = getResources().getString(R.string.man_m7_1);

        final ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        final TextView titulo = (TextView)  findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

            gifImageView = (GifImageView) findViewById(R.id.gifImageView);

            // If the asset cannot be opened or read, the exception is swallowed and the GIF view
            // stays empty while the timer still runs.
            try {
                InputStream inputStream = getAssets().open(ejercicioGif);
                byte[] bytes = IOUtils.toByteArray(inputStream);
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            }catch (IOException ex){
            }

        // Final copies are needed because the anonymous click listener below captures them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        final ImageView ejer1 = (ImageView) findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // These extras carry the title, description, asset GIF file name and video id to
                // DetailActCls. Because isPaused is now set, onStop will not mark the timer for
                // resumption, so the countdown stays stopped until continue is tapped.
                Intent resultIntent = new Intent(MainActivity1.this, DetailActCls.class);
                resultIntent.putExtra("titulo",titu);
                resultIntent.putExtra("desc",des);
                resultIntent.putExtra("gif",g);
                resultIntent.putExtra("video",v);
                startActivity(resultIntent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity1.this);

        // Parses to 35 seconds, giving a 35000 ms countdown below.
        duration = Integer.parseInt("35");


        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase9Entreno4(MainActivity1.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden when the monthly flag is true, and the nested biyearly and yearly
        // checks only hide it again. Whenever the monthly flag is false, the banner is loaded,
        // whatever the other two flags hold.
        boolean huntsubs = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (huntsubs) {
            mBottomBanner.setVisibility(View.GONE);

            boolean huntsubs2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(huntsubs2) {
                mBottomBanner.setVisibility(View.GONE);

                boolean huntsubs3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if(huntsubs3) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Clears both flags and replaces any existing timer with a new one lasting
                // timeRemaining. This handler serves both a user resume and the automatic resume
                // from onStart.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                long countDownDuration = timeRemaining;

                // The old timer is cancelled first so that two timers never tick against the same
                // fields.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(countDownDuration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Dividing by duration*10 scales the remaining time to 0..100: with 35
                            // s, 35000/350 = 100 at the start and 17500/350 = 50 halfway through.
                            final int i = (int) (millisUntilFinished/(duration*10));

                            progressBar.setProgress(i);

                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }
                        .start();

                // Voice prompts are on by default; only a stored false for "voz" silences them.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pausa);
                }

                // The timer is not cancelled here; its next tick sees the flag, cancels itself and
                // leaves timeRemaining at the last value it recorded.
                isPaused = true;
            }
        });

        ImageView leftImage = (ImageView) findViewById(R.id.left);
        leftImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The dialog shows itself from its constructor, so the instance does not need to
                // be kept.
                DialogCerrarRutina dialocerrarrutina = new DialogCerrarRutina(MainActivity1.this);

                gifImageView.stopAnimation();
                isPaused = true;
                // isCanceled is set too, which keeps onStop from arming resumeOnStart while the
                // dialog is up.
                isCanceled = true;
            }
        });

        ImageView rightImage = (ImageView) findViewById(R.id.right);
        rightImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Skipping stops this countdown for good; onStart can resume it only through
                // resumeOnStart, which onStop never sets while isCanceled is true.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(pausa + next);
                }

                // Unlike onCountdownFinish, this path does not call finish, so this activity stays
                // on the back stack under the pause screen.
                Intent k = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(k);
                overridePendingTransition(0,0);
            }
        });



        ImageView bcerrar = (ImageView) findViewById(R.id.buttonClose);
        bcerrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                DialogCerrarRutina dialocerrarrutina = new DialogCerrarRutina(MainActivity1.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView sharebutton = (ImageView) findViewById(R.id.buttonShare);
        sharebutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                String playStoreLink = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, playStoreLink);
                String shareTitle = "Share with";
                startActivity(Intent.createChooser(sendIntent, shareTitle));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees flips the end it fills from, so it empties visually as the
        // value drops from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The TTS manager is created here before the first timer starts; the click handlers that
        // use it can only run after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity1.this);

        long countDownDuration = duration * 1000;

        countDownTimer = new CountDownTimer(countDownDuration, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Same 0..100 scaling as the continue timer: 7000 ms left gives 7000/350 = 20,
                    // and the text shows 7.
                    final int i = (int) (millisUntilFinished/(int) ((duration)*10));
                    progressBar.setProgress(i);

                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloading after each close means a fresh interstitial is requested for the next show.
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

        // Restarts the GIF even if the countdown is paused. A timer onStop paused resumes; one
        // the user paused stays stopped until continuar is tapped.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a countdown that is actually running is paused here and marked for resumption; one the
     * user already paused or cancelled is left as it is.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly instead of waiting for the next tick, so no tick
            // runs while the activity is stopped.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    /**
     * Back opens the exit-confirmation dialog instead of leaving; leaving happens only through the
     * dialog's exit button.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialocerrarrutina = new DialogCerrarRutina(MainActivity1.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when a timer reaches zero without being cancelled. It resets the bar, plays the whistle
     * and the spoken cue if they are enabled, then replaces this screen with the pause screen.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        // The whistle is on by default; a stored false for "pito" turns it off.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pausa + next);
        }

        // Passing 0,0 to overridePendingTransition removes the switch animation, and finish
        // removes this activity so Back from the pause screen does not return to a finished
        // exercise.
        startActivity(new Intent(this, Pause_2.class));
        this.overridePendingTransition(0,0);

        finish();
    }

    private void setUpBottomBanner() {

        // The request is tagged with DEVICE_ID through addTestDevice before the banner loads it.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {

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

    /**
     * Builds the same tagged request as the banner and loads it into the interstitial; it is
     * called once from onCreate and again after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Exit-confirmation dialog. Every caller sets isPaused before or right after building it, so
     * dismissing it leaves the countdown stopped until continue is tapped.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show without the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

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

                    // Exiting starts the workout's list screen before finishing, so the user lands
                    // there instead of on whatever was below this activity.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno4.class));

                    // The interstitial is shown only when the monthly flag is false; when it is
                    // true, the nested checks do nothing.
                    boolean huntsubs = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (huntsubs) {

                        boolean huntsubs2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if(huntsubs2) {

                            boolean huntsubs3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            if(huntsubs3) {

                            }
                        }
                    }  else {

                        mInterstitialAd.show();
                    }

                    // isCanceled is set before finish so that onStop, which runs as the activity
                    // goes away, does not arm resumeOnStart.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Continue only dismisses the dialog; the countdown stays paused until the continue
            // button on the screen is tapped.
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
