/*
 * Runs a 60-second rest screen in a workout sequence. It shows the exercise title and a GIF read
 * from the assets, and counts down on a text view and a progress bar. At zero it optionally
 * whistles and speaks the exercise name, then opens MainActivity3. Every button handler shares the
 * isPaused and isCanceled flags with the timer, whose ticks cancel it once either is set;
 * continuar then builds a new timer from timeRemaining. onStop and onStart pause and resume a
 * running countdown through resumeOnStart. A banner ad loads unless a monthly subscription flag is
 * stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.pause;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdRequest;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.Clase9ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {

    //////////////////// Variables Nombre Ejercicios//////////////////////////////////////////////////////////////////////////////////////
    String ejercicio0Name, ejercicioName, ejercicioGif, ejercicioVideo, ejercicioDesc;
    /**
     * Loaded once in onCreate. The animation stops whenever the countdown is paused, and continuar
     * and onStart restart it.
     */
    private GifImageView gifImageView;
    /**
     * Created and initialised in onCreate. Every spoken cue is queued through it only when the
     * "voz" preference is true, which is the default when the key is missing.
     */
    private TTSManager ttsManager = null;


    //////////////////// Variables Estado ////////////////////////////////////////////////////////////////////////////////////////
    private boolean isPaused = false;
    /**
     * Set when the user leaves by an arrow or through the exit dialog. Either flag makes the next
     * tick cancel the timer and keeps onStop from arming resumeOnStart; only continuar resets it
     * to false.
     */
    private boolean isCanceled = false;

    /////////////////// Variables Temporizador ////////////////////////////////////////////////////////////////////////////////////////
    private ProgressBar progressBar;
    /**
     * Milliseconds left, as recorded by the last unpaused tick. Continuar uses it as the length of
     * its new timer; it stays 0 until the first such tick runs.
     */
    private long timeRemaining = 0;
    /**
     * Holds the current timer. Continuar cancels it before replacing it and onStop cancels it, so
     * the older timer stops when a new one starts.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only in onStop when it had to pause a running countdown, and cleared by onStart as it
     * resumes.
     */
    private boolean resumeOnStart = false;
    private TextView textView;
    /**
     * Countdown length in seconds. It is also the progress scale: dividing the remaining
     * milliseconds by duration*10 gives a value that falls from 100 to 0.
     */
    private int duration;
    /**
     * Default preferences holding the "pito" and "voz" switches that are checked before the
     * whistle and the spoken cues. This is a separate store from the MyPrfDB file read for
     * subscriptions.
     */
    private SharedPreferences sharedPref;


    ///////////////////////// Variables de anuncios /////////////////////////////////////////////////////////////////////////////////////
    private com.google.android.gms.ads.AdView mBottomBanner;
    /**
     * Name of the preferences file that stores subscription flags as booleans, keyed by the
     * SubsActivity product ids.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the ad request builder to register a test device.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    ///////////////////////// Preferencias /////////////////////////////////////////////////////////////////////////////////////
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Each call opens a new editor, so a value must be put and committed on the same returned
     * object.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a subscription that was never stored counts as not owned.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItem) {
        return getPreferenceObject().getBoolean(subscribeItem, false);
    }

    public void saveSubscribeItemValueToPref(String subscribeItem, boolean value) {
        // commit writes synchronously and returns a success flag, which is ignored here.
        getPreferenceEditObject().putBoolean(subscribeItem, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixes portrait orientation for this screen before the layout is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        /////////////////////////////////////////////////////////Nombre Variables////////////////////////////////////////////////
        ejercicio0Name = getResources().getString(R.string.man_m2_1);
        // ejercicio0Name and ejercicioName come from the same resource, so both arrows speak the
        // same text.
        ejercicioName = getResources().getString(R.string.man_m2_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_1);
        // Asset file name, opened in the block below and also passed on to the detail screen.
        ejercicioGif = "man_m2_1.gif";
        // Passed unchanged as the "video" extra to DetailActCls.
        ejercicioVideo = "EsdA3JnQwq8";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        /////////////////////////////////////////////////////// Gif Imagen////////////////////////////////////////////////////////////
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF into memory because the view takes a byte array. An IOException
            // from opening or reading is swallowed; the view then shows no animation while the
            // rest of the screen works.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        ////////////////////////////////////////////////////////Cambiar color Image////////////////////////////////////////////////
        ImageView tx3 = (ImageView) findViewById(R.id.ejer3);
        tx3.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's opaque pixels with the red colour and keeps its shape.
        tx3.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ///////////////////////////////////////////////////////// Imagen ////////////////////////////////////////////////////////////////
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        /////////////////////////////////////////////////////// Dialog Info ////////////////////////////////////////////////////////////
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        final LinearLayout cu = (LinearLayout) findViewById(R.id.info);
        cu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because the pause is set before the detail screen starts, onStop finds isPaused
                // already true and does not arm resumeOnStart. After returning, the countdown
                // stays paused until continuar is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_3.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);
            }
        });


        /////////////////////////////////////////////////banner//////////////////////////////////////////////////////
        mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag chooses the branch. When it is false the ad loads whatever the
        // biyearly and yearly flags hold; those two are read only when the monthly flag is already
        // true, where each branch hides the banner again.
        boolean isProductMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isProductMonthly) {
            mBottomBanner.setVisibility(View.GONE);
            boolean isProductBiyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isProductBiyearly) {
                mBottomBanner.setVisibility(View.GONE);
                boolean isProductYearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isProductYearly) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }
        //////////////////////////////////////////////////////////Temporizador/////////////////////////////////////////////

        ///////////////////////// Nombre Pausa/////////////////////////////////////////////////////////////////////////////////////
        TextView nombreDesc = (TextView) findViewById(R.id.textPausa);
        nombreDesc.setText(R.string.preparate);


        // Shared Preference
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Assign variables
        duration = Integer.parseInt("60");

        // Assign id's
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains in the opposite direction from its default fill.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Create object
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Create timer
        long d = duration*1000;

        ///////////////////////// Dialog Info/////////////////////////////////////////////////////////////////////////////
        ImageView buttonSoporte = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonSoporte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sets the pause flag before building the info dialog, so the countdown stops on
                // its next tick while the dialog is in use.
                isPaused = true;
                DialogInfoClase9Entreno2 dialogInfoVCE1 = new DialogInfoClase9Entreno2(Pause_3.this);
            }
        });

        // Starts at once with d milliseconds and a 100 ms step. Ticks update the display only
        // while neither flag is set. The first tick that sees a flag cancels the timer, so a pause
        // takes effect within one step and timeRemaining keeps the last shown value.
        countDownTimer = new CountDownTimer(d, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled){

                    // Integer division floors the seconds: 45900 ms shows "45".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // With duration 60 the divisor is 600. For example, 60000 ms gives 100, 30000
                    // ms gives 50 and 599 ms gives 0.
                    int i1 = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i1);

                    timeRemaining = millisUntilFinished;
                }else{
                    cancel();
                }

            }

            @Override
            public void onFinish() {

                // Both switches default to true, so when a preference is missing the whistle plays
                // and the name is spoken.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);

                }

                // Clears the bar, since the last tick may have stopped above 0.
                progressBar.setProgress(0);


                Intent i = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(i);
                // Passing zero for both animations makes the switch to the next screen instant.
                Pause_3.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones beneath it in the task that
                // share its affinity, so Back from MainActivity3 cannot return here. The arrows
                // below use plain finish instead.
                finishAffinity();


            }
        }.start();

        ///////////////////////// Dialog Cerrar Rutina/////////////////////////////////////////////////////////////////////////////////////
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The countdown is paused right after the dialog is built, and it stays paused if
                // the user dismisses the dialog.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ///////////////////////// Compartir/////////////////////////////////////////////////////////////////////////////////////
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing before the chooser opens keeps the timer stopped while another app is in
                // front, and onStop will not resume it afterwards.
                isPaused = true;
                // Builds a plain-text ACTION_SEND intent carrying the store page address and lets
                // the user pick the target app.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ///////////////////////////// Continuar //////////////////////////////////////////////////////////////////
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This also runs when onStart calls performClick, so an automatic resume speaks
                // the same cue.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }

                //////////////////asignar variables
                gifImageView.startAnimation();
                // Clearing both flags lets the new timer's ticks update the screen, including
                // after an arrow or the exit dialog has set isCanceled.
                isPaused = false;
                isCanceled = false;
                // Resumes from the last recorded time: a pause at 42300 ms restarts a 42300 ms
                // countdown. If no tick ran yet, this is 0.
                long d =timeRemaining;

                // Cancels any timer still alive so that two timers never update the screen at
                // once, even if continuar is pressed while the countdown is running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(d, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled){

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Still divides by duration*10 and not by d, so the bar continues from
                            // where it stopped instead of refilling: 42300 ms resumes at 70.
                            int i1 = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i1);

                            timeRemaining = millisUntilFinished;

                        }else{
                            cancel();
                        }

                    }

                    @Override
                    public void onFinish() {

                        // Same finishing steps as the first timer: an optional whistle, the spoken
                        // exercise name, a cleared bar and a switch to MainActivity3 that closes
                        // the task's earlier activities.
                        String texto = ejercicioName;

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(texto);
                        }

                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(i);
                        Pause_3.this.overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();

            }
        });
        ///////////////////////// Pausa/////////////////////////////////////////////////////////////////////////////////////
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only stops the animation and sets the flag. The running timer notices on its
                // next tick and cancels itself; continuar resumes it.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }

            }
        });

        ///////////////////Flecha Izquierda////////////////////////////////////
        ImageView flechaIzquierda = (ImageView) findViewById(R.id.left);
        flechaIzquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the current timer cancels on its next tick, instead of
                // finishing and opening MainActivity3 after this screen is gone.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }

                // Start the previous activity
                Intent i = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(i);
                Pause_3.this.overridePendingTransition(0, 0);
                // Plain finish removes only this screen and leaves the rest of the task in place.
                finish();

            }
        });


        /////////////// Flecha Derecha ///////////////////////////////////////////////////////////
        ImageView flechaDerecha = (ImageView) findViewById(R.id.right);
        flechaDerecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same steps as the left arrow, but it opens MainActivity3 straight away.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                // Start the next activity
                Intent i = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(i);
                Pause_3.this.overridePendingTransition(0, 0);
                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the animation and resumes a countdown onStop paused. One the user paused stays
        // stopped until continuar is pressed.
        gifImageView.startAnimation();

        // Cleared before the click so the flag is used once. The click goes through continuar's
        // handler, which rebuilds the timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is paused here and marked for resumption. If
        // the user had already paused or left, nothing is armed.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Runs in every case, so the GIF stops while the screen is hidden.
        gifImageView.stopAnimation();
    }


    /////////////DIALOG CERRAR RUTINA/////////////////////////////////
    @Override
    public void onBackPressed() {
        // Replaces the default Back behaviour because super is not called. Back opens the exit
        // dialog and pauses the countdown instead of leaving.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation dialog in its constructor. Being an inner class, it
     * can set the activity's flags and finish it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            // The title feature has to be requested before setContentView, which is why this step
            // comes first.
            dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background means only the layout's own shapes show around the
            // content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog. The countdown stays
            // paused until continuar on the screen is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Setting isCanceled stops the timer on its next tick, so it cannot open
                    // MainActivity3 after the user chose to exit. The screen then finishes and
                    // Clase9ActivityEntreno2 opens.
                    isCanceled  = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase9ActivityEntreno2.class);
                    startActivity(intent);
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

    //////////////////////////////////////////////////Banner//////////////////////////////////////////////////////////////////////////////
    private void setUpBottomBanner() {

        // addTestDevice registers DEVICE_ID as a test device in the request. The listener's
        // callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Reached only from the non-subscriber branch of onCreate.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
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
        // The null check covers a layout without the banner view. The resume, pause and destroy
        // calls forward the activity's lifecycle to the AdView.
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
        // Destroy the AdView.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
