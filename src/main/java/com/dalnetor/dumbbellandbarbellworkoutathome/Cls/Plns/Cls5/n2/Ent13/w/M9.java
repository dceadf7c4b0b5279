/*
 * Runs one timed exercise screen of a workout. It shows the exercise name, an animated GIF read
 * from the app assets, and a 40-second countdown with a progress bar, and it speaks cues through
 * TTSManager when the "voz" preference is on. One CountDownTimer is live at a time and is replaced
 * on each resume. The buttons and onStop share the isPaused and isCanceled flags, which make the
 * running timer cancel itself on its next tick, and timeRemaining keeps the last ticked value so
 * play can restart from there. When the countdown ends or the user steps forward, P15 is started;
 * stepping back starts P9, and leaving through the exit dialog starts C5N2E13. The bottom banner
 * is set up unless the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.w;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.C5N2E13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.DialogInfoClases5Nivel2Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {

    //------------------- ANUNCIOS EN ESTA ACTIVITY------------------------//
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Registered as a test device on every banner and interstitial request built in this class.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Default preferences, separate from PREF_FILE; only the "voz" (speech) and "pito" (whistle)
     * switches are read from here, and both count as on when absent.
     */
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    //------------------- ANUNCIOS EN ESTA ACTIVITY------------------------//

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Only ejer9 and ejer11 to ejer15 are looked up, in onCreate; ejer8, ejer10 and the ejer9
     * field itself are never assigned here.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    private InterstitialAd mInterstitialAd;

    /**
     * Created and initialised near the end of onCreate; the click listeners that use it only run
     * after onCreate returns, so they find it ready.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; it also scales the progress bar, since duration * 10
     * milliseconds is one percent of the full time.
     */
    private int duration;
    /**
     * Set by every button that leaves or interrupts the exercise; a running timer checks it on
     * each tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left rather than paused, so onStop does not schedule an
     * automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick, 0 until the first tick; play restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false when the key was never written, so a user with no stored subscription is
     * treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item, false);
    }

    /**
     * commit() writes to storage synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String ItemName, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(ItemName, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is fixed to portrait, so rotation never recreates the activity and never
        // resets the timer state.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);



        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing only sets the flag; the timer cancels itself on its next 100 ms tick, so
                // timeRemaining keeps that last tick's value.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel2Entreno13(M9.this);

            }
        });


        //Iniciación de String
        ejercicioName = getResources().getString(R.string.z89);
        ejercicioDesc = getResources().getString(R.string.Desc_z89);
        ejercicioGif = "z89.gif";
        ejercicioVideo = "io7QFa_4zgk";
        ejercicioNext = getResources().getString(R.string.z55);






        // Exercise slots 11 to 15 are hidden on this screen.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);


        String titulo = ejercicioName;

        TextView titulo1 = findViewById(R.id.titulo);
        titulo1.setText(titulo);

        //----APLICANDO EL GIF A LA ACTIVITY-----//
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // The whole asset is read into memory and handed to the view as bytes; if opening or
            // reading fails, the view keeps no animation and setup continues.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }



        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        // Despite its local name, this is the ejer9 slot, given a fixed icon.
        ImageView instructions = findViewById(R.id.ejer9);
        instructions.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // DetailActCls receives the exercise through the extras "titulo", "desc", "gif"
                // and "video"; the countdown stays paused while it is shown and after returning.
                Intent i = new Intent(M9.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", description);
                i.putExtra("gif", gifName);
                i.putExtra("video", videoId);
                startActivity(i);
            }
        });



        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //******************Duración del ejercicio en segundos
        duration = Integer.parseInt("40");

        //----------------- METODOS DE LOS ANUNCIOS-----------------------//
        mBottomBanner  = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is loaded only when the monthly flag is false; when it is true the banner is
        // hidden, and the biyearly and yearly checks inside change nothing further.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        //----------------- METODOS DE LOS ANUNCIOS-----------------------//

        //_______________Boton de play_______________________________//
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;


                // Resuming starts a new timer from timeRemaining, the last value stored by a tick.
                // The paused timer is cancelled first, and play continues where the countdown
                // stopped rather than from 40 s.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Example: with duration 40 the divisor is 400, so 40000 ms gives 100,
                            // 20000 ms gives 50 and 399 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            //Para mantener el valor restante de la duración de la cuenta regresiva
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // Call the onCountdownFinish() method when the countdown is finished
                        onCountdownFinish();
                    }
                }.start();
                // Speech is queued after the new timer has started, so the cue does not delay the
                // countdown.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });


        //_______________Boton de pausa_______________________________//
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike play, pause speaks its cue before setting the flag; the countdown stops
                // at the next tick.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true;

            }
        });


        //BOTON DE RETROCEDER EJERCICIO______________________________//
        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the running timer cancels on its next tick and onStop, run
                // as this activity finishes, does not schedule a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String siguiente = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(siguiente + ejercicio);
                }
                // No transition animation is played, and finish() removes this screen from the
                // back stack.
                Intent intent = new Intent(M9.this, P9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //BOTON DE AVANZAR EJERCICIO______________________________//
        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same stop sequence as the back button, but the next exercise name is spoken and
                // P15 is opened.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String siguiente = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(siguiente + ejercicio);

                }
                Intent intent = new Intent(M9.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog builds and shows itself in its constructor; the countdown stays
                // paused until play is pressed, even if the dialog is dismissed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M9.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a fixed plain-text message through the system chooser; the countdown is
                // paused and does not resume by itself on return.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));


            }
        });


        progressBar = findViewById(R.id.progressBar);
        // The bar is turned upside down, so the filled part shrinks from the opposite side as
        // progress falls from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Must run before any cue is spoken; the first speaking path is a click or the countdown
        // end, both of which come after this.
        ttsManager = new TTSManager();
        ttsManager.init(M9.this);


        //_______________Cuenta regresiva del ejercicio_______________________________//
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 39999 ms shows as 39 and the last second
                    // shows as 0.
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    //Para mantener el valor restante de la duración de la cuenta regresiva
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Call the onCountdownFinish() method when the countdown is finished
                onCountdownFinish();
            }
        }.start();



        //---------------/ANUNCION ENTRE ACTIVITES---------------//

        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // After an interstitial is closed, a new one is requested so a later exit has an ad
        // loaded.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });
        requestNewInterstitial();

        //---------------/ANUNCIO ENTRE ACTIVIDADES---------------//




    }


        @Override
        protected void onStart() {
            super.onStart();
            // The GIF restarts whenever the screen becomes visible, even while the countdown is
            // paused. Only play resumes the timer; for a countdown paused by onStop, play is
            // clicked here.
            gifImageView.startAnimation();
            if (resumeOnStart) {
                resumeOnStart = false;
                findViewById(R.id.continuar).performClick();
            }
        }

        @Override
        protected void onStop() {
            super.onStop();
            // A countdown the user already paused or left stays as it is; only a running one is
            // stopped here and marked to resume when the screen comes back.
            if (!isPaused && !isCanceled) {
                resumeOnStart = true;
                isPaused = true;
                countDownTimer.cancel();
            }
            gifImageView.stopAnimation();
        }

        @Override
        public void onBackPressed() {
        // super.onBackPressed() is not called, so the back key opens the exit dialog instead of
        // closing the screen.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M9.this);

            // Pause GifImageView
            gifImageView.stopAnimation();
            isPaused = true;
        }






    //------------------- PARA EL TIEMPO-----------------------//
    private void onCountdownFinish() {
        // Update UI or perform other actions when the countdown is finished
        progressBar.setProgress(0);

        // The whistle plays before the speech is queued, and each follows its own preference.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String nextExerciseText = getResources().getString(R.string.pausa);
            String nextExerciseName = ejercicioNext;
            ttsManager.initQueue(nextExerciseText + nextExerciseName);
        }

        // The end of the countdown leads to the same next screen as the forward button, with no
        // transition animation.
        Intent intent = new Intent(M9.this, P15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    //---------------/INICIO DE ANUNCIOS BANNER---------------//
    private void setUpBottomBanner() {
        //Banner de Abajo
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // The listener is attached after loadAd, and its callbacks do nothing.
        mBottomBanner.loadAd(request);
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
        // The banner follows the activity lifecycle: it resumes here, is paused in onPause and is
        // destroyed in onDestroy.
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
    //---------------/INICIO DE ANUNCIOS BANNER---------------//


    //---------------/INICIO DE ANUNCIOS ENTRE ACTIVIDADES---------------//
    private void requestNewInterstitial() {
        // Called once from onCreate and again each time an interstitial is closed.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
    //---------------/INICIO DE ANUNCIOS ENTRE ACTIVIDADES---------------//


    //------------------------------------//
    //   DIALOGO PARA SALIR DE LA RUTINA  //
    //------------------------------------//
    private class DialogCerrarRutina {

        /**
         * Builds and shows a borderless dialog with a transparent background; the object exists
         * only to run this constructor.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog can also be closed with back or an outside tap, with
            // the same effect as the close icon: the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar;
            Button salir, continuar;

            cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            salir = (Button) dialog.findViewById(R.id.buttonSalir);
            continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });


            // Opens C5N2E13, shows the interstitial only when the monthly flag is false, then sets
            // isCanceled so onStop does not schedule a resume, and closes this screen.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getApplicationContext(), C5N2E13.class);
                    startActivity(intent);

                    // Only the monthly flag decides whether the ad is skipped; the nested reads do
                    // not change the outcome.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // acá muestra anuncio.
                        mInterstitialAd.show();

                    }

                    isCanceled = true;


                    dialog.dismiss();
                    finish();
                }
            });

            // Only dismisses the dialog; play must be pressed to resume from timeRemaining.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }

            });

            // Shown immediately, so creating a DialogCerrarRutina is all a caller needs to do.
            dialog.show();

        }

    }

}
