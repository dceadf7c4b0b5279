/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise's animated GIF and
 * name, counts down 40 seconds on a progress bar and label, then moves to the next screen. The
 * countdown depends on the shared fields isPaused, isCanceled and timeRemaining. Pause, info,
 * close and share handlers only set the flags, the running timer cancels itself on its next tick,
 * and the continue handler builds a fresh timer from the saved remainder. onStop and onStart use
 * resumeOnStart to stop the countdown when the screen is hidden and replay the continue click when
 * it returns. Subscription flags in a private preference file decide whether banner and
 * interstitial ads appear, and default preferences turn the voice and whistle cues on or off.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17.Clase6Nivel2Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17.DialogInfoClases6Nivel2Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {
    /**
     * Name of the preference file holding subscription flags; it is separate from the default
     * preferences read for the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in both the banner and interstitial requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private TTSManager ttsManager = null;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    /**
     * Exercise text, asset file name, video id and next-exercise name, set once in onCreate and
     * reused by the info, voice and navigation handlers.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;
    /**
     * Set by any handler that halts the session; changing these does not stop the timer at once,
     * because the timer checks them on every tick and cancels itself.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick; the continue handler restarts from this
     * value, so it stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart can resume it.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    String ejercicioNext;
    /**
     * Countdown length in seconds; also the base of the progress divisor.
     */
    private int duration;
    private InterstitialAd mInterstitialAd;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Stores a subscription flag with commit, which writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String value, boolean flag) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(value, flag);
        editor.commit();
    }

    /**
     * Missing keys read as false, so a product that was never saved counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String value) {
        SharedPreferences preference = getPreferenceObject();
        return preference.getBoolean(value, false);
    }

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //La orientación
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);

        // Opening the info dialog only pauses: the timer cancels on its next tick and is resumed
        // later by the continue button.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel2Entreno17(M9.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z89);
        ejercicioDesc = getResources().getString(R.string.Desc_z89);
        ejercicioGif = "z89.gif";
        ejercicioVideo = "io7QFa_4zgk";
        ejercicioNext = getResources().getString(R.string.z55);

        // Hides the exercise slots ejer11 to ejer15 of the shared layout; ejer9 is reused below as
        // the equipment icon.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF asset is read fully into memory; on an IOException the view gets no bytes and
        // setup carries on without the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Local copies captured by the detail listener below, since anonymous classes can only
        // capture effectively final locals.
        String title = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        ImageView tool = findViewById(R.id.ejer9);
        tool.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info2 = findViewById(R.id.info);
        info2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(M9.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Always 40; see the progress formula in the tick handlers for how it scales the bar.
        duration = Integer.parseInt("40");

        // ad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden, otherwise a
        // banner is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else { // show ad if user not subs
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels any previous timer so two never tick at once after repeated taps.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the saved remainder rather than the full duration.
                countDownTimer = new CountDownTimer(timeRemaining, 100) { // Update every 100 milliseconds
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 39999 ms shows 39.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales the remaining ms to 0 to 100: with duration 40 the divisor is
                            // 400, so 40000 ms gives 100 and 20000 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();


                // voz defaults to true, so voice cues play until the setting is turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejer = getResources().getString(R.string.sn_weiter);
                    String ejercicio = ejer;
                    ttsManager.initQueue(ejercicio);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pause does not cancel the timer directly; the next tick, at most 100 ms later,
                // sees isPaused and cancels it, leaving timeRemaining at the last value.
                gifImageView.stopAnimation();


                if (sharedPref.getBoolean("voz", true)) {
                    String ejer = getResources().getString(R.string.sn_pause);
                    String ejercicio = ejer;
                    ttsManager.initQueue(ejercicio);

                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags makes any live timer cancel on its next tick, so it cannot
                // fire onCountdownFinish after this screen has navigated away.
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String ejer = getResources().getString(R.string.pausa);
                    String ejercicio = ejer + ejercicioName;
                    ttsManager.initQueue(ejercicio);

                }

                // Goes back to P9 without a transition and finishes this screen, so it is not left
                // on the back stack.
                Intent intent = new Intent(M9.this, P9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView siguiente2 = findViewById(R.id.right);
        siguiente2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String ejer = getResources().getString(R.string.pausa);
                    String ejercicio = ejer + ejercicioNext;
                    ttsManager.initQueue(ejercicio);

                }

                // Skipping ahead goes to the same P15 screen that the countdown reaches when it
                // finishes.
                Intent intent = new Intent(M9.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView dejar = findViewById(R.id.buttonClose);
        dejar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself from its constructor; no reference to it is kept.
                new DialogCerrarRutina(M9.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Creating Intent object
                Intent intent = new Intent(Intent.ACTION_SEND);
                // Setting Intent type
                intent.setType("text/plain");
                // Add data to the intent, the receiving app will decide what to do with it.
                intent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created here, before the first timer starts; the click handlers above use it only when
        // tapped, after onCreate has finished.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Initial countdown of duration seconds with 100 ms ticks; its tick body matches the one
        // in the continue handler.
        countDownTimer = new CountDownTimer(duration * 1000, 100) { // Update every 100 milliseconds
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
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit Id
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Reloads after each close so a new interstitial is requested for the next exit through
        // the close dialog.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // load new ad when ad closed so you always have ad status loading or loaded
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first one right after onCreate; resumeOnStart is
        // false then, so no click is replayed.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue handler, which restarts the timer from timeRemaining and clears
            // both flags.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted; if the user had already paused, resumeOnStart
        // stays false and returning does not resume it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back is intercepted to ask for confirmation; super is not called, so back never closes
        // the screen directly.
        new M9.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Called when a timer completes without being paused or canceled; it resets the bar, plays the
     * enabled cues and moves on to P15.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // pito also defaults to true, so the whistle plays unless it has been turned off.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String ejer = getResources().getString(R.string.pausa);
            String ejercicio = ejer + ejercicioNext;
            ttsManager.initQueue(ejercicio);
        }

        Intent intent = new Intent(M9.this, P15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Requests a banner ad; onCreate calls it only when the monthly subscription flag is false.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder().
                addTestDevice(DEVICE_ID).
                build();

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
        // Forwards the lifecycle to the banner; the null checks cover a layout where the banner
        // view is not found.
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
     * Shared by onCreate and the close listener so every load uses the same request settings.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Confirmation shown from the close button and from back; by then the caller has set isPaused,
     * so the countdown stays stopped while the dialog is open.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonSalir.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Leaving returns to Clase6Nivel2Entreno17 and, for users without the
                            // monthly flag, shows the interstitial before this screen finishes.
                            Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno17.class);
                            startActivity(intent);

                            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                                    getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                                }
                            } else { // show ad if user not subs
                                mInterstitialAd.show();
                            }

                            // Marks the session canceled so a timer that is still running cancels
                            // on its next tick instead of finishing and navigating to P15.
                            isCanceled  =true;
                            dialog.dismiss();
                            finish();
                        }
                    });

            buttonCerrar.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Closing or continuing only dismisses the dialog; the countdown stays
                            // paused until the continue button is tapped.
                            dialog.dismiss();
                        }
                    });

            buttonContinuar.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

            dialog.show();
        }
    }
}
