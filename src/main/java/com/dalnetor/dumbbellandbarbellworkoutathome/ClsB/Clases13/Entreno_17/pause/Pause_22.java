/*
 * Runs a 60-second rest countdown before the next workout screen, showing the next exercise's
 * title and animated GIF, plus a banner ad unless a subscription flag is stored. A helper
 * CountDownTimer ticks every 100 ms and writes whole seconds, a 0 to 100 progress value and
 * timeRemaining on each tick. Most controls stop it indirectly: they set isPaused or isCanceled,
 * and the next tick cancels the timer. The continue button builds a fresh timer from
 * timeRemaining. onStop and onStart share resumeOnStart, so a running countdown halts while hidden
 * and resumes on return, while a countdown the user paused stays paused.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.Clase13ActivityEntreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_22 extends AppCompatActivity {

    /**
     * Passed to AdRequest.Builder.addTestDevice when the bottom banner is requested.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Private preferences file that holds the subscription flags; the pito and voz sound switches
     * live in the default preferences instead.
     */
    public final static String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds, set to 60 in onCreate; it is also the base that turns remaining
     * milliseconds into a 0 to 100 progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, help, share, close and back; a timer tick that sees it cancels the
     * timer, and only continue clears it again.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving by a skip button or the exit dialog; like isPaused it makes a tick
     * cancel the timer, and it keeps onStop from arming a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; continue restarts from this value, so it stays
     * 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the countdown was running, and cleared by onStart before it
     * resumes.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences getPreferenceObject(){ return getApplicationContext().getSharedPreferences(PREF_FILE, 0); }
    private SharedPreferences.Editor getPreferenceEditObject(){ return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();}
    /**
     * A missing key reads as false, so a subscription counts only once a true value has been
     * stored.
     */
    public boolean getSubscribeItemValueFromPref(String value){ return getPreferenceObject().getBoolean(value, false);}
    /**
     * commit writes synchronously, unlike apply.
     */
    public void saveSubscribeItemValueToPref(String value, boolean isSubscribed){ getPreferenceEditObject().putBoolean(value, isSubscribed).commit(); }

    /**
     * ejercicio0Name is spoken when going back to MainActivity21; ejercicioName is shown as the
     * title and spoken when moving on to MainActivity22.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The strings for this one exercise are fixed here, and the info screen and voice prompts
        // read them from these fields.
        ejercicio0Name = getResources().getString(R.string.man_m3_10);
        ejercicioName = getResources().getString(R.string.man_m3_25);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_25);
        ejercicioGif = "man_m3_25.gif";
        ejercicioVideo = "J9K7aiY9dY0";

        TextView Titulo = (TextView)findViewById(R.id.titulo);
        Titulo.setText(ejercicioName);


        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read from assets into memory; if reading fails, the exception is
            // ignored and the view never receives bytes.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer22 = (ImageView) findViewById(R.id.ejer22);
        ejer22.setImageResource(R.drawable.ic_ejercicios);
        ejer22.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The countdown is paused before the detail screen opens, so isPaused is already
                // true at onStop, no resume is armed, and the user must tap continue on return.
                gifImageView.stopAnimation();
                isPaused=true;
                Intent i = new Intent(Pause_22.this, DetailActCls.class);
                i.putExtra("titulo",titulo);
                i.putExtra("desc",desc);
                i.putExtra("gif",gif);
                i.putExtra("video",video);
                Pause_22.this.startActivity(i);
            }
        });


        /* <---------------------- BANNERS --------------------->*/
        //Banner
        /*
         * Add Bottom Banner
         */
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three flags hides the banner; an ad is requested only when monthly,
        // biyearly and yearly all read false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else {
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
            }else{
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }else{
                    setUpBottomBanner();
                }
            }
        }
        /* <!---------------------- BANNERS ---------------------> */


        TextView prepara = (TextView)findViewById(R.id.textPausa);
        prepara.setText(R.string.preparate);

        // Default preferences hold pito (whistle) and voz (voice); both count as on when the key
        // is absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_22.this);

        // Parsed from text, so duration is 60 and millisInFuture below is 60000.
        String time = "60";
        duration = Integer.parseInt(time);

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        //Rotación de la progressBar
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // The speech helper is initialised once here, and every voice prompt on this screen reuses
        // it.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // duration*1000 is int arithmetic, widened to long only after the multiply.
        final long millisInFuture = duration*1000;


        /** AYUDA AL EJERCICIO **/

        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        //AYUDA A LOS EJERCICIOS
        infoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Only the constructor is called and the object is not kept; the countdown stays
                // paused until continue is tapped.
                DialogInfoClase9Entreno10 dialogo6 = new DialogInfoClase9Entreno10(Pause_22.this);
            }
        });


        /* <---------------------- TEMPORIZADOR --------------------->*/
        //TEMPORIZADOR INICIO ******************************************************************************************************************************************
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {

                // Pausing works by cancelling from inside a tick, so the text, the bar and
                // timeRemaining keep the values from the last unpaused tick.
                if (isPaused || isCanceled) {
                    cancel();
                }else {
                    // Integer division drops the fraction, so 59900 ms shows as 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is the remaining time as a percentage of the full duration

                    int xSeg = duration;
                    // Example: with 45000 ms left, 45000 / (60 * 10) = 75, so the bar shows 75 of
                    // 100.
                    int i = (int) (millisUntilFinished / (xSeg * 10));

                    progressBar.setProgress(i);
                    timeRemaining=millisUntilFinished;
                }
            }

            // The sound prompts follow the pito and voz switches; the next screen then opens with
            // no transition, and finishAffinity closes this activity and the activities below it
            // in the task that share its affinity.
            public void onFinish() {
                if(sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz",true)){
                    String speakStr = ejercicioName;
                    ttsManager.initQueue(speakStr);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_22.this,
                        MainActivity22.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();


            }
        }.start();
        //TEMPORIZADOR FIN ******************************************************************************************************************************************
        /* <!---------------------- TEMPORIZADOR ---------------------> */


        //boton de cerrar
        ImageView btnCerrar = (ImageView) findViewById(R.id.buttonClose);
        btnCerrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shows the exit dialog and pauses; closing or continuing in that dialog only
                // dismisses it, so the countdown restarts only through the continue button.
                DialogCerrarRutina dialogo6 = new DialogCerrarRutina(Pause_22.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });


        //boton de compartir
        ImageView btnShare = (ImageView) findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;

                // Offers the store link as plain text through the system chooser; the countdown
                // was paused just before.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        //CONTINUAR INICIO ******************************************************************************************************************************************
        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The voice prompt plays before the timer is rebuilt; onStart also resumes through
                // this click, so a return to the screen speaks it too when voz is on.
                if(sharedPref.getBoolean("voz",true)){
                    String speakStr = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speakStr);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume the countdown from the remaining time
                if (countDownTimer != null) {
                    // Cancelling first means that tapping continue while the countdown runs
                    // restarts it from the last tick, instead of adding a second timer.
                    countDownTimer.cancel();
                }
                // The new timer covers only timeRemaining, not the full minute.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        }else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is the remaining time as a percentage of the full duration

                            int xSeg = duration;
                            // The divisor is still the full duration, so 30000 ms left gives 30000
                            // / 600 = 50 even though this timer started shorter.
                            int i = (int) (millisUntilFinished / (xSeg * 10));

                            progressBar.setProgress(i);
                            timeRemaining=millisUntilFinished;
                        }
                    }

                    // Like the first timer's finish, this path follows the "pito" and "voz"
                    // preferences.
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito",true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speakStr = ejercicioName;
                            ttsManager.initQueue(speakStr);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_22.this,
                                MainActivity22.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();


                    }
                }.start();

            }
        });
        //CONTINUAR FIN ******************************************************************************************************************************************


        //PAUSA INICIO ******************************************************************************************************************************************
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the flag changes here; the running timer cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused=true;
                if(sharedPref.getBoolean("voz",true)){
                    String speakStr = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speakStr);
                }

            }
        });
        //PAUSA FIN ******************************************************************************************************************************************

        //SKIP INICIO ******************************************************************************************************************************************
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both flags stop the current timer at its next tick and keep onStop from arming a
                // resume as the screen goes away.
                isPaused=true;
                isCanceled=true;
                // Goes back to MainActivity21 and announces ejercicio0Name; finish closes only
                // this screen, unlike the finishAffinity used when the countdown ends.
                String speakStr = ejercicio0Name;
                if(sharedPref.getBoolean("voz",true)){
                    ttsManager.initQueue(speakStr);
                }
                Intent intent = new Intent(Pause_22.this,
                        MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
        //SKIP FIN ******************************************************************************************************************************************

        //SKIP INICIO ******************************************************************************************************************************************
        ImageView skip1 = (ImageView) findViewById(R.id.right);
        skip1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;
                // Skips the rest and moves to MainActivity22, announcing the same name that the
                // end of the countdown would.
                String speakStr = ejercicioName;
                if(sharedPref.getBoolean("voz",true)){
                    ttsManager.initQueue(speakStr);
                }
                Intent intent = new Intent(Pause_22.this,
                        MainActivity22.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });
        //SKIP FIN ******************************************************************************************************************************************

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts each time the screen becomes visible, even when the countdown is
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, so an automatic resume takes the same path as
            // a manual tap, voice prompt included.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is recorded for automatic resume; one the user paused stays
        // paused after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is assigned in onCreate, before the activity can stop, so it is not
            // null here.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so back never closes the screen directly; it opens the exit dialog and
     * pauses instead.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogo6 = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * Creating an instance builds and shows the dialog at once; the reference is not kept, and the
     * buttons act on the enclosing activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialogo6 = new Dialog(context);
            dialogo6.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back dismisses it just as the close icon does, and the countdown
            // stays paused.
            dialogo6.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show.
            dialogo6.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogo6.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar=(ImageView)dialogo6.findViewById(R.id.buttonCerrar);
            Button salir=(Button) dialogo6.findViewById(R.id.buttonSalir);
            Button continuar=(Button) dialogo6.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogo6.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing so that onStop cannot arm a resume;
                    // Clase13ActivityEntreno17 is started afterwards.
                    Pause_22.this.isCanceled = true;
                    Pause_22.this.finish();
                    Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno17.class);
                    startActivity(intent);
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogo6.dismiss();
                }
            });

            dialogo6.show();
        }
    }

    /* <---------------------- BANNERS --------------------->*/
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // start loading ads here...
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events have no effect on this screen.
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
        // Call the 'resume' callback on the AdView.
        if (mBottomBanner != null) {
            // The AdView follows the activity's resume, pause and destroy calls; each forward
            // checks for null in case the layout has no banner view.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Call the 'pause' callback on the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Call the 'destroy' callback on the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /* <!---------------------- BANNERS ---------------------> */
}
