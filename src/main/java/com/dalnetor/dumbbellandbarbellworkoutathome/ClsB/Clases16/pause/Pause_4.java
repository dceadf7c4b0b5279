/*
 * Runs a 60-second rest screen before the next exercise of a workout. It shows that exercise's
 * title and looping animation, a countdown and a progress bar, and an ad banner unless a stored
 * subscription flag is set. A CountDownTimer drives the display, and the shared flags isPaused and
 * isCanceled are read on every tick, so the pause, close, info, share and arrow handlers stop it
 * just by setting a flag. Resume builds a fresh timer from timeRemaining. When a timer finishes it
 * may whistle and speak the exercise name, then opens MainActivity4 and clears the task. onStop
 * and onStart pause and resume a running countdown when the screen leaves and returns to view.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.ClaseB_16Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity
{
    private GifImageView gifImageView;

    /**
     * Set by every action that pauses the countdown. The running timer checks it on its next tick
     * and cancels itself, so handlers never call cancel directly except in onStop and the resume
     * handler.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left through an arrow or the leave button, which keeps onStop
     * from arranging an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that updated the display. The resume handler starts
     * its new timer from this value, so a countdown paused at 23 400 ms continues from 23 400 ms.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the countdown was still running, so onStart resumes only a countdown
     * the user had not paused.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds, also used as the divisor that turns remaining milliseconds into a
     * progress value.
     */
    private int duration;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private InterstitialAd mInterstitialAd;

    /**
     * Private file holding the subscription flags, separate from the default preferences that hold
     * the "pito" and "voz" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject()
    {
        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }
    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref=getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }
    /**
     * Returns false for a key that was never stored, so an unknown subscription counts as not
     * subscribed and ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String key)
    {
        return getPreferenceObject().getBoolean(key,false);
    }
    /**
     * commit writes synchronously, so the flag is on disk before this method returns.
     */
    public void saveSubscribeItemValueToPref(String key,boolean value)
    {
        SharedPreferences.Editor edit=getPreferenceEditObject();
        edit.putBoolean(key, value);
        edit.commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicio0Name is only spoken when the left arrow goes back. ejercicioName names the
        // exercise that follows this rest; it is shown, spoken and passed to the detail screen.
        ejercicio0Name = getResources().getString(R.string.man_m1_1);
        ejercicioName = getResources().getString(R.string.barra_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_1);
        ejercicioGif = "barra_m3_1.gif";
        ejercicioVideo = "UXKtMxFOe6M";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try
        {
            // Reads the whole GIF asset into memory. If the asset cannot be opened, the exception
            // is dropped and the countdown still runs without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException e) {
        }

        ImageView ejerciciosButton = (ImageView) findViewById(R.id.ejer4);
        ejerciciosButton.setImageResource(R.drawable.ic_ejercicios);
        ejerciciosButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView clasesButton = (ImageView) findViewById(R.id.image);
        clasesButton.setImageResource(R.drawable.clases_b_16);

        //Elemento de la clase Detail
        final String titulo0 = ejercicioName;
        final String desc0 = ejercicioDesc;
        final String gif0 = ejercicioGif;
        final String video0 = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                // Pausing first means the countdown cannot finish and jump ahead while the detail
                // screen is open. Only the continue button restarts it.
                isPaused = true;

                Intent intent = new Intent(Pause_4.this, DetailActCls.class);
                intent.putExtra("titulo", titulo0);
                intent.putExtra("desc", desc0);
                intent.putExtra("gif", gif0);
                intent.putExtra("video", video0);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is false the banner is loaded; when it is
        // true the banner is hidden, whatever the other two flags hold.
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

        /** Utilizamos el string xml para mostrar el texto de la pausa **/
        TextView tituloPausa =(TextView)findViewById(R.id.textPausa);
        tituloPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 60 seconds, which gives the 60 000 ms starting value below.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar grows from and drains toward the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long Milliseconds = duration * 1000;

        ImageView nota = (ImageView) findViewById(R.id.buttonInfoClases);
        nota.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase16(Pause_4.this);
            }
        });

        // Ticks every 100 ms, so the text and bar update ten times a second while the text changes
        // once a second.
        countDownTimer = new CountDownTimer(Milliseconds, 100)
        {
            @Override
            public void onTick(long ms)
            {
                // After a pause or cancel, the tick stops the timer without touching
                // timeRemaining. The value saved on the previous tick is what resume continues
                // from.
                if(isPaused == false && isCanceled == false)
                {
                    textView.setText(String.valueOf(ms / 1000));
                    // duration * 10 is 600, so 60 000 ms maps to 100, 45 000 ms to 75 and 500 ms
                    // to 0.
                    int diff = (int) (ms / (duration * 10));
                    progressBar.setProgress(diff);
                    timeRemaining = ms;
                }
                else
                {
                    cancel();
                }
            }
            @Override
            public void onFinish()
            {
                // Both the whistle and voice settings default to on when they were never stored.
                if (sharedPref.getBoolean("pito", true))
                {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true))
                {
                    String hacer = ejercicioName;
                    ttsManager.initQueue(hacer);
                }

                progressBar.setProgress(0);
                Intent activity = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(activity);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it in the task, so
                // backing out of MainActivity4 does not return to this rest.
                finishAffinity();
            }
        }.start();

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The dialog's continue and close buttons only dismiss it, so the countdown stays
                // paused until the on-screen resume button is pressed.
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                gifImageView.stopAnimation();

                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView reanudar = (ImageView) findViewById(R.id.continuar);
        reanudar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Speaks a resume cue before the countdown restarts.
                if (sharedPref.getBoolean("voz", true)) {
                    String hacer = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(hacer);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Cancelling the previous timer keeps two timers from driving the same views when
                // resume is pressed twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Counts from timeRemaining while the progress formula still divides by the full
                // duration. With 30 000 ms left, the bar continues from 50, not from 100.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long ms) {
                        if(isPaused == false && isCanceled == false)
                        {
                            textView.setText(String.valueOf(ms / 1000));
                            int diff = (int) (ms / (duration * 10));
                            progressBar.setProgress(diff);
                            timeRemaining = ms;
                        }
                        else
                        {
                            // Same stop rule as the first timer. A later pause cancels this
                            // instance on its next tick.
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish()
                    {
                        // Finishing is identical to the first timer: optional whistle and name,
                        // then MainActivity4 with the task cleared.
                        if (sharedPref.getBoolean("pito", true))
                        {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String hacer = ejercicioName;
                            ttsManager.initQueue(hacer);
                        }

                        progressBar.setProgress(0);
                        Intent activity=new Intent(Pause_4.this,MainActivity4.class);
                        startActivity(activity);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Stops the animation and flags the pause. The timer sees the flag within 100 ms,
                // and the voice cue plays only if enabled.
                gifImageView.stopAnimation();

                isPaused = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    String hacer = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(hacer);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Setting isCanceled as well as isPaused stops the countdown and also keeps
                // onStop, which runs as this screen goes away, from marking it for resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    String next = ejercicio0Name;
                    ttsManager.initQueue(next);
                }
                // Goes back to MainActivity3. finish closes only this screen, unlike the timer's
                // finishAffinity.
                Intent activity=new Intent(Pause_4.this,MainActivity3.class);
                startActivity(activity);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Skips the rest of the pause and moves straight to MainActivity4, announcing the upcoming
        // exercise.
        ImageView rigth = (ImageView) findViewById(R.id.right);
        rigth.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    String next = ejercicioName;
                    ttsManager.initQueue(next);
                }
                Intent activity=new Intent(Pause_4.this,MainActivity4.class);
                startActivity(activity);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Creates and loads the interstitial up front so it can be shown when the routine is left.
        // After each one is closed, onAdClosed loads the next.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation whenever the screen becomes visible, even if the countdown itself
        // stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's handler, so the spoken cue and the new timer
            // built from timeRemaining follow the same path as a manual resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Only a running countdown is stopped and marked for resume. A countdown the user paused,
        // or one that was cancelled by leaving, stays as it is when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than by flag, because no further ticks may arrive once the
            // screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Confirmation dialog for leaving the routine, opened by the close button and the back key.
     * Constructing it builds and shows the dialog at once.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside dismisses it like the close and continue buttons do,
            // and the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button saltar = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });

            saltar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Leaving opens the class screen and closes this one. The interstitial is
                    // shown only when the monthly flag is false.
                    Intent saltar = new Intent(getApplicationContext(), ClaseB_16Activity.class);
                    startActivity(saltar);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
                    {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
                        {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown as cancelled before finish, so onStop does not set
                    // resumeOnStart for a screen that is closing.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener()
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

    @Override
    public void onBackPressed()
    {
        new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();

        isPaused = true;
    }

    /**
     * Every request registers DEVICE_ID as a test device. Both the interstitial and the banner
     * build their requests this way.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only when the monthly subscription flag is false. The listener's callbacks are empty,
     * so the load result changes nothing on screen.
     */
    private void setUpBottomBanner()
    {

        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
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
    public void onResume()
    {
        super.onResume();
        // The banner field is assigned in onCreate whether or not ads load. Its resume, pause and
        // destroy calls follow this activity's lifecycle.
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
        // Releases the banner's resources once the activity is destroyed.
        super.onDestroy();
        if (mBottomBanner != null)
        {
            mBottomBanner.destroy();
        }
    }
}
