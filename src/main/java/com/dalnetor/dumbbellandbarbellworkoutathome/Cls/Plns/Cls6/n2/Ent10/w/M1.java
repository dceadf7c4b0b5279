/*
 * Runs one timed exercise screen of a workout. It shows the exercise's name and looping GIF,
 * counts down 20 seconds on a text view and a progress bar, then moves on to P2 with an optional
 * whistle and spoken cue. Buttons and lifecycle callbacks stop the countdown through the shared
 * isPaused and isCanceled flags, which the running timer checks on each tick before cancelling
 * itself. Resuming builds a new timer from timeRemaining, the value saved on the last tick.
 * Subscription flags in the MyPrfDB preferences decide whether banner and interstitial ads are
 * loaded and shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent10.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent10.Clase6Nivel2Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent10.DialogInfoClases6Nivel2Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent10.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    private ProgressBar progressBar;

    /**
     * Set by the pause, info, share, close, back and skip actions; the timer sees it on its next
     * tick and cancels itself. Only the continue handler clears it.
     */
    private boolean isPaused = false;

    /**
     * Set by the previous, skip and exit actions; like isPaused it stops the timer on its next
     * tick. Only the continue handler clears it.
     */
    private boolean isCanceled = false;

    /**
     * Filled in onCreate from string resources and literals; ejercicioNext names the following
     * exercise and is appended to the spoken cue when moving to P2.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private TextView textView;

    private SharedPreferences sharedPref;

    /**
     * Milliseconds left as of the last tick that ran. Continue restarts from this value, so a
     * resume picks up from the last recorded tick rather than the exact moment of pausing.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so onStart resumes it once; a
     * countdown the user had already paused is not resumed automatically.
     */
    private boolean resumeOnStart = false;

    /**
     * Countdown length in seconds, also used in the divisor that scales the remaining milliseconds
     * to the progress bar.
     */
    private int duration;

    /**
     * Loaded at creation and reloaded after each close, so an ad can be ready when the user leaves
     * through the exit dialog.
     */
    private InterstitialAd mInterstitialAd;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;

    // Name of the SharedPreferences file holding the subscription flags
    public static final String PREF_FILE = "MyPrfDB";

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
     * Returns false for a key that was never saved, so a device with no stored subscription is
     * treated as a non-subscriber and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String keySubscribeItem) {
        return getPreferenceObject().getBoolean(keySubscribeItem, false);
    }

    // Set true or false in Shared Preferences by key
    public void saveSubscribeItemValueToPref(String keySubscribeItem, boolean value) {
        // commit writes synchronously, and its boolean success result is dropped.
        getPreferenceEditObject().putBoolean(keySubscribeItem, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait also avoids the activity recreation a rotation would cause while the
        // timer runs.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Pauses the GIF and countdown while the info dialog is open; nothing here resumes
                // them, so the user has to press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno10(M1.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";
        ejercicioNext = getResources().getString(R.string.z15);

        final ImageView setimage = (ImageView) findViewById ( R.id.image );
        setimage.setImageResource ( R.drawable.clases_06 );

        final TextView texttitle = (TextView) findViewById (R.id.titulo );
        texttitle.setText (ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // The whole GIF asset is read into memory and handed to the view as bytes; on an
            // IOException the view gets no frames and the rest of the screen still works.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Captured by the info listener and passed to DetailActCls under the keys titulo, desc,
        // gif and video.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        final ImageView ejer = (ImageView)findViewById ( R.id.ejer1 );
        ejer.setImageResource ( R.drawable.ic_tool_8 );

        LinearLayout linearInfo = (LinearLayout) findViewById(R.id.info);
        linearInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M1.this, DetailActCls.class);
                //Create the bundle
                Bundle bundle = new Bundle();

                //Add your data to bundle
                bundle.putString("titulo", titulo);
                bundle.putString("desc", desc);
                bundle.putString("gif", gifName);
                bundle.putString("video", videoId);
                //Add the bundle to the intent
                intent.putExtras(bundle);
                //Fire that second activity
                startActivity(intent);
            }
        });

        // The default preferences hold the settings read here: voz for spoken cues and pito for
        // the whistle, both treated as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationS = "20";
        duration = Integer.parseInt(durationS);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides this branch: when it is true the banner is hidden whatever
        // the other two flags hold, and otherwise the banner is loaded.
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

        final ImageView continuar = (ImageView) findViewById (R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Resumes from timeRemaining with a fresh timer; any old timer is cancelled first
                // so two timers never update the same views.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long millis = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millis, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Pause and cancel only set flags, and the timer cancels itself on its next
                        // tick, at most 100 ms later.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division shows whole seconds rounded down, e.g. 12345 ms
                            // shows 12.
                            textView.setText("" + millisUntilFinished / 1000);
                            if (millisUntilFinished == 0) {
                                progressBar.setProgress(0);
                            } else {
                                // With duration 20 the divisor is 200, so 20000 ms gives 100,
                                // 10000 gives 50 and 150 gives 0, keeping the bar relative to the
                                // full 20 s even after a resume.
                                long progress = millisUntilFinished / (duration * 10);
                                progressBar.setProgress((int) progress);
                            }
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Spoken only when voz is true or unset; ttsManager is created later in onCreate,
                // before any click can arrive.
                if (sharedPref.getBoolean("voz", true)) {
                    String przerwa = getResources().getString(R.string.sn_weiter);
                    String text = przerwa;
                    ttsManager.initQueue(text);
                }
            }
        });

        final ImageView pausar = (ImageView) findViewById (R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String przerwa = getResources().getString(R.string.sn_pause);
                    String text = przerwa;
                    ttsManager.initQueue(text);
                }
                // Only sets the flag; the timer stops itself on its next tick, and timeRemaining
                // keeps the last recorded value for continue.
                isPaused = true;
            }
        });

        final ImageView anterior = (ImageView) findViewById (R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog decides whether to leave. Meanwhile both flags stop the timer and
                // keep onStop from scheduling a resume, so staying requires pressing continue.
                new M1.DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        final ImageView siguiente = (ImageView) findViewById (R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skips the rest of this exercise. The flags stop the timer, the spoken cue names
                // the next exercise, and P2 starts with no transition animation; this activity is
                // not finished here, unlike in onCountdownFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String przerwa = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    String text = przerwa + next;
                    ttsManager.initQueue(text);
                }
                Intent intent2 = new Intent(M1.this, P2.class);
                startActivity(intent2);
                overridePendingTransition (0, 0);
            }
        });

        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Asks for confirmation through the exit dialog and pauses the countdown
                // meanwhile.
                new M1.DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = (ImageView) findViewById (R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser; the countdown stays
                // paused on return until continue is pressed.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar shrink from the opposite end as progress falls.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        // Created before the first timer starts, because the finish path and several buttons queue
        // speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 20 s times 1000 gives 20000 ms, with a tick requested every 100 ms.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;

        // This first timer starts at once; its tick logic matches the continue handler's timer,
        // which replaces it after any pause.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    //Here you can update progress bar
                    if (millisUntilFinished == 0) {
                        progressBar.setProgress(0);
                    } else {
                        long progress = millisUntilFinished / (duration * 10);
                        progressBar.setProgress((int) progress);
                    }
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Create an Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Insert the Ad Unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Each closed interstitial triggers a new load, so a later exit can show another one.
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
        // Restarts the GIF and resumes a countdown that onStop paused; one the user paused stays
        // paused until the continue button is pressed.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue handler, which rebuilds the timer from timeRemaining
            // and, with voz on, speaks the continue phrase.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and flagged for resume; cancel is called
        // directly rather than waiting for the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the exit dialog and pauses, like the close
        // button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Clears the bar, plays the whistle if pito is on and speaks the pause phrase plus the
        // next exercise name if voz is on. It then starts P2 and finishes, so back does not return
        // to a completed exercise.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String przerwa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            String text = przerwa + next;
            ttsManager.initQueue(text);
        }
        Intent intent2 = new Intent(M1.this, P2.class);
        startActivity(intent2);
        overridePendingTransition (0, 0);
        finish();
    }

    /**
     * Every request registers DEVICE_ID as a test device.
     */
    private void requestNewInterstitial() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the banner in the background; both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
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
        // Forwards the activity lifecycle to the banner so it resumes, pauses and is destroyed
        // along with the screen.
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
     * Used only for its side effect: the constructor creates, wires and shows the exit
     * confirmation dialog, and callers drop the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout draw its own shape without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar= dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir= dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar= dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing only closes the dialog; the countdown stays paused until the
                    // screen's continue button is pressed.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving returns to Clase6Nivel2Entreno10, shows the interstitial unless the
                    // monthly flag is set, marks the countdown cancelled and finishes this screen.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno10.class));
                    // Show the interstitial only to non-subscribers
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
                    // Same as the close icon: the countdown stays paused until continue is
                    // pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
