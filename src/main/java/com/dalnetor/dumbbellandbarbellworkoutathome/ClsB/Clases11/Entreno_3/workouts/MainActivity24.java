package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.workouts;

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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.Clase11ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * One timed exercise screen: it shows the exercise GIF and runs a 35-second countdown. Pause
 * and exit stop the countdown through the isPaused and isCanceled flags.
 */
public class MainActivity24 extends AppCompatActivity {
    public static final String PREF_FILE = "MyPrfDB";

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private int duration;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private GifImageView gifImageView;
    /**
     * Mode 0 is MODE_PRIVATE. The subscription flags live in this file, not in the default
     * preferences used for "voz" and "pito".
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * This returns false for a key that was never saved, so a missing flag behaves as "not
     * subscribed".
     */
    public boolean getSubscribeItemValueFromPref(String pref_name) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(pref_name, false);
    }

    /**
     * commit writes synchronously, so the flag is on disk before the method returns.
     */
    public void saveSubscribeItemValueToPref(String pref_name, boolean isSet) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(pref_name, isSet).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Cambiar orientacion pantalla para que siempre esté vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        { // linea a cada comienzo de listado de ejercicios
            //Textos:
            ejercicioName = getResources().getString(R.string.man_m8_8);
            ejercicioDesc = getResources().getString(R.string.Desc_man_m8_8);

            //GIF:
            ejercicioGif = "man_m8_8.gif";
            ejercicioVideo = "kGWLLbB3Wy0";

            //Mostrar nombre del ejercicio en barra superior
            ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

            //Logo rutina en lista ejercicios
            ImageView imagenRutina = (ImageView) findViewById(R.id.image);
            imagenRutina.setImageResource(R.drawable.clases_b_09);

            //GIF Ejercicios on TOP
            gifImageView = (GifImageView) findViewById(R.id.gifImageView);
            // If the asset cannot be read, the IOException is ignored. The screen still works
            // without an animation, and later start and stop calls still run on the empty view.
            try {
                InputStream inputStream = getAssets().open(ejercicioGif);
                byte[] bytes = IOUtils.toByteArray(inputStream);
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();


            } catch (IOException ex) {
            }

            //Informacion del ejercicio -- Detalles del ejercicio
            final String f_01 = ejercicioName;
            final String f_02 = ejercicioDesc;
            final String f_03 = ejercicioGif;
            final String f_04 = ejercicioVideo;
            LinearLayout detailButton = (LinearLayout) findViewById(R.id.info);
            // The listener reads final local copies, since an anonymous class can only capture
            // final locals.
            detailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pause the GIF when the button is clicked
                    gifImageView.stopAnimation();

                    sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);

                    // This only pauses the timer. When this activity returns to the foreground,
                    // onStart restarts the GIF, but the countdown stays stopped until the continue
                    // button is pressed.
                    isPaused = true;

                    Intent intent = new Intent(MainActivity24.this, DetailActCls.class);
                    intent.putExtra("titulo", f_01);
                    intent.putExtra("desc", f_02);
                    intent.putExtra("gif", f_03);
                    intent.putExtra("video", f_04);
                    startActivity(intent);

                }
            });

            //Logo rutina en lista ejercicios
            ImageView ejerc = (ImageView) findViewById(R.id.ejer24);
            ejerc.setImageResource(R.drawable.ic_tool_8);
        }
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The duration is in seconds. Both the timer length and the progress divisor are derived
        // from it.
        String duracion = "35";
        duration = Integer.parseInt(duracion);

        {
            ImageView detailButton = findViewById(R.id.buttonInfoClases);
            detailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pause the GIF when the button is clicked
                    gifImageView.stopAnimation();
                    isPaused = true;

                    // Show the dialog
                    DialogInfoClase9Entreno1 dialog = new DialogInfoClase9Entreno1(MainActivity24.this);

                }
            });

        }

        { //AD MOB BANNER INFERIOR
            mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
            // Only the monthly flag decides whether the banner is hidden. The nested checks set
            // the same GONE value (8) again, and a missing flag reads as false, which loads the
            // banner.
            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                mBottomBanner.setVisibility(8);
                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    mBottomBanner.setVisibility(8);
                    if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        mBottomBanner.setVisibility(8);
                    }
                }
            }
            else {
                setUpBottomBanner();
            }
        }

        { //Continuar
            ImageView unpause = (ImageView) findViewById(R.id.continuar);
            unpause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.startAnimation();
                    // Both flags must be cleared before the new timer starts. Otherwise its first
                    // tick would see them set and cancel it at once.
                    isPaused = false;
                    isCanceled = false;
                    // The local copy shadows the field. The new timer starts from the remaining
                    // time saved by the last unpaused tick of the previous timer.
                    long timeRemaining = MainActivity24.this.timeRemaining; // Use the class-level variable
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    countDownTimer = new CountDownTimer(timeRemaining, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Check if the timer is paused or the timer has been canceled
                            if (isPaused || isCanceled) {
                                // This works like the tick in the first timer: it cancels on a set
                                // flag and otherwise saves millisUntilFinished back into the
                                // field.
                                this.cancel();
                            } else {
                                // Format the time remaining in seconds
                                long seconds = (millisUntilFinished / 1000);
                                String timeText = String.valueOf(seconds);

                                // Update the TextView with the time remaining
                                textView.setText(timeText);

                                // Update the ProgressBar as the time counts down
                                int progress = (int) (millisUntilFinished / (duration * 10));
                                // The value is 100 at 35000 ms remaining and falls to 0, using the
                                // same duration * 10 divisor as the first timer.
                                progressBar.setProgress(progress);

                                // Save the remaining milliseconds
                                MainActivity24.this.timeRemaining = millisUntilFinished;
                            }
                        }

                        @Override
                        public void onFinish() {
                            onCountdownFinish();
                        }
                    };
                    countDownTimer.start();
                    // A missing "voz" preference counts as enabled, so voice prompts play by
                    // default.
                    if(sharedPref.getBoolean("voz", true)) {
                        //Voz descripcion Continuar
                        String descripcion_continuar = MainActivity24.this.getResources().getString(R.string.sn_weiter);
                        MainActivity24.this.ttsManager.initQueue(descripcion_continuar);
                    }
                }
            });
        }

        { //Pausa

            {
            // Find the ImageView button by its id (defined in your layout XML file)
                ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
                // Set an OnClickListener to handle the button click event
                buttonPausa.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();

                        //Voz descripcion pause
                        if(sharedPref.getBoolean("voz", true)) {
                            String descripcion_pausa = MainActivity24.this.getResources().getString(R.string.sn_pause);
                            MainActivity24.this.ttsManager.initQueue(descripcion_pausa);
                        }
                        // Pause the timer
                        isPaused = true;
                    }
                });
            }
        }
        { //Ir a pantalla de pausa - IZQ

            // Setting isCanceled as well as isPaused makes the running timer cancel on its next
            // tick, even after this activity has finished.
            ImageView iceButton = (ImageView) findViewById(R.id.left);
            iceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Set the flag to indicate that the countdown timer is paused
                    isPaused = true;

                    // Set the flag to indicate that the countdown timer should be canceled
                    isCanceled = true;




                    //Voz en IE:
                    if (sharedPref.getBoolean("voz", true)) {
                        //Voz pausa y nombre del ejercicio
                        String introEjercicio = MainActivity24.this.getResources().getString(R.string.pausa);
                        String nombreEjercicio = MainActivity24.this.ejercicioName;
                        MainActivity24.this.ttsManager.initQueue(introEjercicio + nombreEjercicio);
                    }

                    // And finally start a new activity and prevent animation
                    Intent intent = new Intent(MainActivity24.this, Pause_24.class);
                    startActivity(intent);
                    // Passing 0,0 suppresses the transition animation to the pause screen.
                    overridePendingTransition(0,0);

                    // Close the current activity
                    finish();
                }
            });
        }

        { //Ocultar boton derecho

            (findViewById(R.id.right)).setVisibility(View.GONE);

        }

        { // Cerrar Rutina y mostrar cuadro de texto
            ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Create a new instance of the DialogCerrarRutina class and pass the context
                    DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity24.this);

                    // Pause the GIF when the button is clicked
                    gifImageView.stopAnimation();

                    // Pause the timer
                    isPaused = true;
                }
            });
        }

        { //Compartir Rutina y mostrar cuadro de texto


                // Set the onClickListener for the ImageView
                ImageView share = (ImageView) findViewById(R.id.buttonShare);
                share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gifImageView.stopAnimation();

                        // Pause the timer
                        isPaused = true;

                        String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        startActivity(Intent.createChooser(shareIntent, "Share with"));
                    }
                });
            }

        { //Progreso Circular

            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            progressBar.setRotation(180);
            textView = (TextView) findViewById(R.id.timer);

            // The TTS manager must exist before the timer starts, because onCountdownFinish and
            // every voice prompt call it.
            ttsManager = new TTSManager();
            ttsManager.init(MainActivity24.this);

            // The first countdown is 35 * 1000 = 35000 ms with a tick every 100 ms. Every control
            // on the screen stops it by setting a flag, which the next tick checks.
            countDownTimer = new CountDownTimer(duration * 1000, 100) {
                    // adjust the milliseconds here
                    public void onTick(long millisUntilFinished) {
                        // Check if the timer is paused or the timer has been canceled
                        if (isPaused || isCanceled) {
                            // Cancelling happens inside the tick, so a timer can outlive a pause
                            // by up to 100 ms. timeRemaining is written only in the else branch,
                            // so it keeps the value from the last unpaused tick.
                            this.cancel();
                        } else {
                            // Format the time remaining in seconds
                            long seconds = (millisUntilFinished / 1000);
                            String timeText = String.valueOf(seconds);

                            // Update the TextView with the time remaining
                            textView.setText(timeText);

                            // Update the ProgressBar as the time counts down
                            int progress = (int) (millisUntilFinished / (MainActivity24.this.duration * 10));
                            // The divisor is duration * 10 = 350, so 35000 ms remaining gives 100,
                            // 17500 ms gives 50 and 0 ms gives 0. Seconds are truncated, so 34950
                            // ms already shows 34.
                            progressBar.setProgress(progress);

                            // Save the remaining milliseconds
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
            };
            countDownTimer.start();
        }

        { //AD MOB INTERSTICIAL
            // An interstitial is requested for every visit, including when a subscription flag is
            // set. It is shown only from the exit button.
            mInterstitialAd = new InterstitialAd(getApplicationContext());
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
            MainActivity24.this.mInterstitialAd.isLoaded();
            mInterstitialAd.setAdListener(new AdListener() {
                // A new ad is loaded after each close, so a later show has one ready.
                public void onAdClosed() {

                    requestNewInterstitial();
                }
            });
            requestNewInterstitial();
        }
    }

    //Necesario para GIF
    //Reanuda el gif en onStart y lo pausa en onStop
    @Override
    protected void onStart() {
        // The GIF restarts on every return to the foreground, even while the timer is paused.
        super.onStart();
        // Resume the GIF when the activity becomes visible
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Pause the GIF when the activity is not visible
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so Back opens the close dialog and pauses the timer instead of leaving
     * the screen.
     */
    @Override
    public void onBackPressed() {
        // Create a new instance of the DialogCerrarRutina class and pass the context
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);

        // Pause the GIF when the button is clicked
        gifImageView.stopAnimation();

        // Pause the timer
        isPaused = true;
    }

    //funcion de finalizacion countdown - pitido - Voz
    private void onCountdownFinish() {
        // The progress is forced to 0 here, because the last tick may have left it slightly above
        // 0.
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        // A missing "pito" preference counts as enabled, so the whistle plays by default.
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)) {
            //Voz fin de la cuenta atras
            String finCountdown = MainActivity24.this.getResources().getString(R.string.end);
            MainActivity24.this.ttsManager.initQueue(finCountdown);
        }
    }

    //publicidad cargar
    private void requestNewInterstitial() {
        // addTestDevice marks requests from the device with this id as test requests.
        AdRequest adRequest2 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest2);
    }

    //action cerrar boton salir
    //Cerrar Rutina
    private class DialogCerrarRutina {
        /**
         * This builds and shows the dialog right away. Nothing is returned, so callers only create
         * the object.
         */
        private DialogCerrarRutina(Context context) {
            // Create a new Dialog object using the provided context
            final Dialog dialog = new Dialog(context);
            // Configure the dialog window and set its layout
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can be dismissed with Back or an outside tap. The timer then stays paused
            // until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Find the views in the layout file
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Set click listener for button close
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Handle button close click
                    dialog.dismiss();
                }
            });

            // Set click listener for button salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Handle button salir click: go back to the routine list
                    MainActivity24.this.startActivity(new Intent(MainActivity24.this.getApplicationContext(), Clase11ActivityEntreno3.class));

                    // The interstitial is shown only when the monthly flag is false. The calls in
                    // the else branch have no effect.
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        mInterstitialAd.show();
                    } else {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    // This cancels the countdown on its next tick. The new routine list activity
                    // has already been started above.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            // Set click listener for button continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Handle button continuar click
                    dialog.dismiss();

                }
            });

            // Show the dialog
            dialog.show();
        }
    }

    //Publicidad Horizontal
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // The banner's pause, resume and destroy calls follow the activity lifecycle. The null
        // checks cover a call that comes before onCreate has found the view.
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
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
