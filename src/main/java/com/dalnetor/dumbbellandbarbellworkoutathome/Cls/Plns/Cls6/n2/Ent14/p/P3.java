/*
 * Runs one timed exercise step of a workout: it shows the exercise title and an animated GIF read
 * from assets, then counts down 55 seconds in a text counter and a progress bar. The click
 * handlers, the timer and the lifecycle methods share the isPaused, isCanceled and timeRemaining
 * fields. The timer never gets paused from outside; it cancels itself on its next tick once a flag
 * is set, and the continue button builds a new timer from timeRemaining. When the countdown ends,
 * or the right arrow is pressed, the app moves on to M3; the left arrow goes back to M2. A banner
 * ad loads only when none of three subscription flags is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent14.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent14.Clase6Nivel2Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent14.DialogInfoClases6Nivel2Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent14.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent14.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * duration is in seconds. It sets the first timer's length and is also the scale for the progress
 * bar, even after a resume.
 */
public class P3 extends AppCompatActivity { private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private boolean isPaused =false;
    private boolean isCanceled = false;
    /**
     * Holds the last millisUntilFinished seen while the timer was running. The continue handler
     * restarts the countdown from this value. It stays 0 until the first tick that runs unpaused.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running. onStart reads it once and clears it, so one
     * stop leads to at most one automatic resume.
     */
    private boolean resumeOnStart = false;

    public static final String DEVICE_ID  = "YOUR_TEST_DEVICE_ID";

    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is MODE_PRIVATE. This file is separate from the default preferences read later for
     * the whistle and voice settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so an unknown item counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }
    /**
     * commit() writes to disk synchronously and returns only after the write.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the animation and setting isPaused is enough to halt the countdown,
                // because the next tick cancels the timer. Only the continue button resumes it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno14(P3.this);

            }
        });

        // This name is spoken when the left arrow goes back to the previous step.
        ejercicio0Name = getResources().getString(R.string.z15);

        ejercicioName= getResources().getString(R.string.z78);
        ejercicioDesc= getResources().getString(R.string.Desc_z78);
        ejercicioGif="z78.gif";
        ejercicioVideo="P4JLDGwpY1w";

        ejer11 = (ImageView)findViewById(R.id.ejer11);
        // Hides the ejer11 to ejer15 views in the shared layout; no other ejer field is looked up
        // here.
        ejer11.setVisibility(View.GONE);

        ejer12 = (ImageView)findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = (ImageView)findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = (ImageView)findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = (ImageView)findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView tituloView = (TextView) findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try
        {
            // Reads the whole asset into memory. On an IOException the view stays blank, but the
            // countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ignored)
        {
        }

        ImageView ph = (ImageView) findViewById(R.id.ejer3);
        ph.setImageResource(R.drawable.ic_ejercicios);
        ph.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);


        // Final local copies let the anonymous listener below capture the values as they are at
        // this point.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info =(LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent myIntent = new Intent(P3.this, DetailActCls.class);
                myIntent.putExtra("titulo", titulo);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                P3.this.startActivity(myIntent);

            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription keys hides the banner. An ad is requested only when
        // all three are false or absent.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView nombreText = (TextView) findViewById(R.id.textPausa);
        nombreText.setText(R.string.preparate);

        // The default preferences hold the "pito" (whistle) and "voz" (voice) switches. Both count
        // as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String tiempo = "55";
        // "55" parses to 55, so the timer below runs for 55 * 1000 = 55000 ms.
        duration=Integer.parseInt(tiempo);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it shrink toward the other end as time runs out.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Ticks every 100 ms, which sets how quickly a pause or cancel takes effect.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            @Override
            public void onFinish() {
                boolean pito = sharedPref.getBoolean("pito", true);
                if (pito) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = ejercicioName;                   ttsManager.initQueue(text);}
                progressBar.setProgress(0);

                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so Back
                // from M3 cannot return to this step.
                finishAffinity();
            }

            @Override
            public void onTick(long millisUntilFinished) {

                // Each tick checks the two flags, so any handler that sets isPaused or isCanceled
                // stops this timer within about 100 ms. The timer cancels itself.
                if(!isPaused && !isCanceled ) {
                    // Integer division rounds down; for example 54999 ms shows 54.
                    long s= (millisUntilFinished / 1000);
                    textView.setText(String.valueOf(s));
                    // remaining time as a percentage of the total duration
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished;
                }
                else { cancel();

                }
            }
        }.start();


        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the same way the info button does. Closing the dialog with its close or
                // continue button does not clear isPaused, so the countdown stays stopped.
                new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody="https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This handler is also reached through performClick from onStart, so the resume
                // phrase is spoken there too when voice is on.
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it again.
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    // Cancels any earlier timer so two timers cannot both reach onFinish and open
                    // M3 twice.
                    countDownTimer.cancel();
                }
                // The new timer is only as long as the time that was left. Progress is still
                // divided by the full duration, so the bar carries on from where it stopped;
                // resuming with 27500 ms shows 50.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onFinish() {
                        boolean pito = sharedPref.getBoolean("pito", true);
                        if (pito) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P3.this, M3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if(!isPaused  && !isCanceled) {
                            long s= (millisUntilFinished / 1000);
                            textView.setText(String.valueOf(s));
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished;
                        }
                        else {cancel();

                        }
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer sees it and cancels itself within
                // one tick. timeRemaining keeps the last value for the continue button.
                isPaused = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }


            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled keeps onStop from arming resumeOnStart, so this screen will not
                // resume itself while it is closing.
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P3.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the natural end of the countdown, plain finish() leaves the activities
                // below this one in the task.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skipping ahead works like the left arrow but goes to the same next step the
                // finished countdown opens.
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });



    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first one, right after onCreate already started the
        // animation.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so the timer is rebuilt from timeRemaining in exactly
            // the way a user resume would do it.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown that the user had paused is left paused; only a running one is stopped here
        // and marked for resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels right away instead of waiting for a tick, since ticks may not arrive while
            // the screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It pauses and asks for confirmation through the same
        // dialog as the close button.
        new DialogCerrarRutina(P3.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * The constructor builds and shows the dialog and keeps no reference to it. The object is
     * created only for that side effect.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show without the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {

                @Override

                public void onClick(View v) {
                    // Dismissing leaves isPaused set, so the user must press the continue button
                    // to restart the countdown.
                    dialog.dismiss();}
            });
            salir.setOnClickListener(new View.OnClickListener() {

                @Override

                public void onClick(View v) {
                    // Setting isCanceled first keeps onStop from arming resumeOnStart while the
                    // screen is being closed.
                    P3.this.isCanceled=true;
                    P3.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno14.class));}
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
        // The request is built with DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // The ad starts loading before the listener is attached. Both listener callbacks are
        // empty.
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
        // Passes the activity lifecycle on to the AdView so it can pause and resume ad refresh
        // together with the screen.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the AdView's resources when the activity is destroyed.
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

}
