/*
 * Runs one timed exercise step of a workout. It shows the exercise title and a looping GIF from
 * assets, counts down 40 seconds on a progress bar and seconds label, then sounds a whistle and/or
 * speaks the next exercise before opening P2 and closing itself. The pause, continue, skip, info,
 * share and close controls all work through two flags, isPaused and isCanceled, which each timer
 * tick checks in order to cancel itself; continue builds a new timer from the saved timeRemaining.
 * A bottom banner is loaded, and an interstitial is shown on exit, only when the monthly
 * subscription flag read from preferences is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent7.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent7.C4N3E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent7.DialogInfoClases4Nivel3Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent7.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    /**
     * Name of the preferences file that holds the subscription flags. It is separate from the
     * default preferences, which hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Every control that interrupts the exercise sets this. The running timer cancels itself on
     * its next tick, and only the continue button clears it again.
     */
    private boolean isPaused = false;
    /**
     * Marks the step as left or skipped. Like isPaused, it stops the timer on the next tick, and
     * it also stops onStop from arming the automatic resume.
     */
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Exercise length in seconds. It also sets the progress divisor, so the bar reads as the
     * percentage of this length still remaining.
     */
    private int duration;
    /**
     * Milliseconds left at the last tick that was not canceled. The continue button restarts the
     * countdown from this value rather than from the full duration.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so that onStart resumes it once
     * and then clears it.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioNext, ejercicioVideo;
    private InterstitialAd mInterstitialAd;
    /**
     * Registered as a test device in both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        // Each call builds a new editor, so every write through it is committed on its own.
        SharedPreferences pref =getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never saved reads as false, so a missing flag counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value){
        // commit writes synchronously and blocks the calling thread until the value is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait keeps a rotation from recreating the activity and restarting the
        // countdown from the full 40 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfoClases = this.findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the info dialog only stops the animation and sets the pause flag. The
                // timer stops on its next tick, and resuming needs the continue button.
                gifImageView.stopAnimation();

                isPaused = true;

                new DialogInfoClases4Nivel3Entreno7(M1.this);

            }
        });


        // Fixed data for this step. ejercicioNext is the name spoken at the end, together with the
        // pause text, to announce what comes next.
        ejercicioName = this.getResources().getString(R.string.z11);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "diViHOkOZyg";
        ejercicioNext = this.getResources().getString(R.string.z15);

        // The shared layout has extra exercise icons that this step does not use, so they are
        // removed from the layout.
        ImageView ejer11 = this.findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = this.findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = this.findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = this.findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = this.findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView imgClase = this.findViewById(R.id.image);
        imgClase.setImageResource(R.drawable.clases_04);
        TextView tituloClase = this.findViewById(R.id.titulo);
        tituloClase.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies let the anonymous click listener below capture the values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoName = ejercicioVideo;
        ImageView Imgejer1 = this.findViewById(R.id.ejer1);
        Imgejer1.setImageResource(R.drawable.ic_tool_8);
        LinearLayout layout = findViewById(R.id.info);
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;

                // The detail screen receives the title, description, GIF asset name and video id
                // as string extras.
                Intent DetailAc = new Intent(M1.this, DetailActCls.class);
                DetailAc.putExtra("titulo", titulo);
                DetailAc.putExtra("desc", desc);
                DetailAc.putExtra("gif", gifName);
                DetailAc.putExtra("video", videoName);
                startActivity(DetailAc);
            }
        });

        // Default preferences hold the "voz" and "pito" switches. Both are read with a default of
        // true, so spoken cues and the whistle are on until the user turns them off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String workSeconds = "40";
        // "40" parses to 40, which gives a 40000 ms countdown and a progress divisor of 400.
        duration = Integer.parseInt(workSeconds);
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true. The nested checks only hide it
        // again, and when the monthly flag is false the banner loads whatever the other flags
        // hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        ImageView continuar = this.findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Canceling the old timer before creating a new one ensures two timers never drive
                // the label and the bar at the same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from timeRemaining, not from the full duration. For example, after a
                // pause at 23400 ms the new timer runs 23.4 s and ticks every 100 ms.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms
                            // gives 50 and 399 ms gives 0. The bar therefore shows the percentage
                            // of time left.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Saved only while the timer is running, so a tick that arrives after
                            // a pause cannot overwrite the remaining time.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {

                        M1.this.onCountdownFinish();
                    }
                }.start();

                // The resume cue is spoken only when the voice switch is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String getVoicePause = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(getVoicePause);
                }

            }
        });

        ImageView pausa = this.findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing does not cancel the timer directly. The flag set below makes the next
                // tick cancel it, keeping timeRemaining at its last running value.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String getVoicePause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(getVoicePause);
                }

                isPaused = true;

            }
        });

        ImageView left = this.findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and sets both flags. Because isCanceled stays true, onStop
                // will not arm an automatic resume while the dialog or the next screen is showing.
                new DialogCerrarRutina(M1.this);

                gifImageView.stopAnimation();

                isPaused = true;
                isCanceled = true;
            }
        });

        ImageView right = this.findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping stops this countdown through the flags, announces the next exercise and
                // opens P2 with no transition animation. Unlike onCountdownFinish, this path does
                // not call finish here.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String getVoicePause = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(getVoicePause + ejercicioNext);
                }

                Intent intent = new Intent(M1.this, P2.class);
                startActivity(intent);

                M1.this.overridePendingTransition(0, 0);

            }


        });

        final ImageView close = this.findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The close button only pauses. If the user then keeps going from the dialog, the
                // countdown stays stopped until continue is pressed.
                new DialogCerrarRutina(M1.this);

                gifImageView.stopAnimation();

                isPaused = true;

            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before handing off to the system share chooser with a plain-text store
                // link.
                gifImageView.stopAnimation();

                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it fill and drain from the opposite end of its normal
        // direction.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised before the first countdown starts, so the finish cue can be queued when the
        // timer ends.
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms, with a tick every 100 ms. This first timer and the one built by
        // the continue button share the same tick logic.
        long dura = duration * 1000;
        countDownTimer = new CountDownTimer(dura, 100) {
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
                M1.this.onCountdownFinish();
            }
        }.start();
        // Prepare an Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Loads a fresh ad after each close, so one is ready the next time the exit dialog shows
        // an interstitial.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first interstitial is requested when the activity is created, so it can already be
        // loaded by the time the user exits.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen comes back into view, even if the countdown stays
        // paused.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the continue button programmatically reuses its logic: it clears the flags
            // and builds a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only an actively running countdown is suspended and marked for resume. A countdown the
        // user paused or canceled stays that way after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {

        // Back opens the exit dialog instead of leaving at once, and only pauses the timer.
        new DialogCerrarRutina(M1.this);

        gifImageView.stopAnimation();

        isPaused = true;
    }

    private void onCountdownFinish() {
        // The last tick can leave the bar above zero, so it is cleared explicitly when the
        // countdown ends.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {

            String getVoicePause = this.getResources().getString(R.string.pausa);
            // Speaks the pause text followed by the name of the next exercise.
            ttsManager.initQueue(getVoicePause + ejercicioNext);

        }

        Intent intent = new Intent(M1.this, P2.class);
        startActivity(intent);

        M1.this.overridePendingTransition(0, 0);
        // Finishing removes this step from the back stack, so Back from P2 does not return to a
        // completed countdown.
        finish();

    }

    private void setUpBottomBanner(){

        // The banner's load request also registers the test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {}
        });
    }
    // Resume the mBottomBanner when Activity Resumes
    @Override
    public void onResume() {
        super.onResume();
        // The null checks guard the banner lifecycle calls in onResume, onPause and onDestroy.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }
    // Pause the mBottomBanner when Activity Pause
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }
    // Destroy the mBottomBanner when Activity Destroy
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }
    // Request Interstitial Ad
    private void requestNewInterstitial() {
        // Called once from onCreate and again after each interstitial is closed.
        AdRequest adRequestIn = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequestIn);

    }

    //pop up
    private class DialogCerrarRutina {
        /**
         * Constructing this object builds and shows the dialog; the instance itself is not kept.
         * The close and continue buttons only dismiss the dialog and leave isPaused set, so the
         * countdown resumes only through the continue button on the main screen.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialogClose;

            dialogClose = new Dialog(context);
            dialogClose.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogClose.setCancelable(true);
            dialogClose.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogClose.setContentView(R.layout.dialog_cerrar_rutina);


            final ImageView buttonCerrar = (ImageView) dialogClose.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialogClose.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialogClose.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogClose.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving returns to the C4N3E7 screen. The interstitial is shown on this path
                    // only when the monthly flag is false.
                    Intent intent = new Intent(getApplicationContext(), C4N3E7.class);
                    startActivity(intent);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {

                            }
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled before finish prevents onStop from arming the resume, and
                    // makes any remaining tick cancel the timer.
                    isCanceled = true;
                    dialogClose.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogClose.dismiss();
                }
            });

            dialogClose.show();


        }
    }

}
