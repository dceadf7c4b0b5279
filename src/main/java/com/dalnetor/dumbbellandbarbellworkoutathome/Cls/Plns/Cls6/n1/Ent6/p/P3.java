/*
 * Runs one timed exercise screen. It shows the exercise title and an animated GIF loaded from
 * assets, then counts down 45 seconds on a text view and a progress bar. When the count ends, it
 * may play a whistle and speak the exercise name, depending on preferences, then starts M3 and
 * calls finishAffinity. Pause, info, share, close and back set isPaused, which makes the running
 * timer cancel itself on its next tick; the continue button builds a new timer from timeRemaining.
 * isCanceled marks that the screen is being left, and onStop with onStart uses resumeOnStart to
 * carry a running countdown across a trip to the background.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.Clase6Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.DialogInfoClases6Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {

    /**
     * Name of the preferences file that holds the subscription flags; it is separate from the
     * default preferences used for the sound and voice switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the file is opened for this app only.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String itemName)
    {
        // A flag that was never saved reads as false, so a fresh install counts as not subscribed.
        return getPreferenceObject().getBoolean(itemName, false);
    }
    public void saveSubscribeItemValueToPref(String itemName, boolean value)
    {
        // commit writes synchronously and returns a success boolean, which is ignored here.
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, set once in onCreate. Both timers also use it to scale
     * remaining milliseconds into progress units.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Set by every control that should halt the countdown; the timer does not stop at once but
     * cancels itself on its next tick that sees this flag.
     */
    private boolean isPaused =false;
    /**
     * Set when the screen is being left through left, right or exit. onStop then does not arm
     * resumeOnStart.
     */
    private boolean isCanceled = false;

    /**
     * Last remaining time seen by a running timer, refreshed every tick. The continue button
     * restarts from this value, so after a pause up to one tick interval of progress is replayed.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the countdown was really running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    //ADS
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation does not recreate the activity and restart the
        // timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Info DIALOG
        ImageView buttonInfoClases =(ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the animation and the countdown while the info dialog is open. The dialog
                // object is not kept, and resuming is left to the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno6 dialogInfo = new DialogInfoClases6Nivel1Entreno6(P3.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z02);
        ejercicioName = getResources().getString(R.string.z63);
        ejercicioDesc = getResources().getString(R.string.Desc_z63);
        ejercicioGif = "z63.gif";
        ejercicioVideo = "W-whbDygCLM";

        TextView textViewTitulo = (TextView) findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        //GIF
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is swallowed and the screen runs without an
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        //INFO2
        ImageView imageView = (ImageView) findViewById(R.id.ejer3);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imageViewClases = (ImageView) findViewById(R.id.image);
        imageViewClases.setImageResource(R.drawable.clases_06);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Captured as finals so the anonymous click listener below can read them; they are passed
        // to DetailActCls as intent extras.
        final String titulo=ejercicioName;
        final String desc=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Start activity is just showing a page with Exercise Info.
                Intent newIntent = new Intent(P3.this, DetailActCls.class);
                newIntent.putExtra("titulo", titulo);
                newIntent.putExtra("desc", desc);
                newIntent.putExtra("gif", gif);
                newIntent.putExtra("video", video);
                startActivity(newIntent);
            }
        });

        //ADS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The monthlyId flag chooses between hiding the banner and requesting an ad. The nested
        // checks only set GONE again.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        TextView textViewPreparate = (TextView) findViewById(R.id.textPausa);
        textViewPreparate.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 45 seconds; timeInMili becomes 45 * 1000 = 45000 ms. The multiplication is done in int
        // before widening to long.
        duration = Integer.parseInt("45");
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar empties toward the opposite side from its unrotated
        // direction.
        progressBar.setRotation(180);
        //Show time remaining
        textView = (TextView)findViewById(R.id.timer);
        //TTS
        ttsManager = new TTSManager();
        // The speech engine starts in onCreate, before any announcement is queued from the timer
        // or buttons.
        ttsManager.init(this);
        long timeInMili = duration * 1000;

        //TIMER 1
        countDownTimer = new CountDownTimer(timeInMili, 100) {

            public void onTick(long millisUntilFinished) {
                // Once paused or canceled, this tick does not update the display. It cancels the
                // timer instead, so timeRemaining keeps the last value shown.
                if(!isPaused&&!isCanceled) {
                    // Integer division gives whole seconds: 22500 ms shows as 22.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration * 10 = 450, so progress starts at 45000 / 450 = 100 and
                    // 22500 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else {
                    cancel();
                }
            }

            public void onFinish() {
                // Both sound keys default to true, so the whistle and the voice are on until a
                // preference turns them off.
                if(sharedPref.getBoolean("pito", true)==true) {
                    SoundPool.playWhistle(P3.this.getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)==true) {
                    // Uses the ejercicioName field.
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P3.this, M3.class);
                P3.this.startActivity(intent);
                // To clean up all activities
                P3.this.overridePendingTransition(0,0);
                // Closes this activity together with the others below it in the task that share
                // its affinity, leaving M3 as the one just started.
                P3.this.finishAffinity();
            }

        }.start();

        //BUTTON CLOSE
        ImageView buttonClose =(ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit dialog shows itself from its constructor. Pausing right after is
                // enough, because the timer checks isPaused only on its next tick.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //BUTTON SHARE
        ImageView buttonShare =(ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares plain text through the system chooser; the countdown stays paused after
                // the user returns.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        //BUTTON CONTINUAR
        ImageView buttonContinuar =(ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local ejercicioName declared inside this block shadows the field only here.
                // It holds the spoken resume phrase, not the exercise title.
                if(sharedPref.getBoolean("voz", true)==true) {
                    String ejercicioName = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioName);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Clearing both flags lets the new timer's ticks update the display.
                isCanceled = false;
                // Continue cancels the paused timer and builds a new one from the saved remaining
                // time.
                long time = timeRemaining;
                //TIMER 2
                if (countDownTimer != null) {
                    // Cancelling first keeps two timers from running at once; a paused timer has
                    // usually cancelled itself already.
                    countDownTimer.cancel();
                }
                // Duplicates the first timer but starts from the saved remaining time. Progress is
                // still scaled against the full duration, so 30000 ms remaining shows 30000 / 450
                // = 66.
                countDownTimer = new CountDownTimer(time, 100) {

                    public void onTick(long millisUntilFinished) {
                        if(!isPaused&&!isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)==true) {
                            SoundPool.playWhistle(P3.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            // The block-scoped local above is out of scope here, so this speaks
                            // the exercise name field.
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P3.this, M3.class);
                        P3.this.startActivity(intent);
                        // To clean up all activities
                        P3.this.overridePendingTransition(0,0);
                        P3.this.finishAffinity();
                    }

                }.start();
            }
        });
        //BUTTON PAUSA
        ImageView buttonPausa =(ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing does not cancel the timer directly; the next tick sees isPaused and
                // cancels it.
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)==true) {
                    String ejercicioName = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicioName);
                }
            }
        });
        //BUTTON IZQUIERDA
        ImageView buttonLeft =(ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer at its next tick and keeps onStop from arming
                // a resume after finish.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)==true) {
                    // Announces the name held in ejercicio0Name, then starts M2 without a
                    // transition animation.
                    ttsManager.initQueue(ejercicio0Name);
                }
                Intent intent = new Intent(P3.this, M2.class);
                P3.this.startActivity(intent);
                P3.this.overridePendingTransition(0, 0);
                // Only this activity finishes here, unlike the finishAffinity used when the
                // countdown ends.
                P3.this.finish();
            }
        });

        //BUTTON DERECHA
        ImageView buttonRight =(ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the left button but announces the current exercise name and starts M3.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)==true) {
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(P3.this, M3.class);
                P3.this.startActivity(intent);
                P3.this.overridePendingTransition(0,0);
                P3.this.finish();
            }
        });
    }

    //If activity comes to foreground again
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the screen becomes visible, including on first launch.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler to rebuild the timer from timeRemaining.
            // Because of that, the resume phrase is also spoken when the voice preference is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    //If activity goes to background
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is paused here. A timer paused by the user
        // stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled immediately rather than on the next tick, so no tick runs while the screen
            // is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Builds and shows the exit confirmation in its constructor. Callers set isPaused themselves,
     * so dismissing leaves the countdown paused until continue is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen as left so onStop does not schedule a resume, then finishes
                    // it and starts Clase6Nivel1Entreno6.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(),
                            Clase6Nivel1Entreno6.class));

                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the timer and animation resume through the screen's
                    // continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    @Override
    public void onBackPressed() {
        // Back shows the same exit confirmation as the close button instead of leaving at once,
        // and pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    //BANNER
    private void setUpBottomBanner() {
        // The request lists DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd has been called, and both callbacks are empty.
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
        // The banner is paused and resumed alongside the activity; the null checks guard these
        // forwarding calls.
        if (mBottomBanner != null) {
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

    /*
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}
