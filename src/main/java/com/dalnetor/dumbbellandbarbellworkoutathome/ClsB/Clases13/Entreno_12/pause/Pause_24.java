/*
 * Runs a 60-second rest countdown before the next exercise screen, MainActivity24, showing the
 * upcoming exercise's name, looping GIF and a draining progress bar, and hiding the bottom ad
 * banner when a stored monthly subscription flag is set. onCreate wires every control and starts a
 * first CountDownTimer. Pause, info, share, close and back set isPaused, and the running timer
 * then cancels itself on its next tick, leaving timeRemaining at the last value shown. The
 * continue button, which onStart also clicks after onStop interrupted a running count, builds a
 * fresh timer from timeRemaining. A finished timer or an arrow moves on to MainActivity24 or
 * MainActivity23, and the quit dialog goes to Clase13ActivityEntreno12.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.Clase13ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_24 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    /**
     * Checked on every tick of whichever timer is current; once true, the tick calls cancel()
     * instead of updating the views, so any handler that sets it stops the count within about one
     * 100 ms tick.
     */
    private boolean isPaused = false ;
    private TextView textView;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue handler starts its
     * replacement timer from this value, and it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a count was running, so onStart resumes just those counts and leaves
     * pauses chosen by the user paused.
     */
    private boolean resumeOnStart = false;
    private int duration;
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicio0Name;
    /**
     * Set when leaving through an arrow or the quit dialog; unlike those exits, the continue
     * handler clears it again.
     */
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;

    /**
     * Private preference file holding the subscription flags, separate from the default
     * preferences read for the 'pito' and 'voz' settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences( PREF_FILE, MODE_PRIVATE );
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean( key,false );
    }
    /**
     * Uses commit(), which writes the change synchronously before returning, rather than apply().
     */
    public void saveSubscribeItemValueToPref(String key, boolean value){
        getPreferenceEditObject().putBoolean( key,value ).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names come from the same string resource; ejercicio0Name is the one the left arrow
        // speaks.
        ejercicioName = getResources().getString(R.string.barra_m8_2);
        ejercicio0Name = getResources().getString(R.string.barra_m8_2);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_2);
        ejercicioGif = "barra_m8_2.gif";
        // Passed unchanged to the detail screen under the 'video' extra.
        ejercicioVideo = "ePEQpEVbALU";

        TextView nombreEjercicio =findViewById(R.id.titulo);
        nombreEjercicio.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory for the view; an IOException is ignored, so the
        // screen still runs, just without the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex) {
        }

        ImageView imageViewG =findViewById(R.id.ejer24);
        imageViewG.setImageResource(R.drawable.ic_ejercicios);
        imageViewG.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN );

        ImageView Img2 =findViewById(R.id.image);
        Img2.setImageResource(R.drawable.clases_b_09);

        // Final locals captured by the info listener below and sent to DetailActCls as its four
        // extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif ;
        final String video = ejercicioVideo ;

        LinearLayout info =findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing before leaving keeps onStop from arming resumeOnStart, so on return the
                // count stays paused until continue is tapped.
                isPaused = true ;

                final Intent mainIntent = new Intent(Pause_24.this, DetailActCls.class);
                mainIntent.putExtra("titulo", titulo);
                mainIntent.putExtra("desc", desc);
                mainIntent.putExtra("gif", gif);
                mainIntent.putExtra("video", video);

                Pause_24.this.startActivity(mainIntent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when true the banner is hidden and the biyearly and
        // yearly checks just hide it again; when false an ad is requested whatever the other two
        // flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true){
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true){
                mBottomBanner.setVisibility(View.GONE);


                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true){
                    mBottomBanner.setVisibility(View.GONE);


                }
            }
        }
        else{
            setUpBottomBanner();
        }


        TextView textPausa =findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The rest length is fixed at 60 seconds; sharedPref is not consulted for it.
        String durationPreference = "60" ;
        duration = Integer.parseInt(durationPreference);

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn so the bar is drawn mirrored as progress falls toward 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration * 1000 is computed as an int and then widened to long: 60 gives 60000 ms.
        long timeInMilliseconds = duration *1000;

        ImageView info2 =findViewById(R.id.buttonInfoClases);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true ;

                new DialogInfoClase9Entreno5(Pause_24.this);
            }
        });

        // A 100 ms tick keeps pauses responsive, since a pause only takes effect when the next
        // tick sees the flag.
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled){

                    // Whole seconds, truncated: 59950 ms shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales remaining time to a percentage of duration, because ms / (duration *
                    // 10) equals (ms / 1000) / duration * 100; 30000 ms of 60 s gives 30000 / 600
                    // = 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                    }
                else{
                    // Cancelled from inside its own tick, so timeRemaining keeps the last running
                    // value for the continue handler.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // 'pito' and 'voz' default to true, so the whistle and the spoken name play unless
                // the user switched them off.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_24.this.getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)) {
                    String ejercicio0Name = ejercicioName;
                    ttsManager.initQueue(ejercicio0Name);
                }
                progressBar.setProgress(0);
                final Intent mainIntent = new Intent(Pause_24.this, MainActivity24.class);
                Pause_24.this.startActivity(mainIntent);
                Pause_24.this.overridePendingTransition( 0, 0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, so going back from MainActivity24 does not return here.
                Pause_24.this.finishAffinity();

            }
        };
        countDownTimer.start();

        ImageView close =findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only pauses; the dialog's continue and close buttons just dismiss it, so the
                // count resumes only through the continue control.
                new DialogCerrarRutina(Pause_24.this);

                gifImageView.stopAnimation();
                isPaused = true ;
            }
        });

        ImageView share =findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true ;

                // Paused first so the count does not run out behind the share chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome" );
                Pause_24.this.startActivity(Intent.createChooser( intent,"Share with"));
            }
        });

        ImageView continuar =findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Tapping continue while already running also works: the old timer is cancelled
                // and a new one starts from the latest timeRemaining, after handing sn_weiter to
                // ttsManager.
                if(sharedPref.getBoolean("voz", true)) {
                    String ejercicio0Name = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicio0Name);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Clearing both flags lets the new timer below run; the old timer is cancelled
                // before it starts.
                isCanceled = false;

                // Resume the countdown from where it was paused
                long timeInMilliseconds = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same callbacks as the first timer; only its length differs. It runs for
                // timeRemaining, while progress still divides by the full duration, so the bar
                // resumes at its old level, e.g. 24000 ms left gives 24000 / 600 = 40.
                countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(Pause_24.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = Pause_24.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }

                        progressBar.setProgress(0);
                        final Intent mainIntent = new Intent(Pause_24.this, MainActivity24.class);
                        Pause_24.this.startActivity(mainIntent);
                        Pause_24.this.overridePendingTransition(0,0);
                        Pause_24.this.finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView pause =findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the animation and, through isPaused, the count on its next tick;
                // timeRemaining keeps what continue will resume from.
                gifImageView.stopAnimation();
                isPaused = true ;

                if(sharedPref.getBoolean("voz", true)) {
                    String ejercicio0Name = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicio0Name);
                }
            }
        });

        ImageView left =findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags make the current timer cancel itself on its next tick instead of
                // counting on after this screen has moved to MainActivity23.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String ejercicio0Name = Pause_24.this.ejercicio0Name;
                    ttsManager.initQueue(ejercicio0Name);
                }

                final Intent mainIntent = new Intent(Pause_24.this, MainActivity23.class);
                Pause_24.this.startActivity(mainIntent);
                Pause_24.this.overridePendingTransition(0,0);
                // Plain finish(), unlike the timer's finishAffinity, removes only this rest
                // screen.
                Pause_24.this.finish();
            }
        });

        ImageView right =findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest: the timer is stopped the same way as for the left arrow and the
                // next exercise opens at once.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_24.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }

                final Intent mainIntent = new Intent(Pause_24.this, MainActivity24.class);
                Pause_24.this.startActivity(mainIntent);
                Pause_24.this.overridePendingTransition(0,0);
                Pause_24.this.finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, including the first one after onCreate, when resumeOnStart is still
        // false.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue handler, which rebuilds the timer from timeRemaining
            // and, with 'voz' on, also hands sn_weiter to ttsManager.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override protected void onStop() {
        super.onStop();
        // Only a running count is recorded for resume; one the user paused or left stays stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; it pauses and asks
        // through the quit dialog instead.
        new DialogCerrarRutina(Pause_24.this);

        gifImageView.stopAnimation();
        isPaused = true ;
    }

    /**
     * Builds and shows the quit dialog inside its constructor, so callers only create an instance
     * and keep no reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context contexto) {

            final Dialog dialog = new Dialog( contexto );
            dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
            // Cancelable, so tapping outside or pressing back dismisses it too, leaving the count
            // paused.
            dialog.setCancelable( true );
            dialog.getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
            dialog.setContentView( R.layout.cuadro_dialogo_cerrar_rutina );

            ImageView buttonCerrar = dialog.findViewById( R.id.buttonCerrar );
            Button buttonSalir = dialog.findViewById( R.id.buttonSalir );
            Button buttonContinuar = dialog.findViewById( R.id.buttonContinuar);

            buttonCerrar.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            } );

            buttonSalir.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the count cancelled before leaving so a timer still ticking stops
                    // instead of later reaching its onFinish.
                    isCanceled = true;
                    finish();

                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno12.class));
                }
            } );

            buttonContinuar.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            } );

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Requests a banner ad with DEVICE_ID registered as a test device; the listener's
        // callbacks do nothing.
        AdRequest adRequest = new AdRequest
                .Builder()
                .addTestDevice(DEVICE_ID).build();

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
        // The banner is paused, resumed and destroyed along with the activity even when hidden;
        // the null check only covers a layout without the view.
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
