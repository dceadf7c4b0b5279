/*
 * Runs one timed superset exercise screen: it shows a looping exercise GIF read from assets,
 * counts down a fixed duration on a progress bar and a seconds label, and then opens the next
 * pause screen. The two flags isPaused and isCanceled are the shared state that every button, the
 * lifecycle callbacks and both timer callbacks read; a running timer cancels itself on the first
 * tick after either flag is set. The field timeRemaining is updated on each tick, so the continue
 * button can start a new timer from where the old one stopped. Finishing the countdown or tapping
 * the right arrow leads to Pause_13, and the left arrow leads to Pause_12. When the user has no
 * stored subscription flag, a bottom banner ad is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.workouts;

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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.Clase1ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds. It is multiplied by 1000 for the timer, and by 10 to turn the
     * remaining milliseconds into a progress value.
     */
    private int duration;
    /**
     * Set by pause, info, share, close and back. Only the continue button clears it, so after a
     * dialog or another screen the timer stays stopped until the user continues.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen by the arrows or the exit button, so that a late tick cancels
     * the timer instead of updating views.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds seen by a tick. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Records that onStop stopped a running timer, so that onStart can resume it.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private AdView mBottomBanner;
    /**
     * Name of the private preferences file that holds the subscription flags read below.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    private SharedPreferences getPreferenceObject()
    {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key has never been stored, so a user with no stored flag counts as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key)
    {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes to disk synchronously before it returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value)
    {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);


        ejercicioName = getResources().getString(R.string.barra_m1_4);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_4);
        // Asset file name that is opened as a stream further down. The same name is passed to the
        // detail screen.
        ejercicioGif = "barra_m1_4.gif";
        ejercicioVideo = "8MSIKTs9b24";
        ejercicioNext = getResources().getString(R.string.man_m1_4);


        ImageView imageMusculo = findViewById(R.id.image);
        imageMusculo.setImageResource(R.drawable.clases_b_01);


        TextView nombre_ejercicio = findViewById(R.id.titulo);
        nombre_ejercicio.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        byte[] bytes = null;
        // The whole GIF is read into a byte array before playback starts. If the asset is missing,
        // the IOException is swallowed and the view shows no animation, but the rest of the screen
        // still works.
        try {
            inputStream = this.getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }


        // Final copies, so the anonymous listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        ImageView image = findViewById(R.id.ejer12);
        image.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen sets only isPaused. The timer stops on its next tick,
                // and because the flag is already true, onStop will not arm resumeOnStart.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity12.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });



        // The default preferences hold the user settings "voz" (spoken cues) and "pito" (whistle).
        // Both default to true when they are unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 35 seconds, so the full timer is 35000 ms.
        duration = Integer.parseInt("35");



        final ImageView bInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        bInfo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only the animation and the countdown pause here. Resuming needs the continue
                // button.
                new DialogInfoSuperSet(MainActivity12.this);

            }
        });



        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner. Only when all three are false
        // does the ad get requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
        {
            mBottomBanner.setVisibility(View.GONE);
        }else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
        {
            mBottomBanner.setVisibility(View.GONE);
        }else {
            setUpBottomBanner();
        }




        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A fresh timer is started from the saved timeRemaining once the earlier timer is
                // cancelled. Both flags are cleared first, otherwise the new timer would cancel on
                // its first tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Update the timer text and progress bar
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms
                            // gives 50 and 349 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Save the current time remaining
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Code to execute when the timer finishes
                        onCountdownFinish();
                    }

                }.start();
                // Announces the resume aloud only when spoken cues are on. The ttsManager is
                // created later in onCreate, before any click can reach this.
                if(sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                // The flag is set after the announcement. The running timer notices it within one
                // 100 ms tick and cancels itself, while timeRemaining keeps the last value for
                // resuming.
                isPaused = true;
            }
        });


        final ImageView izq1 = (ImageView) findViewById(R.id.left);
        izq1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before finishing, so that a tick queued after this click
                // cancels the timer instead of touching views.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String testVoz = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(testVoz + name);
                }
                // The zero-duration transition makes the switch to the previous pause screen
                // instant. finish removes this screen from the back stack.
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        final ImageView der2 = (ImageView) findViewById(R.id.right);
        der2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String testVoz = getResources().getString(R.string.pausa);
                    // The announcement names the next exercise, which matches the Pause_13 screen
                    // that opens below.
                    String name = ejercicioNext;
                    ttsManager.initQueue(testVoz + name);
                }
                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });





        final ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog is non-blocking. The animation and timer are paused right after it is
                // shown, and both stay paused whichever button dismisses it.
                new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });


        final ImageView bShare = (ImageView) findViewById(R.id.buttonShare);
        bShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Pausing before the chooser opens means onStop sees isPaused already true, so the
                // countdown does not resume automatically when the user returns.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the falling progress value drain the bar from the opposite
        // end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The speech helper has to be initialised here because every cue below calls initQueue on
        // it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // This local shadows the field, which is why the tick below reaches the field through
        // MainActivity12.this.
        long duration = this.duration * (long) 1000;

        // First countdown: 35000 ms with a tick every 100 ms. It starts as soon as onCreate ends,
        // whether or not the GIF loaded.
        countDownTimer = new CountDownTimer(duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Update the timer text and progress bar
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Same progress formula as in the resumed timer, using the field value 35 as
                    // the divisor factor.
                    int progress = (int) (millisUntilFinished / (MainActivity12.this.duration * 10));
                    progressBar.setProgress(progress);

                    // Save the current time remaining
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Code to execute when the timer finishes
                onCountdownFinish();
            }
        }.start();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every start, including the first one, even when the countdown
        // itself stays paused.
        gifImageView.startAnimation();
        // The flag is cleared first, then the continue click runs the normal resume path, which
        // starts a new timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is actually running is stopped and marked for resuming. A user pause
        // or an exit is left as it was.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // Back does not leave directly. It asks through the close dialog and pauses in the
        // meantime.
        new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when the countdown ends without being cancelled. It zeroes the bar, plays the optional
     * whistle and spoken cue, then replaces this screen with Pause_13.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)) {
        String testVoz = getResources().getString(R.string.pausa);
        String name = ejercicioNext;
        ttsManager.initQueue(testVoz + name);
        }
        // Same target and transition as the right arrow, so finishing and skipping forward lead to
        // the same place.
        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }



    ////Ver si se cierra la rutina
    private class DialogCerrarRutina
    {
        /**
         * Builds and shows the confirmation dialog in the constructor, so creating an instance is
         * all the caller needs to do.
         */
        private DialogCerrarRutina(final Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed with back or an outside tap. Like the
            // close and continue buttons, this only dismisses it and leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable
                    (Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView bClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button bSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button bContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            bClose.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });


            bSalir.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // The cancel flag is set before navigation, so any tick still pending cancels
                    // the timer. The routine list opens and this screen finishes.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_2.class));
                    dialog.dismiss();
                    finish();
                }
            });

            bContinuar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }





    ///////////publicidad/////////
    private void setUpBottomBanner()
    {
        // The request is built with a test device id, and the listener's callbacks below do
        // nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(MainActivity12.DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {

            }

            @Override
            public void onAdClosed()
            {

            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The null check covers the case where the lifecycle forwarding runs without a banner
        // view. Resuming lets the ad view continue its work.
        if(mBottomBanner!=null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Pausing the ad view while the screen is hidden. The countdown is handled separately in
        // onStop.
        if(mBottomBanner!=null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Destroying the ad view releases it along with the screen.
        if(mBottomBanner!=null)
            mBottomBanner.destroy();
    }



}
