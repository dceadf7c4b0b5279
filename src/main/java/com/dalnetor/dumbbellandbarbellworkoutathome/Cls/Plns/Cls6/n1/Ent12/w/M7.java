/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title, a GIF read
 * from the app assets and a 35-second countdown as text and a progress bar, then moves on to the
 * P8 screen. Pausing works through the shared isPaused and isCanceled flags: each tick checks them
 * and cancels its own timer, leaving the last live value in timeRemaining, and the continue button
 * builds a fresh timer from that value. onStop and onStart use resumeOnStart to halt a running
 * countdown while the screen is hidden and to restart it later. Banner and interstitial ads appear
 * only when none of the three subscription flags is set in the private preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.Clase6Nivel1Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.DialogInfoClases6Nivel1Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

    /**
     * Stays null until near the end of onCreate; every spoken cue on this screen goes through its
     * initQueue.
     */
    private TTSManager ttsManager = null;

    /**
     * Set once in onCreate to this screen's fixed exercise; ejercicioNext is the name spoken when
     * the screen moves forward.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private GifImageView gifImageView;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused or canceled; it stays 0 until
     * the first such tick and is the starting length of every timer built by the continue button.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    /**
     * Length of the exercise in seconds; it gives both the total milliseconds and the divisor for
     * progress.
     */
    private int duration;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    private TextView textView;


    /**
     * A preference file of its own for subscription flags, apart from the default preferences that
     * hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in both ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app reads the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so the user counts as unsubscribed until a true
     * value is written.
     */
    public boolean getSubscribeItemValueFromPref(String value) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(value, false);
    }

    public void saveSubscribeItemValueToPref(String value, boolean flag) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(value, flag);
        // commit writes to disk synchronously; its success result is not used.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //INFO
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the GIF and the countdown, which stops on its
                // next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno12(M7.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext = getResources().getString(R.string.z37);
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        TextView tituloView = (TextView) findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before it is handed to the view.
        try {

            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //seleccion de imagen
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ej7 = (ImageView) findViewById(R.id.ejer7);
        ej7.setImageResource(R.drawable.ic_tool_8);


        LinearLayout buttonInfo = (LinearLayout) findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the title, description, GIF file name and video id as
                // extras.
                Intent intent = new Intent(M7.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                M7.this.startActivity(intent);
            }
        });

        //sonido
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 35 seconds, so the countdown starts at 35000 ms.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; only when all are false is an
        // ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming clears both flags so the new timer's ticks are not cancelled at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels the old timer first so two timers never update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved remainder; paused at 20000 ms, the new timer runs 20
                // more seconds.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }

                }.start();
                // The resume cue is spoken only when the "voz" setting is on or unset.
                if (sharedPref.getBoolean("voz", true)) {
                    String sRead = M7.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sRead);
                }
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is not cancelled here; setting isPaused makes its next tick call
                // cancel(), keeping timeRemaining from the tick before.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sRead = M7.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sRead);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops any tick still pending and keeps onStop from scheduling
                // a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = M7.this.getResources().getString(R.string.pausa);
                    String nexte = ejercicioName;
                    ttsManager.initQueue(pausa + nexte);
                }
                // Opens P7 with no transition animation and finishes this screen, so back does not
                // return to it.
                Intent intent = new Intent(M7.this, P7.class);
                M7.this.startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the left button, but it speaks the next exercise name and opens P8, the
                // screen the countdown itself leads to.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = M7.this.getResources().getString(R.string.pausa);
                    String nexte = ejercicioNext;
                    ttsManager.initQueue(pausa + nexte);
                }
                Intent intent = new Intent(M7.this, P8.class);
                M7.this.startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonS = (ImageView) findViewById(R.id.buttonClose);
        buttonS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close dialog is shown while the GIF and countdown are paused; nothing
                // resumes until the continue button is pressed.
                new DialogCerrarRutina(M7.this);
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
                // Sends a fixed plain-text store link through the system share chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is drawn rotated by 180 degrees, so it drains toward the opposite end as
        // progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners are set but before any click can run, so no handler sees it
        // null.
        ttsManager = new TTSManager();
        ttsManager.init(M7.this);

        // 35 * 1000 = 35000 ms; the int product is widened to long.
        final long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 350, so 35000 ms gives 100 and 17500 ms gives 50: progress
                    // falls from 100 toward 0 while the text shows whole seconds left.
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        //ADS
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Loading a new ad after each close keeps one ready for the next show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    /**
     * The constructor builds and shows the dialog at once; the instance itself is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses the dialog just like the close icon.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView no_button = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button yes_button = (Button) dialog.findViewById(R.id.buttonSalir);
            Button weiter_button = (Button) dialog.findViewById(R.id.buttonContinuar);

            no_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            yes_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity closes this screen and those below it in the task, then the
                    // workout overview is started afresh.
                    M7.this.finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno12.class);
                    M7.this.startActivity(intent);
                    // Subscribers of any plan get no interstitial
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    } else {
                        // The interstitial is shown only when the user holds none of the three
                        // subscriptions.
                        mInterstitialAd.show();
                    }
                    // Marks the countdown canceled so pending ticks stop and onStop will not
                    // schedule a resume.
                    isCanceled = true;
                }
            });

            weiter_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continuing only dismisses; the countdown stays paused until the screen's
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground, so the GIF moves again even while the countdown
        // stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which rebuilds the timer from timeRemaining and speaks
            // the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was still running is remembered, so a manual pause stays paused
        // after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog instead of finishing the activity.
        new DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared by both timer setups: it empties the bar, plays the whistle and speaks the next
     * exercise when those settings are on, then replaces this screen with P8.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = this.getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pausa + next);
        }
        Intent intent = new Intent(this, P8.class);
        this.startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Builds the banner request with the test device id and loads it; called only when no
        // subscription is active.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so loading or closing the banner changes nothing else.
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
        // Forwards the activity lifecycle to the banner so it pauses, resumes and is destroyed
        // along with the screen.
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
     * Called once from onCreate and again after each interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }

}
