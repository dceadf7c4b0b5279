/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and an
 * animated GIF from assets, counts down 40 seconds on a text view and a progress bar, and when
 * time runs out plays a whistle, speaks the exercise name and moves on to M9. The pause, resume,
 * info, share, close and back controls all work through the isPaused and isCanceled flags, which
 * the running timer checks on each 100 ms tick to stop itself. The last remaining time stays in
 * timeRemaining, and the continue button restarts the count from it. onStop and onStart use
 * resumeOnStart to halt the count while the screen is hidden and resume it on return. A bottom
 * banner ad is loaded unless one of three subscription flags is stored in the app's private
 * preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.C1ActM2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.DC1ActM2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P9 extends AppCompatActivity {
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * Passed to the ad request as a test device, so that device receives test ads instead of live
     * ones.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;

    /**
     * Private preference file holding the subscription flags. It is separate from the default
     * preferences read into sharedPref for the sound and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //Öffnen benutzerdefinierter Shared Preference
    public boolean getSubscribeItemValueFromPref(String key) {
        // Returns false when the key was never saved, so a missing subscription flag counts as not
        // subscribed and the banner is shown.
        return getPreferenceObject().getBoolean(key, false);
    }

    //Speichern Subscribe-Item-Wert in Einstellungen
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously; its boolean success result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue button builds
     * its new timer from this value.
     */
    private long timeRemaining;
    private int duration; //duration in seconds
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by every control that interrupts or leaves the count. onTick checks it together with
     * isCanceled, and onStop uses both to decide whether to schedule a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the count was running, so onStart resumes it once and then clears
     * it.
     */
    private boolean resumeOnStart = false;

    private TTSManager ttsManager = null;

    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);



        TextView titulo = (TextView) findViewById(R.id.titulo);

        // ejercicio0Name is only spoken when moving back to M8. ejercicioName serves as the title,
        // as detail-screen text, and as the phrase spoken when moving on to M9.
        ejercicio0Name = getResources().getString(R.string.z08);
        ejercicioName = getResources().getString(R.string.z56);
        ejercicioDesc = getResources().getString(R.string.Desc_z56);
        ejercicioGif = "z56.gif";
        ejercicioVideo = "PefclAK8zFk";

        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory because the view takes a byte array. If it cannot be
        // opened or read, the exception is swallowed and setup continues without the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex) {

        }

        ImageView ejercicio = (ImageView) findViewById(R.id.ejer9);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints only the icon's opaque pixels with colorRojo.
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_01);

        // Final locals captured by the info listener; they hold the values assigned just above.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing here stops the count on the next tick; on return the user resumes it
                // with the continue button.
                isPaused = true;
                final Intent intent = new Intent(P9.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Anzeigen Banner Anzeige immer unten
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any one of the three stored subscription flags hides the banner and skips the ad
        // request; an ad is loaded only when all three are false.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        } else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        } else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        } else{
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the sound settings. "pito" gates the whistle and "voz" gates
        // every spoken phrase, and both count as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String timeString = "40";
        // duration in seconds sets both the timer length and the divisor for the progress scale.
        duration = Integer.parseInt(timeString);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the filled part shrinks toward the opposite end as progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        //TTS
        ttsManager = new TTSManager();
        // Initialised before the timer starts, because onFinish and several buttons queue speech
        // through it.
        ttsManager.init(this);

        // Initialisiere CountDownTimer in Millisekunden
        long milliseconds = duration * 1000;

        // Constructs DC1ActM2 with this activity and pauses the count; the created object is not
        // kept.
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DC1ActM2 dc1ActCls = new DC1ActM2(P9.this);
            }
        });


        // Ticks every 100 ms. With duration 40, progress = millis / 400, so 40000 ms gives 100,
        // 20000 ms gives 50 and a final tick near 0 gives 0. The text shows whole seconds through
        // integer division.
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A pause takes effect when the next tick cancels the timer, up to one interval
                // after the flag is set; timeRemaining keeps the previous tick's value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int remainder = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(remainder);
                    timeRemaining = millisUntilFinished;
                }
            }


            @Override
            public void onFinish() {
                // Whistle and speech are queued before navigating. finishAffinity then closes this
                // activity and those below it in the task with the same affinity, leaving M9 as
                // the new screen.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String guardarDatos = ejercicioName;
                    ttsManager.initQueue(guardarDatos);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                // Zero transition animations make the switch to the next exercise instant.
                P9.this.overridePendingTransition(0, 0);
                finishAffinity();

            }
        };
        countDownTimer.start();


        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The dialog constructor shows the dialog itself. The count is paused behind it,
                // and neither dialog button restarts it.
                new DialogCerrarRutina(P9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Share pauses the count, and this listener does not resume it.
                isPaused = true;
                /**
                 * Compartir die App
                 */
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue is the only control that restarts the count; it first speaks the resume
                // phrase when "voz" is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String guardarDatos = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(guardarDatos);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // resume with the remaining time in milliseconds
                if (countDownTimer != null) {
                    // Cancelling any existing timer first keeps two timers from ticking at once.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer. Progress still divides by
                // duration * 10, so with 12000 ms left it resumes at 30.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int remainder = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(remainder);
                            timeRemaining = millisUntilFinished;
                        }
                    }


                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }

                        if (sharedPref.getBoolean("voz", true)) {
                            String guardarDatos = ejercicioName;
                            ttsManager.initQueue(guardarDatos);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P9.this, M9.class);
                        startActivity(intent);
                        P9.this.overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                };
                countDownTimer.start();

            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause only stops the GIF and sets the flag; the timer cancels itself on its next
                // tick.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String guardarDatos = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(guardarDatos);
                }
            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting isCanceled as well keeps onStop from marking this screen for resume
                // while it is being finished.
                isCanceled = true;

                String guardarDatos = ejercicio0Name;

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(guardarDatos);
                }

                Intent intent = new Intent(P9.this, M8.class);
                startActivity(intent);
                P9.this.overridePendingTransition(0, 0);
                // finish() removes only this activity from the task, unlike finishAffinity() on
                // completion.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                // Skipping forward speaks this exercise's name, just as completion does, and then
                // opens M9.
                String guardarDatos = ejercicioName;

                if (sharedPref.getBoolean("voz", true)) {

                    ttsManager.initQueue(guardarDatos);
                }
                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                P9.this.overridePendingTransition(0, 0);
                finish();
            }
        });

    }



    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the count stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's listener, which also speaks the resume phrase when
            // "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is marked for resume; if it was already paused or canceled,
        // returning leaves it paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back is intercepted: instead of leaving, it opens the close dialog and pauses, the same
        // as the close button.
        new DialogCerrarRutina(P9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /********GESTION DE AD */

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and both of its callbacks are empty.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the banner ad is closed.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate. The view is paused, resumed and destroyed even
        // when hidden for subscribers and no ad was requested.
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


    //ALERT DIALOG "CERRAR RUTINA"
    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog as a side effect of construction; callers discard the
         * instance.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background leaves only the layout's own shape visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrarButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salirButton = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuarButton = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrarButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salirButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before finish so that onStop does not schedule a resume;
                    // C1ActM2 is then started from the application context.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent (getApplicationContext(),C1ActM2.class));
                }
            });

            continuarButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Dismisses the dialog only; the count stays paused until the screen's
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }




}
