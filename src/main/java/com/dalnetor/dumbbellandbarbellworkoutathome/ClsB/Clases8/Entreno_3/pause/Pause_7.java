/*
 * Runs a 70-second rest countdown before the next exercise, showing that exercise's title,
 * description link and looping GIF. One countdown timer drives the on-screen seconds and a
 * progress bar. When it finishes, it can whistle and speak the exercise name, then opens
 * MainActivity7 and clears the task. Pause, info, share, close and back all set isPaused, and the
 * running timer stops itself on its next tick. The continue button builds a fresh timer from
 * timeRemaining, the last value a tick stored. onStop and onStart reuse this path to freeze and
 * resume the rest across backgrounding, with resumeOnStart marking a pending resume.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.Clase8ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    /**
     * Name of the preceding exercise; it is spoken only when the back arrow returns to
     * MainActivity6.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Shared by every click handler and both timers: isPaused halts the countdown, and isCanceled
     * additionally keeps onStop from scheduling an automatic resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last displayed tick; continuing restarts from this value, so it
     * stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so that onStart knows to restart
     * it.
     */
    private boolean resumeOnStart = false;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    /**
     * Subscription flags live in this named store, while the sound and voice switches are read
     * from the default shared preferences.
     */
    public static final String PREF_FILE = "MyPrfDB";


    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Absent keys read as false, so a user with no saved purchase is treated as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit() writes synchronously, so a following read in this process already sees the new
        // flag.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);


        // Read from resources now because the back-arrow handler speaks this name later.
        ejercicio0Name = getResources().getString(R.string.man_m3_22);

        ejercicioName = getResources().getString(R.string.man_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_1);
        ejercicioGif = "man_m3_1.gif";
        ejercicioVideo = "HApp2x3oACg";


        TextView nombre = (TextView) findViewById(R.id.titulo);
        nombre.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);


        // The GIF is read from the assets folder into a byte array before it is handed to the
        // view. If the asset cannot be opened, the screen simply shows no animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }


        ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_08);


        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout detail1 = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the rest timer, and it only restarts when the user taps
        // continue.
        detail1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_7.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner. No ad is requested unless all
        // three are false.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }

        else {
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            }
            else{
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
                else{
                    setUpBottomBanner();
                }
            }
        }


        TextView rest = (TextView) findViewById(R.id.textPausa);
        rest.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length is parsed from a string: 70 seconds gives start = 70 * 1000 = 70000 ms,
        // ticking every 100 ms.
        final String duracion = "70";
        duration = Integer.parseInt(duracion);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains the other way as the progress value falls.
        progressBar.setRotation(180);


        textView = (TextView) findViewById(R.id.timer);


        //Texto a Voz**********************************************************************************
        ttsManager = new TTSManager();
        ttsManager.init(this);


        //Tiempo de paso**********************************************************************************
        final long start = duration * 1000;


        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is shown without restarting the timer, so the countdown stays frozen
                // until continue is tapped.
                new DialogInfoGiantSet(Pause_7.this);
            }
        });


        countDownTimer = new CountDownTimer(start, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                // Pausing never stops the timer directly. The next tick, at most 100 ms later,
                // sees the flag and cancels it, leaving timeRemaining at its last displayed value.
                if (!isPaused && !isCanceled) {

                    // Integer division truncates, so 69999 ms displays as 69.
                    textView.setText("" + millisUntilFinished / 1000);

                    // The divisor is duration * 10 = 700, which maps the remaining time to 0..100:
                    // 70000 ms gives 100, 35000 ms gives 50 and 699 ms gives 0.
                    int progres = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progres);
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }

            }


            @Override
            public void onFinish() {


                // Both the whistle and the voice default to on when the user has never set "pito"
                // or "voz".
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());

                }

                if (sharedPref.getBoolean("voz", true)) {

                    String textn = ejercicioName;
                    ttsManager.initQueue(textn);

                }


                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from MainActivity7 does not return to this rest screen.
                finishAffinity();

            }

        }.start();


        ImageView cerrer = (ImageView) findViewById(R.id.buttonClose);
        cerrer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor. Pausing here means that dismissing
                // it leaves the rest frozen until continue is pressed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));

            }
        });


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // onStart also triggers this handler through performClick, so an automatic resume
                // after backgrounding announces itself as well.
                if (sharedPref.getBoolean("voz", true)) {
                    String textpausa = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textpausa);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;


                //Tiempo de paso**********************************************************************************
                long start = timeRemaining;


                // Any earlier timer is cancelled first so that two timers never tick at once, for
                // example when continue is tapped while already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer's tick and finish logic mirrors the one built in onCreate, so any
                // change to the countdown behaviour must be made in both places.
                countDownTimer = new CountDownTimer(start, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText("" + millisUntilFinished / 1000);

                            int progres = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progres);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }

                    }


                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());

                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textn = ejercicioName;
                            ttsManager.initQueue(textn);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();


            }
        });


        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();


                // The voice announcement below is queued after the flag is set. The timer itself
                // stops on its next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textpausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textpausa);
                }
            }
        });


        ImageView atras = (ImageView) findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                isPaused = true;
                // isCanceled also stops onStop, triggered as this activity leaves, from scheduling
                // a resume.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String textn = ejercicio0Name;
                    ttsManager.initQueue(textn);

                }

                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike onFinish, plain finish() is used here, so activities below this one in
                // the task stay in place.
                finish();
            }
        });


        ImageView adelante = (ImageView) findViewById(R.id.right);
        adelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Skipping ahead ends the rest immediately and goes straight to the same exercise
                // screen that the timer would open.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String textn = ejercicioName;
                    ttsManager.initQueue(textn);

                }

                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }


    @Override
    protected void onStart() {
        super.onStart();

        //GifImageView*************************************
        gifImageView.startAnimation();
        // The flag is cleared before the click so that the resume happens only once per stop and
        // start cycle.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is frozen and remembered. A rest the user
        // already paused stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        //GifImageView*************************************
        gifImageView.stopAnimation();

    }


    /**
     * super is not called, so the system back action never closes the screen directly; it only
     * opens the exit confirmation with the rest paused.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    /**
     * Builds and shows the exit-confirmation dialog as a side effect of construction, so callers
     * do not keep the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            // The close icon and the continue button only dismiss the dialog. isPaused stays true,
            // so the rest remains frozen.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });


            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marking the rest as cancelled before finishing means the next tick stops the
                    // timer and onStop does not arm an automatic resume.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno3.class));
                }
            });


            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }


    private void setUpBottomBanner() {
        // Called from onCreate only when no subscription flag is set, which is the only way an ad
        // request is made here.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and both overrides just delegate to the default
        // behaviour.
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {

                super.onAdClosed();
            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
        // The banner view is always found in onCreate, even when it is hidden, so these lifecycle
        // forwards also reach a hidden, unloaded banner.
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
