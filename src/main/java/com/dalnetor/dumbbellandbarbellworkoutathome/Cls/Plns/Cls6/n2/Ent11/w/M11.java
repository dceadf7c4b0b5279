/*
 * Runs one timed exercise screen: it shows a title, poster and an animated GIF read from assets,
 * then counts down 40 seconds with a seconds label and a progress bar. When the countdown ends it
 * whistles, speaks the next exercise and opens P12. The pause, continue, navigation, close and
 * back handlers share the isPaused and isCanceled flags with the timer, which checks them on every
 * 100 ms tick and cancels itself. To resume, continue builds a new timer from the saved
 * timeRemaining. Unless the monthly subscription flag in PREF_FILE is true, a bottom banner is
 * loaded and an interstitial is shown when the user exits.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.Clase6Nivel2Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.DialogInfoClases6Nivel2Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M11 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;

    /**
     * Set once in onCreate from string resources and literals, then read by the info listeners,
     * the navigation buttons and the spoken announcements.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * The default shared preferences, which hold the "voz" (voice) and "pito" (whistle) switches;
     * subscription flags live in the separate PREF_FILE store instead.
     */
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, used both for the starting milliseconds and as the progress
     * divisor.
     */
    private int duration;

    private TTSManager ttsManager = null;
    /**
     * Polled by every timer tick; once true, the running timer cancels itself on its next tick, so
     * a pause takes effect within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left; onStop checks it together with isPaused so a left or
     * finished screen does not schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds saved at the last tick; the continue button starts a new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart restarts it only in that case
     * and a user pause survives the app going to the background.
     */
    private boolean resumeOnStart = false;


    // My Sp file name
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key that was never written, which counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    /**
     * Added as a test device to every ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Info dialog
        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and pauses the countdown while the info dialog is open; only the
                // continue button restarts them.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno11(M11.this);
            }
        });


        ejercicioName = getResources().getString(R.string.z74);
        ejercicioDesc = getResources().getString(R.string.Desc_z74);
        ejercicioGif = "z74.gif";
        ejercicioVideo = "RbeZLKiAk50";
        ejercicioNext = getResources().getString(R.string.z78);

        // Set Ejercicio Foto en cartel
        ImageView ejerciPoster = (ImageView) this.findViewById(R.id.image);
        ejerciPoster.setImageResource(R.drawable.clases_06);

        // Set Ejercicio Titulo
        TextView titulo = (TextView) this.findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Set Ejercicio GIF
        gifImageView = (GifImageView) this.findViewById(R.id.gifImageView);
        byte[] gifByte;
        try {
            // Reads the whole asset into memory for the GIF view; if the file cannot be read, the
            // exception is ignored and the view stays without an animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            gifByte = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(gifByte);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // Info
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // Set Ejercicio Foto panel
        ImageView ejeInfoFoto = (ImageView) this.findViewById(R.id.ejer11);
        ejeInfoFoto.setImageResource(R.drawable.ic_tool_8);

        // Set Info
        LinearLayout info = (LinearLayout) this.findViewById(R.id.info);
        // Pauses the exercise and opens the detail screen with the title, description, GIF file
        // name and video id under the keys "titulo", "desc", "gif" and "video".
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M11.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40, so the first timer starts at 40 * 1000 = 40000 ms.
        duration = Integer.parseInt("40");


        // BANNER
        // Add bottom banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the banner: when it is true the banner is hidden,
        // otherwise an ad is loaded into it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Subscribe1Month
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // Subscribe6Month
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // Subscribe1Year
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }


        // PAUSAR-PAUSA
        ((ImageView) this.findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both flags before the new timer's first tick, because a tick that sees
                // either flag set would cancel the timer at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Timer
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Builds a fresh timer from the saved remainder, with the same tick and finish
                // handling as the first timer; for example, a pause at 23500 ms restarts from
                // 23500.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Check if we need to pause or cancel countdown
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Timer text -- displays in seconds
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Save current timer state
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }

                }.start();

                // The voice switch defaults to on when it was never saved; ttsManager is created
                // later in onCreate, before any click can reach this line.
                if (sharedPref.getBoolean("voz", true)) {
                    String stext = getResources().getString(R.string.sn_weiter);
                    String text = stext;
                    ttsManager.initQueue(text);
                }

            }
        });

        ((ImageView) this.findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the running timer notices it on its next tick and cancels
                // itself, and timeRemaining keeps the last ticked value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String stext = getResources().getString(R.string.sn_pause);
                    String text = stext;
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        ((ImageView) this.findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the old timer cancel itself on its next tick, so its
                // onFinish cannot open P12 after this screen has switched to P11.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String stext = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    String text = stext + next;
                    ttsManager.initQueue(text);
                }
                // overridePendingTransition(0, 0) turns off the switch animation, and finish
                // removes this screen so the back stack does not grow with each step.
                Intent intent = new Intent(M11.this, P11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                M11.this.finish();
            }
        });

        ((ImageView) this.findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the left button, but it announces the next exercise and opens P12, the
                // same target the finished countdown uses.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String stext = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    String text = stext + next;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(M11.this, P12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                M11.this.finish();
            }
        });


        // Close Rutina
        ((ImageView) this.findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog pauses the countdown; the close and continue buttons in it only
                // dismiss it, so the timer stays paused until the continue button is tapped.
                new DialogCerrarRutina(M11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Button Share
        ((ImageView) this.findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the exercise before opening the system share chooser with a plain-text
                // store link.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        // The views and the TTS manager must be set before the timer below starts, because its
        // onTick and onFinish use them.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Timer
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            // Each tick either cancels when a flag is set, or shows whole seconds and progress: at
            // 39999 ms the label shows 39, and the bar gets 39999 / (40 * 10) = 99; 40000 gives
            // 100 and 20000 gives 50.
            @Override
            public void onTick(long millisUntilFinished) {
                // Check if we need to pause or cancel countdown
                if (isPaused || isCanceled) {
                    // Stops further ticks; the remaining time is already saved from the previous
                    // tick.
                    cancel();
                } else {
                    // Timer text -- displays in seconds
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Save current timer state
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }

        }.start();


        // INTERSTITIAL
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Defined in Resources as a String value
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loads a fresh interstitial whenever one is closed, so the next exit has an ad ready to
        // show.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Starts loading the first interstitial while the exercise runs.
        requestNewInterstitial();


    }

    @Override
    protected void onStart() {
        // Called every time the activity becomes visible.
        super.onStart();
        // Restarts the GIF when the screen becomes visible again, and resumes a countdown that
        // onStop paused. One the user paused stays paused until continue is tapped.
        gifImageView.startAnimation();
        // onStart also runs right after onCreate, when resumeOnStart is still false, so the first
        // timer is not started twice.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Uses the continue button's listener, which rebuilds the timer from timeRemaining and
            // speaks the resume phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        // Called every time the activity gets hidden from the screen / killed.
        super.onStop();
        // Only a running countdown is paused here; a user pause or a screen being left is left as
        // it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    // ************************************************************************//
    // __________________Atras_____________________ //
    // ************************************************************************//
    @Override
    public void onBackPressed() {
        // Back does not call super, so it never closes the screen directly; it opens the exit
        // dialog and pauses the countdown.
        new DialogCerrarRutina(M11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // ************************************************************************//
    // __________________Cerrar Rutina_____________________ //
    // ************************************************************************//
    private class DialogCerrarRutina {

        /**
         * Building the object shows the dialog; no reference is kept, and each button handles its
         * own result.
         */
        private DialogCerrarRutina(final Context contexto) {
            final Dialog dialog = new Dialog(contexto);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like the close button,
            // leaving the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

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
                public void onClick(final View view) {
                    // Opens the workout's overview screen, then shows the interstitial only when
                    // the monthly flag is false, using whatever ad has loaded.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno11.class));
                    // INTERSTITIAL
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // Subscribe1Month
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            // Subscribe6Month
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                // Subscribe1Year
                            }
                        }
                    } else {
                        //Purchase is not activated
                        mInterstitialAd.show();
                    }
                    // Stops the countdown so it does not later open P12 on top of the screen just
                    // started. This activity itself is then finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Only dismisses the dialog; the countdown stays paused until the continue button is
            // tapped.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    // ************************************************************************//
    // __________________Countdown Finished__________________ //
    // ************************************************************************//
    private void onCountdownFinish() {
        // Clears the bar, because the last tick usually leaves a small value above zero.
        progressBar.setProgress(0);
        // The whistle switch defaults to on when it was never saved.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Speaks the pause phrase followed by the next exercise's name, built by simple string
        // joining.
        if (sharedPref.getBoolean("voz", true)) {
            String stext = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            String text = stext + next;
            ttsManager.initQueue(text);
        }

        // Moves on to P12 without an animation and finishes this screen, the same target the right
        // button uses.
        Intent intent = new Intent(M11.this, P12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        M11.this.finish();

    }


    // ************************************************************************//
    // __________________Banner_____________________ //
    // ************************************************************************//
    private void setUpBottomBanner() {
        // Registers the test device id, then loads the banner; the listener's callbacks do
        // nothing.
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


    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's lifecycle to the banner view; the null check covers a layout
        // where findViewById returned no view.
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
     * Builds a request with the test device registered and loads it into the shared interstitial;
     * it is called once from onCreate and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
