/*
 * Runs one timed exercise screen: it shows the exercise name and an animated GIF, counts down 35
 * seconds on a progress bar and a text label, then opens the next screen. A single CountDownTimer
 * is steered by the isPaused and isCanceled flags. Pause paths only set a flag, and the timer
 * cancels itself on its next tick. The remaining milliseconds stay in timeRemaining, so the resume
 * button can build a fresh timer from there. Ads load unless a stored monthly subscription flag is
 * set, and spoken cues and a whistle follow default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.Clase6Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.DialogInfoClases6Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {
    /**
     * Name of the private preference store that holds the subscription flags; it is separate from
     * the default preferences that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    // Device ID is required for test ad on Real Device
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    private GifImageView gifImageView;
    /**
     * Exercise length in seconds; the first timer runs duration * 1000 ms and the progress maths
     * divides by duration * 10.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Set by every pause path; each tick reads it and the timer cancels itself, so the countdown
     * stops within about 100 ms without a direct cancel call.
     */
    private boolean isPaused =false;
    /**
     * Set when this screen is being left; the tick checks it together with isPaused, and onStop
     * checks it so a cancelled run is never marked for resume.
     */
    private boolean isCanceled =false;
    /**
     * Milliseconds left as of the last unpaused tick; it stays 0 until the first such tick and is
     * the start value of the timer built on resume.
     */
    private long timeRemaining =0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the countdown was running, so onStart resumes it after the app comes
     * back to the foreground but not after a manual pause.
     */
    private boolean resumeOnStart = false;

    // get current preference...
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the store is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE,
                0);
    }

    // get editor to edit in shared preference
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, which the ad checks below treat as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItem) {
        return getPreferenceObject().getBoolean(subscribeItem, false);
    }

    public void saveSubscribeItemValueToPref(String subscribeItem, boolean value) {
        // commit writes synchronously, so the flag is stored before the method returns.
        getPreferenceEditObject().putBoolean(subscribeItem, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView ib = findViewById(R.id.buttonInfoClases);
        ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // custom dialog
                //pause
                gifImageView.stopAnimation();
                isPaused = true;
                // Only the flag is set, so the countdown stops at its next tick and stays stopped
                // until the resume button is pressed.
                new DialogInfoClases6Nivel1Entreno6(M7.this);
            }
        });


        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo="SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z78);

        ImageView imageView = findViewById(R.id.image);
        TextView RutinaName = findViewById(R.id.titulo);
        imageView.setImageResource(R.drawable.clases_06);
        RutinaName.setText(ejercicioName);



        gifImageView = findViewById(R.id.gifImageView);

        // The GIF is read from the app assets as raw bytes; if the asset cannot be opened the
        // exception is swallowed and the view stays empty, while later start and stop calls still
        // run on it.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);

        // Local copies for the listener below; the details screen receives the values as they are
        // at this point.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //pause
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the details screen sends this activity to onStop, but isPaused is
                // already true, so resumeOnStart stays false and the timer does not restart on
                // return.
                Intent intent = new Intent(M7.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // The default preferences hold the "voz" (spoken cue) and "pito" (whistle) settings, both
        // read with true as the default.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // duration is 35, so the countdown lasts 35000 ms.
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // check subscription money Value from SharedPref
        // if not subscribe than load Ad

        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            // check already subscribe item.
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        } else {
            // not subscribe than load Ad
            setUpBottomBanner();
        }




        ImageView Continuar = findViewById(R.id.continuar);
        Continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused =false;
                isCanceled=false;
                // Any earlier timer is cancelled first, so two timers never tick at once and never
                // both reach onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from timeRemaining: a pause at 12400 ms gives 12.4 s more.
                // If no unpaused tick has run yet, timeRemaining is 0 and the timer ends at once.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // milliseconds into seconds
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 this is millis / 350, so 35000 ms gives 100, 17500
                            // ms gives 50, and the bar drains toward 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                        // if timer or activity canceled
                        else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                //need voice?
                if (sharedPref.getBoolean("voz", true)) {
                    String name = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, before any click can be handled,
                    // so it is set by the time this runs.
                    ttsManager.initQueue(name);
                }
            }
        });



        ImageView Pause = findViewById(R.id.pausa);
        Pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                //need voice?
                if (sharedPref.getBoolean("voz", true)) {
                    String name = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(name);
                }
                // Only the flag is set; the running timer cancels itself on its next tick, and
                // timeRemaining keeps the value from the tick before.
                isPaused = true;
            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused =true;
                // Both flags are set, so the timer cancels on its next tick and onStop does not
                // mark the run for resume.
                isCanceled=true;
                //need voice?
                if (sharedPref.getBoolean("voz", true)) {
                    String name = getResources().getString(R.string.pausa)+ejercicioName;
                    ttsManager.initQueue(name);
                }
                // Opens P7 with no transition animation and finishes this activity, so pressing
                // back from P7 does not return here.
                Intent intent =  new Intent(M7.this, P7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused =true;
                isCanceled=true;
                //need voice?
                if (sharedPref.getBoolean("voz", true)) {
                    String name = getResources().getString(R.string.pausa)+ejercicioNext;
                    ttsManager.initQueue(name);
                }
                // This target matches onCountdownFinish, so skipping ahead and letting the
                // countdown run out lead to the same screen.
                Intent intent =  new Intent(M7.this, P8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView b = findViewById(R.id.buttonClose);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The dialog opens at once from its constructor, and the countdown stays stopped
                // unless the user later presses resume.
                new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //share workout to social
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //pause
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain in the direction opposite to its layout
        // default.
        progressBar.setRotation(180.0f);
        textView = findViewById(R.id.timer);

        // loading ttsManager.
        ttsManager = new TTSManager();
        ttsManager.init(M7.this);

            // This is the first 35000 ms run with 100 ms ticks. Its tick body is the same as the
            // one in the resume listener, so a change to one must be made in both.
            countDownTimer = new CountDownTimer(duration * 1000, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (!isPaused && !isCanceled) {
                        // milliseconds into seconds
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    }
                    // if timer or activity canceled
                    else {
                        cancel();
                    }
                }
                @Override
                public void onFinish() {
                    onCountdownFinish();
                }
            }.start();

        // The interstitial is built on the application context.
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // A new ad is requested after each close, so one can be loaded the next time the close
        // dialog shows it.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first interstitial request is made here, so it can load while the exercise runs.
        requestNewInterstitial();
    }



    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, including after a return from the details screen, even
        // when the countdown is still paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the resume listener, so a resume after backgrounding goes
            // through the same timer rebuild and spoken cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume. Cancelling it here stops ticks while the
        // activity is not visible, and timeRemaining keeps the last value.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog instead of leaving, and the countdown stops until resume or
        // the dialog's exit button.
        new DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused =true;
    }

    //End of countdown
    private void onCountdownFinish() {
        // The bar is cleared before the whistle, the spoken cue and the move to P8.
        progressBar.setProgress(0);

        //need pito?
        if (sharedPref.getBoolean("pito", true)) {
            // sound final
            SoundPool.playWhistle(this.getApplicationContext());
        }
        //need voice?
        if (sharedPref.getBoolean("voz", true)) {
            String name = getResources().getString(R.string.pausa)+ejercicioNext;
            ttsManager.initQueue(name);
        }

        // P8 is the same screen the right button opens; finishing keeps this screen out of the
        // back stack.
        Intent intent =  new Intent(M7.this, P8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }




    //Ads
    private void setUpBottomBanner() {

        //Google Ad Request Builder
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        // Load ads into Banner Ads
        mBottomBanner.loadAd(adRequest);
        //Set the Ad Listener for the Banner
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                //Write your code here to execute
                // when the Banner Ad loaded successfully...
            }

            @Override
            public void onAdClosed() {
            }

        });
    }

    //AdView
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner is paused, resumed and destroyed with the activity even when a subscriber
            // has it hidden and no ad was requested.
            mBottomBanner.resume();
        }
    }

    //AdView
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    //AdView
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //Ads InterstitialAd
    private void requestNewInterstitial() {
        // Each request is built fresh with the test device ID; the listener in onCreate calls this
        // again after every close.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * The dialog is an inner class, so its listeners can call this activity's startActivity,
     * finish and preference methods; building one shows the dialog at once.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means back or a tap outside dismisses it; either way the countdown stays
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing only dismisses the dialog; the countdown stays paused until the
                    // resume button is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clase6Nivel1Entreno6 is started before this screen finishes, so it is the
                    // screen shown after the exit.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno6.class));
                    // check subscription money Value from SharedPref
                    // if not subscribe than show Ad

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // check already subscribe item.
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            // Whatever this read returns, no interstitial is shown for a monthly
                            // subscriber.
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        //show interstitial ad
                        mInterstitialAd.show();
                    }
                    // Flags the running timer to cancel on its next tick. This activity itself is
                    // then finished.
                    isCanceled=true;
                    // The dialog is dismissed before finish, so its window closes while its
                    // activity is still alive.
                    dialog.dismiss();
                    finish();
                }
            });


            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This button only closes the dialog; the countdown does not restart until the
                    // resume button is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
