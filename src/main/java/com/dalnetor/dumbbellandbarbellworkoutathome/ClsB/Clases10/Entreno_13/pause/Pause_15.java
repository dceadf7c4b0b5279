/*
 * A timed rest screen inside a workout sequence. It shows the upcoming exercise's name and looping
 * GIF, counts down 70 seconds on a text view and a progress bar, and then, depending on
 * preferences, whistles and speaks the exercise name before opening MainActivity15 and clearing
 * the task's earlier screens. The shared flags isPaused and isCanceled drive the countdown:
 * buttons and dialogs set them, and the timer's tick callback cancels itself once either is set,
 * saving timeRemaining on every live tick. The continue button builds a fresh timer from
 * timeRemaining, and onStop/onStart use resumeOnStart to pause and restart a running countdown
 * when the screen leaves and returns to view. A bottom banner ad is loaded unless a subscription
 * flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.Clase10ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/***********************************************       CONTADOR CIRCULAR      *********************************************/

public class Pause_15 extends AppCompatActivity {
    /**
     * GIF of the upcoming exercise. It is started and stopped from onCreate, the buttons and the
     * start/stop lifecycle callbacks.
     */
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private int duration;
    private AdView mBottomBanner;
    /**
     * Set by the pause, info, share, close, back-key and navigation actions, and seen by the next
     * timer tick, which cancels the countdown. Only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good (previous, next, exit). Besides stopping the
     * timer, it keeps onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last live tick. The continue button starts its new timer from this
     * value, so it must be refreshed on every tick or resuming would jump back.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a running countdown and the next onStart, which
     * consumes it.
     */
    private boolean resumeOnStart = false;

    /**
     * ejercicio0Name is spoken when going back to the previous screen. The other strings describe
     * the exercise that follows this pause.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Mode 0 is Context.MODE_PRIVATE. This named file holds the subscription flags, separate from
     * the default preferences used for sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Missing keys read as false, so with no stored flag the user counts as unsubscribed and sees
     * the banner.
     */
    public boolean getSubscribeItemValueFromPref(String keyFlag) {
        return getPreferenceObject().getBoolean(keyFlag, false);
    }

