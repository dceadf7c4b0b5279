/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and a looping
 * GIF, counts down a fixed duration with a number readout and a progress bar, and then moves on to
 * the next screen. Pause, resume, lifecycle stops and the dialogs all work through the shared
 * isPaused and isCanceled flags: each timer checks them on every tick and cancels itself when
 * either is set, while timeRemaining keeps the last ticked value so a new timer can resume from
 * it. Voice prompts and a whistle follow switches in the default preferences. Banner and
 * interstitial ads depend on subscription flags stored in a separate preference file. The user
 * leaves this screen backward through the left button, forward through the right button or the
 * timer's end, or out of the routine through the close dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.C4N2E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.DialogInfoClases4Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M11 extends AppCompatActivity {

    /**
     * Countdown length in seconds, set once in onCreate; both timers divide by it to scale the
     * progress bar.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick a running timer handled; the continue button restarts
     * from this value, so every tick must update it. It stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart knows to resume it
     * automatically.
     */
    private boolean resumeOnStart = false;
    /**
     * Default preference store, read for the voice ("voz") and whistle ("pito") switches; both
     * count as on when absent.
     */
    private SharedPreferences sharedPref;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;

    /**
     * Separate preference file holding the subscription flags, opened in mode 0, which is private
     * to the app.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Both helpers open the same file through the application context, so reads and writes meet in
     * one store whichever activity calls them.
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
     * Returns false for any product id that was never saved, so without a stored flag the user
     * counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String ProductId) {
        return getPreferenceObject().getBoolean(ProductId, false);
    }

    public void saveSubscribeItemValueToPref(String ProductId, boolean value) {
        // commit writes synchronously, so the flag is stored before this returns.
        getPreferenceEditObject().putBoolean(ProductId, value).commit();
    }

    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Dialog ejercicio
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog stops the GIF and sets isPaused, which makes the running
                // timer cancel itself on its next tick; the countdown stays stopped until the
                // continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel2Entreno6 d =
                        new DialogInfoClases4Nivel2Entreno6(M11.this);
            }
        });
        //Información del ejercicio
        ejercicioName = this.getResources().getString(R.string.z33);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";
        ejercicioNext = this.getResources().getString(R.string.z55);
        //Add imagen
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_04);
        //Add titulo
        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);
        //Add gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The asset is read fully into memory before being handed to the view. If it cannot be
        // opened, the exception is swallowed and the screen runs without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        //Detalles ejercicio
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView detail = (ImageView) findViewById(R.id.ejer11);
        detail.setImageResource(R.drawable.ic_tool_8);
        LinearLayout linear = (LinearLayout) findViewById(R.id.info);
        linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the title, description, GIF asset name and video id
                // as string extras; the countdown is paused first so it does not run out while
                // that screen is open.
                Intent i = new Intent(M11.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });
        // Preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String ejercicioDuration = "40";

        // Temporizador (segundos)
        duration = Integer.parseInt(ejercicioDuration);
        // Ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true; the biyearly and yearly flags
        // are read only in that case and only hide it again. In every other case the banner is
        // loaded.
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
        // Continuar -> temporizador
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming clears both flags before the new timer starts, because a timer that
                // sees either flag set cancels itself on its first tick.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Restarts from the last saved remaining time instead of the full duration. The
                // paused timer is cancelled and a new one is built.
                long remainingTimeMs = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTimeMs, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division drops the fraction, so 39950 ms shows as 39.
                            textView.setText(String.valueOf((millisUntilFinished / 1000)));
                            // Progress is the remaining milliseconds divided by duration*10. With
                            // 40 s, 40000 ms gives 40000/400 = 100 at the start, and 20000 ms
                            // gives 50, so the bar falls toward 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Save time remaining to timeRemaining field
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // The spoken cue is queued only after the timer has been started.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeech);
                }
            }
        });
        // Pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeech);
                }
                // Only the flag is set here; the timer stops itself on its next tick, within about
                // 100 ms, and timeRemaining keeps the value from the last tick it handled.
                isPaused = true;
            }
        });
        // izquierda
        ImageView izq = (ImageView) findViewById(R.id.left);
        izq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled as well as isPaused makes any tick that still arrives cancel
                // the timer instead of updating the views after this screen is left.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String leftExerciseName = getResources().getString(R.string.pausa);
                    String leftEx = ejercicioName;
                    // The spoken prompt joins the "pausa" string with this exercise's own name;
                    // the screen then opens P11 without a transition animation and finishes.
                    ttsManager.initQueue(leftExerciseName + leftEx);
                }
                Intent intent = new Intent(M11.this, P11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // derecha
        ImageView rightSide = (ImageView) findViewById(R.id.right);
        rightSide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String rightExerciseName = getResources().getString(R.string.pausa);
                    String rightEx = ejercicioNext;
                    // Announces the next exercise name and opens P12, the same announcement and
                    // target that onCountdownFinish uses when the timer ends.
                    ttsManager.initQueue(rightExerciseName + rightEx);
                }
                Intent intent = new Intent(M11.this, P12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Close dialog
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, and the returned object is not
                // kept.
                DialogCerrarRutina d = new DialogCerrarRutina(M11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown like the other actions that leave the screen; the
                // user resumes with the continue button.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String text = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        // Progreso
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar so it drains from the opposite end as progress
        // falls.
        progressBar.setRotation(180);
        // Temporizador
        textView = (TextView) findViewById(R.id.timer);
        // TTS Manager
        ttsManager = new TTSManager();
        // The TTS manager must exist before any click handler or onCountdownFinish queues speech,
        // so it is created before the first timer starts.
        ttsManager.init(M11.this);
        // Counting Timer
        long timerValue = duration * 1000;
        // The first timer runs the full duration with 100 ms ticks and the same tick logic as the
        // one the continue button builds.
        countDownTimer = new CountDownTimer(timerValue, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf((millisUntilFinished / 1000)));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Save time remaining to timeRemaining field
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();
        // Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed, a new ad is requested so one can be loaded for the
        // next show.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // resumeOnStart is cleared before the click so the resume happens once. The click runs the
        // continue handler, which rebuilds the timer from timeRemaining and replays the resume
        // voice prompt if voice is enabled.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for automatic resume; one the user
        // paused stays paused when the activity comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close-routine dialog instead of leaving, and pauses the countdown while
        // the dialog is shown.
        DialogCerrarRutina d = new DialogCerrarRutina(M11.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Runs only from a timer's onFinish. It clears the bar, plays the whistle and voice cue
     * according to preferences, then replaces this screen with P12.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String nextExerciseName = getResources().getString(R.string.pausa);
            String nextEx = ejercicioNext;
            ttsManager.initQueue(nextExerciseName + nextEx);
        }
        startActivity(new Intent(this, P12.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds, wires and shows the exit confirmation in its constructor. Dismissing it with the
     * close or continue button leaves the countdown paused, so the user still has to press
     * continue to resume.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialogo = new Dialog(context);
            dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogo.setCancelable(true);
            Window window = dialogo.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogo.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonClose = (ImageView) dialogo.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialogo.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialogo.findViewById(R.id.buttonContinuar);
            // Cancel
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogo.dismiss();
                }
            });
            // Exit the training
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity closes this activity and those below it in the task before
                    // C4N2E6 is started; the interstitial is shown only when the monthly flag is
                    // false.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N2E6.class));
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        mInterstitialAd.show();
                    }
                    // isCanceled is set so that any tick still arriving from the paused timer
                    // cancels it.
                    isCanceled = true;
                }
            });
            // Continue
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogo.dismiss();
                }
            });
            dialogo.show();
        }
    }

    /**
     * The request marks DEVICE_ID as a test device; both listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest bottombannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bottombannerRequest);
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
        // Forwards the activity's resume, pause and destroy to the banner, each guarded by a null
        // check.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        // Pause the AdView.
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        // Destroy the AdView.
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /**
     * Builds the same test-device request as the banner and loads it into the interstitial; it is
     * called once from onCreate and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
