/*
 * An exercise screen that shows an animated demonstration read from the app's assets and runs a
 * 45-second countdown with a progress bar. When the countdown ends, it plays sound and voice cues
 * and moves on to M14. Every timer tick checks the shared flags isPaused and isCanceled. If either
 * is set, the tick cancels its own timer, and timeRemaining keeps the last accepted tick. The
 * continue button builds a fresh timer from timeRemaining, and onStop and onStart use the same
 * path to pause and resume. Subscription booleans stored in the PREF_FILE preferences decide
 * whether the banner ad loads and whether leaving the routine shows the interstitial ad.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.C5N1E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.DialogInfoClases5Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P14 extends AppCompatActivity {

    /**
     * Preferences file that holds the subscription booleans, opened in mode 0 (private). The cue
     * settings "pito" and "voz" are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Added as a test device to every AdRequest built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds. The timers use it both for their start value and for scaling the
     * progress bar.
     */
    private int duration;
    private SharedPreferences sharedPref;

    /**
     * Name spoken when the back arrow moves to M13. The other voice cues speak ejercicioName.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;

    /**
     * Set by pause, info, share, close, the dialog and the arrows. Only the continue button clears
     * it.
     */
    private boolean isPaused = false;
    /**
     * Set by the arrows and by the dialog's exit button. Once set, any tick cancels the timer
     * until continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that passed the flag check. It is the start value for the
     * timer that continue builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was actually running, so onStart resumes only what the
     * system interrupted.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so a user with no stored flag counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously; its success result is not used.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait so rotation does not recreate the activity and restart the
        // timer.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView imageButton = (ImageView) findViewById(R.id.buttonInfoClases);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Setting isPaused makes the next tick cancel the timer while the info dialog is
                // open. Continue then restarts from timeRemaining.
                gifImageView.stopAnimation();
                isPaused = true;


                new DialogInfoClases5Nivel1Entreno1(
                        P14.this);


            }
        });

        ejercicio0Name = getResources().getString(R.string.z49);
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";

        TextView tituloText = findViewById(R.id.titulo);
        tituloText.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory. On an IOException the view stays empty and
            // the rest of setup still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) {
        }

        ImageView ejer = findViewById(R.id.ejer14);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and fills it with red, marking this exercise in the row of
        // indicators.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        // Final copies so the click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                gifImageView.stopAnimation();
                isPaused = true;


                // Passes the exercise's title, description, GIF asset name and video id as extras.
                // On return the timer stays paused until continue is pressed.
                Intent intent = new Intent(P14.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);


            }
        });

        //start bottom banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Whether the banner shows depends only on the monthly flag. When it is true, the nested
        // checks only hide the banner again. When it is false, the banner loads whatever the other
        // two flags hold.
        boolean firstChoice = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (firstChoice) {
            mBottomBanner.setVisibility(View.GONE);
            boolean secondChoice = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (secondChoice) {
                mBottomBanner.setVisibility(View.GONE);
                boolean thirdChoice = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (thirdChoice) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else{
            setUpBottomBanner();//just initialize your banner ads when user is not subscribe
        }
        //end bottom banner

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Gives 45 seconds, so the first timer runs for 45000 ms.
        duration = Integer.parseInt("45");

        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar drain in the mirrored direction as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The same TTS manager serves every voice cue on this screen, gated by the "voz"
        // preference.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long durationInMillis = duration * 1000;
        // Ticks every 100 ms. The flag check inside onTick is the only way pause and cancel reach
        // this timer.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {

            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {

                    // Integer division floors the value, so 44999 ms shows as 44.
                    String text = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(text);
                    // Scales the remaining time to 0–100. For example, 45000 / (45 × 10) = 100 at
                    // the start, and 22500 / 450 = 50 halfway through.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {

                    // Cancels from inside the tick without recording it, so timeRemaining keeps
                    // the value from the previous accepted tick.
                    cancel();

                }
            }


            public void onFinish() {

                // Both cue preferences default to true, so sound and voice play unless the user
                // has turned them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Empties the bar, since the last tick may leave a small non-zero value.
                progressBar.setProgress(0);

                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, leaving M14
                // at the top.
                finishAffinity();
            }

        }.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Creating the object shows the dialog. The timer is paused here so it stops while
                // the user decides.
                new DialogCerrarRutina(
                        P14.this);

                gifImageView.stopAnimation();
                isPaused = true;


            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                // A plain-text ACTION_SEND shown through a chooser lets the user pick the app to
                // share with.
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the continue cue before the timer restarts.
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                isPaused = false;
                // Clearing both flags lets the new timer tick. The earlier timer is cancelled
                // before the new one is built.
                isCanceled = false;

                // Resumes from the last accepted tick. The previous timer is cancelled first so
                // that only one timer drives the views.
                long durationInMillis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationInMillis, 100) {

                    // Same tick logic as the first timer: updates the label and bar, and records
                    // timeRemaining, only while neither flag is set.
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            String text = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(text);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else {

                            cancel();

                        }
                    }


                    // Same ending as the first timer: cues, then M14 with the task below cleared.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P14.this, M14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pausing only sets the flag. The running timer stops at its next tick, within
                // about 100 ms.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView back = (ImageView) findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Setting both flags stops the timer at its next tick even though this activity is
                // finishing.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P14.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish closes only this screen, unlike the timer's finishAffinity, so the
                // activities below stay in the task.
                finish();
            }
        });

        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                isPaused = true;
                // Skips ahead to M14 without waiting for the countdown, speaking ejercicioName as
                // the timer's own finish does.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Ad Mob InterstitialAd
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloads after each close so another ad is loading for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();

            }

        });
        // First load, so an ad can be ready by the time the user exits.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation on every start, even when the user had paused before leaving.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue listener: it plays the voice cue, restarts the
            // animation, clears both flags and builds a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A timer the user already paused or cancelled is left as it is, so it stays paused after
        // the user returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Stops the animation in every case while the screen is not visible.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // The back key shows the exit dialog instead of leaving the screen and pauses the timer.
        new DialogCerrarRutina(
                P14.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance shows the dialog at once. The constructor wires the buttons and keeps
     * no fields.
     */
    private class DialogCerrarRutina{


        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside the dialog or pressing back dismisses it, and the timer stays
            // paused.
            dialog.setCancelable(true);

            Window window = dialog.getWindow();
            // A transparent window background lets only the layout's own shape show around its
            // content.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);


            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Dismissing leaves the timer paused. The user resumes with the continue
                    // button on the screen.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Exiting closes this task's activities and opens the routine screen C5N1E1.
                    finishAffinity();

                    Intent intent = new Intent(getApplicationContext(), C5N1E1.class);
                    startActivity(intent);

                    // The interstitial is shown only when the monthly flag is false. When it is
                    // true, the remaining reads have no effect.
                    boolean firstChoice = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (firstChoice) {
                        boolean secondChoice = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (secondChoice) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();

                    }

                    // Blocks any tick that still arrives after the exit.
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

    /**
     * Loads the banner with a request that marks DEVICE_ID as a test device. Both listener
     * callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
        // The banner is assigned in onCreate. The null checks guard these lifecycle calls if that
        // assignment did not happen.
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
        // Each request replaces the pending ad. It is called once from onCreate and again after
        // every close.
        mInterstitialAd.loadAd(adRequest);
    }

}
