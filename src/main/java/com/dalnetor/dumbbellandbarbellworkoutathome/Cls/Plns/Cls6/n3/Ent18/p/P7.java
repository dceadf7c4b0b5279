/*
 * Runs one timed exercise screen of a workout. It shows the exercise title, plays its GIF from the
 * assets and counts down 40 seconds on a text view and a progress bar, then opens M7. Every
 * handler that leaves or interrupts the screen sets isPaused or isCanceled, and the running
 * CountDownTimer reads those flags on each tick and cancels itself. Resume builds a new timer from
 * timeRemaining. onStop and onStart use resumeOnStart to pause and restart a running countdown
 * when the screen is hidden and shown again. The bottom banner ad is hidden when any subscription
 * flag is stored in the preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.Clase6Nivel3Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.DialogInfoClases6Nivel3Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {

    //Constant DEVICE_ID

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    //AdView

    private AdView mBottomBanner;

    //Constant PREF_FILE

    public static final String PREF_FILE = "MyPrfDB";

    //Declare Global Variable

    private ProgressBar progressBar;
    /**
     * Shows the whole seconds left, taken from each running tick.
     */
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Default preferences, read for the "pito" (whistle) and "voz" (voice) switches, which both
     * default to true. These are kept apart from the subscription flags in PREF_FILE.
     */
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    /**
     * Each tick of a timer reads both flags, and either one being true makes that timer cancel
     * itself. isPaused is cleared only by the resume handler, while isCanceled is set when the
     * screen is being left.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * The last millisecond count seen by a running tick, which is the start value for the timer
     * that resume builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, and cleared by onStart when it restarts
     * the countdown.
     */
    private boolean resumeOnStart = false;
    /**
     * The countdown length in seconds. The tick handlers also divide by it to scale progress.
     */
    private int duration;

    //Declare ejercicio0 name;
    String ejercicio0Name;

    //Declare ejercicio name, description gif and video;
    String ejercicioName;
    /**
     * These are handed to DetailActCls as the "desc", "gif" and "video" extras. The gif value is
     * also the asset file name loaded below.
     */
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    //Get preference of subscribe

    private SharedPreferences getPreferenceObject() {

        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //Get subscribe value

    public boolean getSubscribeItemValueFromPref(String item_id) {
        SharedPreferences pref = getPreferenceObject();
        // A missing key reads as false, so the user counts as not subscribed and the banner is
        // loaded.
        return pref.getBoolean(item_id, false);
    }

    //Save subscribe value

    public void saveSubscribeItemValueToPref(String item_id, boolean isSubscribe) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously. Its boolean result is ignored.
        editor.putBoolean(item_id, isSubscribe).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so a rotation does not recreate the activity and restart
        // the countdown.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses only through the flag, so the timer stops on its next tick. It stays
                // stopped until the resume button is pressed, because closing the info dialog does
                // not restart it here.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno18 dialogInfoClases6Ent16 = new DialogInfoClases6Nivel3Entreno18(P7.this);
            }
        });

        //Establecer string

        ejercicio0Name = getResources().getString(R.string.z11);

        //Establecer String y variables

        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        TextView textViewTitulo = (TextView) findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        //Establecer imagen del ejercicio

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try{
            // Reads the whole asset into memory for the GIF view. If the file cannot be read, the
            // empty catch leaves the view without an animation and the countdown still starts.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex){

        }

        //Cambiar el color del icono de ejercicios, el índice depende del porcentaje que se haya completado del entrenamiento

        ImageView ejercicios = (ImageView) findViewById(R.id.ejer7);
        // SRC_IN keeps the icon's shape and replaces its colours with the red tint.
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        //Establecer imagen de la Clase

        ImageView imageClases = (ImageView) findViewById(R.id.image);
        imageClases.setImageResource(R.drawable.clases_06);

        //Mostrar la descripción del ejercicio

        LinearLayout informacion = (LinearLayout) findViewById(R.id.info);
        informacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P7.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                P7.this.startActivity(intent);
            }
        });

        //Ocultar o mostrar banner

        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription ids being true hides the banner and skips the ad
        // request.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 40, so the countdown lasts 40 seconds.
        duration = Integer.parseInt("40");

        //Progress/Count down

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite direction as progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 40 * 1000 = 40000 ms, ticking every 100 ms.
        final long newTime = duration * 1000;
        countDownTimer = new CountDownTimer(newTime, 100) {
            public void onTick(long millisUntilFinished) {
                // Pause, close, info, share and the arrows set the flags, and the timer cancels
                // itself on its next tick, within 100 ms. That also keeps onFinish from opening M7
                // after the user has left.
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    // duration * 10 = 400, so 40000 ms gives 100, 20000 ms gives 50 and 399 ms
                    // gives 0. The text line truncates the same way, so 39999 ms shows "39".
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //Speak out
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                // Opens M7 with no transition animation. finishAffinity also finishes the
                // activities below this one in the same task, unlike the arrow buttons, which
                // finish only this screen.
                Intent intent = new Intent(P7.this, M7.class);
                P7.this.startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();


        //Cerrar rutina

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor. Pausing here means the
                // countdown stays stopped after the dialog is dismissed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser. The countdown stays
                // paused when the user returns.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        //Reanudar el progreso

        ImageView resume = (ImageView) findViewById(R.id.continuar);
        resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                // Both flags are cleared so that the new timer's ticks run. This also revives a
                // countdown that an arrow had cancelled.
                isPaused = false;
                isCanceled = false;
                // Restarts from the last tick's value, not the exact moment of the pause, so the
                // time between that tick and the pause is counted again.
                long startTime = timeRemaining;
                // Resume cancels the earlier timer and starts a new one from timeRemaining with the
                // same tick rule.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer, this finish follows the "pito" and "voz" settings.
                    public void onFinish() {
                        //Speak out
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P7.this, M7.class);
                        P7.this.startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Pause

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer is not cancelled directly. Its next tick sees the flag and stops.
                // Pressing pause again only repeats the voice cue.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //Cambiar actividad de izquierda a derecha

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled makes any pending tick cancel the timer, so its onFinish
                // cannot open M7 after this jump to M6. It also stops onStop from arming
                // resumeOnStart.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // The left arrow announces the z11 exercise name, while the right arrow
                    // announces this screen's own name.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P7.this, M6.class);
                P7.this.startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text =ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P7.this, M7.class);
                P7.this.startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the screen becomes visible, even when the countdown is
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Runs the resume handler, so the voice cue plays and a new timer is built from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is stopped and marked to resume. A countdown the
        // user paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action with the close dialog, pausing the countdown while it
        // is shown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Establecer banner en la parte inferior
    private void setUpBottomBanner() {

        // addTestDevice makes the device with that id receive test ads. Both listener callbacks do
        // nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    private class DialogCerrarRutina {
        /**
         * The dialog is created and shown in the constructor, and no reference to it is kept.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a back press or an outside tap dismisses it like the close button,
            // leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonCancel = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonOk = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishes this screen and opens Clase6Nivel3Entreno18. isCanceled stops any
                    // pending tick from letting this timer reach onFinish.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno18.class));
                }
            });

            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog. The user must press the resume button to restart
                    // the countdown.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //Refrescar banner

    @Override
    public void onResume() {
        super.onResume();
        // Guards against findViewById having returned null for the banner in onCreate. The same
        // guard appears in onPause and onDestroy.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    //Pausar banner

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    //Destruir banner onDestroy

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
