/*
 * Runs a one-minute "get ready" countdown for a single exercise in a workout sequence. It shows
 * the exercise title and an animated gif loaded from assets, counts down with a progress bar and
 * timer text, and then opens MainActivity8. Pause, info, share, close and back all set the shared
 * isPaused flag. Left and right set isCanceled as well. Each CountDownTimer tick reads these flags
 * and cancels itself, and stores the last remaining time in timeRemaining so Continue (or onStart
 * after onStop) can start a fresh timer from that point. Subscription flags in a private
 * preference file decide whether the banner and exit interstitial are used.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.Clase9ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.DialogInfoClase9Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {


    /**
     * Name of the preference file that holds the subscription flags; it is separate from the
     * default preferences that hold the sound and voice settings.
     */
    public static final String PREF_FILE= "MyPrfDB";

    /**
     * Opens the preference file in mode 0 (private to the app) through the application context, so
     * the flags are shared by every screen that uses the same file name.
     */
    private SharedPreferences getPreferenceObject(){ //TODO Preferences
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }

    /**
     * Returns a fresh editor on each call, so every save starts from an empty set of pending
     * changes.
     */
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(PREF_FILE,0).edit();
        return editor;
    }

    /**
     * A key that was never saved reads as false, which the screen treats as "not subscribed".
     */
    public boolean getSubscribeItemValueFromPref(String key){
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }

    /**
     * commit() writes synchronously, so a read right after this call sees the new value; its
     * boolean result is not checked.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        editor.commit();
    }

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo; //TODO НАЗВАНИЕ ЭКСЕРСИСЕ

    private boolean isPaused = false; // Принимает значение когда кнопка пауза нажата or info клик or backpressed
    private boolean isCanceled = false; // Принимает значение когда кнопкa left или right нажата
    private long timeRemaining = 0; // Содержит оставшееся время обратного отсчета
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was running. onStart then replays a Continue click so the
     * countdown resumes after the screen comes back.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation never recreates the activity and never resets
        // the timer state.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios); //TODO Создаем разметку для таймера

        // TODO НАЗВАНИЕ ЭКСЕРСИСЕ

        ejercicio0Name = getResources().getString(R.string.barra_m2_10);
        ejercicioName = getResources().getString(R.string.barra_m2_10);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_10);
        // Asset file name for the gif, reused for the detail screen extras below so both show the
        // same animation.
        ejercicioGif = "barra_m2_10.gif";
        ejercicioVideo = "E_YTRdNN9Z8";

        TextView textViewTitulo = findViewById(R.id.titulo);  //TODO НАЗВАНИЕ ЭКСЕРСИСЕ
        textViewTitulo.setText(ejercicioName); //TODO НАЗВАНИЕ ЭКСЕРСИСЕ


        gifImageView = findViewById(R.id.gifImageView); //TODO Загружаем gif через GifImageView
        try {
            // Reads the whole asset into memory because GifImageView takes a byte array. If the
            // asset can't be opened, the exception is swallowed and the screen carries on without
            // animation.
            byte[] gifByteArray = IOUtils.toByteArray(getAssets().open(ejercicioGif)); //TODO НАЗВАНИЕ ГИФА
            gifImageView.setBytes(gifByteArray);
            gifImageView.startAnimation();

        } catch(IOException ignored) {
        }

        ImageView iconoEjerciciosAlineados = findViewById(R.id.ejer8); // TODO Установка изображения и цвета
        iconoEjerciciosAlineados.setImageResource(R.drawable.ic_ejercicios);

        // SRC_IN tints the icon's opaque pixels with the red color and keeps its transparent areas
        // transparent.
        iconoEjerciciosAlineados.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
                    ImageView image = findViewById(R.id.image);
                    image.setImageResource(R.drawable.clases_b_09);

                    // These final copies let the anonymous click listener below capture the
                    // exercise data.
                    final String titulo = ejercicioName; //TODO ВЫВОД НАЗВАНИЯ ДЕТАЛЬНОГО ОПИСАНИЯ УПРАЖНЕНИИ
                    final String desc = ejercicioDesc; //TODO ВЫВОД ОПИСАНИЯ ДЕТАЛЬНОГО ОПИСАНИЯ УПРАЖНЕНИИ
                    final String gif = ejercicioGif; //TODO ВЫВОД ГИФА ДЕТАЛЬНОГО ОПИСАНИЯ УПРАЖНЕНИИ
                    final String video = ejercicioVideo;  //TODO ВЫВОД ВИДЕО ДЕТАЛЬНОГО ОПИСАНИЯ УПРАЖНЕНИИ

                    LinearLayout layout = findViewById(R.id.info);
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            gifImageView.stopAnimation();
                            isPaused=true;
                            // Opening the detail screen sets isPaused first, so the countdown
                            // stops on its next tick while the user reads the description.
                            Intent intent = new Intent(Pause_8.this, DetailActCls.class);
                            intent.putExtra("titulo", titulo);
                            intent.putExtra("desc", desc);
                            intent.putExtra("gif", gif);
                            intent.putExtra("video", video);
                            startActivity(intent);
                        }
                    });

                    //TODO MONETIZACION ADMOB
                    mBottomBanner = findViewById(R.id.av_bottom_banner);
                    // When the monthly subscription flag is true the banner is hidden; in every
                    // other case the banner request is made. The nested checks only hide the
                    // banner again.
                    boolean dddd=getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (dddd==true) {
                        mBottomBanner.setVisibility(View.GONE);
                        boolean ddd=getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (ddd==true) {
                            mBottomBanner.setVisibility(View.GONE);
                            boolean dd=getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            if (dd==true) {mBottomBanner.setVisibility(View.GONE);}
                        }
                    }else{setUpBottomBanner();}

                    TextView textViewOB = findViewById(R.id.textPausa); //TODO НАЧАЛО ПАУЗА
                    textViewOB.setText(R.string.preparate); //TODO ПРИГОТОВИТЬСЯ

                    // Default preferences hold the user's "pito" (whistle) and "voz" (voice)
                    // switches, both read with a default of true.
                    sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

                    // Countdown length in seconds. It is also the divisor base for the progress
                    // value, so changing it keeps the bar scaled.
                    duration =  Integer.parseInt("60");

                    progressBar = findViewById(R.id.progressBar); //TODO намерить progressBar
                    // Rotating the bar by 180 degrees makes it fill from the opposite side, so the
                    // shrinking value visually drains the other way.
                    progressBar.setRotation(180);

                    textView = findViewById(R.id.timer); //TODO намерить textView

                    ttsManager = new TTSManager(); // TODO разговаривающий ассистент
                    ttsManager.init(this);


                    final long oneSecond = 1000;
                    // Converts seconds to milliseconds: 60 × 1000 = 60000 ms for the timer.
                    final long timerDuration = duration * oneSecond;


                    //TODO INFO

                    ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
                    buttonInfoClases.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            gifImageView.stopAnimation(); //TODO gif стоп
                            isPaused=true; //TODO поставили на паузу
                            // The dialog is created only for its side effect of showing itself;
                            // isPaused stays true until Continue is pressed.
                            new DialogInfoClase9Entreno14(Pause_8.this); //TODO открыли диалог инфо
                        }
                    });


                    // Ticks every 100 ms instead of every second, so the bar moves smoothly and a
                    // pause flag is noticed within a tenth of a second.
                    countDownTimer = new CountDownTimer(timerDuration, 100) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Двигаем прогресбар только тогда когда нет нажатия кнопки паузы isPaused and isCanceled (правая левая кнопка)
                            if(isPaused ||isCanceled){
                                // The timer stops itself here on its
                                // next tick, up to 100 ms after a flag is set, and timeRemaining
                                // keeps the last value it recorded before that.
                                cancel();
                            }
                            else{
                                // Integer division drops the fraction, so 59999 ms shows "59" and
                                // the text reads 0 during the last second.
                                textView.setText(String.valueOf(millisUntilFinished / oneSecond)); //TODO НАЧАЛО ОТСЧЕТ ТАЙМЕРА

                                // Remaining time as a percentage of the full run: divisor is 60 ×
                                // 10 = 600, so 60000 ms gives 100 and 30000 ms gives 50.
                                int i = (int) (millisUntilFinished / (duration*10));

                                progressBar.setProgress(i); //TODO ПЕРЕРИСОВЫВАЕМ прогресбар
                                // Запоминаем обратный отсчет
                                timeRemaining = millisUntilFinished;
                            }

                        }

                        @Override
                        public void onFinish() {

                            // The whistle and the spoken exercise name each play only if their own
                            // setting is on.
                            if (sharedPref.getBoolean("pito", true)){
                                SoundPool.playWhistle(getApplicationContext());} // TODO ЗВУК
                            if (sharedPref.getBoolean("voz", true)){
                                String text = ejercicioName; // TODO НАЗВАНИЕ УПРАЖНЕНИЯ
                                ttsManager.initQueue(text);
                            }


                            progressBar.setProgress(0);


                            // After the countdown ends, the screen moves on to the exercise timer
                            // screen with no transition animation.
                            Intent intent = new Intent(Pause_8.this, MainActivity8.class);  //TODO Goto запускаем таймер
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            // finishAffinity closes this activity and the activities below it in
                            // the task with the same affinity, so Back from the next screen
                            // doesn't return into the finished sequence.
                            finishAffinity();
                        }

                    }.start(); //TODO старт анимации прогресбара


                    //TODO CERRAR

                    ImageView buttonCerrar = findViewById(R.id.buttonClose);
                    buttonCerrar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog shows itself in its constructor; the timer is paused so
                            // it doesn't run out while the user decides.
                            DialogCerrarRutina alert = new DialogCerrarRutina(Pause_8.this);
                            gifImageView.stopAnimation();
                            isPaused=true;
                        }
                    });


                    //TODO SHARE

                    ImageView buttonShare = findViewById(R.id.buttonShare);
                    buttonShare.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            gifImageView.stopAnimation();
                            isPaused=true;
                            // A plain-text ACTION_SEND through a chooser lets the user pick any
                            // app that accepts shared text; the countdown is paused while that app
                            // is in front.
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT,
                                    "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                            sendIntent.setType("text/plain");
                            startActivity(Intent.createChooser(sendIntent, "Share with"));
                        }
                    });


                    //TODO CONTINUAR

                    ImageView buttonContinuar = findViewById(R.id.continuar);

                    buttonContinuar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Speaks a resume phrase before restarting, if voice is enabled.
                            if (sharedPref.getBoolean("voz", true)){
                                String text = getResources().getString(R.string.sn_weiter);
                                ttsManager.initQueue(text);
                            }

                            gifImageView.startAnimation(); // TODO GIF НАЧАЛО ДВИЖЕНИЕ ГИФА

                            isPaused=false;
                            isCanceled=false;


                            // Resumes from the last value a tick recorded, not from the moment of
                            // pausing, so up to one tick interval (100 ms) of countdown can be
                            // repeated.
                            long remaining = timeRemaining; //TODO продолжить с оставшегося времени отсчет

                            long oneSecond = 1000;
                            long timerDuration = remaining ; // TODO Вводим как обратный отсчет

                            // Cancels the previous timer before replacing it, so pressing Continue
                            // while the countdown is running doesn't leave two timers updating the
                            // same views.
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                            // Same tick and finish logic as the first timer, but it starts from
                            // the remaining time. The progress divisor still uses the full
                            // duration, so the bar continues from where it stopped.
                            countDownTimer = new CountDownTimer(timerDuration, 100) {

                                @Override
                                public void onTick(long millisUntilFinished) {

                                    // Двигаем прогресбар только тогда когда нет нажатия кнопки паузы isPaused and isCanceled (правая левая кнопка)
                                    if(isPaused ||isCanceled){
                                        cancel();
                                    }
                                    else{
                                        textView.setText(String.valueOf(millisUntilFinished / oneSecond)); //TODO НАЧАЛО ОТСЧЕТ ТАЙМЕРА

                                        // With timeRemaining 30000 ms the first tick gives 30000 /
                                        // 600 = 50, matching the bar's value before the pause.
                                        int i = (int) (millisUntilFinished / (duration*10));

                                        progressBar.setProgress(i); //TODO ПЕРЕРИСОВЫВАЕМ анимацию прогресбара
                                        // Запоминаем обратный отсчет
                                        timeRemaining = millisUntilFinished;
                                    }

                                }

                                @Override
                                public void onFinish() {

                                    if (sharedPref.getBoolean("pito", true)){
                                        SoundPool.playWhistle(getApplicationContext());}
                                    if (sharedPref.getBoolean("voz", true)) {
                                        String text = ejercicioName; // TODO НАЗВАНИЕ УПРАЖНЕНИЯ
                                        ttsManager.initQueue(text);
                                    }

                                    progressBar.setProgress(0);


                                    // The resumed timer ends on the same screen as the first one.
                                    Intent intent = new Intent(Pause_8.this, MainActivity8.class);  //TODO Goto повторник
                                    startActivity(intent);
                                    overridePendingTransition(0, 0);
                                    finishAffinity();
                                }

                            }.start(); //TODO старт анимации времени

                        }
                    });


                    // TODO ПАУЗА
                    ImageView buttonPausa = findViewById(R.id.pausa);
                    buttonPausa.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Stops only the gif and raises the flag; the running timer ends
                            // itself on its next tick and keeps timeRemaining for Continue.
                            gifImageView.stopAnimation(); //TODO GIF СТОП
                            isPaused=true; // ЗАШОЛ В ПАУЗУ

                            if (sharedPref.getBoolean("voz", true)){
                                String text = getResources().getString(R.string.sn_pause);
                                ttsManager.initQueue(text);
                            }
                        }
                    });

                    //TODO LEFT

                    ImageView buttonLeft = findViewById(R.id.left);
                    buttonLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Setting isCanceled as well as isPaused makes onStop skip its
                            // auto-resume logic as this screen is left for the previous exercise.
                            isPaused=true;
                            isCanceled=true;

                            if (sharedPref.getBoolean("voz", true)){
                                String text = ejercicio0Name; // TODO НАЗВАНИЕ УПРАЖНЕНИЯ
                                ttsManager.initQueue(text);
                            }

                            // Goes back to MainActivity7, using the first name string for the
                            // spoken announcement.
                            Intent intent = new Intent(Pause_8.this, MainActivity7.class);  //TODO Goto left
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            // Unlike onFinish, this uses finish(), so only this screen is closed
                            // and the rest of the task stays.
                            finish();
                        }
                    });


                    //TODO RIGHT
                    ImageView buttonRight = findViewById(R.id.right);
                    buttonRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Both flags stop the timer and stop onStop from scheduling a resume
                            // as the screen is skipped.
                            isPaused=true;
                            isCanceled=true;

                            if (sharedPref.getBoolean("voz", true)){
                                String text = ejercicioName;
                                ttsManager.initQueue(text);}

                            // Skips the remaining countdown and opens the same screen that
                            // onFinish would open.
                            Intent intent = new Intent(Pause_8.this, MainActivity8.class);  //TODO Goto right
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            finish();

                        }
                    });

        // The interstitial is built from the application context and shown only from the exit
        // dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext()); //TODO MONETIZACION ADMOB
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        final boolean loaded=mInterstitialAd.isLoaded();
        // Requests a new ad as soon as one is closed, so a later show has content ready.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() { requestNewInterstitial();
            }});
        // First load starts here, during creation, so an ad can be ready by the time the user
        // exits.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation(); //TODO GIF продолжить анимацию gif
        // On the first start resumeOnStart is false, so only the gif is restarted. After an onStop
        // that paused a running countdown, clicking Continue clears both flags and starts a new
        // timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resume. A screen the user had
        // already paused stays paused when it returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly instead of waiting for the next tick, so nothing fires while the
            // activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation(); //TODO GIF стоп
    }

    @Override
    public void onBackPressed() {
        // Back doesn't leave the screen; it opens the close dialog and pauses the countdown, and
        // only the dialog's exit button finishes the activity.
        DialogCerrarRutina alert = new DialogCerrarRutina(this);
        gifImageView.stopAnimation(); //TODO GIF  стоп gif если нажал назад

        isPaused=true; // паузa isPaused - сообщить всем остановиться
    }

    //TODO CERRAR RUTINA - CUADRO DE DIALOGO

    private class DialogCerrarRutina {

        private DialogCerrarRutina (Context context){
            // Builds an untitled, cancelable dialog with a transparent window background so the
            // custom layout's own shape is all that shows.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means touching outside or Back just dismisses the dialog. The countdown
            // stays paused until Continue on the main screen.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView closeDialog = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            closeDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the workout overview screen before finishing this one.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno14.class));
                    //TODO MONETIZACION SALIR ADMOB
                    boolean dddd=getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    // The interstitial is shown only when the monthly flag is false; the other two
                    // lookups don't change what happens.
                    if (dddd==true) {
                        boolean ddd=getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (ddd==true) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{mInterstitialAd.show();}
                    // Marks the screen as canceled so onStop, which follows finish(), doesn't
                    // schedule a resume.
                    isCanceled=true;
                    dialog.dismiss();
                    finish(); }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();}
    }

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Each call builds a new request that includes the test device id and starts loading into the
     * same interstitial object.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * Loads the bottom banner; the listener callbacks are empty, so load and close events have no
     * effect here.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest2 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest2);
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
        // The banner is only set up when the subscription check calls setUpBottomBanner, but the
        // view is always looked up, so these lifecycle calls forward to it whenever the layout
        // provides it.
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
