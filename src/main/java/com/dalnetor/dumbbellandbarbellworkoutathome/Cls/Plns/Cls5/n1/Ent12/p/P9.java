/*
 * Runs one timed exercise step: it shows the exercise title and an animated GIF from assets,
 * counts down 40 seconds on a text view and a progress bar, then plays a whistle and passes the
 * exercise name to the TTS manager before opening M9. The isPaused and isCanceled flags are read
 * on every timer tick, and a running timer cancels itself as soon as either is set. The resume
 * button then builds a fresh timer from the last saved timeRemaining. onStop pauses a running
 * timer and sets resumeOnStart, so onStart can restart it by clicking the resume button in code.
 * The bottom banner ad is hidden or loaded depending on a subscription flag kept in preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.C5N1E12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.DialogInfoClases5Nivel1Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P9 extends AppCompatActivity
{
    /**
     * Set once in onCreate. ejercicioName is the title and is announced when moving forward to M9;
     * ejercicio0Name is announced when going back to M8.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;
    private AdView mBottomBanner;
    /**
     * Private preference file (mode 0) that holds the subscription booleans, separate from the
     * default preferences that hold the whistle and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to AdRequest.Builder.addTestDevice when the banner is loaded.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it sets both the timer length and the divisor that scales the
     * progress bar.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by every button that leaves or interrupts the step; the running timer sees it on its
     * next tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the step for good (left, right, exit). onStop checks it so it does not arm
     * resumeOnStart.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick while running. It is frozen while paused and is the
     * start value for a resumed timer.
     */
    private long timeRemaining = 0l;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running timer, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences getPreferenceObject()
    {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject()
    {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    /**
     * Returns false when the key has never been stored.
     */
    public boolean getSubscribeItemValueFromPref(String key)
    {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value)
    {
        // commit writes synchronously before returning.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstancestate)
    {
        super.onCreate(savedInstancestate);
        // Locks the screen to portrait, so rotation never recreates the activity during a
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        //Information
        final ImageView buttonI = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonI.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Pausing here does not cancel the timer directly; the next tick sees isPaused and
                // cancels it. Nothing resumes afterwards until the resume button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno12(P9.this);
            }
        });
        ejercicio0Name = getResources().getString(R.string.z37);
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try
        {
            // Reads the whole GIF into memory for GifImageView. On an IOException the view stays
            // empty and the countdown still runs.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex)
        {
        }
        //Bedienungsfeld
        ImageView img = (ImageView) findViewById(R.id.ejer9);
        img.setImageResource(R.drawable.ic_ejercicios);
        // Tints the control-panel icon red to mark this step.
        img.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //imagen clase
        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_05);
        //info exercise
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout j = (LinearLayout) findViewById(R.id.info);
        j.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detalle = new Intent(P9.this, DetailActCls.class);
                detalle.putExtra("titulo", titulo1);
                detalle.putExtra("desc", desc);
                detalle.putExtra("gif", gif);
                detalle.putExtra("video", video);
                startActivity(detalle);
            }

        });
        //Ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. The biyearly and yearly checks run only when monthly
        // is already true, so when monthly is false the banner is loaded whatever the other two
        // flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            setUpBottomBanner();
        }
        final TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        final String duracion = "40";
        duration = Integer.parseInt(duracion);
        //get the progressbar and textview from the layout
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating 180 degrees reverses the bar's fill direction on screen.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        //countdown length in milliseconds
        final int max = (duration * 1000);
        //start countdown
        countDownTimer = new CountDownTimer(max, 100)
        {
            public void onTick(long millisUntilFinished)
            {
                // When paused or canceled, the timer cancels itself and does not update
                // timeRemaining. That leaves the value from the last running tick for resuming.
                if((isPaused != true)&&(isCanceled != true)){


                //update textview
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                //update progressbar
                int value = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(value);
                timeRemaining = millisUntilFinished;

                }else{
                    cancel();
                }
            }

            public void onFinish()
            {
                // to be fired when timer is finished

                boolean pito = sharedPref.getBoolean("pito", true);
                if (pito)
                {
                    SoundPool.playWhistle(getApplicationContext());
                }

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz)
                {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);

                }

                //reset progress bar
                progressBar.setProgress(0);

                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task, so going
                // back from M9 does not return to this step.
                finishAffinity();
            }
        }.start();

        final ImageView buttonC = (ImageView) findViewById(R.id.buttonClose);
        buttonC.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog shows first and the step is paused right after. Its close and
                // continue buttons only dismiss it, so the timer stays paused until the resume
                // button is pressed.
                new DialogCerrarRutina(P9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonS = (ImageView) findViewById(R.id.buttonShare);
        buttonS.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                // Offers the store link as plain text through the system chooser.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        final ImageView buttonR = (ImageView) findViewById(R.id.continuar);
        buttonR.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz)
                {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }

                // Clears both flags before the new timer starts; otherwise its first tick would
                // cancel it.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                //start countdown
                long max = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels any previous timer first, so two timers never both update the views
                    // or both open M9.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(max, 100)
                {
                    public void onTick(long millisUntilFinished)
                    {
                        if ((isPaused != true) && (isCanceled != true)){
                            //update textview
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        //update progressbar
                        int value = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(value);
                            timeRemaining = millisUntilFinished;
                        }else{
                            cancel();
                        }
                    }

                    // Same finish steps as the first timer: whistle, name announcement, reset the
                    // bar, then open M9 and clear the task below it.
                    public void onFinish()
                    {
                        // to be fired when timer is finished
                        boolean pito = sharedPref.getBoolean("pito", true);
                        if (pito)
                        {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeak = ejercicioName;
                            ttsManager.initQueue(textToSpeak);
                        }

                        //reset progress bar
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P9.this, M9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView buttonP = (ImageView) findViewById(R.id.pausa);
        buttonP.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Sets only the flag; the timer cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz)
                {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });

        final ImageView buttonL = (ImageView) findViewById(R.id.left);
        buttonL.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                isPaused = true;
                // isCanceled keeps onStop from arming resumeOnStart while this activity closes.
                // finish closes only this screen, unlike the timer's finishAffinity.
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz)
                {
                    String textToSpeak = ejercicio0Name;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent i = new Intent(P9.this, M8.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }

        });

        final ImageView buttonRi = (ImageView) findViewById(R.id.right);
        buttonRi.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                isPaused = true;
                // Skips ahead to M9 the same way the finished timer does, but closes only this
                // activity.
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz)
                {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent j = new Intent(P9.this, M9.class);
                startActivity(j);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Restarts the GIF on each return to the foreground, even while the step is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicks the resume button in code, so resuming reuses its whole path, including the
            // spoken resume prompt and the rebuilt timer.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Interrupts only a running timer. A step the user had paused stays paused when it comes
        // back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed()
    {
        // Shows the exit confirmation instead of leaving, and pauses the step.
        new DialogCerrarRutina(P9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog inside its constructor, so creating one with new is enough
     * to display it.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(final Context context)
        {
            final Dialog dialog = new Dialog(context);
            // Must be requested before setContentView or the request is rejected.
            dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Transparent window background so only the layout's own shapes show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Marks the step canceled so the timer stops on its next tick, then closes
                    // this screen and opens C5N1E12.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N1E12.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener()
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

    private void setUpBottomBanner()
    {
        // Builds a request that registers DEVICE_ID as a test device and loads it into the banner.
        // The listener callbacks do nothing.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);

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
        // Passes the activity lifecycle on to the AdView so it pauses, resumes and is released
        // with the screen.
        if (mBottomBanner != null)
        {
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
