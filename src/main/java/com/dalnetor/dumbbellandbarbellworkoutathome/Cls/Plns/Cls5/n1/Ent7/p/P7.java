/*
 * Runs one timed exercise step of a workout. It shows the exercise title and an animated GIF read
 * from assets, counts down 40 seconds on a progress bar and a text view, then opens M7. The timer
 * ticks, the pause, continue, close, info and share buttons, and the lifecycle callbacks all share
 * the isPaused, isCanceled and timeRemaining fields: setting a flag makes the next tick cancel the
 * timer, and continuing builds a new timer from the last recorded remaining time. The left and
 * right images jump straight to M6 or M7, and the close dialog returns to C5N1E7.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent7.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent7.C5N1E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent7.DialogInfoClases5Nivel1Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent7.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent7.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {

    /**
     * Only ejer11 to ejer15 are used, all hidden in onCreate; the other fields stay unassigned.
     */
    ImageView ejer8; ImageView ejer9; ImageView ejer10; ImageView ejer11; ImageView ejer12; ImageView ejer13; ImageView ejer14; ImageView ejer15;

    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, also the divisor that scales remaining milliseconds to the
     * progress bar.
     */
    private int duration;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;


    private TextView textView;
    private TTSManager ttsManager = null;


    /**
     * Either flag makes the next onTick cancel the running timer, so pausing takes effect on the
     * following 100 ms tick rather than at once.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left, recorded only on ticks that run while neither flag is set; the continue
     * handler restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart resumes it; a countdown the
     * user had already paused stays paused after returning.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;

///////// ANUNCIOS
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID"; private AdView mBottomBanner;
///////// GUARDAR SUSCRIPCIÓN
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() { return getApplicationContext().getSharedPreferences(PREF_FILE, 0); }
    private SharedPreferences.Editor getPreferenceEditObject() { SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0); return pref.edit(); }
    /**
     * The fallback is Boolean.parseBoolean of the file name, which is false because that string is
     * not "true", so an ID never stored counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(final String ID) { return getPreferenceObject().getBoolean(ID,Boolean.parseBoolean(PREF_FILE)); }
    /**
     * commit writes the preference synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(final String ID, final boolean value) { getPreferenceEditObject().putBoolean(ID, value).commit(); }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait for this activity.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);




        // Obtener referencia al ImageView de información
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);


        // Establecer OnClickListener para el ImageView
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //CAMBIAR SEGÚN EJERCICIO
                gifImageView.stopAnimation();
                // Stopping the GIF and setting isPaused makes the next tick cancel the countdown
                // while the info dialog is shown; it stays paused until the continue image is
                // pressed.
                isPaused = true;
                DialogInfoClases5Nivel1Entreno7 dialog = new DialogInfoClases5Nivel1Entreno7(P7.this);

            }
        });


//CAMBIAR SEGÚN EJERCICIO

        ejercicio0Name = getResources().getString(R.string.z43);

        // Title, description, GIF asset name and video string for this exercise, later passed to
        // the detail screen.
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";

        // Hides the indicators from ejer11 to ejer15.
        ejer11 = findViewById(R.id.ejer11); ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12); ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13); ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14); ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15); ejer15.setVisibility(View.GONE);


//NOMBRE DEL EJERCICIO E IMAGEN
        TextView titulo = findViewById(R.id.titulo); titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);

        try {
            // Reads the whole GIF asset into memory for GifImageView; if the asset cannot be
            // opened the exception is ignored and the countdown still runs without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {        }

//CAMBIAR SEGÚN EJERCICIO
        ImageView ejer = findViewById(R.id.ejer7);
        // Marks the ejer7 indicator with the exercise icon tinted red.
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image); image.setImageResource(R.drawable.clases_05);



        // Final copies of the fields, read by the anonymous listener below.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();                isPaused = true;
                // The detail activity receives the exercise data under the keys titulo, desc, gif
                // and video; opening it also pauses the countdown.
                Intent i = new Intent(P7.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);     }       });




//////////// ANUNCIOS
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden whatever
        // the nested checks find, and when it is false the ad is loaded without checking the other
        // two IDs.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }   }    }
        else {
            setUpBottomBanner();
        }


/////////////// TIEMPO
        TextView textPausa = findViewById(R.id.textPausa); textPausa.setText(R.string.preparate);

        // Default preferences hold the pito (whistle) and voz (voice) toggles read below, and both
        // default to true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar empty toward the opposite side as progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager=new TTSManager();
        ttsManager.init(this);

        // 40 × 1000 = 40000 ms, computed as an int and widened to long.
        long time = duration * 1000;

        // Ticks every 100 ms, so the displayed seconds and the bar update ten times a second.
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates: 39999 ms shows 39, and the last second shows 0.
                    textView.setText("" + millisUntilFinished / 1000);
                    // Divides by duration × 10 = 400, so 40000 ms gives 100 and 20000 ms gives 50,
                    // and the bar runs from 100 down to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Stops this timer; timeRemaining keeps the value from the last unpaused tick.
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // At the end the whistle plays and the exercise name is spoken, each only if its
                // preference is on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());}

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;//TEXT AL FINALIZAR TIMER
                    ttsManager.initQueue(text);          }


                progressBar.setProgress(0);
                // Opens M7 without a transition animation; finishAffinity then closes this
                // activity and the ones below it in the task that share its affinity.
                Intent i = new Intent(P7.this, M7.class); startActivity(i);
                overridePendingTransition(0, 0);
                finishAffinity();         }      };
        countDownTimer.start();




        ImageView cancelar = findViewById(R.id.buttonClose);
        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close dialog shows itself from its constructor; isPaused halts the countdown
                // while it is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();                isPaused = true;
            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the countdown and sends plain text through the system chooser.
                gifImageView.stopAnimation();                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ImageView Pausa = findViewById(R.id.pausa);
        Pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses and, if voice is on, speaks the pause string; the timer itself is
                // cancelled on its next tick.
                gifImageView.stopAnimation();                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);//TEXT AL PAUSAR TIMER
                    ttsManager.initQueue(text);
                }
            }
        });




        ImageView Continuar = findViewById(R.id.continuar);
        Continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);//TEXT AL REANUDAR TIMER
                    ttsManager.initQueue(text);
                }

                // Clearing both flags before building the new timer lets its ticks run; the GIF
                // restarts with it.
                gifImageView.startAnimation();                isPaused = false;
                isCanceled = false;
                long time2 = timeRemaining;
                // The old timer is cancelled first so that only one timer writes to the shared
                // fields and fires onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but starting from the remaining
                // milliseconds, so the bar continues from where it stopped, e.g. 20000 ms resumes
                // at 50.
                countDownTimer = new CountDownTimer(time2, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {cancel();}
                    }
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());}
                        if (sharedPref.getBoolean("voz", true)) {
                            String text2 = ejercicioName;//TEXT AL FINALIZAR TIMER
                            ttsManager.initQueue(text2);
                        }

                        progressBar.setProgress(0);
                        Intent i2 = new Intent(P7.this, M7.class);
                        startActivity(i2);
                        overridePendingTransition(0, 0);
                        finishAffinity();         }      };
                countDownTimer.start();

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags cancels the timer on its next tick, and with isCanceled set
                // onStop will not arm a resume.
                isPaused = true; isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);          }
                // Goes back to M6 and speaks ejercicio0Name; finish closes only this activity,
                // unlike the finishAffinity used when the countdown ends.
                Intent i2 = new Intent(P7.this, M6.class);
                startActivity(i2);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true; isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);          }
                // Skips ahead to M7 at once, speaking the same name as when the countdown
                // finishes.
                Intent i2 = new Intent(P7.this, M7.class);
                startActivity(i2);
                overridePendingTransition(0, 0);
                finish();
            }
        });




    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs after onCreate, so the animation is started again; resumeOnStart is
        // false on first launch.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the continue image programmatically rebuilds the timer from timeRemaining
            // through the same path as a user resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running is interrupted here; paused or cancelled ones are left
        // alone.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {

        // Back opens the close dialog instead of leaving, and pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();        isPaused = true;

    }





    /////////////////////////////////////////////////// VENTANA DIALOG PERSONALIZADO CERRRAR
    private class DialogCerrarRutina {
        /**
         * Builds and shows a title-less dialog offering to dismiss or to leave the routine;
         * dismissing leaves isPaused set, so the countdown stays stopped until the continue image
         * is pressed.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//se quita el titulo del dialog
            dialog.setCancelable(true);//para poder salir con un toque
            // A transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);


            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {                dialog.dismiss();            }            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops any further tick from updating the screen and keeps onStop
                    // from arming a resume before this activity finishes and C5N1E7 opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N1E7.class));
                }            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {                dialog.dismiss();            }            });

            // Showing happens inside the constructor, so creating the object is all callers need
            // to do.
            dialog.show();
        }    }

    ////////////////// ANUNCIOS
    private void setUpBottomBanner() {
        // Builds an ad request with DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks only call the superclass and add no behaviour of their own.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Forwards lifecycle events to the banner; the null check guards against a layout without
        // the banner view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }    }




}
