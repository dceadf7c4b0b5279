/*
 * Runs a 70-second rest countdown between two exercises of a workout sequence. The screen shows
 * the upcoming exercise's title and animated GIF, and an ad banner for users without a
 * subscription. One CountDownTimer drives the seconds text and the progress bar. The isPaused and
 * isCanceled flags are shared by every button handler, the exit dialog and the lifecycle
 * callbacks; either one makes the running timer cancel itself on its next tick. Resuming builds a
 * fresh timer from timeRemaining. The end of the countdown or the right arrow leads to
 * MainActivity11, the left arrow to MainActivity10, and the exit dialog to
 * Clase10ActivityEntreno18.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.Clase10ActivityEntreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_11 extends AppCompatActivity {

    /**
     * Registered as a test device on the banner ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private ProgressBar progressBar;
    /**
     * Pause length in seconds; both timers also use it to scale the progress bar.
     */
    private int duration;
    /**
     * Default shared preferences, read only for the "pito" and "voz" switches; the subscription
     * flags live in the separate PREF_FILE store.
     */
    private SharedPreferences sharedPref;
    private TextView textView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;
    private GifImageView gifImageView;

    /**
     * Queues spoken announcements when "voz" is on; initialised in onCreate before any timer or
     * button can reach it.
     */
    private TTSManager ttsManager = null;
    /**
     * Either flag makes the running timer cancel itself on its next tick. The arrows and the exit
     * dialog set isCanceled; the continue button clears both flags.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Written on every active tick, so after a pause it holds the milliseconds left at the last
     * tick and seeds the replacement timer.
     */
    private long timeRemaining = 0;  //Time remaining in milliseconds
    /**
     * Always refers to the newest timer, so the continue handler and onStop cancel the one that is
     * live.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so a pause the user chose is
     * still in place after returning to the screen.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    /**
     * Private preferences file holding the subscription flags, kept apart from the default
     * preferences.
     */
    public static final String PREF_FILE= "MyPrfDB";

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
     * A missing key reads as false, so a subscription that was never saved counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes synchronously on the calling thread, unlike apply().
     */
    public void saveSubscribeItemValueToPref(String key, boolean val) {
        getPreferenceEditObject().putBoolean(key, val).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //forzar a vista vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // ejercicio0Name is announced when going back. ejercicioName is the upcoming exercise: it
        // is shown as the title, sent to the detail screen, and announced when the countdown ends
        // or the right arrow is tapped.
        ejercicio0Name = getResources().getString(R.string.man_m6_5);
        ejercicioName = getResources().getString(R.string.man_m6_8);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_8);
        // The GIF is read from the app's assets under this file name, and the same name is passed
        // to the detail screen.
        ejercicioGif ="man_m6_8.gif";
        ejercicioVideo = "YarHC7Evw_U";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole asset is loaded into memory and handed to the GifImageView. If opening or
        // reading fails, the exception is swallowed and the screen runs without the animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer = findViewById(R.id.ejer11);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //IMAGEN
        ImageView imageview = (ImageView) findViewById(R.id.image);
        imageview.setImageResource(R.drawable.clases_b_07);

        // Final copies captured by the info listener below.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout buttonInfo = findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                gifImageView.stopAnimation();
                // Pausing before leaving means onStop finds isPaused already true and leaves
                // resumeOnStart false, so on return the countdown stays frozen until continue is
                // tapped.
                isPaused = true;
                Intent intent = new Intent(Pause_11.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        //publicidad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any of the three subscription flags hides the banner; an ad is requested only when all
        // three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else {

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            }else{

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }else {
                    setUpBottomBanner();
                }
            }
        }


        //texto del pause
        TextView pausaTxt = findViewById(R.id.textPausa);
        pausaTxt.setText(R.string.preparate);
        //Get the value of seconds
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The pause length is fixed here at 70 seconds; the default preferences are not consulted
        // for it.
        String seconds = "70";
        duration = Integer.parseInt(seconds);

        // Find the View that shows the numbers
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar fills and empties from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        //Initialize text to speech.
        ttsManager = new TTSManager();
        ttsManager.init(Pause_11.this);
        //End the timer in the actual seconds
        final long millisLeft = duration * 1000;

        //info de clases
        ImageView info =(ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses only the countdown and the animation; resuming is left to the continue
                // button.
                isPaused = true;
                DialogInfoSuperSet dialog = new DialogInfoSuperSet(Pause_11.this);
            }
        });


        // Create the countdown timer
        countDownTimer = new CountDownTimer(millisLeft, 100){
            public void onTick(long millisUntilFinished){
                if (!isPaused && !isCanceled) {

                    // Convert to seconds
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Set the progress
                    int i = (int) ( millisUntilFinished / (duration * 10) );
                    progressBar.setProgress(i);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // When the timer is done, reset the progress
            // and go on to the next exercise
            public void onFinish(){
                // Both sound preferences default to true, so the whistle and the spoken name play
                // unless switched off.
                if (sharedPref.getBoolean("pito", true) == true) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true) == true) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                progressBar.setProgress(0);

                // finishAffinity() also finishes the activities below this one in the task that
                // share its affinity, so the back stack is cleared before the next exercise. The
                // arrow buttons use finish() and close only this screen.
                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                Pause_11.this.finishAffinity();
            }

        }.start();

        //SALIR
        ImageView close =(ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //pregunta si desea salir de la rutina
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //compartir
        ImageView share =(ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        //continuar
        ImageView cont =(ImageView) findViewById(R.id.continuar);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Speaks the resume phrase. onStart also reaches this handler through
                // performClick, so an automatic resume is announced as well.
                if (sharedPref.getBoolean("voz", true) == true) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();

                // set the flag to false, so the timer will update the GUI
                isPaused = false;
                //if canceled
                isCanceled = false;

                // The old timer is cancelled first, so the rest of the pause runs on this new
                // timer. Its progress still divides by the full duration, so the bar picks up
                // where it stopped.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Seeded from timeRemaining. With 35000 ms left, the display resumes near 35 and
                // the bar near 50.
                countDownTimer = new CountDownTimer(timeRemaining, 100){
                    public void onTick(long millisUntilFinished){
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Set the progress
                            int i = (int) ( millisUntilFinished / (duration * 10) );
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    // When the timer is done, reset the progress
                    // and go on to the next exercise
                    public void onFinish(){

                        // Same ending as the first timer: whistle, announcement, then
                        // MainActivity11 with the back stack cleared.
                        if (sharedPref.getBoolean("pito", true) == true) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        Pause_11.this.finishAffinity();
                    }
                }.start();
            }
        });

        //pausar
        ImageView pausa =(ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The next tick sees isPaused and cancels the timer, while timeRemaining keeps its
                // last value for the continue button.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true) == true) {
                    String hold = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(hold);
                }
            }
        });

        //hacia atras
        ImageView b1 =(ImageView) findViewById(R.id.left);
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags stop the running timer on its next tick, and onStop then leaves
                // resumeOnStart false.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true) == true) {
                    String new1 = ejercicio0Name;
                    ttsManager.initQueue(new1);
                }
                // Returns to the previous exercise screen with no transition animation; finish()
                // removes only this pause screen.
                Intent intent = new Intent(Pause_11.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                Pause_11.this.finish();
            }
        });

        ImageView b2 =(ImageView) findViewById(R.id.right);
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips the rest of the pause and opens the next exercise at once. It differs from
                // the countdown's end in two ways: no whistle, and finish() rather than
                // finishAffinity().
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true) == true) {
                    String new1 = ejercicioName;
                    ttsManager.initQueue(new1);
                }
                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                Pause_11.this.finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation runs only while the screen is visible. A countdown running at onStop is
        // paused there and resumed here.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue handler, which clears both flags and builds a new
            // timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resumption. Here the timer is
        // cancelled directly rather than left to a tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        //pregunta si desea salir de la rutina
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // A new request is built on each call and loaded once; the listener's callbacks do
        // nothing.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(Pause_11.DEVICE_ID)
                .build();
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
        // Forwards the activity lifecycle to the banner. These calls happen even when a
        // subscription has hidden it.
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

    //DIALOG SALIR
    private class DialogCerrarRutina {
        /**
         * Builds, wires and shows the exit confirmation at construction. Close and continue only
         * dismiss it, so the countdown paused by the caller stays paused until the screen's
         * continue button is tapped.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key also dismisses it, with the same effect as the close
            // button.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button exit = dialog.findViewById(R.id.buttonSalir);
            Button cont = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled keeps any pending tick from updating the screen and keeps onStop
                    // from scheduling a resume before Clase10ActivityEntreno18 opens.
                    isCanceled = true;
                    Pause_11.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno18.class));
                }
            });

            cont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