    /**
     * commit writes synchronously; its boolean result is discarded here.
     */
    public void saveSubscribeItemValueToPref(String keyFlag, boolean value) {
        getPreferenceEditObject().putBoolean(keyFlag, value).commit();
    }
    public static final String PREF_FILE = "MyPrfDB";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Bloquea orientacion (vertical solamente)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset); //Cambiar layout

        //************************
        //******** EJERCICION
        //************************
        this.ejercicio0Name = getResources().getString(R.string.man_m2_1);
        this.ejercicioName = getResources().getString(R.string.barra_m2_15);
        this.ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_15);
        this.ejercicioGif = "barra_m2_15.gif";
        this.ejercicioVideo = "MJ56DT34U64";

        //************************
        //******** NOMBRE
        //************************
        final TextView textClase = (TextView)findViewById(R.id.titulo);
        textClase.setText(ejercicioName);

        //******** GIF
        gifImageView = findViewById(R.id.gifImageView);

        // GifImageView takes raw bytes, so the whole asset is read into memory. If the asset
        // cannot be opened, the view stays empty and the screen carries on.
        try {
            InputStream inputStream = this.getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (final IOException e) {
        }

        ImageView img = (ImageView)findViewById(R.id.ejer15);
        img.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and paints it entirely in the red colour resource.
        img.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //************************************
        //******** IMAGEN INICIO DE CADA CLASE
        //************************************
        //**INSERTAR IMAGEN INICIO DE CADA CLASE AQUI**

        img = (ImageView)findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_02);  //<--- INSERTA AQUI TU IMAGEN

        //************************
        //******** BOTON INFO
        //************************
        final String title= ejercicioName;
        final String desc= ejercicioDesc;
        final String gif= ejercicioGif;
        final String video= ejercicioVideo;

        // Opens the detail screen with title, description, GIF name and video id as extras.
        // Setting isPaused stops the countdown on its next tick, and because onStop then sees
        // isPaused, the timer stays paused after returning until continue is tapped.
        LinearLayout button=(LinearLayout)findViewById(R.id.info);
        button.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true ;
                Intent i = new Intent(Pause_15.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });


        //******** BANNER BOTTOM
        mBottomBanner=(AdView) findViewById(R.id.av_bottom_banner);

        // Any active subscription hides the banner
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else{
            // Reached only when none of the three subscription flags is true.
            setUpBottomBanner();
        }

        /************************
         **************  TEXTO "PREPARATE"  *
         *********************************/
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The user's preferences
        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The total duration of this pause screen in seconds
        this.duration = Integer.parseInt("70");

        // The progress bar object used for the countdown timer
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it empties from the opposite end as progress
        // falls.
        this.progressBar.setRotation(180);

        // The text view for the timer
        this.textView = (TextView) findViewById(R.id.timer);

        // One TTS manager is created here and reused by every voice prompt on this screen.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 70 seconds becomes 70000 ms, the length of the first countdown.
        int totalTime = this.duration * 1000;

        /************************
         **************  BOTÓN INFO  *
         *********************************/

        // Set up the buttonInfo
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);

        // Shows the superset info dialog. Like the other overlays, it pauses rather than cancels,
        // so continue must be tapped to resume.
        buttonInfo.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            gifImageView.stopAnimation();
                            isPaused = true ;
                        new DialogInfoSuperSet(Pause_15.this);

                    }
                });

        // The first countdown ticks every 100 ms. Cancelling happens inside onTick, so a pause
        // takes effect within one tick of the flag being set.
        countDownTimer = new CountDownTimer(totalTime, 100) {

            public void onTick(long millisUntilFinished) {

                // Ensure the cancelled pause activity actually gets cancelled and doesn't keep kicking off its own activity even after cancelling from other screens
                if(isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 69999 ms shows 69 and the final second shows
                    // 0.
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // Maps remaining time to 0..100 with the divisor duration*10 = 700. For
                    // example, 70000 ms gives 100, 35000 gives 50, and anything under 700 gives 0.
                    int percentage = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(percentage);

                    // Save the remaining time so if we have to cancel & resume, we don't reset the timer
                    timeRemaining = millisUntilFinished;
                }
            }


            // The "pito" and "voz" preferences default to true, so whistle and voice play unless
            // the user switched them off.
            public void onFinish() {
                // Check if the whistle is selected in the preferences

                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Check if the voice is selected in the preferences
                if (sharedPref.getBoolean("voz", true)) {
                    final String welcomeTitle = ejercicioName;
                    ttsManager.initQueue(welcomeTitle);
                }

                progressBar.setProgress(0);

                // Go to next instructions screen
                Intent myIntent = new Intent(Pause_15.this, MainActivity15.class);
                Pause_15.this.startActivity(myIntent);
                // Passing 0, 0 suppresses the transition animation.
                Pause_15.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so going
                // back from MainActivity15 does not return to this pause or the screens before it.
                Pause_15.this.finishAffinity();


            }
        }.start();


        /************************
         ***************  BOTON CERRAR  *
         ********************************/

        // Set up the buttonClose
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the exit confirmation. Pausing keeps the countdown from finishing
                        // and navigating away while the dialog is up.
                        new DialogCerrarRutina(Pause_15.this);
                        gifImageView.stopAnimation();
                        isPaused = true ;
                    }
                });


        /**************************
         ***************  BOTON SHARE   *
         ***********************************/

        // Set up the share button
        ImageView share = (ImageView) findViewById(R.id.buttonShare);

        // Sends a fixed plain-text message through the system chooser. The timer is paused and
        // stays paused after the chooser returns.
        share.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true ;
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("text/plain");
                        String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                        i.putExtra(Intent.EXTRA_TEXT, shareBody);
                        startActivity(Intent.createChooser(i, "Share with"));
                    }
                });


        /*********************************
         ***************  CONTINUAR      *
         ********************************/
        ImageView reset = (ImageView)findViewById(R.id.continuar);

        // Resumes the countdown from timeRemaining. onStart also triggers this handler through
        // performClick after an interrupted run.
        reset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    final String welcomeTitle = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(welcomeTitle);
                }

                gifImageView.startAnimation();

                // Both flags must be cleared before the new timer's first tick, or it would cancel
                // itself at once.
                isPaused = false ;
                isCanceled = false ;

                // The old timer is cancelled so that only one instance updates the text and bar
                // and triggers navigation.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The percentage still divides by the full duration, so the bar continues where it
                // stopped. For example, 42000 ms left resumes at 42000/700 = 60.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {

                        // Ensure the cancelled pause activity actually gets cancelled and doesn't keep kicking off its own activity even after cancelling from other screens
                        if(isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            int percentage = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(percentage);

                            // Save the remaining time so if we have to cancel & resume, we don't reset the timer
                            timeRemaining = millisUntilFinished;
                        }
                    }


                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String welcomeTitle = ejercicioName;
                            ttsManager.initQueue(welcomeTitle);
                        }


                        progressBar.setProgress(0);

                        // Go to next instructions screen
                        Intent myIntent = new Intent(Pause_15.this, MainActivity15.class);
                        Pause_15.this.startActivity(myIntent);
                        Pause_15.this.overridePendingTransition(0, 0);
                        Pause_15.this.finishAffinity();


                    }
                }.start();

            }
        });


        /*********************************
         *****************  PAUSA         *
         ********************************/

        // Set up the button
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Pause only sets the flag. The timer cancels itself on its next tick, and
                        // timeRemaining keeps the last live value for continue.
                        gifImageView.stopAnimation();
                        isPaused = true ;

                        // Check if the voice is selected in the preferences
                        if (sharedPref.getBoolean("voz", true)) {
                            final String welcomeTitle = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(welcomeTitle);
                        }

                    }
                });

        /**************************
         ***************  IR A BACK    *
         ***********************************/

        // Set up the button
        ImageView previous = (ImageView) findViewById(R.id.left);
        previous.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            // isCanceled is set along with isPaused so the timer stops and onStop
                            // does not set resumeOnStart as this screen goes away.
                            isPaused = true ;
                            isCanceled = true;

                        // Check if the voice is selected in the preferences
                        if (sharedPref.getBoolean("voz", true)) {
                            final String welcomeTitle = ejercicio0Name ;
                            ttsManager.initQueue(welcomeTitle);
                        }

                        // Returns to MainActivity14 with a plain finish, so unlike the end of the
                        // countdown, earlier screens in the task remain.
                        Intent myIntent = new Intent(Pause_15.this, MainActivity14.class);
                        Pause_15.this.startActivity(myIntent);
                        Pause_15.this.overridePendingTransition(0, 0);
                        Pause_15.this.finish();


                    }
                });


        /**************************
         ***************  IR SIGUIENTE  *
         ***********************************/

        // Set up the button
        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            isPaused = true ;
                            isCanceled = true;

                        // Check if the voice is selected in the preferences
                        if (sharedPref.getBoolean("voz", true)) {
                            // Skips the rest of the pause, speaks the upcoming exercise and opens
                            // the same MainActivity15 that the countdown opens when it ends.
                            final String welcomeTitle = ejercicioName ;
                            ttsManager.initQueue(welcomeTitle);
                        }

                        Intent myIntent = new Intent(Pause_15.this, MainActivity15.class);
                        Pause_15.this.startActivity(myIntent);
                        Pause_15.this.overridePendingTransition(0, 0);
                        Pause_15.this.finish();


                    }
                });

    } //FIN - ONCREATE


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, even while the countdown is paused.
        gifImageView.startAnimation();
        // True only when onStop interrupted a running countdown. performClick reuses the continue
        // handler to rebuild the timer from timeRemaining, including its voice prompt.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown already paused or cancelled is left alone, so leaving during a manual pause
        // keeps it paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick's flag check.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * The back key shows the exit confirmation instead of leaving, pausing the countdown the same
     * way the close button does.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true ;
    }


    /*** DIALOG CERRAR RUTINA ***/
    private class DialogCerrarRutina{
        /**
         * The dialog is built and shown in the constructor, so callers only create the object.
         * Because it is cancelable, back or an outside touch dismisses it, and every way of
         * dismissing leaves the countdown paused.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView CancelUtton =  (ImageView)  dialog.findViewById(R.id.buttonCerrar);
            Button BtnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button BtnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            CancelUtton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            BtnSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // isCanceled stops any stray tick and keeps onStop from scheduling a resume,
                    // before the screen returns to Clase10ActivityEntreno13.
                    isCanceled = true ;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno13.class));
                }
            });

            BtnContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Requests a banner with DEVICE_ID registered as a test device. Both listener callbacks do
     * nothing.
     */
    private void setUpBottomBanner() {
        final AdRequest request = new AdRequest.Builder()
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
    public static final String DEVICE_ID =
            "YOUR_TEST_DEVICE_ID";

    @Override
    public void onResume() {
        super.onResume();
        // The AdView's resume, pause and destroy follow the activity lifecycle, each guarded
        // against a null banner.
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
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
