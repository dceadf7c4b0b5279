/*
 * Runs one timed exercise step of a workout: it shows the exercise name, plays its animated GIF
 * from the app assets and counts down 50 seconds with a number and a progress bar. Pausing and
 * resuming work through the shared isPaused and isCanceled flags, which every tick checks.
 * timeRemaining keeps the last ticked value, so the continue button can build a new timer from it.
 * When the countdown ends, or the right arrow is pressed, the screen moves to P4; the left arrow
 * moves to P3. Voice prompts and a whistle follow the default preferences, and ads appear only
 * while the monthly subscription flag in MyPrfDB is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.C8ActN3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.DialogInfoClases8Nivel3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {
    /**
     * Countdown length in seconds, also the base of the progress divisor used in each tick.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Set by every control that interrupts the exercise; a running timer sees it on its next tick
     * and cancels itself, so the countdown stops lazily rather than at the click.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left for another step or closed, so a timer still running cancels
     * instead of updating views that are going away.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; the continue button restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Records that onStop interrupted a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Holds the subscription flags, kept apart from the default preferences read for sound
     * settings.
     */
    public static final String PREF_FILE   = "MyPrfDB";
    /**
     * Added as a test device to each ad request built here.
     */
    public  static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    String ejercicioName;String ejercicioDesc;String ejercicioNext;String ejercicioGif;String ejercicioVideo;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Opens the subscription file in private mode (0).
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
     * A missing key reads as false, so a user with no stored flags is treated as unsubscribed and
     * sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }




    /**
     * commit writes synchronously, so the flag is stored before this method returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        //saving the value to preference
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView ibInfoBt = findViewById(R.id.buttonInfoClases);
        // The info dialog pauses both animation and countdown; nothing here resumes them, so the
        // user goes on with the continue button.
        ibInfoBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();//pausamos la animación
                isPaused = true; //pausamos el timer
                new DialogInfoClases8Nivel3(M3.this);
            }

        });


        // Everything shown or spoken for this step comes from these fields; ejercicioNext is the
        // name announced when moving on.
        ejercicioName = getResources().getString(R.string.z52);
        ejercicioDesc = getResources().getString(R.string.Desc_z52);
        ejercicioGif = "z52.gif";
        ejercicioVideo = "E0H8ps7zvb8";//ID del youtube
        ejercicioNext = getResources().getString(R.string.z44);//Next
        ImageView picture = findViewById(R.id.image);
        picture.setImageResource(R.drawable.clases_07);
        TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory and handed over as bytes; if the asset cannot be
        // opened the exception is caught and the screen runs without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Effectively final copies that the click listener below captures and sends as intent
        // extras.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        ImageView info1 = findViewById(R.id.ejer3);
        info1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayoutPROP1 = findViewById(R.id.info);
        linearLayoutPROP1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because the countdown is paused before the detail screen opens, onStop finds
                // isPaused set, leaves resumeOnStart false, and the countdown stays paused on
                // return.
                gifImageView.stopAnimation();//pausamos la animación
                isPaused = true; //pausamos el timer
                Intent detailIntent5 = new Intent(M3.this, DetailActCls.class);
                detailIntent5.putExtra("titulo", titulo);
                detailIntent5.putExtra("desc", desc);
                detailIntent5.putExtra("gif", gif);
                detailIntent5.putExtra("video", video);
                startActivity(detailIntent5);
            }
        });

        // Sound settings: "voz" gates spoken prompts and "pito" the whistle, each treated as on
        // when missing.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);//sonidos


        // 50 seconds, so the first timer starts at 50,000 ms.
        duration = Integer.parseInt("50");

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // A true monthly flag alone hides the banner, whatever the biyearly and yearly flags hold;
        // only a false monthly flag loads it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Set up bottom banner.
            setUpBottomBanner();
        }





        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resumes from timeRemaining: paused with 23,400 ms left, the new timer starts at
                // 23,400 and shows 23. Any older timer is cancelled first so two timers never
                // write the same views.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long startMillis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the first timer in onCreate; a change to one needs the same
                // change to the other.
                countDownTimer = new CountDownTimer(startMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));//animacion en el timer
                            // With duration 50 the divisor is 500, so 50,000 ms gives progress
                            // 100, 25,000 ms gives 50 and the last half second gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);//progreso del tiempo
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true) == true) {
                    String text1s = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(text1s);
                }

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set; the timer keeps its last timeRemaining and cancels on its
                // next tick.
                gifImageView.stopAnimation();//pausamos la animacion
                if (sharedPref.getBoolean("voz", true) == true) {

                    String text1s = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text1s);
                }
                isPaused = true;
            }
        });
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the current timer cancels on its next tick instead of
                // updating this closing screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    String text1s = getResources().getString(R.string.pausa);
                    String textos = ejercicioName;
                    ttsManager.initQueue(text1s+textos);
                }
                // No transition animation, and finish removes this step so back does not return to
                // it.
                Intent TimerRest = new Intent(M3.this, P3.class);
                startActivity(TimerRest);
                overridePendingTransition(0, 0);
                finish();
            }
        });



        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Mirrors the left arrow, but announces ejercicioNext and opens P4.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true) == true) {
                    String text1s = getResources().getString(R.string.pausa);
                    String textos = ejercicioNext;
                    ttsManager.initQueue(text1s+textos);
                }

                Intent TimerRest = new Intent(M3.this, P4.class);
                startActivity(TimerRest);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close dialog's close and continue buttons only dismiss it, leaving the
                // countdown paused until continue is pressed.
                new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();//pausamos la animación
                isPaused = true; //pausamos el timer

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sharing pauses first, since the chooser covers the screen.
                gifImageView.stopAnimation();//pausamos la animación
                isPaused = true; //pausamos el timer

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // The timer views are found before the first timer starts below, because every tick writes
        // to them.
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, the bar drains from the opposite end as the value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // init TTS
        ttsManager = new TTSManager();
        // Created after the listeners that use it were set; those only run on clicks, after
        // onCreate returns.
        ttsManager.init(this);
        // 50 × 1000 = 50,000 ms.
        long startMillis = duration * 1000; // duration in milliseconds
        countDownTimer = new CountDownTimer(startMillis, 100) { // update every 100 milliseconds
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));//animacion en el timer
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);//progreso del tiempo
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // A new interstitial is loaded after each close, so a later exit can show one again.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        //request Interstitial Ad
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs after onCreate, when resumeOnStart is still false and only the animation
        // restarts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which restarts from timeRemaining and speaks the resume
            // prompt when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running is marked for resuming; one already paused by a
        // dialog, the pause button or the detail screen stays paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();//pausamos la animación
    }


    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks through the close dialog.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();//pausamos la animación
        isPaused = true; //pausamos el timer
    }

    /**
     * Reached when the countdown ends: empties the bar, plays the whistle and speaks the next
     * exercise when enabled, then replaces this screen with P4 without a transition.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true) == true) {

            SoundPool.playWhistle(getApplicationContext());

        }
        if (sharedPref.getBoolean("voz", true) == true) {

            String text1s = getResources().getString(R.string.pausa);
            String textos = ejercicioNext;
            ttsManager.initQueue(text1s+textos);
        }
        Intent detailIntent = new Intent(M3.this, P4.class);
        startActivity(detailIntent);
        overridePendingTransition(0, 0);
        finish();
    }



    /**
     * Called only when the monthly flag is false; the listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest;
        adRequest = new AdRequest.Builder()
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
     * The banner is resumed, paused and destroyed together with the activity.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Resume bottom banner
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();

        // Pause bottom banner
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Destroy bottom banner
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Loads a fresh request into the single interstitial instance; called at the end of onCreate
     * and after each close.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest;
        adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows its dialog entirely in the constructor, so callers only create it; as an
     * inner class its buttons can finish this activity and read its preferences.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            // Untitled, with a transparent window so the layout's own background shows.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView ibClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            ibClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity closes this activity and those below it in its affinity
                    // before C8ActN3 starts, so back from there does not return to the workout.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C8ActN3.class));

                    // With the monthly flag set no ad is shown, whatever the other flags hold.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // Show interstitial ad.
                        mInterstitialAd.show();
                    }
                    // Stops any timer still ticking from touching the views of this finishing
                    // screen.
                    isCanceled = true;
                }
            });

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
