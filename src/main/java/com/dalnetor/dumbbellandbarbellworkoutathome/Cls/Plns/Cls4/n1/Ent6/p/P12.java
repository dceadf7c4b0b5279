/*
 * Runs one 40-second timed exercise step. It shows the exercise title and a looping GIF read from
 * assets, then counts down on a text view and a progress bar. When time runs out it plays a
 * whistle and speaks the exercise name (each only if its preference allows), starts M12 and
 * finishes the task's activities. Pause, info, share, close and back all stop the GIF and set
 * isPaused, which the running timer checks on its next tick to cancel itself; continue builds a
 * new timer from timeRemaining. onStop pauses a running countdown and sets resumeOnStart so that
 * onStart resumes it. The banner loads only when the monthly subscription flag is false, and the
 * interstitial is shown on exit only in that case.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.C4N1E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.DialogInfoClases4Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity shown with activity_clase_ejercicio; the fields below carry the timer state shared by
 * the first timer, the timer rebuilt by continue, and the lifecycle callbacks.
 */
public class P12 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TextView textView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds (40); both timers also divide by it for progress, so the bar is
     * always scaled against the full length.
     */
    private int duration;
    /**
     * Private preference file holding one boolean per subscription id, separate from the default
     * preferences that hold the sound and voice switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    /**
     * Set by every control that interrupts the exercise; a running timer doesn't stop at once but
     * cancels on the next tick that sees it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through left, right or the exit dialog; continue clears it together with
     * isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last running tick, starting at 0; continue restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    // Test device for ad requests
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE; going through the application context gives every activity
     * the same file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    //Your Item Value which user bought
    public boolean getSubscribeItemValueFromPref(String itemId){ return getPreferenceObject().getBoolean(itemId, false); }
    //Save the Item details in SharedPreference
    public void saveSubscribeItemValueToPref(String itemId, boolean subscribeValue){
        // commit writes synchronously and returns a success flag, which is ignored here.
        getPreferenceEditObject().putBoolean(itemId, subscribeValue).commit(); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        /**
        *Dialog Info clases
        */

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pauses before opening the info dialog; the countdown stops itself on its next tick and
        // waits for continue.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno6(P12.this);
            }
        });

        /*
         * Exercise values
         */

        ejercicio0Name = getResources().getString(R.string.z33);
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";

        TextView titulo = (TextView) findViewById(R.id.titulo);

        titulo.setText(ejercicioName);
        
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // The GIF asset is read whole into memory and handed to the view as bytes.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Error!
        }

        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_ejercicios);
        ejer12.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView fondo = (ImageView) findViewById(R.id.image);
        fondo.setImageResource(R.drawable.clases_04);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo0 = ejercicioName;
        final String descripcion = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives title, description, GIF asset name and video id under
                // these four keys.
                Intent intent = new Intent(P12.this, DetailActCls.class);
                intent.putExtra("titulo", titulo0);
                intent.putExtra("desc", descripcion);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        /**
         * Subscription control
         */

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // When the monthly flag is true the banner is hidden; otherwise setUpBottomBanner loads
        // it.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        /**
        *Time
        */

        TextView text = (TextView) findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        // Counter
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String s2 = "40";
        // Parsed to 40 seconds; multiplying by 1000L below gives 40000 ms in long arithmetic.
        duration = Integer.parseInt(s2);//segundos
        
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the filled part is drawn from the opposite end as the value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        
        // Text to speech
        ttsManager = new TTSManager();
        // One TTSManager serves every phrase spoken on this screen.
        ttsManager.init(P12.this);

        // 60000 is 60 second
        countDownTimer = new CountDownTimer(duration * 1000L, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    // Show remaining seconds
                    textView.setText("" + millisUntilFinished / 1000L);

                    // Set current progress to progress bar
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    // Saved on each running tick; after a pause this last value is where continue
                    // restarts.
                    timeRemaining = millisUntilFinished;

                } else {
                    // A pause or cancel takes effect here, within one tick interval of the flag
                    // being set.
                    cancel();
                }

            }

            public void onFinish() {

                // Both switches read as true when the user never set them.
                boolean soundPref = sharedPref.getBoolean("pito", true);
                if (soundPref) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                
                boolean ttsPref = sharedPref.getBoolean("voz", true);
                if (ttsPref) {

                    String nombreEjercicio = ejercicioName;
                    ttsManager.initQueue(nombreEjercicio);
                }

                // When timer is finished
                // Set empty progress as per your requirement

                progressBar.setProgress(0);

                Intent intent = new Intent(P12.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so back from
                // M12 doesn't return here.
                finishAffinity();

            }
        }.start();

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so the reference isn't used
                // afterwards.
                DialogCerrarRutina alert = new DialogCerrarRutina(P12.this);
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
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }

        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes from timeRemaining: it speaks the resume phrase and restarts the GIF.
                // Both flags are cleared before the new timer starts, so its first tick doesn't
                // cancel it.
                boolean ttsPref = sharedPref.getBoolean("voz", true);
                if (ttsPref) {
                    String string = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(string);
                    
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // 60000 is 60 second
                long duration1 = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled so that only the new one updates the display and
                    // timeRemaining.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration1, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            // Show remaining seconds
                            textView.setText("" + millisUntilFinished / 1000L);

                            // Set current progress to progress bar
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }

                    }

                    public void onFinish() {

                        boolean soundPref = sharedPref.getBoolean("pito", true);
                        if (soundPref) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String nombreEjercicio = ejercicioName;
                            ttsManager.initQueue(nombreEjercicio);
                        }

                        // Set empty progress as per your requirement

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P12.this, M12.class);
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
                isPaused = true;
                boolean ttsPref = sharedPref.getBoolean("voz", true);
                if (ttsPref) {
                    String string = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(string);
                    
                }
            }
        });

        ImageView letf = (ImageView) findViewById(R.id.left);
        letf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well keeps onStop from scheduling a resume; finish closes
                // only this screen, unlike the timer's finishAffinity.
                isPaused = true;
                isCanceled = true;
                boolean ttsPref = sharedPref.getBoolean("voz", true);
                if (ttsPref) {
                    String nombreEjercicio = ejercicio0Name;
                    ttsManager.initQueue(nombreEjercicio);
                    
                }
                Intent intent = new Intent(P12.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips ahead to M12 the same way the finished timer does, but without the whistle
                // and closing only this screen.
                isPaused = true;
                isCanceled = true;
                boolean ttsPref = sharedPref.getBoolean("voz", true);
                if (ttsPref) {
                    String nombreEjercicio = ejercicioName;
                    ttsManager.initQueue(nombreEjercicio);
                    
                }
                Intent intent = new Intent(P12.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /**
         * Interstitial
         */
        
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each closed interstitial triggers a new load, so another is ready for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });
        // First load; the ad is shown only from the exit dialog's leave button.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs on the first start; resumeOnStart is false then, so only the GIF starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Goes through the continue listener so the resume follows the same path as a tap,
            // including its spoken phrase.
            findViewById(R.id.continuar).performClick();
        }
    }
    
    @Override
    protected void onStop() {super.onStop();
        gifImageView.stopAnimation();
        // Only a running countdown is interrupted; one the user already paused stays paused after
        // returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving, pausing the countdown meanwhile.
        DialogCerrarRutina alert = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    
    /**
     * Setup bottom banner
     */

    private void setUpBottomBanner(){

        // Requests name the test device id, so that device receives test ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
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
        // mBottomBanner is assigned in onCreate even for subscribers, so a hidden banner still
        // gets these lifecycle calls.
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
     * Exit confirmation; the X and continue buttons only dismiss it, leaving the countdown paused
     * until continue is tapped on the screen.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back also just dismisses it.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar2 = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    
                    // Closes the task's activities and starts C4N1E6 fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N1E6.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // The interstitial is shown only when the monthly flag is false, after the
                        // new activity has been started.
                        mInterstitialAd.show();
                    }
                    // Set so onStop, running as this activity goes away, doesn't schedule a
                    // resume.
                    isCanceled = true;

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Used for the first load in onCreate and again after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
