/*
 * Runs one timed exercise screen of a workout: it shows the exercise title, plays the exercise's
 * GIF from assets, and counts 35 seconds down on a progress bar and a seconds label, then plays a
 * whistle, speaks a cue and opens P2. Pausing uses the isPaused and isCanceled flags, which every
 * timer tick checks before cancelling itself. Resuming builds a fresh timer from timeRemaining,
 * the last value a tick saved. onStop and onStart reuse this so a running countdown survives the
 * screen going to the background. Banner and interstitial ads are skipped when the stored monthly
 * subscription flag is true, and DialogCerrarRutina offers leaving the routine.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent8.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent8.C5N3E8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent8.DialogInfoClases5Nivel3Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent8.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    /**
     * Name of the preferences file holding the subscription flags, which is separate from the
     * default preferences where the "voz" and "pito" settings are read.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private int duration;
    /**
     * Set by every control that interrupts the exercise; a running timer cancels itself on its
     * next tick once this is true.
     */
    private boolean isPaused = false;
    /**
     * Marks the countdown as abandoned (skipped or exited), so onStop does not schedule an
     * automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that was not interrupted; it starts at 0 and is
     * written only inside onTick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop when a countdown was running, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;

    String ejercicioNext;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    
    private GifImageView gifImageView;

    /**
     * Mode 0 opens the file in private mode; both helpers go through the application context, so
     * they read and write the same file whichever activity calls them.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String pref) {
        SharedPreferences myPreference = getPreferenceObject();
        return myPreference.getBoolean(pref, false);
    }

    public void saveSubscribeItemValueToPref(String pref, boolean value) {
        SharedPreferences.Editor myPreferenceEdit = getPreferenceEditObject();
        // commit() writes synchronously, so a following read through getSubscribeItemValueFromPref
        // sees the new value.
        myPreferenceEdit.putBoolean(pref, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog freezes the animation and the countdown; nothing here
                // resumes them, so the user has to press continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel3Entreno8  dialog = new DialogInfoClases5Nivel3Entreno8(M1.this);
            }
        });

        // The exercise this screen shows: its name, description, asset GIF file, video id and the
        // name of the exercise that follows, which is spoken when moving on.
        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";
        ejercicioNext  = getResources().getString(R.string.z15);

        final ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);
        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // Loads the whole GIF asset into memory and hands the bytes to the view; if the asset
        // cannot be opened the exception is swallowed and the view stays empty while the countdown
        // still runs.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        
        
        // Final copies so the anonymous click listener below can capture them.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video = ejercicioVideo;

        final ImageView ejer1 = (ImageView) findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);
        final LinearLayout info1 = (LinearLayout) findViewById(R.id.info);
        // Tapping the info area pauses the exercise and opens DetailActCls, passing the exercise
        // text, GIF name and video id as extras.
        info1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent goNext;
                goNext = new Intent(M1.this, DetailActCls.class);
                goNext.putExtra("titulo", titulo1);
                goNext.putExtra("desc", desc1);
                goNext.putExtra("gif", gif1);
                goNext.putExtra("video", video);
                startActivity(goNext);
            }
        });

        // This exercise uses no extra items beyond ejer1, so the remaining item slots in the
        // shared layout are hidden.
        final ImageView ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        final ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        final ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        final ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        final ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        final ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        final ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds; the timers use it both for the total time (duration * 1000)
        // and to scale progress.
        duration = Integer.parseInt("35");
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly key decides the branch: when it is true the banner is hidden, whatever
        // the other two keys hold; otherwise the banner is loaded.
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


        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume the countdown from where it was paused
                if (countDownTimer != null) {
                    // Cancels any timer still alive so two timers never update the same views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is a percentage of the full duration: millis / (35 * 10).
                            // Example: 35000 ms gives 100, 17500 gives 50, 350 gives 1.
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
                // Voice cues are on by default; the spoken resume cue is queued only when the
                // "voz" preference is true or unset.
                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(string);
                }

            }
        });

        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(string);
                }
                // The running timer sees this flag on its next tick (within about 100 ms) and
                // cancels itself, keeping timeRemaining for continuar.
                isPaused = true;
            }
        });

        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Creating DialogCerrarRutina shows the dialog from inside its constructor, so the
                // unused local is all that is needed.
                DialogCerrarRutina dialog = new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            // Skips to the next step at once: both flags stop the timer, the next-exercise cue is
            // spoken, and P2 opens with no transition animation; unlike onCountdownFinish this
            // activity is not finished and stays on the back stack.
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.pausa);
                    String word2 = ejercicioNext;
                    ttsManager.initQueue(string + word2);
                }
                Intent goNext7;
                goNext7 = new Intent(M1.this, P2.class);
                startActivity(goNext7);
                overridePendingTransition(0, 0);
            }
        });


        final ImageView buttonCerrar3 = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses the exercise and opens a chooser to share a plain-text store link to the
                // app.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains visually in the opposite direction as progress
        // falls from 100 toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // The TTS manager is created after the listeners above are set, which works because those
        // listeners only run on later clicks.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        final int time = duration * 1000;
        // Initial countdown of the full duration with a tick about every 100 ms; it is also the
        // timer that onStop cancels if no resume has happened yet.
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // Cancelling from inside onTick is how pause and skip take effect; onFinish is
                    // not reached after this, so no whistle or navigation follows.
                    cancel();
                } else {
                    // Integer division truncates, so during the first second the label shows 34,
                    // not 35.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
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





        // The interstitial is only shown from the exit dialog; it is requested here and requested
        // again each time one is closed so a loaded ad is ready for the next exit.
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
        // The animation is restarted on every start, including after pauses; if the countdown is
        // still paused the GIF plays while the timer stays stopped.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulates a tap on continuar so resuming after the background goes through the same
            // path as a manual resume, starting from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for automatic resume; one the user
        // paused or skipped stays stopped when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    
    
    
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks through the exit dialog.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called when a countdown runs out without being interrupted: it clears the bar, plays the
     * whistle if "pito" is on (default on), speaks the pause cue followed by the next exercise
     * name if "voz" is on, and then replaces this screen with P2.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String string = getResources().getString(R.string.pausa);
            String word2 = ejercicioNext;

            ttsManager.initQueue(string + word2);
        }

        Intent goNext7;
        goNext7 = new Intent(M1.this, P2.class);
        startActivity(goNext7);
        overridePendingTransition(0, 0);
        // Finishing here keeps the completed exercise off the back stack, so going back from P2
        // does not return to it.
        finish();
    }

    /**
     * Requests a banner with the DEVICE_ID test device added to the request; the listener
     * callbacks do nothing.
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
     * Forwards the activity lifecycle to the banner so it pauses, resumes and releases along with
     * the screen.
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
     * Exit confirmation dialog. It builds and shows itself in its constructor and acts on the
     * outer activity's state and ads.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog alerte = new Dialog(context);
            alerte.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it; like the close and
            // continue buttons this leaves the exercise paused until continuar is pressed.
            alerte.setCancelable(true);
            alerte.getWindow().setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.TRANSPARENT));
            alerte.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) alerte.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) alerte.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) alerte.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    alerte.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Leaving clears every activity in this task's affinity and opens C5N3E8 as
                    // the new screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E8.class));
                    // As with the banner, only the monthly key decides: the interstitial is shown
                    // only when that flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown as abandoned so onStop does not set it to resume.
                    isCanceled = true;
                }
            });


            // Continue only closes the dialog; the countdown is resumed separately through the
            // continuar button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    alerte.dismiss();
                }
            });
            alerte.show();
        }
    }
}
