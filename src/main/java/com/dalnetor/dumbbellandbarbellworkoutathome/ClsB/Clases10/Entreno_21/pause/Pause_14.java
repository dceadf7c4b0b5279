/*
 * Runs a 60-second rest countdown between two workout exercises, showing the next exercise's name,
 * looping GIF and remaining seconds, then opens the next exercise screen when time runs out. A
 * CountDownTimer ticks every 100 ms and writes the remaining time into timeRemaining. The pause,
 * info, share and close actions only set isPaused, and the next tick then cancels the timer. The
 * continue button starts a fresh timer from timeRemaining, and onStop and onStart use the same
 * path to suspend and resume a running countdown. Ads are shown or hidden according to
 * subscription flags stored in a private preferences file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.Clase10ActivityEntreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {

    /**
     * Reads the private preferences file named by PREF_FILE (mode 0), which holds the subscription
     * flags; sound and voice settings live in the default preferences instead.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
        return editor;
    }

    /**
     * An absent key reads as false, so a user without a stored flag is treated as unsubscribed and
     * sees ads.
     */
    public boolean getSubscribeItemValueFromPref(final String pref_key) {
        return getPreferenceObject().getBoolean(pref_key, false);
    }

    /**
     * commit() writes synchronously, so the flag is on disk before this returns.
     */
    public void saveSubscribeItemValueToPref(final String pref_key, final boolean subscribe_value) {
        getPreferenceEditObject().putBoolean(pref_key, subscribe_value).commit();
    }

    public  static  final  String PREF_FILE = "MyPrfDB";

    private ProgressBar progressBar;
    /**
     * Rest length in seconds; it also serves as the divisor that scales the progress bar.
     */
    private int duration;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private SharedPreferences sharedPref;
    private TextView textView;
    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Set by any action that should halt the countdown; the running timer checks it on its next
     * tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves for another exercise or exits the routine, so a leftover tick
     * cancels the timer and onStop does not arrange a resume.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran; continue restarts the countdown from this
     * value.
     */
    private long timeRemaining = 0L;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The same layout is shared with the exercise screens, which is why it carries info,
        // share, pause and navigation controls.
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The name used when stepping back to the previous exercise; here it holds the same string
        // as ejercicioName.
        ejercicio0Name = getResources().getString(R.string.man_m3_4);

        ejercicioName = getResources().getString(R.string.man_m3_4);

        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_4);

        ejercicioGif = "man_m3_4.gif";

        ejercicioVideo = "hsMqF-tBVyM";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] fileBytes = null;
        try {
            // Reads the whole GIF from assets into memory for the view. On an IOException the view
            // stays empty and the rest of the screen still works.
            fileBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(fileBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setImageResource(R.drawable.ic_ejercicios);
        ejer14.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView fondo = findViewById(R.id.image);
        fondo.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the detail screen for this exercise. Because isPaused is already true,
                // onStop will not schedule a resume, so the countdown stays halted until continue
                // is tapped.
                Intent intent= new Intent(Pause_14.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Banner visibility depends on the monthly flag. When it is set the banner is hidden, and
        // otherwise an ad request is loaded into it.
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

        TextView textViewPausa = (TextView) findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String segundos =  "60";
        duration = Integer.parseInt(segundos);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain toward the opposite end as progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // int arithmetic: 60 × 1000 = 60000 ms.
        long millisInFuture = duration * 1000;

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The dialog builds and shows itself in its constructor; the timer stays paused
                // after it closes.
                new DialogInfoClase9Entreno10(Pause_14.this);
            }
        });

        // Ticks every 100 ms so a pause takes effect within about a tenth of a second.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            @Override

            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {

                    // The pause is applied here rather than at the click, so timeRemaining keeps
                    // the value from the last tick that ran.
                    cancel();
                } else {

                    // Integer division truncates, so 59,950 ms shows as 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Dividing by duration × 10 turns the remaining time into a percentage of the
                    // full rest: with 60 s the divisor is 600, so 60000 ms gives 100 and 30000 ms
                    // gives 50.
                    int i = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(i);

                    timeRemaining = millisUntilFinished;
                }
            }

            @Override

            public void onFinish() {

                // "pito" and "voz" default to true, so the whistle and spoken name play unless the
                // user has turned them off.
                if (sharedPref.getBoolean("pito", true)) {

                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {

                    String theString = ejercicioName;
                    ttsManager.initQueue(theString);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the rest of its task beneath it, leaving
                // the next exercise screen as the only one in the stack.
                finishAffinity();

            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Showing the exit dialog also halts the countdown. If the user chooses to stay,
                // they must tap continue to resume it.
                new DialogCerrarRutina(Pause_14.this);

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

                // Shares a plain-text store link through the system chooser; the countdown stays
                // paused afterwards.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Speaks the continue phrase. This also plays when onStart resumes the countdown
                // automatically, because that path goes through this same click.
                if (sharedPref.getBoolean("voz", true)) {

                    String theString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(theString);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Starts from the last recorded tick. If no tick has run yet this is 0, and the
                // new timer has nothing left to count.
                long millisInFuture = timeRemaining;

                // Cancels any earlier timer so two timers never write to the same views and
                // fields.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but sized to the remaining time.
                // Progress is still scaled by the full duration, so the bar resumes where it
                // stopped.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    @Override

                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {

                            cancel();
                        } else {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int i = (int) (millisUntilFinished/(duration*10));
                            progressBar.setProgress(i);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override

                    public void onFinish() {

                            if (sharedPref.getBoolean("pito", true)) {

                                SoundPool.playWhistle(getApplicationContext());
                            }
                            if (sharedPref.getBoolean("voz", true)) {
                                String theString = ejercicioName;
                                ttsManager.initQueue(theString);
                            }

                            progressBar.setProgress(0);

                            Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            finishAffinity();

                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The timer itself stops on its next tick, when it sees isPaused.
                if (sharedPref.getBoolean("voz", true)) {

                    String theString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(theString);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops the countdown and keeps onStop from scheduling a resume
                // while this screen closes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    // Announces the previous exercise's name before going back to MainActivity13.
                    String theString = ejercicio0Name;
                    ttsManager.initQueue(theString);
                }

                Intent intent = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike onFinish, this uses finish(), which removes only this screen.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skipping ahead to MainActivity14 ends the rest early and discards the remaining
                // countdown.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String theString = ejercicioName;
                    ttsManager.initQueue(theString);
                }

                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is loaded up front so it can be shown at once when the user exits the
        // routine.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time the ad closes a new one is requested, so a loaded ad is ready for the next
        // show.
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
        // The animation restarts here; the countdown resumes only through the continue
        // button, which is clicked below when onStop paused it.
        gifImageView.startAnimation();
        // The flag is cleared before the click so a later onStart does not resume a second time.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets suspended. A countdown the user had
        // already paused stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for a tick, since none may arrive while the app
            // is in the background.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){

        // Replaces the default back behaviour: the activity stays open and the exit dialog asks
        // first, with the countdown paused.
        new DialogCerrarRutina(Pause_14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * A modal dialog that either exits the routine or returns to the paused rest screen.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Tapping outside or pressing back only dismisses the dialog, like the close icon.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Starts the routine's overview screen before this activity finishes, so the
                    // user lands there.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno21.class));

                    // The interstitial is shown only when the monthly flag is false; with the flag
                    // set, no ad appears.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {

                        mInterstitialAd.show();
                    }

                    // Marks the countdown as cancelled so it cannot reach onFinish and open the
                    // next exercise after the user has left.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the countdown stays halted until continue is tapped.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    /**
     * Builds an ad request that also registers DEVICE_ID as a test device, then starts loading the
     * interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the bottom banner with the same test-device request used for the interstitial.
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

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner so it resumes, pauses and releases
        // together with the screen.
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
}
