/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise's title, an animated
 * GIF loaded from assets and an icon, then starts a 40-second countdown that updates a text view
 * and a rotated progress bar. The pause, continue, back, next, info, share and close controls
 * share the isPaused, isCanceled and timeRemaining fields with the countdown's tick callback,
 * which calls cancel once either flag is set; continue builds a new countdown from the last
 * recorded remaining time. When the countdown finishes, or next is pressed, the screen opens P12;
 * back opens P11, and each of these paths finishes this activity. Voice prompts and a whistle
 * depend on the "voz" and "pito" default-preference booleans. The bottom banner is loaded unless
 * the monthly subscription flag in MyPrfDB is set, while an interstitial is always requested and
 * is shown on exit only to users without that flag.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.C5N1E12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.DialogInfoClases5Nivel1Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M11 extends AppCompatActivity {
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private int duration;
    /**
     * Subscription flags are kept in this named preferences file, separate from the default
     * preferences read into sharedPref for the voice and whistle toggles.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * A missing key reads as false, so a device with no stored subscription state is treated as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously, so the value is on disk before this method returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private TTSManager ttsManager = null;
    /**
     * isPaused and isCanceled are read on every countdown tick; any control that sets one of them
     * makes the next tick take the cancel branch.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the last millisecond value seen by a running tick and stays 0 until the first tick
     * arrives; continue restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a running countdown is interrupted, so that onStart can resume it.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfoClase = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the animation and setting isPaused makes the next tick cancel the
                // countdown, while timeRemaining keeps its last value for a later continue.
                gifImageView.stopAnimation();
                isPaused = true;

                // Abrir la vista de información de la clase
                DialogInfoClases5Nivel1Entreno12 dialogInfoClases5Nivel1Entreno12 = new DialogInfoClases5Nivel1Entreno12(M11.this);
            }
        });
        // ejercicioNext names the following exercise and is only used in the spoken prompts for
        // next and for the end of the countdown.
        ejercicioName =getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";
        ejercicioNext = getResources().getString(R.string.z55);
        int resourceId = R.drawable.clases_05;
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(resourceId);

        TextView textViewTitulo = (TextView) findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory before it is handed to the view; an IOException
        // is caught and ignored, leaving the view with no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // These values are copied into local variables so the anonymous info listener below can
        // capture them.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        int iconoEjer = R.drawable.ic_tool_8;
        ImageView imageViewIcono = (ImageView) findViewById(R.id.ejer11);
        imageViewIcono.setImageResource(iconoEjer);

        LinearLayout btnInfo = (LinearLayout) findViewById(R.id.info);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
            // The four exercise values are passed under the extra keys titulo, desc, gif and
            // video.
            Intent intent = new Intent(M11.this, DetailActCls.class);
            intent.putExtra("titulo", titu);
            intent.putExtra("desc", des);
            intent.putExtra("gif", gif);
            intent.putExtra("video", video);
            startActivity(intent);
            }

        });

        // Default preferences hold the voice and whistle toggles, which are read each time a
        // prompt or whistle could play.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duration is in seconds: 40 gives a 40000 ms countdown and a progress divisor of 40 * 10
        // = 400.
        duration = Integer.parseInt("40");


        // Only the monthly flag decides the outcome here: when it is true the banner is hidden and
        // the inner checks hide it again, and when it is false the banner is loaded whatever the
        // other flags hold.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
// Comprobar el estatus de la suscripcion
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

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue clears both flags before it creates the new countdown, so that
                // countdown's first tick is not cancelled at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Track the time remaining and update the progress bar and text view
                long remainingTime = timeRemaining;
                // Resuming cancels the old timer and starts a new one from the last value a
                // running timer recorded.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The countdown ticks every 100 ms and updates the same fields as the initial
                // countdown. For example, with 25300 ms left the text shows 25300 / 1000 = 25 and
                // the bar gets 25300 / 400 = 63, on a scale where the full 40000 ms equals 100.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Update the text view with the remaining time
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Update the progress bar with the remaining time
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);
                            // Recording every tick keeps timeRemaining within about 100 ms of
                            // where the countdown stood when it was paused.
                            timeRemaining = millisUntilFinished; // update the timeRemaining variable

                        } else {
                            // Cancel the timer if the activity is paused or the timer is canceled
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // When the countdown runs out, control goes to the shared end path, which
                        // moves on to P12.
                        onCountdownFinish();
                    }
                }.start();
        //Text to Speech
                if (sharedPref.getBoolean("voz", true)) {
                    // The prompt is spoken only when "voz" is true or absent, because its default
                    // is true.
                    String message = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(message);
                }
            }
        });


        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause stops the animation and speaks its prompt; the countdown itself stops on
                // the next tick, after isPaused is set below.
                gifImageView.stopAnimation();
                //Text to Speech
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);
                }
                // From here, at most one more 100 ms tick passes before the countdown cancels
                // itself, so timeRemaining holds the value from that last tick.
                isPaused = true;
            }
        });

        ImageView buttonBack = (ImageView) findViewById(R.id.left);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so any further tick of this screen's
                // countdown takes the cancel branch and does not update the views.
                isPaused = true;
                isCanceled = true;
                //Text to Speech
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.pausa);
                    // The prompt is the R.string.pausa text followed directly by the exercise
                    // name, with no separator added here.
                    message = message + ejercicioName;
                    ttsManager.initQueue(message);
                }
                Intent intent = new Intent(M11.this, P11.class);
                startActivity(intent);
                // Passing 0 for both animations turns off the transition, so the next exercise
                // replaces this screen without an animation.
                overridePendingTransition(0, 0);
                // finish removes this screen from the back stack, so leaving P11 does not return
                // here.
                finish();
            }
        });

        ImageView buttonNext = (ImageView) findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next uses the same shutdown order as back but announces and opens the following
                // exercise, P12.
                isPaused = true;
                isCanceled = true;
                //Text to Speech
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.pausa);
                    message = message + ejercicioNext;
                    ttsManager.initQueue(message);
                }
                Intent intent = new Intent(M11.this, P12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog shows it at once; the animation and the countdown are
                // paused while the dialog is open.
                DialogCerrarRutina dialogCerrarRutina = new M11.DialogCerrarRutina(M11.this);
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
                // Sharing sends the store link as plain text through the system chooser and also
                // pauses the countdown.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String message = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);

            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it empty in the opposite direction as the progress
        // value falls.
        progressBar.setRotation(180);
        // El Countdown Timer
        textView = findViewById(R.id.timer);
        // Text to Speech
        ttsManager = new TTSManager();
        // The speech manager is created here, before any prompt can be queued, because the
        // listeners above only run on user clicks after onCreate returns.
        ttsManager.init(this);
        // Start the countdown
        long millisInFuture = duration * 1000;
        // The first countdown starts from duration * 1000 ms and uses the same tick and finish
        // logic as the one built by continue.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Update the text view with the remaining time
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Update the progress bar with the remaining time
                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);
                    timeRemaining = millisUntilFinished; // update the timeRemaining variable

                } else {
                    // Cancel the timer if the activity is paused or the timer is canceled
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.

                start();

        // Prepare the Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
// Set the ad unit ID for the Interstitial
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time the interstitial closes, a new one is requested, so a later show has a fresh
        // ad to display.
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

    // The animation restarts on every start, including the first one after onCreate.
    gifImageView.startAnimation();
        // resumeOnStart is set only by onStop; performClick reuses the continue listener, so the
        // countdown restarts from timeRemaining and the resume prompt is spoken.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();
        // Only a countdown that was running is marked for resume, so a countdown the user paused
        // stays paused after the app returns to the foreground.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Back shows the close-routine dialog and pauses the countdown, and does not leave the
        // screen directly.
        DialogCerrarRutina dialogCerrarRutina = new M11.DialogCerrarRutina(M11.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * This is the shared end path: it resets the bar, plays the whistle when "pito" is true or
     * absent, announces the next exercise and replaces this screen with P12.
     */
    private void onCountdownFinish() {
            progressBar.setProgress(0);
        //Sound
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        //Text to Speech
        if (sharedPref.getBoolean("voz", true)) {
            String message = getResources().getString(R.string.pausa);
            message = message + ejercicioNext;
            ttsManager.initQueue(message);
        }
        Intent intent = new Intent(M11.this, P12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
    private void setUpBottomBanner() {
        // The banner uses the same request setup as the interstitial, including the DEVICE_ID
        // test-device entry.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    //----------------------------------------------------------------------------------BannerAd
    @Override
    public void onResume() {
        // The banner is paused and resumed together with the activity's lifecycle and is destroyed
        // when the activity is destroyed.
        super.onResume();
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

    //----------------------------------------------------------------------------------Interstitial

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    //----------------------------------------------------------------------------------popup
    private class DialogCerrarRutina {
        /**
         * The dialog offers three choices: the close icon and continue only dismiss it, and exit
         * ends the routine.
         */
        private DialogCerrarRutina(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can be dismissed with the back key; as with the close icon and
            // continue, the countdown stays paused until continue is pressed on the main screen.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
                @Override
                public void onClick(View v) {
                    // finishAffinity closes this task's activities before C5N1E12 is started. The
                    // interstitial is shown only when the monthly flag is false, and the nested
                    // checks do not change that outcome.
                    finishAffinity();
                    Intent mainActivity = new Intent(getApplicationContext(), C5N1E12.class);
                    startActivity(mainActivity);
                    // Comprobar el estatus de la suscripcion
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marking the screen as cancelled stops any further ticks from updating the
                    // views after exit.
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
