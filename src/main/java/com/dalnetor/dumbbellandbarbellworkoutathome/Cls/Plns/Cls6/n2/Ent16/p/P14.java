/*
 * Runs one timed exercise step of a workout. It shows the exercise title and an animated GIF from
 * assets, counts down 40 seconds on a text label and a progress bar, and on completion plays
 * optional whistle and speech cues, opens M14 and finishes this activity with its affinity. Pause,
 * info, share, close and back only set isPaused; the running CountDownTimer cancels itself on its
 * next tick, and the continue control later builds a fresh timer from timeRemaining. Left and
 * right controls jump to M13 or M14. Subscription flags in "MyPrfDB" decide the banner and exit
 * interstitial, while cue switches come from the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.Clase6Nivel2Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.DialogInfoClases6Nivel2Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P14 extends AppCompatActivity {
    /**
     * Default shared preferences holding the "pito" and "voz" switches, read fresh at every cue;
     * both count as true when never stored.
     */
    private SharedPreferences sharedPref;
    /**
     * A file separate from the default preferences, holding subscription booleans keyed by
     * SubsActivity ids; mode 0 makes it private to the app.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for a key never stored, so a fresh install counts as unsubscribed and gets
     * ads.
     */
    public boolean getSubscribeItemValueFromPref(String itemName){
        return getPreferenceObject().getBoolean(itemName,false);
    }
    /**
     * commit writes synchronously and returns a success flag that is ignored here.
     */
    public void saveSubscribeItemValueToPref(String itemName,boolean value){
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;

    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Exercise length in seconds; progress is computed as millis / (duration * 10), which maps the
     * full length to 100 and the end to 0.
     */
    private int duration;

    /**
     * Set by every control that halts the step; the live timer checks it on each tick and cancels
     * itself, so a pause takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the step (left, right, exit); it stops ticks like isPaused and keeps onStop
     * from scheduling an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by a running tick, used as the length of the timer rebuilt by
     * continue; it can lag the true remaining time by up to one tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so onStart knows to restart it once.
     */
    private boolean resumeOnStart = false;

    /**
     * Name spoken by the left control before opening M13.
     */
    String ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown stays paused after this dialog; nothing here resumes it, so the
                // user restarts it with the continue control.
                new DialogInfoClases6Nivel2Entreno16(P14.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z49);
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";

        TextView tvTitulo = findViewById(R.id.titulo);
        tvTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF into memory; a missing asset raises IOException, which is
            // swallowed, leaving the view empty while the timer still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        //Situation-Exercise
        ImageView ejercicio = findViewById(R.id.ejer14);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour with red.
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        //Info
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P14.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });


        mBottomBanner = (AdView)this.findViewById(R.id.av_bottom_banner);
        // Only a true monthly flag skips setUpBottomBanner; the nested biyearly and yearly checks
        // just repeat GONE, so a user with only biyearly or yearly stored still gets the banner
        // loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40, so the first timer runs 40000 ms.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn flipped and its fill runs from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Ticks every 100 ms. At 40000 ms left progress is 40000 / 400 = 100; at 20000 it is 50
        // and the label shows 20; integer division truncates, so 39950 shows 39.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled){
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else {
                    // Self-cancel is the only way a pause stops this timer; timeRemaining keeps
                    // the last running tick's value.
                    this.cancel();
                }
            }

            public void onFinish() {
                //if my preferences stored pito as true - play finish whistle
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)){
                    String texto = ejercicioName;
                    // Speaks ejercicioName, the same name the right control announces before
                    // opening M14.
                    ttsManager.initQueue(texto);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task sharing
                // its affinity, so back cannot return to this step after M14 opens.
                P14.this.finishAffinity();
            }
        };
        countDownTimer.start();

        //Cerrar rutina
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit confirmation and pauses; dismissing the dialog with its close or
                // continue button leaves the countdown paused.
                new DialogCerrarRutina(P14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a fixed plain-text store link through the system chooser; the countdown
                // stays paused when the user comes back.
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
                //if my preferences stored voz as true - play weiter message
                if(sharedPref.getBoolean("voz", true)){
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
                // Both flags are cleared before the new timer starts, otherwise its first tick
                // would cancel it at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancelling any previous timer first stops two timers ticking together and both
                // firing onFinish when continue is pressed twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer's length is timeRemaining, but progress still divides by duration
                // * 10, so the bar continues instead of refilling: paused at 25000 ms, it resumes
                // at 25000 / 400 = 62.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {

                        if(!isPaused && !isCanceled){

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        }else {
                            this.cancel();
                        }
                    }

                    // Same completion steps as the first timer: cues, empty bar, open M14, finish
                    // with affinity.
                    public void onFinish() {

                        if(sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz", true)){
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P14.this, M14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        P14.this.finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });


        //Stop
        ImageView pau = findViewById(R.id.pausa);
        pau.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer object is kept; its next tick sees isPaused and cancels itself, and
                // continue builds a replacement.
                gifImageView.stopAnimation();
                isPaused = true;

                //if my preferences stored voz as true - play pause message
                if(sharedPref.getBoolean("voz", true)){
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });


        //BACK
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags stop any pending tick from running on, and isCanceled keeps onStop
                // from arming resumeOnStart while this activity closes.
                isPaused = true;
                isCanceled = true;

                //if my preferences stored voz as true - announce the previous exercise
                if(sharedPref.getBoolean("voz", true)){
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }
                Intent intent = new Intent(P14.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish closes only this activity, unlike the finishAffinity used when the
                // countdown completes.
                finish();
            }
        });

        //NEXT
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                //if my preferences stored voz as true - announce the next exercise
                if(sharedPref.getBoolean("voz", true)){
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // The close listener loads a new ad after each display, so one can be ready for the next
        // exit.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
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
        // Runs after onCreate as well as after each return to the foreground, restarting the GIF
        // each time.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue listener, so an automatic resume also speaks the continue cue
            // when voz is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running is marked for resume; one paused or cancelled by the
        // user stays stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly instead of waiting for a tick, so no tick runs while the activity
            // is not visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it shows the same exit confirmation and pauses, matching the
        // close control.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds and shows a borderless confirmation dialog from its constructor; callers keep no
     * reference. Close and continue only dismiss it, and salir ends the step.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialogCerrarRutima = new Dialog(context);
            dialogCerrarRutima.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogCerrarRutima.setCancelable(true);
            dialogCerrarRutima.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogCerrarRutima.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialogCerrarRutima.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialogCerrarRutima.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialogCerrarRutima.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogCerrarRutima.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ends this activity and its affinity group, then opens Clase6Nivel2Entreno16;
                    // the interstitial is shown only when the monthly flag is false.
                    finishAffinity();

                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno16.class));

                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
                    {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
                        {
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                            {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Set so the onStop that follows closing skips arming resumeOnStart.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogCerrarRutima.dismiss();
                }
            });

            dialogCerrarRutima.show();
        }
    }

    /**
     * Builds a request carrying DEVICE_ID as a test device and loads it into the banner; the
     * listener's callbacks do nothing.
     */
    private void setUpBottomBanner(){

        AdRequest adRequest = new AdRequest
                .Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){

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
        // The banner follows the activity lifecycle: resumed here, paused in onPause, destroyed in
        // onDestroy; the null check covers lifecycle calls before the banner is found.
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
     * Each call starts a fresh load; it runs once from onCreate and again after every ad close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest
                .Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
