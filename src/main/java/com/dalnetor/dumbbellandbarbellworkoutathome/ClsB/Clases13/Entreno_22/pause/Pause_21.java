/*
 * Shows a 60-second countdown before one barbell exercise, with the exercise's looping GIF, its
 * title, and a bottom ad banner that is hidden when the monthly subscription flag is stored. A
 * custom CountDownTimer ticks every 100 ms and updates the seconds label, the progress bar and
 * timeRemaining. The pause, info, share, close and back actions only set isPaused, and the running
 * timer then cancels itself on its next tick. The continue button builds a fresh timer from
 * timeRemaining, and onStop and onStart reuse that path to freeze the countdown while the screen
 * is hidden and resume it afterwards. When a countdown ends, or the right arrow is tapped,
 * MainActivity21 opens; the left arrow opens MainActivity20, and the close dialog's exit button
 * opens Clase13ActivityEntreno22.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.Clase13ActivityEntreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;


public class Pause_21 extends AppCompatActivity {

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Named store for subscription flags keyed by product id, separate from the default
     * preferences that hold the "pito" and "voz" settings read by the timers.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Every timer's onTick reads isPaused and isCanceled, so setting either one stops the current
     * countdown on its next tick (at most 100 ms later) rather than at once.
     */
    private boolean isPaused = false;
    /**
     * isCanceled marks that the screen is being left, so onStop will not arrange an automatic
     * resume.
     */
    private boolean isCanceled = false;
    private TextView textView;
    /**
     * Holds the last milliLeft that was displayed and becomes the start length of the timer built
     * by the continue button; it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was still running, and cleared the first time onStart
     * sees it.
     */
    private boolean resumeOnStart = false;

    // preference object
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; the application context gives every activity the same
        // store.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // Preference editor object
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String productId) {
        // Product ids that were never saved read as false, so a user with no stored flags is
        // treated as not subscribed.
        return getPreferenceObject().getBoolean(productId, false);
    }

    //Every time a user subscribes to an item, save the values in Preferences
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        // commit() writes synchronously on the calling thread, so the flag is already persisted
        // when this method returns.
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    @Override
    protected void onCreate  (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m8_5);
        ejercicioName = getResources().getString(R.string.barra_m8_5);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_5);
        ejercicioGif = "barra_m8_5.gif";
        ejercicioVideo = "1mcKbZd7SlA";

        TextView texto = (TextView) findViewById(R.id.titulo);
        texto.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF asset is read into a byte array for GifImageView; on IOException no bytes
        // are set and onCreate carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView pantalla = (ImageView) findViewById(R.id.ejer21);
        pantalla.setImageResource(R.drawable.ic_ejercicios);
        pantalla.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView thumbnail_view = (ImageView)findViewById(R.id.image);
        thumbnail_view.setImageResource (R.drawable.clases_b_09);

        LinearLayout infoBoton = (LinearLayout) findViewById(R.id.info);
        // Copied into final locals so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        infoBoton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Because isPaused is already true when this screen stops, onStop will not arrange
                // a resume, so after coming back the countdown stays stopped until continue is
                // tapped.
                isPaused = true;
                Intent i = new Intent(Pause_21.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden only when the monthly flag is true; when it is false the ad loads
        // whatever the biyearly or yearly flags hold, and the inner checks only hide it again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            //Banners de Admob
            setUpBottomBanner();
        }


        TextView textoPausa = (TextView) findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);  //Para SharedPreference Opciones
        // Countdown length in seconds, 60, used both for the timer length and for scaling the
        // progress bar.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Drawing the bar rotated 180 degrees makes it shrink toward the opposite end as the
        // progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long time = 1;

        // 60 s × 1000 × 1 = 60000 ms in total, ticking every 100 ms.
        final long millisInFuture = (long) (duration) * 1000 * time;
        final long countDownInterval = 100;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno5 dialogInfo = new DialogInfoClase9Entreno5(Pause_21.this);
            }
        });


        countDownTimer = new CountDownTimer(millisInFuture,countDownInterval){
            @Override
            public void onTick(long milliLeft) {
                // The timer is only stopped here, from inside its own tick, so a pause takes
                // effect at the next tick and leaves timeRemaining at the last displayed value.
                if (isPaused || isCanceled) {
                    //If the user request to cancel or pause the CountDownTimer we will cancel the current instance
                    cancel();
                }

                else{
                    // Example: milliLeft 45250 shows "45", since integer division drops the
                    // remainder, and sets progress to 45250 / 600 = 75; at 60000 ms the progress
                    // is 100.
                    textView.setText(String.valueOf(milliLeft/1000));
                    int progress = (int) (milliLeft / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = milliLeft;
                }
            }
            @Override
            public void onFinish() {

                // Both the "pito" and "voz" settings count as on when they were never saved.
                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz",true)) {
                    String textAEspeaker = ejercicioName;
                    ttsManager.initQueue(textAEspeaker);
                }

                progressBar.setProgress(0);

                Intent i = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Clears every activity in the task, so the back button cannot return to this
                // countdown.
                finishAffinity(); //Para que borre el activity de la pila y no se pueda volver a pulsando anterior


            }
        }.start();


        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the dialog pauses the countdown, and closing it with either the close
                // icon or its continue button does not unpause, so time only runs again after this
                // screen's continue button is tapped.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_21.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses before the chooser opens; the shared text is a plain-text store page
                // link.
                isPaused = true;

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String sharebody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, sharebody);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (sharedPref.getBoolean("voz",true)) {
                    // Speaks the localized continue phrase when voice prompts are on.
                    String textAEspeaker = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textAEspeaker);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The new timer runs only for the time that was left, so the second countdown uses
                // the same 60000 ms scale for the progress bar but starts lower on it.
                long millisInFuture = timeRemaining;
                final long countDownInterval = 100;


                // The flags have just been cleared, so an old timer would resume ticking alongside
                // the new one; cancelling it first keeps a single timer driving the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture,countDownInterval){
                    @Override
                    public void onTick(long milliLeft) {
                        if (isPaused || isCanceled) {
                            //If the user request to cancel or pause the CountDownTimer we will cancel the current instance
                            cancel();
                        }

                        else{
                            textView.setText(String.valueOf(milliLeft/1000));
                            int progress = (int) (milliLeft / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = milliLeft;
                        }
                    }
                    @Override
                    public void onFinish() {

                        // This ending plays the whistle and speaks the exercise name as "pito" and
                        // "voz" say, like the first countdown.
                        if (sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz",true)) {
                            String textAEspeaker = ejercicioName;
                            ttsManager.initQueue(textAEspeaker);
                        }

                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_21.this, MainActivity21.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity(); //Para que borre el activity de la pila y no se pueda volver a pulsando anterior

                    }
                }.start();
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz",true)) {
                    // Speaks the localized pause phrase; the timer itself stops on its next tick.
                    String textAEspeaker = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textAEspeaker);
                }
            }
        });


        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the timer and tells onStop not to arrange a resume
                // while this screen is being left.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String textAEspeaker = ejercicio0Name;
                    ttsManager.initQueue(textAEspeaker);
                }

                Intent i = new Intent(Pause_21.this, MainActivity20.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finish() closes only this activity, unlike the countdown's finishAffinity, so
                // earlier activities in the task remain.
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String textAEspeaker = ejercicioName;
                    ttsManager.initQueue(textAEspeaker);
                }


                Intent i = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }


        });



    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts every time the screen becomes visible, matching the stopAnimation call
        // in onStop.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue listener: it restarts the GIF, clears both flags,
            // builds a new timer from timeRemaining and speaks the continue phrase if "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is frozen here; if the user had paused, resumeOnStart stays
        // false, so returning keeps the countdown paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels the timer directly instead of waiting for the next tick, since the screen is
            // leaving the foreground.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the same close dialog as the close button instead of leaving the screen, and
        // pauses the countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_21.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    //Mostrar banner de Admob
    private void setUpBottomBanner() {
        // Initiate a generic request to load
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        // Load the AdView with the ad request
        mBottomBanner.loadAd(adRequest);
        // Set an AdListener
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
     * Building an instance creates, wires and shows the dialog in its constructor; the object
     * keeps no state and callers do not keep it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets the back key or a tap outside dismiss the dialog, which, like
            // the close and continue buttons, leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });


            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before finish() so that onStop does not arrange a resume
                    // for this screen, which is then replaced by the routine screen.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno22.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });


            dialog.show();
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's lifecycle to the AdView, as the ads library expects; the null
        // checks cover calls made before onCreate has looked up the banner.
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
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }




}
