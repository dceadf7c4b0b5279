/*
 * Runs one timed exercise step. It shows the exercise title, a looping GIF read from assets and a
 * 45-second countdown with a progress bar, then moves on to P12 when time runs out. The pause,
 * resume, back (P11), forward (P12) and close controls work through the shared isPaused,
 * isCanceled and timeRemaining fields, which the countdown checks on every tick. Spoken cues go
 * through TTSManager when the "voz" preference is on, and a whistle plays at the end when "pito"
 * is on. Banner and interstitial ads are requested unless the monthly subscription flag stored in
 * PREF_FILE is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.C5N3E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.DialogInfoClases5Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M11 extends AppCompatActivity {

    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;

    /**
     * Created only near the end of onCreate; every handler that speaks through it is a click or
     * timer callback, so those handlers run after it exists.
     */
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;

    /**
     * Every onTick reads these flags, and setting either one makes the running timer cancel itself
     * on its next tick, within about 100 ms. Most handlers therefore stop the countdown by setting
     * a flag rather than by calling cancel directly.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Also scales the progress calculation, so a different value here changes both the start time
     * and the bar mapping.
     */
    private int duration; // Duración en segundos
    /**
     * Holds millisUntilFinished from the last tick that ran unpaused; the resume handler starts a
     * fresh timer from it, so pausing at 31,200 ms left resumes at 31,200.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when a countdown was actually running, and consumed once in onStart.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    /**
     * Holds the subscription flags, kept apart from the default preferences that hold the voice
     * and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB"; //    This is our database file name
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Each call returns a new editor, and its changes take effect only after commit or apply.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = this.findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // The GIF is frozen and isPaused makes the timer cancel itself; the timer stays
                 // stopped until the continuar control is pressed.
                 gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno1(M11.this);
            }
        });


        // The name appears in the title and in spoken cues, the GIF filename is loaded from assets
        // below, and ejercicioNext is spoken when moving forward.
        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";
        ejercicioNext = getResources().getString(R.string.z55);


        ImageView imagen = this.findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_05);

        TextView titulo = this.findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // This call to the method finds the GifImageView by its id in the layout, creating a GifImageView instance
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the IOException is dropped and the GIF view stays
        // empty while the rest of the screen still works.
        try {
            // This call to the method reads the exercise GIF file present in the asset folder, for which an InputStream object is created
            InputStream inputStream = getAssets().open(ejercicioGif);
            // This call to the method converts the InputStream object received as parameter (read above) to a byte array, creating a byte array that encodes this GIF image.
            // This call to the method sets the byte array received as parameter (image GIF) as the source of the content to be displayed by this GifImageView.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            // This call to the method starts (or continues) the animation. If the animation hasn't yet been configured, this does nothing.
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo_M = ejercicioName;
        final String desc_M = ejercicioDesc;
        final String gif_M = ejercicioGif;
        final String video_M = ejercicioVideo;

        ImageView ejer11 = this.findViewById(R.id.ejer11);
        ejer11.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the title, description, GIF filename and video id as
                // extras; on return the countdown stays paused because isPaused was set first.
                Intent intent = new Intent(M11.this, DetailActCls.class);
                intent.putExtra("titulo", titulo_M);
                intent.putExtra("desc", desc_M);
                intent.putExtra("gif", gif_M);
                intent.putExtra("video", video_M);
                startActivity(intent);

            }
        });

        // The default preferences hold the "voz" and "pito" switches, which are both read with a
        // default of true, so a missing setting means on.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 45 seconds, which becomes 45,000 ms below.
        duration = Integer.parseInt("45");


        // bottom banner ad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //  This will check if the item is subscribed or not and then will hide or load the banner
        if (this.getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // The banner is hidden whenever the monthly flag is true; the inner checks set the
            // same visibility again.
            mBottomBanner.setVisibility(View.GONE);
            if (this.getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (this.getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // A banner request is sent only when the monthly flag is false or absent.
            setUpBottomBanner();
        }


        ImageView continuar = this.findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last unpaused tick rather than from the full duration.
                long millisInFuture = timeRemaining;

                // The old timer is cancelled first so that two timers cannot both tick and both
                // reach onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            // Integer division shows whole seconds rounded down: 44,950 ms shows
                            // "44".
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress;
                            // With duration 45 the divisor is 450, so 45,000 ms gives 100, 22,500
                            // gives 50 and 400 gives 0, mapping the remaining time onto 100 down
                            // to 0.
                            progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or cancelled state stops this timer from inside its own
                            // tick; timeRemaining keeps the previous value.
                            cancel();
                        }
                    }

                    // Reached only when the timer runs out without being cancelled.
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The spoken resume cue is skipped when voice is turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String goText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(goText);
                }

            }
        });

        /////// PAUSAR TEMPORIZADOR ///////
        ImageView pausa = this.findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag, so the countdown stops on its next tick and
                // timeRemaining is preserved for continuar.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String goText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(goText);
                }

                isPaused = true;

            }
        });

        ///// LEFT //////
        ImageView left = this.findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops the timer and keeps onStop from scheduling an automatic
                // resume while this activity finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String ejercicioNameS = ejercicioName;
                    ttsManager.initQueue(text + ejercicioNameS);
                }

                // A zero transition plus finish swaps this step for P11 without animation and
                // removes it from the back stack.
                Intent intent = new Intent(M11.this, P11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });

        ///// RIGTH /////
        ImageView rigth = this.findViewById(R.id.right);
        rigth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same shutdown as the back control, but it moves forward to P12 and announces
                // ejercicioNext, matching what a finished countdown does.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String ejercicioNextS = ejercicioNext;
                    ttsManager.initQueue(text + ejercicioNextS);
                }

                Intent intent = new Intent(M11.this, P12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });

        ////// BOTON CERRAR /////
        ImageView buttonClose = this.findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The close dialog is shown and the countdown is paused; choosing to continue in
                // the dialog only dismisses it, so the timer resumes only through continuar.
                new DialogCerrarRutina (M11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = this.findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                /*****SHARE BTN*******/
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String playstoreLink = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, playstoreLink);
                sendIntent.setType("text/plain");
                // The system chooser lets the user pick the app that receives the plain-text
                // share.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite end as progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The TTS engine is initialised before the first countdown starts, so the first voice cue
        // from a handler or from onCountdownFinish has an engine to use.
        ttsManager.init(this);

        // For example, 45 × 1000 = 45,000 ms, ticking every 100 ms.
        long millisInFuture = duration * 1000;

        // The first countdown starts right away in onCreate, and its tick logic matches the resume
        // handler's.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress;
                    progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        // interstitial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(this.getResources().getString(R.string.interstitial_ad_unit_id));

        if (!mInterstitialAd.isLoaded()) {

        }

        // Each time the interstitial is closed, a new one is requested, so a later exit can show
        // one again.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // An initial load lets the exit path in the close dialog show an ad.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // This call to the method starts (or continues) the animation. If the animation hasn't yet been configured, this does nothing.
        gifImageView.startAnimation();
        // A true value means onStop interrupted a running countdown; clicking continuar reuses its
        // handler to restart from timeRemaining and speak the resume cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        // A running countdown is paused here and marked to resume in onStart. The animation stops
        // as well.
        super.onStop();
        // Only a running countdown is marked for resume, so a pause the user chose stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly instead of waiting for the next tick, because the activity is no
            // longer visible.
            countDownTimer.cancel();
        }
        //This call to the method stops the animation per se, so that its execution can be paused or terminated.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it pauses and asks through the close dialog instead.
        new DialogCerrarRutina (M11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // The last tick can leave a small value such as 1 on the bar, so it is set to 0
        // explicitly.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String ejercicioNextS = ejercicioNext;
            ttsManager.initQueue(text + ejercicioNextS);
        }

        // Moves on to P12 and finishes this step, the same way the forward control does.
        Intent intent = new Intent(M11.this, P12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The banner request is sent at once, and its listener is attached after.
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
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

        // The null check guards the lifecycle callbacks that forward to the banner.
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
     * Each call builds a new request and reloads the same interstitial object.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Returns false when the key has never been stored.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences settings;
        boolean sub;
        settings = getPreferenceObject();
        sub = settings.getBoolean(key, false);
        return sub;
    }

    /**
     * commit writes synchronously; its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean sub) {
        SharedPreferences.Editor editor = getPreferenceEditObject();

        editor.putBoolean(key, sub);
        editor.commit();
    }

    /**
     * Builds and shows the dialog entirely in its constructor; callers create it with new and keep
     * no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context activity_view) {
            final Dialog dialog = new Dialog(activity_view);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show through.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            /////// DIALOG SALIR //////////
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // finishAffinity closes this activity and those below it with the same
                    // affinity, then C5N3E1 starts as the new screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E1.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // The interstitial is shown only when the monthly flag is false.
                        mInterstitialAd.show();
                    }


                    // Marking the countdown cancelled keeps onStop from scheduling a resume as the
                    // activity closes.
                    isCanceled = true;
                }
            });

            // Only closes the dialog; the countdown stays paused until continuar is pressed.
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
