/*
 * Runs one timed 25-second rest screen in a workout sequence. It shows the next exercise's title
 * and GIF, counts down with a progress bar, and on reaching zero plays an optional whistle and
 * spoken name, then opens M5 and clears the task stack. Pause, info, share and close actions set
 * isPaused so the next timer tick cancels the countdown, and "continuar" rebuilds it from
 * timeRemaining. onStop and onStart use resumeOnStart so that a countdown interrupted by leaving
 * the screen resumes on return. An ad banner loads unless the monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent21.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent21.Clase6Nivel1Entreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent21.DialogInfoClases6Nivel1Entreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent21.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent21.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {
    private TextView textView; //Contador o Timer
    private ProgressBar progressBar; //Progreso del Timer
    /**
     * Default preferences holding the "pito" (whistle) and "voz" (voice) switches, both read with
     * a default of true; subscription flags live in PREF_FILE instead.
     */
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it is also the divisor base for the progress value, so it must
     * stay non-zero.
     */
    private int duration;
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;
    /**
     * Checked by every tick: when set, the running timer cancels itself on its next tick, so a
     * pause takes effect within one 100 ms interval rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen, so onStop does not schedule a resume for a timer that
     * should stay dead.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran; "continuar" builds its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    /**
     * ejercicio0Name is spoken when stepping back to M4, while ejercicioName is used for the
     * title, the detail screen and the speech on moving forward.
     */
    String ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif, ejercicio0Name;

    private GifImageView gifImageView;


    /*Preferencias*/
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private mode, so this store is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }


    /**
     * A key that was never saved reads as false, which keeps the banner shown.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }


    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously, so the flag is on disk before this call returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    /*Fin Preferencias*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Every overlay or navigation action follows the same pattern: stop the GIF and
                // set isPaused so the countdown halts on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno21(P5.this);
            }
        });

        // Exercise data is fixed per screen: the title and description come from string resources
        // and the GIF is loaded from assets by file name.
        ejercicio0Name = getResources().getString(R.string.z84);
        ejercicioName = getResources().getString(R.string.z88);
        ejercicioDesc = getResources().getString(R.string.Desc_z88);
        ejercicioGif = "z88.gif";
        ejercicioVideo = "rOk4p4_Rjdc";


        // Hides the indicator images ejer8 through ejer15, which this screen does not use.
        ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView t = (TextView)findViewById(R.id.titulo);
        t.setText(ejercicioName);

        /*Detalle del ejercicio */
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory for the GIF view; on an IOException the view is
            // simply left empty and the later start and stop calls still run.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        /*Fin Detalle del ejercicio */

        ImageView icon = (ImageView) findViewById(R.id.ejer5);
        // Marks ejer5 with the exercise icon tinted colorRojo.
        icon.setImageResource(R.drawable.ic_ejercicios);
        icon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        /*Imagen grupo muscular */
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // The final copies let the anonymous listener below capture the values.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P5.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        /*Fin Imagen grupo muscular */

        /*Banners*/
        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);

        // The monthly flag alone decides between hiding the banner and loading an ad; the nested
        // biyearly and yearly checks only run when monthly is set, and they hide the same banner
        // again.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }


        TextView t2 = (TextView)findViewById(R.id.textPausa);
        t2.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duración fija de la pausa en segundos
        int value = Integer.parseInt("25");
        // Fixed at 25 seconds, so the first timer below runs for 25000 ms with a tick every 100
        // ms.
        duration = value;


        //Obtengo los ID de los componentes del Layout

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it shrink toward the opposite side as the progress
        // value falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(P5.this);

        // Shares its tick and finish logic with the timer built in the "continuar" handler; the
        // two bodies must be kept in step.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

                    // 1000 = 1 sec
                    public void onTick(long millis) {
                        if(isPaused || isCanceled){
                            cancel();
                        }else{
                            textView.setText(String.valueOf(millis / 1000));
                            // Progress is millis / (duration * 10): with duration 25 the divisor
                            // is 250, so 25000 ms gives 100, 12500 ms gives 50 and 0 ms gives 0.
                            progressBar.setProgress((int) (millis / (duration * 10)));
                            timeRemaining = millis;
                        }
                    }

                    public void onFinish() {
                        // Neither the whistle nor the speech is played when the corresponding
                        // preference has been switched off.
                        if (sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String res = ejercicioName;
                            ttsManager.initQueue(res);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P5.this, M5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // finishAffinity also closes the earlier screens of the task, so back from
                        // M5 does not return to this rest screen.
                        finishAffinity();

                    }

                };

        countDownTimer.start();

        ImageView c = (ImageView)findViewById(R.id.buttonClose);
        c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing DialogCerrarRutina shows the dialog immediately; the reference
                // itself is not needed afterwards.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView s = (ImageView)findViewById(R.id.buttonShare);
        s.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Resumes from timeRemaining. Clicking it while the countdown is already running also
        // restarts it from the last tick.
        ImageView m = (ImageView)findViewById(R.id.continuar);
        m.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String res = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(res);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    // Cancelling first prevents two timers from ticking and each firing onFinish.
                    countDownTimer.cancel();
                }
                // A new timer is required because a cancelled one is not restarted; it keeps using
                // duration for the progress scale, so the bar resumes at the matching level.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                            // 1000 = 1 sec
                            public void onTick(long millis) {
                                if(isPaused || isCanceled){
                                    cancel();
                                }else {
                                    textView.setText(String.valueOf(millis / 1000));
                                    progressBar.setProgress((int) (millis / (duration * 10)));
                                    timeRemaining = millis;
                                }
                            }

                            public void onFinish() {
                                if (sharedPref.getBoolean("pito", true))
                                    SoundPool.playWhistle(getApplicationContext());
                                if (sharedPref.getBoolean("voz", true)) {
                                    String res = ejercicioName;
                                    ttsManager.initQueue(res);
                                }
                                progressBar.setProgress(0);
                                Intent intent = new Intent(P5.this, M5.class);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                finishAffinity();

                            }

                        };
                countDownTimer.start();
            }
        });

        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing leaves timeRemaining untouched, so "continuar" later picks up from the
                // last tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String res = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(res);
                }

            }
        });

        ImageView izquierda = (ImageView)findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags halts the running timer and stops onStop from scheduling a
                // resume after this screen finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String res = ejercicio0Name;
                    ttsManager.initQueue(res);
                }
                // The left arrow goes back to M4 and the right arrow skips ahead to M5; both use
                // finish() rather than finishAffinity, so earlier screens stay in the stack.
                Intent intent = new Intent(P5.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView derecha = (ImageView)findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String res = ejercicioName;
                    ttsManager.initQueue(res);
                }
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    //Dialog Cerrar la Rutina
    private class DialogCerrarRutina {

        /**
         * Shows its close dialog as a side effect of construction. The caller has already paused
         * the countdown, so closing with the X or "continuar" only dismisses it and leaves the
         * timer paused until the main "continuar" is pressed.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background leaves only the dialog layout's own drawing
            // visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Marking the countdown as cancelled keeps onStop from arranging a resume
                    // while the activity is finishing.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno21.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, including the first one, so the GIF restarts after any stop.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the "continuar" handler so that resuming after returning to the screen
            // follows exactly the same path as a manual resume, including the spoken cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resumption; one the user paused stays paused when
        // the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: super is not called, so back opens the close dialog
        // and pauses instead of finishing the activity.
        DialogCerrarRutina dialog = new DialogCerrarRutina(P5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The fixed device id is registered as a test device in the ad request.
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
        // The null checks cover the banner lifecycle calls; the banner itself is always looked up
        // in onCreate, even when it is hidden.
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

}
