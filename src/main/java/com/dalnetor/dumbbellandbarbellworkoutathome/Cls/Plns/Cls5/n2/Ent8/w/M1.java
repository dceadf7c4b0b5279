/*
 * Runs one timed step of a workout routine: it shows the exercise name and a looping GIF, counts
 * down 30 seconds on a progress bar and a text timer, then whistles, speaks the next exercise name
 * and opens P2. The single countDownTimer field works with isPaused, isCanceled and timeRemaining:
 * each interrupting action sets a flag, the running timer cancels itself on its next tick, and the
 * continue button builds a new timer from the last remaining time. onStop and onStart use
 * resumeOnStart to halt a running countdown in the background and restart it on return. Ads are
 * displayed only when the stored monthly-subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent8.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent8.C5N2E8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent8.DialogInfoClases5Nivel2Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent8.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    /**
     * Assigned late in onCreate, after the listeners are registered; only timer ticks and
     * onCountdownFinish write to it.
     */
    private ProgressBar progressBar;
    private TextView textView;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds, set to 30 in onCreate; it gives the total milliseconds (×1000)
     * and also scales progress (×10) so the bar runs from 100 down to 0.
     */
    private int duration;
    private GifImageView gifImageView;
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;

    /**
     * Set by every action that interrupts the exercise; a timer tick that sees it cancels the
     * timer, so counting stops within about one 100 ms tick rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for the next step or exiting the routine; together with isPaused it also
     * stops onStop from scheduling an automatic resume.
     */
    private boolean isCanceled = false;
    private InterstitialAd mInterstitialAd;
    /**
     * Milliseconds left at the last tick; the continue button starts its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Opens the "MyPrfDB" store in private mode (0), which holds the subscription flags; the voice
     * and whistle switches live in the default preferences instead.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never saved, so a user with no stored record counts as not
     * subscribed and is shown ads.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    /**
     * commit writes to storage synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait so a rotation does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfo = findViewById(R.id.buttonInfoClases);

        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog halts the GIF and flags the timer to pause; only the
                // continue button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel2Entreno8(M1.this);
            }
        });

        // Content for this step; ejercicioNext is the name spoken when the step ends or is
        // skipped.
        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";
        ejercicioNext = getResources().getString(R.string.z15);

        final ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        final TextView textTitulo = (TextView) findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream;
        // The whole GIF asset is read into memory and handed to the view; if opening or reading
        // fails, the view stays without animation and the screen works otherwise.
        try {
            inputStream = this.getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the anonymous listener below can pass them as extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView e =(ImageView) findViewById(R.id.ejer1);
        e.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info =(LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(M1.this, DetailActCls.class);

                // The detail screen receives the exercise under the keys "titulo", "desc", "gif"
                // and "video".
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);

                startActivity(i);
            }});
        // This step shows one tool icon in slot ejer1; slots ejer9 to ejer15 are hidden and the
        // others keep their layout defaults.
        ImageView e9 =(ImageView) findViewById(R.id.ejer9);
        e9.setVisibility(View.GONE);
        ImageView e10 =(ImageView) findViewById(R.id.ejer10);
        e10.setVisibility(View.GONE);
        ImageView e11 =(ImageView) findViewById(R.id.ejer11);
        e11.setVisibility(View.GONE);
        ImageView e12 =(ImageView) findViewById(R.id.ejer12);
        e12.setVisibility(View.GONE);
        ImageView e13 =(ImageView) findViewById(R.id.ejer13);
        e13.setVisibility(View.GONE);
        ImageView e14 =(ImageView) findViewById(R.id.ejer14);
        e14.setVisibility(View.GONE);
        ImageView e15 =(ImageView) findViewById(R.id.ejer15);
        e15.setVisibility(View.GONE);




        // Default preferences hold "voz" (speech) and "pito" (whistle); both are read with a
        // default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("30");

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly subscription decides whether the banner is loaded
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Loads the bottom banner only when the monthly flag is false; otherwise it stays
            // hidden.
            setUpBottomBanner();
        }

        final ImageView buttonContinuar = findViewById(R.id.continuar);

        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both flags before the new timer starts, otherwise its first tick would
                // cancel it again.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the previous timer first so an older one cannot keep ticking and
                // overwrite timeRemaining alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved remaining time with the same tick logic as the first
                // timer; e.g. paused at 12400 ms, the new timer counts down from 12400.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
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

                // Iniciar el contador
                countDownTimer.start();

                // Speech is skipped when "voz" is false; the timer still restarts.
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String string = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(string);
                }

            }
        });

        final ImageView buttonPausa = findViewById(R.id.pausa);

        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String string = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(string);
                }

                // Only the flag is set here; the timer notices it on its next tick and cancels
                // itself, leaving timeRemaining at the last shown value.
                isPaused = true;
            }
        });

        final ImageView buttonLeft = findViewById(R.id.left);

        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit dialog is opened and the countdown paused; only the dialog's exit
                // button actually ends the routine.
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        final ImageView buttonRight = findViewById(R.id.right);

        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer cancels itself and onStop does not schedule a
                // resume for this screen.
                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String string = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(string + ejercicioNext);
                }

                // Opens P2 without finishing, so this screen stays beneath it, unlike the normal
                // end of the countdown.
                Intent intent = new Intent(M1.this, P2.class);
                M1.this.startActivity(intent);
                // Disables the transition animation so the switch to the next step is instant.
                overridePendingTransition(0, 0);
            }
        });

        final ImageView buttonClose = findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link built from the application id through the system
                // chooser.
                final Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                Intent intent = i;
                String applicationId = "com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra("android.intent.extra.TEXT", "https://play.google.com/store/apps/details?id=" + applicationId);
                M1.this.startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite side as progress falls from 100
        // to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The TTS manager is created here; the listeners above run only after onCreate returns, so
        // it is already set when they use it.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Total of 30 × 1000 = 30000 ms, ticking every 100 ms.
        final int totalTime = duration * 1000;
        countDownTimer = new CountDownTimer(totalTime, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Example: 12500 ms left shows "12" seconds and progress 12500 / (30 × 10) =
                    // 41.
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
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Requests a fresh interstitial each time one is closed, so a later exit can show an ad
        // again.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                requestNewInterstitial();
            }
        });

        // First interstitial load, so an ad can be ready before the exit button is pressed.
        requestNewInterstitial();

    }

    @Override
    protected void onStart(){
        super.onStart();
        // The GIF restarts on every start, even when the countdown itself remains paused.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Runs the continue button handler, which clears the flags, restarts the GIF, builds a
            // timer from timeRemaining and speaks the resume message.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only a countdown that is actually running is marked for resumption; a user pause stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once rather than waiting for the next tick to see the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses instead of closing the screen.
        new DialogCerrarRutina(M1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Zeroes the bar because the last tick can leave it above 0.
        progressBar.setProgress(0);
        boolean pito = sharedPref.getBoolean("pito", true);
        if (pito) {
            SoundPool.playWhistle(getApplicationContext());
        }

        boolean voz = sharedPref.getBoolean("voz", true);
        if (voz) {
            String string = getResources().getString(R.string.pausa);
            ttsManager.initQueue(string + ejercicioNext);

        }

        // Moves to the next step; finish() below removes this screen so going back from P2 does
        // not return here.
        Intent intent = new Intent(this, P2.class);
        this.startActivity(intent);

        overridePendingTransition(0, 0);

        finish();
    }

    private void setUpBottomBanner() {

        // Both ad requests register DEVICE_ID as a test device.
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
        // Forwards activity lifecycle events to the banner whether or not an ad was loaded.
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

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Building an instance creates and shows the exit dialog; the object keeps no state
     * afterwards.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside just dismisses it; the countdown stays paused
            // until the continue button is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView dialogButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button dialogButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button dialogButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

//                Dialog close rutina

            dialogButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes this task's activities, then opens C5N2E8 as the new starting screen.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), C5N2E8.class);
                    M1.this.startActivity(intent);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        // The interstitial is shown only when the monthly flag is false.
                        mInterstitialAd.show();
                    }
                    // Marks the run as cancelled so onStop does not schedule a resume and any
                    // timer tick cancels.
                    isCanceled = true;

                }
            });

//                Dialog close continuar

            dialogButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the countdown resumes when the main continue button
                    // is pressed.
                    dialog.dismiss();
                }
            });


            dialog.show();
        }

    }

}
