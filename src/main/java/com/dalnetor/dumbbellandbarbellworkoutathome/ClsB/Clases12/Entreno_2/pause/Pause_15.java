/*
 * Runs a 70-second rest countdown before a barbell exercise, showing that exercise's title, GIF
 * animation and timer, then opens MainActivity15 when the time runs out. The isPaused and
 * isCanceled flags control the timer. Buttons, dialogs and onStop set these flags, the running
 * timer cancels itself on its next tick, and the continue button builds a new timer from
 * timeRemaining. onStop and onStart share resumeOnStart, so a countdown that was running when the
 * screen was hidden resumes when the screen returns. The whistle and spoken prompts follow the
 * "pito" and "voz" default preferences, and the bottom banner is hidden when any stored
 * subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.Clase12ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity
{

    /**
     * Exercise text and asset names, filled in onCreate. ejercicio0Name is spoken when the user
     * steps back, and ejercicioName when the user moves forward or the rest ends.
     */
    String ejercicioDesc;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;

    //--------------------------------------------
    private ProgressBar progressBar;
    /**
     * Rest length in seconds. onTick also uses it to scale remaining milliseconds into progress.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;


    /**
     * isPaused makes the current timer cancel itself on its next tick. isCanceled marks the screen
     * as being left, so onStop does not arrange a resume. timeRemaining holds the milliseconds
     * from the last accepted tick and is the start value for a rebuilt timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * onStop sets this only when the countdown was running, and onStart clears it after using it
     * once.
     */
    private boolean resumeOnStart = false;

    //----------------------------------------------------------BANNER
    private AdView mBottomBanner;

    /**
     * Passed to the ad request builder as a test device.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    //----------------------------------------------------------------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------------------------------------------------------------
    //-------                                     DESACTIVAR BANNERS SI ESTA SUSCRITO                                                    -----------------
    //----------------------------------------------------------------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------------------------------------------------------------
    public final static String PREF_FILE = "MyPrfDB";

    /**
     * Opens the private (mode 0) preference file that holds subscription flags. This file is
     * separate from the default preferences used for the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    /**
     * Returns false for any product id that was never saved, so the banner is shown until a flag
     * is stored as true.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }
    /**
     * commit() writes synchronously, so the value is stored before the call returns.
     */
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }
    //----------------------------------------------------------------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, which avoids the recreation a rotation would cause.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);
        //----------------------------------------------------------------------------

        ejercicio0Name = getResources().getString(R.string.man_m2_1);
        ejercicioName = getResources().getString(R.string.barra_m2_15);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_15);
        ejercicioGif = "barra_m2_15.gif";
        ejercicioVideo = "MJ56DT34U64";
        //----------------------------------------------------------------------------

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        //------------------------------------------------------------------------------------------------
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // GifImageView takes a byte array, so the whole asset is read into memory. If the asset
        // cannot be opened or read, the exception is swallowed and the screen carries on without
        // an animation.
        try {
            InputStream inputStream = this.getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        //-------------------------------------------------------

        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setImageResource(R.drawable.ic_ejercicios);

        // SRC_IN keeps the icon's shape and replaces its colour with the red resource.
        int colorIcono = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        ejer15.setColorFilter(colorIcono, PorterDuff.Mode.SRC_IN);
        //---------------------------------------------------------

        ImageView barra_m2 = findViewById(R.id.image);
        barra_m2.setImageResource(R.drawable.clases_b_02);
        //--------------------------------------------------------------------------------------------

        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses the countdown. Because isPaused is already
                // true, onStop will not set resumeOnStart, so the user must tap continue after
                // returning.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent pass2 = new Intent(Pause_15.this, DetailActCls.class);
                pass2.putExtra("titulo", titulo2);
                pass2.putExtra("desc", desc);
                pass2.putExtra("gif", gif);
                pass2.putExtra("video", video);

                startActivity(pass2);
            }
        });



        //-------------------------------------------------------------------------------------
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        //------------------------------------------------
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // SUBSCRITO
            mBottomBanner.setVisibility(View.GONE);
        }
        //----------------------------------------------------
        else {
            // Only non-subscribers load an ad. The three ids checked above come from SubsActivity.
            setUpBottomBanner();
        }
        //-------------------------------------------------------------------------------------

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        //--------------------------------------------------------------
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length is fixed at 70 seconds, so mills below becomes 70000.
        String dur = "70";
        duration = Integer.parseInt(dur);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar is drawn mirrored as its progress falls.
        progressBar.setRotation(180);


        textView = (TextView) findViewById(R.id.timer);
        // The speech manager is set up here. Its first prompt comes only when a button is tapped
        // or the timer ends.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //---------------------------------------------------------------------

        long mills = (duration * 1000);

        //-------------------------------------------------
        ImageView info_ejercicios_serie12 = findViewById(R.id.buttonInfoClases);
        info_ejercicios_serie12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The info dialog also pauses the countdown. In this class, only the continue
                // button or onStart's resume restarts it.
                isPaused = true;
                DialogInfoSuperSet cdd = new DialogInfoSuperSet(Pause_15.this);
            }
        });

        //---------------------------- CountDownTime --------------------
        countDownTimer = new CountDownTimer(mills, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing does not stop the timer directly. This check is where it happens: the
                // first tick after a flag is set cancels this timer and leaves timeRemaining at
                // the previous tick's value, at most about 100 ms old.
                if (!isPaused && !isCanceled) {
                    // Actualiza la vista de duración restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps remaining time to a 0–100 figure with millis / (70 * 10) = millis /
                    // 700. For example, 70000 gives 100, 35000 gives 50 and 699 gives 0. The
                    // seconds shown above are truncated, so 69950 shows 69.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Si el temporizador está pausado
                    cancel(); // Cancela el temporizador
                }
            }

            @Override
            public void onFinish() {
                // Both the whistle and the spoken name are on by default when the preference was
                // never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //---------------------------------------------------------------
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                // finishAffinity closes this activity and the ones below it in the task, so going
                // back from the workout screen does not return to this rest.
                Intent pass2 = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(pass2);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        //---------------------------------------------------------------
        //---------------------------------------------------------------
        //---------------------------------------------------------------

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Creating the dialog also shows it. The countdown is paused at the same time and
                // stays paused if the dialog is dismissed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_15.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sharing pauses the countdown and offers a plain-text message through the system
                // chooser.
                Intent mainShareIntent = new Intent(Intent.ACTION_SEND);
                mainShareIntent.setType("text/plain");
                mainShareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(mainShareIntent, "Share with"));
            }
        });

        //---------------------------------------------------------------
        //---------------------------------------------------------------
        //---------------------------------------------------------------

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resuming speaks the continue prompt when voice is on, restarts the animation and
                // clears both flags before the new timer's first tick reads them.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();


                isPaused = false;
                isCanceled = false;
                // Reanuda el temporizador con el tiempo restante
                long tiempoRestante = timeRemaining;
                // Resuming cancels the paused timer and builds a fresh one from timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The rebuilt timer repeats the original tick and finish logic. Progress still
                // uses the full 70-second scale, so resuming at 35000 ms continues from 50 rather
                // than restarting at 100. If continue is tapped while a timer is still running,
                // the count restarts from the latest tick's value.
                countDownTimer = new CountDownTimer(tiempoRestante, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualiza la vista de duración restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Si el temporizador está pausado
                            cancel(); // Cancela el temporizador
                        }

                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        // Same hand-off as the first timer: the next exercise opens and the task
                        // below is cleared.
                        Intent pass2 = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(pass2);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only sets the flag. The running timer cancels itself on its next tick, and the
                // pause prompt is spoken when voice is on.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView leftnextrowsbutton = findViewById(R.id.left);
        leftnextrowsbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Setting both flags makes the timer cancel itself and keeps onStop from
                // scheduling a resume while this activity closes.
                isPaused = true;
                isCanceled = true;
                //----------------------------------------------
                if (sharedPref.getBoolean("voz", true))
                {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                //-------------------------------------------------------
                Intent pass2 = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(pass2);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView rightnextrowsbutton = findViewById(R.id.right);
        rightnextrowsbutton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Skips the rest of the pause, cancels this timer through the flags and announces
                // the next exercise's name.
                isPaused = true;
                isCanceled = true;
                //----------------------------------------------
                if (sharedPref.getBoolean("voz", true))
                {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                //-------------------------------------------------------
                Intent pass2 = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(pass2);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The animation restarts on every start, including the first one after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by clicking continue, which reuses its listener. The rebuilt timer starts
            // from timeRemaining, and the continue prompt is spoken if voice is on.
            findViewById(R.id.continuar).performClick();
        }
        }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here and marked for resume. A countdown the user
        // paused, or one on a screen being left, is not changed.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // onCreate assigns countDownTimer before any stop can happen, so it is set here.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves the screen directly. Instead it shows the
        // close dialog and pauses the countdown.
        DialogCerrarRutina onBackPressed = new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    //-------------------------------------------------------------------------------
    //-------------------------------------------------------------------------------
    //-------------------------------------------------------------------------------
    private class DialogCerrarRutina
    {
        /**
         * Builds and shows the close-routine dialog inside the constructor. Callers keep no other
         * use for the instance.
         */
        private DialogCerrarRutina(final Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog is cancelable, so tapping outside it or pressing back also dismisses it
            // and leaves the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            //--------------------------------------------------------------
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            //--------------------------------------------------------------
            buttonCerrar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    // Closing only dismisses the dialog. The countdown stays paused, because the
                    // caller set isPaused before or right after creating the dialog.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    // isCanceled makes the timer cancel itself on its next tick and stops onStop
                    // from scheduling a resume. The routine screen is started after this activity
                    // is asked to finish.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno2.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    // Continue only closes the dialog. The countdown resumes only through the
                    // screen's continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    //--------------------------------------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------------------------------------

    //----------------------------------------------------------BANNER
    private void setUpBottomBanner() {
        // Add a test device to show Test Ads
        AdRequest.Builder builder = new AdRequest.Builder().addTestDevice(DEVICE_ID);
        //----------------------------------------------------------------------------------
        mBottomBanner.loadAd(builder.build());
        //----------------------------------------------------------------------------------
        mBottomBanner.setAdListener(new AdListener() {
            // Both callbacks are empty, so ad load and close events change nothing on this screen.
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }
        });

    }
    //----------------------------------------------------------------------------------
    @Override
    public void onResume() {
        super.onResume();

        // The ad view is found in onCreate for every user, so it receives lifecycle calls even
        // when hidden for subscribers.
        if (mBottomBanner != null) {

            mBottomBanner.resume();

        }

    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the ad view while the activity is not in the foreground.
            mBottomBanner.pause();
        }

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ad view when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }
    //-----------------------------------------------------------

}

//----------------------------------------------------------------------------------------------------------------------------------------------------
//----------------------------------------------------------------------------------------------------------------------------------------------------
//----------------------------------------------------------------------------------------------------------------------------------------------------
//----------------------------------------------------------------------------------------------------------------------------------------------------
//----------------------------------------------------------------------------------------------------------------------------------------------------
//----------------------------------------------------------------------------------------------------------------------------------------------------
