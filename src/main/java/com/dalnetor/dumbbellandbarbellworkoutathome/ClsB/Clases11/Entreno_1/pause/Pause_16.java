/*
 * Runs a 60-second get-ready countdown before the next exercise, showing that exercise's name,
 * description link and looping GIF, then launching MainActivity16 when time runs out. The flags
 * isPaused and isCanceled, plus timeRemaining, are shared by the timer callbacks, every button
 * handler and the lifecycle methods. A timer is never suspended in place: handlers raise a flag,
 * the running timer cancels itself on its next tick, and the continue button builds a fresh timer
 * from the last recorded timeRemaining. onStop and onStart use resumeOnStart to stop a running
 * countdown while the screen is hidden and restart it on return. The bottom banner ad is loaded
 * only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.Clase11ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_16 extends AppCompatActivity {


    /**
     * Created and initialised in onCreate before any timer starts, so every speech call made by
     * the handlers finds it ready.
     */
    private TTSManager ttsManager = null;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the private preferences file read by the subscription helpers; it is separate from
     * the default preferences that hold the "pito" and "voz" switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    /**
     * When true, the next onTick of whichever timer is running cancels that timer instead of
     * updating the display.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Last millisUntilFinished seen by a tick; the continue handler restarts from this value, so
     * it is the only record of how far a paused countdown had got.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a countdown that was still running; onStart clears it
     * and resumes the countdown.
     */
    private boolean resumeOnStart = false;
    private int duration;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Registered as a test device in each banner ad request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so the user counts as not subscribed by default.
     */
    public boolean getSubscribeItemValueFromPref(String key)
    {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * Writes with commit(), which blocks until the value is saved, so a read right after this call
     * sees it.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m3_21);
        ejercicioName= getResources().getString(R.string.barra_m3_17);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_17);
        // Asset file name loaded into the GIF view below and also handed to the detail screen.
        ejercicioGif = "barra_m3_17.gif";
        ejercicioVideo = "Ty7tQLXEha4";


        TextView clasesTitulo=(TextView)findViewById(R.id.titulo);
        clasesTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset can't be read the exception is swallowed and the GIF view stays empty; the
        // countdown still starts.
        try
        {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();


        } catch (IOException ex) {
        }

        ImageView rutinaPrograma =(ImageView) findViewById(R.id.ejer16);
        rutinaPrograma.setImageResource(R.drawable.ic_ejercicios);
        rutinaPrograma.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView claseImagen=(ImageView)findViewById(R.id.image);
        claseImagen.setImageResource(R.drawable.clases_b_09);

        // Final copies let the anonymous click listener below capture these values.
        final String titulo=ejercicioName;
        final String desc=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        // Sets isPaused before opening the detail screen, so onStop sees a paused countdown and
        // leaves resumeOnStart false; on return the timer stays paused until the user taps
        // continue.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_16.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);

                startActivity(intent);
            }

        });



        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);


        // The banner is hidden whenever the monthly flag is true; the biyearly and yearly checks
        // run only inside that branch and only hide it again. When the monthly flag is false,
        // setUpBottomBanner requests an ad whatever the other flags hold.
        boolean subscribedmonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if(subscribedmonthly)
        {
            mBottomBanner.setVisibility(View.GONE);
            boolean subscribedbiyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(subscribedbiyearly)
            {
                mBottomBanner.setVisibility(View.GONE);
                boolean subscribedyearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if(subscribedyearly)
                    mBottomBanner.setVisibility(View.GONE);
            }
        }
        else
            setUpBottomBanner();

        TextView textPausa =(TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown length in seconds; it also sets the progress divisor (duration * 10) used by
        // every tick.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Rotating the bar 180 degrees flips it, so the shrinking progress value drains from the
        // opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 gives 60000 ms for the first timer.
        long timeLeftInMillis = duration * 1000;

        ImageView insidasinfo = (ImageView) findViewById(R.id.buttonInfoClases);
        insidasinfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno3 cuadro = new DialogInfoClase9Entreno3(Pause_16.this);
           }

        });

        // Ticks every 100 ms and is started immediately, so the countdown begins as soon as the
        // screen is created.
        countDownTimer = new CountDownTimer(timeLeftInMillis, 100) {


            @Override
            public void onTick(long millisUntilFinished) {
                // Cancelling here is how pause, skip, leave and onStop stop this timer; they only
                // change flags.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division shows whole seconds, e.g. 59999 ms displays as 59.
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // With duration 60 the divisor is 600, so 60000 ms maps to 100, 30000 ms to 50
                    // and 0 ms to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Both the whistle and the spoken exercise name are on unless the matching default
                // preference has been set to false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = ejercicioName;
                    ttsManager.initQueue(tts);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_16.this,MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen along with the activities below it in the same
                // task, leaving MainActivity16 in front.
                finishAffinity();
            }
        }.start();


        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The constructor itself builds and shows the dialog; isPaused stops the countdown
                // at its next tick while the dialog is open.
                DialogCerrarRutina cuadro = new  DialogCerrarRutina(Pause_16.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });


        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown and the GIF, then offers a plain-text share through the
                // system chooser; the countdown stays paused after sharing until continue is
                // tapped.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }

        });


        // Resumes a paused countdown: speaks the resume phrase if "voz" is on, restarts the GIF,
        // clears both flags and starts a new timer from timeRemaining. onStart also triggers this
        // handler through performClick.
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tts);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Local copy shadows the onCreate variable so the new timer starts from the saved
                // remaining time, not the full 60 seconds.
                long timeLeftInMillis = timeRemaining;
                // The previous timer is cancelled before it is replaced in the field.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish behaviour as the first timer, including the progress
                // formula and the MainActivity16 launch.
                countDownTimer = new CountDownTimer(timeLeftInMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String tts = ejercicioName;
                            ttsManager.initQueue(tts);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                        startActivity(intent);
                    overridePendingTransition(0, 0);
                    finishAffinity();
                    }
                }.start();
            }
        });

        // Only raises isPaused and stops the GIF; timeRemaining keeps its last tick value for the
        // continue button to use.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tts);
                }
            }

        });

        // Setting isCanceled as well as isPaused stops the timer and keeps onStop from arranging a
        // resume. This path goes back to MainActivity15 with finish(), so only this screen closes.
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = ejercicio0Name;
                    ttsManager.initQueue(tts);
                }
                Intent intent = new Intent(Pause_16.this,MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips the rest of the countdown and goes straight to MainActivity16; unlike onFinish it
        // uses finish(), not finishAffinity, and plays no whistle.
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = ejercicioName;
                    ttsManager.initQueue(tts);
                }
                Intent intent = new Intent(Pause_16.this,MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });



    }


    /**
     * Also runs on first launch, when resumeOnStart is still false, so only the GIF is started
     * then.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Replays the continue button's click so resuming after onStop goes through the same
        // restart path as a manual resume.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is interrupted and marked for resume; one already
        // paused or cancelled by the user stays as it is when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Does not call super, so Back only pauses the countdown and asks through the dialog instead
     * of closing the screen.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina cuadro = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Used only for its constructor's side effect of showing a confirm-exit dialog; it reads and
     * sets the outer activity's fields.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by tapping outside or pressing Back leaves the countdown paused, like the
            // close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable
                    (Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView Cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button Salir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button Continuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            Cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss ();
                }
            });

            // Marks the countdown cancelled so the timer stops at its next tick, then closes this
            // screen and opens Clase11ActivityEntreno1.
            Salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno1.class));
                }
            });

            // Only closes the dialog; the countdown stays paused until the screen's own continue
            // button is tapped.
            Continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss ();
                }
            });

            dialog.show();
        }
    }


    /**
     * Called only from onCreate, and only when the monthly subscription flag is false.
     */
    private void setUpBottomBanner() {
        // Each request includes DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    /**
     * The ad view is paused, resumed and destroyed along with the activity; the null checks guard
     * these calls on the banner field.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }


    /**
     * Forwards the pause to the banner while the screen is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }


    }

    /**
     * Releases the banner's resources when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

}
