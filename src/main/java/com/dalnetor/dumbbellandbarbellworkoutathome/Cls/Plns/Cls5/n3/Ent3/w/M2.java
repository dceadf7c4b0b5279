/*
 * Runs one timed exercise step of a workout. It shows the exercise name, an image and an animated
 * GIF from assets, then counts down twenty seconds on a text view and a progress bar. When the
 * countdown ends it plays a whistle, speaks the next exercise and moves to P3. The pause, resume,
 * previous, next, close and info controls all work through the shared isPaused and isCanceled
 * flags, which each timer tick reads to cancel itself, and through timeRemaining, which ticks
 * update so resume can start a new timer where the last one stopped. onStop and onStart use
 * resumeOnStart to halt a running countdown while the screen is hidden and restart it on return,
 * and a bottom banner ad shows unless a subscription flag is stored in preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent3.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent3.C5N3E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent3.DialogInfoClases5Nivel3Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent3.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent3.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M2 extends AppCompatActivity {

    private GifImageView gifImageView;

    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    /**
     * Name of the preferences file that holds the subscription flags, kept apart from the default
     * preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        Context context = getApplicationContext();
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        SharedPreferences pref = context.getSharedPreferences(PREF_FILE, 0);
        return pref;
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        Context context = getApplicationContext();
        SharedPreferences pref =
                context.getSharedPreferences(PREF_FILE, 0);
        SharedPreferences.Editor editor = pref.edit();
        return editor;
    }

    // Get subscription state from SharedPrefs
    public boolean getSubscribeItemValueFromPref(String pref_text) {
        // Returns false when the key was never stored, so a missing entry counts as not
        // subscribed.
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(pref_text, false);
    }

    // Change subscription state in SharedPrefs
    public void saveSubscribeItemValueToPref(String pref_text, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(pref_text, value);
        // commit writes synchronously on the calling thread, and its success result is discarded.
        editor.commit();
    }

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds; the first countdown converts it to milliseconds and the progress
     * formula divides by it.
     */
    private int duration;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button builds a
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart knows to restart it.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused pauses the workout while the info dialog
                // is open; the running timer sees the flag on its next tick and cancels itself.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno3(M2.this);
            }
        });

/*--------------------EJERCICIO---------------*/

        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif =  "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z78);

        /*-----------FOTO-------------*/
        ImageView foto_ejercicio = findViewById(R.id.image);
        foto_ejercicio.setImageResource(R.drawable.clases_05);

        /*-----------TITULO-------------*/

        TextView titulo_ejercicio = findViewById(R.id.titulo);
        titulo_ejercicio.setText(ejercicioName);

        /*-----------GIF-------------*/
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read from the app's assets into a byte array for the view; on
        // IOException nothing is shown and the screen carries on without the animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        // Final copies, so the anonymous click listener below can capture them as extras for the
        // detail screen.
        final String title;
        title = ejercicioName;
        final String desc;
        desc = ejercicioDesc;
        final String gif;
        gif = ejercicioGif;
        final String video;
        video = ejercicioVideo;

        /*-----------INFO EJERCICIO(GIF)-------------*/
        ImageView gif_ejercicio = findViewById(R.id.ejer2);
        gif_ejercicio.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout informacion = findViewById(R.id.info);
        informacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent informacion = new Intent(M2.this, DetailActCls.class);
                informacion.putExtra("titulo", title);
                informacion.putExtra("desc", desc);
                informacion.putExtra("gif", gif);
                informacion.putExtra("video", video);
                startActivity(informacion);
            }
        });

