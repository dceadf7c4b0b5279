/*
 * Runs one 20-second timed exercise screen in a workout sequence. It shows the exercise title, an
 * animated GIF, a countdown text and a progress bar, and it speaks cues and plays a whistle
 * according to the "voz" and "pito" settings. When the countdown ends, or the right arrow is
 * tapped, it opens P7 and finishes; the left arrow opens P6 instead. Every timer tick reads the
 * shared isPaused and isCanceled flags and writes timeRemaining, so pausing, leaving the screen
 * and resuming all work through these three fields.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.Clase6Nivel2Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.DialogInfoClases6Nivel2Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M6 extends AppCompatActivity {

    /**
     * Length of the countdown in seconds, used both to start the first timer and to scale the
     * progress bar.
     */
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Each timer tick reads these two flags: either one being true makes the running timer cancel
     * itself on its next tick instead of updating the display.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Written by every uncancelled tick and read when continuar builds a new timer, so a resumed
     * countdown starts from the last displayed time.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart restarts just a countdown the
     * system interrupted and leaves a user pause alone.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    /**
     * Both the voice cues and the detail screen read these strings; ejercicioNext is spoken before
     * moving on to P7.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    /**
     * A separate preference file from the default one, holding subscription flags; the mode 0
     * passed with it is the private mode.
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
     * A key that was never saved reads as false, so the ad banner is shown until a flag is stored
     * as true.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes to storage synchronously before returning; its boolean result is not
        // checked.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno4(M6.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioNext = getResources().getString(R.string.z52);
        ejercicioVideo = "P7nsub4t6AE";

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        TextView titulo = (TextView)findViewById(R.id.titulo);
            titulo.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        InputStream inputStream;
        try {
            // The whole GIF asset is read into memory and handed to the view as bytes; if the read
            // throws IOException, the screen carries on without an animation.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        // Final local copies let the anonymous click listener below capture these values.
        final String title, desc, gif, video;
            title = ejercicioName;
            desc = ejercicioDesc;
            gif = ejercicioGif;
            video = ejercicioVideo;

        ImageView imageView = (ImageView)findViewById(R.id.ejer6);
        imageView.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M6.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

            // The default preference file holds the "voz" and "pito" settings; both read as true
            // when they are not set.
            sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 20, so the countdown lasts 20 seconds, which is 20000 ms.
        duration = Integer.parseInt("20");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides between hiding the banner and requesting an ad; the nested
        // checks set the same GONE visibility again.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        // BUTTON CONTINUAR //
        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Starts a new timer from the last tick's remaining time, so a pause loses at most
                // one 100 ms tick. The old timer is cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // A cancelled timer stops on this tick, and timeRemaining keeps the value
                        // from the previous tick.
                        if(isPaused || isCanceled){
                            cancel();
                        }else{
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // PLAY VOZ //
                boolean voz = sharedPref.getBoolean("voz", true);
                if(voz) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                //////////////
            }
        });
        // BUTTON PAUSA //
        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The flag is set after the cue is queued; the timer itself stops on its next
                // tick, not here.
                gifImageView.stopAnimation();
                // PLAY VOZ //
                boolean voz = sharedPref.getBoolean("voz", true);
                if(voz) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                //////////////
                isPaused = true;
            }
        });
        // BUTTON ANTERIOR //
        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // isCanceled is set too, so onStop does not flag this timer for a restart while
                // the next screen opens.
                isCanceled = true;
                // PLAY VOZ //
                boolean voz = sharedPref.getBoolean("voz", true);
                if(voz) {
                    String text = getResources().getString(R.string.pausa);
                    // Going back announces the current exercise name, while going forward
                    // announces ejercicioNext.
                    String ejer = ejercicioName;
                    ttsManager.initQueue(text + ejer);
                }
                //////////////
                Intent intent = new Intent(M6.this, P6.class);
                startActivity(intent);
                // Colocamos el Menú de Rutina en Pantalla //
                overridePendingTransition(0, 0);
                finish();
                //////////////
            }
        });
        // BUTTON SIGUIENTE //
        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // PLAY VOZ //
                boolean voz = sharedPref.getBoolean("voz", true);
                if(voz) {
                    String text = getResources().getString(R.string.pausa);
                    // The spoken text is the pause string joined directly to the next exercise
                    // name, with no separator added.
                    String ejer = ejercicioNext;
                    ttsManager.initQueue(text + ejer);
                }
                //////////////
                Intent intent = new Intent(M6.this, P7.class);
                startActivity(intent);
                // Colocamos el Menú de Rutina en Pantalla //
                overridePendingTransition(0, 0);
                finish();
                //////////////
            }
        });
        // BUTTON CERRAR //
        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the timer stops on its next tick
                // because isPaused is set.
                new DialogCerrarRutina(M6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // BUTTON SHARED //
        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // A plain-text ACTION_SEND goes through a chooser so the user picks the sharing
                // app; the animation and countdown stay paused afterwards.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String sharedLink = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                String sharedSub = sharedLink;
                intent.putExtra(Intent.EXTRA_TEXT, sharedSub);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // LOGICA INICIO TIMER //
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it shrink from the opposite side as progress falls
        // toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created before the first timer starts because ticks and onCountdownFinish queue speech
        // through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 20 seconds times 1000 gives 20000 ms, and the timer is built with 100 as its tick
        // interval.
        int time = duration * 1000;
        countDownTimer = new CountDownTimer(time, 100) {
            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled){
                    cancel();
                }else{
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining milliseconds to a 0–100 scale: duration times 10 is 200,
                    // so 20000 ms gives 100, 10000 ms gives 50 and 150 ms gives 0. The text above
                    // truncates, so 19999 ms shows 19.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
        ////////////////////////

    }

    @Override
    protected void onStart() {
        // The GIF animates only while the screen is visible. A running timer is paused and resumed
        // with it.
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before performClick so that a later onStart does not resume a second
        // time.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // A timer that the user paused or cancelled is left as it is, so it stays paused when the
        // screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling directly here stops the timer right away instead of waiting for its next
            // tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not call super, so the activity is never finished directly; the close dialog
        // appears and the countdown pauses instead.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /** Método Cuenta Atras */
    private void onCountdownFinish() {

        // NOTIFICA EL PROGRESSBAR //
        progressBar.setProgress(0);
        ////////////////

        // PLAY SIRENA //
        boolean pito = sharedPref.getBoolean("pito", true);
        // The whistle plays through the application context and only when "pito" is enabled.
        if(pito) {
            Context context = getApplicationContext();
            SoundPool.playWhistle(context);
        }
        //////////////

        // PLAY VOZ //
        boolean voz = sharedPref.getBoolean("voz", true);
        // Uses the same spoken cue as the right arrow, so a finished countdown and a manual skip
        // sound alike.
        if(voz) {
            String text = getResources().getString(R.string.pausa);
            String ejer = ejercicioNext;
            ttsManager.initQueue(text + ejer);
        }
        //////////////

        // DIRIGE AL SIGUIENTE EJERCICIO //
        Intent intent = new Intent(M6.this, P7.class);
        startActivity(intent);
        ///////////////////////////////////

        // Colocamos la siguiente Activity en Pantalla //
        overridePendingTransition(0, 0);
        finish();
        /////////////////////////////////////////////////

    }

    ////// INICIO MÉTODOS WINDOWS ADD //////
    private class DialogCerrarRutina {
        /**
         * No reference to the instance is kept; building it creates, wires and shows the dialog,
         * and its buttons use M6's fields directly.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            // REMOVE TITLE WINDOWS
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // CANCELABLE DIALOG
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own background shape show
            // through.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // LAYOUT XML
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            // BUTTON
            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            // Both the close icon and the continue button only dismiss the dialog; isPaused stays
            // true, so the countdown resumes only after continuar is tapped.
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity() closes this activity and the ones below it in the same
                    // task, and then the routine screen Clase6Nivel2Entreno4 is started fresh.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno4.class));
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
    ////// FIN MÉTODOS WINDOWS ADD //////

    // BANNER //
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private void setUpBottomBanner() {
        // The request registers the DEVICE_ID constant through addTestDevice before the banner
        // loads it.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener's callbacks are empty, so ad loading and closing change nothing on this
        // screen.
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
        // The banner is assigned in onCreate even when it is hidden, so the null check matters
        // only if onCreate failed before that line; the banner follows this activity's resume,
        // pause and destroy calls.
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
