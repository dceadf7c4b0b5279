/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title, image and
 * looping GIF, counts down 40 seconds on a text label and a progress bar, and then replaces itself
 * with the next screen. Pausing works through the isPaused and isCanceled flags: every tick checks
 * them before it updates the views, and the continue button builds a fresh timer from
 * timeRemaining. The previous and next buttons set both flags before leaving, so a running timer
 * stops itself. Spoken cues and a whistle depend on default preferences, while subscription flags
 * in a separate preference file decide whether the banner and interstitial ads load.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent2.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent2.Clase6Nivel2Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent2.DialogInfoClases6Nivel2Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent2.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent2.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {

    //REGISTER TEST DEVICE
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Private-mode (0) preference file that holds the subscription flags, kept apart from the
     * default preferences that hold the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(M5.PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(M5.PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the flag was never stored, so a fresh install counts as unsubscribed and
     * gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return M5.this.getPreferenceObject().getBoolean(item, false);
    }
    /**
     * commit() writes synchronously and reports whether the write succeeded.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        M5.this.getPreferenceEditObject().putBoolean(item, value).commit();
    }

    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Total countdown length in whole seconds, also used as the divisor in the progress formula.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; the continue button restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so that onStart can resume it.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Setting isPaused does not stop the timer at once: its next tick sees the flag
                // and cancels it, and only the continue button starts it again.
                isPaused = true;
                DialogInfoClases6Nivel2Entreno2 dialogoPro = new DialogInfoClases6Nivel2Entreno2(M5.this);
            }
        });

        //Clase Ejercicio
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        // Asset name that is loaded below into the GIF view.
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z73);

        int id = R.drawable.clases_06;
        ImageView imageView = (ImageView)findViewById(R.id.image);
        imageView.setImageResource(id);
        TextView textViewclase = (TextView)findViewById(R.id.titulo);
        textViewclase.setText(ejercicioName);

        //Ejercicio
        gifImageView = findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            // The whole GIF is read into memory because the view takes raw bytes; a missing asset
            // throws IOException, which is swallowed, so the view stays blank and never animates.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        //Ejercicios usados en esta rutina
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        ImageView imageViewEjer5 = (ImageView)findViewById(R.id.ejer5);
        imageViewEjer5.setImageResource(R.drawable.ic_tool_8);

        LinearLayout Info = findViewById(R.id.info);
        Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the title, description, GIF asset name and video id
                // under these four keys.
                Intent intent11 = new Intent(M5.this, DetailActCls.class);
                intent11.putExtra("titulo",titulo);
                intent11.putExtra("desc",desc);
                intent11.putExtra("gif",gif);
                intent11.putExtra("video",video);
                M5.this.startActivity(intent11);                                        }
        });

        // Hides the five equipment icon slots that this exercise does not use.
        ImageView imageViewWidthEquipEjer5 = (ImageView)findViewById(R.id.ejer11);
        imageViewWidthEquipEjer5.setVisibility(View.GONE);

        ImageView imageViewWidthEquipEjer6 = (ImageView)findViewById(R.id.ejer12);
        imageViewWidthEquipEjer6.setVisibility(View.GONE);

        ImageView imageViewWidthEquipEjer7 = (ImageView)findViewById(R.id.ejer13);
        imageViewWidthEquipEjer7.setVisibility(View.GONE);

        ImageView imageViewWidthEquipEjer8 = (ImageView)findViewById(R.id.ejer14);
        imageViewWidthEquipEjer8.setVisibility(View.GONE);

        ImageView imageViewWidthEquipEjer9 = (ImageView)findViewById(R.id.ejer15);
        imageViewWidthEquipEjer9.setVisibility(View.GONE);

        //Cronometro Settings
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String value = "40";
        // The duration is fixed at 40 seconds by parsing a literal; sharedPref is read here only
        // for the voz and pito flags.
        duration = Integer.parseInt(value);

        //AdMobRevmovemobile
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden only when the monthly flag is true. The nested biyearly and yearly
        // checks just repeat GONE, so when monthly is false the banner loads whatever the other
        // two flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);}
            }else{}
        }else{
            setUpBottomBanner();
        }

        //Continuar
        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Any earlier timer is cancelled first, so two timers never write to the same
                // views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs for the time left with a 100 ms tick; for example, a pause at
                // 23400 ms restarts with 23400 ms.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled){
                            // Integer division truncates, so 39999 ms shows as 39.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is a share of the full run on a 0 to 100 scale: with
                            // duration 40 the divisor is 400, so 20000 ms gives 50 and 40000 ms
                            // gives 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A pause takes effect on the next tick, up to 100 ms later, when the
                            // timer cancels itself; timeRemaining keeps the last value shown.
                            cancel();
                        }
                    }

                    public void onFinish() { onCountdownFinish();
                    }
                }.start();

                // voz defaults to true, so the cue is spoken unless the setting was turned off.
                if(sharedPref.getBoolean("voz", true) == true){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        //Pause
        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true) == true){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // The timer is not cancelled here; it stops itself on its next tick once this flag
                // is set.
                isPaused = true;
            }
        });

        //Anterior
        ImageView anterior = (ImageView)findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes a running timer cancel itself on its next tick, after
                // this screen has moved on.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true) == true){
                    String text = getResources().getString(R.string.pausa);
                    String txt = ejercicioName;
                    ttsManager.initQueue(text+txt);
                }
                // Opens the previous screen, and passes 0, 0 to overridePendingTransition so the
                // swap has no animation.
                Intent intent11 = new Intent(M5.this, P5.class);
                M5.this.startActivity(intent11);
                M5.this.overridePendingTransition(0, 0);
                M5.this.finish();
            }
        });

        //Siguiente
        ImageView siguiente = (ImageView)findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true) == true){
                    String text = getResources().getString(R.string.pausa);
                    String txt = ejercicioNext;
                    ttsManager.initQueue(text+txt);
                }
                // Opens the next screen in the same way that onCountdownFinish does when the time
                // runs out.
                Intent intent11 = new Intent(M5.this, P6.class);
                M5.this.startActivity(intent11);
                M5.this.overridePendingTransition(0, 0);
                M5.this.finish();
            }
        });

        //Dialog Cerrar Rutina
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor, so the reference is never kept.
                DialogCerrarRutina dialogoCerrar = new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text store link through the system chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + "com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        //Cronometro
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A 180-degree rotation mirrors the bar, so it empties from the other side as the progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //TTS Crear
        ttsManager = new TTSManager();
        // Listeners set above use ttsManager, but they can only fire after onCreate returns, by
        // which time it has been created here.
        ttsManager.init(this);

        //"Countdown" Timer
        long millisInFuture = duration * 1000;
        // The first run starts at once with 40 * 1000 = 40000 ms; its tick body is the same as the
        // one in the continue button's timer.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled){
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // The interstitial is loaded here and loaded again each time it closes, so a later exit
        // can show it.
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
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick goes through the continue path, so the countdown restarts from
            // timeRemaining and the resume cue is spoken when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is marked for resume, so a screen the user paused stays paused when
        // the user comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the exit dialog and pauses, like the close
        // button.
        DialogCerrarRutina dialogoCerrar = new DialogCerrarRutina(M5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when a timer reaches zero. It clears the bar, plays the whistle and announces the next
     * exercise, as allowed by the pito and voz flags, then replaces this screen with P6 without
     * animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito", true) == true){
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true) == true){
            String text = getResources().getString(R.string.pausa);
            String txt = ejercicioNext;
            ttsManager.initQueue(text+txt);
        }
        Intent intent11 = new Intent(M5.this, P6.class);
        M5.this.startActivity(intent11);
        M5.this.overridePendingTransition(0, 0);
        M5.this.finish();
    }

    private void setUpBottomBanner(){
        // Requests carry DEVICE_ID as a test device, the same as the interstitial requests.
        final AdRequest adRequest = new AdRequest.Builder()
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
    public void onResume(){
        super.onResume();
        // Forwards the activity lifecycle to the banner, so it pauses and resumes with the screen
        // and is released in onDestroy.
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit confirmation entirely in its constructor; an instance holds no
     * state of its own.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, back or an outside tap dismisses it like the close
            // icon and leaves the workout paused.
            dialog.setCancelable(true);

            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView viewCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            viewCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // finishAffinity closes this activity and those below it in the same affinity,
                    // then the routine's overview screen is started.
                    finishAffinity();
                    Intent intent11 = new Intent(getApplicationContext(), Clase6Nivel2Entreno2.class);
                    M5.this.startActivity(intent11);
                    // The interstitial shows only when the monthly flag is false, the same rule
                    // that decides the banner in onCreate.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){ }
                        }else{}
                    }else{
                        mInterstitialAd.show();}
                    // Marks the timer as canceled so its next tick cancels it instead of running
                    // on into onCountdownFinish.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses the dialog; the countdown stays paused until the on-screen
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Builds the same test-device request as the banner; it runs once at startup and again after
     * each interstitial closes.
     */
    private void requestNewInterstitial(){
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
