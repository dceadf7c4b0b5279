/*
 * Runs one timed exercise screen in a workout sequence. It plays an exercise GIF from the app
 * assets and counts down 45 seconds as both a number and a progress bar. When the count ends it
 * may whistle and speak, then moves on to P6; the arrows jump to P5 or P6 directly. Pause and
 * resume rely on the shared flags isPaused and isCanceled and the stored timeRemaining: click
 * handlers only set the flags, the running timer cancels itself on its next tick, and the continue
 * button and onStart rebuild a timer from the stored time. Banner and interstitial ads are used
 * unless the monthly subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.w;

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
import android.view.View.OnClickListener;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.C5N3E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.DialogInfoClases5Nivel3Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {
    /**
     * Exercise length in seconds; the timer start value and the progress divisor are both derived
     * from it.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private TextView textView;
    private SharedPreferences sharedPref;
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;
    /**
     * Set by any handler that halts the exercise; the timer reads it on each tick rather than
     * being cancelled directly by most handlers.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen (arrows, exit dialog) so that onStop does not arrange an
     * automatic resume.
     */
    private boolean isCanceled = false;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private InterstitialAd mInterstitialAd;
    /**
     * Last millisecond count reported by a running tick; continue and onStart restart the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;


    /*PREFERENCIAS DE SUSCRIPCION*/
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is the private mode; the file name PREF_FILE is shared with the subscription
        // flags read below.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // Missing keys read as false, so an unknown subscription counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously before returning, unlike apply.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    public static final String PREF_FILE = "MyPrfDB";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        /*DIALOG INFO*/
        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The info dialog only pauses via the flag; nothing here resumes the timer when it
                // closes, so the user must tap continue.
                new DialogInfoClases5Nivel3Entreno7(M5.this);

            }
        });

        ejercicioName = this.getResources().getString(R.string.z39);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";
        // Name of the following exercise, used in the spoken cue when moving forward to P6.
        ejercicioNext = this.getResources().getString(R.string.z43);


        ejer11 = findViewById(R.id.ejer11);
        // Only the first slots of this indicator row are used by this routine; slots 11 to 15 are
        // hidden.
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        /*ANIMACION*/
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView textview = findViewById(R.id.titulo);
        textview.setText(ejercicioName);


        /*GIF*/
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            // The whole GIF is read into memory because the view takes a byte array; if the asset
            // cannot be opened, the exception is dropped and no animation plays.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Local copies are captured by the anonymous listener below, which needs effectively final
        // values.
        String title = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;
        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detail = new Intent(M5.this, DetailActCls.class);
                detail.putExtra("titulo", title);
                detail.putExtra("desc", desc);
                detail.putExtra("gif", gif);
                detail.putExtra("video", video);
                startActivity(detail);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        /*CONTADOR*/
        int millisInFuture = Integer.parseInt("45");
        duration = millisInFuture;



        /*BANNER*/
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner ends up hidden whenever the monthly flag is true, whatever the biyearly and
        // yearly flags hold; with it false the banner is loaded.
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


        /*CONTINUAR*/
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last stored remaining time instead of restarting the full
                // duration.
                long timeRemain = timeRemaining;
                if (countDownTimer != null) {
                    // Any earlier timer is cancelled first so two timers never update the same
                    // views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemain, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) { // check if paused or cancelled
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration * 10 is 450 for 45 seconds, so 45000 ms gives 100 and 22500
                            // ms gives 50, mapping the remaining time onto 0 to 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Stored only on ticks that ran while active, so a pause keeps the
                            // value from before the flag was set.
                            timeRemaining = millisUntilFinished; // store remaining time
                        } else {
                            // Pausing works by letting the next tick stop the timer, so a paused
                            // timer never reaches onFinish.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Aquí se ejecutará cuando el temporizador termine
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();


                /*VOZ*/
                if (sharedPref.getBoolean("voz", true)) {
                    String nextText = M5.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nextText);
                }
            }
        });


        /*PAUSA*/
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                /*VOZ*/
                if (sharedPref.getBoolean("voz", true)) {
                    String nextText = M5.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(nextText);
                }
                // Only the flag is set here; the timer stops on its next tick.
                isPaused = true;

            }

        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Cancelled as well as paused so the old timer stops and onStop will not schedule
                // a resume.
                isCanceled = true;

                /*VOZ*/
                if (sharedPref.getBoolean("voz", true)) {
                    String nextText = M5.this.getResources().getString(R.string.pausa);
                    // The spoken text is the "pausa" string followed directly by the current
                    // exercise name.
                    ttsManager.initQueue(nextText + ejercicioName);
                }

                Intent nextIntent = new Intent(M5.this, P5.class);
                startActivity(nextIntent);
                // Zero animations make the switch to the previous step appear instant.
                overridePendingTransition(0, 0);
                // Finishing removes this step from the back stack, so back from P5 does not return
                // here.
                finish();

            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                /*VOZ*/
                if (sharedPref.getBoolean("voz", true)) {
                    String nextText = M5.this.getResources().getString(R.string.pausa);
                    ttsManager.initQueue(nextText + ejercicioNext);
                }

                // Same target as a finished countdown, so skipping forward and finishing lead to
                // the same screen.
                Intent nextIntent = new Intent(M5.this, P6.class);
                startActivity(nextIntent);
                overridePendingTransition(0, 0);
                finish();


            }
        });


        /*DIALOG CERRAR*/
        final ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is shown before the pause flag is set; both happen within this click,
                // before the next tick.
                new M5.DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;


            }
        });


        /*SHARE*/
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing here, unlike in onStop, does not set resumeOnStart, so the countdown
                // stays paused after returning from the share chooser.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareString = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareString);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        /*PROGRESSBAR*/
        progressBar = findViewById(R.id.progressBar);
        textView = findViewById(R.id.timer);
        // Turning the bar 180 degrees makes it drain from the opposite end as the remaining time
        // falls.
        progressBar.setRotation(180);




        /*VOZ*/
        ttsManager = new TTSManager();
        // Created before the first timer starts and before any handler can fire, since the
        // handlers call initQueue on it.
        ttsManager.init(this);


        // Converts seconds to milliseconds: 45 becomes 45000.
        final long timeRemain = duration * 1000; // duration in milliseconds
        // Same tick logic as the continue handler, but starting from the full duration.
        countDownTimer = new CountDownTimer(timeRemain, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) { // check if paused or cancelled
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // store remaining time
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Aquí se ejecutará cuando el temporizador termine
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloading after each close keeps an ad ready for the next exit through the dialog.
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
        // Restarts the GIF stopped in onStop on every return to the foreground.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler so resuming rebuilds the timer from timeRemaining in one
            // place.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for automatic resume; screens
        // already paused by the user stay paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here, not just flagged, so no tick runs while the activity is
            // stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {

        // Back never leaves directly; it opens the exit dialog and pauses the countdown.
        new M5.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /*COMPRUEBE SI EL CONTADOR ARRIBA TERMINA*/
    private void onCountdownFinish() {
        // Clears the bar, since the last tick may have left a small nonzero value.
        progressBar.setProgress(0);

        /*PITIDO*/
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        /*VOZ*/
        if (sharedPref.getBoolean("voz", true)) {
            String nextText = M5.this.getResources().getString(R.string.pausa);
            // Same spoken cue as the right arrow, since both lead to P6.
            ttsManager.initQueue(nextText + ejercicioNext);
        }

        Intent intent = new Intent(this, P6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Ends this step so the sequence moves forward without keeping it on the back stack.
        finish();


    }

    private void setUpBottomBanner() {

        // The request is tagged with the DEVICE_ID constant as a test device before loading.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so load and close events have no effect here.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /*CONSECUENCIAS ADMOB*/
    @Override
    public void onResume() {
        super.onResume();
        // The banner is forwarded lifecycle calls; the null checks cover a view that was never
        // found.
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


    /*DIALOG CERRAR*/
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit confirmation as a plain Dialog with a transparent background;
         * the constructor itself shows it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog mDialog = new Dialog(context);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means back or an outside tap also dismisses it, with the countdown left
            // paused.
            mDialog.setCancelable(true);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mDialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = mDialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = mDialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = mDialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing only dismisses; the timer stays paused until continue is tapped on
                    // the main screen.
                    mDialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The routine screen is started before this activity finishes, so it replaces
                    // this screen.
                    Intent nextIntent = new Intent(M5.this.getApplicationContext(), C5N3E7.class);
                    startActivity(nextIntent);

                    // The interstitial is shown only when the monthly flag is false; the nested
                    // calls only read values.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the exit so the timer and onStop treat the exercise as abandoned
                    // rather than paused.
                    isCanceled = true;

                    mDialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like the close icon, this only dismisses the dialog and does not resume the
                    // countdown.
                    mDialog.dismiss();
                }
            });


            mDialog.show();
        }
    }

    private void requestNewInterstitial() {
        // Builds a fresh request each time; called once at startup and again after every
        // interstitial close.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

}
