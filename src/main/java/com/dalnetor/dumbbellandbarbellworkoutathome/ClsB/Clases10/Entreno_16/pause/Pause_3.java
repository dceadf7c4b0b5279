/*
 * Runs a 60-second rest countdown on a screen that shows one exercise's title, looping GIF and a
 * progress bar, then opens MainActivity3 when time runs out. Every timer and button shares the
 * isPaused and isCanceled flags: any control that halts the countdown sets them, each tick checks
 * them and cancels its own timer, and timeRemaining keeps the last shown time so the continue
 * button can start a fresh timer from there. onStop and onStart use resumeOnStart to halt a
 * running countdown while the screen is hidden and resume it through the continue button. The left
 * button opens MainActivity2, the right button opens MainActivity3, and close or back asks before
 * returning to Clase10ActivityEntreno16.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.Clase10ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {

    /**
     * ejercicio0Name and ejercicioName are read from the same string resource; the first is spoken
     * by the left button, the second by both finish handlers and the right button.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    /**
     * Asset file name of the GIF, loaded below and also passed to DetailActCls; ejercicioVideo is
     * used only as that activity's "video" extra.
     */
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;
    /**
     * Private store for the subscription flags; the "pito" and "voz" settings are read from the
     * default preferences in sharedPref instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it is also the base of the progress divisor, so changing it
     * rescales both the timer and the bar.
     */
    private int duration;
    private TextView textView;
    /**
     * Set by every control that halts the countdown; the running timer reads it on each tick and
     * cancels itself, and only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen; with isPaused it stops the timer, and it keeps onStop from
     * scheduling a resume. The continue button clears it.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    /**
     * Milliseconds left as of the last tick that updated the display; a resumed countdown restarts
     * from here, up to one 100 ms tick before the moment of the pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only while a countdown that was running when the screen stopped waits to be resumed by
     * onStart.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;


    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - for private mode
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so that item counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId){
        return getPreferenceObject().getBoolean(itemId,false);
    }
    public void saveSubscribeItemValueToPref(String itemId,boolean value){
        // commit writes synchronously on the calling thread; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(itemId,value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);


        ejercicio0Name = getResources().getString(R.string.man_m8_1);
        ejercicioName = getResources().getString(R.string.man_m8_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_1);
        ejercicioGif = "man_m8_1.gif";
        ejercicioVideo = "pepNEunDZx4";

        TextView title = (TextView)findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the exception is swallowed and the view stays
        // empty while the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        ImageView ejer3 = (ImageView)findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageDescripcion = (ImageView)findViewById(R.id.image);
        imageDescripcion.setImageResource(R.drawable.clases_b_05);

        // Final copies so the anonymous listener can capture the values.
        final String titulo=ejercicioName;
        final String desc=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;
        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                // The countdown stops at its next tick while the detail screen is open; because
                // isPaused is already true when onStop runs, resumeOnStart stays false and the
                // countdown stays paused on return until continue is pressed.
                isPaused = true;

                Intent Act=new Intent(Pause_3.this, DetailActCls.class);
                Act.putExtra("titulo", titulo);
                Act.putExtra("desc", desc);
                Act.putExtra("gif", gif);
                Act.putExtra("video", video);

                startActivity(Act);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true; the nested checks only set the
        // same GONE value, so a true biyearly or yearly flag on its own still leads to
        // setUpBottomBanner.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                    mBottomBanner.setVisibility(View.GONE);
            }
        }
        else {
            setUpBottomBanner();
        }



        TextView pausa = (TextView)findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // Missing "pito" or "voz" keys read as true below, so the whistle and speech are on until
        // a setting turns them off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotated by 180 degrees so the bar is drawn in the opposite direction as it empties.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 60 * 1000 = 60000 ms, computed in int and widened to long.
        long millisInFuture = duration * 1000;

        ImageView clases = (ImageView)findViewById(R.id.buttonInfoClases);
        clases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is constructed with this activity; the countdown stays paused after
                // it closes until continue is pressed.
                DialogInfoWeider dialog = new DialogInfoWeider(Pause_3.this);

            }
        });

        // Ticks every 100 ms so a pause flag is noticed within about a tenth of a second.
        countDownTimer = new CountDownTimer(millisInFuture, 100)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Share of the full duration still left: with 45000 ms left, 45000 / (60 * 10)
                    // = 75, while the text shows 45000 / 1000 = 45.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else {
                    // Once either flag is set, this timer cancels itself and leaves the text, bar
                    // and timeRemaining at their last values.
                    cancel();
                }
            }

            @Override
            public void onFinish()
            {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String sn_next = ejercicioName;
                    ttsManager.initQueue(sn_next);
                }
                progressBar.setProgress(0);

                Intent Act=new Intent(Pause_3.this, MainActivity3.class);
                startActivity(Act);

                overridePendingTransition(0, 0);
                // Starting MainActivity3 first and then finishing this activity and those below it
                // with the same affinity means back from there does not return to this pause
                // screen.
                finishAffinity();

            }
        }.start();


        ImageView close = (ImageView)findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself from its constructor; its close and continue buttons
                // only dismiss it, so the countdown paused here stays paused until continue is
                // pressed.
                DialogCerrarRutina dialog=new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView share = (ImageView)findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Sharing pauses the countdown too; returning from the chooser does not resume it,
                // since isPaused is already set when onStop runs.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String link = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, link);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ImageView continu = (ImageView)findViewById(R.id.continuar);
        continu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Announces resumption only when speech is on, before the new timer starts.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_next = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_next);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millisInFuture = timeRemaining;
                // Cancelling the old timer keeps just one timer updating the display and just one
                // onFinish opening MainActivity3; pressing continue while the countdown runs would
                // otherwise leave two.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100)
                {
                    @Override
                    public void onTick(long millisUntilFinished)
                    {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish()
                    {

                        // Like the first timer's finish, this one follows the "pito" and "voz"
                        // settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String sn_next = ejercicioName;
                            ttsManager.initQueue(sn_next);
                        }
                        progressBar.setProgress(0);

                        Intent Act=new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(Act);

                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();

            }
        });


        ImageView pausa2 = (ImageView)findViewById(R.id.pausa);
        pausa2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag, and the timer cancels itself on its next tick;
                // timeRemaining then holds where continue will restart.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)){
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
            }
        });


        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                // isCanceled keeps onStop from queuing a resume, and both flags make the
                // still-running timer cancel itself on its next tick instead of finishing.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String sn_instructions0 = ejercicio0Name;
                    ttsManager.initQueue(sn_instructions0);
                }

                Intent Act=new Intent(Pause_3.this, MainActivity2.class);
                startActivity(Act);
                overridePendingTransition(0, 0);
                // Only this activity is finished here, unlike the finish handlers, which finish
                // the whole affinity.
                finish();

            }
        });


        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String sn_next = ejercicioName;
                    ttsManager.initQueue(sn_next);
                }

                Intent Act=new Intent(Pause_3.this, MainActivity3.class);
                startActivity(Act);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation. A countdown paused by onStop resumes; one the user paused stays
        // paused.
        gifImageView.startAnimation();
        // After onCreate the flag is false, so the first start does nothing extra; performClick
        // reuses the continue handler, which also speaks sn_weiter when speech is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; one the user paused keeps isPaused and is
        // not resumed.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Stops the timer now rather than at its next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back shows the confirm dialog and pauses instead of leaving the screen.
        DialogCerrarRutina dialog=new DialogCerrarRutina(Pause_3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    /**
     * Builds and shows its dialog from the constructor; as an inner class its buttons can set
     * isCanceled and call finish and startActivity on the activity.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(Context context)
        {
            final Dialog dialog=new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside dismisses it like the close and continue
            // buttons, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose=(ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir=(Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar=(Button)dialog.findViewById(R.id.buttonContinuar);



            buttonClose.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    dialog.dismiss();
                }
            });


            buttonSalir.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // isCanceled stops onStop from queuing a resume; finish before startActivity
                    // still lets the new activity start, since finish only schedules the close.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno16.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    /**
     * Requests a banner with DEVICE_ID registered as a test device; the listener callbacks are
     * empty, so load and close events change nothing.
     */
    private void setUpBottomBanner () {
        AdRequest adRequest = new AdRequest
                .Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the banner; the check covers a layout without the banner view,
        // in which case findViewById leaves the field null.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause()
    {
        super.onPause();
        if (mBottomBanner != null)
        {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (mBottomBanner != null)
        {
            mBottomBanner.destroy();
        }
    }


}
