/*
 * Runs one timed exercise screen. It shows the exercise title and an animated GIF from the assets,
 * then counts down 40 seconds on a progress bar and a seconds label. At zero it whistles,
 * announces the next exercise and opens P6. The flags isPaused and isCanceled are shared by every
 * button, the lifecycle methods and both timer instances: setting either one makes the running
 * timer cancel itself on its next tick, while timeRemaining keeps the last ticked value so the
 * continue button can start a fresh timer from there. Subscription flags in the MyPrfDB store
 * decide whether the banner and the exit interstitial are used; the voice and whistle settings
 * come from the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.C1ActM4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.DC1ActM4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {

    private GifImageView gifImageView;
    /**
     * Created near the end of onCreate, after the listeners that use it are attached; those
     * listeners only run on clicks, which come after onCreate returns.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, help, share, the dialog and navigation. A timer reads it at each tick
     * and cancels itself, so stopping takes effect at the next tick rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left or closed; only the continue button clears it again.
     */
    private boolean isCanceled = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private int duration;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Last remaining-time value seen by a live tick. The continue button uses it as the new
     * timer's start time, so a pause keeps the time last shown.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    /**
     * Store for the subscription flags, separate from the default preferences that hold "voz" and
     * "pito".
     */
    public static final String PREF_FILE = "MyPrfDB";
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * get shared preference object
     *
     * @return SharedPreferences
     */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * get sharedpreference editing object
     *
     * @return Editor
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * get subscription item value whether its subscribed or not
     *
     * @param key
     * @return boolean
     */
    public boolean getSubscribeItemValueFromPref(
            String key) {
        // An unset key reads as false, so with no stored subscription the ads are used.
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * save subscription item value to shared preference
     *
     * @param key
     * @param isSubscribed
     */
    public void saveSubscribeItemValueToPref(String key,
                                             boolean isSubscribed) {
        // commit writes synchronously before returning, unlike apply.
        getPreferenceEditObject().putBoolean(key, isSubscribed).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // These five values are what make this screen a particular exercise. ejercicioNext is the
        // name spoken when moving forward.
        ejercicioName = getResources().getString(R.string.z27);
        ejercicioDesc = getResources().getString(R.string.Desc_z27);
        ejercicioGif = "z27.gif";
        ejercicioVideo = "kR7dpUDUtXc";
        ejercicioNext = getResources().getString(R.string.z29);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_01);


        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // The whole GIF is read into memory because setBytes takes a byte array. If opening or
            // reading the asset fails, the exception is ignored and the screen carries on without
            // the animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final local copies so the anonymous info listener can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses the countdown first; it resumes only through
                // the continue button or after onStop.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent switchActivityIntent = new Intent(M5.this, DetailActCls.class);
                switchActivityIntent.putExtra("titulo", titulo);
                switchActivityIntent.putExtra("desc", desc);
                switchActivityIntent.putExtra("gif", gif);
                switchActivityIntent.putExtra("video", video);
                startActivity(switchActivityIntent);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(M5.this);
        // Yields 40 seconds. It is used both for the start time (40 × 1000 = 40000 ms) and as the
        // progress divisor.
        duration = Integer.parseInt("40");


        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DC1ActM4(M5.this);

            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag decides the outcome: true hides the banner, and the nested
        // checks just hide it again; false requests an ad into it.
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

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resuming starts a new timer from the last remaining time. The previous timer is
                // cancelled first so that only one runs.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                long startTime = timeRemaining;
                // Repeats the first timer's tick and finish logic, so pausing and finishing behave
                // the same after a resume.
                countDownTimer = new CountDownTimer(startTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 39999 ms shows as 39.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400, giving 100 at 40000 ms
                            // remaining and 50 at 20000 ms.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Stored only on live ticks, so after a pause it holds the last
                            // displayed time.
                            timeRemaining = millisUntilFinished;
                        }
                    }


                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Voice prompts default to on when "voz" was never saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioInicioText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioInicioText);
                }
            }


        });


        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This does not cancel the timer directly. Setting isPaused below makes the timer
                // cancel itself on its next tick, and timeRemaining keeps the value for continue.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioPausaText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicioPausaText);
                }
                isPaused = true;
            }
        });

        ImageView anterior = (ImageView) findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags stop the current timer at its next tick and keep onStop from
                // scheduling a resume once this screen is hidden.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tituloText = getResources().getString(R.string.pausa);
                    String anteriorText = ejercicioName;
                    // The spoken text is the pausa string followed directly by the name, with no
                    // separator added.
                    ttsManager.initQueue(tituloText + anteriorText);
                }
                Intent intent = new Intent(M5.this, P5.class);
                startActivity(intent);
                // Disables the transition animation; finish then removes this screen from the back
                // stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView siguiente = (ImageView) findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the left button, except that it moves forward to P6 and announces
                // ejercicioNext.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tituloText = getResources().getString(R.string.pausa);
                    String siguienteText = ejercicioNext;
                    ttsManager.initQueue(tituloText + siguienteText);
                }
                Intent intent = new Intent(M5.this, P6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The constructor builds and shows the dialog at once; the countdown is paused as
                // well.
                new DialogCerrarRutina(M5.this);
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
                // Sends the app's store link as plain text through a system chooser, after
                // pausing.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Flips the bar so it fills and drains from the opposite end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Must exist before the countdown can finish, because onCountdownFinish may speak through
        // it.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Int arithmetic: 40 * 1000 = 40000 ms.
        final long startTime = duration * 1000;
        countDownTimer = new CountDownTimer(startTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {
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
        // Started only after textView and progressBar are assigned, since every tick writes to
        // both.
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        //Load a new interstitial once the current one is closed
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a fresh ad after each close, so the next exit can show one.
                requestNewInterstitial();
            }
        });

        // First load, so an ad can be ready by the time the exit dialog's leave button is pressed.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on return. A countdown paused by onStop resumes; one the user
        // paused stays paused.
        gifImageView.startAnimation();
        // performClick runs the continue listener: it restarts from timeRemaining and, with voice
        // on, speaks the sn_weiter string.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is cancelled here, directly instead of at a tick, and marked to
        // resume. One the user paused keeps resumeOnStart false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so back never leaves the screen directly; the dialog's leave button
        // does.
        new DialogCerrarRutina(M5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // The last tick may have left the bar above zero, so it is cleared explicitly.
        progressBar.setProgress(0);
        // The whistle defaults to on when "pito" was never saved.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String tituloText = getResources().getString(R.string.pausa);
            String siguienteText = ejercicioNext;
            ttsManager.initQueue(tituloText + siguienteText);
        }

        // Finishing always moves forward to P6 with no transition, and finish drops this screen.
        Intent nextActivity = new Intent(M5.this, P6.class);
        startActivity(nextActivity);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Confirm-exit dialog. Constructing it builds and shows the dialog, and the caller keeps no
     * reference.
     */
    private class DialogCerrarRutina {
        Button buttonContinuar, buttonSalir;
        ImageView buttonCerrar;

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses it. Like the close and continue buttons, this
            // leaves the countdown paused, because the callers set isPaused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens C1ActM4 before finishing this screen.
                    startActivity(new Intent(getApplicationContext(), C1ActM4.class));
                    // The interstitial is shown only when the monthlyId flag is false; the nested
                    // reads have no effect.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Stops any timer at its next tick and, with isPaused, keeps onStop from
                    // scheduling a resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    private void setUpBottomBanner() {
        // DEVICE_ID is registered as a test device on the request.
        AdRequest.Builder builder = new AdRequest.Builder().addTestDevice(DEVICE_ID); //Allow test Ads
        AdRequest request = builder.build();
        mBottomBanner.loadAd(request);
        // The listener is attached after loadAd is called, and both of its callbacks are empty.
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
        // Lifecycle calls are forwarded to the banner even when it is hidden.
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


    //Request Interstitial Ads
    private void requestNewInterstitial() {
        // Builds a new request on each call, with the same test device as the banner.
        AdRequest.Builder builder = new AdRequest.Builder().addTestDevice(DEVICE_ID); //Allow test Ads
        AdRequest request = builder.build();

        mInterstitialAd.loadAd(request);
    }

}
