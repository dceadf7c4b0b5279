/*
 * Runs one timed exercise step of a workout sequence. onCreate fills the screen with the exercise
 * title, an animated GIF read from assets and an optional banner ad, then starts a 10-second
 * countdown that updates a seconds label and a progress bar. The flags isPaused and isCanceled are
 * shared by every button handler and by the tick callback, which cancels its own timer on the
 * first tick after either flag is set; timeRemaining keeps the last ticked value so the continue
 * button can rebuild the timer from there. When the countdown finishes, or an arrow is pressed,
 * optional whistle and voice cues play and a neighbouring step screen opens. onStop and onStart
 * suspend and resume a running countdown while the activity is hidden.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent10.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent10.Clase6Nivel3Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent10.DialogInfoClases6Nivel3Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent10.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent10.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {

    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Set by pause, info, share, close and back; a running timer sees it on its next tick and
     * cancels itself. Only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen; it stops the tick callback and keeps onStop from scheduling a
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last live tick; it is the start value for the timer rebuilt by the
     * continue button.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was running, so onStart resumes just that case.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioName;
    String ejercicioVideo;

    /**
     * Holds the subscription flags; the whistle and voice settings live in the default preferences
     * instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * preference
     */

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key never stored, so with no saved flag the banner is loaded.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);




        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing here stops the timer on its next tick; it restarts only through the
                // continue button.
                gifImageView.stopAnimation();
                isPaused = true ;
                new DialogInfoClases6Nivel3Entreno10(P7.this);
            }
        });

        // ejercicio0Name is spoken when stepping back to M6; ejercicioName titles this screen and
        // is spoken when moving on to M7.
        ejercicio0Name = getResources().getString(R.string.z73);
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";

        TextView t0 = (TextView) findViewById(R.id.titulo);
        t0.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory; on IOException the view is left without an image and
        // nothing is reported.
        try {
            // get input stream
            InputStream ims = getAssets().open(ejercicioGif);
            // load image as bytes
            byte[] bytes = IOUtils.toByteArray(ims);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        }
        catch(IOException ex) { }


        ImageView imageView = (ImageView) findViewById(R.id.ejer7);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);


        ImageView imageViewBACK = (ImageView) findViewById(R.id.image);
        imageViewBACK.setImageResource(R.drawable.clases_06);


        // Final copies captured by the listener below and sent as the "titulo", "desc", "gif" and
        // "video" extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout j = (LinearLayout) findViewById(R.id.info);
        j.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                gifImageView.stopAnimation();
                isPaused = true ;
                Intent intent = new Intent(P7.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });





        /**
         * Ads
         */

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);



        // The banner is hidden whenever the monthly flag is true; the nested checks only set GONE
        // again. If the monthly flag is false the ad loads whatever the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }


        TextView t = (TextView) findViewById(R.id.textPausa);
        t.setText(R.string.preparate);


        // Settings "pito" (whistle) and "voz" (voice) are read from here, each defaulting to true
        // when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String d = "10";

        // Countdown length in seconds; it also scales the progress value in each tick.
        duration = Integer.parseInt(d);
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar runs in the opposite direction as it drains.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(this);

        // This holds milliseconds: 10 × 1000 = 10,000 ms for the countdown.
        long millisInFuture = duration * 1000;


        // Kept in countDownTimer so onStop and the continue button can cancel this instance.
        countDownTimer = new CountDownTimer((millisInFuture), 100) {

            public void onTick(long millisUntilFinished) {

                if(!isPaused) {
                    if(!isCanceled) {
                        // Integer division truncates: 9,950 ms shows "9", and the last second
                        // shows "0".
                        String value = String.valueOf((millisUntilFinished / 1000));
                        textView.setText(value);
                        // The divisor is 10 × 10 = 100, so 10,000 ms gives 100 and 5,000 ms gives
                        // 50; progress falls from 100 toward 0.
                        int setTime = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(setTime);
                        // Only live ticks store the value, so after a pause it holds the last
                        // number shown.
                        timeRemaining = millisUntilFinished;
                    } else {
                        // The timer cancels itself from inside its own callback once a flag is
                        // set.
                        this.cancel();
                    }
                }else {
                    this.cancel();
                }

            }

            public void onFinish() {
                if (sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String s2 = ejercicioName;
                    ttsManager.initQueue(s2);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task with the
                // same affinity, so backing out of M7 does not return to earlier steps.
                finishAffinity();

            }
        }.start();




        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the dialog without leaving keeps the countdown paused.
                new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true ;
            }
        });




        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true ;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String url = "https://play.google.com/store/apps/details?id=" + "com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, url);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });




        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks a resume cue when voice is enabled.
                if (sharedPref.getBoolean("voz", true)){
                    String s2 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(s2);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels the original timer and starts a new one from the time recorded at the
                // last tick before the pause.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Callbacks match the first timer, so finishing after a resume also moves to M7
                // and clears the task the same way.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {

                        if(!isPaused) {
                            if(!isCanceled) {
                                String value = String.valueOf((millisUntilFinished / 1000));
                                textView.setText(value);
                                int setTime = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(setTime);
                                timeRemaining = millisUntilFinished;
                            } else {
                                this.cancel();
                            }
                        }else {
                            this.cancel();
                        }

                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito",true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String s2 = ejercicioName;
                            ttsManager.initQueue(s2);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P7.this, M7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });





        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // isCanceled stays false, so onStop sees a paused timer and does not schedule a
                // resume; the workout stays paused after returning.
                isPaused = true ;
                if (sharedPref.getBoolean("voz", true)){
                    String s2 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s2);
                }
            }
        });




        ImageView izquierda = findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Both flags stop the running timer on its next tick and keep onStop from marking
                // a resume. finish() is used here, so earlier activities stay in the task.
                isPaused = true ;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String s2 = ejercicio0Name;
                    ttsManager.initQueue(s2);
                }
                Intent intent = new Intent(P7.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });




        ImageView derecha = findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                isPaused = true ;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String s2 = ejercicioName;
                    ttsManager.initQueue(s2);
                }
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });




    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the activity becomes visible, including the first start.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue handler, which rebuilds the timer from timeRemaining
            // and plays the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; it is cancelled at once instead of
        // waiting for the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    /**
     * super is not called, so back never leaves directly; it pauses and asks for confirmation.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(P7.this);
        gifImageView.stopAnimation();
        isPaused = true ;
    }



    /**
     * Builds and shows the dialog in its constructor; no reference to the instance is kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap also dismisses the dialog, leaving the countdown paused.
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);



            ImageView buttonCerrar =  dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir =  dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar =  dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stops the timer on its next tick and keeps onStop from scheduling a resume.
                    isCanceled = true;

                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno10.class);
                    finish(); // FINALIZAS ESTA ACTIVIDAD PARA QUE YA NO SE PUEDA VOLVER
                    startActivity(intent);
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

    /* ################
       ### Advertise ### - - - - - - - - - - - - - - - - - - - - - - - - -
       ################ */

    /**
     * ADS with Google
     */

    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events have no effect.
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
        // mBottomBanner comes from findViewById; the null check guards these lifecycle calls if it
        // is null. The ad is paused while the activity is in the background and resumed here.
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
        // Destroys the ad view along with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
