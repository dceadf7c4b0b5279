/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF from assets,
 * then counts down 40 seconds on a text label and progress bar. When the countdown ends it can
 * play a whistle and speak the exercise name, then opens M7 and closes this task's stack. The
 * pause, continue, info, share, close, previous and next controls all work through the shared
 * isPaused and isCanceled flags, which the timer checks on every 100 ms tick. Continuing builds a
 * new timer from timeRemaining. onStop and onStart use resumeOnStart to halt and later resume a
 * running countdown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent7.p;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent7.C4N3E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent7.DialogInfoClases4Nivel3Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent7.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent7.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {
    /**
     * Holds the subscription booleans, opened with mode 0 (MODE_PRIVATE). The "pito" and "voz"
     * sound settings are read from the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Registered as a test device on the banner's AdRequest in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Set by every control that halts the countdown. The timer does not stop at once; its next
     * tick sees the flag and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving this screen (left, right, or Salir in the exit dialog), so onStop does
     * not schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond value seen by a running tick. Continuar restarts the countdown from it. It
     * stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only after onStop has halted a countdown that was still running. onStart clears it.
     */
    private boolean resumeOnStart = false;

    /**
     * Spoken when the left control moves to M6. ejercicioName is spoken on finish and on the right
     * control.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    private AdView mBottomBanner;
    /**
     * Only ejer11 to ejer15 are looked up here, and onCreate hides each of them.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15; //Flechitas de ejercicios


    // Get Preference Object
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String subVariable){
        // Returns false for any key that was never saved.
        return getPreferenceObject().getBoolean(subVariable,false);
    }

    public void saveSubscribeItemValueToPref(String subVariable,boolean flag){
        // commit() writes synchronously; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(subVariable,flag).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking portrait means rotation cannot recreate the activity, which would run onCreate
        // again and start a fresh 40-second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfoClases=findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and pauses the countdown before the info dialog opens. Nothing
                // here resumes it; the user must press continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno7(P7.this);
            }
        });



        //Ejercicios
		ejercicio0Name = getResources().getString(R.string.z28);
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        // Must name a file in the app's assets; it is read in the try block below.
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";

        //Flechitas de ejercicios
        ejer11 =  findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 =  findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 =  findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 =  findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 =  findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF into memory. If the asset cannot be opened, the IOException is
            // caught, the view stays empty, and the rest of the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }


        ImageView ejercicio = findViewById(R.id.ejer7);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        // Tints the ejer7 marker with colorRojo in SRC_IN mode, so the icon's shape is filled with
        // that color.
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);


        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_04);


        // Pasa a la descicion del ejercicio
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // After this pause, onStop sees isPaused and leaves resumeOnStart false, so the
                // countdown stays paused on return.
                isPaused = true;

                Intent intent = new Intent(P7.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //AdMob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides. If it is true, the banner is hidden (the nested biyearly
        // and yearly checks only hide it again). If it is false, an ad is loaded whatever the
        // other flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        //Time Countdown
        final TextView preparate = findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationStr = "40";
        // Duration is in whole seconds; the fixed string gives 40.
        duration = Integer.parseInt(durationStr);
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees draws it mirrored, so it drains from the other end as the
        // progress value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 1000 * 40 = 40000 ms in total, with a tick every 100 ms.
        long totalTimeCountInMilliseconds = 1000 * duration;
        countDownTimer = new CountDownTimer(totalTimeCountInMilliseconds,100) {

            public void onTick(long leftTimeInMilliseconds) {

                // A pause takes effect here, up to one tick after the flag is set. timeRemaining
                // keeps the last value from a running tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates; for example, 39950 ms shows "39".
                    textView.setText(String.valueOf(leftTimeInMilliseconds / 1000));
                    // The divisor is duration * 10 = 400, so 40000 ms gives 100, 20000 ms gives
                    // 50, and 0 gives 0. The bar tracks the percent of the full 40 seconds that is
                    // left.
                    int progress = (int) ((leftTimeInMilliseconds / (duration * 10)));
                    progressBar.setProgress(progress);
                    timeRemaining = leftTimeInMilliseconds;
                }
            }

            public void onFinish() {
                // Both sound settings default to true when never set.
                if (sharedPref.getBoolean("pito", true)) {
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
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so going back from M7 does not return here.
                finishAffinity();

            }
        }.start();



        ImageView buttonClose=findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the exit dialog and pauses. Dismissing the dialog does not resume the
                // countdown.
                new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        
        ImageView buttonShare=findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The countdown stays paused after returning from the share chooser; the user must
                // press continuar.
                isPaused = true;
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });



        ImageView continuar = findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the resume phrase only when "voz" is on. onStart also reaches this
                    // path through performClick.
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Copied before the old timer is cancelled and before the new timer's ticks
                // overwrite timeRemaining.
                long stillTimeInMilliseconds = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels any old timer so that two timers never tick together or both reach
                    // onFinish and open M7 twice.
                    countDownTimer.cancel();
                }
                // The new total is only the remaining time, but progress still divides by the full
                // duration, so the bar continues from where it stopped. For example, 18000 ms left
                // gives 18000 / 400 = 45.
                countDownTimer = new CountDownTimer(stillTimeInMilliseconds, 100) {
                    public void onTick(long stillTimeInMilliseconds) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(stillTimeInMilliseconds / 1000));
                            int timesUpdates = (int) ((stillTimeInMilliseconds / (duration * 10)));
                            progressBar.setProgress(timesUpdates);
                            timeRemaining = stillTimeInMilliseconds;
                        }
                    }
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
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



        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer cancels itself on its next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });



        // Para ir al ejercicio anterior/siguiente VOLVER
        // Left
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Both flags are set: the running timer cancels itself instead of reaching
                // onFinish, and onStop will not schedule a resume.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
				
                Intent intent = new Intent(P7.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike the finishAffinity call used when the
                // countdown ends.
                finish();

            }
        });



        // Right
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Same stop as the left control, so the timer's onFinish cannot open M7 a second
                // time.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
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
        // This also runs right after onCreate and when returning from the detail or share screens.
        // It restarts the GIF; after those screens isPaused stays true, so the countdown waits for
        // continuar, while a countdown paused by onStop resumes.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // resumeOnStart is cleared before the click, so each stop leads to only one resume.
            // The click rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is halted and marked for resume. A paused or
        // cancelled one stays as it is, so onStart will not restart it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled here directly, because no tick may come while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }




    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(P7.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    private void setUpBottomBanner() {
        //AdMob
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
        if (mBottomBanner != null) {
            // Forwards the activity's lifecycle to the AdView. The null check covers a banner that
            // was never found.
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
     * The constructor builds and shows the exit dialog at once; callers keep no reference, so the
     * object exists only for this side effect.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses the dialog, like buttonCerrar and buttonContinuar
            // do. None of these resumes the countdown.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show, without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // isCanceled stops the paused timer for good and keeps onStop from scheduling
                    // a resume. Then this screen is finished and C4N3E7 is started.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C4N3E7.class));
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
