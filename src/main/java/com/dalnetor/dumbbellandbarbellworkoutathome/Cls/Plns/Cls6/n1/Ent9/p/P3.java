/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise's animated GIF from
 * assets and counts down 55 seconds as whole seconds on a label and on a rotated progress bar.
 * When the count ends it can whistle and speak, depending on preferences, and then opens M3 with
 * no transition while closing this task's activities. Pause, continue, the arrow buttons, the
 * dialogs and onStop/onStart all work through the shared isPaused, isCanceled and timeRemaining
 * fields: each timer tick checks the two flags, and continue rebuilds the timer from
 * timeRemaining. A bottom banner ad loads unless a stored subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.Clase6Nivel1Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.DialogInfoClases6Nivel1Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags; it is separate from
     * the default preferences that hold the "pito" and "voz" switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Length of the exercise in seconds; it sets the timer length and also scales the progress
     * value on every tick.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Each onTick reads these two flags, and a tick that sees either one set cancels its own
     * timer, so setting a flag stops the countdown within one 100 ms tick.
     */
    private boolean isPaused =false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; continue starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, and cleared by onStart when it resumes.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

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
    public  boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName,false);
    }
    public  void  saveSubscribeItemValueToPref(String itemName, boolean value) {
        // commit() writes synchronously and blocks until the value is stored.
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }
    ImageView ejer8 ,ejer9 , ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView button_info_dbb = this.findViewById(R.id.buttonInfoClases);
        button_info_dbb.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Pausing here means the next tick cancels the countdown, so after the
                        // info dialog the user must press continue to resume.
                        gifImageView.stopAnimation();
                        isPaused = true;
                        DialogInfoClases6Nivel1Entreno9 build= new DialogInfoClases6Nivel1Entreno9(P3.this);
                    }
                });

        // ejercicio0Name is spoken when moving back to M2, and ejercicioName is spoken on
        // finishing or moving forward to M3.
        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc =getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        // Indicator icons ejer11 to ejer15 are hidden on this screen.
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 =  (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 =  (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 =  (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 =  (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView Nombre = (TextView) findViewById(R.id.titulo);
        Nombre.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be opened, the IOException is ignored and the view is left without
        // an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] byteArray = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(byteArray);

            gifImageView.startAnimation();
        } catch (IOException ex) {/*NOP*/}

        // Tints icon ejer3 solid colorRojo; SRC_IN keeps the icon's shape and replaces its
        // colours.
        ImageView icon3 = (ImageView) findViewById(R.id.ejer3);
        icon3.setImageResource(R.drawable.ic_ejercicios);
        icon3.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo),PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        // Final copies let the anonymous listener capture these values as they are at this point
        // in onCreate.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout layout2 = (LinearLayout)findViewById(R.id.info);
        // Tapping the info area pauses the countdown and opens DetailActCls with the title,
        // description, GIF asset name and video id as extras.
        layout2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P3.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether ads load: when it is false the banner is set up,
        // and when it is true the banner is hidden and the biyearly and yearly checks only hide it
        // again.
        boolean is_subscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (is_subscribed) {
            mBottomBanner.setVisibility(View.GONE);
            is_subscribed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (is_subscribed) {
                mBottomBanner.setVisibility(View.GONE);
                is_subscribed = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (is_subscribed) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView preparate = (TextView) findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        // The default preferences hold "pito" (whistle) and "voz" (voice); both default to true
        // when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 55, so the exercise lasts 55 seconds.
        duration = Integer.parseInt("55");

        // initialize progress bar
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains from the opposite side as progress
        // falls.
        progressBar.setRotation(180);/*define la posicion*/
        textView = (TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 55 * 1000 = 55000 ms, ticking every 100 ms.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 gives the percentage of the full duration left: at
                    // 27500 ms it is 27500 / 550 = 50, and the label shows 27500 / 1000 = 27.
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // timeRemaining keeps the value from the last running tick, so continue can
                    // pick up from there.
                    cancel(); // Cancelar el temporizador si está en pausa o cancelado
                }
            }

            @Override
            public void onFinish() {
                // When the countdown completes, the whistle and the exercise name are played, each
                // only if its preference is on.
                boolean playSound = sharedPref.getBoolean("pito", true);
                if (playSound) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                boolean playSpeech = sharedPref.getBoolean("voz", true);
                if (playSpeech) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                progressBar.setProgress(0);

                // finishAffinity closes this activity and the ones below it in the task, so Back
                // from M3 does not return here; overridePendingTransition(0, 0) removes the switch
                // animation.
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        }.start();

        ImageView button_cerrar = (ImageView) this.findViewById(R.id.buttonClose);
        button_cerrar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The confirm dialog opens and the timer is paused; the dialog's own
                        // buttons do not resume it.
                        DialogCerrarRutina build= new DialogCerrarRutina(P3.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                });

        ImageView button_comp = (ImageView) this.findViewById(R.id.buttonShare);
        button_comp.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gifImageView.stopAnimation();
                        isPaused =  true;
                        // Shares a plain-text store link through the system chooser after pausing
                        // the countdown.
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                        startActivity(Intent.createChooser(share, "Share with"));
                    }
                });

        ImageView button_cont = (ImageView) findViewById(R.id.continuar);
        button_cont.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Continue speaks the resume phrase if voice is on, restarts the GIF and
                        // clears both flags before rebuilding the timer.
                        boolean playSpeech = sharedPref.getBoolean("voz", true);
                        if (playSpeech) {
                            String name = getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(name);
                        }

                        gifImageView.startAnimation();
                        isPaused = false;
                        isCanceled = false; // Reiniciar la bandera de cancelación

                        long remainingTime = timeRemaining; // en milisegundos

                        // The old timer is cancelled before its replacement starts, so two timers
                        // cannot both tick and both run onFinish.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        // The new timer runs only for the time left, but progress is still scaled
                        // by the full duration, so the bar continues from where it stopped: for
                        // example, 30000 ms left gives 30000 / 550 = 54.
                        countDownTimer = new CountDownTimer(remainingTime, 100) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                if (!isPaused && !isCanceled) {
                                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                                    int progress = (int) (millisUntilFinished / (duration * 10));
                                    progressBar.setProgress(progress);
                                    timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                                } else {
                                    cancel(); // Cancelar el temporizador si está en pausa o cancelado
                                }
                            }

                            @Override
                            public void onFinish() {
                                // Same ending as the first timer: optional whistle and speech,
                                // then M3 with no transition and the task cleared.
                                boolean playSound = sharedPref.getBoolean("pito", true);
                                if (playSound) {
                                    SoundPool.playWhistle(getApplicationContext());
                                }
                                if (sharedPref.getBoolean("voz", true)) {
                                    String name = ejercicioName;
                                    ttsManager.initQueue(name);
                                }
                                progressBar.setProgress(0);

                                Intent intent = new Intent(P3.this, M3.class);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                finishAffinity();
                            }
                        }.start();
                    }
                });

        ImageView button_pausa = (ImageView) findViewById(R.id.pausa);
        button_pausa.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Pause only sets the flag; the running timer cancels itself on its next
                        // tick.
                        gifImageView.stopAnimation();
                        isPaused = true;

                        boolean playSpeech = sharedPref.getBoolean("voz", true);
                        if (playSpeech) {
                            String name = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(name);
                        }

                    }
                });

        ImageView button_left = (ImageView) this.findViewById(R.id.left);
        button_left.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // isCanceled is set as well, so any later tick of the running timer
                        // cancels it instead of advancing toward onFinish.
                        isPaused = true;
                        isCanceled = true;
                        boolean playSpeech = sharedPref.getBoolean("voz", true);
                        if (playSpeech) {
                            String name = ejercicio0Name;
                            ttsManager.initQueue(name);
                        }
                        // finish() closes only this screen, unlike the finishAffinity used when
                        // the countdown ends.
                        Intent intent = new Intent(P3.this, M2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();

                    }
                });

        ImageView button_right = (ImageView) this.findViewById(R.id.right);
        button_right.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Skipping forward stops the timer the same way as the left arrow and
                        // speaks ejercicioName before opening M3.
                        isPaused = true;
                        isCanceled = true;

                        boolean playSpeech = sharedPref.getBoolean("voz", true);
                        if (playSpeech) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }

                        Intent intent = new Intent(P3.this, M3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();

                    }
                });
        
    }
    @Override
    protected void onStart() {

        super.onStart();

        // The GIF restarts every time the screen becomes visible; stopAnimation in onStop balances
        // this.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue listener, which rebuilds the timer from timeRemaining
            // and speaks the resume phrase if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {

        super.onStop();
        // Only a running countdown is auto-resumed, so a pause the user chose stays paused after
        // returning. cancel() stops the timer at once instead of waiting for a tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the confirm dialog and pauses the countdown.
        DialogCerrarRutina build= new DialogCerrarRutina(P3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Builds and shows the quit-confirmation dialog inside its constructor; callers do not keep
     * the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a touch outside dismisses the dialog like the close icon.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            Button quit_dialog = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            ImageView cerrar_dialog = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            // Dismissing only closes the dialog; the countdown stays paused until continue is
            // pressed.
            cerrar_dialog.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    dialog.dismiss();

                }
            });
            quit_dialog.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // isCanceled is set before finishing so that remaining ticks cancel the timer;
                    // then the class overview screen Clase6Nivel1Entreno9 opens.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno9.class);
                    startActivity(intent);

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
    private void setUpBottomBanner() {
        // The request is built once with the test device registered and loaded into the bottom
        // banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so load and close events have no effect here.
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

        // Forwards the activity lifecycle to the AdView; pause, resume and destroy keep its
        // refresh and resources in step with the screen.
        if (mBottomBanner != null) {mBottomBanner.resume();}
    }
    @Override
    public void onPause() {

        super.onPause();

        if (mBottomBanner != null) {mBottomBanner.pause();}
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        if (mBottomBanner != null) {mBottomBanner.destroy();}
    }


}
