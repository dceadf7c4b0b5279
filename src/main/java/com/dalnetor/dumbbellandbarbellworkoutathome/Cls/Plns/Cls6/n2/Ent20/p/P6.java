/*
 * Runs one timed exercise screen: it plays an exercise GIF from assets and counts down 40 seconds
 * on a text view and a progress bar. When the count ends it whistles and/or speaks the exercise
 * name, as the default preferences allow, then starts M6. Pause, info, share, close and back stop
 * the GIF and set isPaused, so the running timer cancels itself on its next tick while
 * timeRemaining keeps the last value. The continue button builds a new timer from timeRemaining,
 * and onStop and onStart use resumeOnStart to pause and later resume a timer that was running when
 * the screen was hidden. Ads load only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent20.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent20.Clase6Nivel2Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent20.DialogInfoClases6Nivel2Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent20.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent20.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * State is shared by onCreate's listeners, both timer instances, the close dialog and the
 * lifecycle callbacks, so each of them reads and writes the same pause and cancel flags.
 */
public class P6 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * Seconds for the whole exercise. It is also the divisor for progress, so the bar is always
     * scaled against the full 40 seconds, even for a resumed timer.
     */
    private int duration;
    /**
     * Set by every action that stops the timer. A running timer checks it on each tick and cancels
     * itself when it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves for another screen. Unlike isPaused, no button here clears it
     * except continue.
     */
    private boolean isCanceled = false; //was this canceled?
    /**
     * Updated only by ticks that pass the pause and cancel check, and still 0 before the first
     * such tick. Continue restarts from this value.
     */
    private long timeRemaining = 0;//time remaining on counter
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was actually running, so onStart knows whether to resume
     * automatically.
     */
    private boolean resumeOnStart = false;

    //my ads device id
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Only ejer11 to ejer15 are looked up in onCreate, and all five are hidden there.
     */
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;

    /**
     * ejercicio0Name is spoken when the user moves back. ejercicioName is the title and is spoken
     * on finish and on moving forward.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Mode 0 is Context.MODE_PRIVATE, and each call returns the same named preference file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, which every caller here treats as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    /**
     * commit() writes synchronously and returns a success flag, which this method ignores.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases=findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing here lets the timer stop on its next tick with timeRemaining kept.
                // Nothing resumes it automatically; the continue button must be pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases6Nivel2Entreno20 dialogSound=new DialogInfoClases6Nivel2Entreno20(P6.this);
            }
        });

        ejercicio0Name= getResources().getString(R.string.z63);
        ejercicioName= getResources().getString(R.string.z49);
        ejercicioDesc= getResources().getString(R.string.Desc_z49);
        ejercicioGif="z49.gif";
        ejercicioVideo="P7nsub4t6AE";

        ejer11= findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12= findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13= findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14= findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15= findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView textViewTitle= findViewById(R.id.titulo);
        textViewTitle.setText(ejercicioName);

        gifImageView =  findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into a byte array before it is handed to the view. On an
            // IOException the animation is simply not started.
            InputStream inputStream= getAssets().open(ejercicioGif);
            byte[] Bytes=IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(Bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //cambiar color rojo a ejericio de la lista
        ImageView ejer6= findViewById(R.id.ejer6);
        // Highlights this exercise's slot in the list with the red tint.
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen= findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        //detalle del ejercicio
        final String titu=ejercicioName;
        final String des=ejercicioDesc;
        final String g=ejercicioGif;
        final String v=ejercicioVideo;

        LinearLayout info =  findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pausing before opening the detail screen means onStop sees isPaused already
                // true. resumeOnStart therefore stays false, and the countdown waits for continue
                // when the user returns.
                Intent intent= new Intent(P6.this, DetailActCls.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif",g);
                intent.putExtra("video",v);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true; the nested biyearly and yearly
        // checks only set GONE again. When the monthly flag is false, the banner ad is loaded.
        boolean monthlyprfvalue=getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if(monthlyprfvalue){
            mBottomBanner.setVisibility(View.GONE);

            boolean biyearlyprfvalue = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(biyearlyprfvalue){
                mBottomBanner.setVisibility(View.GONE);

                boolean yearlyprfvalue=getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if(yearlyprfvalue){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        final TextView pausa= findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 40 seconds, which becomes 40000 ms below.
        duration = Integer.parseInt("40");

        progressBar =  findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains from the opposite side as progress
        // falls.
        progressBar.setRotation(180);

        textView =  findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised before the timer starts, so speech can be queued from onFinish and the
        // buttons.
        ttsManager.init(P6.this);

        // Multiplied as int and then widened: 40 * 1000 = 40000 ms, ticking every 100 ms.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A tick that finds the screen paused or canceled stops this timer instead of
                // updating the display.
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms gives
                    // 50 and 399 ms gives 0. The text shows whole seconds rounded down, so 39999
                    // ms displays 39.
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else{
                    cancel();
                }
            }

            public void onFinish() {

                //sound
                boolean pito = sharedPref.getBoolean("pito",true);
                if(pito){
                    SoundPool.playWhistle(getApplicationContext());
                }

                //voz ttsManager.
                boolean voz = sharedPref.getBoolean("voz",true);
                if(voz){
                    String textSpeak= ejercicioName;
                    ttsManager.initQueue(textSpeak);
                }

                progressBar.setProgress(0);

                //pass on to the next exercise
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task, so M6 is
                // not stacked on earlier screens.
                finishAffinity();
            }
        }.start();

        ImageView buttonsalir= findViewById(R.id.buttonClose);
        buttonsalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the confirm-exit dialog, then pauses the countdown behind it.
                DialogCerrarRutina dialogCerrarRutina=new DialogCerrarRutina(P6.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir= findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text store link through the system chooser, with the countdown
                // paused while the chooser is open.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ///continuar
        ImageView continuar= findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //voz ttsManager.
                boolean voz = sharedPref.getBoolean("voz",true);
                if(voz){
                    // Speaks the resume phrase before the timer restarts.
                    String textSpeak= getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textSpeak);
                }

                gifImageView.startAnimation();

                // Both flags are cleared so the new timer's ticks pass their check. This also
                // undoes the cancel set by the close dialog.
                isPaused = false;
                isCanceled = false;

                // Restarts from the last recorded remaining time, not from the full duration.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;

                // restart timer from the remaining time after pause
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divides by the full duration, so a resume at 20000 ms shows
                            // 50, the same level the bar had when paused.
                            int progress = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else{
                            cancel();
                        }
                    }

                    // Does the same as the first timer's finish: sound, speech, reset the bar,
                    // then start M6 and finish the task's activities.
                    public void onFinish() {

                        //voz ttsManager.
                        boolean pito = sharedPref.getBoolean("pito",true);
                        if(pito){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textSpeak= ejercicioName;
                            ttsManager.initQueue(textSpeak);
                        }

                        progressBar.setProgress(0);
                        //go to next exercise
                        Intent intent = new Intent(P6.this, M6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausar= findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                // Only sets the flag. The timer stops itself on its next tick, and timeRemaining
                // keeps the value from the last accepted tick.
                isPaused = true;

                //voz ttsManager.
                boolean voz = sharedPref.getBoolean("voz",true);
                if(voz){
                    String textSpeak= getResources().getString(R.string.sn_pause);;
                    ttsManager.initQueue(textSpeak);
                }

            }
        });

        ImageView preRutina1nivel1entreno1= findViewById(R.id.left);
        preRutina1nivel1entreno1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so the current timer cancels on its next tick and onStop does
                // not arm an automatic resume. Only this activity is finished before M5 opens.
                isPaused = true;
                isCanceled = true;

                //voz ttsManager.
                boolean voz = sharedPref.getBoolean("voz",true);
                if(voz){
                    String textSpeak= ejercicio0Name;
                    ttsManager.initQueue(textSpeak);
                }

                Intent intent = new Intent(P6.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView sigRutina1nivel1entreno1= findViewById(R.id.right);
        sigRutina1nivel1entreno1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same stop sequence as the left button, but it announces this exercise's name and
                // opens M6.
                isPaused = true;
                isCanceled = true;

                //voz ttsManager.
                boolean voz = sharedPref.getBoolean("voz",true);
                if(voz){
                    String textSpeak= ejercicioName;
                    ttsManager.initQueue(textSpeak);
                }

                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The listener reloads after each close, so a later show() has a fresh request behind it.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load, so the close dialog can show an ad later.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // resume the exercise animation when the screen starts
        gifImageView.startAnimation();
        if (resumeOnStart) {
            // Cleared before the click, so the continue handler runs only once per stop/start
            // cycle.
            resumeOnStart = false;
            // Reuses the continue handler, which speaks the resume phrase and builds a new timer
            // from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The timer is paused and marked for resume only if it was running. A countdown the user
        // paused stays paused after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is always set in onCreate, before any onStop can run.
            countDownTimer.cancel();
        }
        // stop the exercise animation when not visible
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the confirm-exit dialog and pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina=new DialogCerrarRutina(P6.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }


    private void requestNewInterstitial() {
        // Marks this device as a test device in the request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // The listener callbacks are empty, so banner events do not change the screen.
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
        // The banner is forwarded the activity's resume, pause and destroy, guarded against null.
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

    //DIALOG CERRAR RUTINA

    private class DialogCerrarRutina {

        /**
         * The constructor builds and shows the dialog at once; callers keep no reference to use
         * afterwards.
         */
        private DialogCerrarRutina(Context context) {
            //IMPLEMENTANDO EL DIALOG
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show without the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

            //CERRAR EL DIALOG
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the dialog leaves the countdown paused until continue is pressed.
                    dialog.dismiss();
                }
            });

            //SALIR
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The task's activities are finished before the plan screen opens, so the
                    // exercise screens are cleared away.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno20.class);
                    startActivity(intent);

                    //Check subscription state from SharedPreferences
                    boolean monthlyprfvalue=getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if(monthlyprfvalue){

                        boolean biyearlyprfvalue = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if(biyearlyprfvalue){

                            boolean yearlyprfvalue=getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            if(yearlyprfvalue){

                            }
                        }
                    }else{
                        // The interstitial is shown only when the monthly flag is false, the same
                        // condition that loads the banner.
                        mInterstitialAd.show();
                    }

                    // Marks the countdown canceled so the timer stops on its next tick and onStop
                    // does not arm a resume.
                    isCanceled = true;
                }
            });

            //CONTINUAR
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; the countdown stays paused until the continue
                    // button is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
