/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and an animated GIF
 * read from assets, then counts down 35 seconds with a seconds label and a progress bar. The Pause
 * and Continue buttons, onStop and onStart share the isPaused, isCanceled and timeRemaining
 * fields: a paused or canceled countdown cancels itself on its next tick, and Continue builds a
 * new timer from the last remaining time. When the countdown ends or the right button is pressed,
 * the screen can whistle and speak the next exercise, then opens Pause_4 and finishes; the left
 * button opens Pause_3 instead. The banner ad is loaded, and the interstitial shown on exit, only
 * when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.Clase12ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. Both onTick bodies also use it as the base of the progress
     * divisor.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Every control that interrupts or leaves the exercise sets this, and only Continue clears it.
     * A running timer that sees it true cancels itself instead of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set on the paths that leave the screen: left, right and the exit dialog's exit button.
     * Continue clears it together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that updated the display. It stays at 0 until the
     * first tick and freezes while paused, and Continue restarts from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a countdown that was still running, so that onStart
     * restarts it.
     */
    private boolean resumeOnStart = false;
    /**
     * Default shared preferences holding the "voz" (speech) and "pito" (whistle) switches. Both
     * are read with a default of true.
     */
    private SharedPreferences sharedPref;

    // GifImageView
    private GifImageView gifImageView;

    private AdView mBottomBanner;
    /**
     * Added as a test device to every ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Name of a separate preferences file that holds the subscription flags as booleans, apart
     * from the default preferences in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioNext;
    String ejercicioGif;


    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never saved, so a user with no stored purchase is treated as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously on the calling thread, unlike apply().
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    private InterstitialAd mInterstitialAd;





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A rotation would recreate the activity and run onCreate again, starting a second
        // countdown from the full duration. Locking portrait avoids that.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        ejercicioName = getResources().getString(R.string.barra_m1_4);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_4);
        // Also passed as the "gif" extra to the detail screen, so both screens load the same
        // asset.
        ejercicioGif = "barra_m1_4.gif"; // Debe ir en assets
        // Passed unchanged as the "video" extra when the info panel opens the detail screen.
        ejercicioVideo = "8MSIKTs9b24";
        // Spoken after the pause cue by the right button and at the end of the countdown, before
        // moving to Pause_4.
        ejercicioNext = getResources().getString(R.string.barra_m1_7);


        ImageView ejercicioimagen = this.findViewById(R.id.image);
        ejercicioimagen.setImageResource(R.drawable.clases_b_09);

        TextView ejerciciotexto = this.findViewById(R.id.titulo);
        ejerciciotexto.setText(ejercicioName);


        // Carga el GIF del ejercicio desde assets
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory because the view takes a byte array. If the asset
        // cannot be opened, the exception is caught with no action and nothing animates.
        try {
            String text = ejercicioGif;

            InputStream inputStream = getAssets().open(text);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // Video youtube
        final String titleText = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView info = this.findViewById(R.id.ejer3);
        info.setImageResource(R.drawable.ic_tool_8);
        LinearLayout infoclick = this.findViewById(R.id.info);
        // Setting isPaused makes the countdown cancel itself on its next tick. onStop then leaves
        // resumeOnStart false, so after returning the user must press Continue.
        infoclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;


                Intent intent = new Intent(MainActivity3.this, DetailActCls.class);
                intent.putExtra("titulo", titleText);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }

        });


        // Accede a las preferencias compartidas
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duración fija del temporizador en segundos
        String timerDuration35 = "35";

        // Parsea la duración del temporizador como un entero
        duration = Integer.parseInt(timerDuration35);


        ImageView info2 = (ImageView)findViewById(R.id.buttonInfoClases);
        // Like the info panel, this pauses the GIF and the countdown before showing information;
        // only Continue restarts the countdown.
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Mostrar un cuadro de diálogo con información sobre el ejercicio y sus beneficios
                DialogInfoClase9Entreno5 dialog = new DialogInfoClase9Entreno5(MainActivity3.this);

            }
        });





        // Inicializar los anuncios
        this.mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);

        // When the monthly flag is true, the banner is hidden in every branch below. The banner
        // request is made only when the monthly flag is false.
        boolean mensualBoolean = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (mensualBoolean) {
            mBottomBanner.setVisibility(View.GONE);

            boolean value2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (value2) {
                mBottomBanner.setVisibility(View.GONE);

                boolean value3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (value3) {
                    mBottomBanner.setVisibility(View.GONE);
                }

            }

        } else {
            setUpBottomBanner();

        }



        // Inicializar el botón continuar
        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes from timeRemaining, not from the full duration. Example: after a pause with
        // 20400 ms left, the new timer resumes the label at 20 and the bar at 58 (20400 / 350).
        // The old timer is canceled first so that only the new one updates the shared fields.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.startAnimation();

                // Reanudar la actividad
                isPaused = false;
                isCanceled = false;




                // Comienza el temporizador desde donde lo dejaste
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {

                    public void onTick(long millisUntilFinished) {
                        // After Pause, left, right, an info screen, sharing or the exit dialog,
                        // the next tick calls cancel() without touching the display or
                        // timeRemaining, which keeps the pause point.
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so 34950 ms shows as 34.
                            textView.setText(("" + millisUntilFinished / 1000));

                            // Scales the remaining milliseconds to a percentage of the full
                            // duration. With duration 35 the divisor is 350, so 35000 ms gives 100
                            // and 17500 ms gives 50.
                            int progressa = (int) (millisUntilFinished / (duration * 10));

                            //set the progress
                            progressBar.setProgress(progressa);
                            // Guarda el tiempo restante
                            timeRemaining = millisUntilFinished;


                        } else {
                            // Si el temporizador está en pausa
                            cancel();
                        }

                    }

                    public void onFinish() {

                        // Reached only if no tick canceled the timer; it hands off to the shared
                        // end-of-exercise sequence.
                        onCountdownFinish();
                    }

                }.start();


                // The resume cue is queued after the new timer has started and only when "voz" is
                // on.
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String resourcetext4 = getResources().getString(R.string.sn_weiter);
                    String texto4 = resourcetext4;
                    ttsManager.initQueue(texto4);
                }


            }
        });


        // Inicializar el botón de pausa
        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Pause leaves isCanceled false, but onStop schedules a resume only when both flags are
        // false, so a paused countdown stays paused across stop and start.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                // Comprueba si la opción de voz está activada
                boolean voz2 = sharedPref.getBoolean("voz", true);
                if (voz2) {
                    String resourcetext2 = getResources().getString(R.string.sn_pause);
                    String texto2 = resourcetext2;
                    ttsManager.initQueue(texto2);
                }

                // Pausar la actividad
                isPaused = true;
            }

        });



        // Inicializar el botón Anterior: anuncia la pausa y el nombre del ejercicio actual
        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags stop the current timer on its next tick and keep onStop from
                // scheduling a resume while this activity finishes.
                isPaused = true;
                isCanceled = true;


                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String resourcetext = getResources().getString(R.string.pausa);
                    String textdesc = ejercicioName;
                    // The pause string is directly followed by the current exercise name, so this
                    // button announces the current exercise again.
                    String texto = resourcetext + textdesc;
                    ttsManager.initQueue(texto);
                }



                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                // Zero animation ids suppress the transition. finish() removes this screen, so
                // going back from the pause screen does not return here.
                overridePendingTransition(0, 0);
                finish();


            }
        });


        // Inicializar el botón Siguiente modificado para añadir audio al nombre del ejercicio siguiente y aviso de pausa:
        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;


                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String resourcetext = getResources().getString(R.string.pausa);
                    String textdesc = ejercicioNext;
                    String texto = resourcetext + textdesc;
                    // This is the same announcement made when the countdown ends, naming the next
                    // exercise.
                    ttsManager.initQueue(texto);
                }



                // Opens the same Pause_4 screen as a finished countdown, so skipping and
                // completing the exercise end alike.
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });



        // Inicializar el botón cerrar
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // The dialog builds and shows itself in its constructor, and the countdown is
               // paused while it is on screen. Its continue button only dismisses it, so the timer
               // restarts only through this screen's Continue.
               DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity3.this);

                gifImageView.stopAnimation();
                isPaused = true;


            }
        });


        // Inicializar el botón compartir
        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Pauses before the system chooser covers the screen, and onStop then leaves
                // resumeOnStart false.
                isPaused = true;


                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // Obtiene la ProgressBar del archivo de diseño
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Establecer la rotación de la ProgressBar
        progressBar.setRotation(180);

        // Obtenemos el TextView
        textView = (TextView) findViewById(R.id.timer);

        // Inicializar TTSManager
        ttsManager = new TTSManager();
        // Created in onCreate before any listener can run, because every spoken cue goes through
        // initQueue on this instance.
        ttsManager.init(this);


        // Inicializa el temporizador de cuenta regresiva
        long totalTime = duration * 1000;
        // First countdown, from the full 35000 ms. Its opening tick sets timeRemaining for the
        // first time.
        countDownTimer = new CountDownTimer(totalTime, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(("" + millisUntilFinished / 1000));

                    // Uses the same percentage formula as the Continue timer.
                    int progressa = (int) (millisUntilFinished / (duration * 10));

                    //set the progress
                    progressBar.setProgress(progressa);


                    // Guarda el tiempo restante
                    timeRemaining = millisUntilFinished;


                } else {
                    // Si el temporizador está en pausa
                    cancel();
                }


            }

            public void onFinish() {

                onCountdownFinish();
            }

        }.start();



        ///////////////////////
        // Initiate Google Ads for showing Interstitial Ad
        ////////////////////////
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Prepare an Interstitial Ad Listener
        mInterstitialAd.setAdListener(new AdListener() {
            // Requesting a new ad when one closes keeps one loaded for the next exit through the
            // dialog.
            public void onAdClosed() {
                // Ad closed, request a new ad.
                requestNewInterstitial();
            }
        });

        // The first interstitial is loaded at startup whatever the flags, although only users
        // without the monthly flag see it.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, for example on return from
        // the detail screen, even while a countdown the user paused stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the Continue handler, which restarts the countdown from timeRemaining and
            // speaks the resume cue when "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is interrupted here; one already paused or
        // canceled stays as the user left it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Canceling directly stops the timer while the screen is hidden, without waiting for
            // the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once. It opens the exit dialog and pauses, and only the dialog's
        // exit button leaves this screen.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Used only for its side effect: the constructor creates, wires and shows the dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, back or an outside tap dismisses it and leaves the
            // countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable
                    (android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {



                    // Starts the routine screen and then finishes this activity, so going back
                    // from there does not return to this exercise.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno13.class));


                    // Show Interstitial ad if Monthly Sub is not test_purchased
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            boolean value3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);

                        }

                    } else {


                        // Show Interstitial Ad
                        mInterstitialAd.show();
                    }





                    // Stops the countdown on its next tick. The dialog is then dismissed and this
                    // activity finished.
                    isCanceled = true;


                    dialog.dismiss();
                    finish();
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



    /**
     * Shared end of an exercise. It empties the bar, whistles if "pito" is on, and speaks the
     * pause cue with the next exercise's name if "voz" is on. It then opens Pause_4 and finishes.
     */
    private void onCountdownFinish() {

        // The last tick can leave the bar slightly above zero, so it is set to empty explicitly.
        progressBar.setProgress(0);

        boolean pito = sharedPref.getBoolean("pito", true);
        if (pito) {
            SoundPool.playWhistle(getApplicationContext());
        }

        boolean voz = sharedPref.getBoolean("voz", true);
        if (voz) {
            String resourcetext5 = getResources().getString(R.string.pausa);
            String textdesc5 = ejercicioNext;
            String texto5 = resourcetext5 + textdesc5;
            ttsManager.initQueue(texto5);
        }


        Intent intent5 = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent5);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Each banner request marks DEVICE_ID as a test device. Both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        // Crear anuncio
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Cargar anuncio
        mBottomBanner.loadAd(adRequest);

        //Listener del anuncio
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
        // Forwards the activity lifecycle to the banner so it resumes along with the screen. The
        // null check covers a layout without the banner view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner together with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Builds a fresh request on every call, both at startup and after each ad closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }





}
