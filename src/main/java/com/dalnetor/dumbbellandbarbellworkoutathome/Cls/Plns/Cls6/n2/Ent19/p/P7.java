/*
 * Runs one timed exercise step: it shows an animated GIF from assets, counts down 40 seconds with
 * a progress bar, and then opens M7. One CountDownTimer at a time is steered by the isPaused and
 * isCanceled flags: if either is true, the next tick cancels the timer, while timeRemaining keeps
 * the last ticked milliseconds so the continue button can build a new timer from there. onStop
 * pauses a running count and sets resumeOnStart, and onStart replays the continue button to resume
 * it. Back, next, close and share controls halt the count, and a banner ad loads unless a stored
 * subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.p;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.Clase6Nivel2Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.DialogInfoClases6Nivel2Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {

    // PREF_FILE
    final public static String PREF_FILE = "MyPrfDB";

    /*Devices Id*/
    final public static String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    /*Banner Ad*/
    private AdView mBottomBanner;

    /**
     * Spoken when the back control leads to M6, while ejercicioName is the title and is spoken on
     * finish and on next.
     */
    String ejercicio0Name;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Each tick checks both flags, and either one being true cancels the timer, so a pause takes
     * effect at the next 100 ms tick rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set only by back, next and the exit dialog; unlike a pause, it also stops onStop from
     * scheduling a resume.
     */
    private boolean isCanceled = false;

    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    /**
     * Length of the full countdown in seconds, and also the divisor that turns milliseconds left
     * into progress.
     */
    private int duration;
    private TextView textView;

    /**
     * Milliseconds left at the last tick that ran; it stays 0 until the first such tick and seeds
     * each timer built by the continue button.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the timer was running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app reads the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemId) {
        // An absent key reads as false, so a device with no stored purchase counts as unsubscribed
        // and gets the ad.
        return getPreferenceObject().getBoolean(itemId, false);

    }

    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit writes synchronously and returns whether it succeeded; the result is ignored
        // here.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Info
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the count, and nothing resumes it when the dialog closes;
        // only the continue button does.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno19(P7.this);
            }
        });


        //Ejercicios
        ejercicio0Name = getResources().getString(R.string.z49);
        // These fields feed the title, the detail screen extras and the spoken cues below.
        ejercicioName = getResources().getString(R.string.z52);
        ejercicioDesc = getResources().getString(R.string.Desc_z52);
        ejercicioGif = "z52.gif";
        ejercicioVideo =  "E0H8ps7zvb8";

        // Titulo
        TextView titulot = (TextView) findViewById(R.id.titulo);
        titulot.setText(ejercicioName);

        //Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        final InputStream inputStream;
        try {
            // Reads the whole GIF asset into a byte array for the view; if opening or reading
            // throws IOException, no image is set and the animation is not started.
            inputStream =getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //Barra
        final ImageView m1 = (ImageView) findViewById(R.id.ejer7);
        m1.setImageResource(R.drawable.ic_ejercicios);
        m1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        final ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final locals captured by the listener, so the detail screen receives the values read
        // above.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName =  ejercicioGif;
        final String videoId =  ejercicioVideo;

        LinearLayout info1 = (LinearLayout) findViewById(R.id.info);
        info1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Passes the title, description, GIF asset name and video id under the keys
                // titulo, desc, gif and video.
                Intent intent = new Intent(P7.this, DetailActCls.class);
                intent.putExtra("titulo", titu );
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);

            }
        });

        // SET UP BOTTOM BANNER AD
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // If any one of the three subscription ids is true, the banner is hidden and no ad is
        // requested; otherwise the ad loads.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId))
        {
            mBottomBanner.setVisibility(View.GONE);
        }
        else
        {
            setUpBottomBanner();
        }

        //Temporizador

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(P7.this);
        // Countdown length in seconds, so time below is 40 000 ms.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar is drawn from the opposite end as its progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long time = duration * 1000;
        // Ticks every 100 ms over the full duration; the continue button rebuilds this same tick
        // and finish logic with the remaining time.
        countDownTimer = new CountDownTimer(time, 100) {

            @Override
            public void onTick(long l) {
                if (isPaused || isCanceled) {
                    // The timer cancels itself from inside its own tick, so no outside code needs
                    // the current timer to stop it.
                    cancel();
                } else {
                    // Integer division truncates, so 39 950 ms left shows 39.
                    textView.setText(String.valueOf(l / 1000));
                    // Gives the remaining share in hundredths of the full duration: 40 000 ms
                    // gives 40000 / 400 = 100, and 30 000 ms gives 75.
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {

                // Both whistle ("pito") and speech ("voz") default to on when the default
                // preferences hold no value.
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());}
                if( sharedPref.getBoolean("voz", true)) {
                    String next = ejercicioName;
                    ttsManager.initQueue(next);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0); //Colocar 0 para evitar animacion
                // Closes this activity and the ones below it in the task that share its affinity,
                // so going back from M7 does not return here.
                finishAffinity();
            }

        }.start();


        //Boton cerrar Rutina
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog shows it, and setting isPaused stops the timer at its
                // next tick.
                DialogCerrarRutina dialogo = new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Boton compartir la Rutina
        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends the app's store page link as plain text through the system chooser, after
                // pausing the count.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome" );
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Boton Continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Speaks a resume cue, restarts the GIF, clears both flags and starts a new timer
                // from timeRemaining.
                if(sharedPref.getBoolean( "voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long time = timeRemaining;
                // The old timer is cancelled first, so two timers never tick together and M7 is
                // not started twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(time, 100) {

                    @Override
                    public void onTick(long l) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(l / 1000));
                            // Still divides by the full duration, so a resumed count keeps the
                            // same scale: 12 000 ms left gives 30.
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {

                        if(sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());}
                        if (sharedPref.getBoolean("voz", true)) {
                            String next = ejercicioName;
                            ttsManager.initQueue(next);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P7.this, M7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0); //Colocar 0 para evitar animacion
                        finishAffinity();

                    }

                }.start();
            }
        });

        //Boton Pausa
        ImageView Pausa = (ImageView) findViewById(R.id.pausa);
        Pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only sets the flag and speaks a cue; timeRemaining keeps its last value
                // for the continue button.
                gifImageView.stopAnimation();
                isPaused = true;

                if(sharedPref.getBoolean( "voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        //Boton Atras
        ImageView R9 = (ImageView) findViewById(R.id.left);
        R9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the timer and keeps onStop from scheduling a resume
                // before this activity finishes.
                isPaused = true;
                isCanceled = true;

                if( sharedPref.getBoolean( "voz", true)) {
                    String next = ejercicio0Name;
                    ttsManager.initQueue(next);
                }

                Intent i = new Intent(P7.this, M6.class);
                startActivity(i);
                overridePendingTransition(0, 0); //Colocar 0 para evitar animacion
                // Plain finish, unlike the finishAffinity used when the timer runs out, so only
                // this screen closes.
                finish();
            }
        });

        //Boton Siguiente
        ImageView R10 = (ImageView) findViewById(R.id.right);
        R10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Same steps as back, but moving forward to M7 and speaking this exercise's name.
                isCanceled = true;

                if( sharedPref.getBoolean( "voz", true)) {
                    String next = ejercicioName;
                    ttsManager.initQueue(next);
                }

                Intent i = new Intent(P7.this, M7.class);
                startActivity(i);
                overridePendingTransition(0, 0); //Colocar 0 para evitar animacion
                finish();
            }
        });

    }

    @Override
    protected void onStart(){
        super.onStart();
        // Runs on every start, including the first one after onCreate, when the GIF is already
        // playing.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue listener, which speaks its cue and rebuilds the timer from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Acts only on a running count, so a screen left paused or canceled stays that way when it
        // returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action: instead of closing, it pauses and asks through the
        // exit dialog.
        DialogCerrarRutina dialogo = new DialogCerrarRutina(P7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Its constructor builds, wires and shows the dialog, and the instance itself keeps no state.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses the dialog, and the count stays paused until
            // continue is pressed.
            dialog.setCancelable(true); //Bloquear el boton => No! o Desbloquearlo => True!
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina); //Cargamos el layout generado

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the step canceled so onStop will not schedule a resume, then closes
                    // this screen and opens the plan screen.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno19.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device for ad serving.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events change nothing on screen.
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
        // Forwards the lifecycle to the AdView even when it is hidden because of a subscription.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

}
