/*
 * Runs one timed exercise step of a workout sequence. It shows the exercise title and an animated
 * GIF read from assets, counts down 40 seconds on a text view and a progress bar, then whistles
 * and/or speaks according to preferences and moves on to M13. Pause, continue, the lifecycle
 * callbacks and the info, share and close buttons all coordinate through the shared isPaused and
 * isCanceled flags and timeRemaining. A tick cancels the timer whenever either flag is set, and
 * continuing builds a new timer from the last remaining time. A bottom banner ad is loaded unless
 * a subscription flag stored in preferences is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.Clase6Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.DialogInfoClases6Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P13 extends AppCompatActivity
{
    /**
     * Spoken aloud when the left button steps back to M12; the other four strings describe this
     * step and are also passed to the detail screen.
     */
    String        ejercicio0Name;
    String        ejercicioName;
    String        ejercicioDesc;
    String        ejercicioGif;
    String        ejercicioVideo;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the countdown; the next tick sees it and cancels the
     * timer. Only the continue handler clears it.
     */
    private boolean    isPaused   = false;
    /**
     * Set when leaving the screen through left, right or the exit dialog; like isPaused it stops
     * the timer at its next tick, and only continue clears it.
     */
    private boolean    isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; continue restarts from this value, so
     * the resumed count picks up from what was shown when the pause took effect.
     */
    private long    timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes it automatically; a
     * countdown the user had paused stays paused.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds; it also scales the progress value computed on each tick.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Opens the preference file named by PREF_FILE with mode 0, where subscription flags are kept
     * apart from the default preferences that hold the sound settings.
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
     * Returns false for any id never stored, so a fresh install counts as unsubscribed and gets
     * the banner.
     */
    public boolean getSubscribeItemValueFromPref(String skuId)
    {
        return getPreferenceObject().getBoolean(skuId, false);
    }

    /**
     * commit writes synchronously; its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String skuId, boolean value)
    {
        getPreferenceEditObject().putBoolean(skuId, value).commit();
    }

    /**
     * Passed to the ad request as its test device id.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    public static final String PREF_FILE = "MyPrfDB";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Pauses the countdown and GIF before the info dialog opens; nothing here resumes
                // them, so the user must press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno6(P13.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z73);
        ejercicioName  = getResources().getString(R.string.z28);
        ejercicioDesc  = getResources().getString(R.string.Desc_z28);
        // Asset file name read below; the same name is passed to the detail screen.
        ejercicioGif   = "z28.gif";
        ejercicioVideo = "RpBphrBnkzM";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GifImageView
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read the exception is swallowed, the GIF view stays empty and the
        // countdown still runs.
        try
        {
            //obtiene el gif desde assets y lo muestra
            InputStream     is = getAssets().open(ejercicioGif);
            byte[]          bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        }

        catch (IOException ex)
        {
        }

        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and fills it with the red color resource.
        ejer13.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView logo = (ImageView) findViewById(R.id.image);
        logo.setImageResource(R.drawable.clases_06);

        // Final copies are captured by the anonymous listener below.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout buttonInfo13 = (LinearLayout) findViewById(R.id.info);
        buttonInfo13.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P13.this,DetailActCls.class);
                intent.putExtra("titulo", titu); //envia título
                intent.putExtra("desc", des); //envia descripción
                intent.putExtra("gif", g); //envia gif
                intent.putExtra("video", v); //envia video
                startActivity(intent);
            }
        });

        //BANNER POR SUSCRIPCIONES
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is set the banner is hidden, and the nested
        // checks for the other ids only hide it again, never show it; otherwise the ad is
        // requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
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


        TextView textPausa=(TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a fixed literal, so duration is always 40 and the timer below runs 40 000 ms with
        // a 100 ms tick interval.
        duration= Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned half a turn so the bar fills from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Speech is set up before the timer starts because onFinish and several buttons queue
        // phrases on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        countDownTimer = new CountDownTimer(duration*1000,100)
        {
            @Override
            public void onTick(long l)
            {
                // When either flag is set the tick cancels the timer instead of updating, which is
                // how pause and leaving take effect.
                if (!isPaused && !isCanceled)
                {
                    textView.setText(String.valueOf(l/1000));
                    // Progress is l divided by duration times 10, i.e. 400: l = 25 000 gives 62
                    // and shows 25 seconds; l = 999 shows 0.
                    int tiempo=(int)(l/(duration*10));
                    progressBar.setProgress(tiempo);
                    timeRemaining = l;
                }
                else cancel();
            }

            @Override
            public void onFinish()
            {
                // Both sound preferences default to on when never set.
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(P13.this.getApplicationContext());

                if (sharedPref.getBoolean("voz", true))
                {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                progressBar.setProgress(0);
                Intent i = new Intent(P13.this, M13.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task sharing its
                // affinity, so back from M13 does not return here.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Close asks for confirmation and pauses the countdown until the user chooses.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text link through the system chooser; the countdown is paused
                // first.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String text = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView btncontinuar = (ImageView) findViewById(R.id.continuar);
        btncontinuar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Voice feedback for resuming uses the sn_weiter string when voice is enabled.
                if (sharedPref.getBoolean("voz", true))
                {
                    String name = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(name);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Saves the remaining time, then cancels the old timer so two timers never tick at
                // once before a new one counts down from the saved value.
                long time = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(time, 100)
                {
                    @Override
                    public void onTick(long l)
                    {
                        if (!isPaused && !isCanceled)
                        {
                            textView.setText(String.valueOf(l / 1000));
                            // duration still scales progress, so the bar continues from the same
                            // fraction; 10 000 ms left gives 25.
                            int tiempo = (int) (l / (duration * 10));
                            progressBar.setProgress(tiempo);
                            timeRemaining=l;

                        }
                        else cancel();
                    }

                    // Same end-of-step handling as the first timer: sounds, then M13 and
                    // finishAffinity.
                    @Override
                    public void onFinish()
                    {
                        if (sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(P13.this.getApplicationContext());
                        if (sharedPref.getBoolean("voz", true))
                        {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }

                        progressBar.setProgress(0);
                        Intent i = new Intent(P13.this, M13.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };

                countDownTimer.start();
            }
        });

        ImageView btnPausa = (ImageView) findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Only sets the flag; the running timer cancels itself at its next tick, within
                // one 100 ms interval.
                gifImageView.stopAnimation();
                isPaused=true;
                if (sharedPref.getBoolean("voz", true))
                {
                    String name = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(name);
                }
            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Setting both flags makes any pending tick cancel the timer, so onFinish cannot
                // fire and open M13 after leaving for M12.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }

                Intent i = new Intent(P13.this, M12.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Unlike the timer's onFinish, only this activity is finished.
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Skips ahead to M13 the same way the finished timer does, but announces the name
                // and finishes only this activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                Intent i = new Intent(P13.this, M13.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Runs on the first start too, where resumeOnStart is false and only the animation
        // restarts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so resuming also speaks the resume phrase when voice is
            // on and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Only a running countdown is marked for resume; a countdown the user paused or left is
        // not.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Constructing it builds and shows the confirm dialog; callers keep no reference.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true); //click fuera
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Dismissing leaves isPaused as the caller set it, so the countdown stays paused until
            // continue is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });

            // Marks the countdown canceled so a pending tick stops it, then finishes this screen
            // and opens Clase6Nivel3Entreno6.
            buttonSalir.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno6.class));
                }
            });

            // Same as the close icon: dismisses only, without resuming the countdown.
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

    @Override
    public void onBackPressed()
    {
        // Back does not leave directly; it opens the same confirm dialog and pauses, as the close
        // button does.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //BANNER ADMOB

    private void setUpBottomBanner()
    {
        // Request for Ads
        AdRequest bottomAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Load ads into Banner Ads
        mBottomBanner.loadAd(bottomAdRequest);


        // Neither callback does any work, so ad events do not affect the countdown.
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
        // Forwards the activity lifecycle to the ad view; the null check guards against a layout
        // without the banner.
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
            // Pausing the ad view here pairs with resume above.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (mBottomBanner != null)
        {
            // Releases the ad view when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}
