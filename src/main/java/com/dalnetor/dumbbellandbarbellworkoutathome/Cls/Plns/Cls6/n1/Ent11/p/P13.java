/*
 * Runs one timed exercise screen: it shows the exercise GIF and title, counts down 45 seconds on a
 * text view and a progress bar, and then opens M13. The paused and canceled flags are shared by
 * every button, the lifecycle methods and the timer's tick callback. Any control that sets either
 * flag stops the running timer on its next tick, and the continue button replaces it with a new
 * timer built from the saved remainder. Spoken cues, a whistle and a bottom ad banner are each
 * switched on or off by stored preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.Clase6Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.DialogInfoClases6Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Every countdown instance this screen creates reads and writes the fields below, so their values
 * decide whether a timer keeps running.
 */
public class P13 extends AppCompatActivity
{
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by pause, info, share, close and back. The timer sees it on its next tick, within about
     * 100 ms, and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves through left, right or the exit button, so a pending tick stops
     * instead of updating views that are going away.
     */
    private boolean isCanceled = false;
    /**
     * The last remainder seen by a tick that ran while the timer was active; the continue button
     * builds its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Records that onStop halted a timer that was still running, so onStart can restart it.
     */
    private boolean resumeOnStart = false;
    /**
     * Length of the countdown in seconds. The progress formula divides by it, so it must stay
     * nonzero.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;


    /**
     * Reads the private preference file that holds the subscription flags; mode 0 is
     * Context.MODE_PRIVATE.
     */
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
     * An id that was never stored reads as false, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String id)
    {
        return getPreferenceObject().getBoolean(id, false);
    }

    /**
     * Uses commit, which writes synchronously and blocks until the value is saved.
     */
    public void saveSubscribeItemValueToPref(String id, boolean value)
    {
        getPreferenceEditObject().putBoolean(id, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);




        // Opening the info dialog stops the GIF and pauses the timer; only the continue button
        // starts it again.
        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno11(P13.this);

            }
        });



        // ejercicio0Name is spoken when going back to M12, and ejercicioName is spoken both when
        // this countdown ends and when skipping forward to M13.
        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z83);
        ejercicioDesc = getResources().getString(R.string.Desc_z83);
        ejercicioGif = "z83.gif";
        ejercicioVideo = "gRpViqO-H6M";



        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Loads the GIF from assets as raw bytes. On an IOException the view is left empty and the
        // screen still works, because later start and stop calls don't depend on the load.
        try
        {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ignored)
        {

        }



        ImageView ejer = (ImageView)findViewById(R.id.ejer13);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);



        // These final copies let the anonymous click listener below pass the current exercise data
        // to the detail screen.
        final String title, description, gifName, videoId;
        title = ejercicioName;
        description = ejercicioDesc;
        gifName = ejercicioGif;
        videoId = ejercicioVideo;


        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                // DetailActCls reads the values under the keys "titulo", "desc", "gif" and
                // "video". The timer stays paused after the user returns.
                Intent intent = new Intent(P13.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is stored as true. The inner checks only
        // run in that case and set the same GONE state again. When the monthly flag is false or
        // missing, an ad is requested.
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


        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        // Holds the user's sound settings from the default preferences. "pito" controls the
        // whistle and "voz" controls spoken cues, and both count as on when they have not been
        // set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The value is treated as seconds, so 45 becomes 45000 ms below.
        String timerMilliseconds = "45";
        duration = Integer.parseInt(timerMilliseconds);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain in the opposite visual direction as the
        // progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(this);


        long millis = duration * 1000;
        // Ticks every 100 ms. The same timer handles running and stopping: it updates the views
        // only while neither flag is set.
        countDownTimer = new CountDownTimer(millis, 100)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {

                if (!isPaused && !isCanceled)
                {
                    // Integer division shows whole seconds, so 44999 ms is displayed as 44.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration * 10 = 450 so that the full 45000 ms maps to 100 and
                    // 22500 ms maps to 50, which keeps the value on a 0 to 100 scale.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
                else
                {
                    // The timer cancels itself on the first tick after a flag is set.
                    // timeRemaining keeps the value from the previous tick, so resuming loses at
                    // most one interval.
                    cancel();
                }
            }

            @Override
            public void onFinish()
            {
                // Plays the whistle and announces the next exercise, then resets the bar before
                // moving on.
                if (sharedPref.getBoolean("pito", true))
                {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true))
                {
                    String ejercicioName = P13.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);

                // When the countdown ends, the next exercise screen opens with no transition
                // animation. finishAffinity removes this activity and any below it in the same
                // task.
                Intent intent = new Intent(P13.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();


        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog's constructor shows it right away. The timer stays paused whether the
                // user closes the dialog or chooses to continue.
                new DialogCerrarRutina(P13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends plain text through the system chooser, and the timer stays paused while
                // the chooser is open.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Announces that the workout is resuming, then clears both flags before the new
                // timer starts. Otherwise its first tick would see a flag still set and cancel
                // itself.
                if (sharedPref.getBoolean("voz", true))
                {
                    String msg = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(msg);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resuming cancels the earlier timer and builds a fresh one from the saved
                // remainder. duration stays 45, so the progress scale matches the first timer.
                long millis = timeRemaining;
                // Cancels any earlier timer so that two timers never update the views at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millis, 100)
                {
                    @Override
                    public void onTick(long millisUntilFinished)
                    {
                        if (!isPaused && !isCanceled)
                        {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                        else
                        {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one checks the "voz" setting before
                    // announcing the exercise name and "pito" before the whistle.
                    @Override
                    public void onFinish()
                    {
                        if (sharedPref.getBoolean("pito", true))
                        {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = P13.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P13.this, M13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });


        // Pausing only sets the flag. The running timer notices it on its next tick, and
        // timeRemaining keeps the remaining time.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    String msg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msg);
                }
            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Setting both flags stops the current timer on its next tick, before this screen
                // finishes and M12 opens.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    String ejercicio0Name = P13.this.ejercicio0Name;
                    ttsManager.initQueue(ejercicio0Name);
                }

                // Unlike the natural finish, skipping uses finish(), so only this activity is
                // removed.
                Intent intent = new Intent(P13.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Skipping forward goes to the same screen as the end of the countdown, but
                // without the whistle.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    String ejercicioName = P13.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }

                Intent intent = new Intent(P13.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


    }


    /**
     * Runs on the first start and after the app returns to the foreground. The GIF always starts
     * again, but the timer only restarts if onStop halted it while it was running.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Restarts the timer by simulating a click on the continue button, which also plays
            // the spoken resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a timer that was running is recorded for restart. A screen the user had already paused
     * stays paused when it comes back.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly instead of waiting for the next tick, because callbacks can keep
            // arriving while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    /**
     * Builds and shows the exit confirmation dialog as soon as it is constructed. The dialog only
     * lives as long as its window, because nothing keeps a reference to it.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses the dialog the same way as its close
            // button, and the timer stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);


            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonConti = (Button) dialog.findViewById(R.id.buttonContinuar);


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
                    // Sets the flag before finishing so that a leftover tick cancels the timer,
                    // then returns to the workout's overview screen.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno11.class));
                }
            });

            buttonConti.setOnClickListener(new View.OnClickListener()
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



    /**
     * The back button never leaves directly. It asks for confirmation and pauses the workout, just
     * like the close button.
     */
    @Override
    public void onBackPressed()
    {
        new DialogCerrarRutina(P13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Only called when the user is not subscribed, so mBottomBanner is already bound but no ad has
     * been loaded yet.
     */
    private void setUpBottomBanner()
    {
        // The request is built with the device id from DEVICE_ID registered as a test device.
        final AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);

        // Both callbacks are empty, so loading or closing an ad does not change the timer or the
        // layout.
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

    /**
     * The banner is forwarded every lifecycle event, whether it is showing or hidden.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (mBottomBanner != null)
        {
            mBottomBanner.resume();
        }
    }

    /**
     * Pausing the AdView while the activity is in the background stops its ad work.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        if (mBottomBanner != null)
        {
            mBottomBanner.pause();
        }
    }

    /**
     * Destroys the AdView to release it once the activity is gone.
     */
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
