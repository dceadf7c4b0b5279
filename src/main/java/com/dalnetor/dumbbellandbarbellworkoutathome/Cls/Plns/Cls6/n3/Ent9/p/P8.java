/*
 * Runs one timed exercise step of a workout: a 50-second countdown with a progress bar and timer
 * text, a GIF loaded from assets, optional whistle and spoken cues, then a jump to M8. Pause,
 * continue and lifecycle handling share isPaused, isCanceled and timeRemaining: handlers only set
 * flags, the running timer cancels itself on its next tick, and continue starts a fresh timer from
 * timeRemaining. onStop and onStart use resumeOnStart to stop and later resume a running
 * countdown. The left and right buttons move to M7 or M8, while close and back open an exit
 * dialog. A banner and an interstitial are loaded unless the stored monthly subscription flag is
 * true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent9.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent9.Clase6Nivel3Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent9.DialogInfoClases6Nivel3Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent9.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent9.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P8 extends AppCompatActivity {

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in both ad requests built below.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Private preferences file holding the subscription flags; it is separate from the default
     * preferences that hold the sound toggles.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE, and the application context is used so the same file is
     * reached from any screen.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for an id that was never stored, so an unknown subscription counts as not
     * subscribed and ads are loaded.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItemId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(subscribeItemId, false);
    }
    public void saveSubscribeItemValueToPref(String subscribeItemId, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(subscribeItemId, value);
        // commit writes synchronously and its boolean result is ignored.
        editor.commit();
    }

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by pause, info, share, close and back; the timer checks it on each tick and cancels
     * itself when it is true.
     */
    private boolean isPaused = false;
    /**
     * Set by left, right and the exit dialog's leave button; it also keeps onStop from scheduling
     * a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick while running; continue restarts the countdown from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    /**
     * Total countdown length in seconds, used both for the first timer and as the divisor for
     * progress on every later timer.
     */
    private int duration;

    private TTSManager ttsManager = null;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    private GifImageView gifImageView;
    String ejercicioGif;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioVideo;
    String ejercicioDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused makes the running timer cancel itself
                // within one tick, so the countdown stays frozen while the info dialog is up.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno9(P8.this);
            }
        });

        // ejercicio0Name is spoken when going back to M7; ejercicioName is the title, the cue
        // spoken on finish or skip, and the title passed to the detail screen.
        ejercicio0Name = getResources().getString(R.string.z102);
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

        // Indicators ejer11 to ejer15 are hidden on this screen.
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

        TextView titleTextView1 = (TextView) findViewById(R.id.titulo);
        titleTextView1.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF into memory. An IOException is swallowed, so the screen still works
        // but shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer8Image = (ImageView) findViewById(R.id.ejer8);
        ejer8Image.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints only the opaque pixels of the icon, keeping its shape in the red color.
        ejer8Image.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView ejercicioImage = (ImageView) findViewById(R.id.image);
        ejercicioImage.setImageResource(R.drawable.clases_06);
        // These final copies are what the listener captures, holding the values set just above.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen gets the extras keys titulo, desc, gif and video. isPaused
                // keeps the countdown stopped while it is shown.
                Intent ejemplo = new Intent(P8.this, DetailActCls.class);
                ejemplo.putExtra("titulo", titu);
                ejemplo.putExtra("desc", des);
                ejemplo.putExtra("gif", gif);
                ejemplo.putExtra("video", video);
                startActivity(ejemplo);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // When the monthly flag is true the banner is hidden and never loaded, whatever the
        // biyearly and yearly flags hold; otherwise it is loaded.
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

        TextView titleTextView = (TextView) findViewById(R.id.textPausa);
        titleTextView.setText(R.string.preparate);

        // Default preferences hold the pito (whistle) and voz (voice) toggles. Each read below
        // defaults to true when the key is absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duration is 50 seconds, parsed from a string literal.
        String durationInSeconds = "50";
        duration = Integer.parseInt(durationInSeconds);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Initialised before the timer starts, so onFinish and the buttons can queue speech.
        ttsManager = new TTSManager();
        ttsManager.init(P8.this);

        // Ticks every 100 ms. Progress is millisUntilFinished / 500 here, so 50000 ms gives 100,
        // 23400 ms gives 46 and 0 ms gives 0.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                // Once paused or canceled, the next tick cancels this timer without touching
                // timeRemaining, which keeps the last time shown.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) ((millisUntilFinished / (duration * 10)));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // On natural completion it plays the whistle and speaks the exercise name when
            // enabled, then opens M8. finishAffinity closes this activity and those below it in
            // the task.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String Phase = ejercicioName;
                    ttsManager.initQueue(Phase);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(P8.this, M8.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built and shown by its constructor. The countdown is paused so it
                // does not run out behind the dialog.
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
                // Shares a plain-text store link through the system chooser; the countdown is
                // paused first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView btn_continuar = (ImageView) findViewById(R.id.continuar);
        btn_continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume cue when voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String Phase = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(Phase);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancelling any earlier timer before creating a new one keeps two timers from
                // ticking and updating the views at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining. Example: paused at 23400 ms, the new timer runs 23400
                // ms and its first progress value is 46.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor still uses the full duration, so the bar continues from
                            // where it stopped instead of refilling.
                            int progress = (int) ((millisUntilFinished / (duration * 10)));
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
                            String Phase = ejercicioName;
                            ttsManager.initQueue(Phase);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(P8.this, M8.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView btn_pausa = (ImageView) findViewById(R.id.pausa);
        btn_pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only stops the GIF and sets the flag; the running timer cancels itself on
                // its next tick, and timeRemaining keeps the time at which it stopped.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String Phase = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(Phase);
                }
            }
        });

        ImageView btn_left = (ImageView) findViewById(R.id.left);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the old timer at its next tick and stops onStop from
                // scheduling a resume. finish closes only this activity, unlike finishAffinity on
                // completion.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String Phase = ejercicio0Name;
                    ttsManager.initQueue(Phase);
                }
                Intent i = new Intent(P8.this, M7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btn_right = (ImageView) findViewById(R.id.right);
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as left, but goes forward to M8 and speaks this screen's exercise name.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String Phase = ejercicioName;
                    ttsManager.initQueue(Phase);
                }
                Intent i = new Intent(P8.this, M8.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Interstitial ad, reloaded each time it is closed
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from string resources.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first load starts right away, so the ad may be ready when the exit dialog's leave
        // button shows it.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts each time the activity becomes visible, even if the countdown is still
        // paused.
        gifImageView.startAnimation();
        // Reuses the continue handler, which speaks the cue and restarts the timer from
        // timeRemaining. On first launch the flag is false, so no second timer is started.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume; one the user paused stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of finishing, and pauses the countdown.
        new DialogCerrarRutina(P8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Built only for its side effect: the constructor creates the dialog, wires its buttons and
     * shows it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, tapping outside or pressing back dismisses it like the close and
            // continue buttons. The countdown then stays paused until the screen's own continue
            // button is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView bt_cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btn_salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btn_continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            bt_cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btn_salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving closes the activities in the task, opens Clase6Nivel3Entreno9, and
                    // shows the interstitial when the monthly flag is false. isCanceled keeps
                    // onStop from scheduling a resume.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno9.class);
                    startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                }
            });
            btn_continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Builds a fresh request each time; it is called once at setup and again after every close of
     * the interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().
                addTestDevice(DEVICE_ID).
                build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only when the monthly flag is false. The listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().
                addTestDevice(DEVICE_ID).
                build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner so it pauses, resumes and releases its
        // resources along with the screen.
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
