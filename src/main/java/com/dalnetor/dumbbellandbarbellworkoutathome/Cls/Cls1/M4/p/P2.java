/*
 * Runs one timed exercise screen. It loads a looping GIF from assets and counts down 40 seconds on
 * a text label and a progress bar. On completion it can whistle and speak, then opens M2 and
 * clears the task stack. Pause, continue, skip, info, share and close controls all steer the
 * countdown through the shared isPaused, isCanceled and timeRemaining fields: a tick that sees
 * either flag set cancels its own timer, and continue builds a fresh timer from timeRemaining.
 * Subscription flags in a private preference file decide whether ads appear, while the default
 * preference store holds the whistle and voice switches.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.C1ActM4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.DC1ActM4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {

    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Filled from resources in onCreate. ejercicio0Name is spoken when stepping left, and
     * ejercicioName is spoken on finish or when stepping right.
     */
    String ejercicio0Name,ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;


    private GifImageView gifImageView;

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, set once in onCreate. It is also the divisor that maps
     * remaining milliseconds onto the progress bar.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that halts the countdown. A running timer notices it on its next tick
     * and cancels itself, so setting this is how pausing takes effect.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left (skip buttons or the exit dialog), so a pending tick
     * cancels and onFinish has no live timer to reach it. Continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused. Continue restarts from this
     * value, so it must be updated on every active tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop when a running countdown is interrupted, so onStart knows to restart it rather
     * than leave it paused.
     */
    private boolean resumeOnStart = false;

    /**
     * Private store for the subscription flags, separate from the default preferences that hold
     * "pito" and "voz".
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key){

        // A missing key reads as false, so any plan that was never recorded counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value){
        // commit writes synchronously and blocks until the flag is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z20);
        ejercicioName = getResources().getString(R.string.z24);
        ejercicioDesc = getResources().getString(R.string.Desc_z24);
        ejercicioGif = "z24.gif";
        ejercicioVideo = "Dimhm8K_8T0";



        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be opened or read, the exception is swallowed and the GIF view is
        // left without content while the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        ImageView iconoTipoEjer = findViewById(R.id.ejer2);
        iconoTipoEjer.setImageResource(R.drawable.ic_ejercicios);
        iconoTipoEjer.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_01);

        LinearLayout info = findViewById(R.id.info);
        // Final copies are needed so the anonymous listener can capture the values it sends to
        // DetailActCls.
        final String title = ejercicioName, desc = ejercicioDesc, gif = ejercicioGif, video = ejercicioVideo;
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses the countdown while the detail screen is open. It stays paused on return
                // until continue is pressed.
                isPaused = true;
                Intent i = new Intent(P2.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        //**Ad**//
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        //check for subscription
        TextView text = findViewById(R.id.textPausa);
        // Any one of the three plan flags hides the banner. Only when all three are false is a
        // banner ad requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

            mBottomBanner.setVisibility(View.GONE);

        }else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
            mBottomBanner.setVisibility(View.GONE);

        }else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);}
        else{

            setUpBottomBanner();
        }

        text.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String secStr = "40";


        // Gives duration = 40, so the timer below starts at 40 * 1000 = 40000 ms.
        duration = Integer.parseInt(secStr);

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it visibly drains in the opposite direction as
        // progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long timer = duration*1000;

        ImageView infog = findViewById(R.id.buttonInfoClases);
        infog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown before opening the DC1ActM4 dialog so time does not run
                // while it is shown.
                new DC1ActM4(P2.this);
            }
        });

        // Ticks every 100 ms. Both this timer and the one built by continue share the same tick
        // and finish logic.
        countDownTimer = new CountDownTimer(timer, 100) {
            @Override
            public void onTick(long l) {
                // When paused or cancelled, the tick cancels its own timer instead of updating, so
                // the flags stop the countdown at the next tick.
                if (!isPaused && !isCanceled){
                textView.setText(String.valueOf(l / 1000));

                // Dividing by duration * 10 scales to 0–100. For example, with duration 40 the
                // divisor is 400: 40000 ms gives 100, 20000 gives 50, and 399 gives 0.
                int currentProgress = (int) ((l / (duration * 10))) ;
                progressBar.setProgress(currentProgress);

                timeRemaining = l; }else{cancel();}
            }

            @Override
            public void onFinish() {
                // Both "pito" and "voz" default to true, so a fresh install whistles and speaks.
                if(sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz",true)) {
                    String snNextExercise = ejercicioName;
                    ttsManager.initQueue(snNextExercise);
                }

                progressBar.setProgress(0);




                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those beneath it in the task, so back
                // from M2 does not return to this finished exercise.
                finishAffinity();
            }
        };
        countDownTimer.start();


        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exit dialog is shown and the countdown paused. Closing the dialog without
                // exiting leaves it paused.
                new DialogCerrarRutina(P2.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown. It resumes only through continue or through the
                // onStop/onStart cycle.
                isPaused = true;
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
                // The spoken cue plays before the timer restarts.
                if(sharedPref.getBoolean("voz",true)) {
                    String snNextExercise = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(snNextExercise);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last tick recorded before the pause. The old timer is cancelled
                // first, so only this new one drives the display.
                long timer = timeRemaining;
                // Cancelling the previous timer keeps two timers from ticking at once and fighting
                // over the label, bar and timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from timeRemaining. For example, pausing at 23400 ms restarts at 23400,
                // showing 23 and progress 23400 / 400 = 58. If no tick has run yet, timeRemaining
                // is still 0 and the timer starts with nothing left.
                countDownTimer = new CountDownTimer(timer, 100) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled){
                            textView.setText(String.valueOf(l / 1000));

                            int currentProgress = (int) ((l / (duration * 10))) ;
                            progressBar.setProgress(currentProgress);

                            timeRemaining = l; }else{cancel();}
                    }

                    @Override
                    public void onFinish() {

                        // Same completion path as the first timer: optional whistle and voice,
                        // then M2 with finishAffinity.
                        if(sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz",true)) {
                            String snNextExercise = ejercicioName;
                            ttsManager.initQueue(snNextExercise);
                        }

                        progressBar.setProgress(0);



                        Intent intent = new Intent(P2.this, M2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set here. The running timer cancels itself on its next tick,
                // within about 100 ms, and timeRemaining keeps the last value shown.
                isPaused = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String snNextExercise = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(snNextExercise);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Both flags are set so any pending tick cancels and the abandoned timer cannot
                // fire onFinish and open M2 a second time.
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String snNextExercise = ejercicio0Name;
                    ttsManager.initQueue(snNextExercise);
                }

                Intent intent = new Intent(P2.this, M1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish, unlike the completion path, so only this screen leaves the stack.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Skipping forward goes to M2 like a normal finish, but without the whistle and
                // without clearing earlier activities.
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String snNextExercise = ejercicioName;
                    ttsManager.initQueue(snNextExercise);
                }

                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Prepare the Interstitial Ad

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Insert the Ad Unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Each time an interstitial is closed, a new one is requested so the next show has an ad
        // to display.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();

            }

        });

        // First interstitial load. It must follow setAdUnitId, which the request depends on.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF that onStop halted, whether or not the countdown resumes.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by reusing the continue button's handler, including its voice cue and a
            // fresh timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for auto-resume. A user pause stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once rather than waiting for the next tick to notice isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly. It pauses the countdown and asks through the exit dialog.
        new DialogCerrarRutina(P2.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {

        // Banner requests are tagged with DEVICE_ID as a test device.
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
        // The null checks guard the banner lifecycle calls, whose order relative to onCreate's
        // findViewById is set by the framework.
        if(mBottomBanner!=null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner!=null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner!=null){
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Used both for the first load and after each close, so the same request shape is sent
        // every time.
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * All work happens in the constructor, which builds and shows the dialog. Callers discard the
     * instance, and the dialog's listeners act on the enclosing activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog=new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelling with back or an outside tap just dismisses, like the close icon, and
            // leaves the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            ImageView cerrar;
            Button salir, continuar;



            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            cerrar = dialog.findViewById(R.id.buttonCerrar);
            salir = dialog.findViewById(R.id.buttonSalir);
            continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {



                    // The destination screen is started before the interstitial is shown, so the
                    // ad appears over the new screen's launch.
                    startActivity(new Intent(getApplicationContext(), C1ActM4.class));

                    // Subscribers get no interstitial
                    if(!(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                            || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                            || getSubscribeItemValueFromPref(SubsActivity.yearlyId))){
                        mInterstitialAd.show();
                    }

                    // Stops the countdown so its onFinish cannot open M2 after the user has left.
                    isCanceled = true;
                    dialog.dismiss();
                    // Closes only this activity. The stopped countdown cannot later open M2.
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses. The countdown stays paused until the screen's own continue
                    // button is pressed.
                    dialog.dismiss();
                }
            });


            dialog.show();

        }

    }


}
