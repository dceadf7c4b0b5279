/*
 * A countdown screen shown before an exercise: it plays the exercise GIF from assets, counts 60
 * seconds down on a text view and a progress bar, and when the count ends it opens MainActivity11
 * and closes the task's activities below it. Every button that leaves or stops the screen sets
 * isPaused or isCanceled, and the timer's own tick callback cancels the timer when it sees either
 * flag, while saving the remaining milliseconds in timeRemaining while it runs. The continue view
 * builds a fresh timer from timeRemaining, and onStop and onStart pause and later resume through
 * that same view. A bottom banner ad is loaded unless the stored monthly subscription flag is
 * true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.Clase12ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.DialogInfoClase9Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_11 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it also scales the progress value, so both depend on it.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Shared between the click handlers and the timer callbacks: once either flag is true, the
     * next tick cancels the running timer, so onFinish is not reached.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue handler restarts
     * from this value, so up to one 100 ms interval can be lost per pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it had to halt a running count, and read and cleared in onStart.
     */
    private boolean resumeOnStart = false;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    //comprobar subscription - check subscription
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the subscription flags live in the app's own
        // preference file named by PREF_FILE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never saved reads as false, so a missing subscription record counts as
        // not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously and returns a success flag, which is ignored here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    public static final String PREF_FILE = "MyPrfDB";

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //sin rotar pantalla - without rotating screen
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m3_8);
        ejercicioName = getResources().getString(R.string.man_m3_8);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_8);
        ejercicioGif = "man_m3_8.gif";
        ejercicioVideo = "P3wb6cCzHBI";


        final TextView tvTitle = (TextView) findViewById(R.id.titulo);

        tvTitle.setText(ejercicioName);

        ////////////////////////////////////////////////////
        //Gif
        gifImageView = findViewById(R.id.gifImageView);

        try {
            // Reads the whole asset into memory before handing it to the GIF view; if the asset is
            // missing, the IOException is swallowed, the view stays empty and the rest of setup
            // still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            //espacio Gif no encontrado
        }


        /////////////////////////////////////////////
        //implementacion tema iconos - implementing icons theme
        ImageView ejer = findViewById(R.id.ejer11);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        //datos que voy a pasar a la otra clase - data I'm going to pass to the other class
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout button = findViewById(R.id.info);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses the count, so onStop later sees isPaused and
                // does not set resumeOnStart; on return the count stays paused until the continue
                // view is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_11.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        /////////////////////////////////////////////
        //AnadirBANNER
        //comprobar subscription - check subscription
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only a true monthly flag hides the banner; the nested checks set the same GONE state
        // again, and every other case loads an ad.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        /////////////////////////////////////////////
        //controlar tiempo - controlling time
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The 60-second length is parsed from a fixed string and not read from sharedPref.
        String timerValue = ("60");
        duration = Integer.parseInt(timerValue);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips which end it fills from, because the progress
        // value shrinks as time runs out.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // initialize engine
        ttsManager = new TTSManager();
        // The speech engine is created once here and reused by every voice cue below; each cue is
        // gated by the "voz" preference, which defaults to true.
        ttsManager.init(this);

        // The L suffix makes the multiply run in long; 60 seconds gives 60000 ms.
        long millisInput = duration * 1000L;

        /////////////////////////////////////////////
        //iconos - icons
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog pauses the count, and nothing here resumes it when the dialog
                // closes.
                new DialogInfoClase9Entreno13(Pause_11.this);
            }
        });

        //Establecer el intervalo del temporizador - setting the time interval
        long intervaloTiempo = 100L;

        // Ticks every 100 ms; the start() call at the end of this block begins the count as soon
        // as onCreate runs.
        countDownTimer = new CountDownTimer(millisInput, intervaloTiempo) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds left, for example 59999 ms shows 59.
                    textView.setText("" + millisUntilFinished / 1000);
                    // Dividing by duration*10 maps the remaining time onto 100 down to 0: with
                    // duration 60, 60000/600 = 100 and 30000/600 = 50.
                    int value = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(value);

                    // Guardar el último valor de `millisUntilFinished`.
                    // Save the last value of `millisUntilFinished`.
                    timeRemaining = millisUntilFinished;
                }
                else {
                    // stop the timer once paused or canceled
                    cancel();
                }
            }

            public void onFinish() {
                // Verificar si 'pito' está activado. - Check if 'whistle' is enabled.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    // La preferencia 'voz' está activada, usar la voz.
                    // The 'voice' preference is enabled, use the voice.
                    String mVoz = ejercicioName;
                    // Announces the coming exercise by name as the screen hands over to it.
                    ttsManager.initQueue(mVoz);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so Back
                // from the next screen does not return to this countdown.
                finishAffinity();
            }
        }.start();

        /////////////////////////////////////////////////////
        //CERRAR RUTINA - CLOSE ROUTINE
        /////////////////////////////////////////////////////
        ImageView buttonDialog = (ImageView) findViewById(R.id.buttonClose);
        buttonDialog.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                // The dialog is shown by its own constructor, so the reference is not needed
                // afterwards.
                DialogCerrarRutina dialogo1 = new DialogCerrarRutina(Pause_11.this);

                gifImageView.stopAnimation();
                // The count is paused while the dialog is open; both the close and the continue
                // buttons in the dialog only dismiss it, so the count stays paused until the
                // continue view is pressed.
                isPaused = true;

            }

        });


        /////////////////////////////////////////////
        //SHARE
        /////////////////////////////////////////////

        ImageView btnShare = (ImageView) findViewById(R.id.buttonShare);

        btnShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Sharing pauses the count before the chooser covers the screen.
                isPaused = true;

                //Mensajes personalizados - Custom messages
                String share = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, share);
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });



        /////////////////////////////////////////////
        ///////////////////////////////////
        ////CONTINUAR - CONTINUE
        //////////////////////////////////
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                if (sharedPref.getBoolean("voz", true)) {

                    //voz
                    String va = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(va);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled as well lets the new timer run even after a path that had
                // set it.
                isCanceled = false;

                // Continuar desde el último valor de `timeRemaining`.
                // Continue from the last value of `timeRemaining`.
                long millisInput = timeRemaining;


                long intervaloTiempo = 100L;

                if (countDownTimer != null) {
                    // The old timer must be cancelled before it is replaced; with isPaused now
                    // false it would otherwise keep ticking and could run onFinish a second time.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInput, intervaloTiempo) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Uses the full duration as the scale, so after resuming the bar keeps
                            // its position instead of refilling.
                            int value = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(value);

                            // Guardar el último valor de `millisUntilFinished`.
                            // Save the last value of `millisUntilFinished`.
                            timeRemaining = millisUntilFinished;
                        }
                        else {
                            cancel();
                        }
                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String mVoz = ejercicioName;
                            ttsManager.initQueue(mVoz);
                        }


                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                        startActivity(intent);
                        overridePendingTransition( 0, 0);
                        // Same hand-off as the first timer: whistle, voice, then MainActivity11
                        // with the lower activities closed.
                        finishAffinity();

                    }
                }.start();

            }
        });


        /////////////////////////////////////////////
        ///////////////////////////////////
        ////PAUSA -  PAUSE
        //////////////////////////////////
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The flag takes effect at the next tick, within about 100 ms, and only then does
                // the timer cancel itself.
                isPaused = true;


                if (sharedPref.getBoolean("voz", true)) {
                    //voz
                    String va = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(va);
                }
            }

        });



        /////////////////////////////////////////////
        //ATRAS y ADELANTE - BACK AND FORWARD
        /////////////////////////////////////////////
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                isPaused = true;
                // isCanceled makes any pending tick cancel the timer, so its onFinish cannot open
                // another screen after this one has moved on.
                isCanceled = true;

                //propagar voz si está activada
                // propagate voice if enabled.
                if (sharedPref.getBoolean("voz", true)) {

                    String mVoz = ejercicio0Name;
                    // The previous screen is announced by ejercicio0Name, which onCreate sets.
                    ttsManager.initQueue(mVoz);

                }

                Intent intent = new Intent(Pause_11.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);

                // finish() closes only this activity, unlike onFinish's finishAffinity, so earlier
                // screens stay in the task.
                finish();

            }

        });


        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                isPaused = true;
                // Skipping forward stops the count in the same way as going back.
                isCanceled = true;


                //propagar voz si está activada
                // propagate voice if enabled.
                if (sharedPref.getBoolean("voz", true)) {

                    // Announces ejercicioName, the same name onFinish speaks, since both paths
                    // open MainActivity11.
                    String mVoz = ejercicioName;
                    ttsManager.initQueue(mVoz);

                }

                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);

                finish();

            }

        });



        }

    //////////////////////////////////////////////////
    //FIN CREATE
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible again; onCreate's startAnimation
        // covers only the first launch.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue handler, so the resume voice cue plays and a new timer
            // starts from timeRemaining; on the first start resumeOnStart is false and nothing is
            // clicked.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        // The GIF stops here, and a countdown that is not paused is paused until onStart, so it
        // cannot open the next activity while the screen is hidden.
        super.onStop();
        // Only a count that is actually running is halted and marked for resume; a count the user
        // paused stays paused after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for a tick, since ticks could still arrive
            // and finish the count while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {

        // super.onBackPressed() is not called, so Back never leaves directly; it opens the
        // close-routine dialog and pauses the count.
        DialogCerrarRutina dialogo1 = new DialogCerrarRutina(Pause_11.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }


    /////////////////////////////////////////////////////////
    //Cuadro dialogo: Cerrar Rutina - Dialog box: Close routine
    /////////////////////////////////////////////////////////

    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog at once; the instance exists only to hold this constructor
         * code.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, tapping outside it or pressing Back dismisses it
            // the same way as its close button and leaves the count paused.
            dialog.setCancelable(true);

            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            ///////////////////////////////////////////
            //BOTONES
            // CERRAR DIALOGO - CLOSE DIALOGUE
            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {

                    dialog.dismiss();

                }

            });

            //BOTON SALIR - CLOSE BUTTON
            buttonSalir.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    //stop call method onFinish
                    isCanceled = true;

                    finish();

                    // Leaves the countdown for Clase12ActivityEntreno6; this activity is already
                    // finishing when the new one starts.
                    startActivity(new Intent(getApplicationContext(), com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.Clase12ActivityEntreno6.class));
                }
            });

            //BOTON CONTINUAR - CONTINUE BUTTON
            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {

                    dialog.dismiss();

                }

            });

            dialog.show();

        }

    }


    //BANNER
    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device before the banner loads it.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and both of its callbacks are empty.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner is forwarded each lifecycle step; the null check covers a layout without
            // the banner view.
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
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }



}
