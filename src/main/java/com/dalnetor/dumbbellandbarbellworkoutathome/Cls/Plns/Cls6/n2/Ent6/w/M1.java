/*
 * Runs one timed exercise step of a workout. It shows the exercise title, a looping GIF read from
 * app assets and a 40-second countdown, then moves on to the next step's screen, P2. Timer state
 * lives in the isPaused and isCanceled flags and in timeRemaining. Each CountDownTimer checks the
 * flags on every 100 ms tick and cancels itself, and the Continue button builds a new timer from
 * the last remaining time. onStop pauses a running countdown and onStart resumes it, while stored
 * subscription flags decide whether the banner loads and whether leaving through the exit dialog
 * shows an interstitial.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.Clase6Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.DialogInfoClases6Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {


    /**
     * Name of the private preferences file holding the subscription booleans; it is separate from
     * the default preferences read into sharedPref, which hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String value) {
        // A key that was never written reads as false, so a user with no stored purchase counts as
        // not subscribed.
        return getPreferenceObject().getBoolean(value, false);
    }

    public void saveSubscribeItemValueToPref(String value1, boolean value2) {
        // commit() writes synchronously on the calling thread, so the value is stored before this
        // returns.
        getPreferenceEditObject().putBoolean(value1, value2).commit();
    }



    /**
     * Data for the current exercise, set once in onCreate; ejercicioNext is the name spoken when
     * moving on to the next step.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private TextView textView;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private InterstitialAd mInterstitialAd;

    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    /**
     * Countdown length in seconds; the progress formula divides by duration * 10, so a full
     * countdown maps to 100.
     */
    private int duration;

    /**
     * Set by the pause, info, share, close and back actions; a running timer sees it on its next
     * tick and cancels itself, so stopping can lag by up to 100 ms.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick; Continue builds its new timer from this value, so the
     * time between that tick and the pause is counted again.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a running countdown, and cleared by onStart when it
     * resumes.
     */
    private boolean resumeOnStart = false;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the GIF and the countdown, and nothing here resumes them,
        // so the user has to press Continue afterwards.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno6(M1.this);

            }
        });

        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        ejercicioNext = getResources().getString(R.string.z02);


        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);

        // The whole asset is read into a byte array before the view decodes and animates it.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final local copies let the anonymous click listener below pass these values to the
        // detail screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer1 = findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);


        LinearLayout Info = findViewById(R.id.info);
        Info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives the exercise through these four string extras, so the
                // keys have to match the ones DetailActCls reads.
                Intent intent = new Intent(M1.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40, so the full countdown lasts 40 000 ms.
        duration = Integer.parseInt("40");


        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is true the banner is hidden whatever the
        // nested checks find, and when it is false an ad is requested.
        boolean hasSubscribedMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (hasSubscribedMonthly) {
            mBottomBanner.setVisibility(View.GONE);
            boolean hasSubscribedSixMonth = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (hasSubscribedSixMonth) {
                mBottomBanner.setVisibility(View.GONE);
                boolean hasSubscribedYearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (hasSubscribedYearly) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Continue resumes from timeRemaining; the old timer is cancelled first so that
                // two timers never tick at once and write to the same views.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(l / 1000));
                            // Uses the same formula as the first timer: with duration 40 the
                            // divisor is 400, so l = 20 000 gives progress 50.
                            int i = (int) (l / (duration * 10));
                            progressBar.setProgress(i);

                            // Update timeRemaining with the current remaining time
                            timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {

                        onCountdownFinish();

                    }
                };
                countDownTimer.start();

                //TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsText = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but before any click can arrive, so
                    // it is non-null here.
                    ttsManager.initQueue(ttsText);
                }

            }


        });


        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pause only sets the flag; the running timer cancels itself on its next tick, and
                // timeRemaining keeps the last value for Continue.
                gifImageView.stopAnimation();

                //TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsGreet = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttsGreet);
                }

                isPaused = true;

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The left arrow pauses and cancels the countdown before the user chooses in the
                // dialog; choosing to stay only dismisses the dialog, so Continue is still needed.
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;


            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Skipping ahead stops this countdown through the flags but, unlike
                // onCountdownFinish, does not finish the activity, so this screen stays on the
                // back stack.
                isPaused = true;
                isCanceled = true;

                //TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsGreet = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(ttsGreet + ejercicioNext);
                }

                Intent intent = new Intent(M1.this, P2.class);
                startActivity(intent);
                // Passing 0 for both animations makes the switch to the next step instant.
                overridePendingTransition(0, 0);

            }
        });

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Close pauses without setting isCanceled; for the timers and for onStop either
                // flag has the same effect.
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;


            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares the store listing as plain text through the system chooser, which lets
                // the user pick the target app.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as its value falls
        // from 100 to 0.
        progressBar.setRotation(180F);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Int multiplication, 40 * 1000 = 40000, widened to long for the timer.
        long totalDuration = duration * 1000;
        // The first countdown ticks every 100 ms; its body matches the Continue timer, so the two
        // must be changed together.
        countDownTimer = new CountDownTimer(totalDuration, 100) {
            @Override
            public void onTick(long l) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division shows whole seconds rounded down, so l = 39 950 shows 39.
                    textView.setText(String.valueOf(l / 1000));
                    int i = (int) (l / (duration * 10));
                    progressBar.setProgress(i);

                    // Update timeRemaining with the current remaining time
                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {

                onCountdownFinish();

            }
        };
        countDownTimer.start();

        // The interstitial is built before onCreate returns, so it exists by the time the exit
        // dialog's Salir button can show it.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // A fresh ad is requested each time one is closed, so a later show has one loaded.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // This restarts the animation and resumes a countdown paused by onStop. A countdown the
        // user paused still waits for Continuar after returning to the screen.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted and marked for resume; one
        // already paused or cancelled stays as the user left it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling directly, rather than waiting for the next tick, stops the timer as the
            // activity is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of closing the screen, and pauses the countdown
        // meanwhile.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // The last tick can leave the bar above zero, so it is cleared explicitly.
        progressBar.setProgress(0);

        // Both preference keys default to true, so the whistle and voice are on until the user
        // turns them off.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String ttsGreet = getResources().getString(R.string.pausa);
            ttsManager.initQueue(ttsGreet + ejercicioNext);
        }

        Intent intent = new Intent(M1.this, P2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Unlike the skip button, a finished countdown removes this screen from the back stack.
        finish();
    }

    /**
     * Called only when the monthly flag is false; the request marks DEVICE_ID as a test device.
     */
    private void setUpBottomBanner() {
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest build = builder.addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(build);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Banner pause and resume follow the activity, so ad refresh stops while the screen is in
        // the background.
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
            // Releases the banner together with the activity.
            mBottomBanner.destroy();
        }
    }

    /**
     * Creating an instance builds and shows the dialog at once; callers keep no reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog is cancelable, so back or a tap outside dismisses it just like the close
            // icon, leaving the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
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


            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Exit returns to the workout's overview screen, shows the interstitial only
                    // when the monthly flag is false, then finishes this activity.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno6.class));
                    boolean hasSubscribedMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (hasSubscribedMonthly) {
                        boolean hasSubscribedSixMonth = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (hasSubscribedSixMonth) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Any timer still alive is stopped through the flag before the activity goes
                    // away.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });


            // Staying only closes the dialog; the countdown remains paused until Continue is
            // pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Loads the ad but does not show it; it is shown only from the exit dialog.
     */
    private void requestNewInterstitial() {
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest build = builder.addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(build);
    }

}
