/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title and a looping
 * GIF, counts down twenty seconds on a text view and a progress bar, then moves on to the next
 * screen. The countdown, the pause and continue buttons, the arrows, the close dialog and the
 * lifecycle callbacks all share the isPaused, isCanceled and timeRemaining fields. Handlers only
 * set the flags, and the running timer cancels itself on its next tick; continue builds a new
 * timer from timeRemaining. Voice cues depend on the "voz" preference, and ads appear only when no
 * subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent3.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent3.Clase6Nivel2Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent3.DialogInfoClases6Nivel2Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent3.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent3.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

    /**
     * Created in onCreate and reloaded after every close, so one is usually pending; it is shown
     * only from the close dialog's exit button.
     */
    private InterstitialAd mInterstitialAd;

    //Text to speech
    private TTSManager ttsManager = null;
    /**
     * Default preferences holding the "voz" and "pito" switches, separate from the PREF_FILE store
     * that holds subscription flags.
     */
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, also used to scale progress: millisUntilFinished / (duration *
     * 10) maps the full time to 100, e.g. 20 s gives 20000 / 200 = 100.
     */
    private int duration;
    /**
     * Set by pause, info, share, close, back and onStop; any tick that sees it true cancels the
     * timer, so the countdown stops within 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through an arrow or the exit button; besides stopping the timer, it keeps
     * onStop from scheduling a resume.
     */
    private boolean isCanceled= false;
    /**
     * Last millisUntilFinished seen by a live tick; the continue handler restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was still running, so onStart resumes only those
     * countdowns; a countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;

    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private GifImageView gifImageView;
    /**
     * Private (mode 0) preferences file where subscription booleans are stored under the
     * SubsActivity ids.
     */
    public static final String PREF_FILE = "MyPrfDB";


    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref =  getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key was never stored, so a missing key counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item){
        return getPreferenceObject().getBoolean(item, false);
    }
    public void saveSubscribeItemValueToPref(String item, boolean value){
        // commit writes synchronously, so the value is on disk before this returns.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    /**
     * The first timer is started near the end, after textView and progressBar are assigned,
     * because its first tick writes to both.
     */
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // About
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sets the flag; the countdown stops on its next tick and stays stopped until
                // continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno3(M7.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        // Asset file name; the bytes are read from the app's assets folder below.
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext = getResources().getString(R.string.z37);
        ((ImageView) this.findViewById(R.id.image)).setImageResource(R.drawable.clases_06);
        ((TextView) this.findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Loads the whole GIF into memory; if the asset cannot be read, the exception is ignored
        // and the countdown still runs without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer7 = this.findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = this.findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with the extras "titulo", "desc", "gif" and "video".
                Intent i = new Intent(M7.this, DetailActCls.class);
                i.putExtra("titulo",title);
                i.putExtra("desc",desc);
                i.putExtra("gif",gif);
                i.putExtra("video",video);
                startActivity(i);
            }
        });


        //tts
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Default for the "voz" lookups in the handlers: voice is on unless the preference was
        // saved as false.
        boolean onoff=true;

        // duration in seconds
        duration = Integer.parseInt("20");

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; the banner is loaded only when
        // all three are false.
        if (
                getSubscribeItemValueFromPref(SubsActivity.monthlyId)

        ) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (
            getSubscribeItemValueFromPref(SubsActivity.biyearlyId)

        ) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (
            getSubscribeItemValueFromPref(SubsActivity.yearlyId)

        ) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            //Define ads Banner
            setUpBottomBanner();
        }

        ImageView continuar = this.findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continuing cancels the old timer and starts a new one from the saved remaining
                // time. Both flags are cleared first; otherwise the new timer would cancel on its
                // first tick.
                final long millis_stop = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms with the same body as the first timer, so pause and
                // navigation stop this timer the same way.
                countDownTimer = new CountDownTimer(millis_stop, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division floors the seconds, e.g. 14 999 ms left shows "14".
                            textView.setText(""+ millisUntilFinished / 1000);
                            int progressIntValue = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressIntValue);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                //tts
                if (sharedPref.getBoolean("voz", onoff)) {
                    String sn = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn);
                }
            }
        });

        ImageView pausa = this.findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                //tts
                if (sharedPref.getBoolean("voz", onoff)) {
                    String sn = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn);
                }
                // Only the flag changes here; timeRemaining keeps the last tick's value for
                // continue to use.
                isPaused = true;
            }
        });


        ImageView left = this.findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer cancels and the onStop that follows finish()
                // does not mark a resume.
                isPaused = true;
                isCanceled = true;
                // back
                if (sharedPref.getBoolean("voz", onoff)) {
                    String sn = getResources().getString(R.string.pausa);
                    String palabra = ejercicioName;
                    ttsManager.initQueue(sn+palabra);
                }
                Intent i = new Intent(M7.this, P7.class);
                startActivity(i);
                // Turning off the transition animation makes the step switch instantly.
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        ImageView right = this.findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // next
                if (sharedPref.getBoolean("voz", onoff)) {
                    String sn = getResources().getString(R.string.pausa);
                    String palabra = ejercicioNext;
                    ttsManager.initQueue(sn+palabra);
                }
                // Same target and announcement as a finished countdown, so skipping ahead behaves
                // like running out the timer.
                Intent i = new Intent(M7.this, P15.class);
                startActivity(i);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself on construction; dismissing it with X or continue leaves
                // the countdown paused until the continue button is pressed.
                new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        //rotate progressBar
        progressBar.setRotation(180);

        //countdown
        textView = (TextView) findViewById(R.id.timer);
        // Created after the listeners, which is fine because they only use it when clicked.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 20 * 1000 = 20 000 ms for the full countdown.
        final long millis = duration * 1000;

        countDownTimer = new CountDownTimer(millis, 100) {
            public void onTick(long millisUntilFinished) {
                // Pause, navigation and the close dialog only set flags, and the next tick (at most
                // 100 ms later) cancels the timer. Cancelling this way also keeps onFinish from
                // running.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(""+ millisUntilFinished / 1000);
                    // Example: 10 000 ms left gives 10000 / 200 = 50, half the bar.
                    int progressIntValue = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressIntValue);
                    timeRemaining = millisUntilFinished;
                }
            }
            // Runs only when the timer was never cancelled, so a paused or abandoned countdown
            // never advances the sequence.
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Requests a fresh ad after each close so another one can load.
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
        // The animation follows visibility: it restarts when the screen comes back and stops when
        // it is hidden. A running countdown is paused and resumed with it.
        gifImageView.startAnimation();
        // Clicking continue programmatically reuses its handler: flags cleared, animation
        // restarted, timer rebuilt from timeRemaining and the voice cue played.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; it is cancelled directly because no tick
        // may arrive to see the flag while the screen is stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the close dialog and pauses the countdown.
        new DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Reached only from onFinish. The last tick can leave a small value on the bar, so it is
     * cleared first; then the whistle ("pito", default on) and voice cue play before moving to
     * P15.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        //whistle
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        //tts
        if (sharedPref.getBoolean("voz", true)) {
            String sn = getResources().getString(R.string.pausa);
            String palabra = ejercicioNext;
            ttsManager.initQueue(sn+palabra);
        }
        Intent i = new Intent(M7.this, P15.class);
        startActivity(i);
        overridePendingTransition( 0, 0);
        finish();
    }

    /**
     * Builds the banner request; the listener callbacks are empty.
     */
    private void setUpBottomBanner() {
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

    /**
     * The banner lifecycle calls mirror the activity's, with a null check in case the view was not
     * found.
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

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Constructing an instance builds and shows the confirmation dialog; the instance itself is
     * not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog d = new Dialog(context);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside dismisses it like the X button, leaving the
            // countdown paused.
            d.setCancelable(true);

            Window window = d.getWindow();
            // Transparent window background so only the layout's own shape is drawn.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            d.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) d.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) d.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) d.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishes this activity and those below it in the task, then opens
                    // Clase6Nivel2Entreno3 as the new screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno3.class));

                    // interstitial only for users without any subscription
                    if (
                            !getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.yearlyId)
                    ) {
                        // The interstitial is shown only to users with no subscription flag set.
                        mInterstitialAd.show();
                    }
                    // Marks the countdown as abandoned so the onStop that follows does not
                    // schedule a resume.
                    isCanceled= true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                }
            });
            d.show();

        }

    }


}
