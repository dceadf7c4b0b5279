/*
 * Runs one 60-second exercise step of a workout: it shows the exercise GIF, counts down on a text
 * view and a progress bar, and when time runs out it optionally whistles and speaks, then opens M7
 * and closes the activities below it in the task. The click handlers, the lifecycle methods and
 * the timer's tick callback share the isPaused and isCanceled flags. A running timer stops itself
 * on the first tick after either flag is set. The resume button then builds a new timer from
 * timeRemaining, the last value a tick recorded. onStop and onStart use the same path to pause the
 * countdown when the screen is hidden and resume it when it returns. A bottom banner ad is loaded
 * only when no monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.C7ActN2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.DialogInfoClases7Nivel2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {

    /**
     * ejercicio0Name is spoken by the back arrow, which leads to M6; ejercicioName is the title
     * and is spoken by the forward arrow and when the countdown finishes.
     */
    String ejercicioName, ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Once the countdown starts, either flag being true makes the timer cancel itself on its next
     * tick. isCanceled is set only when leaving the screen, and only the resume button clears both
     * flags.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;

    /**
     * Milliseconds left as of the last tick. It stays 0 until the first tick runs, so resuming
     * before any tick starts a timer of length zero.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it stopped a running countdown, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    public static final String PREF_FILE= "MyPrfDB"; //PREFERENCE FILE NAME
    public static final String DEVICE_ID ="YOUR_TEST_DEVICE_ID";

    /**
     * Subscription flags live in this separate private file (mode 0), not in the default
     * preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0); }
    private SharedPreferences.Editor getPreferenceEditObject() { return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit(); }

    public boolean getSubscribeItemValueFromPref(String subscribeItemId) {
        // An id that was never saved reads as false, so the user is treated as not subscribed.
        SharedPreferences pref = getPreferenceObject(); return pref.getBoolean(subscribeItemId, false); }
    public void saveSubscribeItemValueToPref(String subscribeItemId, boolean value)
    { SharedPreferences.Editor editor = getPreferenceEditObject(); editor.putBoolean(subscribeItemId,value); editor.commit();}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait before the layout is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Like the other buttons that leave the countdown, this stops the animation and
                // sets isPaused, so the timer halts and waits for the resume button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases7Nivel2(P7.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The asset is read fully into a byte array for the GIF view. An IOException is swallowed,
        // which leaves the view empty while the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView ejer = (ImageView)findViewById(R.id.ejer7);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image1 = (ImageView) findViewById(R.id.image);
        image1.setImageResource(R.drawable.clases_07);


        // These final copies are what the info click handler puts into the intent, under the
        // extras keys titulo, desc, gif and video for DetailActCls.
        final String titulo2= ejercicioName;
        final String desc2= ejercicioDesc;
        final String gif2= ejercicioGif;
        final String video2= ejercicioVideo;

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P7.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);
            }
        });


        mBottomBanner= (AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. If it is true, the banner is hidden whatever
        // the biyearly and yearly flags say. If it is false, the ad is loaded even when the other
        // two flags are true.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }


        TextView textPausa = findViewById(R.id.textPausa);
        String mTextPausa = getResources().getString(R.string.preparate);
        textPausa.setText(mTextPausa);


        // Sound settings come from the default preferences. The keys pito (whistle) and voz
        // (voice) both count as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String timer = "60";
        // duration is in seconds. It gives the timer length and also scales the progress value in
        // onTick.
        duration = Integer.parseInt(timer);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it empty the other way as the value falls.
        progressBar.setRotation(180); // Inverts clock
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Counter for x minute(s)
        final long future = duration * 1000;
        countDownTimer = new CountDownTimer(future, 100) {

            @Override
            public void onTick(long millis) {
                if(isPaused || isCanceled){
                    this.cancel();
                }
                else {
                    textView.setText(String.valueOf(millis / 1000));
                    // millis / (duration * 10) is the percentage of the 60 seconds still left. For
                    // example, 30000 / 600 = 50 and 60000 / 600 = 100.
                    int progress = (int) (millis / (duration * 10));
                    progressBar.setProgress(progress);
                    // Recording millis on every tick that is not paused gives the resume button
                    // its starting point.
                    timeRemaining = millis;
                }
            }

            @Override
            public void onFinish() {
                // The whistle and the spoken name both play before the next screen is launched.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so back from
                // M7 does not return to this step. The arrow buttons only call finish().
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The dialog is built and shown in its constructor. Pausing here keeps the
                // countdown stopped while it is open.
                new P7.DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });



        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Speaks the resume phrase only when voice is enabled, which is also the case when
                // onStart triggers this click.
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would cancel it at once.
                isPaused = false;
                isCanceled = false;
                long future = timeRemaining;
                // The old timer is cancelled first, so two timers never update the view together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This repeats the first timer's callbacks, but its length is whatever time was
                // left.
                countDownTimer = new CountDownTimer(future, 100) {

                    @Override
                    public void onTick(long millis) {
                        if(isPaused || isCanceled){
                            this.cancel();
                        }
                        else {
                            textView.setText(String.valueOf(millis / 1000));
                            int progress = (int) (millis / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millis;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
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

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer itself is stopped by its own next tick, which sees isPaused. The time
                // left stays in timeRemaining.
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });


        //Cambio de siguientes y anteriores ejercicios
        ImageView flechaAtras = (ImageView) findViewById(R.id.left);
        flechaAtras.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled, set together with isPaused, makes the timer cancel itself. onStop
                // then skips its auto-resume bookkeeping for this screen.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P7.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView FlechaAdelante = (ImageView) findViewById(R.id.right);
        FlechaAdelante.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    // The forward arrow speaks this exercise's own name, ejercicioName, before
                    // opening M7.
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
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
        // This also runs on the first start, when resumeOnStart is still false, so it only
        // restarts the animation.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the same click handler as the user's resume button, so the timer
            // restarts from timeRemaining and the voice cue may play.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets marked for auto-resume. One the user
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is cancelled directly here rather than on the next tick, since ticks
            // may not arrive while stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        new P7.DialogCerrarRutina (P7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * All the work happens in the constructor. The instance is not kept, and the buttons act on
     * the enclosing activity through its fields.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context mainActivity) {
            final Dialog dialog = new Dialog(mainActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can be dismissed with back or by touching outside it. Like the
            // close and continue buttons, that leaves isPaused set, so the countdown resumes only
            // through the resume button.
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled before finishing lets a still-running timer cancel
                    // itself, so it does not later launch M7.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent (getApplicationContext(), C7ActN2.class);
                    startActivity(intent);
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

    private void setUpBottomBanner() {
        // The request passes DEVICE_ID to addTestDevice before loading into the banner view.
        AdRequest mAdRequest= new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(mAdRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }});
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is looked up in onCreate before these callbacks run, but the null checks keep
        // each call guarded.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // The ad view is paused and resumed with the activity and destroyed with it.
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
}
