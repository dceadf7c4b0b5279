/*
 * Runs one timed exercise screen. It shows the exercise title, loops a GIF read from the app
 * assets and hides the eight unused ejer icons. It then counts down 30 seconds with a progress
 * bar. When the countdown ends it can whistle and speak the exercise name, then opens M3 and
 * clears the task. Pause, resume, skip and close all work through the shared isPaused and
 * isCanceled flags, which every timer tick checks. A resume builds a new timer from timeRemaining.
 * onStop and onStart use resumeOnStart to carry a running countdown across the screen going to the
 * background. A banner ad appears unless the subscription flags stored in PREF_FILE mark a plan as
 * active.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C2.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C2.C2Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C2.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C2.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {

    /**
     * Speaks cues and exercise names; each call reads the "voz" setting first.
     */
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds, parsed from the "30" string in onCreate; it is also the divisor
     * when scaling millis to progress.
     */
    private int duration;
    /**
     * True while the countdown must not run; the next tick of the live timer sees it and cancels
     * that timer.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen (skip or exit), so ticks stop and onStop does not arm an
     * automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Millis left at the most recent tick; the continue button starts its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;
    private GifImageView gifImageView;


    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    private AdView mBottomBanner;

    /* AdMob test device */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    /* Preference file holding the subscription state */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Get the value from the Preference if the item to be checked is already subscribed
     * */
    public boolean getSubscribeItemValueFromPref(String preKey) {
        // A key that was never saved reads as false, which counts as not subscribed.
        boolean valueToReturn = getPreferenceObject().getBoolean(preKey, false);
        return valueToReturn;
    }

    /**
     * Save the value into the Preference if the item to be subscribed
     * */
    public void saveSubscribeItemValueToPref(String preKey,
                                             boolean valueToSave) {
        // commit() writes synchronously on the calling thread; its success result is ignored.
        getPreferenceEditObject().putBoolean(preKey, valueToSave).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait; the layout is used only in that orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.est_37);
        ejercicioName = getResources().getString(R.string.est_38);
        ejercicioDesc = getResources().getString(R.string.Desc_est_38);
        ejercicioGif = "est_38.gif";
        ejercicioVideo = "3HSs4HsqyOk";


        // All eight views are looked up and hidden one by one, so this screen shows only the icons
        // that are not in this list.
        ejer8 = findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream;
        // On an IOException the GIF stays empty and the screen still works without the animation.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }


        // Tints the ejer3 icon red with SRC_IN, so only its shape takes the color.
        ImageView imagen = findViewById(R.id.ejer3);
        imagen.setImageResource(R.drawable.ic_ejercicios);
        imagen.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.est_clases_02);

        // Final copies fix these values as they are now, for the info listener to send as extras.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown and the GIF. Because isPaused is already
        // true when onStop runs, no automatic resume is armed; the user must press continue after
        // coming back.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent infoIntent = new Intent(P3.this, DetailActCls.class);
                infoIntent.putExtra("titulo", titulo1);
                infoIntent.putExtra("desc", desc);
                infoIntent.putExtra("gif", gif);
                infoIntent.putExtra("video", video);
                startActivity(infoIntent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // any active subscription hides the ads
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else{
            //Show Adverts since no subscription is active
            setUpBottomBanner();
        }

        TextView descanso = findViewById(R.id.textPausa);
        descanso.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The 30 fixed here makes the total 1 × 1000 × 30 = 30000 ms in the timer below.
        String notification_rounds = "30";
        duration = Integer.parseInt(notification_rounds);


        progressBar = findViewById(R.id.progressBar);
        // Turning the bar half a turn makes it drain toward the opposite end from its default
        // direction.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P3.this);

        int counterTime = 1;

        // Total length is counterTime × 1000 × duration milliseconds, with a tick every 100 ms.
        countDownTimer = new CountDownTimer(counterTime * 1000 * duration, 100){

            public void onTick(long millisUntilFinished) {
                // The pause button works through this check: the timer cancels itself on its next
                // tick, up to 100 ms after the flag is set, and is never restarted.
                if(isPaused || isCanceled){
                    cancel();
                    return;
                }

                // Integer division truncates, so 15400 ms left shows 15.
                textView.setText(String.valueOf(millisUntilFinished / 1000));

                // Scales millis to 0–100: 30000 / (10 × 30) = 100 at the start, and 15000 ms gives
                // 50.
                int progress = (int) (millisUntilFinished / (10 * duration));
                progressBar.setProgress(progress);

                // Update remaining time
                timeRemaining = millisUntilFinished;


            }
            // Runs only if no tick cancelled the timer first; "pito" and "voz" default to true
            // when never set.
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());}
                if (sharedPref.getBoolean("voz", true)) {
                    String speakthis2 = ejercicioName;
                    ttsManager.initQueue(speakthis2);}


                progressBar.setProgress(0);

                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so back from M3 does not return here.
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        }.start();



        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog object builds and shows itself in its constructor. The timer is
                // paused right after, so it stays stopped whether the dialog is dismissed or the
                // user leaves.
                new DialogCerrarRutina(P3.this);

                gifImageView.stopAnimation();
                isPaused=true;

            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;

                // Plain-text ACTION_SEND through a chooser. The countdown stays paused afterwards,
                // and since isPaused is set first, onStop does not arm a resume.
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
            public void onClick(View view) {

                // Speaks the continue cue before the restart; it is also spoken when onStart
                // triggers this click.
                if (sharedPref.getBoolean("voz", true)) {
                   String  speakthis = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speakthis); }

                // Both flags are cleared before the new timer starts, or its first tick would
                // cancel it at once.
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled = false;
                // If no tick has run yet, timeRemaining is still 0 and the new timer starts with
                // no time left.
                long tiempo = timeRemaining;
                // Resuming cancels the paused timer and builds a fresh one from the last tick's
                // remaining time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the first timer. It keeps dividing by 10 × duration, so
                // progress still reflects the full 30 seconds: 12000 ms left gives 40.
                countDownTimer = new CountDownTimer(tiempo, 100){
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled){
                            cancel();
                            return;
                        }
                        textView.setText(String.valueOf(millisUntilFinished / 1000));

                        int progress = (int) (millisUntilFinished / (10 * duration));
                        progressBar.setProgress(progress);

                        // Update remaining time
                        timeRemaining = millisUntilFinished;


                    }
                    // Like the first timer's finish, this one follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {


                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());}
                        if (sharedPref.getBoolean("voz", true)) {
                            String speakthis2 = ejercicioName;
                            ttsManager.initQueue(speakthis2); }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P3.this, M3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        // Pausing only sets the flag; the running timer stops itself within the next 100 ms tick.
        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                if (sharedPref.getBoolean("voz", true)) {
                   String  speakthis = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speakthis); }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the current timer stops and onStop will not schedule a
                // resume while M2 opens.
                isPaused=true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks ejercicio0Name, the name loaded from est_37, before switching to M2.
                    String	speakthis = ejercicio0Name;
                    ttsManager.initQueue(speakthis); }

                Intent intent = new Intent(P3.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish removes only this screen, unlike the finishAffinity used when the
                // countdown ends.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips ahead to M3 in the same way the left arrow goes to M2, speaking this
                // screen's exercise name.
                isPaused=true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speakthis1 = ejercicioName;
                    ttsManager.initQueue(speakthis1); }

                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });






    }

    @Override
    protected void onStart() {
        super.onStart();

        // Also runs on first launch, when resumeOnStart is still false, so only the GIF restarts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue button, which rebuilds the timer from timeRemaining and clears
            // both flags.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running gets resumed on return. Screens paused by the
        // user or left through skip or exit stay as they were.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly instead of through a tick, so no tick can run after the screen is
            // hidden.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }



    /**
     * Back does not leave at once; it opens the exit dialog and pauses, as the close button does.
     */
    @Override
    public void onBackPressed() {
        // Ask before leaving the routine and pause it meanwhile
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused=true;
    }




    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before loading the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice((DEVICE_ID)).build();
        mBottomBanner.loadAd(adRequest);
        // Set Listener to check the status of banner loading.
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
        // The banner is forwarded these lifecycle calls even when it was hidden for subscribers.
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
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }



    /**
     * Used for its side effect only: creating an instance shows the dialog, and no reference is
     * kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog is also dismissed by back or an outside touch; like the close
            // icon, that leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrarDialog = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrarDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before finish, so the paused timer cannot restart and
                    // onStop arms no resume; then C2Act opens.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), C2Act.class);
                    startActivity(intent);

                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses the dialog; the countdown resumes when the user presses the
                    // screen's continue button.
                    dialog.dismiss();


                }
            });

            dialog.show();
        }


    }






}
