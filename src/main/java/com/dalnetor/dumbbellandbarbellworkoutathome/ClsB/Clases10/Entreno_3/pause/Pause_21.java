/*
 * Runs a 60-second rest countdown before the exercise whose name, description and GIF come from
 * the man_m2_1 resources, then opens MainActivity21 when it reaches zero. onCreate loads the
 * animation and ad banner, then starts a CountDownTimer whose ticks update a seconds label and a
 * progress bar and store timeRemaining. The isPaused and isCanceled flags are shared by the button
 * handlers and the lifecycle methods: setting either makes the next tick cancel the running timer,
 * and the continue button builds a new timer from timeRemaining. onStop and onStart use
 * resumeOnStart to hold a running countdown while the screen is hidden and restart it on return.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.Clase10ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_21 extends AppCompatActivity{

    /**
     * Added as a test device to the banner AdRequest built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Private preference file (mode 0 is Context.MODE_PRIVATE) that holds purchase flags keyed by
     * subscription id.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private GifImageView gifImageView;
    /**
     * ejercicio0Name is what gets spoken when moving back to MainActivity20; here it is read from
     * the same string resource as ejercicioName.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it also scales the progress value on every tick.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and navigation actions; any tick that sees it true cancels
     * its own timer.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen, so the timer stops and onStop does not schedule a
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue handler starts
     * its new timer from this.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only in onStop when a countdown was running, and consumed in onStart.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    /**
     * Returns false when no flag has been stored for the id.
     */
    public boolean getSubscribeItemValueFromPref(String purchaseItemID) {
        return getPreferenceObject().getBoolean(purchaseItemID, false);
    }
    /**
     * commit() writes the flag synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String purchaseItemID, boolean value) {
        getPreferenceEditObject().putBoolean(purchaseItemID, value).commit();
    }

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m2_1);

        ejercicioName = getResources().getString(R.string.man_m2_1);

        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_1);

        ejercicioGif = "man_m2_1.gif";

        ejercicioVideo = "EsdA3JnQwq8";

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and handed to the view; if the asset cannot be
        // read the view is left without an animation and the countdown still runs.
        try{
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex){}

        ImageView ejer = (ImageView) findViewById(R.id.ejer21);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints it entirely in the red color.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_16);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        LinearLayout layout = (LinearLayout) findViewById(R.id.info);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the details pauses the countdown; onStop then sees isPaused and does not
                // schedule a resume, so the user must tap continue on return.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_21.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc",desc1);
                intent.putExtra("gif",gif1);
                intent.putExtra("video",video1);
                startActivity(intent);
            }
        });

        //Ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // A stored monthly subscription flag hides the banner; without it the banner ad is
        // requested. The biyearly and yearly checks sit inside the monthly branch and also only
        // hide it.
        boolean isMonthlySubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isMonthlySubscribed){
            mBottomBanner.setVisibility(View.GONE);
            boolean isBiYearlySubscribed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isBiYearlySubscribed){
                mBottomBanner.setVisibility(View.GONE);
                boolean isYearlySubscribed = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isYearlySubscribed){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else{
            setUpBottomBanner();

        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length is parsed from a fixed string, giving 60; sharedPref is used only for the
        // "pito" and "voz" switches.
        String string_duration = "60";
        duration = Integer.parseInt(string_duration);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees flips the bar, so as progress falls it empties from the opposite
        // side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms, computed as an int and widened to long.
        long millisInFuture = duration*1000;
        ImageView imageInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        imageInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase16(Pause_21.this);

            }
        });
        // The second argument asks for a tick every 100 ms.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {
                // When paused or canceled the tick stops this timer instead of updating, so
                // timeRemaining keeps the value from the last running tick.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration*10 is 1% of the total in ms: with 60 s, 600; 30000 ms left gives
                    // 30000 / 600 = 50, and the start gives 100.
                    int percentComplete = (int) (millisUntilFinished  / (duration*10));
                    progressBar.setProgress(percentComplete);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {

                // Both the whistle ("pito") and voice ("voz") switches count as on when never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if  (sharedPref.getBoolean("voz", true)){
                    String na = ejercicioName;
                    ttsManager.initQueue(na);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_21.this,MainActivity21.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so Back from MainActivity21 cannot return here.
                finishAffinity();

            }

        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close dialog pauses the countdown; dismissing it does not resume, which is
                // left to the continue button.
                new DialogCerrarRutina(Pause_21.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        final ImageView imageShare = (ImageView) findViewById(R.id.buttonShare);
        imageShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text store link through the system chooser and pauses the
                // countdown while the chooser is open.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        ImageView imageContinuar = (ImageView) findViewById(R.id.continuar);
        imageContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming speaks the sn_weiter string when voice is enabled, including the
                // automatic resume triggered from onStart.
                if  (sharedPref.getBoolean("voz", true)){
                    String na = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(na);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Read before building the new timer so it starts from the last value recorded
                // while running.
                long remaining = Pause_21.this.timeRemaining;

                // The old timer is cancelled, and resuming builds a new one from the last saved
                // remaining time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scaled by the full duration, not by the resumed length, so the bar
                            // continues from where it stopped: 25000 ms left gives 25000 / 600 =
                            // 41.
                            int percentComplete = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(percentComplete);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String na = ejercicioName;
                            ttsManager.initQueue(na);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_21.this,MainActivity21.class);
                        startActivity(intent);
                        overridePendingTransition( 0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        ImageView imageViewPausa = (ImageView) findViewById(R.id.pausa);
        imageViewPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the timer cancels itself on its next tick, at most about
                // 100 ms later.
                isPaused = true;
                if  (sharedPref.getBoolean("voz", true)){
                    String na = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(na);
                }

            }
        });

        // Before

        ImageView imageViewLeft = (ImageView) findViewById(R.id.left);
        imageViewLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Setting both flags stops the running timer on its next tick and keeps onStop
                // from scheduling a resume after leaving.
                isPaused = true;
                isCanceled = true;

                if  (sharedPref.getBoolean("voz", true)){
                    String na = ejercicio0Name;
                    ttsManager.initQueue(na);
                }

                Intent intent = new Intent(Pause_21.this,MainActivity20.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // Only this activity is finished here, unlike the finishAffinity used when the
                // countdown ends.
                finish();

            }
        });


        // Next

        ImageView imageViewRight = (ImageView) findViewById(R.id.right);
        imageViewRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if  (sharedPref.getBoolean("voz", true)){
                    String na = ejercicioName;
                    ttsManager.initQueue(na);
                }

                Intent intent = new Intent(Pause_21.this,MainActivity21.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF stopped in onStop, even when the countdown itself stays paused.
        gifImageView.startAnimation();
        // performClick reuses the continue handler, so the timer is rebuilt from timeRemaining and
        // the resume prompt is spoken.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown running when the screen is hidden is remembered; one the user had
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Canceled directly rather than waiting for a tick, since ticks may not be delivered
            // while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog instead of leaving, and pauses the countdown while it is
        // shown.
        new DialogCerrarRutina(Pause_21.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // initialize lower banner ad
    private void setUpBottomBanner() {

        // The built request is loaded straight away; the listener set below has empty callbacks.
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
    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle; it stays null only if onCreate never reached
        // the findViewById call.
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
     * Constructing it builds and shows the dialog; the object itself is not kept anywhere.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a touch outside dismisses it just like the close icon.
            dialog.setCancelable(true);
            // Transparent window background lets the shape drawn by the dialog layout show instead
            // of the default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView imageView = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            // The close icon and the continue button only dismiss; isPaused stays true, so the
            // countdown waits for the screen's own continue button.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marking canceled keeps onStop from scheduling a resume while this screen is
                    // finished and the class overview Clase10ActivityEntreno3 opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno3.class));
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
