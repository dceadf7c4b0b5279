/*
 * Runs one timed exercise step of a workout class. onCreate loads the exercise name, description,
 * GIF and video key, then starts a 40-second countdown whose ticks update a text timer and a
 * progress bar. Handlers never cancel that timer themselves: pause, info, share, close and the
 * navigation buttons only set isPaused or isCanceled, and the timer cancels itself on its next
 * tick. The continue button builds a fresh timer from timeRemaining. onStop and onStart share
 * resumeOnStart to suspend a running countdown while the screen is hidden and restart it
 * afterwards.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.Clase6Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.DialogInfoClases6Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Timed exercise screen: runs a 40-second countdown for one exercise, then opens M9. The left and
 * right buttons jump to M8 or M9 at once. The buttons stop a running countdown through isPaused and
 * isCanceled.
 */
public class P9 extends AppCompatActivity
{
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private TextView textView;
    /**
     * Countdown length in whole seconds. It is set to 40 in onCreate and serves both as the first
     * timer's length and as the divisor for the progress percentage in every tick, including ticks
     * of resumed timers.
     */
    private int duration;
    /**
     * isPaused is set by every handler that interrupts the exercise and by onStop, and only the
     * continue button clears it. isCanceled is set when leaving through left, right or exit, and
     * continue also clears it.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    String ejercicioName, ejercicio0Name;
    /**
     * Milliseconds left as of the last tick that ran with neither flag set; the continue button
     * starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was actually running, so onStart restarts those
     * countdowns but leaves ones the user had paused alone.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    public final static String PREF_FILE= "MyPrfDB";
    public final static String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE; this file holds the subscription flags, separate from the
     * default preferences used for sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);

    }
    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so a subscription counts as active only once it has been
        // saved as true.
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    protected void onCreate(Bundle bundle)
    {

        super.onCreate(bundle);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView imageView = (ImageView)findViewById(R.id.buttonInfoClases);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Opening the info dialog only flags a pause, so the countdown stops at its next
                // tick and waits for the continue button.
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno11(P9.this);
            }
        });


        // ejercicio0Name is spoken only by the left button before it opens M8. ejercicioName is
        // the title, the detail-screen title, and the phrase spoken on finish or when the right
        // button opens M9.
        ejercicio0Name = getResources().getString(R.string.z55);

        ejercicioName = getResources().getString(R.string.z64);



        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The asset is read fully into a byte array before the view receives it; if reading
        // throws, the exception is swallowed and setBytes and startAnimation are skipped.
        try { byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif)); gifImageView.setBytes(bytes); gifImageView.startAnimation(); } catch (IOException ex) { }

        //Ejercicio Num.
        ImageView ejnum = (ImageView) findViewById(R.id.ejer9);
        ejnum.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour with the red tint, marking this
        // step in the row of exercise markers.
        ejnum.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        //Numero de Clase
        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_06);

        //INFORMACION DEL EJERCICIO
        final String titu = ejercicioName;
        // The listener captures these local copies, so it sends the values as they were here even
        // if the fields change later.
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Same pause-by-flag as the info button; the detail screen opens while the
                // countdown stops itself.
                isPaused = true;

                Intent intent = new Intent(P9.this, DetailActCls.class);

                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",g);
                intent.putExtra("video",v);

                startActivity(intent);
            }
        });


        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Any active subscription hides the banner
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else{
            setUpBottomBanner();
        }




        TextView preparate = (TextView)findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        // The default preferences hold the "pito" whistle and "voz" voice switches, both read with
        // true as their default, unlike the subscription flags, which default to false.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("40");

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotation only flips how the bar is drawn; the values fed to it still fall from about 100
        // to 0.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);


        ttsManager = new TTSManager();
        // The TTS manager exists before any timer starts, because every onFinish and most button
        // handlers call initQueue on it.
        ttsManager.init(this);

        // 40 * 1000 gives 40,000 ms, computed in int and widened to long.
        long millisInFuture = duration * 1000;

        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            @Override
            public void onTick(long millisUntilFinished)
            {
                // While either flag is set, a tick updates neither the views nor timeRemaining and
                // cancels this timer, so a pause takes effect on the next tick rather than at the
                // button press.
                if(!isPaused && !isCanceled)
                {
                    // Integer division truncates, so 39,950 ms shows as 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
                    int progress = (int)(millisUntilFinished/(duration*10));
                    // With duration 40 the divisor is 400, so 30,000 ms left gives 75 and the
                    // first tick, near 40,000 ms, gives about 100.
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
                else
                {
                    cancel();
                }
            }

            @Override
            public void onFinish()
            {
                // Both switches default to true, so a fresh install whistles and speaks.
                boolean pito = sharedPref.getBoolean("pito",true);
                if(pito)
                    SoundPool.playWhistle(getApplicationContext());

                boolean voz = sharedPref.getBoolean("voz",true);
                if(voz)
                {
                    String speakWords = ejercicioName;
                    // The phrase spoken is this screen's own exercise name, the same one the right
                    // button speaks before opening M9.
                    ttsManager.initQueue(speakWords);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P9.this,M9.class);

                startActivity(intent);

                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and those below it in the task with the
                // same affinity, unlike the left and right buttons, which use finish.
                finishAffinity();
            }
        }.start();

        ImageView close = (ImageView)findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The dialog opens first and the pause flag is set right after; the running timer
                // sees the flag on its next tick.
                new DialogCerrarRutina(P9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView)findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses like the pause button but says nothing, and sends plain text
                // through the system chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String text = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT,text);
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });



        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Resuming announces itself by voice when "voz" is on; onStart's automatic resume
                // goes through this same handler and speaks too.
                boolean voz = sharedPref.getBoolean("voz",true);
                if(voz)
                {
                    String speakWords = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speakWords);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancelling the old timer first keeps two timers from ticking together when
                // continue is pressed while one is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from timeRemaining while the divisor stays duration * 10,
                // so progress continues against the full 40 seconds: resuming at 20,000 ms shows
                // 50.
                countDownTimer = new CountDownTimer(timeRemaining, 100)
                {
                    @Override
                    public void onTick(long millisUntilFinished)
                    {
                        if(!isPaused && !isCanceled)
                        {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int)(millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                        else
                        {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        boolean pito = sharedPref.getBoolean("pito",true);
                        if(pito)
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String speakWords = ejercicioName;
                            ttsManager.initQueue(speakWords);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P9.this,M9.class);

                        startActivity(intent);

                        overridePendingTransition(0, 0);
                        finishAffinity();//finishAffinity elimina todos los activities anteriores
                    }
                }.start();
            }
        });

        ImageView pause = (ImageView)findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag and the GIF change here; the timer notices isPaused on its next
                // tick and cancels itself, leaving timeRemaining at the last counted value.
                isPaused = true;

                boolean voz = sharedPref.getBoolean("voz",true);
                if(voz)
                {
                    String speakWords = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speakWords);
                }
            }
        });

        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Setting both flags stops the countdown at its next tick and makes onStop's
                // running-countdown check fail, so no resume is scheduled for this finishing
                // screen.
                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz",true);
                if(voz)
                {
                    String speakWords = ejercicio0Name;
                    ttsManager.initQueue(speakWords);
                }

                Intent intent = new Intent(P9.this,M8.class);

                startActivity(intent);

                overridePendingTransition(0, 0);
                // Only this activity is finished here, unlike the timer's onFinish.
                finish();
            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Same stop as the left button; the spoken phrase is ejercicioName and the target
                // is M9 instead of M8.
                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz",true);
                if(voz)
                {
                    String speakWords = ejercicioName;
                    ttsManager.initQueue(speakWords);
                }

                Intent intent = new Intent(P9.this,M9.class);

                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();


            }
        });


    }
    @Override
    protected void onStart() {

        super.onStart();
        // This restarts the GIF whenever the screen becomes visible without checking isPaused, so
        // the animation can run while a countdown the user paused stays paused.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue handler exactly as a tap would, including its spoken
            // phrase and the fresh timer built from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // The timer is cancelled directly here because no tick may come while the screen is hidden
        // to notice the flag; setting isPaused keeps a later tick from updating the views.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }
    /**
     * Back press does not leave the screen; it opens the exit dialog and pauses like the close
     * button.
     */
    public void onBackPressed() {

        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Building an instance creates, wires and shows the exit dialog; the object itself holds no
     * state.
     */
    private class  DialogCerrarRutina
    {
        private DialogCerrarRutina(Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelling with back or an outside tap leaves isPaused set, just like the close icon
            // and the continue button.
            dialog.setCancelable(true);
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            dialog.getWindow().setBackgroundDrawable(colorDrawable);
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // With isCanceled set, neither a tick nor onStop can restart the countdown
                    // while this screen finishes and the class screen opens.
                    isCanceled = true;

                    finish();

                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno11.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Dismissing does not clear isPaused, so the countdown stays stopped until the
                    // continue button on the main screen restarts it.
                    dialog.dismiss();

                }
            });


            dialog.show();
        }
    }

    private void setUpBottomBanner()
    {
        // addTestDevice requests test ads for the device whose id equals DEVICE_ID; other devices
        // get normal requests.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){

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
        // The banner field is assigned in onCreate, so these checks guard only against a layout
        // without the banner view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pausing the AdView while the activity is paused stops its refresh work until
            // onResume resumes it.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // destroy releases the AdView's resources when the activity is torn down.
            mBottomBanner.destroy();
        }
    }
}
