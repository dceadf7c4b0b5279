/*
 * Runs one timed exercise step of a workout: it shows the exercise title and an animated GIF,
 * counts down ten seconds with a progress bar and a seconds label, and then opens M7. The flags
 * isPaused and isCanceled are shared by every button handler and by the timer's onTick, which
 * cancels itself on the next tick once either flag is set. The last value seen by onTick is kept
 * in timeRemaining, so pressing continue starts a new timer from there. onStop pauses a running
 * countdown, and onStart resumes it by clicking continue. A bottom ad banner is shown unless a
 * subscription flag is stored in the "MyPrfDB" preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent4.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent4.Clase6Nivel1Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent4.DialogInfoClases6Nivel1Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent4.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent4.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {
    /**
     * Created and initialised in onCreate; every spoken cue (exercise names, pause, continue) is
     * queued through it.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, used only as the divisor in the progress formula; it must agree
     * with the 10000 ms passed to the first timer.
     */
    private int duration;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    /**
     * Set by every handler that leaves or overlays the screen; a tick that sees it cancels the
     * timer instead of updating the display.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last running tick; it stays 0 until the first tick, and continue
     * builds its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes only a timer the user
     * had not paused.
     */
    private boolean resumeOnStart = false;

    /**
     * Test device id added to the banner's ad request in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    /**
     * Mode 0 is Context.MODE_PRIVATE; this file stores only the subscription flags, while the
     * sound and voice settings are read from the default preferences.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(P7.PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(P7.PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never saved reads as false, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String skuDetails) {
        return getPreferenceObject().getBoolean(skuDetails, false);
    }
    /**
     * commit() writes to disk synchronously before returning, so a flag saved here is visible to
     * the next read.
     */
    public void saveSubscribeItemValueToPref(String purchasedItem, boolean value) {
        getPreferenceEditObject().putBoolean(purchasedItem, value).commit();
    }
    public static final String PREF_FILE = "MyPrfDB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Display Portrait Mode Even Layout is in Landscape Mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The same tabata layout supplies every view id looked up below, so each findViewById here
        // depends on it.
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        //Cargar Info
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog freezes the GIF and pauses the countdown; the countdown resumes
        // only from the continue button.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel1Entreno4(P7.this);

            }
        });

        // Ejercicio
        ejercicio0Name = getResources().getString(R.string.z49);
        // ejercicioName (z52) is the exercise shown and announced on this screen; ejercicio0Name
        // (z49) is announced only by the left button.
        ejercicioName = getResources().getString(R.string.z52);
        ejercicioDesc= getResources().getString(R.string.Desc_z52);
        // The asset file name and the video id are passed unchanged to DetailActCls by the info
        // layout.
        ejercicioGif = "z52.gif";
        ejercicioVideo = "E0H8ps7zvb8";

        TextView ejercicioNameText = findViewById(R.id.titulo);
        ejercicioNameText.setText(ejercicioName);

        // Programatically display image from Assets
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;

        try {
            // The whole GIF is read into memory before it is handed to the view; if the asset
            // cannot be opened, the exception is swallowed and the view stays blank.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ImageView filledImageView = (ImageView) findViewById(R.id.ejer7);
        filledImageView.setImageResource(R.drawable.ic_ejercicios);// Here the image set to imageview as source
        // SRC_IN keeps the icon's shape and replaces its colours with colorRojo.
        filledImageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        final ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        //Mas info
        // Declare variables to be passed to details page
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif=ejercicioGif;
        final String video= ejercicioVideo;

        //linearlayout to detail class
        LinearLayout infoLayout = (LinearLayout) findViewById(R.id.info);
        // Pauses like the other overlays and passes title, description, GIF name and video id
        // under the keys "titulo", "desc", "gif" and "video".
        infoLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent=new Intent(P7.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        /////////////////////////
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // With the banner GONE, no ad request is made; the lifecycle overrides still forward
            // calls to the view.
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }
        ///////////////////////////////////////

        //Time
        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Holds the user settings "pito" (whistle) and "voz" (voice); both default to true when
        // unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        final String secondx="10";
        // For example, duration 10 gives a progress divisor of 10*10 = 100, matching the 10000 ms
        // timer.
        int seconds =  Integer.parseInt(secondx);
        duration=seconds;
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Turned 180 degrees so that the bar fills from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Texto
        countDownTimer = (new CountDownTimer(10000 , 100) {

            // At 100 ms intervals this updates the label and bar; with a flag set, it cancels and
            // leaves timeRemaining at the last running value.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales milliseconds to 0–100: 10000/100 = 100 at the start and 4550/100 = 45
                    // partway; the seconds label uses integer division, so 4550 shows 4.
                    int progress = (int) ((millisUntilFinished / (duration * 10)));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // This is the only place a pause or cancel actually stops the timer, so the
                    // stop happens up to one tick after the flag is set.
                    cancel();
                }
            }


            // Reached only if no flag stopped the timer first: it plays the whistle and says the
            // exercise name if each is enabled, then moves on to M7.
            public void onFinish() {
                //Pito
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                //Voz
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                //Sms Finish
                progressBar.setProgress(0);

                //Abrir Ejercicio 2
                Intent intent=new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);//abrir sin animación
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, unlike the finish() used by the left and right buttons.
                finishAffinity(); //borrar
            }
        }).start();

        //Boton Cerrar
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The dialog is shown by its constructor; the flag is set right after, so the
                // countdown stops on its next tick while the dialog is open.
                new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Boton share
        ImageView shareImageView = findViewById(R.id.buttonShare);
        shareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Boton Continuar
        ImageView buttonContinuar = findViewById(R.id.continuar);
        // Resumes from timeRemaining rather than restarting from ten seconds; onStart also
        // triggers this handler by performClick.
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Voz Continuar
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                // gif
                gifImageView.startAnimation();
                // normal mode
                isPaused = false;
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it at once.
                isCanceled = false;
                // continue from where it leave off
                if (countDownTimer != null) {
                    // Cancels any timer still scheduled, so two timers never count down at the
                    // same time.
                    countDownTimer.cancel();
                }
                // Same tick and finish behaviour as the first timer, but it starts from the
                // remaining time; for example 4550 ms shows 4 and a bar at 45.
                countDownTimer = (new CountDownTimer(timeRemaining , 100){
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) ((millisUntilFinished / (duration * 10)));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        //Voz
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        //Sms Finish
                        progressBar.setProgress(0);
                        //Abrir Ejercicio 2
                        Intent intent=new Intent(P7.this, M7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);//abrir sin animación
                        finishAffinity(); //borrar
                    }
                }).start();
            }
        });

        //Boton Pausa
        ImageView buttonPausa = findViewById(R.id.pausa);
        // Pausing sets the flag and stops the GIF; the timer itself stops on its next tick, and
        // timeRemaining holds the value that continue resumes from.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // gif
                gifImageView.stopAnimation();
                isPaused = true;
                // action when paused
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //Boton left
        ImageView buttonLeft = findViewById(R.id.left);
        // Leaves for M6 and announces ejercicio0Name, without waiting for the countdown.
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // stop timer
                isPaused = true;
                // isCanceled is set as well as isPaused so any tick still pending cancels the
                // timer after the screen has been left.
                isCanceled = true;
                //Voz
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                //Abrir Ejercicio 1
                Intent intent=new Intent(P7.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);//abrir sin animación
                // finish() closes only this activity, so the countdown does not run on after the
                // jump.
                finish();

            }
        });

        //Boton right
        ImageView buttonRight = findViewById(R.id.right);
        // Skips the rest of the countdown and goes to M7, the same screen onFinish opens.
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // stop timer
                isPaused = true;
                isCanceled = true;
                //Voz
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                //Abrir Ejercicio 2
                Intent intent=new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);//abrir sin animación
                finish();
            }
        });


    }

    @Override
    protected void onStart() {
        // The GIF is restarted here because onStop always stops it; on first launch it is already
        // running from onCreate.
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click, so a later start does not resume twice.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so resuming also speaks the continue cue when voice is
            // enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here; one the user paused stays paused after
        // returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly: it opens the close-routine dialog and pauses,
        // without calling super.
        new DialogCerrarRutina(P7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //dialog close rutine
    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog itself, so callers only need to create an
         * instance.
         */
        private DialogCerrarRutina(Context ctx) {
            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog can also be dismissed with back or an outside tap; as
            // with the two dismiss buttons, the countdown stays paused.
            dialog.setCancelable(true);
            // The transparent window background lets the dialog_cerrar_rutina layout draw its own
            // shape.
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
                }});

            buttonSalir.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Set before finishing so any pending tick cancels the timer and its onFinish
                    // does not open M7.
                    isCanceled = true;
                    finish();
                    // Opens Clase6Nivel1Entreno4 after this activity is marked finishing.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno4.class));
                }});

            buttonContinuar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Only closes the dialog; the countdown resumes when the screen's continue
                    // button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    ///////////////////////////Banner
    private void setUpBottomBanner() {
        // Called only from onCreate when no subscription flag is set; the request includes the
        // test device id.
        AdRequest adRequestBottomBanner = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequestBottomBanner);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate, and these lifecycle calls are forwarded whether
        // or not the banner is hidden.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