/*--------------TIEMPO DURACION EJERCICIO*/
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Twenty seconds, used as 20000 ms for the first timer and as the divisor in the progress
        // percent.
        duration = Integer.parseInt("20");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        //ANUNCIOS (HAY UNA VARIBLE SI QUITAR LOS ANUNCIOS EN CASO DE COMPRAR LA APP)
        // Hide Ad if subscribed monthly, for 6 months or for a year
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // Any one of the three subscription keys set to true hides the banner and skips
            // loading an ad altogether.
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume restarts rather than continues: any old timer is cancelled and a new one
                // runs for timeRemaining ms, so a pause at 12400 ms left gives a new 12.4 s
                // countdown. Because timeRemaining only changes on ticks, pressing continue before
                // any tick has run uses its starting value of 0.
                long duration = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing depends on this check. The pause, close, info, share and
                        // navigation buttons only set flags, and the timer cancels itself on its
                        // next tick, which leaves timeRemaining at the last value shown.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // M2.this.duration is needed because the local duration in this
                            // listener shadows the field. The percent is milliseconds left divided
                            // by seconds times ten: with 20 s and 15000 ms left, 15000 / 200 gives
                            // 75.
                            int percent = (int) (millisUntilFinished / (M2.this.duration * 10));
                            progressBar.setProgress(percent);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Voice prompts stay on when the "voz" key is missing from the default
                // preferences.
                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(txt);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txt);
                }
                // The timer is not cancelled here; it stops itself on the next tick that sees this
                // flag.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set, so the current timer's next tick cancels it instead of
                // updating the views of a finishing screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.pausa);
                    String ej = ejercicioName;
                    ttsManager.initQueue(txt + ej);
                }
                // Previous opens P2 with no transition animation, and finish removes this screen
                // so it does not stay on the back stack.
                Intent intent = new Intent(M2.this, P2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.pausa);
                    String ejn = ejercicioNext;
                    ttsManager.initQueue(txt + ejn);
                }
                // Next opens P3, the same target as a finished countdown, but announces the next
                // exercise right away and plays no whistle.
                Intent intent = new Intent(M2.this, P3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the pause that follows halts the
                // countdown while the user decides.
                new DialogCerrarRutina(M2.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares the app's store page as plain text through a system chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody ="https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        /*----------
         *--Animation-
         *--Progressbar
         *----------*/
        progressBar = findViewById(R.id.progressBar);
        // Rotating half a turn flips the bar, so the filled part shrinks from the opposite end as
        // the remaining percent falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The TTS manager is created after the listeners are attached but before any of them can
        // run, because clicks are delivered on the main thread only after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // This local long shadows the int field: 20 seconds becomes 20000 ms for the first
        // countdown, which starts as soon as the screen is created.
        long duration = this.duration * 1000;
        countDownTimer = new CountDownTimer(duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int percent = (int) (millisUntilFinished / (M2.this.duration * 10));
                    progressBar.setProgress(percent);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, the first one included, even though onCreate has
        // already started it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulates the continue click, which speaks the resume prompt when voice is on and
            // starts a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resume; a pause or cancel made
        // by the user stays in place when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here instead of waiting for the next tick, since the screen is no
            // longer visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the close confirmation and pauses in the same
        // way as the close button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from the onFinish of either timer; it ends this step, announces the next exercise and
     * hands over to P3 without keeping this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle, like voice, stays on when "pito" is not stored.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String txt = getResources().getString(R.string.pausa);
            String ejn = ejercicioNext;
            ttsManager.initQueue(txt + ejn);
        }
        Intent intent = new Intent(M2.this, P3.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //CIERRA EL CONTADOR AL DARLE EL BOTON CERRAR
    private class DialogCerrarRutina {
        /**
         * Building the object shows the dialog at once, and the instance is not kept. The close
         * and continue buttons only dismiss it, so the countdown stays paused until the on-screen
         * continue button is pressed.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Marks the timer canceled, clears this task's activities with finishAffinity,
                    // then opens C5N3E3.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E3.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    //FIN DE CERRAR CONTADOR

    //ANUNCIOS

    private void setUpBottomBanner() {
        AdRequest adRequest =
                new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Loads the banner with a request that carries the test device id; the listener attached
        // after it has empty callbacks.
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
        // The banner field is set in onCreate even when the banner is hidden by a subscription, so
        // resume is forwarded to it in either case.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner along with the activity.
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the banner when the activity is destroyed, after super.onDestroy has run.
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
