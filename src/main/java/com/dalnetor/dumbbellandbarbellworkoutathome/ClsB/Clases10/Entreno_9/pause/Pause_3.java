/*
 * Runs a 60-second rest countdown for one exercise, whose title, description, GIF and video id are
 * set in onCreate, with a draining progress bar, seconds text and an animated GIF. When the
 * countdown ends it can play a whistle and speak the exercise name, depending on the stored
 * settings, then opens MainActivity3 and closes the earlier activities of the task. Every timer
 * tick reads the shared isPaused and isCanceled flags: if either is set, the running timer cancels
 * itself, leaving timeRemaining at the last value shown. The continue button builds a new timer
 * from timeRemaining, and onStop and onStart use resumeOnStart to pause when the screen is hidden
 * and resume when it returns. A bottom ad banner loads unless a stored subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.Clase10ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {

    /**
     * Length of the countdown in seconds. Both the timer length (duration * 1000 ms) and the
     * progress divisor (duration * 10) come from it, so changing it keeps the progress bar on the
     * same 0 to 100 scale.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    //Para ejercicio
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;

    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Set by every button that opens something over this screen. The next tick sees it and cancels
     * the timer, and only the continue button clears it again.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left for good, so onStop must not plan a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick while the timer was running. A resumed timer starts from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and read once by onStart to
     * restart it.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is a private preferences file, shared with the other methods that read and write
     * subscription flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();

    }

    /**
     * Gives false for a product id that was never stored, so the banner shows by default.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);

    }

    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        // commit writes to disk before returning, unlike apply.
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so a rotation does not recreate the activity and restart
        // the countdown from 60.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Spoken by the left button. Here it holds the same string as ejercicioName.
        ejercicio0Name = getResources().getString(R.string.barra_m1_4);
        ejercicioName = getResources().getString(R.string.barra_m1_4);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_4);
        ejercicioGif = "barra_m1_4.gif";
        ejercicioVideo = "8MSIKTs9b24";

        ///////////////////Titulo
        TextView Titulo = (TextView) findViewById(R.id.titulo);
        Titulo.setText(ejercicioName);

        ///////////////////*******Para ejercicio*****///////////////////
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read from assets in full and handed over as bytes. An IOException is ignored,
        // so a missing asset leaves the image empty while the timer and buttons still work.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ///////////////////*******Completado 3*****///////////////////
        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);

        // Final local copies taken now are what the info listener sends to the detail screen.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ///////////////////*******Para informaccion de ejercicio*****///////////////////
        LinearLayout LinearLayoutInfo = (LinearLayout) findViewById(R.id.info);
        LinearLayoutInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before opening details, so the timer stops at its next tick. Because
                // isPaused is already set, onStop will not plan a resume, and the user comes back
                // to a paused screen.
                isPaused = true;
                Intent intent = new Intent(Pause_3.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        //******************************[Publicidad]************************************************
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            // Loads an ad only for users with no subscription flag. Otherwise the banner is
            // removed from the layout.
            setUpBottomBanner();
        }
        //******************************[/Publicidad]*******************************************************

        Titulo = (TextView) findViewById(R.id.textPausa);
        Titulo.setText(R.string.preparate);

        //contador

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsing the literal gives 60 seconds.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it empty toward the other end as the value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The speech helper is set up here, before any initQueue call from the timer or the
        // buttons.
        ttsManager.init(this);

        long time1;
        // 60 seconds times 1000 gives 60000 ms for the first timer.
        time1 = (duration * 1000);
		
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
							// Showing the info dialog pauses the countdown. It resumes only
							// through the continue button.
							new DialogInfoClase9Entreno5(Pause_3.this);
							
            }
        });

        // Ticks every 100 ms, so the seconds text and the bar update several times per second.
        countDownTimer = new CountDownTimer(time1, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Gives the percentage left. With duration 60 the divisor is 600, so 60000 ms
                    // gives 100, 30000 ms gives 50 and 599 ms gives 0.
                    int time = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(time);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or cancelled state stops this timer from inside its own tick.
                    // timeRemaining keeps the value from the previous tick.
                    cancel();
                }
            }

            public void onFinish() {
                // Both settings keys default to true, so sound and voice are on until the user
                // turns them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String voiceText = ejercicioName;
                    ttsManager.initQueue(voiceText);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from MainActivity3 does not return to this pause.
                finishAffinity();
            }
        }.start();


        ///////////////////*******X*****///////////////////
        ImageView x = (ImageView)findViewById( R.id.buttonClose);
        x.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The close icon behaves like the back button: it pauses and asks for
                // confirmation.
                new DialogCerrarRutina(Pause_3.this);
		gifImageView.stopAnimation();
		isPaused = true;
            }
        });

        ///////////////////*******Compartir*****///////////////////
        ImageView share = (ImageView)findViewById( R.id.buttonShare);
        share.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                // Shares a plain-text store link through the system chooser, after pausing the
                // countdown.
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));

            }
        });

        ///////////////////*******continuar *****///////////////////
        ImageView image = (ImageView)findViewById( R.id.continuar);
        image.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Announces the resume by voice when the voice setting is on.
                if (sharedPref.getBoolean("voz", true)) {
                    final String voiceText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voiceText);
                }
                gifImageView.startAnimation();

                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it at once.
                isPaused = false;
                isCanceled = false;
                long time= timeRemaining;
                // Cancels any timer still running, so pressing continue while counting does not
                // leave two timers changing the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs only for the remaining time, but progress is still divided by
                // the full duration, so the bar carries on from where it stopped. For example,
                // 42000 ms left shows 70.
                countDownTimer = new CountDownTimer(time, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int time = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(time);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Ends the same way as the first timer: whistle, name, then MainActivity3 with
                    // the earlier activities closed.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String voiceText = ejercicioName;
                            ttsManager.initQueue(voiceText);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ///////////////////*******pausa *****///////////////////
        ImageView pausa = (ImageView)findViewById( R.id.pausa);
        pausa.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // Pause only sets the flag. The timer notices it on its next tick and cancels
                // itself.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String voiceText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voiceText);
                }
            }
        });

        ///////////////////*******left *****///////////////////
        ImageView left = (ImageView)findViewById( R.id.left);
        left.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled as well stops the timer and keeps onStop from planning a
                // resume after this screen is left.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String voiceText = ejercicio0Name;
                    ttsManager.initQueue(voiceText);
                }

                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Unlike the timer's end, plain finish closes only this activity.
                finish();
            }
        });

        ///////////////////*******right *****///////////////////
        ImageView right = (ImageView)findViewById( R.id.right);
        right.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String voiceText = ejercicioName;
                    ttsManager.initQueue(voiceText);
                }

                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart(){
        super.onStart();
        // The GIF restarts each time the screen becomes visible, since onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's logic, which also clears the flags, restarts from
            // timeRemaining and says the resume phrase if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop(){
        super.onStop();
        // Acts only on a countdown that is still running. A countdown the user had already paused
        // stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {    
                // The back button never leaves the screen directly. It shows the exit dialog and
                // pauses the countdown.
                new DialogCerrarRutina(Pause_3.this);
				gifImageView.stopAnimation();
				isPaused = true;
}

    /**
     * Building this object creates the exit dialog, wires its three buttons and shows it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog can be closed with back or an outside touch, which acts
            // like the close button.
            dialog.setCancelable(true);
            // A transparent window background lets only the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView x = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button b2 = (Button) dialog.findViewById(R.id.buttonSalir);
            Button b3 = (Button) dialog.findViewById(R.id.buttonContinuar);

            x.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Closing the dialog leaves the countdown paused. The user must press continue
                    // to resume.
                    dialog.dismiss();
                }

            });

            b2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first, so the onStop that follows does not plan a resume.
                    isCanceled = true;
                    // finish only marks the activity to close, so the lines after it still run and
                    // open the class screen.
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase10ActivityEntreno9.class);
                    startActivity(intent);
                }

            });

            b3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }


    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The listener is attached after loadAd, and its callbacks have empty bodies.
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
        // Guards against a missing banner view before passing lifecycle events on to it.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner while the activity is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
    /**
     * Test device id passed to the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

}
